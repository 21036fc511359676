/*
 * Presents a list of image URLs as an endless, wrapping sequence. getCount reports
 * Integer.MAX_VALUE and every position is reduced modulo the list size, so the images repeat in
 * order. Each row shows its image as a square as wide as the screen, loaded by an ImageLoader
 * built with flag false. The list must be non-empty, since an empty list makes the modulo divide
 * by zero and throw ArithmeticException.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.parent.R;
import com.drametro.parent.utils.MyImageView;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;

public class ImageInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	Context mContext;
	ArrayList<String> Urls;
	private final ImageLoader imageLoader;
	private final boolean flag = false;
	private MyImageView imageView;

	public ImageInfoAdapter(Context context, ArrayList<String> arr) {
		this.mContext = context;
		this.Urls = arr;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context, flag);
	}

	public int getCount() {

		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {

		// With 3 URLs, position 7 maps to index 7 % 3 = 1.
		return Urls.get(position % Urls.size());
	}

	public long getItemId(int position) {

		// Ids repeat each cycle, so with 3 URLs positions 1, 4 and 7 all get id 1.
		return position % Urls.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_info_item, null);
			viewholder = new ViewHolder();
			viewholder.setImageview((ImageView) convertView
					.findViewById(R.id.p_image_info_item));
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		int i = position % Urls.size();
		String imgUrl = Urls.get(i);
		ImageView image = viewholder.getImageview();
		// 每张图片固定为屏幕宽度的正方形
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Setting the params on every bind keeps recycled rows square after the screen width
		// changes.
		image.setLayoutParams(new LinearLayout.LayoutParams(width, width));

		// The context passed to the constructor must be an Activity for this cast.
		imageLoader.DisplayImage(imgUrl, (Activity) mContext,image);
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
