package com.tencent.smtt.sdk;

import android.content.Context;

// Stand-in for the X5 SDK's QbSdk. There is no X5 core to load: the platform WebView is used, so the
// callback is told at once that the core is ready and that the X5 view is not in use (false).
public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
