/*
 * Robolectric tests for the home feed, Main, and the screens it opens. login() leaves a session
 * and zhangsan's school and class stored; start() builds Main with intent extras and waits for its
 * first load; the helpers then read rows, pictures and started intents. Main's list puts a header
 * before the posts and a footer after them, which is why rows() and row() shift every count and
 * position by those two items. pull() sends drag gestures that page in newer or older posts. The
 * fields main and last carry the screen under test and the last started intent from one helper to
 * the next.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.TestServer;
import com.drametro.parent.data.M_database;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home feed (Main), its paging, side menu, title menu and calendar, against the school's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class MainTest {
	/**
	 * Shares the screens' stored values, so tests can set the auto-login and check it after exit.
	 */
	private final LocalVariable lv = new LocalVariable(RuntimeEnvironment.getApplication());
	/**
	 * Replaced by every start(); row and picture helpers always read the latest Main.
	 */
	private Main main;
	/**
	 * Set by started(), so a test can go on to build the screen that intent names (calendar, then
	 * Main for a day).
	 */
	private Intent last;

	/** Logs zhangsan in as LoginAct does and keeps his only school and class as SelSchoolAct does. */
	private void login() {
		TestServer.get();
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		// Success is given as this exact "1#"-prefixed message.
		assertEquals("1#登录成功！", ds.login("zhangsan", "123456"));
		ds.getSchool();
		lv.setSClass("阳光幼儿园");
		lv.setSName("小一班");
		lv.setSid("11");
		lv.setCid("101");
	}

	/** Lets background work and the UI run until done holds (at most about 10 s), and asserts it. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			// idleFor moves the looper clock 20 ms as well, so delayed posts such as slides and
			// animations run. 200 rounds with 50 ms sleeps allow about 10 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(done.getAsBoolean());
	}

	/** Main with LoginAct's extras (date "" and flag "true") or others; waits for its first load. */
	private void start(Intent i) throws InterruptedException {
		main = Robolectric.buildActivity(Main.class, i).setup().get();
		// Waits for posts or for a toast, because a day without posts leaves the adapter null and
		// only shows a toast.
		waitFor(() -> rows() > 0 || ShadowToast.getLatestToast() != null);
	}

	private void start(String date, String flag) throws InterruptedException {
		start(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("sid", "11")
				.putExtra("cid", "101").putExtra("date", date).putExtra("flag", flag));
	}

	private ListView list() {
		return main.findViewById(R.id.list_baby_grow);
	}

	/** Posts in the feed (the list's header and footer aside), and the on-screen row of post i. */
	private int rows() {
		// The header and footer are adapter items: an adapter count of 12 means 10 posts; a
		// missing adapter means 0.
		return list().getAdapter() == null ? 0 : list().getAdapter().getCount() - 2;
	}

	private View row(int i) {
		// Post i sits at adapter position i + 1 after the header; subtracting the first visible
		// position gives the child index. For example, with first visible 5, post 8 is child 4.
		return list().getChildAt(i + 1 - list().getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Width of the loaded picture a visible ImageView shows (the server's: 160 big, 80 small, 48 avatars). */
	private static int picture(View v, int id) {
		ImageView iv = v.findViewById(id);
		// -1 while the view is hidden or still holds no bitmap, so waitFor keeps polling until the
		// picture has loaded.
		return iv.isShown() && iv.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.style_img)).getDrawable()).getCreatedFromResId();
	}

	/** The screen an activity started last, with those extras. */
	private String started(Activity a, String... extras) {
		// Takes the intent off the queue; each call returns the next started screen. An absent
		// string extra is appended as "null", as the expected strings show.
		last = shadowOf(a).getNextStartedActivity();
		String s = last.getComponent().getShortClassName();
		for (String e : extras) s += " " + last.getStringExtra(e);
		return s;
	}

	private void scrollTo(int i) throws InterruptedException {
		list().setSelection(i);
		// setSelection takes effect on the next layout, so this waits until post i is really on
		// screen.
		waitFor(() -> list().getFirstVisiblePosition() <= i && list().getLastVisiblePosition() >= i);
	}

	/** Pulls the list down at its top or up at its end. */
	private void pull(boolean down) throws InterruptedException {
		scrollTo(down ? 0 : list().getCount() - 1);
		// Pulling down drags from y 300 to 1300 at the top; pulling up drags from 2000 to 1000 at
		// the end, in ten moves 10 ms apart and an up at 120 ms.
		int from = down ? 300 : 2000, to = down ? 1300 : 1000;
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, from, 0));
		for (int k = 1; k <= 10; k++)
			list().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 300, from + (to - from) * k / 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, to, 0));
	}

	/** A parents' record saved as RecordChild saves it: the newest post of the class. */
	private void saveRecord(String title) throws Exception {
		// Each value already holds its query name and trailing '&', and the title is URL-encoded
		// as UTF-8 so its Chinese text travels intact.
		new DataSource(RuntimeEnvironment.getApplication()).saveParentsRecord(Map.of("method", "saveParentsRecord&",
				"uid", "uid=" + lv.getUid() + "&", "sid", "sid=11&", "cid", "cid=101&", "hvLogin", "hvLogin=" + lv.getHvLogin() + "&",
				"photoIdList", "", "photoUrlList", "", "content", "content=&", "title", "title=" + URLEncoder.encode(title, "UTF-8")));
	}

	@Test
	public void feedShowsThePostsOfTheClass() throws Exception {
		TestServer.fresh();
		login();
		start("", "true");
		assertEquals(10, rows());
		View record = row(0), photo = row(1), text = row(2), one = row(4);
		// The four rows each wait for their own picture: 80 for small photos, 160 for a big one,
		// 48 for an avatar.
		waitFor(() -> picture(record, R.id.p_imageview2) == 80 && picture(photo, R.id.content5) == 160
				&& picture(text, R.id.head_icon) == 48 && picture(one, R.id.p_imageview111) == 80);
		// a parents' record with two photos, under the date header
		assertEquals("今天 周末去公园 周末和宝宝一起去公园放风筝，宝宝很开心。 张小明妈妈  20:15:33 1",
				String.join(" ", text(record, R.id.txt_year), text(record, R.id.title), text(record, R.id.content),
						text(record, R.id.writer), text(record, R.id.wri_time), text(record, R.id.commentNum)));
		assertEquals(R.drawable.parent_ic, icon(record));
		assertEquals(80, picture(record, R.id.p_imageview1));
		// a class photo shows its photo in place of the text; same day: no date header
		assertEquals(R.drawable.style_class_photo, icon(photo));
		assertFalse(photo.findViewById(R.id.content).isShown() || photo.findViewById(R.id.baby_up_top).isShown());
		assertFalse(text.findViewById(R.id.linear_moduleId9).isShown());
		assertEquals("昨天", text(one, R.id.txt_year));
		System.out.println("Feed: " + Screens.png(main, "feed"));
		// a long text offers "more" with its length, which opens the whole text
		scrollTo(9);
		// "209" is the long text's length, shown on its "more" control.
		assertEquals("本周食谱 209", text(row(8), R.id.title) + " " + text(row(8), R.id.more_img));
		row(8).findViewById(R.id.more_img).performClick();
		// The details screen gets moduleId 4 and contentId 6 as string extras.
		assertEquals(".ui.ShowDetilInfo 4 6", started(main, "moduleId", "contentId"));
	}

	@Test
	public void anotherFlagSlidesFromTheLoadingViewAndADayWithoutPostsShowsNoData() throws Exception {
		login();
		start("", "false");
		View loading = main.findViewById(R.id.main_loading), content = main.findViewById(R.id.main_content);
		// Flag "false" slides the content in from the loading view: content at left 0 and the
		// loading view at width 0.
		waitFor(() -> content.getLeft() == 0 && loading.getWidth() == 0 && rows() == 10);
		// A date with no posts gives the no-data toast and leaves the adapter unset.
		start("2000-1-1", "true");
		assertEquals("本日没有数据", ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());
	}

	@Test
	public void pullingPagesOlderPostsBelowAndNewerAbove() throws Exception {
		TestServer.fresh();
		login();
		start("", "true");
		pull(false);
		// The first pull up adds a second page of 10, giving 20.
		waitFor(() -> rows() == 20);
		assertEquals("春季育儿小知识", main.listData.get(10).getTitle());
		// more than four photos: four shown, "more" with their count opens them all
		scrollTo(12);
		assertEquals("周末手工 5", text(row(11), R.id.title) + " " + text(row(11), R.id.more_img));
		assertTrue(row(11).findViewById(R.id.p_imageview4).isShown());
		row(11).findViewById(R.id.more_img).performClick();
		assertEquals(".ui.More_Image 9 14", started(main, "moduleId", "contentId"));
		// within Constants.REFRESH_TIME (real time) of the last request a pull only ends
		Thread.sleep(Constants.REFRESH_TIME + 100);
		pull(false);
		// The third page holds only 6 posts, giving 26; a fourth pull finds nothing.
		waitFor(() -> rows() == 26);
		assertEquals("第一次上台", main.listData.get(25).getTitle());
		Thread.sleep(Constants.REFRESH_TIME + 100);
		pull(false);
		waitFor(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(26, rows());

		saveRecord("新的记录");
		Thread.sleep(Constants.REFRESH_TIME + 100);
		// The record saved just before is now the newest post, so pulling down adds it on top: 27
		// rows, new post first.
		pull(true);
		waitFor(() -> rows() == 27);
		assertEquals("新的记录 周末去公园", text(row(0), R.id.title) + " " + text(row(1), R.id.title));
		saveRecord("又一条记录");
		// Pulled at once after the previous request, so within REFRESH_TIME: the list stays at 27
		// and the header closes again (negative top padding).
		pull(true);
		Thread.sleep(1000);
		waitFor(() -> rows() == 27 && list().getChildAt(0).getPaddingTop() < 0);
	}

	@Test
	public void sideMenuShowsTheUserAndItsItemsWork() throws Exception {
		login();
		start("", "true");
		View menu = main.findViewById(R.id.main_menu), content = main.findViewById(R.id.main_content);
		main.findViewById(R.id.btn_left).performClick();
		// The menu has slid in when it sits at left 0, the content is pushed right by its width,
		// and the avatar has loaded.
		waitFor(() -> menu.getLeft() == 0 && content.getLeft() == menu.getWidth() && picture(menu, R.id.user_icon) == 48);
		assertEquals("张小明妈妈 zhangsan 阳光幼儿园 小一班 版本：1.0", String.join(" ", text(menu, R.id.user_name),
				text(menu, R.id.user_id), text(menu, R.id.sl_Name), text(menu, R.id.cl_Name), text(menu, R.id.version_Num)));
		main.findViewById(R.id.update).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.feedBack).performClick();
		assertEquals("暂无法提交反馈", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.se_School).performClick();
		assertEquals(".ui.SelSchoolAct", started(main));

		// A file in the picture cache and a database file; cleaning must remove both, so their
		// counts add to 0.
		File cached = new File(Environment.getExternalStorageDirectory() + "/drametro/picture");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		new M_database(main).getWritableDatabase().close();
		main.findViewById(R.id.clean_cache).performClick();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cached.getParentFile().list().length + main.databaseList().length);

		lv.setAutoLogin(true);
		main.findViewById(R.id.exit).performClick();
		assertEquals(".ui.LoginAct", started(main));
		// Exit clears auto-login and the stored sid and cid, so the concatenation is "false" + ""
		// + "", which is "false".
		assertEquals("false", lv.getAutoLogin() + lv.getSid() + lv.getCid());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back closes the open menu, sliding it out to minus its width.
		waitFor(() -> content.getLeft() == 0 && menu.getLeft() == -menu.getWidth());
	}

	@Test
	public void titleMenuAndPencilOpenTheOtherScreens() throws Exception {
		login();
		start("", "true");
		// Each entry holds the item text, the short class name and the extras sid, cid, date and
		// flag. BabyInSchool gets none (four "null"), ParentNotes gets only an empty date, and
		// Main gets 11, 101, "" and "true".
		String[] expected = {"幼儿园 .ui.BabyInSchool null null null null", "亲子记录 .ui.ParentNotes null null  null",
				"首页 .ui.Main 11 101  true"};
		for (int i = 0; i < 3; i++) {
			if (i < 2) main.findViewById(R.id.txt_title).performClick();
			else new LocalVariable(main).showWindow(main.findViewById(R.id.txt_title), 0, 1); // the other screens' menu
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView items = popup.getContentView().findViewById(R.id.lvGroup);
			assertEquals(2, items.getAdapter().getCount());
			View item = items.getAdapter().getView(i % 2, null, items);
			items.performItemClick(item, i % 2, 0);
			assertEquals(expected[i], text(item, R.id.groupItem) + " " + started(main, "sid", "cid", "date", "flag"));
			// Picking an item also dismisses the popup.
			assertFalse(popup.isShowing());
		}
		main.findViewById(R.id.pencil).performClick();
		assertEquals(".ui.RecordChild", started(main));
	}

	/** Days of that month with posts of class 101: the seeded ones are these many days old. */
	private static TreeSet<Integer> postDays(LocalDate month) {
		TreeSet<Integer> days = new TreeSet<>();
		// Seeded ages in days of the class's posts; those falling in the given month give a sorted
		// set of day numbers.
		for (int ago : new int[] {0, 1, 2, 3, 4, 5, 6, 8, 12, 15, 20, 25, 35, 40, 50}) {
			LocalDate d = LocalDate.now().minusDays(ago);
			if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth()) days.add(d.getDayOfMonth());
		}
		return days;
	}

	/** The calendar's shown month and its marked days. */
	private static String shown(BaseCalendar cal) {
		TreeSet<Integer> days = new TreeSet<>();
		int colour = cal.getResources().getColor(R.color.event_center);
		for (int i = 0; i < cal.gridView.getChildCount(); i++) {
			TextView cell = (TextView) cal.gridView.getChildAt(i);
			// Marked days are the cells painted in event_center.
			if (((ColorDrawable) cell.getBackground()).getColor() == colour) days.add(Integer.parseInt(cell.getText().toString()));
		}
		return cal.txt_month.getText() + " " + days;
	}

	private static String month(LocalDate d) {
		// "Y年M月" followed by the sorted day set, the same form shown() builds from the calendar.
		return d.getYear() + "年" + d.getMonthValue() + "月 " + postDays(d);
	}

	@Test
	public void calendarMarksDaysWithPostsAndOpensTheirFeed() throws Exception {
		TestServer.fresh();
		login();
		start("", "true");
		main.findViewById(R.id.btn_right).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The calendar is started with an empty moduleId.
		assertEquals(".ui.BaseCalendar ", started(main, "moduleId"));
		BaseCalendar cal = Robolectric.buildActivity(BaseCalendar.class, last).setup().get();
		LocalDate today = LocalDate.now();
		waitFor(() -> shown(cal).equals(month(today)));
		// the arrows move the month and mark its days
		cal.img_left.performClick();
		waitFor(() -> shown(cal).equals(month(today.minusMonths(1))));
		cal.img_right.performClick();
		waitFor(() -> shown(cal).equals(month(today)));
		// a marked day opens the feed of that day
		int pos = cal.days.indexOf(today.getDayOfMonth());
		cal.gridView.performItemClick(cal.gridView.getChildAt(pos), pos, pos);
		// The date is written without zero padding, with flag "true".
		assertEquals(".ui.Main 11 101 " + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + " true",
				started(cal, "sid", "cid", "date", "flag"));
		start(last);
		// Today's feed holds four posts.
		assertEquals(4, rows());
	}
}
