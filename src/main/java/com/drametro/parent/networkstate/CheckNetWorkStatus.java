/*
 * Reports through ConnectivityManager whether the device has a connected active network.
 */
package com.drametro.parent.networkstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 检查网络是否可用 自定义的方法
 */
public class CheckNetWorkStatus {
    /*
     * 检测网络是否可用
     */
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manger == null) {
            return false;
        } else {
            NetworkInfo netinfo = manger.getActiveNetworkInfo();
            // Returns false both when no network is active and when the active one is not yet
            // connected, such as while it is still connecting.
            return netinfo != null && netinfo.isConnected();
        }
    }

}
