/*
 * Change-username screen: it trims and checks the entered name, then posts it with the access
 * token received as the "token" intent extra. On status 10000 it stores the new name in shared
 * preferences under "name" and closes. Status 20006 and all other statuses each get their own
 * toast, and a transport failure shows the network error string. The progress dialog is created
 * before the request and dismissed in both callbacks.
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

public class UpdateNameActivity extends BaseActivity {

    private Context ctx = this;
    /**
     * Read from the launching intent in onCreate; it stays null if the extra is absent.
     */
    private String access_token;
    private ProgressDialog pd;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.edt_new_name)
    private EditText edt_new_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        ViewUtils.inject(this);
        tv_title.setText("修改用户名");
        access_token = getIntent().getStringExtra("token");
    }

    @OnClick(R.id.btn_change_name)
    private void clickUpdateName(View view) {
        // Trimming means a name made only of spaces is rejected as empty, and the trimmed value is
        // what gets posted and saved.
        String mName = edt_new_name.getText().toString().trim();
        if ("".equals(mName)) {
            Utils.showToast(ctx, "新用户名不能为空");
        } else {
            pd = ProgressDialog.show(ctx, null, "正在修改用户名...");
            String url = "http://203.0.113.10:8080/custom/v1/user/modifyUserName";
            postData(url, mName, access_token);
        }
    }

    @OnClick(R.id.iv_title_back)
    public void clickBack(View view) {
        finish();
    }

    private void postData(String url, final String name, String access_token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("access_token", access_token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pd.dismiss();
                String result = responseInfo.result;
                Gson gson = new Gson();
                ResultEntity mResult = gson.fromJson(result, ResultEntity.class);
                if (mResult.getStatus() == 10000) {
                    Utils.showToast(ctx, "修改成功");
                    // The local copy under "name" is updated only after the server reports
                    // success, so a failed request leaves the saved name unchanged.
                    Utils.writeSharedPre(ctx,"name",name);
                    finish();
                } else if (mResult.getStatus() == 20006) {
                    Utils.showToast(ctx,"修改失败，用户认证失效，请重新登录后再修改");
                }else{
                    Utils.showToast(ctx, "修改失败，请重试");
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
