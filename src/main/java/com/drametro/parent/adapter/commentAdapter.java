/*
 * Binds each CommentBean of the given list to a comment_item row. The avatar is loaded from the
 * bean's image URL through one ImageLoader made at construction. User name, time and text are set
 * straight from the bean. The list is held by reference, so appending a comment and calling
 * notifyDataSetChanged shows it. Rows are recycled through a ViewHolder in each view's tag.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the comments of one post: avatar, user name, time and text.
 */
public class commentAdapter extends BaseAdapter {
	private final ArrayList<CommentBean> arrList;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final ImageLoader imageLoader;

	public commentAdapter(Context context, ArrayList<CommentBean> arrList) {
		this.mContext = context;
		this.arrList = arrList;
		mInflater = LayoutInflater.from(context);
		// Created once, so every row shares this one loader.
		imageLoader = new ImageLoader(context, true);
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
			// Inflated with no parent, so comment_item's root layout_ attributes are not applied.
			convertView = mInflater.inflate(R.layout.comment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.setIcon((ImageView) convertView.findViewById(R.id.iv_comment_icon));
			viewHolder.setUser((TextView) convertView.findViewById(R.id.tv_comment_user));
			viewHolder.setTime((TextView) convertView.findViewById(R.id.tv_comment_time));
			viewHolder.setContent((TextView) convertView.findViewById(R.id.tv_content));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = arrList.get(position);
		// mContext must be an Activity or this cast throws ClassCastException. The loader is
		// called on every bind, so a recycled row gets the current comment's avatar.
		imageLoader.DisplayImage2(bean.getImageUrl(), (Activity) mContext,
				viewHolder.getIcon());
		viewHolder.getUser().setText(bean.getUserName());
		viewHolder.getTime().setText(bean.getCommentTime());
		viewHolder.getContent().setText(bean.getContent());
		return convertView;
	}

	/**
	 * Caches the four views found at inflation, so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView user;
		TextView time;
		TextView content;

		public ImageView getIcon() {
			return icon;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public TextView getUser() {
			return user;
		}

		public void setUser(TextView user) {
			this.user = user;
		}

		public TextView getTime() {
			return time;
		}

		public void setTime(TextView time) {
			this.time = time;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}
	}
}
