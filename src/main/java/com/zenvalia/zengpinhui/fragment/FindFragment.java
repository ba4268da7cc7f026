/*
 * Shows a paged, pull-to-refresh list of activities and opens the detail screen for a tapped row.
 * OnRefresh sets page to 0, and OnLoadMore increments it, before each calls postData with the same
 * URL. postData posts page_id and merges the response into findList: page 0 replaces its contents,
 * and later pages are appended. The adapter is created on the first successful response and wraps
 * findList itself, so later responses only notify it. A failed load-more moves the counter back so
 * the same page is asked for again.
 */
package com.zenvalia.zengpinhui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.activity.FindDetailActivity;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.entity.ActivityEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment implements RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {

	@ViewInject(R.id.lv_find)
	private RefreshListView lv_find;
	/**
	 * The counter is advanced before the request is sent and rolled back in onFailure.
	 */
	private int page = 0;
	/**
	 * The adapter holds this same instance, so it must be changed with clear and addAll and never
	 * reassigned.
	 */
	private List<ActivityEntity> findList = new ArrayList<ActivityEntity>();
	private QuickAdapter<ActivityEntity> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_find, container,
				false);
		ViewUtils.inject(this, inflate);
		lv_find.setOnRefreshListener(this);
		lv_find.setOnLoadMoreListener(this);
		lv_find.onRefreshComplete();
		
		// The first fetch uses page 0, so it goes through the refresh branch and fills an empty
		// list.
		postData("http://203.0.113.1:8080/custom/v1/plaza/getActivityList", page);
		
		return inflate;
	}

	@OnItemClick(R.id.lv_find)
	public void onActyItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are offset by one from findList: tapping position 1 opens the activity at
		// index 0.
		Utils.intentActivity(getActivity(), FindDetailActivity.class, "id", findList.get(position - 1).getActivity_id());
	}

	/**
	 * 更新数据
	 */
	private void postData(String url, final int page_id) {

		RequestParams requestP = new RequestParams();
		requestP.addBodyParameter("page_id", "" + page_id);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, requestP,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						ResponseJsonEntity find = gson.fromJson(result,
								ResponseJsonEntity.class);
						/**
						 * 下拉刷新时，清空集合数据
						 */
						if (page_id == 0) {
							lv_find.onRefreshComplete();
							findList.clear();
							findList.addAll(find.getActivity_list());
						} else {
							List<ActivityEntity> tmpList = find.getActivity_list();
							if (tmpList.size() == 0) {
								// An empty page ends loading with true and adds nothing. A
								// non-empty page ends with false and is appended.
								lv_find.onLoadMoreComplete(true);
							} else {
								lv_find.onLoadMoreComplete(false);
								findList.addAll(find.getActivity_list());
							}
						}
						// 适配器只建一次，之后只刷新，列表停在原处
						if (mAdapter != null) {
							// Returning here keeps the adapter one-time, so the list keeps its
							// scroll position while data is added.
							mAdapter.notifyDataSetChanged();
							return;
						}
						mAdapter = new QuickAdapter<ActivityEntity>(
								getActivity(), R.layout.item_find, findList) {
							@Override
							protected void convert(BaseAdapterHelper helper,
									ActivityEntity item) {
								helper.setImageUrl(R.id.iv_find_product, item.getIndex_pic_url());
								helper.setCircleImageUrl(R.id.civ_find_user, item.getUser().getAvatar());
								helper.setText(R.id.tv_like_count, "" + item.getFav_count());
								helper.setText(R.id.tv_view_count, "" + item.getView_count());
								helper.setText(R.id.tv_pics_count, "" + item.getPic_count());
								helper.setText(R.id.tv_find_name, item.getName());
								helper.setText(R.id.tv_find_short_title, item.getShort_title());

								// Rows are reused, so the hot label is set in both branches. Any
								// other is_hot value keeps what the reused row last showed.
								if (item.getIs_hot() == 0) {
									helper.setVisible(R.id.tv_find_is_hot, false);
								} else if (item.getIs_hot() == 1) {
									helper.setVisible(R.id.tv_find_is_hot, true);
								}
							}
						};
						lv_find.setAdapter(mAdapter);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 结束刷新或加载，加载失败的页下次再取
						if (page_id == 0) {
							lv_find.onRefreshComplete();
						} else {
							// If loading page 2 fails, page goes back to 1, so the next OnLoadMore
							// asks for page 2 again.
							page -= 1;
							lv_find.onLoadMoreComplete(false);
						}
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});
	}

	@Override
	public void OnLoadMore() {
		page += 1;
		postData("http://203.0.113.1:8080/custom/v1/plaza/getActivityList", page);
	}

	@Override
	public void OnRefresh() {
		// Resetting to 0 makes the response replace findList rather than append to it.
		page = 0;
		postData("http://203.0.113.1:8080/custom/v1/plaza/getActivityList", page);
	}
}
