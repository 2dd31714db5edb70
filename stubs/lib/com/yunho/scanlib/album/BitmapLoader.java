// Stand-in for the QR scanner library's BitmapLoader (com.yunho.scanlib.album, the library's other
// form of util.BitmapUtils): reads a picture file, sampled down, for decoding.
package com.yunho.scanlib.album;

import android.graphics.Bitmap;

import com.yunho.scanlib.util.BitmapUtils;

public class BitmapLoader {

    public static Bitmap load(String path) {
        return BitmapUtils.loadBitmap(path);
    }
}
