// Stand-in for the QR scanner library's album UriUtils (com.yunho.scanlib.album, the library's
// other form of util.UriUtils): the file path behind a picked picture's uri.
package com.yunho.scanlib.album;

import android.content.Context;
import android.net.Uri;

public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return com.yunho.scanlib.util.UriUtils.getPath(context, uri);
    }
}
