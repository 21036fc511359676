/*
 * Login screen. It sizes its views from the screen metrics and registers with the push service,
 * and when auto-login is stored it logs in at once with the saved name and password. login() shows
 * a progress dialog and runs the credential check on its own thread, which reports back to the
 * handler with a code. Codes 1 and 4 open school selection and code 3 opens the main screen with
 * the stored sid and cid; each of these also stores the checkbox choices and closes the screen.
 * Code 2 shows strMessage and slides the login panel into view.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.drametro.parent.R;
import com.drametro.parent.bll.LoginBll;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Commons;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.drametro.parent.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class LoginAct extends Activity implements View.OnClickListener {
	private EditText txtName, txtPWD;
	private String strName = "", strPWD = "";
	private Button btnLogin;
	private CheckBox cbAutoLogin;
	private Context mContext;
	private LocalVariable lv = null;
	private String strMessage;
	private AlertDialog dlgProgress = null;
	private Thread comitThread = null;
	private LoginBll bll = null;
	private DataSource datasource = null;
	private Commons commons;
	private TextView img_info;
	private CheckBox cb_save;

	private ImageView logo, imageView;
	private ProgressBar progressBar;
	private LinearLayout.LayoutParams loginLayoutParams;
	private int screenWidth;
	private int menuPadding;
	private LinearLayout textlLayout;
	private View login;
	private View loading;
	private int leftEdge;
	private final int rightEdge = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		lv = new LocalVariable(this);
		bll = new LoginBll(this);
		commons = new Commons(this);
		datasource = new DataSource(this);
		// The order matters. init_data may call login(), which needs the checkboxes from
		// init_ctrl, and the check below relies on that call having created dlgProgress.
		init_ctrl();
		init_loading();
		init_data();
		init_push();
		// With auto-login stored, init_data has already called login(), so dlgProgress is set
		// here. init_values then parks the login panel one screen width off to the left.
		if (lv.getAutoLogin()) {
			dlgProgress.dismiss();
			init_values();
		}
		Log.i("appid", lv.getPushAppId() + "：appid号");
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		String cacheDir = getCacheDir().toString();
		Log.i("cachedir", cacheDir);
	}

	@Override
	public void onStart() {
		super.onStart();
		PushManager.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init_ctrl() {
		int ScreenHeight = getResources().getDisplayMetrics().heightPixels;
		mContext = this;
		imageView = (ImageView) findViewById(R.id.topImg);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// The top image is a square whose side is 20% of the screen height; a 1920 px tall screen
		// gives 384 by 384.
		layoutParams.height = layoutParams.width = (int) (ScreenHeight * 0.2f);
		imageView.setLayoutParams(layoutParams);

		textlLayout = (LinearLayout) findViewById(R.id.textLinearLayout);
		ViewGroup.LayoutParams textLayoutLParams = textlLayout
				.getLayoutParams();
		// The text block takes 30% of the screen height; 1920 px gives 576.
		textLayoutLParams.height = (int) (ScreenHeight * 0.3f);
		textlLayout.setLayoutParams(textLayoutLParams);
		txtName = (EditText) findViewById(R.id.txtName);
		txtPWD = (EditText) findViewById(R.id.txtPWD);
		cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
		// Both checkboxes are hidden but checked, so while nothing unchecks them the handler
		// stores auto-login and save-password as true.
		cbAutoLogin.setVisibility(View.GONE);
		cbAutoLogin.setChecked(true);
		cb_save = (CheckBox) findViewById(R.id.is_save);
		cb_save.setVisibility(View.GONE);
		cb_save.setChecked(true);

		img_info = (TextView) findViewById(R.id.img_info);
		img_info.setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		int ScreenWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams buttonlLayoutParams = btnLogin
				.getLayoutParams();
		// The button is 15% of the screen height tall and half the screen width wide; a 1080x1920
		// screen gives 288 by 540.
		buttonlLayoutParams.height = (int) (ScreenHeight * 0.15f);
		buttonlLayoutParams.width = (int) (ScreenWidth * 0.5f);
		btnLogin.setLayoutParams(buttonlLayoutParams);
		btnLogin.setOnClickListener(this);

		login = findViewById(R.id.login_login_act);
		loading = findViewById(R.id.login_loading);
		// This is kept as a field so init_values and SetScrollTask can move the login panel by
		// editing its leftMargin.
		loginLayoutParams = (LinearLayout.LayoutParams) login.getLayoutParams();
	}

	private void init_data() {
		txtName.setText(lv.getLoginName());

		// The saved password is restored only when saving is on; auto-login fills it in anyway and
		// starts login() at once.
		if (lv.getSavePassWord()) {
			txtPWD.setText(lv.getLoginPWD());

			cb_save.setChecked(true);
		}

		if (lv.getAutoLogin()) {
			cbAutoLogin.setChecked(true);
			txtPWD.setText(lv.getLoginPWD());
			login();
		}
	}

	public void init_loading() {
		int SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		int SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		logo = (ImageView) findViewById(R.id.logo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) logo
				.getLayoutParams();
		// The logo is a square whose side is 40% of the screen width (432 px on a 1080 px wide
		// screen), placed 20% of the screen height from the top.
		logoLayoutParams.width = logoLayoutParams.height = (int) (SCREEN_WIDTH * 0.4f);
		logoLayoutParams.topMargin = (int) (SCREEN_HEIGHT * 0.2f);
		logo.setLayoutParams(logoLayoutParams);

		RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		// The progress bar sits a quarter of the screen height above the bottom.
		progressBarLayoutParams.bottomMargin = (int) (SCREEN_HEIGHT * 0.25f);
		progressBar.setLayoutParams(progressBarLayoutParams);
	}

	/**
	 * Starts the push service with the api_key meta value and registers a custom notification
	 * builder under id 1. Its layout, view and drawable ids are looked up by name at run time, and
	 * getIdentifier returns 0 for a name that does not exist.
	 */
	private void init_push() {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// push相关
		// 必须，参数含义：context, 登录类型, apikey
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));

		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName), resource.getIdentifier("notification_icon",
						"id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// Notifications clear when tapped and use the default sound and vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		// push自定义notification
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	/**
	 * leftEdge is minus the screen width, for example -1080 on a 1080 px screen. The login panel
	 * therefore starts fully off screen to the left while the loading view fills the width.
	 */
	private void init_values() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		loginLayoutParams.width = screenWidth;
		leftEdge = -screenWidth;
		loginLayoutParams.leftMargin = leftEdge;
		loading.getLayoutParams().width = screenWidth;
	}

	/**
	 * A speed of +30 px per step slides the panel right, toward a leftMargin of 0.
	 */
	private void scrollToLogin() {
		new SetScrollTask().execute(30);
	}

	// 此线程用于控制界面切换动画
	class SetScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			// Steps leftMargin by speed every 20 ms, clamping to the range leftEdge..0 and
			// stopping at either end. From -1080 at 30 px per step, the margin reaches 0 after 36
			// published steps, about 0.7 s; a negative speed would slide the panel back to
			// leftEdge.
			int leftMargin = loginLayoutParams.leftMargin;
			while (true) {
				leftMargin += speed[0];
				if (leftMargin > 0) {
					leftMargin = 0;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				sleep(20);
			}

			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			// Progress values and the final value are applied here, on the UI thread, because view
			// layout must change there.
			loginLayoutParams.leftMargin = leftMargin[0];
			login.setLayoutParams(loginLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			loginLayoutParams.leftMargin = leftMargin;
			login.setLayoutParams(loginLayoutParams);
		}
	}

	/**
	 * An interruption is logged and ignored, so the animation just moves on to its next step.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto-login is marked before the request, so the thread below sees it set whenever the
	 * checkbox is checked.
	 */
	private void login() {
		if (cbAutoLogin.isChecked()) {
			lv.setAutoLogin(true);
		}
		// 显示Dialog
		dlgProgress = ProgressDialog.show(this, "请等待...", "登录中.....", true);
		dlgProgress.show();
		// The network work runs off the UI thread, and its results reach the UI only through
		// handler messages.
		comitThread = new Thread() {
			public void run() {
				try {
					// 获取线程名字
					Log.i("线程", comitThread.getName());
					// 检查登录信息，并访问web service登录
					if (netCheck()) {
						// After a passed check, a stored auto-login with a non-empty sid sends 3
						// and one with no sid sends 4; without auto-login the thread sends 1. Any
						// exception becomes message 2 with a network hint.
						if (lv.getAutoLogin()) {
							if (lv.getSid() == null || lv.getSid().equals("")
									|| lv.getSid() == "") {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(3);
								cbAutoLogin.setChecked(true);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					strMessage = "请确保网络正常";
					handler.sendEmptyMessage(2);
				}
			}
		};
		comitThread.start();
		cbAutoLogin.setChecked(true);
	}

	/**
	 * Both fields are trimmed, and if either is empty the method posts message 2 and returns false
	 * without a request. The reply is split on '#': a first part of "1" means success. Either way
	 * the second part goes into strMessage, so "0#abc" posts message 2 to show "abc".
	 */
	private boolean netCheck() {
		boolean b = false;
		strName = txtName.getText().toString().trim();
		strPWD = txtPWD.getText().toString().trim();
		if (!strName.equals("") && !strPWD.equals("")) {
			Log.i("*****", strName);
			String str = datasource.login(strName, strPWD);
			if (str.split("#")[0].equals("1")) {
				strMessage = str.split("#")[1];
				Log.i("strMessager", strMessage);
				// 判断push是否登录成功,登录成功则同步设备和用户ID，返回值不处理
				if (!lv.getPushUserId().equals("")) {
					datasource.syncDevice(lv.getUid(), lv.getPushUserId());
				}
				b = true;
			} else {
				strMessage = str.split("#")[1];
				Log.i("strMessage2", strMessage);
				handler.sendEmptyMessage(2);
			}
		} else {
			strMessage = "请确认登录信息填写完整！";
			handler.sendEmptyMessage(2);
		}
		return b;
	}

	/**
	 * The handler is created on the UI thread, so the toasts, activity starts and dialog
	 * dismissals below all run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 登陆成功
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LoginAct.this, SelSchoolAct.class);
				startActivity(intent);

				// The dialog may already be gone, so it is checked before being dismissed.
				if (dlgProgress != null && dlgProgress.isShowing()) {
					dlgProgress.dismiss();
				}
				if (cbAutoLogin.isChecked()) {
					lv.setAutoLogin(true);
				} else {
					lv.setAutoLogin(false);
				}
				if (cb_save.isChecked()) {
					lv.setSavePassWord(true);
				} else {
					lv.setSavePassWord(false);
				}
				finish();
				break;
			case 2:
				if (dlgProgress != null && dlgProgress.isShowing()) {
					dlgProgress.dismiss();
				}

				Toast.makeText(LoginAct.this, strMessage, Toast.LENGTH_LONG)
						.show();
				// After a failure the login panel slides in from off screen; if it is already at
				// 0, the task ends at once.
				scrollToLogin();
				break;
			case 3:
				// 跳转主页面
				Intent intent3 = new Intent(LoginAct.this, Main.class);
				String sid = lv.getSid();
				intent3.putExtra("sid", sid);
				String cid = lv.getCid();
				intent3.putExtra("cid", cid);
				// Main receives the stored sid and cid, an empty date, and the string "true" as
				// flag.
				intent3.putExtra("date", "");
				intent3.putExtra("flag", "true");
				startActivity(intent3);
				if (dlgProgress != null && dlgProgress.isShowing()) {
					dlgProgress.dismiss();
				}
				if (cbAutoLogin.isChecked()) {
					lv.setAutoLogin(true);
				} else {
					lv.setAutoLogin(false);
				}
				if (cb_save.isChecked()) {
					lv.setSavePassWord(true);
				} else {
					lv.setSavePassWord(false);
				}
				finish();
				break;
			case 4:
				// 需要选择班级
				Toast.makeText(mContext, "请选择班级", Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent(LoginAct.this, SelSchoolAct.class);
				startActivity(intent2);
				if (dlgProgress != null && dlgProgress.isShowing()) {
					dlgProgress.dismiss();
				}
				if (cbAutoLogin.isChecked()) {
					lv.setAutoLogin(true);
				} else {
					lv.setAutoLogin(false);
				}
				if (cb_save.isChecked()) {
					lv.setSavePassWord(true);
				} else {
					lv.setSavePassWord(false);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.img_info:
			Intent go_info = new Intent(this, AccountNumInfo.class);
			startActivity(go_info);
			break;
		}
	}

	/**
	 * Back is handed to commons.ExitSys and reported as handled; every other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听到返回按钮点击事件
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commons.ExitSys(mContext);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
