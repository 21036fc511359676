/*
 * Drives the parents' records screens under Robolectric against the local test server: the records
 * list, writing a record, and picking photos from the phone's storage. Static helpers log in
 * through DataSource and store the school and class in LocalVariable, poll while idling the main
 * looper, read view text, click and capture the started intent, write noise pictures and send a
 * pull-down gesture. PhotosTest reuses pullDown. recordsList and writeRecord call
 * TestServer.fresh() first, so record counts and upload failures start from a known state. Tests
 * that change Constants.REFRESH_TIME restore it in a finally block, because it is a static value
 * that other tests also read.
 */
package com.drametro.parent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.drametro.listview.MListView;
import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.TestServer;
import com.drametro.parent.bean.SchoolClassBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The parents' records list, writing a record, picking photos on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentRecordsTest {

	/** Logs zhangsan in as LoginAct and SelSchoolAct do (school 11, class 101). */
	static void login() {
		TestServer.get();
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		// A reply starting with "1#" counts as a successful login. The session it opens is what
		// lets later saves through a new DataSource succeed; recordsList shows a save failing
		// before this call.
		assertTrue(ds.login("zhangsan", "123456").startsWith("1#"));
		// The first school and its first class are stored in LocalVariable. save() and the screens
		// read the school id and class id back from there.
		SchoolClassBean school = ds.getSchool().get(0);
		LocalVariable lv = new LocalVariable(RuntimeEnvironment.getApplication());
		lv.setSClass(school.getName());
		lv.setSName(school.banji.get(0).getBj_name());
		lv.setSid(school.getSchoolid());
		lv.setCid(school.banji.get(0).getId());
	}

	/**
	 * Polls up to 200 times, running pending main-looper work and then sleeping 50 ms, so
	 * background loads get about ten seconds to finish. The final assert fails the test if the
	 * condition still does not hold.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the next activity intent that the shadow recorded for the click, or null if the
	 * click started nothing.
	 */
	static Intent tap(Activity a, View v) {
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * For example, a component short name of ".ui.ImageInfo" becomes "ImageInfo".
	 */
	static String screen(Intent go) {
		return go.getComponent().getShortClassName().replace(".ui.", "");
	}

	/** A picture of noise, so that it is not too small for the phone's album. */
	static File picture(File f, int w, int h, Bitmap.CompressFormat format) throws Exception {
		f.getParentFile().mkdirs();
		// The generator is seeded with the file name's hash, so the same name always gives the
		// same pixels. OR-ing 0xff000000 sets the alpha byte, making every pixel fully opaque.
		int[] noise = new Random(f.getName().hashCode()).ints(w * h).map(c -> c | 0xff000000).toArray();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(noise, w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		}
		return f;
	}

	/** A finger pulling the list down by 600 px. */
	static void pullDown(View list) {
		// All the events share one down time, so they read as a single gesture.
		long t = SystemClock.uptimeMillis();
		// The comma expression updates y before it picks the action, so the events are: DOWN at
		// y=50, MOVE at 150 through 650, and UP at 750, all at x=100.
		for (int y = 50, action = MotionEvent.ACTION_DOWN; y <= 750; y += 100, action = y < 750 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP)
			list.onTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/** A record written by this user, saved as RecordChild saves one (no photos). */
	static boolean save(String title) {
		LocalVariable lv = new LocalVariable(RuntimeEnvironment.getApplication());
		// Each value already carries its own "name=" prefix and a trailing "&", except title. The
		// content is always "abc", and no photos are sent.
		return new DataSource(RuntimeEnvironment.getApplication()).saveParentsRecord(Map.of("method", "saveParentsRecord&",
				"uid", "uid=" + lv.getUid() + "&", "sid", "sid=" + lv.getSid() + "&", "cid", "cid=" + lv.getCid() + "&",
				"hvLogin", "hvLogin=" + lv.getHvLogin() + "&", "content", "content=abc&", "title", "title=" + title));
	}

	@Test
	public void recordsList() throws Exception {
		// The tests below count rows, so they need a server holding only its seeded data.
		TestServer.fresh();
		assertFalse(save("r0")); // no session yet: the server refuses it
		login();
		for (int i = 1; i <= 7; i++)
			assertTrue(save("r" + i));
		// An empty "date" extra asks for records of every date.
		ParentNotes a = Robolectric.buildActivity(ParentNotes.class, new Intent().putExtra("date", "")).setup().get();
		MListView list = a.findViewById(R.id.parent_list);
		// The first page holds 10 records; the extra 2 are the list's header and footer rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		ListAdapter ad = list.getAdapter();
		// Scrolling to row 8 lays out the rows that have photos. The test then waits until one of
		// them shows a bitmap, so the screenshot includes pictures.
		list.setSelection(8);
		waitFor(() -> IntStream.range(0, list.getChildCount()).mapToObj(i -> list.getChildAt(i).<ImageView>findViewById(R.id.p_imageview1))
				.anyMatch(photo -> photo != null && photo.getDrawable() instanceof BitmapDrawable));
		Screens.png(a, "parent_notes");
		// Position 0 is the header, so position 1 is the newest record. r7 comes before r6, which
		// shows the list is newest first. Positions 8 to 10 are seeded records with two, one and
		// five photos.
		View r7 = ad.getView(1, null, list), r6 = ad.getView(2, null, list);
		View two = ad.getView(8, null, list), one = ad.getView(9, null, list), five = ad.getView(10, null, list);
		assertEquals("今天 r7 r6", text(r7, R.id.p_txt_year) + " " + text(r7, R.id.p_title) + " " + text(r6, R.id.p_title));
		// r6 has the same day as r7, so its date header is hidden.
		assertEquals(View.GONE, r6.findViewById(R.id.parent_notes_item_top).getVisibility());
		assertEquals("周末去公园 张小明妈妈 1", text(two, R.id.p_title) + " " + text(two, R.id.p_writer) + " " + text(two, R.id.p_commentNum));
		assertEquals("昨天 乐乐画画", text(one, R.id.p_txt_year) + " " + text(one, R.id.p_title));
		// one photo large on top, two side by side
		assertEquals(View.VISIBLE, one.findViewById(R.id.p_l_top).getVisibility());
		assertEquals(View.GONE, two.findViewById(R.id.p_l_top).getVisibility());
		assertEquals(View.VISIBLE, two.findViewById(R.id.p_imageview2).getVisibility());
		assertEquals("5", text(five, R.id.p_more));
		// photos open BigImage (one), ImageInfo at the tapped one, More_Image (all of them)
		assertTrue(tap(a, one.findViewById(R.id.p_imageview111)).getStringExtra("bigImageUrl").endsWith("teal_small.png"));
		Intent info = tap(a, two.findViewById(R.id.p_imageview2));
		// "page" is the zero-based index of the tapped photo: here 1, for the second of two.
		assertEquals("ImageInfo 1/2", screen(info) + " " + info.getIntExtra("page", -1) + "/" + info.getIntExtra("all", -1));
		assertEquals(5, tap(a, five.findViewById(R.id.p_more)).getStringArrayListExtra("imgUrl").size());
		assertEquals("RecordChild", screen(tap(a, a.findViewById(R.id.par_pencil))));
		// a record without a date shows none; its row, reused for one with photos, keeps the gap below them
		a.listData.get(0).setCdate(null);
		View undated = ad.getView(1, null, list);
		assertEquals("", text(undated, R.id.p_txt_year) + text(undated, R.id.p_txt_day));
		// Passing undated as the convertView makes the adapter reuse that row for a record with
		// photos.
		assertEquals(View.VISIBLE, ad.getView(8, undated, list).findViewById(R.id.linear2).getVisibility());

		long refresh = Constants.REFRESH_TIME;
		// With REFRESH_TIME set to 0, pulls are not held back by the time since the last refresh.
		Constants.REFRESH_TIME = 0;
		try {
			// pull up: the older page below, then no more
			Runnable pullUp = () -> {
				list.setSelection(ad.getCount() - 1);
				shadowOf(Looper.getMainLooper()).idle();
				list.getChildAt(list.getChildCount() - 1).performClick();
			};
			pullUp.run();
			// The older page adds one record, giving 11 records plus the header and footer.
			waitFor(() -> ad.getCount() == 11 + 2);
			assertEquals("学骑车", text(ad.getView(11, null, list), R.id.p_title));
			pullUp.run();
			// The second pull-up finds no more data and only shows the last-record toast.
			waitFor(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
			// pull down: a record written since is on top
			save("new");
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			pullDown(list);
			// The newly saved record brings the count to 12, and it appears at position 1.
			waitFor(() -> ad.getCount() == 12 + 2);
			assertEquals("new", text(ad.getView(1, null, list), R.id.p_title));
		} finally {
			Constants.REFRESH_TIME = refresh;
		}
		// pulled again at once: nothing is asked, and the waiting dialog closes
		pullDown(list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// side menu opens and Back closes it; the title menu leads to the home feed
		LinearLayout.LayoutParams menu = (LinearLayout.LayoutParams) a.findViewById(R.id.parent_menu).getLayoutParams();
		// The hidden margin is saved so the test can tell when Back has slid the menu fully closed
		// again. Opening the menu moves the margin to 0.
		int hidden = menu.leftMargin;
		a.findViewById(R.id.parent_left).performClick();
		waitFor(() -> menu.leftMargin == 0);
		assertEquals("张小明妈妈", text(a.findViewById(R.id.parent_menu), R.id.user_name));
		// With the side menu open, Back closes the menu and does not finish the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> menu.leftMargin == hidden);
		assertTrue(!a.isFinishing());
		a.findViewById(R.id.txt_title).performClick();
		// The title tap opens a popup window. Its group list item 0 starts Main with cid "101" and
		// flag "true".
		ListView groups = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		groups.performItemClick(null, 0, 0);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals("Main 101 true", screen(home) + " " + home.getStringExtra("cid") + " " + home.getStringExtra("flag"));
	}

	@Test
	public void writeRecord() throws Exception {
		// failUploads(1) makes the server reject the first photo upload, so the send has to retry.
		TestServer.fresh().failUploads(1);
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecordChild a = Robolectric.buildActivity(RecordChild.class).setup().get();
		// Clear on empty fields and send on empty fields each only show a toast. After text is
		// entered, clear empties both fields.
		a.findViewById(R.id.record_clear).performClick();
		assertEquals("没有内容可以清除", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.record_send).performClick();
		assertEquals("请确保信息完整", ShadowToast.getTextOfLatestToast());
		TextView title = a.findViewById(R.id.record_title), content = a.findViewById(R.id.record_content);
		title.setText("x");
		content.setText("y");
		a.findViewById(R.id.record_clear).performClick();
		assertEquals("", title.getText().toString() + content.getText());

		// back from the camera after the app's process was dropped: the photo's path is lost, nothing is added
		Field path = RecordChild.class.getDeclaredField("CameraPath");
		path.setAccessible(true);
		path.set(null, null);
		a.onActivityResult(0, Activity.RESULT_OK, null);
		// the camera writes a sideways photo into the media entry; it comes back upright
		a.findViewById(R.id.record_camera).performClick();
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// getRealPathFromURI resolves the EXTRA_OUTPUT uri to a file path. The test writes the
		// camera's photo there itself.
		File shot = new File(a.getRealPathFromURI(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), a.getContentResolver()));
		// The JPEG is 40 wide and 20 high, and is tagged ORIENTATION_ROTATE_90. After the result,
		// the file on disk reads 20x40, so RecordChild rewrote it turned upright.
		picture(shot, 40, 20, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		GridView grid = a.findViewById(R.id.record_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		Bitmap upright = BitmapFactory.decodeFile(shot.getPath());
		assertEquals("20x40", upright.getWidth() + "x" + upright.getHeight());

		// send: the photo's first upload fails, the second goes up, then the record is saved
		title.setText("宝宝学画画");
		content.setText("今天画了一只小猫 & 一条鱼");
		a.findViewById(R.id.record_send).performClick();
		// The second tap comes while the first send is still running, so it only produces the
		// please-wait toast.
		a.findViewById(R.id.record_send).performClick();
		assertEquals("请稍后再上传！", ShadowToast.getTextOfLatestToast());
		waitFor(a::isFinishing);
		// The failed first upload is retried. The final toast counts one picture uploaded, and the
		// screen finishes after the record is saved.
		assertEquals("1张图片上传成功", ShadowToast.getTextOfLatestToast());

		// This test's server has five records to list, plus the header and footer rows.
		ParentNotes notes = Robolectric.buildActivity(ParentNotes.class, new Intent()).setup().get(); // no date: all records
		MListView list = notes.findViewById(R.id.parent_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		View top = list.getAdapter().getView(1, null, list);
		// The "&" inside the content comes back intact, even though the request values are joined
		// with "&".
		assertEquals("宝宝学画画 今天画了一只小猫 & 一条鱼", text(top, R.id.p_title) + " " + text(top, R.id.p_content));
		// A record with one photo uses the large top layout.
		assertEquals(View.VISIBLE, top.findViewById(R.id.p_l_top).getVisibility());
	}

	@Test
	public void pickPhotosOnThePhone() throws Exception {
		login();
		File card = Environment.getExternalStorageDirectory();
		// Camera gets a, b and an 8x8 tiny.png, .thumbnails gets t.png, and Pictures gets c.png.
		// The album labels that follow show that tiny.png and the .thumbnails folder are not
		// listed.
		picture(new File(card, "DCIM/Camera/a.png"), 60, 60, Bitmap.CompressFormat.PNG);
		picture(new File(card, "DCIM/Camera/b.png"), 60, 60, Bitmap.CompressFormat.PNG);
		picture(new File(card, "DCIM/Camera/tiny.png"), 8, 8, Bitmap.CompressFormat.PNG);
		picture(new File(card, "DCIM/.thumbnails/t.png"), 60, 60, Bitmap.CompressFormat.PNG);
		picture(new File(card, "Pictures/c.png"), 60, 60, Bitmap.CompressFormat.PNG);
		RecordChild record = Robolectric.buildActivity(RecordChild.class).setup().get();
		record.findViewById(R.id.record_album).performClick();
		IntentForResult go = shadowOf(record).getNextStartedActivityForResult();
		assertEquals(1, go.requestCode);
		PhoneAlbum a = Robolectric.buildActivity(PhoneAlbum.class, go.intent).setup().get();
		GridView albums = a.findViewById(R.id.albums_gridview), photos = a.findViewById(R.id.photo_gridview);
		// The test waits for both album tiles and the second cover bitmap, because covers load
		// after the grid appears.
		waitFor(() -> albums.getChildCount() == 2 && ((ImageView) albums.getChildAt(1).findViewById(R.id.album_cover)).getDrawable() != null);
		assertEquals("Camera (2) Pictures (1)", text(albums.getChildAt(0), R.id.album_name) + " " + text(albums.getChildAt(0), R.id.album_num)
				+ " " + text(albums.getChildAt(1), R.id.album_name) + " " + text(albums.getChildAt(1), R.id.album_num));

		albums.performItemClick(albums.getChildAt(0), 0, 0);
		waitFor(() -> photos.getChildCount() == 2);
		assertEquals("Camera", text(a.getWindow().getDecorView(), R.id.photo_album));
		// Tapping photo 1 twice toggles it on and then off, so only photo 0 stays checked and the
		// count reads 1.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.duigou).getVisibility());
		assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.duigou).getVisibility());
		assertEquals("已选择 1 张", text(a.getWindow().getDecorView(), R.id.photo_count));
		// back leaves the folder first
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertTrue(!a.isFinishing());
		a.findViewById(R.id.btnOK).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// The result is delivered with null data. RecordChild still adds the one checked photo.
		shadowOf(record).receiveResult(go.intent, Activity.RESULT_OK, null);
		GridView grid = record.findViewById(R.id.record_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// a long press removes a photo
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getAdapter().getCount());
	}
}
