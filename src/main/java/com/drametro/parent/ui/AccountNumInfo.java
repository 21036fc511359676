/*
 * A static help screen. It shows the account_nem_info layout under a green 账号说明 title, hides the
 * right title button, and turns the left one into a back button that finishes the activity.
 * Analytics session calls run in onResume and onPause.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 账号说明：告诉家长如何获得登录账号。
 */
public class AccountNumInfo extends Activity implements View.OnClickListener {

	Button btn_left, btn_right;
	TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the Umeng analytics SDK to report errors.
		MobclickAgent.onError(this);
		setContentView(R.layout.account_nem_info);
		MyApplication.getInstance().addActivity(this);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.back);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("账号说明");
		txt_title.setTextColor(getResources().getColor(R.color.ziti_green));
		// The W5.TTF asset face is applied only when the Android release string doesn't contain
		// 2.1; otherwise the default face stays.
		if (!Build.VERSION.RELEASE.contains("2.1")) {
			Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/W5.TTF");
			txt_title.setTypeface(mFace);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
