/*
 * Change-login-password screen: it validates the old, new and repeated passwords, then posts them
 * to the modify endpoint along with the phone number stored in shared preferences under
 * "userphone". A progress dialog is shown before the request and dismissed in both callbacks.
 * Status 10000 closes the screen; any other status shows one fixed failure message that does not
 * include the server's text.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.utils.Utils;

public class UpdateLogPwdActivity extends BaseActivity {

    private Context ctx = this;
    /**
     * Assigned in clickChangeLoginPwd before postData is called, because both callbacks dismiss
     * it.
     */
    private ProgressDialog pd;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.edt_pwd_old)
    private EditText edt_pwd_old;
    @ViewInject(R.id.edt_pwd_new)
    private EditText edt_pwd_new;
    @ViewInject(R.id.edt_pwd_repeat)
    private EditText edt_pwd_repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_loginpwd);
        ViewUtils.inject(this);
        tv_title.setText("修改登录密码");
    }

    @OnClick(R.id.btn_change_login)
    public void clickChangeLoginPwd(View view) {
        // The old password is sent untrimmed, while the new and repeated ones are trimmed before
        // they are compared.
        String mOldPwd = edt_pwd_old.getText().toString();
        String mNewPwd = edt_pwd_new.getText().toString().trim();
        String mRePwd = edt_pwd_repeat.getText().toString().trim();
        // There is no separate empty check for the repeat field, so new "abc" with an empty repeat
        // falls through to the mismatch message.
        if ("".equals(mOldPwd)) {
            Utils.showToast(ctx, "旧密码不能为空");
        } else if ("".equals(mNewPwd)) {
            Utils.showToast(ctx, "新密码不能为空");
        } else if (!mNewPwd.equals(mRePwd)) {
            Utils.showToast(ctx, "两次密码不一致");
        } else {
            pd = ProgressDialog.show(ctx, null, "正在修改密码...");
            // The phone is not taken from the screen but from the value saved in shared
            // preferences, so this screen relies on that key having been written earlier.
            String phone = Utils.readSharedPre(ctx,"userphone");
            String url = "http://203.0.113.10:8080/custom/v1/user/modifyLoginPassword";
            postData(url,phone,mOldPwd,mNewPwd);
        }
    }

    @OnClick(R.id.iv_title_back)
    public void clickBack(View view) {
        finish();
    }

    private void postData(String url,String phone,String oldpassword,String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("oldpassword", oldpassword);
        params.addBodyParameter("password",password);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pd.dismiss();
                String result = responseInfo.result;
                Gson gson = new Gson();
                ResultEntity mResult = gson.fromJson(result, ResultEntity.class);
                // Only 10000 counts as success, and only then does the activity finish.
                if (mResult.getStatus() == 10000) {
                    Utils.showToast(ctx,"修改成功");
                    finish();
                } else {
                    Utils.showToast(ctx, "修改失败，请重试");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pd.dismiss();
                // Network failures show a string resource, separate from the fixed server-failure
                // message above.
                Utils.showToast(ctx,R.string.net_error);
            }
        });
    }
}
