/*
 * Shows the about screen, with a fixed title and the version name of this app's own package, read
 * from the package manager.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;

/**
 * 关于我们界面：应用名称和版本
 */
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_about_version)
	private TextView tv_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		tv_title.setText("关于我们");
		try {
			// Flag 0 asks for no extra package details, because only versionName is used. The
			// label "版本 " is put in front of it.
			tv_about_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup throws, the trace is printed and the version view keeps whatever text
			// the layout gave it.
			e.printStackTrace();
		}
	}

	@OnClick(R.id.tv_menu_back)
	public void clickBack(View view) {
		finish();
	}
}
