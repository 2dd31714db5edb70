/*
 * Renders text as a QR code bitmap: ZXing produces a BitMatrix sized from the matrix it returns,
 * each set module becomes a black ARGB pixel in a row-major int array, and that array is copied
 * into a new ARGB_8888 bitmap.
 */
package com.elnomex.seats.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeEncoder {
    public static Bitmap encode(String content, int desiredWidth, int desiredHeight) throws WriterException {
        BitMatrix result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major index: with width 200, pixel (3, 2) lands at 2 * 200 + 3 = 403.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // 未置位的像素保持透明
                if (result.get(x, y)) {
                    pixels[offset + x] = Color.BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
