/*
 * Lists each school from DataSource.getSchool with its classes so the user can pick a class, then
 * stores the choice in LocalVariable and opens Main with sid and cid extras. onCreate sets up the
 * title bar in init_ctrl and starts MyTask, whose background step fills school_list and whose
 * onPostExecute builds a heading and a non-scrolling list per school inside linearlayout2. The
 * list view, adapter and class list of school i all share index i, and the view's id is set to i
 * so the click listener can find them. One flag is shared by every list, so at most one class is
 * marked selected through taps. Back, by button or key, opens LoginAct and turns off auto login.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.listview.MyListViewNoScroll;
import com.drametro.parent.R;
import com.drametro.parent.adapter.ClassesAdapter;
import com.drametro.parent.bean.InnerClass;
import com.drametro.parent.bean.SchoolClassBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择学校和班级act
 */
public class SelSchoolAct extends Activity implements View.OnClickListener
{
	TextView txt_title;
	Button btn_left;
	Button btn_right;
	Context mContext;

	/**
	 * Class list of the school most recently added in onPostExecute; the click handlers read
	 * list_arr instead.
	 */
	ArrayList<InnerClass> list;
	List<SchoolClassBean> school_list;
	/**
	 * adapter and list_arr are indexed by school position, matching the id given to each list
	 * view, so element i belongs to school i.
	 */
	List<ClassesAdapter> adapter = new ArrayList<ClassesAdapter>();
	List<ArrayList<InnerClass>> list_arr = new ArrayList<ArrayList<InnerClass>>();
	private AlertDialog dlgProgress = null;
	private DataSource datasource = null;
	private LocalVariable lv = null;

	/**
	 * True while no class is marked selected; a tap that opens Main sets it false, and tapping
	 * that same class again sets it back to true.
	 */
	boolean flag = true;
	private ProgressDialog progressDialog;

