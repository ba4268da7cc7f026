/*
 * Shows the wallet transaction history for the token passed in the launching intent. onCreate
 * inflates the layout, injects the annotated views with ViewUtils and then calls initData.
 * initData either posts the token to the server or goes straight to the empty state. The POST
 * callback parses the JSON with Gson, builds a QuickAdapter over the returned wallet entries and
 * binds each row's pay type, amount, order number and time. A missing token, an empty result or
 * status 20006 each end in noOrderList, which hides the list and shows the message view.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.WalletEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

public class WalletListActivity extends BaseActivity {

	@ViewInject(R.id.lv_captcha)
	private ListView lv_captcha;

	@ViewInject(R.id.tv_order_empty)
	private TextView tv_order_empty;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Entries from the last successful response, which is also the backing list handed to the
	 * adapter.
	 */
	private List<WalletEntity> dataList;

	/**
	 * Held so the anonymous callback and adapter can use the activity as their Context.
	 */
	private Context ctx = this;
	private QuickAdapter<WalletEntity> mAdapter;
	private ProgressDialog pd;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);
		// Must run before any use of the @ViewInject fields, which stay null until injection fills
		// them.
		ViewUtils.inject(this);
		tv_title.setText("交易记录");

		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		if (token != null) {
			// Always requests page 0; no later page is requested anywhere in this class.
			postData("http://203.0.113.10:8080/custom/v1/wallet/getWalletDetail", token, 0);
		} else {
			noOrderList();
		}
	}

	@OnClick(R.id.iv_back)
	public void clickBack(View v) {
		finish();
	}

	private void postData(String url, final String access_token, int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("page_id", "" + page);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;// jsonObject字符串
						Gson gson = new Gson();
						ResponseJsonEntity responseJsonEntity = gson.fromJson(result,
								ResponseJsonEntity.class);
						// Only status 10000 fills the list; 20006 shows the re-login message, and
						// any other status leaves the screen unchanged.
						if (responseJsonEntity.getStatus() == 10000) {

							dataList = responseJsonEntity.getWallet_datail();
							mAdapter = new QuickAdapter<WalletEntity>(ctx,
									R.layout.item_wallet_detail, dataList) {
								@Override
								protected void convert(BaseAdapterHelper helper,
										WalletEntity item) {
									// Only pay_type "1" gets the online-payment label; every other
									// value falls back to the unknown-payment label.
									if (item.getPay_type().equals("1")) {
										helper.setText(R.id.tv_pay_way, "在线支付");
									} else {
										helper.setText(R.id.tv_pay_way, "未知支付");
									}

									// A zero balance prints a fixed "0.00"; any other value is
									// passed with 100 to Utils.getFloat for display.
									if(item.getPay_balance()==0){
										helper.setText(R.id.tv_pay_sum, "支付：" + "0.00");
										
									}else{
										helper.setText(R.id.tv_pay_sum, "支付："
												+ Utils.getFloat(item.getPay_balance(),100));
									}
									helper.setText(R.id.tv_pay_status, "订单号："
											+ item.getOrderid());
									helper.setText(R.id.tv_pay_date,
											Utils.getDateTime(item.getCreated_at(),
													"yyyy-MM-dd HH:mm"));

								}
							};

							lv_captcha.setAdapter(mAdapter);
							// Checks the bound row count rather than dataList, so an empty array
							// in the response also ends in the empty state.
							int count = lv_captcha.getCount();
							if (count == 0) {
								noOrderList();
							}

						} else if (responseJsonEntity.getStatus() == 20006) {
							noOrderList();
							// Overwrites the default text that noOrderList sets, so this call must
							// come after it.
							tv_order_empty.setText("登录已经过期，请重新登录");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast; the list and the empty view keep
						// their current state.
						Utils.showToast(ctx, R.string.net_error);
					}
				});
	}

	/**
	 * Shared empty state: hides the list and shows the message view with the no-records text,
	 * which callers may replace afterward.
	 */
	private void noOrderList() {
		lv_captcha.setVisibility(View.GONE);
		tv_order_empty.setVisibility(View.VISIBLE);
		tv_order_empty.setText("暂无交易记录");
	}

}
