package com.drametro.parent.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.drametro.listview.MListView;
import com.drametro.parent.*;
import com.drametro.parent.adapter.CommonsAdapter;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.*;

import java.io.*;
import java.time.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The kindergarten home (BabyInSchool), its module lists, post details and attendance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KindergartenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BabyInSchool home;
	private ActivityController<BabyInSchool> homeScreen;

	@After
	public void stopTimer() {
		// The timer runs on its own thread, so without cancelling it, its steps keep being posted
		// after the test has ended.
		if (home != null) home.timer.cancel();
	}

	/** 16 ms frames, task by task: the Gallery's fling reposts itself until the clock moves. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// At most 500 frames: 8 s on the shadow clock and at least 10 s of real time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// The main looper runs task by task within each frame, so a fling that reposts itself
			// can run only until the clock stops moving, and then it waits for the next frame.
			for (int k = 0; k < 50; k++) shadowOf(Looper.getMainLooper()).runOneTask();
			// Real time lets the loader threads and the timer thread get on.
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Logs in as LoginAct does, stores school and class as SelSchoolAct does. */
	void login(String name, String password, String sid, String cid) {
		TestServer.get();
		DataSource ds = new DataSource(app);
		assertTrue(ds.login(name, password).startsWith("1#"));
		ds.getSchool();
		LocalVariable lv = new LocalVariable(app);
		lv.setSid(sid);
		lv.setCid(cid);
		lv.setSClass(sid.equals("11") ? "阳光幼儿园" : "星星幼儿园");
		lv.setSName(cid.equals("101") ? "小一班" : "中二班");
	}

	void zhangsan() {
		login("zhangsan", "123456", "11", "101");
	}

	/** The home as the title menu opens it (no extras), filled by getIndexInfo. */
	BabyInSchool openHome() throws Exception {
		// There are no extras, as when the title menu opens the home.
		homeScreen = Robolectric.buildActivity(BabyInSchool.class, new Intent(app, BabyInSchool.class)).setup();
		home = homeScreen.get();
		TextView time = home.findViewById(R.id.txt_growup_time);
		// The growth-record time is filled only once getIndexInfo has answered.
		waitFor(() -> time.getText().length() > 0);
		return home;
	}

	/**
	 * Opens another screen. The home's auto-advance stops first and a step it already posted runs
	 * out: setup() idles without moving the clock, and a Gallery step would fling there forever.
	 */
	<T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		if (home != null) {
			home.timer.cancel();
			// A step that the timer thread is already running still posts to the main looper, so
			// this gives it the time to do so before the looper is drained.
			Thread.sleep(50);
			// This drains with the clock moving, unlike setup(), so a pending fling comes to rest.
			waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "Y-M-D" of a day before today, as the server writes it, and a time. */
	static String at(int daysAgo, String time) {
		LocalDate d = LocalDate.now().minusDays(daysAgo);
		// Month and day are not zero-padded, so 5 March 2024 with " 9:12:05" gives "2024-3-5
		// 9:12:05".
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + time;
	}

	static String dots(Activity a) {
		String s = "";
		for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5}) {
			int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
			// Red marks the current photo, so "Rgggg" means the first of five is shown, and any
			// other drawable gives "?".
			s += res == R.drawable.red_poit ? "R" : res == R.drawable.green_poit ? "g" : "?";
		}
		return s;
	}

	/** The Gallery has come to rest with that photo in its middle. */
	static boolean shows(Gallery g, int position) {
		View v = g.getSelectedView();
		// The view's left and right edges add up to the Gallery's width only when it sits centred:
		// a 720 px Gallery with the view at 200..520 gives 720.
		return g.getSelectedItemPosition() == position && v.getLeft() + v.getRight() == g.getWidth();
	}

	static Bitmap cached(String url) {
		// The memory cache is keyed by the mixHashStr of the full URL, including its size query.
		return BabyInSchool.memoryCache.get(MyHash.mixHashStr(url));
	}

	@Test
	public void homeShowsModuleTimesAndMovingClassPhotos() throws Exception {
		int port = TestServer.fresh().port();
		zhangsan();
		// Photo 2 of the gallery (post 7) already lies in the file cache: it must come from there.
		String size = "_big.png&w=" + DensityUtil.dip2px(app, 304f) * 2 + "&h=" + DensityUtil.dip2px(app, 188f) * 2 + "&crop=1";
		// Photo 2 differs from photo 1 only in its file name.
		String url0 = "http://127.0.0.1:" + port + "/pic?f=red" + size, url1 = url0.replace("red_", "green_");
		new File(Constants.MSMK_CACHE_PATH).mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap yellow = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		// At 40 px wide, this yellow image can be told apart from the 160 px pictures the server
		// sends.
		yellow.eraseColor(0xffffd600);
		yellow.compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.saveImage(url1, png.toByteArray());

		BabyInSchool a = openHome();
		assertEquals("Rgggg", dots(a));
		// The newest post of each module (seed: days before today and time).
		assertEquals(at(0, " 9:12:05") + at(0, " 8:30:00") + at(2, " 14:00:00") + at(1, " 7:50:10") + at(1, " 16:40:00")
				+ at(2, " 11:30:00"), text(a, R.id.txt_growup_time) + text(a, R.id.txt_notice_time) + text(a, R.id.txt_teach_time)
				+ text(a, R.id.txt_food_time) + text(a, R.id.txt_homework_time) + text(a, R.id.txt_carechild_time));

		Gallery g = a.findViewById(R.id.img_gallery);
		assertEquals(5, g.getCount());
		// The shown photo loads from the network (and is saved), its neighbour from the file cache;
		// the Gallery shows what the memory cache holds.
		waitFor(() -> cached(url0) != null && cached(url1) != null);
		assertEquals(160, cached(url0).getWidth());
		// The photo loaded from the network must also have been written to the file cache.
		assertTrue(Files.compare(url0));
		assertEquals(40, cached(url1).getWidth());
		// The child at minus the first visible position is the view of position 0.
		waitFor(() -> ((BitmapDrawable) ((ImageView) g.getChildAt(-g.getFirstVisiblePosition())).getDrawable()).getBitmap() == cached(url0));
		Screens.png(a, "kindergarten_home");

		// It moves on by itself (the first tick 3 s after loading), the dots following.
		waitFor(() -> shows(g, 1));
		assertEquals("gRggg", dots(a));
		// With the timer stopped, each step runs only when the task is run below, so the order can
		// be checked and the wrap after the last photo seen.
		a.timer.cancel();
		for (String expected : new String[] {"ggRgg", "gggRg", "ggggR", "Rgggg"}) {
			a.task.run();
			waitFor(() -> shows(g, expected.indexOf('R')) && dots(a).equals(expected));
		}
		// A swipe three photos on: the next steps go on from there and wrap after the last.
		int step = g.getSelectedView().getWidth() + DensityUtil.dip2px(app, 6f);
		long t = SystemClock.uptimeMillis();
		// There are 13 events 50 ms apart: a down at x 300, moves that reach 300 - 3·step by k =
		// 10, two still moves, then the up. With a step of 200, x goes 300, 240, …, -300 and holds
		// there, so the swipe ends slow and does not fling past photo 3.
		for (int k = 0; k <= 12; k++)
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, k == 0 ? MotionEvent.ACTION_DOWN : k == 12
					? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - 3 * step * Math.min(k, 10) / 10, 90, 0));
		waitFor(() -> shows(g, 3) && dots(a).equals("gggRg"));
		for (String expected : new String[] {"ggggR", "Rgggg"}) {
			a.task.run();
			waitFor(() -> shows(g, expected.indexOf('R')) && dots(a).equals(expected));
		}

		g.performItemClick(g.getSelectedView(), 0, 0); // all class photos
		Intent photos = shadowOf(a).getNextStartedActivity();
		// Position 0 opens the album list with albumId 0, and -1 would mean the extra is missing.
		assertEquals(PhotoDetilInfo.class.getName() + 0, photos.getComponent().getClassName() + photos.getIntExtra("albumId", -1));
	}

	@Test
	public void leftHomeStopsItsAutoAdvance() throws Exception {
		zhangsan();
		// TimerTask.scheduledExecutionTime is the time of the task's latest actual run, so an
		// unchanged value means it never ran again.
		long scheduled = openHome().task.scheduledExecutionTime();
		homeScreen.pause().stop().destroy();
		Thread.sleep(4000); // past the first step, 3 s after loading
		assertEquals(scheduled, home.task.scheduledExecutionTime());
	}

	@Test
	public void sideMenuAndTitleMenu() throws Exception {
		zhangsan();
		BabyInSchool a = openHome();
		LinearLayout.LayoutParams menu = (LinearLayout.LayoutParams) a.findViewById(R.id.baby_menu).getLayoutParams();
		// The menu's closed margin is read from the layout, so the test does not depend on its
		// value.
		int hidden = menu.leftMargin;
		a.findViewById(R.id.btn_left).performClick();
		waitFor(() -> menu.leftMargin == 0);
		assertEquals("zhangsan 小一班", text(a, R.id.user_id) + " " + text(a, R.id.cl_Name));
		// Back closes the menu and stays on the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> menu.leftMargin == hidden);
		assertFalse(a.isFinishing());

		// The title menu offers the two other screens.
		a.findViewById(R.id.txt_title).performClick();
		ListView groups = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		// Item 1 of the title menu is the parents' notes.
		groups.performItemClick(null, 1, 1);
		assertEquals(ParentNotes.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void drag(ListView list, int fromY, int toY) {
		// All four events share one timestamp; the first, short move starts the drag before the
		// long one.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void moduleListsPageAndSayWhenEmpty() throws Exception {
		zhangsan();
		BabyInSchool a = openHome();
		// The six tiles map in order to the module ids 1, 2, 3, 4, 6 and 7, which are checked
		// through "123467".
		int[] tiles = {R.id.rela_1, R.id.rela_2, R.id.rela_3, R.id.rela_4, R.id.rela_6, R.id.rela_7};
		Intent[] lists = new Intent[6];
		for (int i = 0; i < 6; i++) {
			lists[i] = clicked(a, tiles[i]);
			assertEquals(BabyInSchoolInfo.class.getName() + "123467".charAt(i),
					lists[i].getComponent().getClassName() + lists[i].getStringExtra("moduleId"));
		}
		BabyInSchoolInfo info = open(BabyInSchoolInfo.class, lists[0]);
		MListView list = info.findViewById(R.id.School_infos_list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals("成长记录", text(info, R.id.txt_title));
		assertEquals("今天的成长", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		long throttle = Constants.REFRESH_TIME;
		// A throttle of 0 lets pulls that follow each other closely reach the server. It is a
		// static, so it is restored in finally for the other tests.
		Constants.REFRESH_TIME = 0;
		try {
			// Pull down: nothing newer, the rows stay and the header closes again.
			View header = list.getChildAt(0);
			drag(list, 100, 1100);
			// A negative top padding on the header means it has closed again.
			waitFor(() -> header.getPaddingTop() < 0);
			// Pull up at the end: nothing older.
			list.setSelection(list.getCount() - 1);
			waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			// The last child is the footer, and tapping it asks for older posts.
			list.getChildAt(list.getChildCount() - 1).performClick();
			waitFor(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
			// The count leaves out the header and the footer: 4 posts.
			assertEquals(4, list.getAdapter().getCount() - 2);
		} finally {
			Constants.REFRESH_TIME = throttle;
		}

		// A module without posts: lisi's second class has no teaching plan.
		login("lisi", "654321", "12", "201");
		// The moduleId 3 intent from zhangsan's home is reused for lisi.
		BabyInSchoolInfo empty = open(BabyInSchoolInfo.class, lists[2]);
		waitFor(() -> "本日没有数据".equals(ShadowToast.getTextOfLatestToast()));
		// A module without posts leaves the list with no adapter at all.
		assertNull(((ListView) empty.findViewById(R.id.School_infos_list)).getAdapter());
		// A comment sent on the third row of another screen's list reaches this empty one too: no crash.
		app.sendBroadcast(new Intent(Constants.ACTION).putExtra("position", 2).putExtra("moduleId", "1").putExtra("id", "3"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A post as DataSource reads it; its date is null when the server gives it no time. */
	static ParentBean post(String moduleId, String date) {
		ParentBean p = new ParentBean();
		p.setId("1");
		p.setModuleId(moduleId);
		p.setTitle("标题");
		p.setContent("内容");
		p.setCommentNum("2");
		p.setView("0");
		p.setCdate(date);
		return p;
	}

	@Test
	public void moduleRowReusedForAPostOfAnotherModuleOrWithoutTime() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter is built for module 7. Row 0 is a module 7 post and row 1 a module 1 post
		// with no date.
		CommonsAdapter adapter = new CommonsAdapter(a, new ArrayList<>(Arrays.asList(post("7", "今天"), post("1", null))), "7");
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.commentNum).getVisibility()); // child care takes no comments
		// Row 1 reuses row 0's view, so it has to reset the comment count's visibility and the
		// date that row 0 set.
		assertSame(row, adapter.getView(1, row, null));
		assertEquals(View.VISIBLE, row.findViewById(R.id.commentNum).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.txt_year)).getText().toString());
	}

	/** A long post's "more" opens its details: text, or HTML in the WebView when the style is html. */
	ShowDetilInfo details(String moduleId) throws Exception {
		Intent intent = new Intent(app, BabyInSchoolInfo.class).putExtra("moduleId", moduleId);
		BabyInSchoolInfo info = open(BabyInSchoolInfo.class, intent);
		ListView list = info.findViewById(R.id.School_infos_list);
		// Child 0 is the pull header, so the first post is child 1.
		waitFor(() -> list.getChildCount() > 1); // the first post is the long one
		list.getChildAt(1).findViewById(R.id.more_img).performClick();
		ShowDetilInfo d = open(ShowDetilInfo.class, shadowOf(info).getNextStartedActivity());
		View text = d.findViewById(R.id.txt_detil_info);
		// The text view is either hidden, when the WebView is used, or filled.
		waitFor(() -> text.getVisibility() == View.GONE || ((TextView) text).getText().length() > 0);
		return d;
	}

	@Test
	public void postDetailsShowTextOrHtml() throws Exception {
		zhangsan();
		ShowDetilInfo text = details("7"); // child care: a long text post
		String whole = text(text, R.id.txt_detil_info);
		assertTrue(whole.startsWith("春季气温变化大") && whole.endsWith("同时告知班级老师。"));
		assertEquals(View.GONE, text.findViewById(R.id.web_detil_info).getVisibility());

		ShowDetilInfo html = details("4"); // food: a long html post
		assertEquals(View.GONE, html.findViewById(R.id.txt_detil_info).getVisibility());
		WebView web = html.findViewById(R.id.web_detil_info);
		assertEquals(View.VISIBLE, web.getVisibility());
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.startsWith("<html><body><h3>本周食谱</h3><p>周一") && page.contains("天天开心！"));
	}

	/** How many of zhangsan's seeded attendance days (days before today) fall in that month. */
	static int recordsIn(int year, int month) {
		int n = 0;
		for (int ago : new int[] {0, 1, 2, 3, 6, 33, 34, 62})
			n += LocalDate.now().minusDays(ago).withDayOfMonth(1).equals(LocalDate.of(year, month, 1)) ? 1 : 0;
		return n;
	}

	@Test
	public void attendanceStepsThroughMonths() throws Exception {
		zhangsan();
		AttendanceRecord a = open(AttendanceRecord.class, clicked(openHome(), R.id.rela_8));
		ListView list = a.findViewById(R.id.record_list);
		int year = LocalDate.now().getYear(), month = LocalDate.now().getMonthValue();
		int rows = recordsIn(year, month);
		// The row count is compared with the child count, so every row of the month must be on
		// screen.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
		assertEquals(year + "/" + month, shown(a));
		// The oldest day of the month comes first; today's single check-in fills one column.
		View last = list.getChildAt(rows - 1);
		assertEquals(at(0, ""), ((TextView) last.findViewById(R.id.record_date)).getText().toString());
		GridView times = last.findViewById(R.id.record_gridview);
		assertEquals("8:05", times.getAdapter().getItem(0));
		assertEquals(1, times.getNumColumns());

		// Back to December of the year before; a month without records shows none, also after one with.
		for (int m = month - 1; m >= 0; m--) {
			int y = m == 0 ? year - 1 : year, mm = m == 0 ? 12 : m;
			step(a, R.id.attendance_left, recordsIn(y, mm));
			assertEquals(y + "/" + mm, shown(a));
		}
		// Forward again into this year, and no further than this month.
		for (int m = 1; m <= month; m++) step(a, R.id.attendance_right, recordsIn(year, m));
		assertEquals(year + "/" + month, shown(a));
		// A step past this month keeps the same month and the same rows.
		step(a, R.id.attendance_right, rows);
		assertEquals("下个月还没到！", ShadowToast.getTextOfLatestToast());
		assertEquals(year + "/" + month, shown(a));
	}

	/** The month shown, "Y/M" (the month is shown as two digits). */
	static String shown(Activity a) {
		String m = text(a, R.id.attendance_month);
		// For example "03" is shown and parsed to 3.
		assertEquals(2, m.length());
		return text(a, R.id.attendance_year) + "/" + Integer.parseInt(m);
	}

	/** Taps an arrow and waits, as the progress dialog makes a user wait, for the month's rows. */
	static void step(AttendanceRecord a, int arrow, int rows) throws Exception {
		a.findViewById(arrow).performClick();
		ListView list = a.findViewById(R.id.record_list);
		// Rows count only once the progress dialog is gone, so the previous month's list is not
		// mistaken for this one.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
	}

	@Test
	public void videoEntryOpensTheLiveVideo() throws Exception {
		zhangsan();
		assertEquals(WebViewVideo.class.getName(), clicked(openHome(), R.id.video).getComponent().getClassName());
	}
}
