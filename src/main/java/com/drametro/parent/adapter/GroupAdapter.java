/*
 * Shows a list of strings, one per row, in a row layout whose TextView id is given. The public
 * constructor uses the drop-down's group_list_item layout, and subclasses pass their own layout
 * and id through the protected one. The list is held by reference, and rows are recycled through a
 * ViewHolder in each view's tag.
 */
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
 * Adapter for the screen names of the title drop-down.
 */
public class GroupAdapter extends BaseAdapter {
	private final List<String> list;
	private final LayoutInflater mInflater;
	/**
	 * The layout must contain a TextView with id textId, or getView calls setText on a null view.
	 */
	private final int layout, textId;

	public GroupAdapter(Context context, List<String> list) {
		this(context, list, R.layout.group_list_item, R.id.groupItem);
	}

	/** One text per row: the row layout and the id of its TextView. */
	protected GroupAdapter(Context context, List<String> list, int layout, int textId) {
		this.list = list;
		this.layout = layout;
		this.textId = textId;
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
			// Inflated with no parent, so the row root's own layout_ attributes are not applied.
			convertView = mInflater.inflate(layout, null);
			viewHolder = new ViewHolder();
			viewHolder.setGroupItem((TextView) convertView.findViewById(textId));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getGroupItem().setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView groupItem;

		public TextView getGroupItem() {
			return groupItem;
		}

		public void setGroupItem(TextView groupItem) {
			this.groupItem = groupItem;
		}
	}
}
