/*
 * Builds the checkout screen from the cart. onCreate reads the selected product IDs from the
 * intent. If a user is stored, it posts that user's access token to the cart endpoint. The
 * postData callback keeps only the cart items whose product ID is in the selection, lists them
 * through a QuickAdapter and shows the sum of price times count. With no stored user, no request
 * is made and the list stays empty.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.Context;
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
import com.zenvalia.zengpinhui.entity.CarChildEntity;
import com.zenvalia.zengpinhui.entity.CarGroupEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 结算界面：购物车中选中的商品及合计
 */
public class PayActivity extends BaseActivity {

	/**
	 * Keeps the activity as a Context so that the anonymous callbacks can reach it.
	 */
	private Context ctx = this;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_pay)
	private ListView lv_pay;
	@ViewInject(R.id.tv_pay_total)
	private TextView tv_pay_total;
	/**
	 * Holds the selected product IDs as strings. They are compared with each cart item's
	 * product_id.
	 */
	private List<String> ids;
	/**
	 * Filled only in the success callback and then handed to the adapter.
	 */
	private List<CarChildEntity> dataList = new ArrayList<CarChildEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ViewUtils.inject(this);
		tv_title.setText("结算");
		// 选中商品的ID（CarFragment以换行分隔）
		ids = Arrays.asList(getIntent().getStringExtra("ids").split("\n"));
		UserEntity user = Utils.getUser(ctx);
		if (user != null) {
			postData("http://203.0.113.1:8080/custom/v1/order/getShoppingCart", user.getAccess_token());
		}
	}

	@OnClick(R.id.tv_menu_back)
	public void clickBack(View view) {
		finish();
	}

	/**
	 * 购物车数据，只列出选中的商品
	 */
	private void postData(String url, String access_token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", access_token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ResponseJsonEntity carJson = new Gson().fromJson(responseInfo.result, ResponseJsonEntity.class);
				// Only status 10000 counts as success. Any other status shows the server's msg as
				// a toast.
				if (carJson.getStatus() == 10000) {
					int total = 0;
					for (CarGroupEntity group : carJson.getShopping_cart()) {
						for (CarChildEntity child : group.getP_list()) {
							// IDs are compared as strings, so product 12 matches the entry "12"
							// from the intent.
							if (ids.contains("" + child.getProduct_id())) {
								dataList.add(child);
								// The total is in whole units. For example, an item at 15 with
								// rcount 2 plus an item at 8 with rcount 1 gives 15*2 + 8 = 38.
								total += child.getPrice() * child.getRcount();
							}
						}
					}
					// The adapter is set after the loop, so the list shows only the filtered
					// items.
					lv_pay.setAdapter(new QuickAdapter<CarChildEntity>(ctx, R.layout.item_pay, dataList) {
						@Override
						protected void convert(BaseAdapterHelper helper, CarChildEntity item) {
							helper.setText(R.id.tv_pay_name, item.getPname());
							// The count is shown with an "x" in front, so an rcount of 2 shows as
							// "x2".
							helper.setText(R.id.tv_pay_count, "x" + item.getRcount());
							helper.setText(R.id.tv_pay_price, item.getPrice() + "元");
						}
					});
					tv_pay_total.setText("合计：" + total + "元");
				} else {
					Utils.showToast(ctx, carJson.getMsg());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the shared net_error string, and the list and total stay
				// as the layout left them.
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}
}
