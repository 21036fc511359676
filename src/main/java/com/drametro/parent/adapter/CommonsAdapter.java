/*
 * Binds ParentBean posts to list rows showing avatar, module icon, title, content, author, comment
 * count and a date column. getView picks the module icon and the visibility of the comment count
 * from the bean's moduleId. It formats the date column from the cdate string and wires two click
 * listeners that start ShowDetilInfo or Comment with the item's ids and title. setCommentNum lets
 * a caller raise a row's stored count in place, and the list must then be redrawn for the new
 * number to show. Rows are recycled through a ViewHolder tag, so each bind resets the text and
 * visibility it uses.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.ui.Comment;
import com.drametro.parent.ui.ShowDetilInfo;
import com.drametro.parent.utils.DateUtil;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonsAdapter extends BaseAdapter {

	private final ArrayList<ParentBean> arrList;

	private final LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * Overwritten at the start of every getView call, so it only ever refers to the row currently
	 * being bound.
	 */
	private View convertView = null;
	private LocalVariable lv = null;
	DataSource datasource = null;
	boolean today_flag = true;
	boolean yesterday_flag = true;
	String yesterday;
	String today;
	Thread comment_trhead = null;
	commentAdapter commentadapter = null;
	boolean flag = true;
	private final ImageLoader imageLoader;
	String day;
	String year;
	String time;
	/**
	 * Static, so a single list is shared by every CommonsAdapter instance and outlives any one
	 * adapter.
	 */
	public static ArrayList<CommentBean> comment_list = new ArrayList<CommentBean>();

	public CommonsAdapter(Context context, ArrayList<ParentBean> arr,
			String mouldId) {
		super();
		mContext = context;
		Integer.valueOf(mouldId);
		// flag is already true here because field initialisers run before the constructor body.
		imageLoader = new ImageLoader(context, flag);
		datasource = new DataSource(context);
		mInflater = LayoutInflater.from(mContext);
		this.arrList = arr;
		lv = new LocalVariable(context);
	}

	/**
	 * Parses the count string at index i, adds one and stores it back as a string, so "4" becomes
	 * "5". A count that is not a decimal integer throws NumberFormatException, and an out-of-range
	 * i throws IndexOutOfBoundsException. Nothing is redrawn here.
	 */
	public void setCommentNum(int i) {
		String s = null;
		s = arrList.get(i).getCommentNum();
		int commentNum = Integer.parseInt(s);
		commentNum += 1;
		s = String.valueOf(commentNum);
		arrList.get(i).setCommentNum(s);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return arrList == null ? 0 : arrList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
		convertView = cView;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.baby_listitem, null);

			viewHolder = new ViewHolder();
			viewHolder.setTitle((TextView) convertView.findViewById(R.id.title));
			viewHolder.setContent((TextView) convertView
					.findViewById(R.id.content));
			viewHolder.setHeadIcon((ImageView) convertView
					.findViewById(R.id.head_icon));
			viewHolder.setStyle((ImageView) convertView
					.findViewById(R.id.style_img));
			viewHolder.setCttime((TextView) convertView
					.findViewById(R.id.wri_time));
			viewHolder.setWriter((TextView) convertView
					.findViewById(R.id.writer));
			viewHolder.setMore((TextView) convertView
					.findViewById(R.id.more_img));

			viewHolder.setCommentNum((TextView) convertView
					.findViewById(R.id.commentNum));

			viewHolder.setWri_date((TextView) convertView
					.findViewById(R.id.txt_year));
			viewHolder.setWri_day((TextView) convertView
					.findViewById(R.id.txt_day));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// If the list or the bean is null, the row is returned without binding, so a recycled row
		// keeps showing its previous item.
		if (arrList == null) {
			return convertView;
		}
		final ParentBean bean = arrList.get(position);
		if (bean == null) {
			return convertView;
		}

		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		imageLoader.DisplayImage2(bean.getAvatar(), (Activity) mContext,
				viewHolder.getHeadIcon());
		// A moduleId that is not an integer throws here; unlisted ids such as 5 show no icon.
		switch (Integer.parseInt(bean.getModuleId())) {
		case 15:
		case 14:
		case 2:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_school_notice));
			break;
		case 1:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources()
							.getDrawable(R.drawable.style_grow_up));
			break;
		case 3:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_teach_plan));
			break;
		case 4:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.style_food));
			break;
		case 6:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_homework));
			break;
		case 7:
			viewHolder.getStyle()
					.setImageDrawable(
							mContext.getResources().getDrawable(
									R.drawable.style_baby_knowledge));
			break;
		default:
			viewHolder.getStyle().setImageDrawable(null);
			break;
		}

		// 系统公告 育儿知识的评论去除
		if (bean.getModuleId().equals("7") || bean.getModuleId().equals("8")
				|| bean.getModuleId().equals("12")
				|| bean.getModuleId().equals("14")
				|| bean.getModuleId().equals("15")) {
			// The comment count is hidden by string match on moduleId "7", "8", "12", "14" and
			// "15", and shown for every other id.
			viewHolder.getCommentNum().setVisibility(View.GONE);
		} else {
			viewHolder.getCommentNum().setVisibility(View.VISIBLE);
		}
		// The moduleId-9 block is hidden on every row, whatever the module.
		convertView.findViewById(R.id.linear_moduleId9).setVisibility(
				View.GONE);

		viewHolder.getTitle().setText(bean.getTitle());
		String content = bean.getContent();
		viewHolder.getCttime().setText(bean.getCtime());
		String str = bean.getCdate();
		// The exact cdate values "今天" and "昨天" are shown as that word at 24sp with the day field
		// cleared. Null, "null", empty or hyphen-free strings leave both fields blank. Anything
		// else is checked as a date below.
		if ("今天".equals(str)) {
			viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			viewHolder.getWri_date().setText("今天");
			viewHolder.getWri_day().setText("");
		} else if ("昨天".equals(str)) {
			viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			viewHolder.getWri_date().setText("昨天");
			viewHolder.getWri_day().setText("");

		} else {
			if (str == null || "null".equalsIgnoreCase(str) || "".equals(str)
					|| !(str.indexOf("-") != -1)) {
				viewHolder.getWri_date().setText("");
				viewHolder.getWri_day().setText("");
			} else {
				// " 01:00" is appended so DateUtil.formatDateTime receives a date-time. If it
				// reports yesterday, the row is shown the same way as an explicit "昨天".
				if (DateUtil.formatDateTime(str + " 01:00").equals("昨天")) {
					viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					viewHolder.getWri_date().setText("昨天");
					viewHolder.getWri_day().setText("");

				} else {
					// The size is reset to 12sp because a recycled row may still carry the 24sp of
					// another branch. The string is then split at its first hyphen, so
					// "yyyy-MM-dd" shows "yyyy." over "MM.dd".
					viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					day = str.substring(str.indexOf("-") + 1, str.length());
					year = str.substring(0, str.indexOf("-"));
					viewHolder.getWri_date().setText(year + ".");
					viewHolder.getWri_day().setText(day.replace("-", "."));

				}
			}
		}

		// A cdate of exactly "gone" hides the baby_up_top block. That same value has no hyphen, so
		// the date fields above were already blanked.
		if ("gone".equals(bean.getCdate())) {
			convertView.findViewById(R.id.baby_up_top)
					.setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.baby_up_top).setVisibility(
					View.VISIBLE);
		}

		convertView.findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		String versinStr = Build.VERSION.RELEASE;
		// The W5 font asset is loaded and applied on each bind whenever the release string does
		// not contain "2.1".
		if (!versinStr.contains("2.1")) {
			Typeface mFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/W5.TTF");
			viewHolder.getContent().setTypeface(mFace);
		}
		viewHolder.getContent().setText(content);
		viewHolder.getContent().setVisibility(View.VISIBLE);

		viewHolder.getWriter().setText(bean.getTeacherName());

		viewHolder.getCommentNum().setText(bean.getCommentNum());
		String vistNum = bean.getView();
		if (vistNum.trim().equals("0")) {
		}

		// The more view shows only for content longer than 190 characters, and its text is cleared
		// in both cases.
		if (bean.getContent().length() > 190) {
			viewHolder.getMore().setVisibility(View.VISIBLE);
			viewHolder.getMore().setText("");
		} else {
			viewHolder.getMore().setVisibility(View.GONE);
			viewHolder.getMore().setText("");
		}
		// The listener reads arrList.get(position) at click time, not the bean bound here. If the
		// list changed after binding, the click uses whatever item now sits at that index.
		viewHolder.getMore().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent go_detil = new Intent(mContext, ShowDetilInfo.class);
				go_detil.putExtra("moduleId", arrList.get(position)
						.getModuleId());
				go_detil.putExtra("contentId", arrList.get(position).getId());
				go_detil.putExtra("title", arrList.get(position).getTitle());
				mContext.startActivity(go_detil);
			}
		});

		// The position extra is the list index, the same indexing setCommentNum uses to find the
		// item whose count it raises.
		viewHolder.getCommentNum().setOnClickListener(new OnClickListener() {
			Map<String, String> map = new HashMap<String, String>();

			public void onClick(View v) {
				Intent go = new Intent(mContext, Comment.class);
				go.putExtra("moduleId", arrList.get(position).getModuleId());
				go.putExtra("id", arrList.get(position).getId());
				go.putExtra("position", position);
				go.putExtra("title", arrList.get(position).getTitle());
				mContext.startActivity(go);
			}
		});

		return convertView;
	}

	/**
	 * A static nested class, so it holds no reference to the adapter. It caches the child views
	 * found at inflation.
	 */
	static final class ViewHolder {
		TextView title;
		TextView content;
		TextView cttime;
		ImageView headIcon;
		TextView day;
		ImageView style;
		TextView wri_date;
		TextView wri_day;
		TextView commentNum;
		TextView vistNum;
		TextView writer;
		TextView more;

		public ImageView getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(ImageView headIcon) {
			this.headIcon = headIcon;
		}

		public ImageView getStyle() {
			return style;
		}

		public void setStyle(ImageView style) {
			this.style = style;
		}

		public TextView getDay() {
			return day;
		}

		public void setDay(TextView day) {
			this.day = day;
		}

		public TextView getWri_date() {
			return wri_date;
		}

		public void setWri_date(TextView wri_date) {
			this.wri_date = wri_date;
		}

		public TextView getWri_day() {
			return wri_day;
		}

		public void setWri_day(TextView wri_day) {
			this.wri_day = wri_day;
		}

		public TextView getVistNum() {
			return vistNum;
		}

		public void setVistNum(TextView vistNum) {
			this.vistNum = vistNum;
		}

		public TextView getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(TextView commentNum) {
			this.commentNum = commentNum;
		}

		public TextView getMore() {
			return more;
		}

		public void setMore(TextView more_img) {
			this.more = more_img;
		}

		public TextView getWriter() {
			return writer;
		}

		public void setWriter(TextView writer) {
			this.writer = writer;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}

		public TextView getCttime() {
			return cttime;
		}

		public void setCttime(TextView cttime) {
			this.cttime = cttime;
		}

	}
}
