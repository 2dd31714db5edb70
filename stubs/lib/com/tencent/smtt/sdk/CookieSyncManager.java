package com.tencent.smtt.sdk;

// Stand-in for the X5 SDK's CookieSyncManager. The platform CookieManager writes cookies to storage by
// itself (android.webkit.CookieSyncManager.stopSync is a no-op since API 21), so there is nothing to stop.
public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    private CookieSyncManager() {
    }

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void stopSync() {
    }
}
