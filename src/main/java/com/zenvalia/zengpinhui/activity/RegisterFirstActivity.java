/*
 * First registration step: the user requests an SMS verification code for a phone number, then
 * submits the number and code for checking before moving on. Requesting a code disables the resend
 * button, starts VerifyCodeTimerService and posts the phone to the code endpoint. mCodeHandler,
 * which onCreate hands to VerifyCodeTimerService, handles the timer's running and end messages. It
 * writes each countdown text onto the button and re-enables the button at the end. A successful
 * check passes the phone and the returned token to RegisterSecondActivity, and onDestroy stops the
 * timer service.
 */
package com.zenvalia.zengpinhui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.zenvalia.zengpinhui.entity.CodeValidEntity;
import com.zenvalia.zengpinhui.service.VerifyCodeTimerService;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.utils.VerifyCodeTimer;

public class RegisterFirstActivity extends BaseActivity{
	@ViewInject(R.id.edt_register_phone)
	private EditText edt_register_phone;
	@ViewInject(R.id.edt_register_code)
	private EditText edt_register_code;
	@ViewInject(R.id.btn_register_repost)
	private Button btn_register_repost;
	private Context ctx = this;
	private Intent mIntent;
	private String phone;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		ViewUtils.inject(this);
		// mCodeHandler is a field initializer, so it already exists when it is handed over here,
		// before any click can start the service.
		VerifyCodeTimerService.setHandler(mCodeHandler); 
		mIntent = new Intent(ctx, VerifyCodeTimerService.class); // 验证码倒计时的服务
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the service on exit ends the countdown along with the screen; stopService
		// simply does nothing if the service was never started.
		stopService(mIntent);
	}
	
	/**
	 * 发送请求获取验证码，并且开启计时
	 * @param view
	 */
	@OnClick(R.id.btn_register_repost)
	public void getVerifyCode(View view) {
		Utils.showToast(ctx, "已经发送请求，请稍等...");
		phone = edt_register_phone.getText().toString().trim();
		// The button stays disabled until the handler receives the timer's end message.
		btn_register_repost.setEnabled(false);
		startService(mIntent);
		postDataCode("http://203.0.113.1:8080/custom/v1/user/getMsgCode", phone);
	}
	
	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}
	
	/**
	 * 跳转到注册端的第二步，校验验证码
	 * @param view
	 */
	@OnClick(R.id.btn_next_step)
	public void nextStep(View view) {
		String code = edt_register_code.getText().toString().trim();
		phone = edt_register_phone.getText().toString().trim();
		
		// The phone is checked before the code, so when both are empty only the phone message
		// appears.
		if("".equals(phone)) {
			Utils.showToast(ctx, "手机号不能为空");
		}else if("".equals(code)) {
			Utils.showToast(ctx, "验证码不能为空");
		}else {
			//校验验证码，提交到第二步入二级页面
			pd = ProgressDialog.show(ctx, null, "正在校验验证码...");
			postDataRegister1("http://203.0.113.1:8080/custom/v1/user/validMsgCode", phone, code);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() { 
	        public void handleMessage(Message msg) { 
	            // msg.obj carries the button text in both states; only the end message re-enables
	            // the button.
	            if (msg.what == VerifyCodeTimer.IN_RUNNING) {
	            	btn_register_repost.setText(msg.obj.toString());
	            } else if (msg.what == VerifyCodeTimer.END_RUNNING) {
	            	btn_register_repost.setEnabled(true);
	            	btn_register_repost.setText(msg.obj.toString());
	            } 
	        } 
	    };
	    
	
	/**
	* post请求，获取验证码
	*/
    private void postDataCode(String url,final String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone",phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(ctx,R.string.net_error);
			}
		});
	}
    
    /**
	* post请求，提交注册第一步，验证验证码
	*/
    private void postDataRegister1(String url,final String phone,final String code) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone",phone);
		params.addBodyParameter("code",code);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				String result = responseInfo.result;
				Gson gson = new Gson();
				// Status 10000 forwards the phone and the returned token to the next step, and
				// 20003 shows a wrong-code toast. Any other status only closes the dialog, with no
				// message.
				CodeValidEntity codeValid = gson.fromJson(result, CodeValidEntity.class);
				if(codeValid.getStatus() == 10000) {
					pd.dismiss();
					Utils.showToast(ctx, "验证码校验成功");
					Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
					// phone here is the final parameter captured by the callback, not the field,
					// so a later write to the field cannot change what is forwarded.
					intent.putExtra("phone", phone);
					intent.putExtra("token", codeValid.getToken());
					startActivity(intent);
				}else if(codeValid.getStatus() == 20003){
					Utils.showToast(ctx, "验证码校验错误");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
				Utils.showToast(ctx,R.string.net_error);
			}
		});
	}

}
