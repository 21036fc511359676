package com.drametro.parent.networkstate;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drametro.parent.TestServer;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.school.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The background online report: AlarmReceiver -> NetWorkStateService -> server -> next alarm. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReportTest {
	/**
	 * Robolectric gives each test a fresh application with empty preferences, so ids set in one
	 * test do not carry into the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final LocalVariable lv = new LocalVariable(app);

	/** Fires the pending alarm, runs the service the receiver started (if any), returns the next alarm. */
	private ScheduledAlarm fire() throws Exception {
		// Needs an alarm already scheduled; each test calls sendReceiver before its first fire().
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			assertEquals(NetWorkStateService.class.getName(), started.getComponent().getClassName());
			// Robolectric never runs a started service by itself, so the service is created and
			// started here.
			Robolectric.buildService(NetWorkStateService.class, started).create().startCommand(0, 1);
		}
		// Waits up to 15 s (300 × 50 ms) for the next alarm, which may be set only after the
		// server has answered.
		for (int i = 0; i < 300 && alarms.peekNextScheduledAlarm() == null; i++) Thread.sleep(50);
		return alarms.peekNextScheduledAlarm();
	}

	private long delay(ScheduledAlarm alarm) {
		// Zero or negative means the alarm is due at once.
		return alarm.triggerAtTime - System.currentTimeMillis();
	}

	@Test
	public void alarmReportsOnlineAndSetsTheNextAlarmFromTheAnswer() throws Exception {
		// A fresh server has no earlier report of this id.
		SchoolServer server = TestServer.fresh();
		lv.setUid("1001");
		AlarmManagerUtil.sendReceiver(app, 0);
		// first report of this id: the server had none before, the next alarm is due at once
		ScheduledAlarm next = fire();
		Long first = server.lastOnline("1001");
		assertNotNull(first);
		assertTrue(delay(next) <= 0);
		// a later report: the alarm waits for the rest of the 30 s interval
		Thread.sleep(300);
		next = fire();
		long gap = server.lastOnline("1001") - first;
		assertTrue(gap >= 300);
		// The alarm falls due 30 s after the previous report: with a gap of 350 ms, about 29,650
		// ms after this report, within 2 s.
		assertEquals(30000 - gap, next.triggerAtTime - server.lastOnline("1001"), 2000);
		// a push user id, when there is one, is the id reported
		lv.setPushUserId("push-7");
		fire();
		assertNotNull(server.lastOnline("push-7"));
	}

	@Test
	public void retriesWithoutNetworkIdOrAnswer() throws Exception {
		// The shared server is enough, since this test reads no stored data.
		TestServer.get();
		lv.setUid("1001");
		AlarmManagerUtil.sendReceiver(app, 0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// no network: no service, the receiver checks again in 5 minutes
		ScheduledAlarm next = fire();
		// This is the first fire in the test, so no earlier service intent can be queued.
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals(5 * 60 * 1000, delay(next), 2000);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// no answer from the server (2): again in 10 minutes
		String port = System.getProperty("http.proxyPort");
		// Nothing listens on port 1, so the request fails; the port is restored in finally so
		// later tests reach the server.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals(10 * 60 * 1000, delay(fire()), 2000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// nobody logged in and no push id: again in 10 seconds
		lv.setUid("");
		assertEquals(10 * 1000, delay(fire()), 2000);
	}

	@Test
	public void bootAndShutdownMarkFirstStartForMainAndSetTheAlarm() {
		// Main reads first_start from its FIRST_STATE preferences
		SharedPreferences main = app.getSharedPreferences(LocalVariable.NAME, Context.MODE_PRIVATE);
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SHUTDOWN}) {
			// Reset before each broadcast, so the assertion shows that this broadcast set it.
			main.edit().putBoolean("first_start", false).commit();
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(action, main.getBoolean("first_start", false));
			// getNextStartedService removes the intent, so the next round sees only its own.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(BootCompletedService.class.getName(), started.getComponent().getClassName());
			Robolectric.buildService(BootCompletedService.class, started).create().startCommand(0, 1);
			// getNextScheduledAlarm also removes the alarm, unlike peek.
			ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			assertTrue(delay(alarm) <= 0);
		}
	}
}
