/*
 * Background service that decides when the next network-state check runs. onCreate loads the push
 * user id and the uid from LocalVariable. Each start command spawns a thread that reads the upload
 * URL and interval from MobclickAgent online config and calls HttpUtils.getNull for the user's
 * URL. From that result it arms the next AlarmReceiver alarm through AlarmManagerUtil, and that
 * alarm starts this service again, so the cycle continues after the service stops itself.
 */
package com.drametro.parent.networkstate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.HttpUtils;
import com.drametro.parent.utils.LocalVariable;
import com.umeng.analytics.MobclickAgent;

public class NetWorkStateService extends Service {
    private String userId;
    private String uId;

    private final LocalVariable lv = new LocalVariable(this);
    // 上下文
    private final Context mContext = this;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        userId = lv.getPushUserId();

        uId = lv.getUid();

        Log.i("userId", userId);
        Log.i("uId", uId);
        Log.i("service onCreate---->>>", "service onCreate");


    }


    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // The work runs off the main thread because it makes a network call. The thread ends with
        // stopSelf(startId), which stops the service only if no later start command has arrived.
        new Thread(new Runnable() {
            public void run() {
                //自动更新发送时间

                MobclickAgent.updateOnlineConfig(mContext);
                String u = MobclickAgent.getConfigParams(mContext, "UPLOAD_URL");
                String intervalMillis = MobclickAgent.getConfigParams(mContext, "intervalMillis");

                long i;
                if (intervalMillis == null || intervalMillis.equals(null) || intervalMillis.equals("")) {
                    // An absent or empty config value gives a 30-second interval. A non-numeric
                    // value makes Long.valueOf throw, which ends the thread before any alarm is
                    // set or the service is stopped.
                    i = 30 * 1000;
                } else {
                    i = Long.valueOf(intervalMillis);
                }
                Log.i("intervalMillis", i + "");

                String pramas; // 用户id

                // The push user id takes precedence, and uId is used only when it is null or
                // empty.
                if (userId == null || userId.equals("")) {
                    pramas = uId;
                } else {
                    pramas = userId;
                }

                String url;
                if (u == null || u.equals("")) {
                    // For example, an id of 42 gives the base URL followed by 42/.
                    url = Constants.NETWORKSTATE + pramas + "/";
                } else {
                    url = u + pramas + "/";
                }

                Log.e("上传接口", url);


                long flag;

                // With no id, no request is made, and the alarm is rearmed for 10 seconds so the
                // check runs again until an id is available.
                if (pramas == null || pramas.equals("")) {
                    // 如果用户id为空，就是未登录 10秒延时
                    AlarmManagerUtil.sendReceiver1(mContext, 10 * 1000);
                    pramas = lv.getPushUserId();
                    Log.i("pramas===>>", pramas);
                } else {
                    // This result decides the next alarm below; only the values 1 and 2 get their
                    // own branches.
                    flag = HttpUtils.getNull(url, false);

                    Log.i("时间差", flag + "");

                    // Order matters: 1 is tested before 2. With i = 30000, a result of 12000 falls
                    // through to the last branch and rearms after 18000 ms, while any result of
                    // 30000 or more broadcasts at once.
                    if (flag == 1 || flag >= i) {
                        Log.i("flag", "1");
                        AlarmManagerUtil.sendReceiver(mContext, 0);
                    } else if (flag == 2) {
                        //数据请求不成功10分钟去重新请求接口
                        AlarmManagerUtil.sendReceiver1(mContext, 10 * 60 * 1000);
                    } else {
                        //其他情况就是请求成功，接着做时间差判断
                        Log.i("flag", "2");
                        AlarmManagerUtil.sendReceiver1(mContext, i - flag);
                    }
                }


                // 结束服务，如果想以后都可以使用，可以去掉
                stopSelf(startId);

            }
        }).

                start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
