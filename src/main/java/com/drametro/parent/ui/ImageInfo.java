/*
 * Shows the image URLs passed in the launching Intent in a Gallery, starting on the photo at index
 * "page", and keeps a "current / total" label in step as the user swipes. The total comes from the
 * separate "all" extra. The current number is worked out from the selected Gallery position, taken
 * modulo the URL count.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.adapter.ImageInfoAdapter;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看一组图片，从点击的那张开始，显示“第几张 / 共几张”。
 */
public class ImageInfo extends Activity {

	Gallery gallery;
	TextView txt_page, txt_all;
	ImageInfoAdapter adapter;
	ArrayList<String> imgUrl;
	int page;
	int all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.image_info);
		MyApplication.getInstance().addActivity(this);

		Intent get = getIntent();
		imgUrl = get.getStringArrayListExtra("imgUrl");
		page = get.getIntExtra("page", 0);
		all = get.getIntExtra("all", 0);

		txt_page = (TextView) findViewById(R.id.p_page);
		txt_all = (TextView) findViewById(R.id.p_all);
		txt_all.setText(" / " + all);

		gallery = (Gallery) findViewById(R.id.p_gallery);
		adapter = new ImageInfoAdapter(this, imgUrl);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gallery positions run far past the list length, so the position is folded back
				// with modulo and made one-based; e.g. with 5 URLs, position 1073741822 gives
				// 1073741822 % 5 + 1 = 3.
				txt_page.setText("" + (position % imgUrl.size() + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Start in the middle of the endless list, on the tapped photo, so both directions scroll.
		int middle = Integer.MAX_VALUE / 2;
		// Rounds the midpoint down to a multiple of the list size so that middle + page maps back
		// to index page; e.g. with 5 URLs 1073741823 becomes 1073741820, and page 2 selects
		// 1073741822.
		middle = middle - middle % imgUrl.size();
		gallery.setSelection(middle + page);
		// Writes the starting number directly, in the same one-based form the listener uses.
		txt_page.setText("" + (page + 1));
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
}
