/*
 * On its broadcast, sets first_start to true in the shared preferences named by
 * LocalVariable.NAME, then starts BootCompletedService.
 */
package com.drametro.parent.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.drametro.parent.utils.LocalVariable;

public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * 开机自动启动的广播，引定时接受者接收广播 主要看时间差，来进行请求
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("开机广播", "开机了");
        SharedPreferences sp = context.getSharedPreferences(LocalVariable.NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Main reads this value from the "drametro_preferences" file.
        editor.putBoolean("first_start", true);
        //更改状态后务必要提交
        editor.commit();

        // commit writes synchronously, so the flag is stored before BootCompletedService is
        // started.
        Intent i1 = new Intent(context, BootCompletedService.class);
        context.startService(i1);

    }
}
