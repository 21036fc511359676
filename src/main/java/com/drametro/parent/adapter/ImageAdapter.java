/*
 * Loads no bitmaps itself. Each row looks up BabyInSchool's shared memoryCache under
 * MyHash.mixHashStr of its URL and falls back to the entry stored under background_non_load. A
 * cell shows a newly cached picture only after the adapter redraws it.
 */
package com.drametro.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.parent.R;
import com.drametro.parent.ui.BabyInSchool;
import com.drametro.parent.utils.MyHash;

import java.util.List;

/**
 * Adapter for the picture gallery of the kindergarten screen; each item shows the bitmap that
 * BabyInSchool has loaded into its memory cache for the URL, or the cached placeholder until then.
 */
public class ImageAdapter extends BaseAdapter {
	private final List<String> urls;
	private final LayoutInflater mInflater;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the gallery's layout parameters
			// apply to image_item.
			convertView = mInflater.inflate(R.layout.image_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.setImageview((ImageView) convertView.findViewById(R.id.gallery_image));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This key must match the one used when the bitmap was cached. A miss gives null, and the
		// placeholder entry is used instead.
		Bitmap bitmap = BabyInSchool.memoryCache.get(MyHash.mixHashStr(urls.get(position)));
		if (bitmap == null) {
			bitmap = BabyInSchool.memoryCache.get("background_non_load");
		}
		viewHolder.getImageview().setImageBitmap(bitmap);
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;

		public ImageView getImageview() {
			return imageview;
		}

		public void setImageview(ImageView imageview) {
			this.imageview = imageview;
		}
	}
}
