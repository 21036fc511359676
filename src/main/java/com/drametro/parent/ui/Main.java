/*
 * Home screen of the parent app. It shows a pull-to-refresh list of feed entries fetched through
 * DataSource, and a side menu that slides in by changing the menu's left margin. onCreate builds
 * the views and starts the avatar download on a thread. It schedules the first-launch receiver and
 * places the menu, then MyTask fetches the first page and slides out of the loading panel.
 * Pull-down and pull-up record the first and last entry orders and start a refreshThread. That
 * thread fills Temp_list and posts to mHandler, which merges Temp_list into listData on the main
 * thread. The activity also registers a BroadcastReceiver that updates one entry's comment count.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.listview.MListView;
import com.drametro.parent.R;
import com.drametro.parent.adapter.GrowUpAdapter;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.data.M_database;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.networkstate.AlarmManagerUtil;
import com.drametro.parent.utils.Commons;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.DataCleanManager;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Main extends Activity implements View.OnClickListener, MListView.IXListViewListener {
	Context mContext = null;
	private DataSource datasource = null;
	/**
	 * Reassigned for each calendar request; it is dismissed in onCreate's second branch, in
	 * MyTask, in handler case 2 and in onDestroy.
	 */
	private AlertDialog dlgProgress = null; // loading...

	Button btn_left, btn_right;
	TextView txt_title;
	TextView se_School;
	// Thread存放头像线程
	Thread userIcon_trhead = null;
	TextView cl_name, sl_name, user_name, user_id, update,
			version_num;
	ImageView user_icon, pencil;
	// 用户头像获取的bitmap
	Bitmap bitmap = null;

	// login activity传过来的值
	String sid = null;
	String cid = null;
	String date = null;

	/**
	 * Request parameters shared by MyTask and refreshThread; refreshThread clears the map before
	 * filling it, while MyTask adds to whatever is already there.
	 */
	Map<String, String> map = new HashMap<String, String>();
	// 本地变量值
	private LocalVariable lv = null;

	/**
	 * Sent as the moduleId parameter with the home, refresh and calendar requests.
	 */
	String moduleId = "0";
	// ListData存储第一次加载的List,Temp_list存储刷新出来的List

	ArrayList<ParentBean> listData = new ArrayList<ParentBean>();
	/**
	 * Replaced by each refreshThread result; mHandler reads it on the main thread to prepend or
	 * append into listData.
	 */
	ArrayList<ParentBean> Temp_list = new ArrayList<ParentBean>();

	// Adapter
	GrowUpAdapter adapter;

	private Button clean_cache;
	Button exit;
	MListView list_grow;
	// 最大最小Order
	private int maxorder = 0;
	/**
	 * onRefresh and onLoadMore set these from the orders of the first and last listData entries,
	 * and refreshThread sends them to the server.
	 */
	private int minorder = 0;
	private ImageView logo;
	private ProgressBar progressBar=null;

	private SharedPreferences sp;

	private boolean first;

	// 是否是第一次启动
	private final Boolean isRestart = false;
	private final String FIRST_STATE = LocalVariable.NAME;
	/**
	 * Preference key; a missing value counts as true, which marks the first launch.
	 */
	private final String FIRST_START = "first_start";

	Cursor cursor;
	M_database db = null;

	private Thread time_thread = null;

	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	FeedbackAgent agent;
	UserInfo info;

	private int screenWidth;

	// 实现类似于qq的滑动菜单
	private Button feedBack;

	private Commons commons;

	private View content;

	/**
	 * The menu slides by changing menuParams.leftMargin: leftEdge (minus the menu width) hides it
	 * and rightEdge (0) shows it fully.
	 */
	private LinearLayout.LayoutParams menuParams;

	private View menu;

	private int leftEdge;

	private final int rightEdge = 0;

	/**
	 * 20% of the screen width; the menu is screenWidth minus this, so part of the content stays
	 * visible beside the open menu.
	 */
	private int menuPadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("onCreate===>>", "onCreate");
		// 设置异常捕获机制
		MobclickAgent.onError(this);
		setContentView(R.layout.main_frag); // 加载Main Activity布局文件

		// 加入退出activity的队列
		MyApplication.getInstance().addActivity(this);
		// 加载通用代码
		commons = new Commons(this);

		// Order matters: init_ctrl creates lv and dlgProgress, init_set reads lv and creates
		// agent, and agent.sync below needs agent.
		init_ctrl(); // 初始化控件
		init_set();
		init_loading();

		MobclickAgent.updateOnlineConfig(Main.this);
		agent.sync();
		Log.i("LoginAct onStart", "onStart");
		//获取preferences
		sp = getSharedPreferences(FIRST_STATE, Context.MODE_PRIVATE);
		// Only on the first launch is AlarmManagerUtil.sendReceiver called with 0L; the flag is
		// then stored as false so later launches skip it.
		first = sp.getBoolean(FIRST_START, true);
		SharedPreferences.Editor editor = sp.edit();
		if (first) {
			//启动serviice开始请求数据
			AlarmManagerUtil.sendReceiver(mContext, 0L);
			Log.i("isfirst", "启动service");
			editor.putBoolean(FIRST_START, false);
			editor.commit();
		}
		
		// The flag extra chooses the starting menu position: "true" places the menu at leftEdge;
		// any other value places it a further screenWidth to the left and dismisses the dialog.
		if(getIntent().getStringExtra("flag").equals("true")){
			initValues();
		}else{
			dlgProgress.dismiss();
			initValues1();
		}

		// 网络请求获取初始化数据
		MyTask myTask = new MyTask();
		// Started after the menu is placed, because its onPostExecute runs LoadingScrollTask,
		// which reads menuParams, screenWidth and menuPadding.
		myTask.execute((Void) null);

	}

	private final Handler handler = new Handler() {
		// Runs on the main thread, so the worker threads hand their results here before touching
		// views: 1 comes from the avatar thread, 2 from the calendar thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				user_icon.setImageBitmap(bitmap);
				
				break;
			case 2:
				// 日历数据获取完成,打开日历界面
				dlgProgress.dismiss();
				Intent go_cal = new Intent(mContext, BaseCalendar.class);
				go_cal.putExtra("moduleId", "");

				startActivity(go_cal);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init_ctrl.
		unregisterReceiver(myReceiver);
		dlgProgress.dismiss();
		Log.i("onDestroy===>>", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i("main", "main resume...");
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i("onResume===>>", "onResume");

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart===>>", "onStart");
		// 获取在线参数
		String u = MobclickAgent.getConfigParams(this, "UPLOAD_URL");
		Log.v("Loginparams", u);

	}

	@Override
	protected void onRestart() {
		Log.i("main", "main restart...");
		// Coming back to this screen from another activity triggers a pull-down refresh, subject
		// to the same REFRESH_TIME throttle.
		onRefresh();
		super.onRestart();
		Log.i("onRestart===>>", "onRestart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i("onPause===>>", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop===>>", "onStop");
	}

	/************************* 自定义函数 ******************************/
	/** init_ctrl **/
	/**
	 * 功能：初始化控件值
	 *******************************************/
	private void init_ctrl() {
		mContext = this;
		// 加载提示框
		dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....",
				true, true);

		datasource = new DataSource(this);
		// 创建本地变量管理对象
		lv = new LocalVariable(this);

		Intent get = getIntent();
		// Values from the launching activity, used in the MyTask request; MyTask calls
		// date.equals, so the date extra is expected to be present.
		sid = get.getStringExtra("sid");
		cid = get.getStringExtra("cid");

		date = get.getStringExtra("date");

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setBackgroundResource(R.drawable.set_btn_bg);

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_left.setBackgroundResource(R.drawable.set_btn_bg);
		btn_right.setVisibility(View.VISIBLE);

		update = (TextView) findViewById(R.id.update);
		update.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("首页");
		// 自定义字体
		if (!Build.VERSION.RELEASE.contains("2.1")) {
			Typeface mFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/W5.TTF");
			txt_title.setTypeface(mFace);
		}

		txt_title.setTextColor(mContext.getResources().getColor(
				R.color.ziti_green));
		txt_title.setTextSize(20);
		txt_title.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				mContext.getResources().getDrawable(R.drawable.spinner_down),
				null);
		txt_title.setOnClickListener(this);

		list_grow = (MListView) findViewById(R.id.list_baby_grow);
		list_grow.setDivider(new ColorDrawable(mContext.getResources().getColor(
				android.R.color.transparent)));
		list_grow.setXListViewListener(this);
		list_grow.setEnabled(true);

		pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION);
		// With the highest priority, this receiver comes first when the broadcast is sent as an
		// ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);

	}

	public void init_set() {
		user_name = (TextView) findViewById(R.id.user_name);
		user_name.setText(lv.getUserName());

		user_id = (TextView) findViewById(R.id.user_id);
		user_id.setText(lv.getLoginName());

		sl_name = (TextView) findViewById(R.id.sl_Name);
		sl_name.setText(lv.getSClass());

		cl_name = (TextView) findViewById(R.id.cl_Name);
		cl_name.setText(lv.getSName());

		version_num = (TextView) findViewById(R.id.version_Num);
		version_num.setText(lv.getVersion());
		feedBack = (Button) findViewById(R.id.feedBack);
		feedBack.setOnClickListener(this);
		agent = new FeedbackAgent(mContext);

		user_icon = (ImageView) findViewById(R.id.user_icon);

		se_School = (TextView) findViewById(R.id.se_School);
		se_School.setOnClickListener(this);
		clean_cache = (Button) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);

		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);

		// Downloads the avatar off the main thread into the bitmap field, then sends message 1 so
		// the handler sets the image on the UI thread.
		userIcon_trhead = new Thread() {
			public void run() {
				// 从服务器获取对应用户的时,实现异步加载
				String url = lv.getUserIconUrl();
				bitmap = lv.getNetBitmap(url);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		};
		userIcon_trhead.start();

	}

	public void init_loading(){
		// Sizes the loading panel from the screen: on a 1080x1920 screen, the logo becomes 432x432
		// with a 384 px top margin, and the progress bar gets a 480 px bottom margin.
		int SCREEN_WIDTH=getResources().getDisplayMetrics().widthPixels;
		int SCREEN_HEIGHT=getResources().getDisplayMetrics().heightPixels;
		logo=(ImageView)findViewById(R.id.logo);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)logo.getLayoutParams();
		layoutParams.width=layoutParams.height=(int)(SCREEN_WIDTH*0.4f);
		layoutParams.topMargin=(int)(SCREEN_HEIGHT*0.2f);
		logo.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams progressBarLayoutParams=(RelativeLayout.LayoutParams)progressBar.getLayoutParams();
		progressBarLayoutParams.bottomMargin=(int)(SCREEN_HEIGHT*0.25f);
		progressBar.setLayoutParams(progressBarLayoutParams);
		
	}

	/*
	 * 设置反馈的用户联系方式
	 */
	private void init_feedback() {

		// Reuses the stored UserInfo and contact map when present, otherwise creates them, then
		// stores the user's uid under the "plain" key.
		info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		String contact_info = lv.getUid();
		contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
		info.setContact(contact);
		agent.setUserInfo(info);

	}

	/**
	 * 初始化参数
	 */
	private void initValues() {
		// set the screenwidth
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Example for a 1080 px screen: menuPadding 216, menu width 864, leftEdge -864, and the
		// menu starts at -864.
		menuPadding = (int) (screenWidth * 0.2f);

		content = findViewById(R.id.main_content);
		menu = findViewById(R.id.main_menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// menu宽度
		menuParams.width = screenWidth - menuPadding;
		// 方向坐边的边界
		leftEdge = -menuParams.width;
		// menu左边界一上来是不显示的
		menuParams.leftMargin = leftEdge;
		// 如果要用屏幕高度必须限定屏幕宽度...
		content.getLayoutParams().width = screenWidth;
		
	}

	private void initValues1() {
		// set the screenwidth
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Same sizing as initValues, but the menu starts a further screenWidth to the left: with
		// 1080 px that is -1944, which is where LoadingScrollTask begins its slide.
		menuPadding = (int) (screenWidth * 0.2f);

		content = findViewById(R.id.main_content);
		menu = findViewById(R.id.main_menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// menu宽度
		menuParams.width = screenWidth - menuPadding;
		// 方向坐边的边界
		leftEdge = -menuParams.width;
		// menu左边界一上来是不显示的
		menuParams.leftMargin = leftEdge-screenWidth;
		// 如果要用屏幕高度必须限定屏幕宽度...
		content.getLayoutParams().width = screenWidth;
	}


	/**
	 * 滚动去菜单
	 */
	private void scrollToMenu() {
		// 30 px every 20 ms: from -864, 28 steps reach -24, and the next step passes 0 and is
		// clamped, so the open takes about 0.56 s.
		new SetScrollTask().execute(30); // 可以iper变量调节显示速度
	}

	/**
	 * 滚动回内容
	 */
	private void scrollToContent() {
		// Negative speed moves the menu left until it passes leftEdge.
		new SetScrollTask().execute(-30);
	}
	
	private void scrollFromLoading(){
		new LoadingScrollTask().execute(30);
		
	}

	/**
	 * 内部异步类获取首页数据
	 * 
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 封装请求参数
			map.put("method", "showIndex&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + sid + "&");
			map.put("cid", "cid=" + cid + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
			// Both bounds get the same date, so the request covers that single day; an empty date
			// sends neither bound.
			if (!date.equals("")) {
				map.put("starttime", "starttime=" + date + "&");
				map.put("endtime", "endtime=" + date + "&");
			}
			map.put("moduleId", "moduleId=" + moduleId);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the worker thread and replaces listData with the server result.
			listData = datasource.getShowIndex(map);
			if (listData.size() != 0) {
				Log.i("ceshi", "" + listData.get(0).getCtime());
				Log.i("ceshi", listData.get(0).getTeacherName());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is created and pull-up loading enabled only when entries arrived; an
			// empty result shows a toast instead.
			if (listData != null && listData.size() > 0) {
				adapter = new GrowUpAdapter(mContext, listData, "0");
				list_grow.setAdapter(adapter);
				list_grow.setPullLoadEnable(true);
			} else if (listData.size() == 0) {
				Toast.makeText(mContext, "本日没有数据", Toast.LENGTH_SHORT).show();
			}
			dlgProgress.dismiss();
			// Runs whether or not data arrived, moving from the loading panel to the menu's
			// resting position.
			scrollFromLoading();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();			dlgProgress.dismiss();
			// Cancelling also interrupts the calendar thread started from btn_right.
			if (!Main.this.time_thread.isInterrupted()) {
				Log.d("thread interrupted", "thread interrupted 1!!!!");
				Main.this.time_thread.interrupt();
			}
		}
	}

	/**
	 * 以动画方式滑动菜单
	 * 
	 */
	class SetScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = menuParams.leftMargin;
			while (true) {
				// 根据传入的速度来滚动界面，当滚动到达左边界或者右边界时，跳出循环
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}

				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}

				publishProgress(leftMargin);
				// 为了要有滚动效果产生,每次循环使线程睡眠20毫秒,这样肉眼才能够看到滚动动画.
				sleep(20);
			}

			// The clamped edge is never published inside the loop; onPostExecute applies it so the
			// menu ends exactly on the edge.
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);
		}
	}

	/**
	 * 从loading界面滑动到主页面
	 * 
	 */
	class LoadingScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			// The upper bound -screenWidth + menuPadding equals leftEdge. From -1944 on a 1080 px
			// screen, 36 steps reach -864 exactly; the next step is clamped back to -864. From
			// initValues' start of -864, the first step is clamped at once, so nothing moves.
			int leftMargin = menuParams.leftMargin;
			while (true) {
				// 根据传入的速度来滚动界面，当滚动到达左边界或者右边界时，跳出循环

				leftMargin = leftMargin + speed[0];
				if (leftMargin > -screenWidth + menuPadding) {
					leftMargin = -screenWidth + menuPadding;
					break;
				}

				if (leftMargin < -screenWidth * 2 - menuPadding) {
					leftMargin = -screenWidth * 2 - menuPadding;
					break;
				}

				publishProgress(leftMargin);
				// 为了要有滚动效果产生,每次循环使线程睡眠30毫秒,这样肉眼才能够看到滚动动画.
				sleep(30);
			}

			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);
		}
	}
	/**
	 * 睡眠时间
	 * 
	 * @param millis
	 */
	private void sleep(long millis) {
		// An interrupt only prints the stack trace and ends the sleep early; the caller's loop
		// goes on.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 是否隐藏
	private boolean isMenuHidden = true;

	// 按后退键推出系统
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// The first back press closes an open menu; with the menu hidden, it calls
		// commons.ExitSys. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isMenuHidden) {
				scrollToContent();
				isMenuHidden = true;
			} else {

				commons.ExitSys(mContext);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing position extra defaults to 0, and the bounds check below rejects positions
			// outside listData.
			int position = intent.getIntExtra("position",
					0);
			String moduleId = intent
					.getStringExtra("moduleId");
			String id = intent.getStringExtra("id");
			if (moduleId == null || id == null || adapter == null
					|| listData == null || position < 0
					|| position >= listData.size()) {
				return;
			}
			// The count is updated only when both the moduleId and the id match the entry at that
			// position, so a stale position after a refresh is ignored.
			if (moduleId.equals(listData.get(position).getModuleId())) {
				if (id.equals(listData.get(position).getId())) {
					setCommentNum(position);
				}
			}

		}

	};

	public void setCommentNum(int position) {
		// The adapter changes its own count, and notifyDataSetChanged redraws the row.
		adapter.setCommentNum(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {

		// 下拉框
		case R.id.txt_title:
			lv.showWindow(v, 1, 2);
			break;
		// 编辑按钮
		case R.id.pencil:
			Log.i("dddddd", "****");
			Intent go = new Intent(mContext, RecordChild.class);
			mContext.startActivity(go);
			break;
		case R.id.btn_left:
			if (isMenuHidden) {
				scrollToMenu();
				isMenuHidden = false;

			} else {
				scrollToContent();
				isMenuHidden = true;
			}

			break;
		// 日历
		case R.id.btn_right:

			String starttime;
			String endtime;
			// 计算本月的第一天和最后一天
			Calendar calStartDate = Calendar.getInstance();
			calStartDate.set(Calendar.MONTH, calStartDate.get(Calendar.MONTH)
					+ 1);
			calStartDate.set(Calendar.DATE, 1);

			calStartDate.set(Calendar.DATE, calStartDate.get(Calendar.DATE) - 1);
			int daysInMonth = calStartDate.get(Calendar.DATE);
			starttime = calStartDate.get(Calendar.YEAR) + "-"
					+ (calStartDate.get(Calendar.MONTH) + 1)
					+ "-"
					+ "01";
			endtime = calStartDate.get(Calendar.YEAR) + "-"
					+ (calStartDate.get(Calendar.MONTH) + 1) + "-" + daysInMonth;
			dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....",
					true, true);

			// Uses its own parameter map and stores the result in the static
			// BaseCalendar.result_date, then sends message 2 to open the calendar. On an exception
			// no message is sent, so the calendar screen is not opened.
			time_thread = new Thread() {
				Map<String, String> map = new HashMap<String, String>();

				@Override
				public void run() {
					try {
						map.put("method", "getHistoryDate&");

						map.put("uid", "uid=" + lv.getUid() + "&");
						map.put("sid", "sid=" + lv.getSid() + "&");
						map.put("cid", "cid=" + lv.getCid() + "&");
						map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
						map.put("starttime", "starttime=" + starttime + "&");
						map.put("endtime", "endtime=" + endtime);
						map.put("moduleId", "moduleId=" + moduleId + "&");
						if (BaseCalendar.result_date != null
								&& BaseCalendar.result_date.length != 0) {
							BaseCalendar.result_date = null;
						}
						BaseCalendar.result_date = datasource
								.getHistoryDate(map);
						// 发送消息
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
					}

				}

			};
			time_thread.start();
			Constants.CalendarFlag = 1;

			break;
		// 进入选择学校
		case R.id.se_School:

			Intent go_selSchool = new Intent(mContext, SelSchoolAct.class);
			startActivity(go_selSchool);

			break;
		//升级
		case R.id.update:
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		case R.id.feedBack:
			agent.startFeedbackActivity();
			init_feedback();
			break;
		// 清理缓存
		case R.id.clean_cache:
			// 获取默认路径
			String path = Environment.getExternalStorageDirectory() + "/drametro";
			Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
			// 删除该文件夹下的所有图片
			DataCleanManager.cleanCustomCache(path);
			// 删除数据库
			DataCleanManager.cleanDatabases(mContext);
			break;
		// 注销/退出
		case R.id.exit:
			// Opens the login screen and clears auto-login, cid and sid in lv; this activity is
			// not finished here.
			Intent intent = new Intent(mContext, LoginAct.class);
			startActivity(intent);
			lv.setAutoLogin(false);
			lv.setCid("");
			lv.setSid("");
			break;

		}

	}

	/**
	 * Writes each entry of Temp_list as a row of Constants.BYBY_GROW_RECORD, reusing one
	 * ContentValues for every row.
	 */
	class databaseTread extends Thread {
		public void run() {
			ContentValues cv = new ContentValues();
			int len = Temp_list.size();
			for (int i = 0; i < len; i++) {
				ParentBean bean = Temp_list.get(i);
				cv.put("id", bean.getId());
				cv.put("moduleId", bean.getModuleId());
				cv.put("moduleName", bean.getModuleName());
				cv.put("teacherId", bean.getTeacherId());
				cv.put("teacherName", bean.getTeacherName());
				cv.put("ctime", bean.getCtime());
				cv.put("commentNum", bean.getCommentNum());
				if (bean.getAlbumId() != null)
					cv.put("albumId", bean.getAlbumId());
				cv.put("content", bean.getContent());
				cv.put("morder", bean.getOrder());
				cv.put("avatar", bean.getAvatar());
				cv.put("style", bean.getStyle());
				cv.put("view", bean.getView());

				db.insert(Constants.BYBY_GROW_RECORD, cv);
			}
		}
	}

	/**
	 * Time of the last refresh or load-more request. onRefresh and onLoadMore share it to throttle
	 * requests.
	 */
	long oldTime = 0;
	/**
	 * "new" for pull-down (prepend) and "old" for pull-up (append); sent as the search parameter.
	 */
	String state;

	/**
	 * 刷新加载进度 子线程
	 * 
	 */
	class refreshThread implements Runnable {
		volatile Thread mThread = null;
		long time = 100l;

		@Override
		public void run() {
			// run must be entered through start(), which sets mThread to the thread that runs it.
			if (mThread != Thread.currentThread()) {
				throw new RuntimeException();
			}
			// 只向服务器发送一次请求
			while (!Thread.interrupted() && mThread != null) {
				map.clear();
				// 封装请求参数
				map.put("method", "showIndex&");
				map.put("uid", "uid=" + lv.getUid() + "&");
				map.put("sid", "sid=" + sid + "&");
				map.put("cid", "cid=" + cid + "&");
				map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
				map.put("search", "search=" + state + "&");
				map.put("minorder", "minorder=" + minorder + "&");
				map.put("maxorder", "maxorder=" + maxorder + "&");
				map.put("moduleId", "moduleId=" + moduleId);

				if (Temp_list.size() != 0)
					Temp_list.clear();
				// 服务器获取
				Temp_list = datasource.getShowIndex(map);

				// Messages 1/2 answer a pull-down with or without entries; 3/4 answer a pull-up
				// with or without entries.
				if (state.equals("new")) {
					if (Temp_list.size() != 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} else {
					if (Temp_list.size() != 0) {

						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}

				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
				mThread.interrupt();
			}

		}

		public void start() {
			mThread = new Thread(this);
			mThread.start();
		}

		/**
		 * Interrupts the worker and waits for it to finish.
		 */
		public void stop() {
			if (mThread != null) {
				mThread.interrupt();
				try {
					mThread.join();
				} catch (InterruptedException e) {
					// 打印异常堆栈
					e.printStackTrace();
					mThread.interrupt();
				}

			}
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新
			case 1:
				// Walking backwards while inserting at index 0 keeps the server order: [a,b]
				// becomes b at 0, then a at 0, giving [a,b,...].
				for (int j = Temp_list.size() - 1; j >= 0; j--) {
					listData.add(0, Temp_list.get(j));
				}
				adapter.notifyDataSetChanged();

				break;
			// 没有数据返回
			case 2:
				break;
			// 加载更多;
			case 3:
				for (int i = 0; i < Temp_list.size(); i++) {
					listData.add(listData.size(), Temp_list.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			// 加载没有数据
			case 4:
				Toast.makeText(mContext, "已经是最后一条数据", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Runs for every message, so both list spinners stop even when nothing was added.
			onLoad();
		}
	};

	private void onLoad() {
		list_grow.stopRefresh();
		list_grow.stopLoadMore();
		// The "last updated" label shows the current time as month-day hour:minute.
		String time = lv.getCurrentTime("MM-dd HH:mm");

		list_grow.setRefreshTime(time);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// 设置最小order和最大order
		int len = listData.size();

		// With an empty list, no request is sent.
		if (len != 0) {
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len - 1).getOrder();
			state = "new";
			// A pull less than Constants.REFRESH_TIME ms after the previous one only stops the
			// spinner. oldTime is updated either way, so repeated quick pulls keep being skipped.
			long time = System.currentTimeMillis() - oldTime;
			oldTime = System.currentTimeMillis();
			if (time > Constants.REFRESH_TIME)
				new refreshThread().start();
			else
				onLoad();

		}

	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		int len = listData.size();
		if (len != 0) {
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len - 1).getOrder();
			// "old" makes mHandler append the results after the current last entry.
			state = "old";
			long time = System.currentTimeMillis() - oldTime;
			oldTime = System.currentTimeMillis();

			if (time > Constants.REFRESH_TIME)
				new refreshThread().start();
			else
				onLoad();
		}
	}

}
