// Stand-in for the QR scanner library's CaptureActivityHandler (com.yunho.scanlib.decoding): the
// main-thread Handler that takes decode results for a scan screen. The camera is a stand-in that
// delivers no frames, so nothing is decoded from it; a DECODE_SUCCEEDED message carrying a zxing
// Result is handed to the screen as the library's decode thread would.
package com.yunho.scanlib.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.yunho.scanlib.codescan.CodeScanCallback;

import java.util.Collection;

public class CaptureActivityHandler extends Handler {

    public static final int DECODE_SUCCEEDED = 1;

    private final CodeScanCallback mCallback;
    private boolean mRunning;

    public CaptureActivityHandler(CodeScanCallback callback, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        super(Looper.getMainLooper());
        mCallback = callback;
        mRunning = true;
        // Scanning (re)starts: the screen redraws its viewfinder.
        mCallback.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (mRunning && message.what == DECODE_SUCCEEDED && message.obj instanceof Result) {
            mRunning = false;
            mCallback.handleDecode((Result) message.obj, null);
        }
    }

    public void quitSynchronously() {
        mRunning = false;
        removeCallbacksAndMessages(null);
    }

    public void quit() {
        quitSynchronously();
    }
}
