/*
 * Lists the class photo albums fetched from the server. A background task builds a request map
 * from stored login values, DataSource.getAlbum returns the albums, and a grid shows each album's
 * cover, name and photo count, with covers loaded by ImageLoader. Tapping an album opens
 * PhotoDetilInfo with its id and name and closes this screen.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.bean.PhotoAlbumBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.drametro.parentImg.cache.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 班级相册列表：点击一个相册，打开该相册的照片。
 */
public class PhotoAlbum extends Activity {

	Context mContext = null;
	Button btn_left;
	TextView txt_title;
	GridView album_gridview;
	AlbumAdapter adapter;
	ArrayList<PhotoAlbumBean> listData = new ArrayList<PhotoAlbumBean>();
	/**
	 * Request parameters for getAlbum; each value is already a query fragment such as "uid=…&",
	 * not a bare value.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private DataSource datasource = null;
	private LocalVariable lv = null;
	private AlertDialog dlgProgress = null;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.photo_album);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		datasource = new DataSource(this);
		lv = new LocalVariable(this);
		imageLoader = new ImageLoader(this, true);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.photo_album_title);
		// The title uses the asset font fonts/W5.TTF except when the Android release string
		// contains "2.1".
		if (!Build.VERSION.RELEASE.contains("2.1")) {
			Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/W5.TTF");
			txt_title.setTypeface(mFace);
		}
		album_gridview = (GridView) findViewById(R.id.album_gridview);
		adapter = new AlbumAdapter();
		album_gridview.setAdapter(adapter);
		album_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoAlbumBean bean = listData.get(position);
				Intent go = new Intent(mContext, PhotoDetilInfo.class);
				// The id arrives as a string and is sent as an int; a non-numeric id makes
				// parseInt throw NumberFormatException.
				go.putExtra("albumId", Integer.parseInt(bean.getId()));
				// The name is sent as a char array, so the receiver has to read it with
				// getCharArrayExtra.
				go.putExtra("albumName", bean.getName().toCharArray());
				startActivity(go);
				// This screen finishes, so going back from the album detail does not return to
				// this list.
				finish();
			}
		});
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

	@Override
	protected void onDestroy() {
		if (dlgProgress != null) {
			dlgProgress.dismiss();
		}
		super.onDestroy();
	}

	private class MyTask extends AsyncTask<Void, Void, ArrayList<PhotoAlbumBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and can be cancelled by the user.
			dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....", true, true);
			// Every value but the last ends in &; moduleId is last and has none.
			map.put("method", "getAlbum&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
			map.put("moduleId", "moduleId=5");
		}

		@Override
		protected ArrayList<PhotoAlbumBean> doInBackground(Void... params) {
			// Runs off the main thread; the request map was filled in onPreExecute on the main
			// thread.
			return datasource.getAlbum(map);
		}

		@Override
		protected void onPostExecute(ArrayList<PhotoAlbumBean> result) {
			super.onPostExecute(result);
			dlgProgress.dismiss();
			// The adapter reads the listData field on each call, so replacing the reference and
			// notifying is enough to show the new albums.
			listData = result;
			adapter.notifyDataSetChanged();
			if (listData.size() == 0) {
				Toast.makeText(mContext, "还没有相册", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_album_item, null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.photo_cover);
				holder.theme = (TextView) convertView.findViewById(R.id.txt_theme);
				holder.count = (TextView) convertView.findViewById(R.id.txt_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PhotoAlbumBean bean = listData.get(position);
			holder.theme.setText(bean.getName());
			holder.count.setText("共" + bean.getPicNum() + "张");
			// The cover is loaded by ImageLoader into this row's ImageView, keyed by the album's
			// URL.
			imageLoader.DisplayImage(bean.getUrl(), PhotoAlbum.this, holder.cover);
			return convertView;
		}

		class ViewHolder {
			ImageView cover;
			TextView theme;
			TextView count;
		}
	}
}
