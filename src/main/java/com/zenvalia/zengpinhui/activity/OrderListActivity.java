/*
 * Shows the signed-in user's orders as an expandable list grouped by order, where tapping a child
 * row opens a detail screen. initData reads the serialized user from the launching intent; with a
 * user it posts that user's access token to the order endpoint, and without one it switches
 * straight to the empty view. The network callback in postData fills groupDatalist and builds the
 * adapter. The child-click listener reads from that same list, so clicks index into whatever the
 * last status-10000 response stored. noOrderList is the one routine that the missing-user path and
 * the empty or expired responses all use to hide the list.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.zenvalia.zengpinhui.adapter.OrderListAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.OrderDetailEntity;
import com.zenvalia.zengpinhui.entity.OrderEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

public class OrderListActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_order_empty)
	private TextView tv_order_empty;
	@ViewInject(R.id.elv_order)
	private ExpandableListView elv_order;
	/**
	 * Order groups from the last status-10000 response; each group's detail list supplies the
	 * children that the click listener looks up by position.
	 */
	private List<OrderEntity> groupDatalist;
	private OrderListAdapter adapter;
	private Context ctx = this;
	private UserEntity user; 
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		ViewUtils.inject(this);
		tv_title.setText("全部订单");
		initData();
	}

	private void initData() {
		user = (UserEntity) getIntent().getSerializableExtra("user");
		if(user !=null) {
			postData("http://203.0.113.1:8080/custom/v1/order/getAllOrder", user.getAccess_token());
		}else {
			noOrderList();
		}
		elv_order.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions map directly onto groupDatalist and its detail lists,
				// the same lists the adapter was built from.
				OrderDetailEntity ode = groupDatalist.get(groupPosition).getDetailList().get(childPosition);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", ode);
				intent.putExtras(bundle);
				intent.setClass(ctx, OrderDetailActivity.class);
				startActivity(intent);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}
	
	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}
	
	private void postData(String url, String access_token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", access_token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				try {
					ResponseJsonEntity responseJsonEntity = gson.fromJson(result, ResponseJsonEntity.class);

					// Only status 10000 reads the payload; 20006 shows the empty view with a
					// re-login message, and any other status leaves the screen as it was.
					if(responseJsonEntity.getStatus() == 10000) {
						groupDatalist = responseJsonEntity.getAll_order();
						adapter = new OrderListAdapter(ctx, groupDatalist);
						elv_order.setAdapter(adapter);
						// Right after setAdapter no group is expanded, so getCount equals the
						// number of groups: three orders give a count of 3 and expandGroup runs
						// for 0, 1 and 2, opening every group. Zero groups falls back to the empty
						// view.
						int count = elv_order.getCount();
						if(count == 0) {
							noOrderList();
						}else {
							for(int i = 0; i < count; ++i) {
							    elv_order.expandGroup(i);
							}
						}
					}else if(responseJsonEntity.getStatus() == 20006) {
						noOrderList();
						tv_order_empty.setText("登录已经过期，请重新登录");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(ctx, "服务器出错，请稍后重试");
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(ctx,R.string.net_error);
			}
		});
	}
	
	/**
	 * Hides the list and shows the empty-state text; a caller that needs a different message sets
	 * it afterwards, as the 20006 branch does.
	 */
	private void noOrderList() {
		elv_order.setVisibility(View.GONE);
		tv_order_empty.setVisibility(View.VISIBLE);
	}
}
