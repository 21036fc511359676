/*
 * Handles the alarm broadcast. When a connection is up it starts NetWorkStateService; otherwise it
 * rearms the alarm for 300000 ms, so the check repeats every five minutes until a network is
 * available.
 */
package com.drametro.parent.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, NetWorkStateService.class);
        if (CheckNetWorkStatus.checkNetWorkStatus(context)) {
            context.startService(i);

        } else {
            Log.i("广播接受者", "网络异常");
            //如果没有网络，则开启定时器继续判断是否有网络
            //5分钟更换一次
            AlarmManagerUtil.sendReceiver1(context, 5 * 60 * 1000);

        }
    }


}
