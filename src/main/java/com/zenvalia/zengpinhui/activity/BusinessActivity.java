package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.BusinessEntity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * Shows one business's profile and product list, and lets the user call the business or open a QR
 * code for it. The business id comes from a serialized "shop" extra or an "id" extra. It is posted
 * to the detail endpoint, and the reply fills the header views and the product list.
 * businessEntity is shared state: it starts as the passed entry, if there is one, and is replaced
 * by the server's copy on success. The call and QR actions do not run while it is null.
 */
public class BusinessActivity extends BaseActivity {

    private Context ctx = this;
    @ViewInject(R.id.tv_title)
	private TextView tv_title;
    
    @ViewInject(R.id.iv_shop_index)
	private ImageView iv_shop_index;
    @ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
	private TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_desc)
	private TextView tv_shop_desc;
    @ViewInject(R.id.lv_business)
    private ListView lv_business;
    private ProgressDialog pd;
    private BitmapUtils bitmapUtils;
    private QuickAdapter<ProductEntity> mAdapter;
    private List<ProductEntity> dataList;
    private BusinessEntity businessEntity;
    private String token;
    /**
     * The business id sent to the server and placed in the QR link; it is -1 when neither extra
     * supplies one.
     */
    private int mID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_business_detail);
        ViewUtils.inject(this);
        tv_title.setText("商家详情");
        initData();
    }

    private void initData() {
        bitmapUtils = new BitmapUtils(ctx);
        businessEntity = (BusinessEntity) getIntent().getSerializableExtra("shop");
        // The "id" extra is the fallback, with -1 as the default when it is missing.
        mID = getIntent().getIntExtra("id", -1);
        // A passed "shop" entry takes priority over the "id" extra, so id 5 together with a shop
        // whose buid is 9 loads business 9.
        if(businessEntity != null){
        	mID = businessEntity.getBuid();
        }
        postData("http://203.0.113.10:8080/custom/v1/user/getBusinessDetail", mID);
        lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dataList is the list the adapter was built from, so position maps straight to
				// its product.
				Utils.intentActivity(ctx, ProductDetailActivity.class, "id", dataList.get(position).getProduct_id());
			}
		});
        // Keep the list from grabbing focus so the page starts at the header image
        iv_shop_index.setFocusable(true);
        iv_shop_index.setFocusableInTouchMode(true);
        iv_shop_index.requestFocus();
    }

    @OnClick(R.id.tv_shop_tel)
    public void clickShopTel(View btn){
    	// businessEntity is set either by the launching intent or by a successful load; with
    	// neither, only a toast is shown.
    	if(businessEntity != null){
    		Utils.intentTel(ctx, businessEntity.getTel());
    	}else{    		
    		Utils.showToast(ctx, "获取商品信息失败，请刷新");
    	}
    }

    @OnClick(R.id.iv_shop_createqr)
    public void createQRCode(View btn){
    	if(businessEntity == null){
    		Utils.showToast(ctx, "获取商品信息失败，请刷新");
    		return;
    	}
    	// The scan link carries mID as its content parameter, so mID 9 gives a link ending in
    	// content=9.
    	String url = "http://scan.example:8080/activity/scan?type=1&content="+mID;
    	Intent intent = new Intent();
		intent.putExtra("code", url);
		intent.putExtra("type", "busi");
		// Name and avatar are read from businessEntity, which is why the null check above must
		// come first.
		intent.putExtra("name", businessEntity.getName());
		intent.putExtra("avatar", businessEntity.getAvatar());
		intent.setClass(ctx, QRCodeActivity.class);
		startActivity(intent);
    }
    
    /**
     * Sends only the buid field, with no token. On status 10000 it replaces businessEntity, fills
     * the header, loads the cover image and rebuilds the product adapter.
     */
    private void postData(String url,int bid){
        RequestParams params = new RequestParams();
        params.addBodyParameter("buid",""+bid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        try {
                            ResponseJsonEntity responseJsonEntity = gson.fromJson(result, ResponseJsonEntity.class);
                            if (responseJsonEntity.getStatus() == 10000) {
                                // Replaces any entry passed in the intent, so later calls and QR
                                // codes use the server's values.
                                businessEntity = responseJsonEntity.getBusiness();
                                tv_shop_name.setText(businessEntity.getShop_name());
                                tv_shop_address.setText(businessEntity.getAddress());
                                tv_shop_desc.setText(businessEntity.getFull_desc());
                                bitmapUtils.display(iv_shop_index, businessEntity.getIndex_pic_url());
                                dataList = responseJsonEntity.getProduct_list();
                                // Reuses the order-list row layout; the count view in that layout
                                // is hidden for every row below.
                                mAdapter = new QuickAdapter<ProductEntity>(ctx, R.layout.item_order_list, dataList) {
									@Override
									protected void convert(BaseAdapterHelper helper, ProductEntity item) {
										helper.setImageUrl(R.id.iv_shopcar_item, item.getIndex_pic_url());
										helper.setText(R.id.tv_car_item_name, item.getName());
										// The raw price value is shown with the 元 suffix appended.
										helper.setText(R.id.tv_car_item_price, item.getPrice()+"元");
										helper.setTextWithDel(R.id.tv_car_item_oldprice, item.getOld_price()+"元");
										// The status slot in this layout shows the product's rush
										// time formatted as a date without a time of day.
										helper.setText(R.id.tv_order_item_status, Utils.getDateTime(item.getRush_time(), "yyyy-MM-dd"));
										helper.setVisible(R.id.tv_order_item_count, false);
									}
                                };
                                lv_business.setAdapter(mAdapter); 
                            }else{
                                Utils.showToast(ctx, responseJsonEntity.getMsg());
                            }
                        }catch (Exception e) {
                            Utils.showToast(ctx, "服务器暂时出错，请稍候重试");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                    	Utils.showToast(ctx, R.string.net_error);                        
                    }
                });
    }

    @OnClick(R.id.tv_menu_back)
    public void clickBack(View btn){
    	finish();
    }
}
