/*
 * Shows a pull-to-refresh list of parent notes fetched through DataSource.getShowIndex9, next to a
 * side menu that slides in and out by animating the menu's left margin. onCreate builds the views
 * and starts a thread that loads the user icon, then MyTask fills listData and sets the adapter. A
 * pull down or up reads the order values of the first and last rows, starts a refreshThread, and
 * that thread posts a result code to mHandler, which prepends or appends rows on the UI thread.
 * The request map, listData, refresh_list, state and the order bounds are shared between the UI
 * thread and these worker threads.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.listview.MListView;
import com.drametro.parent.R;
import com.drametro.parent.adapter.ParentNoteAdapter;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.data.M_database;
import com.drametro.parent.gateway.DataSource;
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
import java.util.HashMap;
import java.util.Map;

public class ParentNotes extends Activity implements View.OnClickListener,MListView.IXListViewListener {
	
	FeedbackAgent agent;
	LocalVariable lv = null;
	/**
	 * Request parameters shared by MyTask and refreshThread; each value already carries its "key="
	 * prefix and, except for the last one MyTask adds, a trailing "&".
	 */
	Map<String,String> map = new HashMap<String, String>();
	/**
	 * Rows currently shown; MyTask replaces the whole list, and mHandler inserts refresh results
	 * into it.
	 */
	ArrayList<ParentBean> listData = new ArrayList<ParentBean>();
	ArrayList<ParentBean> Temp_list = new ArrayList<ParentBean>();
	/**
	 * Result of the most recent refresh or load-more request, written by refreshThread and read by
	 * mHandler.
	 */
	ArrayList<ParentBean> refresh_list = new ArrayList<ParentBean>();
	DataSource datasource = null;
	ParentNoteAdapter adapter;
	UserInfo info;
	Button btn_left,btn_right,exit;
	private Button clean_cache,feedBack;
	TextView title,user_name,user_id,cl_name,sl_name,version_num,se_School,update;
	ImageView pencil,user_icon;
	MListView parent_list;
	/**
	 * Sent in every request and passed as the string "9" to the calendar screen.
	 */
	int moduleId = 9;
	String date;
	Context mContext = null;
	private AlertDialog dlgProgress = null;
	/**
	 * maxorder and minorder hold the order values of the last and first rows of listData and are
	 * sent as paging bounds.
	 */
	private int maxorder = 0;
	private int minorder = 0;
	Thread time_thread,userIcon_trhead = null;
	Bitmap bitmap = null;
	M_database Mdata = null;
	SQLiteDatabase db;
	Cursor cursor = null;
	/**
	 * Time of the last pull in milliseconds, shared by refresh and load-more for throttling.
	 */
	long oldTime = 0;
	private Commons commons;
	
	/**
	 * Key under which init_feedback stores the uid in the feedback contact map.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	//屏幕宽度值。
	private int screenWidth;
	//左侧偏移量。
	private int leftEdge;
	//右侧偏移量。
	private final int rightEdge = 0;
	//菜单页的布局参数。
	private LinearLayout.LayoutParams menuParams;
	//菜单内容的view
	private View menu = null;
	//菜单右侧留空的宽度值
	private int menuPadding;
	//主内容页的view
	private View content = null;
	//界面可滚动的临界值。
	public static final int SNAP_VELOCITY = 200;
	//为true时menu在屏幕外，菜单按钮下一次将它打开。
	private boolean isMenuHidden =true;
	/**
	 * "new" for a pull-down refresh and "old" for load-more; it is sent as the search parameter
	 * and selects the result code refreshThread posts.
	 */
	private String state;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initctrl creates lv and dlgProgress, which later steps use, and init_set
		// creates agent before agent.sync() runs.
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.parent_notes);
		commons = new Commons(this);
		Mdata = new M_database(this);
		db = Mdata.getReadableDatabase();
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initctrl();
		init_set();
		initValues();
		agent.sync();
		new MyTask().execute((Void) null);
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
	
	private void initctrl() {
		// The dialog is cancelable and is shown right away; MyTask.onPostExecute dismisses it, and
		// onRefresh and onLoadMore show it again.
		dlgProgress = ProgressDialog.show(mContext,"请等待...", "加载中.....", true,true);
		datasource = new DataSource(this);
		lv = new LocalVariable(this);
		date = getIntent().getStringExtra("date");
		btn_left = (Button) findViewById(R.id.parent_left);
		btn_left.setOnClickListener(this);
		update = (TextView) findViewById(R.id.update);
		update.setOnClickListener(this);
		title = (TextView) findViewById(R.id.txt_title);
		title.setOnClickListener(this);
		title.setText("亲子记录");
		title.setTextColor(getResources().getColor(R.color.ziti_green));
		// The custom title font is loaded from assets unless the release string contains "2.1".
		if(!Build.VERSION.RELEASE.contains("2.1")){
			Typeface mFace= Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF");
			title.setTypeface(mFace);
		}
		title.setTextSize(20);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.spinner_down), null);
		parent_list = (MListView) findViewById(R.id.parent_list);
		parent_list.setEnabled(true);
		parent_list.setPullLoadEnable(true);
		parent_list.setXListViewListener(this);
		pencil = (ImageView) findViewById(R.id.par_pencil);
		pencil.setOnClickListener(this);
		// The receiver gets Constants.ACTION broadcasts at the highest priority until onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Fills the menu labels from LocalVariable and starts loading the user icon.
	 */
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
		user_icon = (ImageView) findViewById(R.id.user_icon);
		se_School = (TextView) findViewById(R.id.se_School);
		se_School.setOnClickListener(this);
		clean_cache = (Button) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);
		feedBack = (Button) findViewById(R.id.feedBack);
		feedBack.setOnClickListener(this);
		agent = new FeedbackAgent(mContext);
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		// The icon is downloaded off the UI thread into the bitmap field; message 1 then makes
		// handler set it, because views may only be touched on the UI thread.
		userIcon_trhead = new Thread(){
			public void run(){
				String url = lv.getUserIconUrl();
				bitmap = lv.getNetBitmap(url);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		userIcon_trhead.start();
	}
	
	@SuppressWarnings("deprecation")
	private void init_feedback() {
		info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		String contact_info =  lv.getUid();
		contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
		info.setContact(contact);
		agent.setUserInfo(info);
	}
	
	/**
	 * Example with a 1080-pixel screen: menuPadding is 216, the menu is 864 wide, and leftEdge and
	 * the starting leftMargin are -864, so the menu sits fully off-screen to the left. A margin of
	 * rightEdge (0) shows it fully.
	 */
	private void initValues(){          
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 将菜单的宽度设置为屏幕宽度减去一个padding值
        menuPadding = (int) (screenWidth * 0.2f);
        // 主内容的布局
        content = this.findViewById(R.id.parent_content);
        // 菜单页的布局
        menu = this.findViewById(R.id.parent_menu);
        menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
        // 将menu的宽度设置为屏幕宽度减去padding值
        menuParams.width = screenWidth-menuPadding;
        // 左边缘的值赋值为menu宽度的负数
        leftEdge = -menuParams.width;
        // 设置menu的leftMargin为剪掉宽度的负数值，这样层叠布局中的menu就不可见了
        menuParams.leftMargin = leftEdge;
        // 将content的宽度设置为屏幕宽度
        content.getLayoutParams().width=screenWidth;
    }
	
	/**
	 * Called by the receiver; the adapter updates the row's count and the list redraws.
	 */
	public void setCommentNum(int position){
		adapter.setCommentNum(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Message 1 shows the downloaded icon; message 2 closes the dialog and opens BaseCalendar for
	 * module "9".
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				user_icon.setImageBitmap(bitmap);
				break;
			case 2:
				dlgProgress.dismiss();
				Intent go_cal = new Intent(mContext,BaseCalendar.class);
				go_cal.putExtra("moduleId", "9");
				startActivity(go_cal);
				break;
			}
		}
	};
	
	 /**
	  * Skips intents that lack moduleId or id, that arrive before an adapter exists, or whose
	  * position (default 0) is outside listData. It updates only when the row at that position
	  * matches both ids, so a row that has shifted position is not changed by mistake.
	  */
	 private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", 0);
			String moduleId = intent.getStringExtra("moduleId");
			String id = intent.getStringExtra("id");
			if(moduleId == null || id == null || adapter == null || position < 0 || position >= listData.size()){
				return;
			}
			if(moduleId.equals(listData.get(position).getModuleId()) && id.equals(listData.get(position).getId())){
				setCommentNum(position);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
		}
		// Closes the database helper opened in onCreate.
		Mdata.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back with a repeat count of 0 closes an open menu first and finishes the screen
		// otherwise. Repeated back events from a held key are consumed without any action.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(isMenuHidden == false){
				scrollToContent();
				isMenuHidden = true;
			}else {
				finish();
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_title:
			lv.showWindow(v, 0, 1);
			break;
		case R.id.parent_left:
			// isMenuHidden is flipped right away, while the scroll animation is still running.
			if(isMenuHidden){
				scrollToMenu();
				isMenuHidden = false;
			}else{
				scrollToContent();
				isMenuHidden = true;
			}	
			break;
		case R.id.par_pencil:
			Intent go = new Intent(mContext,RecordChild.class);
			mContext.startActivity(go);
			break;
		case R.id.se_School:
			Intent go_selSchool = new Intent(mContext,SelSchoolAct.class);
			startActivity(go_selSchool);
			break;
		case R.id.update:
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		case R.id.feedBack:
			agent.startFeedbackActivity();
			// The contact info is updated after the feedback screen is opened.
			init_feedback();
			break;
		case R.id.clean_cache:
			// Clears the "drametro" folder on external storage and then the app databases; the
			// toast appears before the database step runs.
			String path = Environment.getExternalStorageDirectory()+"/drametro";
			DataCleanManager.cleanCustomCache(path);
			Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
			DataCleanManager.cleanDatabases(mContext);
			break;
		case R.id.exit:
			// Opens the login screen and turns off auto-login; this activity is not finished here.
			Intent intent = new Intent(mContext,LoginAct.class);
			startActivity(intent);
			lv.setAutoLogin(false);
			break;
		}
	}
	
	/**
     * 将屏幕滚动到menu界面，滚动速度设定为30.
     */
    private void scrollToMenu() {
    	new ScrollTask().execute(30);
    }

    /**
     * 将屏幕滚动到content界面，滚动速度设定为-30.
     */
    private void scrollToContent() {
        new ScrollTask().execute(-30);
    }
	
	/**
	 * Moves leftMargin by the given speed every 20 ms and publishes each step to the UI thread,
	 * stopping when the margin passes leftEdge or rightEdge. Example: from -864 at speed 30, 28
	 * steps (-834 through -24) are published, the next step gives 6, which is clamped to 0, and
	 * onPostExecute applies that final value, taking about 560 ms in all.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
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
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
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
     * 使当前线程睡眠指定的毫秒数。
     * 
     * @param millis
     *            指定当前线程睡眠多久，以毫秒为单位
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Ends both the header refresh and the footer load-more animations and stamps the current time
	 * as "MM-dd HH:mm".
	 */
	private void onLoad(){
		parent_list.stopRefresh();
		parent_list.stopLoadMore();
		String time = lv.getCurrentTime("MM-dd HH:mm");
		parent_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		dlgProgress.show();
		int len = listData.size();
		// With an empty list there are no order bounds to send, so no request is made and only the
		// loading state is reset.
		if(len!=0){
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len-1).getOrder();
			state = "new";
			// Requests closer together than Constants.REFRESH_TIME are skipped and only close the
			// header and the dialog; oldTime is updated either way, so repeated pulls keep resetting
			// the window.
			long timeSeconds = System.currentTimeMillis() - oldTime ;
			oldTime = System.currentTimeMillis();
			if(timeSeconds>Constants.REFRESH_TIME){
				new refreshThread().start();
			}else {
				onLoad();
				dlgProgress.dismiss();
			}
		}else {
			onLoad();
			dlgProgress.dismiss();
		}
	}
	
	/**
	 * A Runnable that owns its thread through start(); run throws unless it executes on mThread,
	 * so calling run directly fails.
	 */
	class refreshThread implements Runnable{
		volatile Thread mThread = null;
		long time = 100;
		@Override
		public void run() {
            if (mThread != Thread.currentThread())
                throw new RuntimeException();
            // 每轮请求结束后中断自身，因此只会请求一次
            while (!Thread.interrupted() && mThread != null) {
            	// The map is cleared so that the date filters MyTask added are not sent with
            	// paging requests.
            	map.clear();
        		map.put("method", "showIndex&");
        		map.put("uid", "uid=" + lv.getUid() + "&");
        		map.put("sid", "sid=" + lv.getSid() + "&");
        		map.put("cid", "cid=" + lv.getCid() + "&");
        		map.put("moduleId", "moduleId=" + moduleId+ "&");
        		map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
        		map.put("search", "search=" + state + "&");
        		map.put("minorder", "minorder=" + minorder + "&");
        		map.put("maxorder", "maxorder=" + maxorder + "&");
        		if (refresh_list.size()!=0) {
        			refresh_list.clear();
				}
        		// Codes 1 and 2 answer a "new" request and codes 3 and 4 an "old" one. mHandler
        		// has no case for 2, so an empty refresh only closes the dialog and the header.
        		refresh_list = datasource.getShowIndex9(map);
        		Log.i("refresh_list", ""+refresh_list);
        		if(state.equals("new")){
        			if(refresh_list.size()!=0){
        				mHandler.sendEmptyMessage(1);
        			}else {
        				mHandler.sendEmptyMessage(2);
					}
        		}else {
        			if (refresh_list.size()!=0) {
        				mHandler.sendEmptyMessage(3);
        			}else{
        				mHandler.sendEmptyMessage(4);
        			}
        		}
               // The sleep and the interrupt of mThread end the while loop, so each thread makes
               // exactly one request. If the sleep is interrupted, the flag is restored first.
               try {
    					Thread.sleep(time);
                    } catch(InterruptedException e) {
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
         * Interrupts the worker and waits for it to end; if the wait itself is interrupted, the
         * worker is interrupted again.
         */
        public void stop() {
            if (mThread != null) {
                mThread.interrupt();
                try {
                mThread.join();
                } catch (InterruptedException e) {
                e.printStackTrace();
                mThread.interrupt();
                }
            }
        }
	}

	@Override
	public void onLoadMore() {
		dlgProgress.show();
		int len = listData.size();
		if(len!=0){
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len-1).getOrder();
			state = "old";
			long timeSeconds = System.currentTimeMillis() - oldTime ;
			oldTime = System.currentTimeMillis();
			if(timeSeconds>Constants.REFRESH_TIME){
				new refreshThread().start();
			}else {
				onLoad();
				dlgProgress.dismiss();
			}
		}else {
			onLoad();
			dlgProgress.dismiss();
		}
	}
	
	/**
	 * Every message, including one that matches no case, ends by closing the dialog and the list
	 * animations.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Inserting in reverse at index 0 keeps the server order: results [a, b] give
					// b first, then a before it, so the list starts a, b.
					for (int i = refresh_list.size()-1; i>=0; i--) {
						listData.add(0,refresh_list.get(i));
					}
					adapter.notifyDataSetChanged();
					break;
				case 3:
					for (int i = 0; i < refresh_list.size(); i++) {
						listData.add(listData.size(),refresh_list.get(i));
					}
					adapter.notifyDataSetChanged();
					break;
				case 4:
					Toast.makeText(mContext,"已经是最后一条数据", Toast.LENGTH_SHORT).show();
					break;
				case 5:{
					// Loads the five cached rows with the highest morder into Temp_list and
					// replaces the adapter with one built on it.
					cursor = db.rawQuery("SELECT * FROM  parent_notes ORDER BY morder DESC  LIMIT 0,5", null);
					Temp_list = addData(cursor);
					adapter = new ParentNoteAdapter(mContext,Temp_list);
					parent_list.setAdapter(adapter);
					break;
				}
			}
			if (dlgProgress != null && dlgProgress.isShowing()) {
				dlgProgress.dismiss();
			}
			onLoad();
		}
	};
	
	/**
	 * Turns each cursor row into a ParentBean; integer columns become strings. photoList is stored
	 * in its list text form, so brackets are stripped and the text is split on commas, and a null
	 * column adds no photos.
	 */
	private ArrayList<ParentBean> addData(Cursor cursor){
		ArrayList<ParentBean> list = new ArrayList<ParentBean>();
		Log.i("curosr", ""+cursor.getCount());
		while (cursor.moveToNext()) {
			ParentBean bean = new ParentBean();
			bean.setId(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
			bean.setModuleId(Integer.toString(cursor.getInt(cursor.getColumnIndex("moduleId"))));
			bean.setTeacherId(Integer.toString(cursor.getInt(cursor.getColumnIndex("teacherId"))));
			bean.setOrder(cursor.getInt(cursor.getColumnIndex("morder")));
			bean.setModuleName(cursor.getString(cursor.getColumnIndex("moduleName")));
			bean.setTeacherName(cursor.getString(cursor.getColumnIndex("teacherName")));
			bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			bean.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
			bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			bean.setCommentNum(cursor.getString(cursor.getColumnIndex("commentNum")));
			bean.setView(cursor.getString(cursor.getColumnIndex("view")));
			String imgurl = cursor.getString(cursor.getColumnIndex("photoList"));
			if(imgurl!=null){
				String listUrl[] = imgurl.replace("[","").replace("]", "").split(",");
				if (listUrl!=null) {
					int len = listUrl.length;
					String imgUrl;
					for (int i = 0; i < len; i++) {
						imgUrl = listUrl[i];
						bean.getPhotoList().add(imgUrl);
					}
				}
			}
			list.add(bean);
		}
		return list;
	}
	
	/**
	 * onPreExecute builds the map on the UI thread, doInBackground replaces listData, and
	 * onPostExecute sets an adapter only when rows came back but always closes the dialog.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map.put("method", "showIndex&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
			// Date filters are added only when a non-empty date extra was passed; a missing extra
			// makes date null here and adds none.
			if(date != null && !date.equals(""))
			{
				map.put("starttime", "starttime=" + date + "&");
				map.put("endtime", "endtime=" + date + "&");
			}
			map.put("moduleId", "moduleId=" + moduleId);
		}
		@Override
		protected Void doInBackground(Void... params) {
			listData = datasource.getShowIndex9(map);
			Log.i("爸妈记录", ""+listData.size());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(listData.size()!=0){
				adapter = new ParentNoteAdapter(mContext, listData);
				parent_list.setAdapter(adapter);
			}
			dlgProgress.dismiss();
		}
	}
	
	/**
	 * Writes each row of listData into the PARENT_NOTES table, reusing one ContentValues for every
	 * insert. photoList is saved as the list's text form, which addData parses back.
	 */
	class addOldData extends Thread{

		@Override
		public void run() {
			ContentValues cv = new ContentValues();
			int len = listData.size();
			ParentBean bean;
			for (int i = 0; i < len; i++) {
				bean = listData.get(i);
				cv.put("id", bean.getId());
				cv.put("moduleId", bean.getModuleId());
				cv.put("moduleName", bean.getModuleName());
				cv.put("teacherId", bean.getTeacherId());
				cv.put("teacherName", bean.getTeacherName());
				cv.put("ctime", bean.getCtime());
				cv.put("commentNum", bean.getCommentNum());
				// albumId is put only when the bean has one.
				if(bean.getAlbumId()!=null){
					cv.put("albumId", bean.getAlbumId());
				}
				cv.put("photoList", bean.getPhotoList().toString());
				cv.put("content", bean.getContent());
				cv.put("morder", bean.getOrder());
				cv.put("avatar", bean.getAvatar());
				cv.put("style", bean.getStyle());
				cv.put("view",bean.getView());
				Mdata.insert(Constants.PARENT_NOTES, cv);
			}
		}		
	}
	
	/**
	 * Same per-row insert into PARENT_NOTES as addOldData, also putting albumId only when present
	 * and saving photoList in the text form addData reads.
	 */
	class databaseTread extends Thread{

		@Override
		public void run() {
			ContentValues cv = new ContentValues();
			int len = listData.size();
			ParentBean bean;
			for (int i = 0; i < len; i++) {
				bean = listData.get(i);
				cv.put("id", bean.getId());
				cv.put("moduleId", bean.getModuleId());
				cv.put("moduleName", bean.getModuleName());
				cv.put("teacherId", bean.getTeacherId());
				cv.put("teacherName", bean.getTeacherName());
				cv.put("ctime", bean.getCtime());
				cv.put("commentNum", bean.getCommentNum());
				if(bean.getAlbumId()!=null){
					cv.put("albumId", bean.getAlbumId());
				}
				cv.put("photoList", bean.getPhotoList().toString());
				cv.put("content", bean.getContent());
				cv.put("morder", bean.getOrder());
				cv.put("avatar", bean.getAvatar());
				cv.put("style", bean.getStyle());
				cv.put("view",bean.getView());
				Mdata.insert(Constants.PARENT_NOTES, cv);
			}
		}
	}
		
}
