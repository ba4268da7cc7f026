/*
 * Base class for the screens. Each activity adds itself to a shared static list when created and
 * removes itself when destroyed. This lets Utils.finishActivity close live screens by class name.
 */
package com.zenvalia.zengpinhui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类，记录存活的界面
 */
public class BaseActivity extends FragmentActivity {
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
	}
}
