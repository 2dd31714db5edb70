package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Stand-in for the QQ SDK's Tencent sign-in entry point. There is no QQ client here: isQQInstalled answers
// false and login reports an error to the listener; no token is ever produced.
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError("QQ sign-in is not available (app id " + appId + ")"));
        return -1;
    }

    /**
     * Would hand a result from the QQ client to the listener; no QQ client ever answers here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
