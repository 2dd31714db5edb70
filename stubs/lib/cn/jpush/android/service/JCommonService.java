package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for JPush's JCommonService, the service an app extends so the push core can bind to it. There is
// no push core here, so it offers no binding.
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
