/*
 * Second registration step: it takes the phone and token handed over by the first step, checks the
 * password fields on this screen, and posts everything to the register endpoint along with the
 * nickname and an optional promoter code. A progress dialog is shown before the request and
 * dismissed in both callbacks. On status 10000 it asks Utils to close the first-step and login
 * screens by name, opens a new LoginActivity carrying the phone and password, and closes itself.
 * Any other status shows the server's message.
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
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.utils.Utils;

public class RegisterSecondActivity extends BaseActivity {
    @ViewInject(R.id.edt_register_nickname)
    private EditText edt_register_nickname;
    @ViewInject(R.id.edt_register_pwd)
    private EditText edt_register_pwd;
    @ViewInject(R.id.edt_register_repwd)
    private EditText edt_register_repwd;
    @ViewInject(R.id.edt_register_promoter)
    private EditText edt_register_promoter;

    /**
     * Created in register just before the request is sent and dismissed by either callback, so it
     * must exist before postDataRegister runs.
     */
    private ProgressDialog pd;
    private Context ctx = this;
    private String token;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        ViewUtils.inject(this);
        getIntentValues();
    }

    /**
     * Extras are read once in onCreate; a missing "phone" or "token" extra leaves the matching
     * field null.
     */
    private void getIntentValues() {
        this.phone = getIntent().getStringExtra("phone");
        this.token = getIntent().getStringExtra("token");
    }

    /**
     * click back button and finish the activity
     */
    @OnClick(R.id.iv_title_back)
    public void clickBack(View view) {
        finish();
    }

    /**
     * register info
     */
    @OnClick(R.id.btn_register)
    public void register(View view) {
        // Only the password and promoter fields are trimmed; the nickname is read exactly as typed
        // and is not checked for emptiness.
        String nickname = edt_register_nickname.getText().toString();
        final String pwd = edt_register_pwd.getText().toString().trim();
        final String repwd = edt_register_repwd.getText().toString().trim();
        final String promo = edt_register_promoter.getText().toString().trim();
        // Checks run in order and stop at the first failure, and trimming makes whitespace-only
        // input count as empty. For example, pwd "abc" with repwd "" shows the second message,
        // while pwd "abc" with repwd "abd" reaches the mismatch message.
        if ("".equals(pwd)) {
            Utils.showToast(ctx, "密码不能为空");
        } else if ("".equals(repwd)) {
            Utils.showToast(ctx, "请再次输入密码");
        } else if (!repwd.equals(pwd)) {
            Utils.showToast(ctx, "两次密码不一致");
        } else {
            pd = ProgressDialog.show(ctx, null, "正在注册...");
            String postUrl = "http://203.0.113.10:8080/custom/v1/user/regist";
            postDataRegister(postUrl, phone,pwd,nickname,token, promo);
        }
    }

    /**
     * post the data onto server
     */
    private void postDataRegister(String url, final String phone, final String password, String name, String token, String promo) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("name", name);
        params.addBodyParameter("token", token);
        params.addBodyParameter("dlfrom", "4");
        params.addBodyParameter("os_type", "0");
        params.addBodyParameter("device_id", Utils.getDeviceID(ctx));
        params.addBodyParameter("os_version", "1.0.0");
        // The promoter code is optional, and its key is left out of the body entirely when the
        // trimmed field is empty.
        if (promo != null && !"".equals(promo)) {
            params.addBodyParameter("promoter", promo);
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pd.dismiss();
                Gson gson = new Gson();
                ResultEntity resultEntity = gson.fromJson(responseInfo.result, ResultEntity.class);
                // Only status 10000 counts as success. The two named screens are closed before the
                // new login screen starts, and the phone and password extras hand the
                // just-registered credentials to that screen.
                if (resultEntity.getStatus() == 10000) {
                    Utils.finishActivity("RegisterFirstActivity");
                    Utils.finishActivity("LoginActivity");
                    Utils.showToast(ctx, "注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("phone",phone);
                    intent.putExtra("pwd", password);
                    intent.setClass(RegisterSecondActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Utils.showToast(ctx, resultEntity.getMsg());
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pd.dismiss();
                // Transport errors show a fixed string resource rather than any server text.
                Utils.showToast(ctx, R.string.net_error);
            }
        });
    }
}
