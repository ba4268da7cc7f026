/*
 * Shows the stored user's shopping cart as an expandable list of groups and fetches it again each
 * time the fragment resumes. onCreateView injects the views and wires the listeners in initView.
 * onResume calls initData, which either posts the user's access token or hides the list when no
 * user is stored. The response callback builds a new adapter and expands every group. The group
 * listener and the pay button both read groupDatalist and adapter, which stay null until a
 * status-10000 response has arrived.
 */
package com.zenvalia.zengpinhui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.activity.BusinessActivity;
import com.zenvalia.zengpinhui.activity.PayActivity;
import com.zenvalia.zengpinhui.adapter.CarFragmentAdapter;
import com.zenvalia.zengpinhui.entity.CarGroupEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * 购物车界面
 */
public class CarFragment extends Fragment {

	@ViewInject(R.id.elv_car)
	private ExpandableListView elv_car;
	@ViewInject(R.id.btn_car_pay)
	private Button btn_car_pay;
	@ViewInject(R.id.tv_car_empty)
	private TextView tv_car_empty;

	private List<CarGroupEntity> groupDatalist;
	private CarFragmentAdapter adapter;
	private UserEntity user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_car, container, false);
		// Injection must run before initView, since the annotated fields stay null until then and
		// initView calls methods on them.
		ViewUtils.inject(this, inflate);
		initView();
		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreateView means every return to this fragment issues a
		// new cart request.
		initData();
	}

	/**
	 * 初始化界面，绑定控件
	 */
	private void initView() {
		elv_car.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Intent intent = new Intent();
				// Group positions index straight into groupDatalist, which the adapter was built
				// from.
				intent.putExtra("id",
						groupDatalist.get(groupPosition).getBuid());
				intent.setClass(getActivity(), BusinessActivity.class);
				startActivity(intent);
				// Returning true consumes the tap, so a group opens the business screen instead of
				// collapsing or expanding.
				return true;
			}
		});
		btn_car_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckedItems();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		user = Utils.getUser(getActivity());
		if (user != null) {
			elv_car.setVisibility(View.VISIBLE);
			tv_car_empty.setVisibility(View.GONE);
			// 获取购物车数据
			postData("http://203.0.113.1:8080/custom/v1/order/getShoppingCart",
					user.getAccess_token());
		} else {
			// With no stored user, no request is sent and only the empty text is shown.
			emptyCar();
		}
	}

	/**
	 * 收集当前选择的条目，并跳转到支付界面
	 */
	private void showCheckedItems() {
		String result = "";
		// Before the first loaded response the adapter is null, so result stays empty and
		// PayActivity still opens. Checked ids [3, 7] become "3\n7".
		List<Integer> checkedChildren = adapter != null ? adapter.getCheckedChildren() : null;
		if (checkedChildren != null && !checkedChildren.isEmpty()) {
			for (Integer temp : checkedChildren) {
				if (result.length() > 0) {
					result = result + "\n";
				}
				result = result + temp;
			}
		}
		Utils.intentActivity(getActivity(), PayActivity.class, "ids", result);
	}

	/**
	 * 购物车数据
	 */
	private void postData(String url, String access_token) {
		RequestParams requestP = new RequestParams();
		requestP.addBodyParameter("access_token", access_token);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, requestP,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						ResponseJsonEntity carJson = gson.fromJson(result,
								ResponseJsonEntity.class);
						// Only status 10000 replaces the list and adapter. Any status other than
						// 10000 or 20006 leaves the views as initData set them.
						if (carJson.getStatus() == 10000) {
							groupDatalist = carJson.getShopping_cart();
							adapter = new CarFragmentAdapter(getActivity(),
									groupDatalist);
							elv_car.setAdapter(adapter);
							// 全部展开
							int groupCount = elv_car.getCount();
							if (groupCount == 0) {
								emptyCar();
							} else {
								for (int i = 0; i < groupCount; i++) {
									elv_car.expandGroup(i);
								}
							}
						} else if (carJson.getStatus() == 20006) { // 登录已过期
							emptyCar();
							tv_car_empty.setText("登录已经过期，请重新登录");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast. The list keeps whatever adapter it
						// had before.
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});
	}

	/**
	 * 隐藏ExpandableListView，显示文本
	 */
	private void emptyCar() {
		elv_car.setVisibility(View.GONE);
		tv_car_empty.setVisibility(View.VISIBLE);
	}
}
