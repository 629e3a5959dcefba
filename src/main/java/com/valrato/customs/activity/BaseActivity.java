/*
 * Keeps each activity that registers through addActivity in one static list shared by all
 * subclasses, so finishActivity can close them together.
 */
package com.valrato.customs.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类，保存打开的界面以便退出时一起关闭
 */
public class BaseActivity extends Activity {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭所有保存的界面
	 */
	public static void finishActivity() {
		for (Activity activity : activities) {
			// Activities already finishing are skipped, so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
