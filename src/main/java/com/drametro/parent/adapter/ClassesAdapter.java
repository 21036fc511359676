/*
 * Binds each InnerClass of the given list to a class_item row showing its name, its id and a check
 * mark that is visible only when isSel() is true. The list is held by reference, so a caller that
 * flips isSel flags or edits the list redraws through setFocus or notifyDataSetChanged. Row views
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.drametro.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.InnerClass;

import java.util.ArrayList;

/**
 * Adapter for the classes of one school on the school selection screen; a row shows its check mark
 * while its class is selected.
 */
public class ClassesAdapter extends BaseAdapter {
	private final ArrayList<InnerClass> arrList;
	private final LayoutInflater mInflater;

	public ClassesAdapter(Context context, ArrayList<InnerClass> arrList) {
		this.arrList = arrList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only redraws the rows. Which row is checked comes from the isSel flags, so those must be set
	 * before this call.
	 */
	public void setFocus(int position) {
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.class_item, null);
			viewHolder = new ViewHolder();
			viewHolder.setName((TextView) convertView.findViewById(R.id.c_name));
			viewHolder.setChecked((ImageView) convertView.findViewById(R.id.is_checked));
			viewHolder.setId((TextView) convertView.findViewById(R.id.c_id));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		InnerClass bean = arrList.get(position);
		viewHolder.getName().setText(bean.getBj_name());
		viewHolder.getId().setText(bean.getId());
		// INVISIBLE keeps the mark's space, so rows don't shift when the selection changes. Both
		// branches are needed because a recycled row still carries the previous row's state.
		if (bean.isSel()) {
			viewHolder.getChecked().setVisibility(View.VISIBLE);
		} else {
			viewHolder.getChecked().setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView checked;
		TextView id;

		public TextView getName() {
			return name;
		}

		public void setName(TextView name) {
			this.name = name;
		}

		public ImageView getChecked() {
			return checked;
		}

		public void setChecked(ImageView checked) {
			this.checked = checked;
		}

		public TextView getId() {
			return id;
		}

		public void setId(TextView id) {
			this.id = id;
		}
	}
}
