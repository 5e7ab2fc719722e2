/*
 * Keeps one process-wide stack of activities behind a single shared instance: addActivity pushes,
 * finishActivity drops a non-null activity from the stack before calling its finish, and null is
 * ignored.
 */
package com.ixvetor.plugin.shop;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理：保存存活的Activity
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
