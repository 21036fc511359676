/*
 * Shows a pull-to-refresh list of photo entries, either for one album (non-zero albumId extra) or
 * for all pictures. On creation a progress dialog appears and MyTask loads the first page off the
 * UI thread, then builds the adapter. Pulling down or up takes an order range from the list's two
 * ends and starts a refreshThread worker. The worker fetches into Temp_list and posts a code to
 * mHandler, which merges Temp_list into listData on the UI thread and closes the header and the
 * dialog. A Constants.ACTION broadcast updates the comment count of the matching row, and the
 * request map is shared by the initial task and every worker.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.listview.MListView;
import com.drametro.parent.R;
import com.drametro.parent.adapter.PhotoDetilAdapter;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhotoDetilInfo extends Activity implements View.OnClickListener,MListView.IXListViewListener{
	Button btn_left,btn_right;
	MListView listview;
	PhotoDetilAdapter adapter;
	ArrayList<ParentBean> listData=null;
	/**
	 * Filled by the worker thread and read by mHandler only after its message arrives; each fetch
	 * replaces it with a new list.
	 */
	ArrayList<ParentBean> Temp_list;
	LocalVariable lv=null;
	Context mContext=null;
	Typeface mFace;
	/**
	 * Each value carries its own "name=" prefix and trailing "&", except moduleId, which is put
	 * last without one.
	 */
	Map<String, String> map=new HashMap<String, String>();
	String moduleId="5";
	private DataSource datasource=null;
	private int maxorder=0;
	private int minorder=0;
	/**
	 * Either "new" (refresh) or "old" (load more); set on the UI thread before a worker starts and
	 * read by the worker to pick its message code.
	 */
	private static String state;
	int albumId;
	private AlertDialog dlgProgress = null;
	/**
	 * Milliseconds of the last refresh or load-more attempt; it starts at 0, so the first attempt
	 * measures the time since the epoch.
	 */
	long oldTime=0;
	/**
	 * The worker last started by refreshThread.start(); run() refuses to continue on any other
	 * thread.
	 */
	Thread mThread=null;
	 //动态注册广播接收器
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	int position=intent.getIntExtra("position",0);
        	String moduleId=intent.getStringExtra("moduleId");
        	String id=intent.getStringExtra("id");
        	// Drops the broadcast when an extra is missing or the position lies outside listData.
        	if (moduleId == null || id == null || listData == null
        			|| position < 0 || position >= listData.size()) {
        		return;
        	}
        	// The row is updated only when both moduleId and id match the item at that position;
        	// the local moduleId shadows the field.
        	if (moduleId.equals(listData.get(position).getModuleId()) 
        			&& id.equals(listData.get(position).getId())) {
        		setCommentNum(position);
        	}
        }

    };
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://刷新
				// Inserting from the last element down to index 0 keeps the fetched order:
				// Temp_list [a,b,c] on listData [x,y] inserts c, b, a and gives [a,b,c,x,y].
				for(int i=Temp_list.size()-1;i>=0;i--){
					listData.add(0, Temp_list.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			case 3://加载更多
				for (int i = 0; i < Temp_list.size(); i++) {
					listData.add(listData.size(), Temp_list.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			case 4://加载更多
				Toast.makeText(mContext, "已经是最后一条数据",Toast.LENGTH_SHORT).show();
				dlgProgress.dismiss();
				break;
            }
			// Every code ends here, including 2 (an empty refresh), which has no case of its own:
			// header and footer stop and the dialog closes.
			onLoad();
			dlgProgress.dismiss();
			
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.photo_detil_info);
		MyApplication.getInstance().addActivity(this);
		initctrl();
		new MyTask().execute((Void) null);
	}
	/**
	 * Cancelling the dialog also cancels MyTask through the listener set in its onPreExecute; then
	 * the default back handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("called", "onKeyDown called !");
			if(dlgProgress!=null){
				dlgProgress.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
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
		// Indeterminate and cancelable, so the back key can cancel it.
		dlgProgress = ProgressDialog
				.show(this, "请等待...", "加载中.....", true, true);
		dlgProgress.show();
		Intent get=getIntent();
		albumId=get.getIntExtra("albumId", 0);
		lv= new LocalVariable(this);
		datasource=new DataSource(this);
		mContext=this;
		TextView title=(TextView)findViewById(R.id.txt_title);
		// The asset font is skipped on any release string containing "2.1".
		if(!Build.VERSION.RELEASE.contains("2.1")){
			mFace= Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF");
			title.setTypeface(mFace);
		}
		if(albumId!=0){
			// The album name arrives as a char array extra and is read only when an album is
			// selected.
			title.setText(new String(get.getCharArrayExtra("albumName")));
		}else{
			title.setText("所有图片");
		}
		
		btn_left=(Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		listview=(MListView)findViewById(R.id.photo_list);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION);
        //注册广播的优先级最大
        filter.setPriority(Integer.MAX_VALUE);
        // Unregistered in onDestroy; the maximum priority puts this receiver first among ordered
        // receivers of the action.
        registerReceiver(myReceiver, filter);
	}
	public void setCommentNum(int position){
    	adapter.setCommentNum(position);
    	adapter.notifyDataSetChanged();
    }
	@Override
	public  void onDestroy() {
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
		}
		
		super.onDestroy();
		System.gc();
	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
			  	finish();
			  	break;
			case R.id.btn_right:
				Intent go_album=new Intent(this,PhotoAlbum.class);
				startActivity(go_album);
			  	break;
		}
	}
	private void onLoad() {
		this.listview.stopRefresh();
		this.listview.stopLoadMore();
		String time=lv.getCurrentTime("MM-dd HH:mm");
		this.listview.setRefreshTime(time);
	}
	private class MyTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Date date = new Date(System.currentTimeMillis());
			// The first request has no search, minorder or maxorder entries; only refreshThread
			// adds those.
			map.put("method", "showIndex&");
			map.put("uid", "uid="+lv.getUid()+"&");
			map.put("sid", "sid="+lv.getSid()+"&");
			map.put("cid", "cid="+lv.getCid()+"&");
			if(albumId!=0){
				map.put("albumId", "albumId="+albumId+"&");
			}
			map.put("hvLogin", "hvLogin="+lv.getHvLogin()+"&");
			map.put("moduleId", "moduleId="+moduleId);
			// Cancelling the dialog cancels this task with interruption, and onCancelled then
			// dismisses the dialog.
			dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					MyTask.this.cancel(true);
					
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces listData outright; onPostExecute then wraps it in a new adapter on the UI
			// thread.
			listData=datasource.getShowIndex5(map);
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter=new PhotoDetilAdapter(mContext,listData);
			listview.setAdapter(adapter);
			dlgProgress.dismiss();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dlgProgress.dismiss();
		}
		
	}
	//刷新
	public  void onRefresh() {
		dlgProgress.show();
		// With an empty list, or within Constants.REFRESH_TIME of the last fetch, no request is
		// sent, and the header and the dialog are closed at once.
		int len = listData.size();
		if(len!=0){
			// The first item's order becomes minorder and the last item's becomes maxorder: orders
			// running 12 at the top and 3 at the bottom send minorder=12, maxorder=3.
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len - 1).getOrder();
			state="new";
			long timeSeconds=System.currentTimeMillis()-oldTime;
			// oldTime is updated before the check, so even a skipped attempt restarts the
			// REFRESH_TIME window.
			oldTime=System.currentTimeMillis();
			if(timeSeconds>Constants.REFRESH_TIME){
				new refreshThread().start();
			}else{
				onLoad();
				dlgProgress.dismiss();
			}
		}else{
			onLoad();
			dlgProgress.dismiss();
		}
	}
	//加载更多
	public void onLoadMore() {
		dlgProgress.show();
		int len = listData.size();
		// Same range and throttle as onRefresh, but state "old" makes the worker append results or
		// report that no data is left.
		if(len!=0){
			minorder = listData.get(0).getOrder();
			maxorder = listData.get(len - 1).getOrder();
			state="old";
			long timeSeconds=System.currentTimeMillis()-oldTime;
			oldTime=System.currentTimeMillis();
			if(timeSeconds>Constants.REFRESH_TIME){
				new refreshThread().start();
			}else{
				onLoad();
				dlgProgress.dismiss();
			}
		}else{
			onLoad();
			dlgProgress.dismiss();
		}
	}
	class refreshThread implements Runnable {
		
		   long time=100;
		   public void run() {
		    // start() stores the new thread in mThread before starting it, so this check passes
		    // only on that thread; calling run() directly throws.
		    if (mThread != Thread.currentThread()) {// 当前的Thread与进入时得到的Thread不同时抛出异常
		     throw new RuntimeException();
		    }
		    // The loop body runs only once, because the worker interrupts itself after the first
		    // pass and that ends the loop.
		    while (!Thread.interrupted() && mThread != null) { // 当前线程状态没有Interrupted状态且mThread不为空
		    
		  	// Cleared so entries left by MyTask or an earlier fetch are rebuilt with the current
		  	// state and order range.
		  	map.clear();
			map.put("method", "showIndex&");
			map.put("uid", "uid="+lv.getUid()+"&");
			map.put("sid", "sid="+lv.getSid()+"&");
			map.put("cid", "cid="+lv.getCid()+"&");
			if(albumId!=0){
				map.put("albumId", "albumId="+albumId+"&");
			}
			map.put("search", "search="+state+"&");
			map.put("minorder", "minorder="+minorder+"&");
			map.put("maxorder", "maxorder="+maxorder+"&");
			map.put("hvLogin", "hvLogin="+lv.getHvLogin()+"&");
			map.put("moduleId", "moduleId="+moduleId);
			if(Temp_list!=null&&Temp_list.size()!=0){
				Temp_list.clear();
			}
			// Runs on the worker thread; the handler reads Temp_list only after one of the
			// messages below is posted.
			Temp_list=datasource.getShowIndex5(map);
			// Codes: 1 is a refresh with data, 2 a refresh with none, 3 more data, 4 no more data.
			if(state.equals("new")){//刷新
				if(Temp_list.size()!=0){
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}else{//加载更多
				if (Temp_list.size() != 0) {
					mHandler.sendEmptyMessage(3);
				} else{
					mHandler.sendEmptyMessage(4);
				}
			}
		     try {
		      Thread.sleep(time);
		     } catch (InterruptedException e) {
		      e.printStackTrace();
		      Thread.currentThread().interrupt();
		     }

		     Thread.currentThread().interrupt();
		    }
		    
		   }
		 
		   public void start() {
		    // A fresh thread per fetch, recorded in mThread before it starts, which the check in
		    // run() depends on.
		    mThread = new Thread(this);
		    mThread.start();
		   }
		 
		   /**
		    * Interrupts the worker and blocks the caller until it ends.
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
}
