/*
 * Lists the products the signed-in user follows, with each product's rush time and whether it has
 * passed. initData reads a serialized user from the intent and, if present, posts its access token
 * to the followed products endpoint; otherwise it shows the empty view. The callback binds the
 * returned FollowEntity list through a QuickAdapter and keeps it in dataList. The click listener
 * reads dataList to open ProductDetailActivity for the tapped product. A status of 20006 or an
 * empty list shows the empty message instead.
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
import com.zenvalia.zengpinhui.entity.FollowEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * 我的关注界面
 * 
 */
public class FollowListActivity extends BaseActivity {

	private Context ctx = this;
	private QuickAdapter<FollowEntity> mAdapter;
	@ViewInject(R.id.lv_captcha)
	private ListView lv_captcha;
	private UserEntity user;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_order_empty)
	private TextView tv_order_empty;
	private ProgressDialog pd;
	/**
	 * Set only on status 10000 and indexed by the click listener with the same positions the
	 * adapter uses.
	 */
	private List<FollowEntity> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		ViewUtils.inject(this);
		tv_title.setText("关注日历");
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		user = (UserEntity) getIntent().getSerializableExtra("user");
		if (user != null) {
			// 获取关注列表
			postData("http://203.0.113.10:8080/custom/v1/relate/getFollowedProductList", user.getAccess_token());
		} else {
			noOrderList();
		}

		lv_captcha.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The product id goes under the key "id", the same key FindDetailActivity passes
				// to Utils.intentActivity when opening ProductDetailActivity.
				intent.putExtra("id", dataList.get(position).getProduct_id());
				intent.setClass(ctx, ProductDetailActivity.class);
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
	 * 获取关注列表数据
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
					dataList = responseJsonEntity.getFollow_list();
					mAdapter = new QuickAdapter<FollowEntity>(ctx, R.layout.item_follow, dataList) {
						@Override
						protected void convert(BaseAdapterHelper helper, final FollowEntity item) {
							helper.setText(R.id.tv_follow_time, Utils.getDateTime(item.getRush_time()));
							helper.setText(R.id.tv_follow_name, item.getPname());
							// rush_time is in seconds; the item counts as ended only when now is
							// strictly later. With rush_time 1700000000 and now 1700000001 the
							// label is "已经结束", and at exactly 1700000000 it still reads "即将开抢".
							if (System.currentTimeMillis() / 1000 > item.getRush_time()) {
								helper.setText(R.id.tv_follow_label, "已经结束");
							} else {
								helper.setText(R.id.tv_follow_label, "即将开抢");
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
					// noOrderList only changes visibility, so the expired-login message is set
					// afterwards and replaces the default empty text.
					tv_order_empty.setText("登录已经过期，请重新登录");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only toasts; the list keeps whatever state it had.
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}

	/**
	 * 当没有获取到关注时，提示用户
	 */
	private void noOrderList() {
		// Unlike the gift list screen there is no hint view here, so only the list and the empty
		// text are toggled.
		lv_captcha.setVisibility(View.GONE);
		tv_order_empty.setVisibility(View.VISIBLE);
	}
}
