/*
 * On its broadcast, sets first_start to true in the LocalVariable.NAME preferences and starts
 * BootCompletedService, the same steps BootCompletedReceiver takes.
 */
package com.drametro.parent.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.drametro.parent.utils.LocalVariable;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Log.i("关机广播", "关机了");
        SharedPreferences sp = context.getSharedPreferences(LocalVariable.NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under the "drametro_preferences" name, as in BootCompletedReceiver.
        editor.putBoolean("first_start", true);
        //更改状态后务必要提交
        editor.commit();

        // The service starts only after commit has stored the flag.
        Intent i1 = new Intent(context, BootCompletedService.class);
        context.startService(i1);
    }

}
