package com.clj.fastble;

import android.app.Application;

// Stand-in for FastBle's BleManager. The app calls only init, and uses nothing that init would set up.
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
    }
}