	/**
	 * Ids of the last chosen school and class, passed to Main as the "sid" and "cid" extras.
	 */
	String sid = null;
	String cid = null;
	String starttime = "2010-10-01 00:00:00";
	String moduleId = "0";
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.sel_school_act);

		MyApplication.getInstance().addActivity(this);

		init_ctrl();

		// Schools load off the main thread; no school views exist until the task's onPostExecute
		// runs.
		new MyTask().execute((Void) null);
	}

	// 友盟页面统计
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
	private void init_ctrl()
	{
		mContext = this;
		datasource = new DataSource(mContext);
		lv = new LocalVariable(mContext);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setBackgroundResource(R.drawable.back);
		
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		
		
		txt_title = (TextView) findViewById(R.id.txt_title);
        
		// The test is a substring match, so any release string containing "2.1", such as "4.2.1",
		// also keeps the default font.
		if(!(android.os.Build.VERSION.RELEASE.contains("2.1")))
        {
        	Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF"); 
    		txt_title.setTypeface(mFace);
        }
		
		txt_title.setText("选择学校和班级");
		txt_title.setTextColor(mContext.getResources().getColor(R.color.ziti_green));
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

	}

	/**
	 * 执行异步加载学校信息
	 */
	private class MyTask extends AsyncTask<Void, Void, Void>
	{

		protected void onPreExecute()
		{
			super.onPreExecute();

			// Dismissed at the start of onPostExecute.
			progressDialog = ProgressDialog.show(mContext, "请稍后", "加载中");

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			school_list = datasource.getSchool();
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			progressDialog.dismiss();

			final LinearLayout lin = (LinearLayout) findViewById(R.id.linearlayout2);

			for (int i = 0; i < school_list.size(); i++)
			{

				TextView name = new TextView(mContext);
				name.setTag("tv" + i);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
				name.setTextColor(mContext.getResources().getColor(R.color.black));
				name.setText(school_list.get(i).getName());

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The first heading gets top and bottom margins of 12 pixels, later ones 18, each
				// with a 9 pixel left inset.
				if (i == 0)
				{
					layoutParam.setMargins(9, 12, 0, 12);
				} else
				{
					layoutParam.setMargins(9, 18, 0, 18);
				}
				name.setLayoutParams(layoutParam);

				final MyListViewNoScroll listview = new MyListViewNoScroll(mContext);
				listview.setDivider(mContext.getResources().getDrawable(
						R.drawable.drividerline));
				listview.setCacheColorHint(android.R.color.transparent);
				listview.setSelector(android.R.color.transparent);
				listview.setDividerHeight(3);
				listview.setBackgroundResource(R.drawable.shcool_bg);
				listview.setTag("lv" + i);
				// The view id equals the school index, so with three schools the lists get ids 0,
				// 1 and 2, and the click listener uses getId to index school_list, list_arr and
				// adapter.
				listview.setId(i);
				LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParam1.setMargins(9, 0, 9, 0);
				listview.setLayoutParams(layoutParam1);
				// The cast does not copy, so list_arr holds the same list object as banji and
				// setSel calls made through school_list are seen through list_arr as well.
				list = (ArrayList<InnerClass>) school_list.get(i).banji;
				// add at index i appends, since both lists hold exactly i entries when school i is
				// reached.
				list_arr.add(i, list);
				adapter.add(i, new ClassesAdapter(mContext, list_arr.get(i)));
				listview.setAdapter(adapter.get(i));

				listview.setClickable(true);
				listview.setFocusable(true);

				lin.addView(name);
				lin.addView(listview);

				// With exactly one school holding exactly one class there is nothing to choose, so
				// that class is stored and Main opened without a tap.
				if (school_list.size() == 1 && list_arr.get(0).size() == 1)
				{

					sid = school_list.get(0).getSchoolid();
					cid = list_arr.get(0).get(0).getId();

					lv.setSClass(school_list.get(0).getName());
					lv.setSName(list_arr.get(0).get(0).getBj_name());
					lv.setCid(cid);
					lv.setSid(sid);

					dlgProgress = ProgressDialog.show(mContext, "请等待",
							"加载中.....", true);
					dlgProgress.show();
					Intent go_main = new Intent(mContext, Main.class);
					go_main.putExtra("sid", sid);
					go_main.putExtra("cid", cid);
					go_main.putExtra("date", "");
					go_main.putExtra("flag", "false");
					dlgProgress.dismiss();
					startActivity(go_main);

				}

				// The listener captures this iteration's final listview, whose id gives the school
				// index; arg2 is the tapped row within that school.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3)
					{

						Log.i("item", list_arr.get(listview.getId()).get(arg2)
								.getId());

						// sid and cid are taken on every tap; the stored school and class only
						// while no class is selected, when the tap below opens Main with them.
						sid = school_list.get(listview.getId()).getSchoolid();
						cid = list_arr.get(listview.getId()).get(arg2).getId();

						if (flag == true)
						{
							lv.setSClass(school_list.get(listview.getId()).getName());
							lv.setSName(list_arr.get(listview.getId()).get(arg2)
									.getBj_name());
							lv.setCid(cid);
							lv.setSid(sid);
						}

						// Tapping an unselected class while none is selected marks it, highlights
						// it through setFocus and opens Main; tapping the marked class clears it.
						// Example: tap class 1, so flag is false and Main opens; on return,
						// tapping class 2 runs neither branch and only changes sid and cid;
						// tapping class 1 again unmarks it and sets flag true.
						if (school_list.get(listview.getId()).banji.get(arg2)
								.isSel() == false && flag == true)
						{

							flag = false;
							adapter.get(listview.getId()).setFocus(arg2);

							dlgProgress = ProgressDialog.show(mContext,
									"请等待...", "加载中.....", true);
							dlgProgress.show();
							school_list.get(listview.getId()).banji.get(arg2)
									.setSel(true);

							Intent go_main = new Intent(mContext, Main.class);
							go_main.putExtra("sid", sid);
							go_main.putExtra("cid", cid);
							go_main.putExtra("date", "");
							go_main.putExtra("flag", "false");
							dlgProgress.dismiss();
							startActivity(go_main);

						} else if (flag == false
								&& school_list.get(listview.getId()).banji
										.get(arg2).isSel() == true)
						{

							school_list.get(listview.getId()).banji.get(arg2)
									.setSel(false);
							flag = true;
							adapter.get(listview.getId()).setFocus(arg2);
						}

					}
				});

			}

		}

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{

		case R.id.btn_left:
			Intent go_Login = new Intent(SelSchoolAct.this, LoginAct.class);
			startActivity(go_Login);
			// Auto login is turned off after LoginAct is started; this activity is not finished.
			lv.setAutoLogin(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent go_Login = new Intent(SelSchoolAct.this, LoginAct.class);
			startActivity(go_Login);
			lv.setAutoLogin(false);
			// Returning true consumes the back key, so the default finish does not happen and
			// LoginAct is opened instead.
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

}
