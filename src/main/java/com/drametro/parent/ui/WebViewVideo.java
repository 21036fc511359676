/*
 * Plays class camera video. ListTask fetches the camera list with stored login values, lays it out
 * as a single-row grid that scrolls sideways, and plays the first camera whose index is not -1, or
 * the first camera if none is marked. Playing a camera marks it as chosen in the shared sources
 * list, redraws the strip and starts UrlTask, which fetches that camera's address and loads it
 * into a JavaScript-enabled WebView. Errors from either request are shown both as a toast and as a
 * centred message in the WebView. The right_down control shows or hides the camera strip.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.bean.VideoSourceListBean;
import com.drametro.parent.bean.VideoSourceUrlBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.DensityUtil;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 班级视频直播：列出可用的摄像头，选中的摄像头画面在 WebView 中播放。
 */
public class WebViewVideo extends Activity implements View.OnClickListener {

	Context mContext = null;
	ImageView back;
	View right_down;
	TextView right_down_text;
	HorizontalScrollView scrollView;
	GridView gridView;
	WebView webView;
	SourceAdapter adapter;
	ArrayList<VideoSourceListBean> sources = new ArrayList<VideoSourceListBean>();
	/**
	 * Shared request parameters: ListTask sends this map as is, and UrlTask sends a copy of it
	 * with the camera id added.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private DataSource datasource = null;
	private LocalVariable lv = null;
	private AlertDialog dlgProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.webviewvideo);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		datasource = new DataSource(this);
		lv = new LocalVariable(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		right_down = findViewById(R.id.right_down);
		right_down.setOnClickListener(this);
		right_down_text = (TextView) findViewById(R.id.right_down_text);
		scrollView = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new SourceAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});

		webView = (WebView) findViewById(R.id.umeng_xp_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps page navigation inside this WebView instead of passing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());

		// Each value carries its own query text; they are appended directly to the API address.
		map.put("uid", "?uid=" + lv.getUid() + "&");
		map.put("sid", "sid=" + lv.getSid() + "&");
		map.put("cid", "cid=" + lv.getCid() + "&");
		// hvLogin is the last value and has no trailing &, which is why UrlTask's id value begins
		// with its own &.
		map.put("hvLogin", "hvLogin=" + lv.getHvLogin());
		map.put("index", "0");
		new ListTask().execute((Void) null);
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
	protected void onDestroy() {
		if (dlgProgress != null) {
			dlgProgress.dismiss();
		}
		// Stops any load still running before the WebView is destroyed with the activity.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_down:
			scrollView.setVisibility(scrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	private void showProgress() {
		// Opens a new dialog only when none is showing, so overlapping tasks (e.g. a second camera
		// tap before the first address returns) share one dialog.
		if (dlgProgress == null || !dlgProgress.isShowing()) {
			dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....", true, true);
		}
	}

	private void showError(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		// Puts the same message in the WebView as inline HTML with no base URL, replacing whatever
		// was playing.
		webView.loadDataWithBaseURL(null, "<html><body><p style=\"text-align:center;margin-top:40px\">"
				+ msg + "</p></body></html>", "text/html", "utf-8", null);
	}

	/**
	 * 选中第 position 个摄像头并取它的播放地址
	 */
	private void play(int position) {
		// Marks the tapped camera by storing its own position as its index and sets all others to
		// -1; the adapter and ListTask treat any value other than -1 as chosen. E.g. tapping
		// position 2 of 4 gives -1, -1, 2, -1.
		for (int i = 0; i < sources.size(); i++) {
			sources.get(i).setIndex(i == position ? position : -1);
		}
		adapter.notifyDataSetChanged();
		VideoSourceListBean bean = sources.get(position);
		right_down_text.setText(bean.getComment());
		new UrlTask(bean.getId()).execute((Void) null);
	}

	private class ListTask extends AsyncTask<Void, Void, ArrayList<VideoSourceListBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ArrayList<VideoSourceListBean> doInBackground(Void... params) {
			return datasource.getSourceList1(map);
		}

		@Override
		protected void onPostExecute(ArrayList<VideoSourceListBean> list) {
			super.onPostExecute(list);
			dlgProgress.dismiss();
			// An empty list, or an error number on the first item, counts as a failure of the
			// whole list; the strip is hidden and no camera is played.
			if (list.size() == 0 || list.get(0).getErrorNo() != null) {
				scrollView.setVisibility(View.GONE);
				right_down_text.setText("无视频");
				showError(list.size() == 0 ? "暂时没有可以观看的视频" : list.get(0).getErrorMsg());
				return;
			}
			sources = list;
			// Gives the grid one column per camera and 90 dp per column, so the strip grows wider
			// than the screen and scrolls inside the HorizontalScrollView; e.g. 4 cameras give 360
			// dp, converted to pixels.
			int itemWidth = DensityUtil.dip2px(mContext, 90);
			gridView.setNumColumns(sources.size());
			gridView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * sources.size(),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Falls back to the first camera when the server marks none as chosen.
			int chosen = 0;
			for (int i = 0; i < sources.size(); i++) {
				if (sources.get(i).getIndex() != -1) {
					chosen = i;
					break;
				}
			}
			play(chosen);
		}
	}

	private class UrlTask extends AsyncTask<Void, Void, VideoSourceUrlBean> {
		final int id;

		UrlTask(int id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected VideoSourceUrlBean doInBackground(Void... params) {
			// Copies the map so the id never leaks into the shared map; e.g. camera 7 adds "&id=7"
			// after the hvLogin value.
			Map<String, String> urlMap = new HashMap<String, String>(map);
			urlMap.put("id", "&id=" + id);
			return datasource.getSourceUrl(urlMap);
		}

		@Override
		protected void onPostExecute(VideoSourceUrlBean bean) {
			super.onPostExecute(bean);
			dlgProgress.dismiss();
			// A server error number takes precedence; an empty or missing address is reported
			// separately; only a non-empty address is loaded.
			if (bean.getErrorNo() != null) {
				showError(bean.getErrorMsg());
			} else if (bean.getUrl() == null || bean.getUrl().equals("")) {
				showError("视频地址获取失败");
			} else {
				webView.loadUrl(bean.getUrl());
			}
		}
	}

	class SourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sources.size();
		}

		@Override
		public Object getItem(int position) {
			return sources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.webviewvideo_gridview_item, null);
			}
			VideoSourceListBean bean = sources.get(position);
			// Any index other than -1 means chosen; that cell gets the camera_on icon and green
			// text, and every other cell gets camera_off and white text.
			boolean chosen = bean.getIndex() != -1;
			ImageView image = (ImageView) convertView.findViewById(R.id.image_item);
			image.setImageResource(chosen ? R.drawable.camera_on : R.drawable.camera_off);
			TextView text = (TextView) convertView.findViewById(R.id.text_item);
			text.setText(bean.getComment());
			text.setTextColor(getResources().getColor(chosen ? R.color.rili_green : R.color.white));
			return convertView;
		}
	}
}
