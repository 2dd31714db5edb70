// Stand-in for the QR scanner library's QrImageDecoder (com.yunho.scanlib.album, the library's
// other form of util.QrCodeDecoder): decodes a QR code from a picture with zxing.
package com.yunho.scanlib.album;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.yunho.scanlib.util.QrCodeDecoder;

public class QrImageDecoder {

    public interface DecodeCallback {
        void onSuccess(String result);

        void onFailure();
    }

    public static void decode(Bitmap bitmap, final DecodeCallback callback) {
        QrCodeDecoder.decode(bitmap, new QrCodeDecoder.DecodeCallback() {
            @Override
            public void onSuccess(@NonNull String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
