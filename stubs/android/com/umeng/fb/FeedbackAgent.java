// Plain stand-in for Umeng's feedback service, which can't be had here: it keeps the user info it is
// given, and opening the feedback screen only tells the user that feedback can't be sent.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "暂无法提交反馈", Toast.LENGTH_SHORT).show();
    }
}
