/*
 * Lists the posts of one module, named by the "moduleId" intent extra, with pull-to-refresh and
 * load-more through MListView. MyTask loads the first page. onRefresh and onLoadMore record the
 * order values of the first and last rows, set state to "new" or "old" and start a refreshThread,
 * which sends one request and reports the outcome to mHandler by message code. mHandler puts newer
 * rows in front of listData or older rows at its end, refreshes the adapter and stops the list's
 * spinners. A broadcast receiver registered in initctrl and removed in onDestroy updates a row's
 * comment count when the broadcast's module and id match that row.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.listview.MListView;
import com.drametro.parent.R;
import com.drametro.parent.adapter.CommonsAdapter;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BabyInSchoolInfo extends Activity implements View.OnClickListener, MListView.IXListViewListener
{
    // 返回键
    Button btn_back;
    // 最上面的title
    TextView txt_title;
    MListView listview;
    Map<String, String> map = new HashMap<String, String>();
    LocalVariable lv = null;
    private DataSource datasource = null;

    ArrayList<ParentBean> listData = new ArrayList<ParentBean>();
    /**
     * Rows from the latest refresh or load-more request; the worker thread assigns it and mHandler
     * merges it into listData.
     */
    ArrayList<ParentBean> Temp_list = new ArrayList<ParentBean>();
    /**
     * Order values of the last and first rows at the latest pull, sent as the maxorder and
     * minorder bounds of the request.
     */
    private int maxorder = 0;
    private int minorder = 0;
    Context mContext = null;
    CommonsAdapter adapter;
    /**
     * Search direction for refreshThread: "new" from onRefresh and "old" from onLoadMore; it
     * decides which message code the worker sends.
     */
    private String state;
    private AlertDialog dlgProgress = null;
    /**
     * Time in milliseconds of the latest pull, shared by refresh and load-more, so a pull of
     * either kind throttles the other.
     */
    long oldTime = 0;
    boolean flag = true;
    boolean mFlag = true;
    String moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.baby_in_school_info);
        MyApplication.getInstance().addActivity(this);
        lv = new LocalVariable(this);
        datasource = new DataSource(this);
        mContext = this;
        initctrl();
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

    private void initctrl()
    {
        // The dialog can be cancelled and is dismissed in both branches of MyTask.onPostExecute.
        dlgProgress = ProgressDialog.show(mContext, "请等待...", "加载中.....", true, true);
        dlgProgress.show();
        // 返回键
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        // 非2.1系统使用自定义字体
        if (!Build.VERSION.RELEASE.contains("2.1"))
        {
            Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF");
            txt_title.setTypeface(mFace);
        }
        // The module id from the launching intent is sent with every request and passed to
        // CommonsAdapter.
        moduleId = getIntent().getStringExtra("moduleId");
        listview = (MListView) findViewById(R.id.School_infos_list);
        listview.setXListViewListener(this);
        listview.setEnabled(true);
        IntentFilter filter = new IntentFilter();

        // 添加动作
        filter.addAction(Constants.ACTION);

        // 设置优先级
        filter.setPriority(Integer.MAX_VALUE);

        // 注册自定义动态广播消息
        registerReceiver(myReceiver, filter);
    }

    // 动态监听
    private final BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context,
            Intent intent)
        {

            // 获得当前选择的项
            int position = intent.getIntExtra("position", 0);
            // This local moduleId hides the field; the check below compares it with the row's own
            // module id.
            String moduleId = intent.getStringExtra("moduleId");
            String id = intent.getStringExtra("id");
            // A comment on another screen's row may name a position this list does not have.
            if (moduleId == null || id == null || adapter == null || position < 0
                || position >= listData.size())
            {
                return;
            }
            // The module and the row id must both match the row at that position, so a broadcast
            // meant for another list changes nothing.
            if (moduleId.equals(listData.get(position).getModuleId()))
            {
                if (id.equals(listData.get(position).getId()))
                {
                    setCommentNum(position);
                }
            }

        }
    };

    // 定义的Handle类
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:// 刷新
                    // Walking Temp_list from its end and inserting each row at index 0 keeps its
                    // order: rows a, b end up as a, b ahead of the old first row.
                    for (int j = Temp_list.size() - 1; j >= 0; j--)
                    {
                        listData.add(0, Temp_list.get(j));
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Code 2, an empty refresh, only logs; no rows change.
                    Log.i("拼接字符串", "******ddddddd**");
                    break;
                case 3:// 加载更多
                    // Load-more rows are appended after the current last row in the order they
                    // were received.
                    for (int i = 0; i < Temp_list.size(); i++)
                    {
                        listData.add(listData.size(),
                            Temp_list.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 4:// 提示已经是最后一条数据
                    Toast.makeText(mContext, "已经是最后一条数据", Toast.LENGTH_SHORT).show();

                    break;
            }
            // Every message, including the empty-result codes, reaches onLoad, and that call is
            // what ends the spinner started by the pull.
            mFlag = true;
            onLoad();

        }
    };

    // 更新评论数目
    public void setCommentNum(int position)
    {
        // CommonsAdapter makes the count change for that position; notifyDataSetChanged redraws
        // the rows.
        adapter.setCommentNum(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    // 关于ListView的插件
    private void onLoad()
    {
        // Both spinners are stopped, whichever pull started, and the refresh label gets the
        // current time in "MM-dd HH:mm" form.
        listview.stopRefresh();
        listview.stopLoadMore();
        String time = lv.getCurrentTime("MM-dd HH:mm");
        listview.setRefreshTime(time);
    }

    // 下拉刷新
    @Override
    public void onRefresh()
    {
        int len = listData.size();
        // With no rows there are no order bounds to send, so nothing is requested and onLoad is
        // not called.
        if (len != 0)
        {
            minorder = listData.get(0).getOrder();
            maxorder = listData.get(len - 1).getOrder();
            state = "new";
            // A pull within Constants.REFRESH_TIME milliseconds of the previous one only stops the
            // spinner; because oldTime is reset on every pull, quick pulls keep being refused
            // until a gap longer than that interval passes.
            long mTime = System.currentTimeMillis() - oldTime;
            oldTime = System.currentTimeMillis();
            // 距上次请求超过刷新间隔时才重新请求
            if (mTime > Constants.REFRESH_TIME)
            {
                new refreshThread().start();
            }
            else
            {
                onLoad();
            }
        }
    }

    @Override
    protected void onStop()
    {

        Log.i("拼接字符串", "stop");
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // myReceiver is final and always set, so this removes the receiver registered in initctrl.
        if (myReceiver != null)
        {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    // 加载更多
    @Override
    public void onLoadMore()
    {
        int len = listData.size();
        if (len != 0)
        {
            // The bounds are taken exactly as in onRefresh; only state differs, so the request
            // differs only in its search value.
            minorder = listData.get(0).getOrder();
            maxorder = listData.get(len - 1).getOrder();
            state = "old";
            long mTime = System.currentTimeMillis() - oldTime;
            oldTime = System.currentTimeMillis();
            // 距上次请求超过刷新间隔时才重新请求
            if (mTime > Constants.REFRESH_TIME)
            {
                new refreshThread().start();
            }
            else
            {
                onLoad();
            }
        }

    }

    private class MyTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The first page has no search, minorder or maxorder entries; refreshThread clears the
            // map and adds them.
            map.put("method", "showIndex&");
            map.put("uid", "uid=" + lv.getUid() + "&");
            map.put("sid", "sid=" + lv.getSid() + "&");
            map.put("cid", "cid=" + lv.getCid() + "&");
            map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
            map.put("moduleId", "moduleId=" + moduleId);
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // The returned list replaces listData, and the adapter is built from it only
            // afterwards in onPostExecute.
            listData = datasource.getmoduleId(map);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The title comes from the first row's module name, so an empty result leaves the
            // title unchanged and setPullLoadEnable is not called.
            if (listData.size() != 0)
            {
                String moduleName = listData.get(0).getModuleName();
                txt_title.setText(moduleName);
                adapter = new CommonsAdapter(mContext, listData, moduleId);
                listview.setAdapter(adapter);
                listview.setPullLoadEnable(true);
                dlgProgress.dismiss();
            }
            else
            {
                Toast.makeText(mContext, "本日没有数据", Toast.LENGTH_SHORT).show();
                dlgProgress.dismiss();
            }

        }
    }

    // 线程处理
    class refreshThread implements Runnable
    {
        /**
         * Thread running this runnable; run refuses any other thread, so the object must be
         * started through its own start method.
         */
        volatile Thread mThread = null;
        /**
         * Pause in milliseconds after the request before the loop ends.
         */
        long time = 100;

        @Override
        public void run()
        {
            if (mThread != Thread.currentThread())
            {
                throw new RuntimeException();
            }
            // The body runs once: mThread.interrupt at its end sets the interrupt flag, so the
            // next Thread.interrupted check returns true and run returns.
            while (!Thread.interrupted() && mThread != null)
            {
                // The map is cleared first so the entries left by MyTask are replaced by a full
                // set that includes the search direction and order bounds.
                map.clear();
                map.put("method", "showIndex&");
                map.put("uid", "uid=" + lv.getUid() + "&");
                map.put("sid", "sid=" + lv.getSid() + "&");
                map.put("cid", "cid=" + lv.getCid() + "&");
                Log.i("拼接字符串", "AAAAA" + minorder + ":" + maxorder);
                map.put("search", "search=" + state + "&");
                map.put("minorder", "minorder=" + minorder + "&");
                map.put("maxorder", "maxorder=" + maxorder + "&");
                map.put("hvLogin", "hvLogin=" + lv.getHvLogin() + "&");
                map.put("moduleId", "moduleId=" + moduleId);
                if (Temp_list.size() != 0)
                {
                    Temp_list.clear();
                }

                Temp_list = datasource.getmoduleId(map);
                // The message code follows direction and result: 1 or 2 for "new", 3 or 4 for
                // "old", where the even codes mean no rows came back.
                if (state.equals("new"))
                {
                    Log.i("拼接字符串", "********");
                    if (Temp_list.size() != 0)
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(2);

                    }

                }
                else
                {
                    if (Temp_list.size() != 0)
                    {
                        mHandler.sendEmptyMessage(3);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(4);
                    }

                }

                try
                {
                    Thread.sleep(time);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // Restoring the interrupt flag also ends the loop at its next check.
                    Thread.currentThread().interrupt();
                }
                mThread.interrupt();
            }
        }

        public void start()
        {
            mThread = new Thread(this);
            mThread.start();
        }

        /**
         * Interrupts the worker and waits for it to finish; if that wait is itself interrupted,
         * the worker is interrupted again.
         */
        public void stop()
        {
            if (mThread != null)
            {
                mThread.interrupt();
                try
                {
                    mThread.join();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                    mThread.interrupt();
                }
            }
        }
    }
}
