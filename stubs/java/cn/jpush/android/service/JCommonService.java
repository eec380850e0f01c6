// Stand-in for the JPush (Jiguang) Android SDK, not served by any registry: cn.jpush.android.service.JCommonService.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's long-running service. Without a push connection it has nothing to do; it is not
 * bindable and stops itself when started.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
