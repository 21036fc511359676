package com.drametro.parent.networkstate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started at boot and shutdown: sets off the online-report alarm and stops.
 */
public class BootCompletedService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands off to the alarm, then stops at once; START_NOT_STICKY keeps the system from
        // restarting it.
        AlarmManagerUtil.sendReceiver(this, 0);
        stopSelf();
        return START_NOT_STICKY;
    }
}
