/*
 * Schedules and cancels a wake-up alarm that broadcasts to AlarmReceiver. All three methods build
 * the same PendingIntent, with request code 0 and the same target. Setting a new alarm therefore
 * replaces any pending one, and cancelReceiver removes whichever alarm is pending.
 */
package com.drametro.parent.networkstate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmManagerUtil {
    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 立即发送广播，收到广播就会去启动服务
     */
    public static void sendReceiver(Context context, long delayTimes) {
        // 开启Alarm去启动服务
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = getAlarmManager(context);
        // The trigger time is time since boot, read against the wall-clock RTC_WAKEUP clock.
        // Because that is earlier than now, the alarm is already due and fires at once.
        am.set(AlarmManager.RTC_WAKEUP,
                SystemClock.elapsedRealtime(), pi);


    }

    /**
     * 已经设置好了延迟时间去发送广播，收到广播就会去启动服务
     */
    public static void sendReceiver1(Context context, long delayTimes) {
        // 开启Alarm去启动服务
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = getAlarmManager(context);
        // Fires delayTimes milliseconds after the current wall-clock time and wakes the device if
        // it is asleep; for example, 300000 gives five minutes.
        am.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delayTimes,
                pi);

    }



    /**
     * 取消广播
     */
    public static void cancelReceiver(Context context) {
        AlarmManager am = getAlarmManager(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pi);
    }
}
