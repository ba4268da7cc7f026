/*
 * Hosts five tab fragments in one container and switches between them by hiding all of them and
 * then showing one, while a background POST on startup asks the server whether a newer app version
 * exists. onCreate adds the fragments once, each tagged with its class name. On recreation it
 * looks up the restored fragments by those tags, so the array points at the live instances. Each
 * tab click runs hideFragments, showFragment and setTabClick in that order. A newer version opens
 * a dialog whose download button hands the URL to the system as a view intent.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.VersionEntity;
import com.zenvalia.zengpinhui.fragment.CarFragment;
import com.zenvalia.zengpinhui.fragment.FindFragment;
import com.zenvalia.zengpinhui.fragment.HomeFragment;
import com.zenvalia.zengpinhui.fragment.MyFragment;
import com.zenvalia.zengpinhui.fragment.RushFragment;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CustomDialogNotice;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.ll_tab_home)
	private LinearLayout ll_tab_home;
	@ViewInject(R.id.ll_tab_find)
	private LinearLayout ll_tab_find;
	@ViewInject(R.id.ll_tab_rush)
	private LinearLayout ll_tab_rush;
	@ViewInject(R.id.ll_tab_my)
	private LinearLayout ll_tab_my;
	@ViewInject(R.id.ll_tab_car)
	private LinearLayout ll_tab_car;

	/**
	 * Array order is the tab index used by the click handlers: 0 home, 1 find, 2 rush, 3 my, 4
	 * car; entries are replaced by the restored instances after recreation.
	 */
	private Fragment[] fragments = { new HomeFragment(), new FindFragment(), new RushFragment(),
			new MyFragment(), new CarFragment() };

	/**
	 * Kept so the anonymous HTTP and dialog callbacks, where this means the callback, can reach
	 * the activity for toasts and dialogs.
	 */
	private Context ctx = this;
	/**
	 * Held in a field so the cancel listener created inside showDialog can dismiss the same dialog
	 * it belongs to.
	 */
	private CustomDialogNotice dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		ViewUtils.inject(this);

		// Sent on every onCreate, recreations included, before the fragments are set up; the reply
		// arrives later on the callback.
		checkNew("http://203.0.113.10:8080/custom/v1/common/getAppUpdate");

		if (savedInstanceState == null) {
			addFragments(R.id.fl_content, fragments);
		} else {
			// 重建时系统已恢复这些fragment，按类名找回沿用而不重复加入，默认显示首页
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag(fragments[i].getClass().getName());
			}
			hideFragments(fragments);
			showFragment(fragments[0]);
		}

	}

	private void addFragments(int rId, Fragment[] fragments) {
		FragmentManager fManager = getSupportFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// 向容器内加入
		for (Fragment f : fragments) {
			// The class-name tag is what onCreate later passes to findFragmentByTag to recover
			// each fragment after recreation.
			fTransaction.add(rId, f, f.getClass().getName());
		}
		// 提交事务
		fTransaction.commit();

		// 隐藏所有fragment
		hideFragments(fragments);
		// 默认显示首页fragment
		showFragment(fragments[0]);
	}

	/**
	 * Clears the highlight from all five tabs first, so only the clicked tab shows the pressed
	 * colour.
	 */
	private void setTabClick(LinearLayout ll) {
		setTabTransparent();
		ll.setBackgroundColor(getResources().getColor(R.color.bg_tab_press));
	}

	private void setTabTransparent() {
		ll_tab_home.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		ll_tab_find.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		ll_tab_rush.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		ll_tab_my.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		ll_tab_car.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	@OnClick(R.id.ll_tab_home)
	public void clickHomeTab(View view) {
		// Hide-all then show-one leaves only fragments[0] visible; each tab handler follows the
		// same three steps with its own index.
		hideFragments(fragments);
		showFragment(fragments[0]);
		setTabClick(ll_tab_home);
	}

	@OnClick(R.id.ll_tab_find)
	public void clickFindTab(View view) {
		hideFragments(fragments);
		showFragment(fragments[1]);
		setTabClick(ll_tab_find);
	}

	@OnClick(R.id.ll_tab_rush)
	public void clickRushTab(View view) {
		hideFragments(fragments);
		showFragment(fragments[2]);
		setTabClick(ll_tab_rush);
	}

	@OnClick(R.id.ll_tab_my)
	public void clickMyTab(View view) {
		hideFragments(fragments);
		showFragment(fragments[3]);
		setTabClick(ll_tab_my);
	}

	@OnClick(R.id.ll_tab_car)
	public void clickCarTab(View view) {
		hideFragments(fragments);
		showFragment(fragments[4]);
		setTabClick(ll_tab_car);
	}

	/**
	 * Commits one transaction that hides every given fragment; showFragment commits separately
	 * afterwards, and because transactions run in commit order the shown fragment ends up visible.
	 */
	protected void hideFragments(Fragment[] fragments) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		for (Fragment f : fragments) {
			fTransaction.hide(f);
		}
		fTransaction.commit();
	}

	protected void showFragment(Fragment fragment) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.show(fragment);
		fTransaction.commit();
	}

	/**
	 * Posts os_type "0" and the client version "1.0.0"; the reply is parsed as ResponseJsonEntity,
	 * and only status 10000 with a non-null new_version is acted on.
	 */
	private void checkNew(String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("os_type", "0");
		params.addBodyParameter("os_version", "1.0.0");// 版本名
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				try {
					ResponseJsonEntity versionJsonEntity = gson.fromJson(result,
							ResponseJsonEntity.class);
					if (versionJsonEntity.getStatus() == 10000) {
						// 查询成功，更新版本
						VersionEntity ve = versionJsonEntity.getNew_version();
						if (ve != null) {
							// String comparison is lexicographic: a server value of "1.0.1"
							// against "1.0.0" gives a positive result and shows the dialog, while
							// an equal "1.0.0" gives zero and does nothing.
							if (ve.getOs_version().compareTo("1.0.0") > 0) {
								// api版本号大于客户端版本号
								showDialog(ve.getContent(), ve.getDlurl());
							}
						}
					}
				} catch (Exception e) {
					// 不是JSON或为空的回答：不提示更新
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}

	/**
	 * The first listener dismisses the dialog and the second opens the download URL; setContent
	 * runs after show with each "<br>" turned into a line break, so "a<br>b" shows on two lines.
	 */
	public void showDialog(String contentStr, final String url) {
		dialog = new CustomDialogNotice(ctx, R.style.dialogstyle, new ButtonClickListener(ctx) {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, new ButtonClickListener(ctx) {

			@Override
			public void onClick(View v) {
				loadFile(url);
			}
		});
		dialog.show();
		String s = contentStr.replace("<br>", "\n");
		dialog.setContent(s);
	}

	// 加载文件
	public void loadFile(String httpUrl) {
		// ACTION_VIEW on the parsed URL lets the system pick an app, such as a browser, to fetch
		// the file.
		Uri uri = Uri.parse(httpUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

}
