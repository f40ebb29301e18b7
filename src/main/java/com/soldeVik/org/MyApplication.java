/*
 * Holds a static handle to the running Application, set in onCreate, and the activities registered
 * via addActivity, which exit() finishes one by one before killing the process.
 */
package com.soldeVik.org;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	// 包装SDK编号: 0 无SDK, 1 当乐
	public static int spIdentifier = 1;

	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		// Returns null before onCreate has run.
		return instance;
	}

	public void addActivity(Activity act) {
		activities.add(act);
	}

	// 关闭所有界面并结束进程
	public void exit() {
		for (Activity act : activities) {
			act.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
