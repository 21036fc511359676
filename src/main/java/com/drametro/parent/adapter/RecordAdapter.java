package com.drametro.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.parent.R;

import java.util.List;

/**
 * Adapter for the recorded times of one attendance day.
 */
public class RecordAdapter extends BaseAdapter {
	private final List<String> list;
	private final LayoutInflater mInflater;
	private final Context mContext;

	public RecordAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.setTime((TextView) convertView.findViewById(R.id.record_time));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getTime().setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView time;

		public TextView getTime() {
			return time;
		}

		public void setTime(TextView time) {
			this.time = time;
		}
	}
}
