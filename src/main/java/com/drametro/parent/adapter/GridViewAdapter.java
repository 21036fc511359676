/*
 * Shows one homework_item thumbnail per path in the list, decoding each file through
 * BitmapTool.charge whenever a row is bound. The list is held by reference, so adding a path and
 * calling notifyDataSetChanged adds a cell.
 */
package com.drametro.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.parent.R;
import com.drametro.parent.getsd.BitmapTool;

import java.util.List;

/**
 * Adapter for the photos chosen for a new record, shown as thumbnails of the files at the given
 * paths.
 */
public class GridViewAdapter extends BaseAdapter {
	private final List<String> paths;
	private final LayoutInflater mInflater;
	/**
	 * One BitmapTool serves every row of this adapter.
	 */
	private final BitmapTool bitmapTool = new BitmapTool();

	public GridViewAdapter(Context context, List<String> paths) {
		this.paths = paths;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homework_item, null);
			viewHolder = new ViewHolder();
			viewHolder.setImageview((ImageView) convertView.findViewById(R.id.add_img));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The file is decoded again on each bind, even for a recycled view, on the calling thread;
		// this adapter keeps no bitmaps.
		viewHolder.getImageview().setImageBitmap(bitmapTool.charge(paths.get(position)));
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
