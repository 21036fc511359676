/*
 * Shows the comments for one content item, picked by the moduleId and id extras, and lets the user
 * post a new one. On creation a background thread fetches the comments into the shared data_list
 * and signals the handler, which builds the adapter on the UI thread. MyTask posts a comment: it
 * builds the request map on the UI thread, sends it in the background, and on success adds the
 * comment at the top, broadcasts the item's position, moduleId and id, and closes the screen.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.adapter.commentAdapter;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Comment extends Activity implements View.OnClickListener {

	ListView listview;
	TextView title, back;
	EditText content;
	Button btn_commit;
	commentAdapter commentadapter = null;
	/**
	 * The loader thread replaces this list with the fetched result and the handler then reads it;
	 * a successful post inserts into it and later clears it.
	 */
	public ArrayList<CommentBean> data_list = new ArrayList<CommentBean>();
	private LocalVariable lv = null;
	String moduleId, id;
	int position;// 品论所在位置
	/**
	 * The loading thread's request; each posting task fills a map of its own.
	 */
	Map<String, String> map = new HashMap<String, String>();
	DataSource datasource;
	/**
	 * Holds the result of the last addComment call; it is written on MyTask's worker thread and
	 * read back in onPostExecute.
	 */
	boolean flag = false;
	String StrTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.comment);
		datasource = new DataSource(this);
		lv = new LocalVariable(this);
		init_Ctrl();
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

	/**
	 * The intent extras are read before the loader starts, because its request uses moduleId and
	 * id; position falls back to 0 when the extra is absent.
	 */
	private void init_Ctrl() {
		Intent intent = getIntent();
		moduleId = intent.getStringExtra("moduleId");
		id = intent.getStringExtra("id");
		position = intent.getIntExtra("position", 0);
		StrTitle = intent.getStringExtra("title");
		listview = (ListView) findViewById(R.id.listview_comment);
		Log.i("shuju ", "" + data_list.size());
		// 实例化头部控件

		title = (TextView) findViewById(R.id.comment_title);
		title.setText(StrTitle);
		back = (TextView) findViewById(R.id.comment_back);
		back.setOnClickListener(this);
		content = (EditText) findViewById(R.id.comment_content);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		// Loading starts only after every view is bound, because the handler sets the adapter on
		// listview.
		new comment_trhead().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.comment_back:
			finish();
			break;
		case R.id.btn_commit:
			// Whitespace-only input counts as empty, so "   " shows the toast and sends no
			// request.
			if (content.getText().toString().trim().equals("")) {
				Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				new MyTask().execute((Void) null);
			}
			break;
		default:
			break;
		}
	}

	private class MyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Each task fills a request map of its own, so a post never shares the map the loader
		 * thread writes.
		 */
		Map<String, String> map = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// This runs on the UI thread because it reads the EditText. Each value already carries
			// its "key=" prefix and a trailing '&', except content, which comes last and has no
			// '&'.
			map.clear();
			map.put("method", "addComment&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
			map.put("moduleId", "moduleId=" + moduleId + "&");
			map.put("id", "id=" + id + "&");
			String str = content.getText().toString().trim();
			try {
				// The trimmed text is URL-encoded as UTF-8, so "a b" becomes "a+b"; if encoding
				// throws, the raw text is sent instead.
				str = URLEncoder.encode(str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			map.put("content", "content=" + str);
		}

		@Override
		protected Void doInBackground(Void... params) {
			flag = datasource.addComment(map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (flag) {
				CommentBean bean = new CommentBean();
				bean.setId(lv.getUid());
				bean.setCommentTime(lv.getCurrentTime());
				// The local copy keeps the untrimmed text, while the server received the trimmed
				// and encoded text.
				bean.setContent(content.getText().toString());
				bean.setImageUrl(lv.getUserIconUrl());
				bean.setUserName(lv.getUserName());
				// Inserting at index 0 puts the new comment at the top of the list.
				data_list.add(0, bean);
				commentadapter = new commentAdapter(Comment.this, data_list);
				listview.setAdapter(commentadapter);
				Toast.makeText(Comment.this, "评论成功", Toast.LENGTH_SHORT).show();
				// The broadcast carries the position, moduleId and id taken from the launching
				// intent.
				Intent intent = new Intent(Constants.ACTION);
				intent.putExtra("position", position);
				intent.putExtra("moduleId", moduleId);
				intent.putExtra("id", id);
				sendBroadcast(intent);
				finish();
				// finish() does not return early from this method, so the clear still runs after
				// it.
				data_list.clear();
			} else {
				Toast.makeText(Comment.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * This Runnable owns its worker Thread, which start() creates; run() throws when any other
	 * thread calls it.
	 */
	class comment_trhead implements Runnable {
		// 线程控制标志位
		volatile Thread mThread = null;
		long time = 100;

		@Override
		public void run() {

			// 线程自己只能关闭自己
			if (mThread != Thread.currentThread()) {
				// 通过非法线程抛出异常，来关闭非法开启的线程
				throw new RuntimeException();
			}
			// 如果有中断事件 或者 线程标志位null 则停止线程
			while (!Thread.interrupted() && mThread != null) {
				{
					// The loader reuses the activity's map field. It sends the item id as
					// contentId, last and with no trailing '&'.
					map.clear();
					map.put("method", "getCommentData&");
					map.put("uid", "uid=" + lv.getUid() + "&");
					map.put("sid", "sid=" + lv.getSid() + "&");
					map.put("cid", "cid=" + lv.getCid() + "&");
					map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
					map.put("moduleId", "moduleId=" + moduleId + "&");
					map.put("contentId", "contentId=" + id);

					// When the result is null or empty, no message is sent and the list view keeps
					// no adapter.
					data_list = datasource.getCommentData(map);

					if (data_list != null && data_list.size() > 0) {
						handler.sendEmptyMessage(1);
					}
				}

				try {
					Thread.sleep(time);
				} catch (InterruptedException ex) {
					// 中断标志位会被清除
					ex.printStackTrace();
					// 再一次中断自己，标志位就不会被擦除
					Thread.currentThread().interrupt();
				}
				// The thread interrupts itself here, so the while test fails on the next pass and
				// each start() makes exactly one request.
				mThread.interrupt();
			}
		}

		public void start() {
			mThread = new Thread(this);
			mThread.start();

		}

		/**
		 * This blocks the caller until the worker ends. If that wait is interrupted, the worker is
		 * interrupted again; mThread is not reset to null.
		 */
		public void stop() {
			if (mThread != null) {
				// 打上中断标志位
				mThread.interrupt();
				try {

					mThread.join();// 阻塞当前调用 join()的程序，直到 mThread被释放

				} catch (InterruptedException e) {
					e.printStackTrace();
					mThread.interrupt();
				}
			}

		}

	}

	/**
	 * The handler is created on the UI thread, so handleMessage runs there and may touch listview;
	 * what == 1 means at least one comment was fetched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // 获取评论信息成功
				commentadapter = new commentAdapter(Comment.this, data_list);
				listview.setAdapter(commentadapter);

				break;

			default:
				break;
			}
		}
	};
}
