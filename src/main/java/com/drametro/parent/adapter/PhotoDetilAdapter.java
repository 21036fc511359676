/*
 * Binds each ParentBean of the class-photo feed to a photo_detil_item row. The date header is
 * chosen from cdate, the photo URL is taken from content, and the photo and avatar are loaded
 * through one ImageLoader. Tapping the photo opens BigImage with that URL. Tapping the comment
 * count opens Comment with the post's module id, id, title and row position. The context must be
 * an Activity, since both image calls cast it.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.ui.BigImage;
import com.drametro.parent.ui.Comment;
import com.drametro.parent.utils.DateUtil;
import com.drametro.parent.utils.HeadIconImageView;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the class photos (module 5): date header, the photo (its URL is the post's content),
 * avatar, teacher, time and comment count.
 */
public class PhotoDetilAdapter extends BaseAdapter {
	private final ArrayList<ParentBean> arrList;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final ImageLoader imageLoader;

	public PhotoDetilAdapter(Context context, ArrayList<ParentBean> arrList) {
		this.mContext = context;
		this.arrList = arrList;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context, true);
	}

	// Adds one to the stored comment count of the row at position; the row shows it when bound
	// again.
	public void setCommentNum(int position) {
		String commentNum = arrList.get(position).getCommentNum();
		// commentNum must hold a decimal integer; null or other text makes Integer.parseInt throw
		// NumberFormatException.
		int num = Integer.parseInt(commentNum) + 1;
		arrList.get(position).setCommentNum(String.valueOf(num));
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_detil_item, null);
			viewHolder = new ViewHolder();
			viewHolder.setTop(convertView.findViewById(R.id.photo_detil_top));
			viewHolder.setYear((TextView) convertView.findViewById(R.id.po_txt_year));
			viewHolder.setDay((TextView) convertView.findViewById(R.id.po_txt_day));
			viewHolder.setPhoto((ImageView) convertView.findViewById(R.id.po_img_detil_info));
			viewHolder.setHeadIcon((HeadIconImageView) convertView.findViewById(R.id.po_user_icon));
			viewHolder.setWriter((TextView) convertView.findViewById(R.id.po_writer));
			viewHolder.setTime((TextView) convertView.findViewById(R.id.po_txt_time));
			viewHolder.setCommentNum((TextView) convertView.findViewById(R.id.po_commentNum));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ParentBean bean = arrList.get(position);

		// Each branch sets both texts, and the large and dated branches also set the year size,
		// because a recycled row still carries the previous row's header.
		String cdate = bean.getCdate();
		// The server's own today and yesterday words are shown large, as they are, with the day
		// line left empty.
		if ("今天".equals(cdate) || "昨天".equals(cdate)) {
			viewHolder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			viewHolder.getYear().setText(cdate);
			viewHolder.getDay().setText("");
		} else if (cdate == null || cdate.indexOf("-") == -1) {
			viewHolder.getYear().setText("");
			viewHolder.getDay().setText("");
		} else if (DateUtil.formatDateTime(cdate + " 01:00").equals("昨天")) {
			viewHolder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			viewHolder.getYear().setText("昨天");
			viewHolder.getDay().setText("");
		} else {
			// "2015-7-5" shows "2015." above "7.5".
			viewHolder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			String year = cdate.substring(0, cdate.indexOf("-"));
			// Only the first hyphen splits the year from the rest; any later hyphens become dots
			// on the day line.
			String day = cdate.substring(cdate.indexOf("-") + 1);
			viewHolder.getYear().setText(year + ".");
			viewHolder.getDay().setText(day.replace("-", "."));
		}
		// "gone" marks a row of the same date as the row before it: no header.
		if ("gone".equals(cdate)) {
			viewHolder.getTop().setVisibility(View.GONE);
		} else {
			viewHolder.getTop().setVisibility(View.VISIBLE);
		}

		final String photoUrl = bean.getContent();
		// Throws ClassCastException if the adapter was built with a context that is not an
		// Activity.
		imageLoader.DisplayImage(photoUrl, (Activity) mContext, viewHolder.getPhoto());
		// Listeners are set on every bind, so a recycled row opens its current post rather than
		// the one it showed before.
		viewHolder.getPhoto().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent go = new Intent(mContext, BigImage.class);
				go.putExtra("bigImageUrl", photoUrl);
				mContext.startActivity(go);
			}
		});

		imageLoader.DisplayImage2(bean.getAvatar(), (Activity) mContext,
				viewHolder.getHeadIcon());
		viewHolder.getWriter().setText(bean.getTeacherName());
		viewHolder.getTime().setText(bean.getCtime());
		viewHolder.getCommentNum().setText(bean.getCommentNum());
		viewHolder.getCommentNum().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent go = new Intent(mContext, Comment.class);
				// The bean is read again from arrList at click time, so the Comment screen gets
				// that entry as it is when tapped.
				go.putExtra("moduleId", arrList.get(position).getModuleId());
				go.putExtra("id", arrList.get(position).getId());
				// This is the same index that setCommentNum takes.
				go.putExtra("position", position);
				go.putExtra("title", arrList.get(position).getTitle());
				mContext.startActivity(go);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation and kept in the row's tag.
	 */
	static final class ViewHolder {
		View top;
		TextView year;
		TextView day;
		ImageView photo;
		HeadIconImageView headIcon;
		TextView writer;
		TextView time;
		TextView commentNum;

		public View getTop() {
			return top;
		}

		public void setTop(View top) {
			this.top = top;
		}

		public TextView getYear() {
			return year;
		}

		public void setYear(TextView year) {
			this.year = year;
		}

		public TextView getDay() {
			return day;
		}

		public void setDay(TextView day) {
			this.day = day;
		}

		public ImageView getPhoto() {
			return photo;
		}

		public void setPhoto(ImageView photo) {
			this.photo = photo;
		}

		public HeadIconImageView getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(HeadIconImageView headIcon) {
			this.headIcon = headIcon;
		}

		public TextView getWriter() {
			return writer;
		}

		public void setWriter(TextView writer) {
			this.writer = writer;
		}

		public TextView getTime() {
			return time;
		}

		public void setTime(TextView time) {
			this.time = time;
		}

		public TextView getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(TextView commentNum) {
			this.commentNum = commentNum;
		}
	}
}
