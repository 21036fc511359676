/*
 * Shows one image per URL, loading each through an ImageLoader built with flag true. Before
 * loading, every "small" in a URL is replaced with "big", so callers can pass thumbnail URLs and
 * the larger variant is requested. The count is the list's real size, so positions do not wrap as
 * they do in ImageInfoAdapter.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.parent.R;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;

public class MoreImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> Urls;
	private LayoutInflater mInflater = null;
	private ImageLoader imageLoader;
	private boolean flag = true;

	public MoreImageAdapter(Context context, ArrayList<String> arr) {
		this.mContext = context;
		this.Urls = arr;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context, flag);
	}

	public int getCount() {

		return Urls.size();
	}

	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the URL at that position.
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_image_item, null);
			viewholder = new ViewHolder();
			viewholder.setImageview((ImageView) convertView
					.findViewById(R.id.p_image_item));
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = this.Urls.get(position);
		// String.replace changes every occurrence, so a URL containing "small" in both its path
		// and file name gets both replaced.
		if(imgUrl.contains("small"))
		{
			imgUrl = imgUrl.replace("small", "big");
		}
		final ImageView image = viewholder.getImageview();
		// The constructor's context must be an Activity, or this cast throws ClassCastException.
		imageLoader.DisplayImage(imgUrl, (Activity) mContext, image);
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
