/*
 * Shows a grid of image thumbnails whose URLs come from the launching intent, and below it a text
 * fetched in the background through DataSource.getDetail for the given moduleId and contentId.
 * onCreate reads the extras, builds the adapter, wires the views in init_ctrl and then starts
 * MyTask, whose onPostExecute fills the text view. Tapping a thumbnail rewrites every URL from
 * "small" to "big" and opens ImageInfo at that position.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.adapter.MoreImageAdapter;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MGridView;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class More_Image extends Activity {

	Button back;
	TextView txt_detil_info;
	MGridView grid;
	MoreImageAdapter adapter;
	WebView web_detil_info;
	ArrayList<String> list;
	String moduleId, contentId;
	/**
	 * Request parameters for getDetail; each value carries its own "key=" prefix and a trailing
	 * "&", except the last, hvLogin.
	 */
	Map<String, String> map = new HashMap<String, String>();
	LocalVariable lv = null;
	/** 数据层 */
	private DataSource datasource = null;
	/**
	 * Set on the worker thread by doInBackground and read only in onPostExecute on the UI thread.
	 */
	Map<String, String> d_map = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.more_image);
		
		MyApplication.getInstance().addActivity(this);

		lv = new LocalVariable(this);
		datasource = new DataSource(this);

		Intent get = getIntent();
		list = get.getStringArrayListExtra("imgUrl");
		moduleId = get.getStringExtra("moduleId");
		contentId = get.getStringExtra("contentId");

		adapter = new MoreImageAdapter(this, list);
		// Must come after the adapter is built, since init_ctrl hands it to the grid, and before
		// the task starts, since onPostExecute uses the text view found here.
		init_ctrl();
		MyTask my = new MyTask();
		my.execute((Void)null);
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

	private class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map.put("method", "getDetail&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("moduleId", "moduleId=" + moduleId + "&");
			map.put("contentId", "contentId=" + contentId + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin());
		}

		@Override
		protected Void doInBackground(Void... params) {
			d_map = datasource.getDetail(map);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// getDetail answers a failed request with an empty map, not null
			if (d_map != null && d_map.get("content") != null) {
				txt_detil_info.setVisibility(View.VISIBLE);
				// The five leading spaces indent the first line of the loaded text.
				txt_detil_info.setText("     " + d_map.get("content"));

			} else {
				txt_detil_info.setVisibility(View.VISIBLE);
				// No text was set, so the view shows this hint as the failure message.
				txt_detil_info.setHint("文章加载失败");
			}
		}

	}

	private void init_ctrl() {
		back = ((Button) findViewById(R.id.btn_left));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				More_Image.this.finish();
			}
		});
		txt_detil_info = (TextView) findViewById(R.id.diary_content);
		grid = (MGridView) findViewById(R.id.p_gridview);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < list.size(); i++) {
					// The list is changed in place, so later taps find no "small" left;
					// ".../small/a.jpg" becomes ".../big/a.jpg" once.
					String str = list.get(i).replace("small", "big");
					Log.i("大图", str);
					list.set(i, str);
				}

				Intent go_imgInfo = new Intent(More_Image.this,
						ImageInfo.class);
				// page is the zero-based grid position and all is the image count.
				go_imgInfo.putExtra("page", position);
				go_imgInfo.putExtra("all", list.size());
				go_imgInfo.putStringArrayListExtra("imgUrl", list);
				startActivity(go_imgInfo);
			}
		});
	}

}
