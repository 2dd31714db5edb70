// Stand-in for the QR scanner library's ScanManager (com.yunho.scanlib.camera). The camera is a
// device: this stand-in opens none and delivers no frames; it only keeps the state the screens set
// (screen size, surface, open or closed). The library is called in two forms (openDriver /
// closeDriver / setScreenResolution and openCamera / closeCamera / setScreenSize); both are here.
package com.yunho.scanlib.camera;

import android.app.Application;
import android.view.SurfaceHolder;

import java.io.IOException;

public class ScanManager {

    private static ScanManager sInstance;

    private final Application mApplication;
    private int mScreenWidth;
    private int mScreenHeight;
    private SurfaceHolder mSurfaceHolder;
    private boolean mOpen;

    private ScanManager(Application application) {
        mApplication = application;
    }

    public static void init(Application application) {
        if (sInstance == null) {
            sInstance = new ScanManager(application);
        }
    }

    public static ScanManager get() {
        return sInstance;
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public void setScreenSize(int width, int height) {
        setScreenResolution(width, height);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        mSurfaceHolder = holder;
        mOpen = true;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        openDriver(holder);
    }

    public void closeDriver() {
        mSurfaceHolder = null;
        mOpen = false;
    }

    public void closeCamera() {
        closeDriver();
    }
}
