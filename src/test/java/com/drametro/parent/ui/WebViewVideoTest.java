/*
 * Drives the WebViewVideo activity under Robolectric and checks what its web view loads and what
 * its labels show. Both tests call CommentTest.login() before the activity is built, so the
 * activity starts with a stored session. The first test checks the camera grid, the camera that
 * plays first, and switching cameras with a tap. The second test spoils the stored hvLogin and
 * checks the error page, the toast, and the hidden camera strip.
 */
package com.drametro.parent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Live video of the class; class 101 has cameras 1 and 2 usable, 3 under repair. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewVideoTest {

	/**
	 * Reads the text of a TextView with the given id, from the activity when parent is null or
	 * from inside parent (a grid cell) otherwise.
	 */
	private static String text(WebViewVideo a, View parent, int id) {
		return ((TextView) (parent == null ? a.findViewById(id) : parent.findViewById(id))).getText().toString();
	}

	@Test
	public void firstUsableCameraPlaysAndATappedOnePlaysNext() throws Exception {
		CommentTest.login();
		WebViewVideo a = Robolectric.buildActivity(WebViewVideo.class).setup().get();
		WebView web = a.findViewById(R.id.umeng_xp_webview);
		// The URL is loaded only after an asynchronous request, so the test polls until the shadow
		// has recorded a load.
		CommentTest.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/live/1/"));
		GridView grid = a.findViewById(R.id.gridView);
		assertEquals(2, grid.getChildCount());
		assertEquals("小一班教室", text(a, grid.getChildAt(0), R.id.text_item));
		assertEquals("户外操场", text(a, grid.getChildAt(1), R.id.text_item));
		assertEquals("小一班教室", text(a, null, R.id.right_down_text));

		// Position 1 is the second cell, so the test next waits for camera 2's URL and its label.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		CommentTest.waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("/live/2/"));
		assertEquals("户外操场", text(a, null, R.id.right_down_text));
		Screens.png(a, "webviewvideo");

		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedAnswerIsShown() throws Exception {
		CommentTest.login();
		// Replaces the stored hvLogin after logging in, so later requests carry a session the
		// server does not know.
		new LocalVariable(RuntimeEnvironment.getApplication()).setHvLogin("wrong");
		WebViewVideo a = Robolectric.buildActivity(WebViewVideo.class).setup().get();
		WebView web = a.findViewById(R.id.umeng_xp_webview);
		CommentTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("登录已失效，请重新登录"));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("无视频", text(a, null, R.id.right_down_text));
		assertEquals(View.GONE, a.findViewById(R.id.HorizontalScrollView01).getVisibility());
		// A refused request loads its message as data, so no URL is recorded.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());
	}
}
