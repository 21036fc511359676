/*
 * Runs the kindergarten home screen: a left menu that slides over the main content, tiles that
 * open each school module with their latest times, and a photo gallery that advances itself. The
 * constructor builds the helpers, and onCreate then binds the views, sizes the menu and starts
 * MyTask, which fetches the index data in the background, fills the tile labels, builds the
 * gallery URLs and starts the timer. Each timer tick posts message 3 to mHandler, which moves the
 * gallery on the main thread. Each selection updates the dots and starts a one-second wait; if the
 * selection has not changed by then, the current and neighbouring photos are queued in url and
 * loaded by LoadImageTask into the shared static memoryCache.
 */
package com.drametro.parent.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.parent.R;
import com.drametro.parent.adapter.ImageAdapter;
import com.drametro.parent.bean.ImageBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Commons;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.DataCleanManager;
import com.drametro.parent.utils.DensityUtil;
import com.drametro.parent.utils.Files;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parent.utils.MyApplication;
import com.drametro.parent.utils.MyHash;
import com.drametro.parent.utils.Net;
import com.drametro.parent.utils.Utils;
import com.drametro.parentImg.cache.MemoryCache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//baby  主界面
public class BabyInSchool extends Activity implements View.OnClickListener {

    /**
     * Assigned only in MyTask.onPostExecute, before the gallery listeners that lead to message 0
     * are attached, so mHandler case 0 runs only after it is set.
     */
    public ImageAdapter imageAdapter;
    /**
     * Static, so decoded photos outlive any one screen instance; keys are MyHash.mixHashStr of the
     * photo URL, plus the "background_non_load" placeholder stored in init_ctrl.
     */
    public static MemoryCache memoryCache = new MemoryCache();
    private Gallery images_ga;
    Button btn_left, btn_right;
    /**
     * Position the auto-advance believes is showing; onItemSelected overwrites it with the real
     * position, and case 3 of mHandler increments and wraps it.
     */
    private int galleryIndex;
    private Button clean_cache;
    FeedbackAgent agent;
    UserInfo info;

    ImageView image1, image2, image3, image4, image5;

    TextView txt_title;
    TextView cl_name;
    TextView sl_name;
    TextView se_School;
    TextView update;
    TextView version_num;
    ImageView user_icon;
    TextView user_id;
    TextView user_name;
    private Button feedBack, exit;
    View txt_growup;
    TextView txt_growup_time;
    View txt_homework;
    TextView txt_homework_time;
    View txt_notice;
    TextView txt_notice_time;
    View txt_teach;
    TextView txt_teach_time;
    View txt_food;
    TextView txt_food_time;
    View txt_carechild;
    TextView txt_carechild_time;
    View txt_record;
    TextView txt_record_time;
    View webview_video;
    ArrayList<ImageBean> imageList;

    /**
     * Every gallery URL with its size query appended, in adapter order; indexes here are gallery
     * positions.
     */
    List<String> urls = new ArrayList<String>();
    /**
     * Pending batch of URLs to load: filled by a GalleryWhetherStop worker thread, then read and
     * cleared on the main thread by mHandler case 1.
     */
    List<String> url = new ArrayList<String>();
    LocalVariable lv = null;
    /**
     * Request parameters for getIndexInfo; each value already carries its own "key=" prefix, and
     * every value but the last ends with "&".
     */
    Map<String, String> map = new HashMap<String, String>();
    private DataSource datasource = null;
    /**
     * Key under which init_feedback stores the user's uid in the feedback contact map.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    // 菜单是否隐藏
    private boolean isMenuHidden = true;
    // 屏幕宽度
    private int screenWidth;
    // 右侧边缘的横坐标
    private final int rightEdge = 0;
    // 左侧菜单的布局参数
    private LinearLayout.LayoutParams menuParams;
    // 主内容的布局，为了设置屏幕宽度
    private View content;
    // 左侧菜单的布局，为了获得本身的布局参数
    private View menu;
    // 菜单页显示出来后，内容页剩余的屏幕宽度
    private int menuPadding;
    // 左侧内边缘的横坐标
    private int leftEdge;
    Thread userIcon_trhead = null;
    /**
     * Written by userIcon_trhead and read by handler case 1 after the message arrives; it stays
     * null if the icon could not be fetched.
     */
    Bitmap bitmap = null;

