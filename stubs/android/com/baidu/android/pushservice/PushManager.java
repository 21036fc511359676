// Plain stand-in for Baidu's push service, which can't be had here: nothing is bound and no push
// message arrives, so no push user id is ever produced.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void activityStarted(Activity activity) {
    }

    public static void activityStoped(Activity activity) {
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
    }
}
