/*
 * Drives the comment flow against the test server: a fresh login, the home feed with its rows,
 * Comment opened from a row's count, and the broadcast back to the feed. Helpers poll the main
 * looper until a condition holds, force a layout before reading rows, and find a row by its title
 * rather than its position.
 */
package com.drametro.parent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.TestServer;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Comments on a post: Comment opened from the home feed (Main), and its broadcast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

	/** Logs zhangsan in on a fresh server as LoginAct and SelSchoolAct do (school 11, class 101). */
	static void login() {
		// A fresh server each time, so comments stored by an earlier test do not change the
		// counts.
		TestServer.fresh();
		Context c = RuntimeEnvironment.getApplication();
		DataSource ds = new DataSource(c);
		ds.login("zhangsan", "123456");
		ds.getSchool();
		new LocalVariable(c).setSid("11");
		new LocalVariable(c).setCid("101");
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s, idling the main looper each round so that work
		// posted to the UI thread runs; the final assert fails the test on timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static ListView feed() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("sid", "11")
				.putExtra("cid", "101").putExtra("date", "").putExtra("flag", "false");
		Main main = Robolectric.buildActivity(Main.class, in).setup().get();
		ListView list = main.findViewById(R.id.list_baby_grow);
		// More than two children are needed, since the tests read the rows at child indexes 1 and
		// 2.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
		return list;
	}

	/** The comment count shown on the feed row titled title. */
	private static String count(ListView list, String title) {
		// A measure and layout pass at the list's current size makes its children reflect the
		// adapter's latest data before they are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		for (int k = 0; k < list.getChildCount(); k++) {
			TextView t = list.getChildAt(k).findViewById(R.id.title);
			if (t != null && t.getText().toString().equals(title))
				return ((TextView) list.getChildAt(k).findViewById(R.id.commentNum)).getText().toString();
		}
		throw new AssertionError("no row " + title);
	}

	/** Opens Comment as the feed's count does and waits until its comments are listed. */
	private static Comment open(Intent go) throws Exception {
		Comment c = Robolectric.buildActivity(Comment.class, go).setup().get();
		ListView list = c.findViewById(R.id.listview_comment);
		// At least one row must appear, so open is used only for posts that already have comments.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return c;
	}

	private static String row(Comment c, int k, int id) {
		ListView list = c.findViewById(R.id.listview_comment);
		return ((TextView) list.getChildAt(k).findViewById(id)).getText().toString();
	}

	private static void send(Comment c, String text) {
		((TextView) c.findViewById(R.id.comment_content)).setText(text);
		c.findViewById(R.id.btn_commit).performClick();
	}

	@Test
	@Config(qualifiers = "h1600dp") // the feed's first rows all on screen
	public void commentFromFeedRowIsStoredCountedOnThatRowAndListedNextTime() throws Exception {
		login();
		ListView feed = feed();
		View row = feed.getChildAt(2);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		String other = ((TextView) feed.getChildAt(1).findViewById(R.id.title)).getText().toString();
		int before = Integer.parseInt(count(feed, title));
		String otherBefore = count(feed, other);
		// The click only records the Comment intent with the shadow; open builds the activity from
		// that intent.
		row.findViewById(R.id.commentNum).performClick();
		Intent go = shadowOf((Main) feed.getContext()).getNextStartedActivity();
		assertEquals(Comment.class.getName(), go.getComponent().getClassName());

		Comment c = open(go);
		assertEquals(title, ((TextView) c.findViewById(R.id.comment_title)).getText().toString());
		// The listed comments match the count the feed showed before the new one.
		assertEquals(before, ((ListView) c.findViewById(R.id.listview_comment)).getAdapter().getCount());
		// The & and % must survive the request's encoding and come back unchanged.
		send(c, "谢谢老师 & 100%");
		waitFor(c::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Idling delivers the broadcast the finished Comment sent, which must update the count on
		// that row only.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(before + 1), count(feed, title));
		assertEquals(otherBefore, count(feed, other));

		Comment again = open(go);
		assertEquals(before + 1, ((ListView) again.findViewById(R.id.listview_comment)).getAdapter().getCount());
		// The new comment is listed first, under the logged-in parent's display name.
		assertEquals("张小明妈妈", row(again, 0, R.id.tv_comment_user));
		assertEquals("谢谢老师 & 100%", row(again, 0, R.id.tv_content));
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void broadcastForARowThatNoLongerMatchesChangesNothing() throws Exception {
		login();
		ListView feed = feed();
		Main main = (Main) feed.getContext();
		String first = ((TextView) feed.getChildAt(1).findViewById(R.id.title)).getText().toString();
		String second = ((TextView) feed.getChildAt(2).findViewById(R.id.title)).getText().toString();
		String firstBefore = count(feed, first), secondBefore = count(feed, second);
		feed.getChildAt(2).findViewById(R.id.commentNum).performClick();
		// the second post, as if it had moved to the first row while Comment was open
		Intent go = shadowOf(main).getNextStartedActivity().putExtra("position", 0);
		Comment c = open(go);
		send(c, "挪了位置");
		waitFor(c::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 points at a row whose post differs from the comment's id, so neither row's
		// count may change.
		assertEquals(firstBefore, count(feed, first));
		assertEquals(secondBefore, count(feed, second));
	}

	@Test
	public void emptyOrRefusedCommentIsNotSentAndBackCloses() throws Exception {
		login();
		Intent go = new Intent(RuntimeEnvironment.getApplication(), Comment.class).putExtra("moduleId", "1")
				.putExtra("id", "1").putExtra("position", 0).putExtra("title", "今天的成长");
		Comment c = open(go);
		// Whitespace-only text counts as empty: the warning toast shows and the page stays open.
		send(c, "   ");
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		LocalVariable lv = new LocalVariable(c);
		String session = lv.getHvLogin();
		// With a wrong session value the comment fails; the page stays open after the failure
		// toast.
		lv.setHvLogin("wrong");
		send(c, "没有登录");
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		lv.setHvLogin(session);
		// Reopening lists 2 comments, showing that neither rejected attempt added one.
		assertEquals(2, ((ListView) open(go).findViewById(R.id.listview_comment)).getAdapter().getCount());

		// Gives the avatar loads on worker threads time to finish before the screenshot.
		Thread.sleep(500); // the avatars
		shadowOf(Looper.getMainLooper()).idle();
		Screens.png(c, "comment");
		c.findViewById(R.id.comment_back).performClick();
		assertTrue(c.isFinishing());
	}
}
