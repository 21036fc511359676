/*
 * A lazily created singleton that records activities in order; exit() finishes each one and
 * empties the list.
 */
package com.drametro.parent.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open screens so that exit() can close them all.
 */
public class MyApplication {
	private static MyApplication instance;
	/**
	 * Holds the activities strongly; only exit() removes them, and an activity added twice is
	 * finished twice.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	private MyApplication() {
	}

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
