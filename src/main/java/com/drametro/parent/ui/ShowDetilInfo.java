/*
 * Fetches the detail of one content item and shows it either as HTML in a WebView or as plain text
 * in a TextView. inti_Ctrl reads moduleId and contentId from the starting Intent and sets up the
 * views; MyTask then builds the request fields from LocalVariable and those ids, calls
 * DataSource.getDetail in the background, and picks the view by the "style" entry of the result.
 * The back button finishes the activity.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示具体信息，通过webview，textview显示
 */
public class ShowDetilInfo extends Activity implements View.OnClickListener
{
	// 定义Web和TextView
	WebView web_detil_info;
	TextView txt_detil_info;
	Button back;
	/**
	 * Request fields keyed by name; each value already carries its own "name=" prefix and trailing
	 * "&", so a uid of 42 gives "uid=42&", while method has no prefix and hvLogin, added last, has
	 * no "&".
	 */
	Map<String, String> map = new HashMap<String, String>();
	private DataSource datasource = null;
	String moduleId;
	String contentId;
	LocalVariable lv = null;
	/**
	 * Result of getDetail; null until the task finishes, and a null result is shown as empty text.
	 */
	Map<String, String> d_map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.show_detil_info);

		MyApplication.getInstance().addActivity(this);

		inti_Ctrl();
		// inti_Ctrl must run first, because MyTask reads the lv, moduleId and contentId it sets.
		new MyTask().execute((Void) null);
	}

	// 友盟页面统计
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void inti_Ctrl()
	{
		lv = new LocalVariable(ShowDetilInfo.this);
		datasource = new DataSource(ShowDetilInfo.this);

		Intent get = getIntent();
		// A missing extra leaves null, which string concatenation later turns into
		// "moduleId=null&" in the request.
		moduleId = get.getStringExtra("moduleId");
		contentId = get.getStringExtra("contentId");

		// 将scrollbar的样式设置为INSIDE_OVERLAY，可以使滚动条覆盖在Web内容之上，不占用Padding 空间
		web_detil_info = (WebView) findViewById(R.id.web_detil_info);
		web_detil_info.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 同时把webview的JavaScript支持打开
		WebSettings mWebSettings = web_detil_info.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// 当页面需要获得焦点(focus)时也需要调用到requestFocus()。
		web_detil_info.requestFocus();

		txt_detil_info = (TextView) findViewById(R.id.txt_detil_info);
		back = (Button) findViewById(R.id.detil_back);
		back.setOnClickListener(this);

	}

	private class MyTask extends AsyncTask<Void, Void, Void>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Fields are assembled on the UI thread before doInBackground sends them.
			map.put("method", "getDetail" + "&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("moduleId", "moduleId=" + moduleId + "&");
			map.put("contentId", "contentId=" + contentId + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin());

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// 获取详情数据
			d_map = datasource.getDetail(map);
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Only the style "html" uses the WebView; any other style, a missing style or a null
			// result falls through to the TextView.
			if (d_map != null && "html".equals(d_map.get("style")))
			{
				web_detil_info.setVisibility(View.VISIBLE);
				txt_detil_info.setVisibility(View.GONE);
				try
				{
					// 开始加载网页
					String URl = d_map.get("content");

					Log.i("******", URl);

					web_detil_info.getSettings().setDefaultTextEncodingName(
							"UTF-8");
					Log.i("dddddd", web_detil_info.getSettings()
							.getDefaultTextEncodingName());
					// URl holds the markup itself, passed as data with a null base URL and UTF-8
					// encoding rather than fetched as an address.
					web_detil_info.loadDataWithBaseURL(null, URl, "text/html",
							"UTF-8", null);

				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else
			{
				web_detil_info.setVisibility(View.GONE);
				txt_detil_info.setVisibility(View.VISIBLE);
				txt_detil_info.setText(d_map != null ? d_map.get("content") : "");
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.detil_back:
			// Closes this screen without starting another activity, unlike the back handling in
			// SelSchoolAct.
			finish();
			break;

		default:
			break;
		}

	}
}
