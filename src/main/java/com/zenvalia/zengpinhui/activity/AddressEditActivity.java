/*
 * Form for creating a delivery address or editing an existing one, with the mode taken from the
 * "type" extra. initData reads the token and type, and in "update" mode reads the serialized entry
 * and fills the fields from it. submit trims the four text fields and stops at the first empty one
 * with a toast. Otherwise it calls the postData overload that matches the mode: the edit path adds
 * the entry's id and the add path leaves it out. On a success status the screen closes, and the
 * list screen reloads in its own onResume.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.AddressEntity;
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.utils.Utils;

public class AddressEditActivity extends BaseActivity {

    private Context ctx = this;
    private String token;
    private String type;
    /**
     * Set only when type is "update"; it is null in add mode and is not read there.
     */
    private AddressEntity addressEntity;
    private ProgressDialog pd;
    @ViewInject(R.id.tv_title)
	private TextView tv_title;

    @ViewInject(R.id.edt_address_name)
	private EditText edt_address_name;
    @ViewInject(R.id.edt_address_phone)
	private EditText edt_address_phone;
    @ViewInject(R.id.edt_address_post)
	private EditText edt_address_post;
    @ViewInject(R.id.edt_address_address)
	private EditText edt_address_address;
    @ViewInject(R.id.ckb_address_default)
	private CheckBox ckb_address_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("addressInfo");
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");
        // type must be supplied by the caller; the callers pass "update" or "add", and any value
        // other than "update" is handled as add.
        if(type.equals("update")){
        	tv_title.setText("编辑收货人信息");
            edt_address_name.setText(addressEntity.getName());
            edt_address_phone.setText(addressEntity.getPhone());
            edt_address_post.setText(addressEntity.getPost());
            edt_address_address.setText(addressEntity.getAddress());
            // is_default is an int flag where 1 means default; any other value leaves the box
            // unchecked.
            if(addressEntity.getIs_default()==1){
                ckb_address_default.setChecked(true);
            }else{
                ckb_address_default.setChecked(false);                
            }
        }else{	
        	tv_title.setText("添加收货人信息");
        }
    }
    
    @OnClick(R.id.tv_menu_back)
    public void clickBack(View btn){
    	finish();
    }

	@OnClick(R.id.btn_menu_order_submit)
    public void submit(View btn){
        String mName = edt_address_name.getText().toString().trim();
        String mPhone = edt_address_phone.getText().toString().trim();
        String mPost = edt_address_post.getText().toString().trim();
        String mAddress = edt_address_address.getText().toString().trim();
        // Uses the same 0/1 encoding that getIs_default is compared against, so a checked box
        // sends "1".
        int mDefault = 0;
        if(ckb_address_default.isChecked()){
        	mDefault=1;
        }
        // The checks run in field order and report only the first empty field; an empty name and
        // phone together show just the name message.
        if("".equals(mName)){
			Utils.showToast(ctx, "姓名不能为空");
		}else if("".equals(mPhone)){
			Utils.showToast(ctx, "手机号不能为空");
		}else if("".equals(mPost)){
			Utils.showToast(ctx, "邮编不能为空");
		}else if("".equals(mAddress)){
			Utils.showToast(ctx, "地址不能为空");
		}else{
			// Passing the id selects the eight-parameter overload, which sends the id of the entry
			// being edited.
			if(type.equals("update")){
				postData("http://203.0.113.10:8080/custom/v1/user/modifyAddress", token, addressEntity.getId(), 
	            		mName, mPhone, mAddress, mPost, mDefault);
	        }else{
	        	postData("http://203.0.113.10:8080/custom/v1/user/addAddress", token,
	            		mName, mPhone, mAddress, mPost, mDefault);
	        }
		}
    }

    /**
     * Posts every form field as a string, turning ints into text by concatenation, so id 7 becomes
     * "7". On status 10000 it shows a toast and finishes. Any other status shows the server's msg
     * and keeps the form open for correction.
     */
    private void postData(String url,String token,int id,String name,String phone,String address,String post,int is_default){
        RequestParams params = new RequestParams();
        params.addBodyParameter("access_token",token);
        params.addBodyParameter("id",""+id);
        params.addBodyParameter("name", name);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("address", address);
        params.addBodyParameter("post", post);
        params.addBodyParameter("is_default", ""+is_default);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        try {
                            ResultEntity resultEntity = gson.fromJson(result, ResultEntity.class);
                            if (resultEntity.getStatus() == 10000) {
                            	Utils.showToast(ctx, "修改成功");
                            	// Closing returns to AddressActivity, whose onResume requests the
                            	// list again.
                            	finish();
                            }else{
                                Utils.showToast(ctx, resultEntity.getMsg());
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
    
    /**
     * Same request as the edit overload without the id field; it is used for new entries.
     */
    private void postData(String url,String token,String name,String phone,String address,String post,int is_default){
        RequestParams params = new RequestParams();
        params.addBodyParameter("access_token",token);
        params.addBodyParameter("name", name);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("address", address);
        params.addBodyParameter("post", post);
        params.addBodyParameter("is_default", ""+is_default);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        try {
                            ResultEntity resultEntity = gson.fromJson(result, ResultEntity.class);
                            if (resultEntity.getStatus() == 10000) {
                            	Utils.showToast(ctx, "添加成功");
                            	finish();
                            }else{
                                Utils.showToast(ctx, resultEntity.getMsg());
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
}
