package com.drametro.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the manifest's launcher activity, built and resumed under
 * Robolectric in native graphics mode, with the school's stand-in server behind the proxy. Writes a
 * PNG of the screen and prints its path. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Started first, so the proxy properties are set before the app makes any request.
		TestServer.get();
		Context context = RuntimeEnvironment.getApplication();
		// Null, which fails the test, when the manifest declares no launcher activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, and makes it visible.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs what the activity posted to the main looper, so the picture shows the screen after
		// that work.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen of " + launcher.getSimpleName() + ": " + Screens.png(activity, "start"));
	}
}
