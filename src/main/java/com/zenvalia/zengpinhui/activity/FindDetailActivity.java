/*
 * Shows the detail of one discovery entry. onCreate reads an int id from the intent, defaulting to
 * 0, shows a progress dialog and posts the id to the activity info endpoint. Both callbacks
 * dismiss the dialog first. On status 10000 the success callback fills the header views from the
 * activity entity and binds its items into the non-scrolling list. It keeps those items in
 * dataList so item clicks can check each item's type and open the product detail for typed items.
 * Parse or binding errors in the success path are caught and reported with a toast.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.ActivityEntity;
import com.zenvalia.zengpinhui.entity.FindItemEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CircleImageView;
import com.zenvalia.zengpinhui.view.NoScrollListView;

import java.util.List;

/**
 * 发现详情界面
 * 
 */
public class FindDetailActivity extends BaseActivity {

	private Context ctx = this;
	private QuickAdapter<FindItemEntity> mAdapter;
	@ViewInject(R.id.iv_find_detail_top)
	private ImageView iv_find_detail_top;
	@ViewInject(R.id.iv_find_detail_user)
	private CircleImageView iv_find_detail_user;
	@ViewInject(R.id.lv_find_detail)
	private NoScrollListView lv_find_detail;
	@ViewInject(R.id.tv_find_detail_name)
	private TextView tv_find_detail_name;
	@ViewInject(R.id.tv_find_detail_date)
	private TextView tv_find_detail_date;
	@ViewInject(R.id.tv_find_detail_title)
	private TextView tv_find_detail_title;
	@ViewInject(R.id.tv_find_detail_author)
	private TextView tv_find_detail_author;
	/**
	 * Filled only by a successful response; onGiftItemClick reads it by the clicked position,
	 * matching the adapter built on the same list.
	 */
	private List<FindItemEntity> dataList;
	private ProgressDialog pd;
	/**
	 * One BitmapUtils instance loads both header images, the cover and the author avatar.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Activity id taken from the intent extra "id", 0 when absent; it is the only request
	 * parameter.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_detail);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ctx);
		getIntentValues();
		// The dialog is shown before the request starts so that both onSuccess and onFailure can
		// dismiss it.
		pd = ProgressDialog.show(ctx, null, "正在请求数据...");
		postDataCode("http://203.0.113.10:8080/custom/v1/plaza/getActivityInfo", id);
	}

	private void getIntentValues() {
		id = getIntent().getIntExtra("id", 0);
	}

	// item点击
	@OnItemClick(R.id.lv_find_detail)
	public void onGiftItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item type 0 means the row has no product: the adapter hides its product block and a
		// click only toasts. Any other type opens ProductDetailActivity with the item's product_id
		// under "id".
		if (dataList.get(position).getItype() == 0) {
			Utils.showToast(ctx, "该商品没有详细信息");
		} else {
			Utils.intentActivity(ctx, ProductDetailActivity.class, "id", dataList.get(position).getProduct_id());
		}

	}

	/**
	 * 获取发现详情
	 */
	private void postDataCode(String url, int id) {
		RequestParams params = new RequestParams();
		// The int is sent as a string form field, so id 42 is posted as "42".
		params.addBodyParameter("id", id + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before parsing so the dialog closes even when parsing or binding
				// throws below.
				pd.dismiss();
				String result = responseInfo.result;
				Gson gson = new Gson();
				// The try covers the JSON parse and every view binding, so a malformed reply or a
				// missing nested object ends in the server error toast instead of an uncaught
				// exception.
				try {
					ResponseJsonEntity findDetail = gson.fromJson(result, ResponseJsonEntity.class);
					// 10000：请求成功
					if (findDetail.getStatus() == 10000) {
						ActivityEntity activityEntity = findDetail.getActivity();
						dataList = findDetail.getActivity_item();
						bitmapUtils.display(iv_find_detail_top, activityEntity.getIndex_pic_url());
						// The avatar and author name come from the nested user of the activity
						// entity.
						bitmapUtils.display(iv_find_detail_user, activityEntity.getUser().getAvatar());
						tv_find_detail_name.setText(activityEntity.getName());
						tv_find_detail_author.setText(activityEntity.getUser().getName());
						tv_find_detail_date.setText(activityEntity.getPublish_at());
						tv_find_detail_title.setText(activityEntity.getShort_title());
						mAdapter = new QuickAdapter<FindItemEntity>(ctx, R.layout.item_find_detail, dataList) {
							@Override
							protected void convert(BaseAdapterHelper helper, final FindItemEntity item) {
								helper.setImageUrl(R.id.iv_find_product, item.getIndex_pic_url());
								// Same type rule as the click handler: type 0 rows hide the
								// product block; others fill sales count, name, comment count and
								// price with a yuan sign appended.
								if (item.getItype() == 0) {
									helper.setVisible(R.id.rl_find_detail_pro, false);
								} else {
									helper.setVisible(R.id.rl_find_detail_pro, true);
									helper.setText(R.id.tv_sale_count, item.getProduct().getSale_count() + "");
									helper.setText(R.id.tv_product_name, item.getProduct().getName());
									helper.setText(R.id.tv_comment_count, item.getProduct().getComment_count() + "");
									helper.setText(R.id.tv_fav_count, item.getProduct().getPrice() + "￥");
								}
								// An empty pack_desc or short_title hides its text view, so blank
								// fields take no space in the row.
								if(item.getPack_desc().equals("")){
									helper.setVisible(R.id.tv_find_short_title, false);
								} else{
									helper.setVisible(R.id.tv_find_short_title, true);
									helper.setText(R.id.tv_find_short_title, item.getPack_desc());
								}
								if(item.getShort_title().equals("")){
									helper.setVisible(R.id.tv_find_detail_desc, false);
								} else{
									helper.setVisible(R.id.tv_find_detail_desc, true);
									helper.setText(R.id.tv_find_detail_desc, item.getShort_title());
								}
							}
						};
						lv_find_detail.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(ctx, "服务器错误，请稍候重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}
}
