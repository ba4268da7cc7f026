/*
 * Lists the user's notices: it posts the access token from the intent to the server and fills a
 * ListView with a QuickAdapter over the returned notice list. The layout and list id are shared
 * with the address screen, with the title set to the messages text and the add button hidden. The
 * request runs in every onResume, so returning to this screen reloads the list.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.NoticeEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * 消息列表页
 */
public class NoticeActivity extends BaseActivity {

	@ViewInject(R.id.lv_address)
	private ListView lv_address;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_title_add)
	private TextView tv_title_add;

	private ProgressDialog pd;

	private Context ctx = this;
	private QuickAdapter<NoticeEntity> mAdapter;
	private List<NoticeEntity> noticeList;

	/**
	 * Access token taken from the "token" intent extra and sent as the access_token body
	 * parameter.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);

		tv_title.setText("消息");
		tv_title_add.setVisibility(View.GONE);
		token = getIntent().getStringExtra("token");
	}

	@OnItemClick(R.id.lv_address)
	public void onNoticeItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResume() {
		postData("http://203.0.113.10:8080/custom/v1/user/getUserNoticeList", "access_token", token);
		super.onResume();
	}

	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}

	/**
	 * key names the body parameter that carries the token value.
	 */
	private void postData(String url, String key, String token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(key, token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e(result);
				Gson gson = new Gson();
				try {
					ResponseJsonEntity responseJsonEntity = gson.fromJson(result,
							ResponseJsonEntity.class);
					// Only status 10000 fills the list, and each success builds a fresh adapter
					// over the new list that replaces the previous one; any other status shows the
					// server's msg as a toast.
					if (responseJsonEntity.getStatus() == 10000) {
						noticeList = responseJsonEntity.getNotice_list();
						mAdapter = new QuickAdapter<NoticeEntity>(ctx, R.layout.item_notice,
								noticeList) {

							@Override
							protected void convert(BaseAdapterHelper helper, NoticeEntity item) {
								// Each row joins title and content into one line, and shows the
								// created_at value formatted by Utils.getDateTime.
								helper.setText(R.id.tv_content, "标题：" + item.getTitle() + "内容："
										+ item.getContent());
								helper.setText(R.id.tv_date, "日期：" + Utils.getDateTime(item.getCreated_at()));
							}
						};
						lv_address.setAdapter(mAdapter);
					} else {
						// 出错
						Utils.showToast(ctx, responseJsonEntity.getMsg());
					}
				} catch (Exception e) {
					// Parse errors, and an empty body for which Gson returns a null entity, land
					// here and show a generic retry toast.
					Utils.showToast(ctx, "服务器暂时出错，请稍候重试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures show a toast and leave any list already shown in place.
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}

}
