/*
 * Turns a list of AttendanceBean entries into list rows, one row per day. Each row shows the day
 * label. When the day has recorded times, it hands them to a new RecordAdapter inside an embedded
 * MGridView; otherwise it hides the grid and shows a fixed no-data message. Rows are recycled
 * through a ViewHolder stored as the view's tag, so getView resets every view it touches on each
 * bind.
 */
package com.drametro.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.AttendanceBean;
import com.drametro.parent.utils.MGridView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in, so later edits the caller makes to this list change what
	 * getCount and getView return.
	 */
	private final ArrayList<AttendanceBean> arrList;
	private final LayoutInflater mInflater;
	private final Context mContext;

	public AttendanceAdapter(Context context, ArrayList<AttendanceBean> arrList) {
		this.mContext = context;
		this.arrList = arrList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.attendance_list_item, null);
        	viewHolder = new ViewHolder();
        	viewHolder.setDay((TextView)convertView.findViewById(R.id.record_date));
        	viewHolder.setGridview((MGridView)convertView.findViewById(R.id.record_gridview));
        	viewHolder.setContent((TextView)convertView.findViewById(R.id.record_text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		final AttendanceBean bean = arrList.get(position);
        viewHolder.getDay().setText(bean.getDay());
    	List<String> time = bean.getTime();
        // A null list and an empty list both take the no-data branch.
        if (time != null && time.size() > 0) {
        	RecordAdapter mAdapter = new RecordAdapter(mContext, time);
        	// A single time gets one column so it spans the row; two or more are laid out two per
        	// row, so three times fill two rows.
        	if(time.size() == 1){
        		viewHolder.getGridview().setNumColumns(1);        		
        	}
        	else{
        		viewHolder.getGridview().setNumColumns(2);  
        	}
        	viewHolder.getGridview().setAdapter(mAdapter);
        	// Both views get their visibility set on each branch because a recycled row may still
        	// hold the state of a day that took the other branch.
        	viewHolder.getContent().setVisibility(View.GONE);
        	viewHolder.getGridview().setVisibility(View.VISIBLE);
        } else {
        	viewHolder.getContent().setVisibility(View.VISIBLE);
        	viewHolder.getContent().setText("当天没有数据");
        	viewHolder.getGridview().setVisibility(View.GONE);
        }
		return convertView;
	}
	/**
	 * Caches the three child views found at inflation so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView day;
		MGridView gridview;
		TextView content;
		public TextView getContent() {
			return content;
		}
		public void setContent(TextView content) {
			this.content = content;
		}
		public MGridView getGridview() {
			return gridview;
		}
		public void setGridview(MGridView gridview) {
			this.gridview = gridview;
		}
		public TextView getDay() {
			return day;
		}
		public void setDay(TextView day) {
			this.day = day;
		}
		
		
	
	}
}
