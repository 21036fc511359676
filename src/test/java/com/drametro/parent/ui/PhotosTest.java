/*
 * Exercises the class photo screens against the test server: PhotoDetilInfo as the all-photos list
 * or one album, the PhotoAlbum grid, BigImage, the ImageInfo gallery and More_Image. Before each
 * test, login() resets the server, logs in, and sets school 11 and class 101 directly, so counts
 * start known. await moves the main looper forward in 50 ms steps while background loads finish.
 * shown tells a downloaded bitmap apart from resource drawables such as photo_fail, which is how
 * the tests judge whether a picture really loaded.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.TestServer;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.LocalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Class photos, albums and the picture viewers, logged in as zhangsan (school 11, class 101) the way LoginAct and SelSchoolAct do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	@Before
	public void login() {
		TestServer.fresh(); // the tests count photos and comments
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(new DataSource(app).login("zhangsan", "123456").startsWith("1#"));
		new LocalVariable(app).setSid("11");
		new LocalVariable(app).setCid("101");
	}

	/**
	 * Unlike ParentRecordsTest.waitFor, this advances the looper clock by 50 ms each round, so
	 * delayed posts also run. A final idle flushes what is left before the last check.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static String pic(String name) {
		// The URL uses the current server's port, so it names a picture on whichever server is
		// running when it is called.
		return "http://127.0.0.1:" + TestServer.get().port() + "/pic?f=" + name;
	}

	/** Shows a downloaded picture, not one of the app's drawables. */
	private static boolean shown(ImageView v) {
		// A created-from resource id of 0 or less means the bitmap did not come from an app
		// resource.
		return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() <= 0;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView photoList(Activity a) throws InterruptedException {
		ListView list = a.findViewById(R.id.photo_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void classPhotosShowEachPhotoWithTeacherTimeAndComments() throws Exception {
		// as BabyInSchool's gallery opens it
		Activity a = Robolectric.buildActivity(PhotoDetilInfo.class, new Intent().putExtra("albumId", 0)).setup().get();
		ListView list = photoList(a);
		assertEquals("所有图片", text(a, R.id.txt_title));
		assertEquals(5, list.getAdapter().getCount() - 2); // the class's five photos, between header and footer
		View row = list.getChildAt(1);
		ImageView photo = row.findViewById(R.id.po_img_detil_info);
		await(() -> shown(photo) && shown(row.findViewById(R.id.po_user_icon)));
		assertEquals("今天", text(row, R.id.po_txt_year));
		assertEquals("王老师", text(row, R.id.po_writer));
		// trim() drops padding around the time text.
		assertEquals("10:05:40", text(row, R.id.po_txt_time).trim());
		assertEquals("1", text(row, R.id.po_commentNum));
		Screens.png(a, "class_photos");

		photo.performClick();
		// Tapping the photo opens BigImage with the big variant of that picture.
		assertEquals(pic("red_big.png"), shadowOf(a).getNextStartedActivity().getStringExtra("bigImageUrl"));
		row.findViewById(R.id.po_commentNum).performClick();
		Intent comment = shadowOf(a).getNextStartedActivity();
		assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
		// The comment count opens Comment for this photo, whose id is "3".
		assertEquals("3", comment.getStringExtra("id"));

		// load more below the last photo: there are no older ones
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(list.getChildCount() - 1).performClick();
		await(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount() - 2);
		// asked again at once: nothing is sent, and the waiting dialog closes
		list.getChildAt(list.getChildCount() - 1).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());

		// a load-more while the pull's worker is still about: that worker ends after its one fetch
		long refresh = Constants.REFRESH_TIME;
		Constants.REFRESH_TIME = 0;
		try {
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			ParentRecordsTest.pullDown(list);
			// mThread is read right after the pull. The 20 ms sleep lets it start before the
			// footer's load-more click. The join waits up to 5 s, and the test fails if the worker
			// is still alive after that.
			Thread pull = ((PhotoDetilInfo) a).mThread;
			Thread.sleep(20);
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			pull.join(5000);
			assertFalse(pull.isAlive());
		} finally {
			Constants.REFRESH_TIME = refresh;
		}
	}

	@Test
	public void anAlbumShowsOnlyItsPhotosUnderItsName() throws Exception {
		Activity all = Robolectric.buildActivity(PhotoDetilInfo.class, new Intent().putExtra("albumId", 0)).setup().get();
		all.findViewById(R.id.btn_right).performClick();
		Activity albums = Robolectric.buildActivity(PhotoAlbum.class, shadowOf(all).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = albums.findViewById(R.id.album_gridview);
		// The test waits until both album covers show downloaded bitmaps, not placeholder
		// drawables.
		await(() -> grid.getChildCount() == 2 && shown(grid.getChildAt(0).findViewById(R.id.photo_cover))
				&& shown(grid.getChildAt(1).findViewById(R.id.photo_cover)));
		assertEquals("春游 共3张", text(grid.getChildAt(0), R.id.txt_theme) + " " + text(grid.getChildAt(0), R.id.txt_count));
		assertEquals("手工课 共2张", text(grid.getChildAt(1), R.id.txt_theme) + " " + text(grid.getChildAt(1), R.id.txt_count));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity album = Robolectric.buildActivity(PhotoDetilInfo.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		ListView list = photoList(album);
		assertEquals("春游", text(album, R.id.txt_title));
		ArrayList<String> ids = new ArrayList<>();
		// Positions 1 through count-2 skip the header and footer rows.
		for (int i = 1; i < list.getCount() - 1; i++) ids.add(((ParentBean) list.getItemAtPosition(i)).getId());
		assertEquals(Arrays.asList("3", "7", "25"), ids); // that album's photos only, newest first
	}

	private static ImageView bigImage(String url) throws InterruptedException {
		Activity a = Robolectric.buildActivity(BigImage.class, new Intent().putExtra("bigImageUrl", url)).setup().get();
		ImageView view = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Waiting ends on either a downloaded picture or the photo_fail drawable, so both success
		// and failure cases can use this helper.
		await(() -> shown(view) || shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.photo_fail);
		return view;
	}

	@Test
	public void bigPictureIsDownloadedAndThenReadFromTheFileCache() throws Exception {
		String url = pic("orange_big.png");
		assertTrue(shown(bigImage(url)));
		login(); // a new server: the one that handed out url is gone, only the file cache has the picture now
		assertTrue(shown(bigImage(url)));
	}

	@Test
	public void aPictureThatCannotBeHadShowsPhotoFail() throws Exception {
		ImageView missing = bigImage(pic("no_such.png")); // the server answers 404
		assertEquals(R.drawable.photo_fail, shadowOf(missing.getDrawable()).getCreatedFromResId());
		// Nothing listens on port 1, so the connection fails and does not get an HTTP error.
		ImageView unreachable = bigImage("http://127.0.0.1:1/pic?f=teal_big.png"); // no server there
		assertEquals(R.drawable.photo_fail, shadowOf(unreachable.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void severalPicturesStartAtTheTappedOneAndCountPages() throws Exception {
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(pic("red_big.png"), pic("green_big.png"), pic("blue_big.png")));
		Intent go = new Intent().putExtra("page", 2).putExtra("all", 3).putStringArrayListExtra("imgUrl", urls);
		Activity a = Robolectric.buildActivity(ImageInfo.class, go).setup().get();
		Gallery gallery = a.findViewById(R.id.p_gallery);
		// "page" is zero-based: 2 selects the third URL, shown as page 3.
		assertEquals(pic("blue_big.png"), gallery.getSelectedItem());
		assertEquals("3 / 3", text(a, R.id.p_page) + text(a, R.id.p_all));
		await(() -> shown(gallery.getSelectedView().findViewById(R.id.p_image_info_item)));
		// a slide ends with the next picture selected (Gallery's fling animation doesn't run here)
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		await(() -> "1 / 3".equals(text(a, R.id.p_page) + text(a, R.id.p_all)));
		gallery.setSelection(gallery.getSelectedItemPosition() - 2);
		await(() -> "2".equals(text(a, R.id.p_page)));
	}

	@Test
	public void aPostsPicturesAndTextOpenTheBigVariants() throws Exception {
		// as ParentNoteAdapter opens it for post 14
		ArrayList<String> small = new ArrayList<>();
		for (String c : new String[]{"red", "green", "purple", "teal", "orange"}) small.add(pic(c + "_small.png"));
		// moduleId and contentId tell More_Image which post's text to fetch. The grid swaps each
		// small URL for its big variant.
		Intent go = new Intent().putStringArrayListExtra("imgUrl", small).putExtra("moduleId", "9").putExtra("contentId", "14");
		Activity a = Robolectric.buildActivity(More_Image.class, go).setup().get();
		await(() -> text(a, R.id.diary_content).contains("在家做了五样手工作品。"));
		AdapterView<?> grid = a.findViewById(R.id.p_gridview);
		await(() -> grid.getChildCount() == 5 && shown(grid.getChildAt(4).findViewById(R.id.p_image_item)));
		ImageView cell = grid.getChildAt(4).findViewById(R.id.p_image_item);
		assertEquals(160, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth()); // orange_big, not the 80 px small one

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageInfo.class.getName(), info.getComponent().getClassName());
		// "page" is the zero-based index of the tapped cell, and the passed list holds the big
		// URLs.
		assertEquals(1, info.getIntExtra("page", -1));
		assertEquals(5, info.getIntExtra("all", -1));
		assertEquals(pic("green_big.png"), info.getStringArrayListExtra("imgUrl").get(1));
	}

	@Test
	public void aPostWhoseTextCannotBeHadSaysSo() throws Exception {
		// The server has no post 999. The text stays empty, and a failure hint is shown.
		Intent go = new Intent().putStringArrayListExtra("imgUrl", new ArrayList<>()).putExtra("moduleId", "9").putExtra("contentId", "999");
		Activity a = Robolectric.buildActivity(More_Image.class, go).setup().get();
		TextView text = a.findViewById(R.id.diary_content);
		await(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("文章加载失败", text.getHint().toString());
		assertEquals("", text.getText().toString());
	}
}
