package com.clj.fastble;

import android.app.Application;

// Stand-in for FastBle's BleManager. The app calls only init; it keeps the Application, as the library does.
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application context;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.context = app;
    }
}
