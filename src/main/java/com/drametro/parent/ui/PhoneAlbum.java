/*
 * Lets the user pick images stored on the phone. A background scan of external storage collects
 * file paths, groups them by parent folder and fills a folder grid; tapping a folder swaps in a
 * photo grid where each tap toggles a selection. Only one of the two grids is visible at a time,
 * and both the back key and the back button return from photos to folders. Thumbnails for both
 * grids go through one in-memory LruCache, with a background decode on a miss. On confirm, the
 * chosen paths are merged into the static RecordChild.photo_list and the activity finishes with
 * RESULT_OK.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.KeyEvent;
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
import com.drametro.parent.bean.Album;
import com.drametro.parent.getsd.BitmapTool;
import com.drametro.parent.getsd.FileTool;
import com.drametro.parent.utils.AlbumTool;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机里选图片：先列出有图片的文件夹，点开一个文件夹再点选图片，确定后把选中的图片加到
 * RecordChild.photo_list 并返回 RESULT_OK。
 */
public class PhoneAlbum extends Activity implements View.OnClickListener {

	Context mContext = null;
	TextView txt_title, photo_count;
	Button backToHome, btnOK;
	GridView albums_gridview, photo_gridview;
	AlbumAdapter albumAdapter;
	PhotoAdapter photoAdapter;
	// 文件夹，以及每个文件夹里的图片路径
	ArrayList<Album> albums = new ArrayList<Album>();
	/**
	 * Parallel to albums: index i of both lists describes the same folder, and showPhotos relies
	 * on that pairing.
	 */
	ArrayList<List<String>> albumPhotos = new ArrayList<List<String>>();
	// 当前打开的文件夹里的图片
	List<String> photos = new ArrayList<String>();
	// 已选中的图片
	ArrayList<String> selected = new ArrayList<String>();
	private final BitmapTool bitmapTool = new BitmapTool();
	/**
	 * Thumbnail cache keyed by file path; it is shared by both grids and by the background
	 * ThumbTasks.
	 */
	private LruCache<String, Bitmap> thumbs;
	/**
	 * Progress dialog for the scan; onDestroy dismisses it if the activity goes away while it is
	 * still open.
	 */
	private AlertDialog dlgProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.phone_album);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// The limit is in bytes because sizeOf returns row bytes times height; e.g. a 64 MB heap
		// limit allows about 8 MB of thumbnails before least-recently-used entries are evicted.
		thumbs = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};

		txt_title = (TextView) findViewById(R.id.photo_album);
		photo_count = (TextView) findViewById(R.id.photo_count);
		backToHome = (Button) findViewById(R.id.backToHome);
		backToHome.setOnClickListener(this);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		albums_gridview = (GridView) findViewById(R.id.albums_gridview);
		albumAdapter = new AlbumAdapter();
		albums_gridview.setAdapter(albumAdapter);
		albums_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(position);
			}
		});

		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		photoAdapter = new PhotoAdapter();
		photo_gridview.setAdapter(photoAdapter);
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is stored as paths, not positions, so picks made in one folder survive
				// opening another folder.
				String path = photos.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				showCount();
				// Redraws the grid so the check mark of the toggled cell updates.
				photoAdapter.notifyDataSetChanged();
			}
		});

		// Starts on the empty folder grid with a count of zero; folders appear only when ScanTask
		// posts its result.
		showAlbums();
		showCount();
		new ScanTask().execute((Void) null);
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
		thumbs.evictAll();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the photo grid is showing, back returns to the folder grid instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && photo_gridview.getVisibility() == View.VISIBLE) {
			showAlbums();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHome:
			if (photo_gridview.getVisibility() == View.VISIBLE) {
				showAlbums();
			} else {
				finish();
			}
			break;
		case R.id.btnOK:
			// With nothing chosen the screen stays open and only a toast is shown.
			if (selected.size() == 0) {
				Toast.makeText(mContext, "请先选择图片", Toast.LENGTH_SHORT).show();
				break;
			}
			// Skips paths already in the shared list, so picking the same image again does not add
			// a duplicate.
			for (String path : selected) {
				if (!RecordChild.photo_list.contains(path)) {
					RecordChild.photo_list.add(path);
				}
			}
			// Only the result code goes back to the caller; the chosen paths travel through the
			// static list.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void showAlbums() {
		txt_title.setText("相册");
		photo_gridview.setVisibility(View.GONE);
		albums_gridview.setVisibility(View.VISIBLE);
	}

	private void showPhotos(int position) {
		// PhotoAdapter reads whatever list this field holds, so it must be reassigned before
		// notifyDataSetChanged.
		photos = albumPhotos.get(position);
		txt_title.setText(albums.get(position).mName);
		photoAdapter.notifyDataSetChanged();
		albums_gridview.setVisibility(View.GONE);
		photo_gridview.setVisibility(View.VISIBLE);
		// The same grid is reused for every folder, so it is scrolled back to the top.
		photo_gridview.setSelection(0);
	}

	private void showCount() {
		photo_count.setText("已选择 " + selected.size() + " 张");
	}

	/**
	 * 在存储卡上找图片，按所在文件夹分组
	 */
	private class ScanTask extends AsyncTask<Void, Void, Map<String, List<String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlgProgress = ProgressDialog.show(mContext, "请等待...", "正在查找图片.....", true, true);
		}

		@Override
		protected Map<String, List<String>> doInBackground(Void... params) {
			// LinkedHashMap keeps folders in first-seen order; because the paths are sorted first,
			// folders follow sorted path order and each folder's list is sorted too.
			Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
			List<String> paths = new ArrayList<String>();
			// Walks the whole external storage root; FileTool fills the paths list in place.
			new FileTool().ListFiles(Environment.getExternalStorageDirectory().getPath(), paths);
			Collections.sort(paths);
			for (String path : paths) {
				// e.g. /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg both map to the key /sdcard/DCIM
				// and share one list.
				String folder = new File(path).getParent();
				List<String> list = folders.get(folder);
				if (list == null) {
					list = new ArrayList<String>();
					folders.put(folder, list);
				}
				list.add(path);
			}
			return folders;
		}

		@Override
		protected void onPostExecute(Map<String, List<String>> folders) {
			super.onPostExecute(folders);
			albums.clear();
			albumPhotos.clear();
			// A folder key is only created when a path is added to it, so every list has an
			// element 0, used both for the name and for the cover.
			for (List<String> list : folders.values()) {
				Album album = new Album();
				album.mName = AlbumTool.getDir(list.get(0));
				album.mNum = "" + list.size();
				album.mCoverUrl = list.get(0);
				albums.add(album);
				albumPhotos.add(list);
			}
			albumAdapter.notifyDataSetChanged();
			dlgProgress.dismiss();
			if (albums.size() == 0) {
				Toast.makeText(mContext, "手机里没有找到图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 缩略图放在后台解码，解码完成时 ImageView 仍对应这张图才显示
	 */
	private void showThumb(String path, ImageView imageView) {
		// Rows are recycled, so the view is tagged with the path first; ThumbTask compares this
		// tag to tell whether the view still stands for the same path.
		imageView.setTag(path);
		Bitmap bm = thumbs.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		// Clears the previous bitmap so a recycled view does not show the old image while the new
		// one decodes.
		imageView.setImageDrawable(null);
		new ThumbTask(path, imageView).execute((Void) null);
	}

	private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
		final String path;
		final ImageView imageView;

		ThumbTask(String path, ImageView imageView) {
			this.path = path;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The view may have been rebound to another path before this task ran; decoding is
			// skipped then.
			if (!path.equals(imageView.getTag())) {
				return null;
			}
			// Checks the cache again, since another task may have decoded the same path in the
			// meantime.
			Bitmap bm = thumbs.get(path);
			if (bm == null) {
				// A null decode result is not cached, so a later bind of the same path tries
				// again.
				bm = bitmapTool.charge(path);
				if (bm != null) {
					thumbs.put(path, bm);
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// A late result is dropped if the view has since been tagged with another path, so it
			// cannot overwrite a newer image.
			if (bm != null && path.equals(imageView.getTag())) {
				imageView.setImageBitmap(bm);
			}
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, null);
			}
			Album album = albums.get(position);
			((TextView) convertView.findViewById(R.id.album_name)).setText(album.mName);
			((TextView) convertView.findViewById(R.id.album_num)).setText("(" + album.mNum + ")");
			// The folder's cover is its first sorted path.
			showThumb(album.mCoverUrl, (ImageView) convertView.findViewById(R.id.album_cover));
			return convertView;
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.photolist_item, null);
			}
			String path = photos.get(position);
			showThumb(path, (ImageView) convertView.findViewById(R.id.iv_photoicon_photolist_item));
			// The check mark follows the selected list, so it stays right when cells are recycled
			// or folders switched.
			convertView.findViewById(R.id.duigou).setVisibility(
					selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
