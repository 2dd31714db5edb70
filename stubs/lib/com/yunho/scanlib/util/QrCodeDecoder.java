// Stand-in for the QR scanner library's QrCodeDecoder (com.yunho.scanlib.util): decodes a QR code
// from a picture with zxing and answers through the callback, on the calling thread.
package com.yunho.scanlib.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class QrCodeDecoder {

    public interface DecodeCallback {
        void onSuccess(@NonNull String result);

        void onFailure();
    }

    /**
     * A missing picture, or one without a readable QR code, is a failure.
     */
    public static void decode(Bitmap bitmap, DecodeCallback callback) {
        if (bitmap == null) {
            callback.onFailure();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            callback.onFailure();
            return;
        }
        callback.onSuccess(result.getText());
    }
}
