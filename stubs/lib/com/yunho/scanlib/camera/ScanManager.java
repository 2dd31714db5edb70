// Stand-in for the QR scanner library's ScanManager (com.yunho.scanlib.camera). The camera is a
// device: this stand-in opens none and delivers no frames, so the screens' calls have nothing to do.
// The library is called in two forms (openDriver / closeDriver / setScreenResolution and
// openCamera / closeCamera / setScreenSize); both are here.
package com.yunho.scanlib.camera;

import android.app.Application;
import android.view.SurfaceHolder;

import java.io.IOException;

public class ScanManager {

    private static ScanManager sInstance;

    private ScanManager() {
    }

    public static void init(Application application) {
        if (sInstance == null) {
            sInstance = new ScanManager();
        }
    }

    public static ScanManager get() {
        return sInstance;
    }

    public void setScreenResolution(int width, int height) {
    }

    public void setScreenSize(int width, int height) {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }

    public void closeCamera() {
    }
}