    /**
     * Receives the icon-thread message on the main thread, because views may only be touched
     * there; a null bitmap leaves the layout's default icon.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /* 显示用户头像 */
                case 1:
                    if (bitmap != null) {
                        user_icon.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    };
    /**
     * Main-thread dispatcher for the gallery. Message 0 refreshes the adapter after a photo loads,
     * 1 starts loads for the queued URLs, and 3 is a timer tick. Any exception is printed and
     * swallowed, so one bad message cannot crash the screen.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: // 本地加载完了，Gallery控件刷新一次
                        imageAdapter.notifyDataSetChanged();
                        break;
                    case 1: // 从网络上加载有三张照片 当前图片，前一张图片，后一张图片，三张图片
                        // One LoadImageTask per URL, so the current photo and its neighbours load
                        // independently; clearing afterwards lets the next debounce start a fresh
                        // batch.
                        for (int i = 0; i < url.size(); i++) {
                            LoadImageTask task = new LoadImageTask();
                            task.execute(url.get(i));
                        }
                        url.clear();
                        break;
                    case 3:
                        // Advances by feeding the Gallery a D-pad-right key (with a null event),
                        // which makes it animate to the next item as a key press would.
                        images_ga.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        galleryIndex++;
                        // The wrap happens on the tick after the last photo, so the auto-advance
                        // jumps back to item 0 from the last item; each selection, a swipe too,
                        // sets galleryIndex to the photo shown.
                        if (galleryIndex == urls.size()) {
                            galleryIndex = 0;
                            images_ga.setSelection(0);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Helpers are built at construction, before onCreate, so every lifecycle method can rely on
     * them; mContext is simply this Activity.
     */
    public BabyInSchool() {
        mContext = this;
        commons = new Commons(this);
        lv = new LocalVariable(this);
        datasource = new DataSource(this);
    }

    Context mContext;
    private MyTask myTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 连网版统计崩溃
        MobclickAgent.onError(this);
        // The order matters: views must be inflated before init_ctrl and init_set look them up,
        // and init_set creates agent, which agent.sync() below needs.
        setContentView(R.layout.baby_in_school);
        MyApplication.getInstance().addActivity(this);
        init_ctrl();
        init_set();
        initValues();

        agent.sync();
        // Started last, because its onPostExecute writes to the tile labels and the gallery bound
        // above.
        myTask = new MyTask();
        myTask.execute((Void) null);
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
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Decodes the default drawable once into the shared cache, then binds the gallery, the five
     * position dots, the title bar and the module tiles to this listener.
     */
    private void init_ctrl() {
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                R.drawable.dafult);
        memoryCache.put("background_non_load", image);
        images_ga = (Gallery) findViewById(R.id.img_gallery);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        image5 = (ImageView) findViewById(R.id.image5);

        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        // The right button is hidden, although its click listener and its case in onClick remain.
        btn_right.setVisibility(View.GONE);

        btn_left.setBackgroundResource(R.drawable.set_btn_bg);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("幼儿园");
        txt_title.setTextColor(mContext.getResources().getColor(R.color.ziti_green));
        // This is a substring test on the release string, so any release whose text contains "2.1"
        // keeps the default typeface instead of the W5 asset font.
        if (!Build.VERSION.RELEASE.contains("2.1")) {
            Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF");
            txt_title.setTypeface(mFace);
        }
        update = (TextView) findViewById(R.id.update);
        update.setOnClickListener(this);

        txt_title.setTextSize(20);

