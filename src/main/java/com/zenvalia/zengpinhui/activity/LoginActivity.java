/*
 * Logs a user in by phone and password. This happens either automatically when both arrive as
 * intent extras, or from the login button after checking that neither field is empty. Both paths
 * show a progress dialog and call postData, whose callback dismisses it and parses the reply into
 * a UserEntity. On status 10000 it saves the raw JSON, the phone and the name to shared
 * preferences, then returns the user to the caller with result code 3001 and finishes. Any other
 * status shows the server's message.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private Context ctx = this;
	@ViewInject(R.id.edt_login_pwd)
	private EditText edt_login_pwd;
	@ViewInject(R.id.edt_login_phone)
	private EditText edt_login_phone;
	/**
	 * pwd and phone hold only the intent values used for auto-login; login() works on its own
	 * trimmed locals instead.
	 */
	private String pwd;
	private String phone;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// 获取手机和密码，如果有，则自动登录
		getIntentValues();
	}

	// 获取传递的Intent值
	private void getIntentValues() {
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		// Auto-login needs both values non-null and non-empty; otherwise the screen waits for the
		// user to type.
		if (phone != null && !"".equals(phone) && pwd != null && !"".equals(pwd)) {
			pd = ProgressDialog.show(ctx, null, "正在登录...");
			postData("http://203.0.113.10:8080/custom/v1/user/login", phone, pwd);
		}
	}

	// 返回按钮
	@OnClick(R.id.btn_back)
	public void clickBack(View v) {
		finish();
	}

	// 登陆
	@OnClick(R.id.btn_login)
	public void login(View v) {
		// Input is trimmed first, so a field of only spaces counts as empty and is rejected before
		// any request.
		String phone = edt_login_phone.getText().toString().trim();
		String pwd = edt_login_pwd.getText().toString().trim();
		if ("".equals(phone)) {
			Utils.showToast(ctx, "手机号不能为空");
		} else if ("".equals(pwd)) {
			Utils.showToast(ctx, "密码不能为空");
		} else {
			// 显示进度条
			pd = ProgressDialog.show(ctx, null, "正在登录...");
			postData("http://203.0.113.10:8080/custom/v1/user/login", phone, pwd);
		}
	}

	/**
	 * 跳到注册
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_login_register)
	public void toRegister(View v) {
		Utils.intentActivity(this, RegisterFirstActivity.class);
	}

	/**
	 * 提交数据进行验证
	 * 
	 * @param url
	 * @param phone
	 * @param password
	 */
	private void postData(String url, final String phone, String password) {

		// phone is final so the callback can store it in preferences after a successful login.
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				String result = responseInfo.result;
				Gson gson = new Gson();
				try {
					UserEntity user = gson.fromJson(result, UserEntity.class);
					// 10000：登录成功
					if (user.getStatus() == 10000) {
						Utils.showToast(ctx, "登录成功");
						// The raw response JSON is stored under "userinfo", and the phone saved is
						// the one sent in the request, not one read from the reply.
						Utils.writeSharedPre(ctx, "userinfo", result);
						Utils.writeSharedPre(ctx, "userphone", phone);
						Utils.writeSharedPre(ctx, "name", user.getName());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The caller gets the parsed UserEntity under "user", the key the gift and
						// follow list screens read with getSerializableExtra.
						bundle.putSerializable("user", user);
						intent.putExtras(bundle);
						// 3001：登录结果码
						setResult(3001, intent);
						finish();
					} else {
						Utils.showToast(ctx, user.getMsg());
					}
				} catch (Exception e) {
					// Reached when the reply cannot be parsed into a UserEntity or a field used
					// above is missing; the dialog is already dismissed by then.
					Utils.showToast(ctx, "服务器暂时出错，请稍候重试");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Dismissed here too, since the dialog was shown before every call to postData.
				pd.dismiss();
				Utils.showToast(ctx, R.string.net_error);
			}
		});
	}
}
