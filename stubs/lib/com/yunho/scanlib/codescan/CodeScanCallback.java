// Stand-in for the QR scanner library's CodeScanCallback (com.yunho.scanlib.codescan): what a scan
// screen offers the decoding handler.
package com.yunho.scanlib.codescan;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.yunho.scanlib.view.ViewfinderView;

public interface CodeScanCallback {

    ViewfinderView getViewfinderView();

    void handleDecode(Result result, Bitmap barcode);

    void drawViewfinder();

    Handler getHandler();
}
