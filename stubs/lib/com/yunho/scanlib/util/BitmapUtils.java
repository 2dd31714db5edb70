// Stand-in for the QR scanner library's BitmapUtils (com.yunho.scanlib.util): reads a picture file
// for decoding, sampled down so that neither side is much over 1024 px.
package com.yunho.scanlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    private static final int MAX_SIDE = 1024;

    /**
     * The picture at the path, or null when there is none or it cannot be read.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_SIDE
                || options.outHeight / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
