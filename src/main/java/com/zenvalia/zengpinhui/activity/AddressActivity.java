/*
 * Shows the signed-in user's delivery addresses and opens the editor to add one or change one. The
 * access token arrives as an intent extra in onCreate and is passed on to every request and to the
 * editor. Each onResume posts the token, parses the reply with Gson and rebuilds the list adapter,
 * so coming back from the editor reloads the list. Tapping a row sends the chosen entry with type
 * "update"; the add button sends type "add" with no entry.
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
import com.zenvalia.zengpinhui.entity.AddressEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

public class AddressActivity extends BaseActivity {

    /**
     * Kept as a field so the anonymous callbacks can reach the activity, since this inside them
     * means the listener.
     */
    private Context ctx = this;
    @ViewInject(R.id.tv_title)
    private TextView tv_title; 

    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    private ProgressDialog pd;
    private String token;
    private QuickAdapter<AddressEntity> mAdapter;
    private List<AddressEntity> addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_address);
        ViewUtils.inject(this);
        tv_title.setText("收货人信息");
        // Read once here; onResume runs after onCreate, so the first load already has the token.
        token = getIntent().getStringExtra("token");
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// addressList is filled only by a successful load, and rows appear only once the
				// adapter is built from that same list, so position indexes it directly.
				bundle.putSerializable("addressInfo", addressList.get(position));
				bundle.putString("token", token);
				bundle.putString("type", "update");
				intent.putExtras(bundle);
				intent.setClass(ctx, AddressEditActivity.class);
				startActivity(intent);
			}
		});
    }

    @Override
    public void onResume() {
    	// Runs on every return to the screen, including back from AddressEditActivity, so changes
    	// made there show without a manual refresh.
    	postData("http://203.0.113.10:8080/custom/v1/user/getAddressList", token);
        super.onResume();
    }
    
    @OnClick(R.id.tv_menu_back)
    public void clickBack(View btn){
    	finish();
    }
    
    @OnClick(R.id.btn_address_add)
    public void addAddress(View btn){
    	Intent intent = new Intent();
    	intent.putExtra("type", "add");
		intent.putExtra("token", token);
		intent.setClass(ctx, AddressEditActivity.class);
		startActivity(intent);
    }
    
    /**
     * Sends the token as the access_token form field; the callback replaces both addressList and
     * the adapter on success.
     */
    private void postData(String url,String token){
        RequestParams params = new RequestParams();
        params.addBodyParameter("access_token",token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        try {
                            ResponseJsonEntity responseJsonEntity = gson.fromJson(result, ResponseJsonEntity.class);
                            // 10000 is the status this code treats as success; any other status
                            // shows the server's msg instead.
                            if (responseJsonEntity.getStatus() == 10000) {
                               addressList = responseJsonEntity.getAddress_list();
                               mAdapter = new QuickAdapter<AddressEntity>(ctx, R.layout.item_account_address, addressList) {
                                   @Override
                                   protected void convert(BaseAdapterHelper helper, AddressEntity item) {
                                    // Packs name, phone, address and postcode into one four-line
                                    // labelled block for the single text view.
                                    String showStr = "姓名："+item.getName()+"\n电话："+item.getPhone()+"\n地址："+item.getAddress()+"\n邮编："+item.getPost();
                                       helper.setText(R.id.tv_address_info, showStr);
                                       // Both branches set visibility because list rows are
                                       // recycled; without the else, a reused row could keep the
                                       // default tag from an earlier entry.
                                       if (item.getIs_default() == 1) {
                                           helper.setVisible(R.id.tv_default, true);
                                       }else{
                                           helper.setVisible(R.id.tv_default, false);                                           
                                       }
                                   }
                               };
                               lv_address.setAdapter(mAdapter); 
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
                    	// Network or HTTP-level failure; the list keeps whatever it showed before.
                    	Utils.showToast(ctx, R.string.net_error);                        
                    }
                });
    }
}
