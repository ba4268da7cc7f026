/*
 * Shows the signed-in user's gift list. onCreate inflates the layout, injects the annotated views
 * and calls initData. initData reads a serialized user from the intent: with a user it posts the
 * access token to the gift list endpoint, and without one it switches to the empty view. The
 * asynchronous callback builds a QuickAdapter over the returned list and keeps that list in
 * groupDatalist, which the item click listener later indexes to open the order detail screen. A
 * status of 20006 or an empty list falls back to noOrderList.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.CaptchaEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * 我的赠品列表界面
 * 
 */
public class CaptchaListActivity extends BaseActivity {

	/**
	 * The activity is captured as a Context so the anonymous listener and callback classes, where
	 * this means the inner object, can build intents, toasts and the adapter.
	 */
	private Context ctx = this;
	private QuickAdapter<CaptchaEntity> mAdapter;
	@ViewInject(R.id.lv_captcha)
	private ListView lv_captcha;
	private UserEntity user;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_order_empty)
	private TextView tv_order_empty;
	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	private ProgressDialog pd;
	/**
	 * Assigned only when a request returns status 10000; the click listener indexes it by
	 * position, which lines up because the adapter is built on this same list.
	 */
	private List<CaptchaEntity> groupDatalist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captcha_list);
		// Must come after setContentView so the ViewInject fields and the OnClick handler bind to
		// the inflated layout; tv_title is used on the next line.
		ViewUtils.inject(this);
		tv_title.setText("我的赠品");
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		user = (UserEntity) getIntent().getSerializableExtra("user");
		if (user != null) {
			// 获取赠品列表
			postData("http://203.0.113.10:8080/custom/v1/order/getCaptchaList", user.getAccess_token());
		} else {
			noOrderList();
		}

		// Registered whether or not a request was sent, since the list can only be clicked once
		// the adapter has filled it.
		lv_captcha.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//跳转到列表详情
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CaptchaEntity captcha = groupDatalist.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole entity goes to the detail screen as a Serializable extra under the key
				// "captcha".
				bundle.putSerializable("captcha", captcha);
				intent.putExtras(bundle);
				intent.setClass(ctx, OrderDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	// 返回按钮
	@OnClick(R.id.btn_back)
	public void clickBack(View v) {
		finish();
	}

	/**
	 * 获取赠品数据
	 * 
	 * @param url
	 * @param access_token
	 */
	private void postData(String url, String access_token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", access_token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				ResponseJsonEntity responseJsonEntity = gson.fromJson(result, ResponseJsonEntity.class);
				// 10000：请求成功
				if (responseJsonEntity.getStatus() == 10000) {
					groupDatalist = responseJsonEntity.getCaptcha_list();
					
					// Each row shows the product image, name, address and an expiry date formatted
					// as yyyy-MM-dd from post_time.
					mAdapter = new QuickAdapter<CaptchaEntity>(ctx, R.layout.item_captcha, groupDatalist) {
						@Override
						protected void convert(BaseAdapterHelper helper, final CaptchaEntity item) {
							helper.setImageUrl(R.id.iv_captcha, item.getProduct_info().getIndex_pic_url());
							helper.setText(R.id.tv_captcha_name, item.getPname());
							helper.setText(R.id.tv_captcha_address, item.getAddress());
							helper.setText(R.id.tv_captcha_time, "有效期至"+Utils.getDateTime(item.getProduct_info().getPost_time(), "yyyy-MM-dd"));
							// post_time is in seconds, so the current time is divided by 1000
							// first; with post_time 1700000000 and now 1699999000 the expired
							// badge stays hidden, and at equal or earlier times it is shown.
							if (item.getProduct_info().getPost_time() > System.currentTimeMillis() / 1000) {
								helper.setVisible(R.id.iv_is_over, false);
							} else{
								helper.setVisible(R.id.iv_is_over, true);
							}
						}
					};
					lv_captcha.setAdapter(mAdapter);
					// 当没有获取到列表的时候，显示没有获取到数据
					int count = lv_captcha.getCount();
					if (count == 0) {
						noOrderList();
					}
				} else if (responseJsonEntity.getStatus() == 20006) {
					// 20006：登录已过期
					noOrderList();
					tv_order_empty.setText("登录已经过期，请重新登录");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast; the list and empty views keep their
				// current visibility.
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}

	/**
	 * 当没有获取到赠品时，提示用户
	 */
	private void noOrderList() {
		// Hides both the list and the hint so only the empty message remains; the 20006 branch
		// then replaces that message text.
		lv_captcha.setVisibility(View.GONE);
		tv_hint.setVisibility(View.GONE);
		tv_order_empty.setVisibility(View.VISIBLE);
	}
}
