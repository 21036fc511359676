/*
 * Robolectric tests for the start, login, account help and school and class choice screens, run
 * against the server that TestServer provides. Each test builds its screen with setup(), taps or
 * keys through its views, then waits in waitFor while background work and main-looper messages
 * run. Results are checked in two places: the next started activity's intent, and the stored
 * values read through the shared LocalVariable. Tests that depend on stored state set it through
 * that same object before they build a screen.
 */
package com.drametro.parent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.Screens;
import com.drametro.parent.TestServer;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.school.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, auto-login, account help, school and class choice, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/**
	 * Built on the application context, so it reads and writes the stored values the screens
	 * themselves use; tests preset it (push id, auto-login) and check it after a screen has acted.
	 */
	private final LocalVariable lv = new LocalVariable(RuntimeEnvironment.getApplication());

	/**
	 * Up to 200 rounds of draining the main looper and sleeping 50 ms, about 10 s in all, so
	 * requests on other threads can finish. The last idle runs whatever they posted after the
	 * final check, then the condition is asserted.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the screen that activity starts, checks its class and returns its intent. */
	private static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
		// peek leaves the intent queued; the get that follows takes it off, so a later call sees
		// the next started screen.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static LoginAct loginWith(String name, String password) {
		// A new LoginAct each call. The click only starts the login, so callers wait for a toast
		// or a started screen.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.txtName)).setText(name);
		((EditText) login.findViewById(R.id.txtPWD)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void loginStoresTheSessionSyncsThePushIdAndOpensTheClassChoice() throws Exception {
		SchoolServer server = TestServer.fresh();
		// Stored before logging in; server.pushToken("1001") below proves that the login sent this
		// id for uid 1001.
		lv.setPushUserId("push-9");
		LoginAct login = loginWith("zhangsan", "123456");
		next(login, SelSchoolAct.class);
		assertEquals("1001", lv.getUid());
		// A non-empty hvLogin shows that a session token was stored.
		assertFalse(lv.getHvLogin().isEmpty());
		assertEquals("zhangsan", lv.getLoginName());
		assertEquals("push-9", server.pushToken("1001"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aPasswordWithPlusAndSpaceLogsIn() throws Exception {
		TestServer.get();
		// '+' and space change meaning under form encoding, so this login only succeeds if the
		// password reaches the server unchanged; uid 1003 shows it did.
		next(loginWith("wangwu", "ab+12 34"), SelSchoolAct.class);
		assertEquals("1003", lv.getUid());
	}

	@Test
	public void loginErrorsShowTheirMessage() throws Exception {
		TestServer.get();
		// The empty password is refused with a toast.
		LoginAct login = loginWith("zhangsan", "");
		waitFor(() -> "请确认登录信息填写完整！".equals(ShadowToast.getTextOfLatestToast()));
		login = loginWith("zhangsan", "000000");
		waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed login no screen starts and the stored session stays empty.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", lv.getHvLogin());
	}

	@Test
	public void nextStartLogsInAgainToMainOrTheClassChoice() throws Exception {
		TestServer.get();
		// Saved name and password with auto-login on make LoginAct log in by itself during setup;
		// with sid and cid stored it goes to Main with them and flag "true".
		lv.setLoginName("zhangsan");
		lv.setLoginPWD("123456");
		lv.setSavePassWord(true);
		lv.setAutoLogin(true);
		lv.setSid("11");
		lv.setCid("101");
		Intent main = next(Robolectric.buildActivity(LoginAct.class).setup().get(), Main.class);
		assertEquals("11", main.getStringExtra("sid"));
		assertEquals("101", main.getStringExtra("cid"));
		assertEquals("true", main.getStringExtra("flag"));
		// With no school stored, the same auto-login goes to the class choice instead.
		lv.setSid("");
		next(Robolectric.buildActivity(LoginAct.class).setup().get(), SelSchoolAct.class);
	}

	@Test
	public void accountHelpOpensAndGoesBack() throws Exception {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.img_info).performClick();
		Intent intent = next(login, AccountNumInfo.class);
		AccountNumInfo info = Robolectric.buildActivity(AccountNumInfo.class, intent).setup().get();
		assertEquals("账号说明", ((TextView) info.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.info).getVisibility());
		info.findViewById(R.id.btn_left).performClick();
		assertTrue(info.isFinishing());
	}

	private SelSchoolAct schoolsOf(String name, String password) throws Exception {
		// Logs in through DataSource directly so the session exists before SelSchoolAct loads its
		// schools in setup.
		new DataSource(RuntimeEnvironment.getApplication()).login(name, password);
		return Robolectric.buildActivity(SelSchoolAct.class).setup().get();
	}

	@Test
	public void tappingAClassStoresItAndOpensMain() throws Exception {
		TestServer.get();
		SelSchoolAct sel = schoolsOf("lisi", "654321");
		LinearLayout schools = sel.findViewById(R.id.linearlayout2);
		// Each school adds its name and then its class list, so lisi's two schools give four
		// children and child 3 is the second school's class list.
		waitFor(() -> schools.getChildCount() == 4);
		assertEquals("阳光幼儿园", ((TextView) schools.getChildAt(0)).getText().toString());
		assertEquals("星星幼儿园", ((TextView) schools.getChildAt(2)).getText().toString());
		ListView classes = (ListView) schools.getChildAt(3);
		View row = classes.getChildAt(0);
		assertEquals("中二班", ((TextView) row.findViewById(R.id.c_name)).getText().toString());
		classes.performItemClick(row, 0, 0);
		Intent main = next(sel, Main.class);
		assertEquals("12", main.getStringExtra("sid"));
		assertEquals("201", main.getStringExtra("cid"));
		assertEquals("12", lv.getSid());
		assertEquals("201", lv.getCid());
		assertEquals("星星幼儿园", lv.getSClass());
		assertEquals("中二班", lv.getSName());
		// Lets the list redraw so the chosen row shows its check mark.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, classes.getChildAt(0).findViewById(R.id.is_checked).getVisibility());
		System.out.println(Screens.png(sel, "sel_school"));
	}

	@Test
	public void oneSchoolWithOneClassGoesToMainAtOnce() throws Exception {
		TestServer.get();
		// zhangsan has one school with one class, so the screen picks it and opens Main without a
		// tap.
		Intent main = next(schoolsOf("zhangsan", "123456"), Main.class);
		assertEquals("11", main.getStringExtra("sid"));
		assertEquals("101", main.getStringExtra("cid"));
		assertEquals("101", lv.getCid());
	}

	@Test
	public void leftButtonAndBackReturnToLoginWithAutoLoginOff() throws Exception {
		TestServer.get();
		SelSchoolAct sel = schoolsOf("lisi", "654321");
		// Set to true before each way out, so the assertions prove that this way turned it off.
		lv.setAutoLogin(true);
		sel.findViewById(R.id.btn_left).performClick();
		next(sel, LoginAct.class);
		assertFalse(lv.getAutoLogin());
		lv.setAutoLogin(true);
		sel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(sel, LoginAct.class);
		assertFalse(lv.getAutoLogin());
	}

	@Test
	public void backOnLoginAsksAndOkClosesEveryScreen() throws Exception {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		// A second open screen, to show that OK finishes every screen and not only the login.
		AccountNumInfo info = Robolectric.buildActivity(AccountNumInfo.class).setup().get();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定退出系统？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the finishing steps the OK button posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		assertTrue(info.isFinishing());
	}
}