        Drawable spinner_down = mContext.getResources().getDrawable(R.drawable.spinner_down);
        txt_title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                spinner_down, null);
        txt_title.setOnClickListener(this);

        View view = findViewById(R.id.rela_1);
        view.setOnClickListener(this);
        txt_growup = findViewById(R.id.rela_1);
        txt_growup.setOnClickListener(this);
        txt_growup_time = (TextView) findViewById(R.id.txt_growup_time);

        txt_homework = findViewById(R.id.rela_6);
        txt_homework.setOnClickListener(this);
        txt_homework_time = (TextView) findViewById(R.id.txt_homework_time);

        txt_notice = findViewById(R.id.rela_2);
        txt_notice.setOnClickListener(this);
        txt_notice_time = (TextView) findViewById(R.id.txt_notice_time);

        txt_teach = findViewById(R.id.rela_3);
        txt_teach.setOnClickListener(this);
        txt_teach_time = (TextView) findViewById(R.id.txt_teach_time);

        txt_food = findViewById(R.id.rela_4);
        txt_food.setOnClickListener(this);
        txt_food_time = (TextView) findViewById(R.id.txt_food_time);

        txt_carechild = findViewById(R.id.rela_7);
        txt_carechild.setOnClickListener(this);
        txt_carechild_time = (TextView) findViewById(R.id.txt_carechild_time);
        // The attendance tile has no time label, unlike the other tiles filled in
        // MyTask.onPostExecute.
        txt_record = findViewById(R.id.rela_8);
        txt_record.setOnClickListener(this);

        webview_video = findViewById(R.id.video);
        webview_video.setOnClickListener(this);

    }

    /**
     * Fills the side-menu labels from the values LocalVariable holds, wires the menu buttons and
     * starts fetching the user icon.
     */
    public void init_set() {
        user_name = (TextView) findViewById(R.id.user_name);
        user_name.setText(lv.getUserName());
        user_id = (TextView) findViewById(R.id.user_id);
        user_id.setText(lv.getLoginName());
        sl_name = (TextView) findViewById(R.id.sl_Name);
        sl_name.setText(lv.getSClass());
        cl_name = (TextView) findViewById(R.id.cl_Name);
        cl_name.setText(lv.getSName());
        version_num = (TextView) findViewById(R.id.version_Num);
        version_num.setText(lv.getVersion());
        user_icon = (ImageView) findViewById(R.id.user_icon);
        se_School = (TextView) findViewById(R.id.se_School);
        se_School.setOnClickListener(this);
        clean_cache = (Button) findViewById(R.id.clean_cache);
        clean_cache.setOnClickListener(this);
        feedBack = (Button) findViewById(R.id.feedBack);
        feedBack.setOnClickListener(this);
        agent = new FeedbackAgent(mContext);
        exit = (Button) findViewById(R.id.exit);
        exit.setOnClickListener(this);


        // Fetches the icon off the main thread; the result reaches the UI only through the shared
        // bitmap field and message 1 to handler.
        userIcon_trhead = new Thread() {
            public void run() {
                String url = lv.getUserIconUrl();
                bitmap = lv.getNetBitmap(url);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        userIcon_trhead.start();
    }

    /**
     * Reuses any existing feedback UserInfo and contact map, or creates them if absent, then
     * writes the uid under the "plain" key and stores the info back on the agent.
     */
    private void init_feedback() {
        /* 获取用户uid */
        info = agent.getUserInfo();
        if (info == null) {
            info = new UserInfo();
        }
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        String contact_info = lv.getUid();
        contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
        info.setContact(contact);
        agent.setUserInfo(info);
    }

    private Commons commons;

    /**
     * 获取屏幕宽度，动态设定左侧菜单的宽度
     *
     */
    private void initValues() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen gives menuPadding 216 and a menu width of 864, so
        // leftEdge is -864 and the menu starts fully off-screen to the left while content fills
        // the whole width.
        menuPadding = (int) (0.2f * screenWidth);
        // 主页面
        content = findViewById(R.id.baby_content);
        // 菜单页
        menu = findViewById(R.id.baby_menu);
        menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
        // 左侧菜单的水平方向上的外边距为负的菜单宽度
        menuParams.width = screenWidth - menuPadding;
        leftEdge = -menuParams.width;
        menuParams.leftMargin = leftEdge;
        // 将主页面的宽度设置为手机屏幕的宽度
        content.getLayoutParams().width = screenWidth;
    }

    /**
     * 将屏幕滚动到menu完全显示，只需将leftMargin值设置为0即可。
     *
     */
    private void scrollToMenu() {
        // At 30 px per step from -864, 28 steps reach -24 and the 29th would exceed 0, so it
        // clamps to 0; that is about 28 frames of 20 ms each.
        new ScrollTask().execute(30);
    }

    /**
     * 将屏幕滚动到content完全显示，只需将leftMargin值设置为leftEdge即可。
     *
     */
    private void scrollToContent() {
        new ScrollTask().execute(-30);
    }

    /**
     * 让当前线程睡眠指定的毫秒数。
     *
     * @param millis 指定睡眠的毫秒数
     */
    private void sleep(long millis) {
        // Called only from ScrollTask's background thread, so sleeping here does not block the UI;
        // an interruption just shortens one frame.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description : <p> 处理滚动的异步任务。 </p>
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Integer> {


        /**
         * speed为正数则向右滚动，否则向左滚动。
         */
        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starts from the menu's current margin, so a scroll begun mid-animation continues
            // from where the menu is. The loop ends only when a clamp is hit, so speed must be
            // nonzero; both callers pass 30 or -30.
            int leftMargin = menuParams.leftMargin;
            // 根据传入的速度来滚动界面
            while (true) {
                leftMargin = leftMargin + speed[0];
                if (leftMargin > rightEdge) {
                    leftMargin = rightEdge;
                    break;
                }
                if (leftMargin < leftEdge) {
                    leftMargin = leftEdge;
                    break;
                }
                // Each intermediate margin is applied on the main thread in onProgressUpdate; this
                // thread never sets the layout params itself.
                publishProgress(leftMargin);
                // 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
                sleep(20);
            }

            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            menuParams.leftMargin = leftMargin[0];
            menu.setLayoutParams(menuParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            // Applies the clamped end value (0 or leftEdge), which the loop breaks on before
            // publishing.
            menuParams.leftMargin = leftMargin;
            menu.setLayoutParams(menuParams);
        }

    }

    /**
     * Debounces gallery swipes. Each selection starts a thread that remembers num, sleeps one
     * second and queues loads only if no newer selection has changed num. Example with five
     * photos: settling on 2 queues 2, 1 and 3; settling on 0 queues 0 and 1; settling on 4 queues
     * 4 and 3. A quick pass through 1 and 2 to 3 loads nothing for 1 or 2.
     */
    private void GalleryWhetherStop() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    int index = num;
                    Thread.sleep(1000);
                    if (index == num) {
                        url.add(urls.get(num));
                        if (num != 0 && urls.get(num - 1) != null) {
                            url.add(urls.get(num - 1));
                        }
                        if (num != (urls.size() - 1) && urls.get(num + 1) != null) {
                            url.add(urls.get(num + 1));
                        }
                        Message m = new Message();
                        m.what = 1;
                        mHandler.sendMessage(m);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Last selected gallery position; written in onItemSelected on the main thread and compared by
     * the GalleryWhetherStop threads.
     */
    int num;

    /**
     * Loads one photo: it uses the memory cache first, then the file copy, and otherwise downloads
     * the bytes and saves them to a file. It then decodes at a reduced sample size and caches the
     * bitmap under the hashed URL. Message 0 is sent on a cache hit too, but not when an exception
     * occurs.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(android.graphics.Bitmap bm) {
            super.onPostExecute(bm);
            // The returned bitmap is not used here; the gallery is only redrawn, and the new image
            // arrives through the cache and the adapter refresh from message 0.
            images_ga.invalidate();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                String url = params[0];
                bitmap = memoryCache.get(MyHash.mixHashStr(url));
                if (bitmap == null) {
                    byte[] data = null;
                    boolean isExist = Files.compare(url);
                    if (isExist) {
                        data = Files.readImage(url);
                    } else {
                        Net net = new Net();
                        data = net.downloadResource(BabyInSchool.this, url);
                        Files.saveImage(url, data);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode: it fills outWidth and outHeight without allocating
                    // pixels, so the bitmap it returns is null, and computeSampleSize can pick a
                    // scale before the real decode below.
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                            options);
                    options.inJustDecodeBounds = false;
                    int MAX_SIZE = 128592;
                    options.inSampleSize = Utils.computeSampleSize(options, -1,
                            MAX_SIZE);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                            options);
                    memoryCache.put(MyHash.mixHashStr(url), bitmap);
                }
                Message m = new Message();
                m.what = 0;
                mHandler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Daemon timer, so its thread does not keep the process alive. Its task only posts message 3,
     * because gallery changes must happen on the main thread. It is scheduled once in
     * MyTask.onPostExecute and cancelled in onDestroy.
     */
    public final Timer timer = new Timer(true);
    public final TimerTask task = new TimerTask() {
        public void run() {
            mHandler.sendEmptyMessage(3);
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first Back event, so holding the key does not
        // toggle the menu repeatedly; returning true keeps the default Back behaviour from also
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When the menu is open, Back slides it shut instead of leaving the screen.
            if (!isMenuHidden) {

                scrollToContent();
                isMenuHidden = true;
            } else {
                finish();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Tiles rela_1 to rela_7 open BabyInSchoolInfo with moduleId set to the tile's number as a
        // string; rela_8 opens attendance and video opens the web video screen.
        switch (v.getId()) {
            case R.id.rela_1:
                Intent go1 = new Intent(mContext, BabyInSchoolInfo.class);
                go1.putExtra("moduleId", "1");
                startActivity(go1);
                break;
            case R.id.rela_6:
                Intent go6 = new Intent(mContext, BabyInSchoolInfo.class);
                go6.putExtra("moduleId", "6");
                startActivity(go6);
                break;
            case R.id.rela_2:
                Intent go2 = new Intent(mContext, BabyInSchoolInfo.class);
                go2.putExtra("moduleId", "2");
                startActivity(go2);
                break;
            case R.id.video:
                Intent goVideo = new Intent(mContext, WebViewVideo.class);
                startActivity(goVideo);
                break;
            case R.id.rela_3:
                Intent go3 = new Intent(mContext, BabyInSchoolInfo.class);
                go3.putExtra("moduleId", "3");
                startActivity(go3);
                break;
            case R.id.rela_4:
                Intent go4 = new Intent(mContext, BabyInSchoolInfo.class);
                go4.putExtra("moduleId", "4");
                startActivity(go4);
                break;
            case R.id.rela_7:
                Intent go7 = new Intent(mContext, BabyInSchoolInfo.class);
                go7.putExtra("moduleId", "7");
                startActivity(go7);
                break;
            case R.id.rela_8:
                Intent go8 = new Intent(mContext, AttendanceRecord.class);
                startActivity(go8);
                break;

            case R.id.txt_title:

                lv.showWindow(v, 0, 2);
                break;
            case R.id.btn_left:
                // The flag flips as soon as the slide starts, not when ScrollTask finishes, and
                // onKeyDown reads the same flag.
                if (isMenuHidden) {
                    scrollToMenu();
                    isMenuHidden = false;
                } else {

                    scrollToContent();
                    isMenuHidden = true;
                }
                break;
            case R.id.btn_right:
                // The static flag is set before BaseCalendar starts so the calendar can read it
                // when it opens.
                Constants.CalendarFlag = 2;
                Intent go_cal = new Intent(mContext, BaseCalendar.class);
                startActivity(go_cal);
                break;
            case R.id.se_School:
                Intent go_selSchool = new Intent(mContext, SelSchoolAct.class);
                startActivity(go_selSchool);
                break;
            case R.id.update:
                UmengUpdateAgent.forceUpdate(mContext);
                break;
            case R.id.feedBack:
                agent.startFeedbackActivity();
                // The uid is written into the feedback contact data right after the feedback
                // screen is launched.
                init_feedback();
                break;
            case R.id.clean_cache:
                // Deletes the drametro folder on external storage, shows the toast, then clears
                // the app databases.
                String cache = Environment.getExternalStorageDirectory() + "/drametro";
                DataCleanManager.cleanCustomCache(cache);
                Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
                DataCleanManager.cleanDatabases(mContext);
                break;
            case R.id.exit:
                // Opens the login screen and turns off auto-login; this screen itself is not
                // finished here.
                Intent intent = new Intent(mContext, LoginAct.class);
                startActivity(intent);
                lv.setAutoLogin(false);
                break;
            default:
                break;
        }
    }

    /**
     * @Description : <p> 后台获取首页信息，并初始化图片轮播 </p>
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the main thread before the fetch and builds the request from the stored uid,
         * sid, cid and login flag.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            map.put("method", "getIndexInfo&");
            map.put("uid", "uid=" + lv.getUid() + "&");
            map.put("sid", "sid=" + lv.getSid() + "&");
            map.put("cid", "cid=" + lv.getCid() + "&");
            map.put("hvLogin", "hvLogin=" + lv.getHvLogin());
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The network call runs off the main thread; imageList may be null, which
            // onPostExecute checks before building the gallery.
            imageList = datasource.getIndexInfo(map);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The ImageBean.str indexes map to modules in this order: 0 growth, 1 notice, 2
            // teaching, 3 food, 4 homework, 5 child care. The labels are set even when imageList
            // is null.
            txt_growup_time.setText(ImageBean.str[0]);
            txt_homework_time.setText(ImageBean.str[4]);
            txt_notice_time.setText(ImageBean.str[1]);
            txt_teach_time.setText(ImageBean.str[2]);
            txt_food_time.setText(ImageBean.str[3]);
            txt_carechild_time.setText(ImageBean.str[5]);
            if (imageList != null) {
                int len = imageList.size();
                for (int i = 0; i < len; i++) {
                    // WIDTH and HEIGHT are the pixel sizes for a 304×188 dp box, and the URL asks
                    // for twice those; for example, 608 and 376 px give "&w=1216&h=752&crop=1".
                    int WIDTH = DensityUtil.dip2px(mContext, 304f);
                    int HEIGHT = DensityUtil.dip2px(mContext, 188f);
                    urls.add(imageList.get(i).getUrl() + "&w="
                            + WIDTH * 2 + "&h=" + HEIGHT * 2 + "&crop="
                            + 1);
                }
                Log.i("urls", ":" + urls.size());
                imageAdapter = new ImageAdapter(urls, BabyInSchool.this);
                images_ga.setAdapter(imageAdapter);
                // The first tick comes three seconds after the gallery is filled, and then every
                // three seconds.
                timer.schedule(task, 3000, 3000);
                images_ga
                        .setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {

                                // Only positions 0 to 4 have dots; a higher position matches no
                                // case and leaves the dots as they were.
                                switch (position) {
                                    case 0:
                                        image1.setImageResource(R.drawable.red_poit);
                                        image2.setImageResource(R.drawable.green_poit);
                                        image3.setImageResource(R.drawable.green_poit);
                                        image4.setImageResource(R.drawable.green_poit);
                                        image5.setImageResource(R.drawable.green_poit);
                                        break;
                                    case 1:
                                        image1.setImageResource(R.drawable.green_poit);
                                        image2.setImageResource(R.drawable.red_poit);
                                        image3.setImageResource(R.drawable.green_poit);
                                        image4.setImageResource(R.drawable.green_poit);
                                        image5.setImageResource(R.drawable.green_poit);
                                        break;
                                    case 2:
                                        image1.setImageResource(R.drawable.green_poit);
                                        image2.setImageResource(R.drawable.green_poit);
                                        image3.setImageResource(R.drawable.red_poit);
                                        image4.setImageResource(R.drawable.green_poit);
                                        image5.setImageResource(R.drawable.green_poit);
                                        break;
                                    case 3:
                                        image1.setImageResource(R.drawable.green_poit);
                                        image2.setImageResource(R.drawable.green_poit);
                                        image3.setImageResource(R.drawable.green_poit);
                                        image4.setImageResource(R.drawable.red_poit);
                                        image5.setImageResource(R.drawable.green_poit);
                                        break;
                                    case 4:
                                        image1.setImageResource(R.drawable.green_poit);
                                        image2.setImageResource(R.drawable.green_poit);
                                        image3.setImageResource(R.drawable.green_poit);
                                        image4.setImageResource(R.drawable.green_poit);
                                        image5.setImageResource(R.drawable.red_poit);
                                        break;
                                }
                                // Both counters follow the real selection, so a manual swipe also
                                // resets where the auto-advance continues from, before the
                                // debounce thread starts.
                                num = position;
                                galleryIndex = position;
                                Log.i("garrley动画", "ItemSelected==" + position);
                                GalleryWhetherStop();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                images_ga
                        .setOnItemClickListener(new Gallery.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Log.i("点击事件", ":" + position);
                                Intent go_photo = new Intent(
                                        BabyInSchool.this,
                                        PhotoDetilInfo.class);
                                // Every photo opens the detail screen with albumId 0, whatever its
                                // position.
                                go_photo.putExtra("albumId", 0);
                                startActivity(go_photo);
                            }
                        });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running gets no onPostExecute, so nothing schedules on the cancelled timer
        myTask.cancel(false);
        timer.cancel();
        System.gc();
    }

    /**
     * The isRecycled check makes repeated calls no-ops on the user-icon bitmap.
     */
    protected void distoryBitmap() {
        System.out.println("BabyInfo回收BatMap");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /**
     * Walks the view tree depth-first, detaching each background drawable's callback, and removes
     * a group's children only after each child has been handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


}
