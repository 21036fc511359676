/*
 * Shows one child's attendance records for a chosen month in a list, with arrows that step the
 * month back or forward. init_ctrl reads the current year and month into temp_year and temp_month.
 * onClick moves them, rewrites the header and rebuilds the date string. Each change starts a new
 * MyTask, which fills the shared parameter map on the UI thread, fetches records through
 * DataSource in the background and installs a fresh AttendanceAdapter when done. The calendar
 * captured at start-up is the limit for moving forward, so months after the current one cannot be
 * chosen.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.adapter.AttendanceAdapter;
import com.drametro.parent.bean.AttendanceBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AttendanceRecord extends Activity implements View.OnClickListener
{
    Button back;
    TextView year;
    TextView month;
    ImageView sel_left;
    ImageView sel_right;
    Context mContext;
    LocalVariable lv = null;
    /**
     * Request parameters reused by every MyTask; entries are overwritten key by key and the map is
     * never cleared.
     */
    Map<String, String> map;
    ListView listview;
    /**
     * Month sent to the server as temp_year, a hyphen and temp_month with no zero padding, so
     * March is written as the year followed by "-3".
     */
    String date;
    AttendanceAdapter adapter;
    private AlertDialog dlgProgress = null;
    Calendar calendar; // 用于获取时间
    /**
     * Displayed month from 1 to 12, not the zero-based Calendar.MONTH value; together with
     * temp_year it is the only navigation state.
     */
    int temp_month;
    long temp_year;
    // 考勤信息
    ArrayList<AttendanceBean> listData = new ArrayList<AttendanceBean>();
    // 数据查询
    private DataSource datasource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.attendance_record);
        MyApplication.getInstance().addActivity(this);
        lv = new LocalVariable(this);
        datasource = new DataSource(this);
        mContext = this;
        init_ctrl();
        new MyTask().execute((Void) null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init_ctrl()
    {
        map = new HashMap<String, String>();
        calendar = Calendar.getInstance(); // 获得日期对象
        listview = (ListView) findViewById(R.id.record_list);

        year = (TextView) findViewById(R.id.attendance_year);
        month = (TextView) findViewById(R.id.attendance_month);
        sel_left = (ImageView) findViewById(R.id.attendance_left);
        sel_right = (ImageView) findViewById(R.id.attendance_right);
        sel_left.setOnClickListener(this);
        sel_right.setOnClickListener(this);
        temp_year = calendar.get(Calendar.YEAR);// 日期的年份
        year.setText(temp_year + "");
        // Calendar.MONTH counts January as 0, so one is added to get the 1 to 12 value used for
        // the label and the date string.
        temp_month = calendar.get(Calendar.MONTH) + 1; // 月份
        month.setText(lv.setZero2Add(temp_month));

        back = (Button) findViewById(R.id.record_back);
        back.setOnClickListener(this);

        date = temp_year + "-" + temp_month;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.record_back:
                finish();
                break;
            case R.id.attendance_left:
                // Stepping back from January wraps to December and lowers the year, the only case
                // where this arrow changes the year label.
                if (temp_month == 1)
                {
                    temp_month = 12;
                    temp_year = temp_year - 1;
                    year.setText(temp_year + "");
                    month.setText(lv.setZero2Add(temp_month));
                }
                else
                {
                    temp_month = temp_month - 1;
                    month.setText(lv.setZero2Add(temp_month));
                }
                date = temp_year + "-" + temp_month;

                new MyTask().execute((Void) null);
                break;
            case R.id.attendance_right:
                // Forward moves are bounded by the month captured at start-up: within that year
                // the month advances only while it is below the current month, otherwise a toast
                // is shown and nothing changes.
                if (temp_year == calendar.get(Calendar.YEAR))
                {
                    if (temp_month < (calendar.get(Calendar.MONTH) + 1))
                    {
                        temp_month = temp_month + 1;
                        month.setText(lv.setZero2Add(temp_month));

                    }
                    else
                    {
                        Toast.makeText(mContext, "下个月还没到！", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // In earlier years December wraps to January of the next year, so from
                    // December of the previous year the view moves to January of the current one.
                    if (temp_month == 12)
                    {
                        temp_month = 1;
                        temp_year = temp_year + 1;
                        year.setText(temp_year + "");
                        month.setText(lv.setZero2Add(temp_month));
                    }
                    else
                    {
                        temp_month = temp_month + 1;
                        month.setText(lv.setZero2Add(temp_month));
                    }
                }
                // This runs even when the toast refused the move, so the same month is requested
                // again.
                date = temp_year + "-" + temp_month;
                new MyTask().execute((Void) null);
                break;
        }
    }

    private class MyTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中");
            // Each value carries its own "key=" prefix and a trailing "&", except that method has
            // no key prefix and hvLogin has no trailing "&".
            map.put("method", "getAttendCountDetail&");
            map.put("uid", "uid=" + lv.getUid() + "&");
            map.put("sid", "sid=" + lv.getSid() + "&");
            map.put("cid", "cid=" + lv.getCid() + "&");
            if (date != null)
            {
                map.put("mdate", "mdate=" + date + "&");

            }
            map.put("hvLogin", "hvLogin=" + lv.getHvLogin());
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // The old list is emptied, then the field is pointed at whatever DataSource returns;
            // onPostExecute allows for that result being null.
            listData.clear();
            listData = datasource.getAttendCountDetail(map);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The dialog is dismissed before the list is touched, and only if it is still showing.
            if (dlgProgress != null && dlgProgress.isShowing())
            {
                dlgProgress.dismiss();
            }
            if (listData != null && listData.size() > 0)
            {
                adapter = new AttendanceAdapter(mContext, listData);
                listview.setAdapter(adapter);
            }
            else
            {
                // With no results the new, empty adapter replaces the previous one on the list.
                adapter = new AttendanceAdapter(mContext, listData);
                listview.setAdapter(adapter);
            }
            super.onPostExecute(result);
        }
    }
}
