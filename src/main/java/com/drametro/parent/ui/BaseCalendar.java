/*
 * A month calendar built entirely in code. createView makes the title bar, the weekday row and a
 * CalendarGridView driven by DayAdapter. showMonth turns year and month into cells, and into marks
 * taken from the static result_date. Each month change clears result_date, redraws at once, and
 * starts a MonthTask that asks DataSource for that month's dates; the task redraws only if the
 * same month is still shown. Tapping a marked day passes the server's date string to ParentNotes
 * when moduleId is 9, otherwise to Main, and then closes the calendar.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.CalendarGridView;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.DensityUtil;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 日历：按月显示，有记录的日期做标记，点击标记的日期打开那一天的动态（首页或亲子记录）。
 */
public class BaseCalendar extends Activity implements View.OnClickListener {

	/** 当前显示月份里有记录的日期（"年-月-日"），首页打开日历前已经为本月取好 */
	public static String[] result_date = null;

	/**
	 * Sunday comes first, matching showMonth, which counts the leading blanks from
	 * Calendar.SUNDAY.
	 */
	private static final int[] WEEK = { R.string.Sun, R.string.Mon, R.string.Tue,
			R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat };

	Context mContext = null;
	private DataSource datasource = null;
	private LocalVariable lv = null;
	private AlertDialog dlgProgress = null;
	/**
	 * Request parameters, rebuilt in each MonthTask.onPreExecute on the UI thread. doInBackground
	 * sends a copy, so a newer task clearing this map can't change a request in flight.
	 */
	Map<String, String> map = new HashMap<String, String>();
	// "" 打开首页, "9" 打开亲子记录
	String moduleId;
	int year, month;
	ImageView img_left, img_right;
	TextView txt_month;
	CalendarGridView gridView;
	DayAdapter adapter;
	// 每个格子的日期，0 表示空格
	ArrayList<Integer> days = new ArrayList<Integer>();
	// 有记录的日期 -> 服务器给的日期字符串
	Map<Integer, String> marked = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mContext = this;
		datasource = new DataSource(this);
		lv = new LocalVariable(this);
		moduleId = getIntent().getStringExtra("moduleId");
		// Main fills result_date for this month before opening the calendar; other callers don't.
		boolean preloaded = "".equals(moduleId);
		// Tested after preloaded is computed. A missing extra becomes "" but still counts as not
		// preloaded, so it fetches. Main's "" keeps result_date and skips the fetch. "9" fetches.
		if (moduleId == null) {
			moduleId = "";
		}
		setContentView(createView());
		MyApplication.getInstance().addActivity(this);

		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
		// Otherwise a result_date left by another month or module would mark the wrong days on the
		// first draw.
		if (!preloaded) {
			result_date = null;
		}
		showMonth();
		if (!preloaded) {
			new MonthTask(year, month).execute((Void) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that is still open, so it does not outlive the activity.
		if (dlgProgress != null) {
			dlgProgress.dismiss();
		}
		super.onDestroy();
	}

	private View createView() {
		int barHeight = DensityUtil.dip2px(mContext, 50);
		int arrowSize = DensityUtil.dip2px(mContext, 36);
		int margin = DensityUtil.dip2px(mContext, 12);

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(getResources().getColor(R.color.calendar_background));

		RelativeLayout top = new RelativeLayout(mContext);
		top.setBackgroundResource(R.drawable.calendar_topbg);
		root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

		img_left = new ImageView(mContext);
		img_left.setImageResource(R.drawable.calendarlift);
		img_left.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = margin;
		top.addView(img_left, lp);

		txt_month = new TextView(mContext);
		txt_month.setTextColor(getResources().getColor(R.color.ziti_green));
		txt_month.setTextSize(20);
		txt_month.setTypeface(Typeface.DEFAULT_BOLD);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(txt_month, lp);

		img_right = new ImageView(mContext);
		img_right.setImageResource(R.drawable.calendaright);
		img_right.setOnClickListener(this);
		lp = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = margin;
		top.addView(img_right, lp);

		LinearLayout week = new LinearLayout(mContext);
		week.setOrientation(LinearLayout.HORIZONTAL);
		week.setBackgroundColor(getResources().getColor(R.color.huisexian));
		for (int i = 0; i < 7; i++) {
			TextView txt = new TextView(mContext);
			txt.setText(WEEK[i]);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(16);
			if (i == 0) {
				txt.setTextColor(getResources().getColor(R.color.title_text_7));
			} else if (i == 6) {
				txt.setTextColor(getResources().getColor(R.color.title_text_6));
			} else {
				txt.setTextColor(getResources().getColor(R.color.Text));
			}
			// Zero width with weight 1 splits the row into seven equal columns.
			week.addView(txt, new LinearLayout.LayoutParams(0, DensityUtil.dip2px(mContext, 32), 1));
		}
		root.addView(week);

		gridView = new CalendarGridView(mContext);
		adapter = new DayAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = days.get(position);
				// Blank and unmarked cells are ignored. A marked cell hands over the date string
				// exactly as the server sent it.
				if (marked.containsKey(day)) {
					openDay(marked.get(day));
				}
			}
		});
		root.addView(gridView);
		return root;
	}

	/**
	 * 排出当前月份的格子，并标出 result_date 中属于这个月的日期
	 */
	private void showMonth() {
		txt_month.setText(year + "年" + month + "月");
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields, so only the date set here counts.
		// getActualMaximum then gives 28 to 31, including 29 for a leap February.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Runs from 0 for Sunday to 6 for Saturday. A 31-day month starting on a Wednesday gets 3
		// blanks and 31 days, then 1 trailing blank to make 35 cells.
		int first = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		days.clear();
		for (int i = 0; i < first; i++) {
			days.add(0);
		}
		for (int d = 1; d <= daysInMonth; d++) {
			days.add(d);
		}
		while (days.size() % 7 != 0) {
			days.add(0);
		}

		marked.clear();
		String[] dates = result_date;
		if (dates != null) {
			for (String date : dates) {
				// Each date must be numeric year, month and day separated by hyphens, or parseInt
				// or the part index throws. Leading zeros parse, so a day of 05 marks cell 5.
				String[] part = date.split("-");
				if (Integer.parseInt(part[0]) == year && Integer.parseInt(part[1]) == month) {
					marked.put(Integer.parseInt(part[2]), date);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void openDay(String date) {
		Intent go = new Intent();
		// Module 9 goes to ParentNotes with only the date. Anything else opens Main with the
		// stored school and class ids, the date and flag "true".
		if ("9".equals(moduleId)) {
			go.setClass(mContext, ParentNotes.class);
			go.putExtra("date", date);
		} else {
			go.setClass(mContext, Main.class);
			go.putExtra("sid", lv.getSid());
			go.putExtra("cid", lv.getCid());
			go.putExtra("date", date);
			go.putExtra("flag", "true");
		}
		startActivity(go);
		// finish() closes the calendar once the chosen day's screen has been started.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the two arrows have this listener, so any view other than img_left means next
		// month. January steps back to December of the previous year, and December steps forward
		// to January.
		if (v == img_left) {
			month--;
			if (month < 1) {
				month = 12;
				year--;
			}
		} else {
			month++;
			if (month > 12) {
				month = 1;
				year++;
			}
		}
		// Cleared first, so the new month draws unmarked while its dates load.
		result_date = null;
		showMonth();
		new MonthTask(year, month).execute((Void) null);
	}

	/**
	 * 取某个月有记录的日期，取回后若仍显示该月则标记
	 */
	private class MonthTask extends AsyncTask<Void, Void, String[]> {
		final int y, m;

		MonthTask(int y, int m) {
			this.y = y;
			this.m = m;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog already showing from an earlier task is reused rather than stacked.
			if (dlgProgress == null || !dlgProgress.isShowing()) {
				dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....", true, true);
			}
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(y, m - 1, 1);
			int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			map.clear();
			// Each value carries its own key= prefix and trailing &, except endtime, the last one.
			// The range runs from day 01 to the month's last day, so a leap February ends at
			// -2-29.
			map.put("method", "getHistoryDate&");
			map.put("uid", "uid=" + lv.getUid() + "&");
			map.put("sid", "sid=" + lv.getSid() + "&");
			map.put("cid", "cid=" + lv.getCid() + "&");
			map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
			// The server gets module 9 or 0; the home calendar's "" becomes 0.
			map.put("moduleId", "moduleId=" + ("9".equals(moduleId) ? "9" : "0") + "&");
			map.put("starttime", "starttime=" + y + "-" + m + "-01&");
			map.put("endtime", "endtime=" + y + "-" + m + "-" + daysInMonth);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return datasource.getHistoryDate(new HashMap<String, String>(map));
		}

		@Override
		protected void onPostExecute(String[] dates) {
			super.onPostExecute(dates);
			// A reply for a month the user has already left is dropped, along with its dismissal
			// of the dialog; the task for the month now shown dismisses it instead.
			if (y == year && m == month) {
				result_date = dates;
				showMonth();
				if (dlgProgress != null) {
					dlgProgress.dismiss();
				}
			}
		}
	}

	class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(mContext);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(18);
				cell.setLayoutParams(new android.widget.AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 52)));
			}
			int day = days.get(position);
			cell.setText(day == 0 ? "" : "" + day);
			Calendar today = Calendar.getInstance();
			boolean isToday = day != 0 && today.get(Calendar.YEAR) == year
					&& today.get(Calendar.MONTH) + 1 == month
					&& today.get(Calendar.DATE) == day;
			// Column 0 is Sunday and column 6 is Saturday, as in the weekday row.
			int column = position % 7;
			// Colour priority: a marked day wins, then today, then the weekend columns, then
			// normal text. Both background and text colour are set every time because cells are
			// reused.
			if (marked.containsKey(day)) {
				cell.setBackgroundColor(getResources().getColor(R.color.event_center));
				cell.setTextColor(getResources().getColor(R.color.white));
			} else {
				cell.setBackgroundColor(getResources().getColor(
						isToday ? R.color.selection : R.color.calendar_background));
				if (isToday) {
					cell.setTextColor(getResources().getColor(R.color.ToDayText));
				} else if (column == 0) {
					cell.setTextColor(getResources().getColor(R.color.text_7));
				} else if (column == 6) {
					cell.setTextColor(getResources().getColor(R.color.text_6));
				} else {
					cell.setTextColor(getResources().getColor(R.color.Text));
				}
			}
			// Today is bold even when it is also marked.
			cell.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			return cell;
		}
	}
}
