/*
 * Wallet screen: it takes the access token from the "token" intent extra and, when one is present,
 * posts it to the wallet endpoint. From the reply it fills the name, level, phone, balance and
 * gold views using the user and wallet objects. The title-bar extra button opens
 * WalletListActivity with the same token. The request runs without a progress dialog. Status 20006
 * shows an expiry toast; any other status besides 10000 leaves the views untouched.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.entity.WalletEntity;
import com.zenvalia.zengpinhui.utils.Utils;

public class WalletActivity extends BaseActivity {
    @ViewInject(R.id.tv_wallet_name)
    private TextView tv_wallet_name;
    @ViewInject(R.id.tv_wallet_level)
    private TextView tv_wallet_level;
    @ViewInject(R.id.tv_wallet_tel)
    private TextView tv_wallet_tel;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_title_add)
    private TextView tv_title_add;
    @ViewInject(R.id.tv_wallet_coin)
    private TextView tv_wallet_coin;
    @ViewInject(R.id.tv_wallet_remain)
    private TextView tv_wallet_remain;

    private Context ctx = this;
    private ProgressDialog pd;
    /**
     * These hold the user and wallet objects from the last successful reply and stay null until
     * onSuccess sets them.
     */
    private UserEntity user;
    private WalletEntity wallet;
    /**
     * Set in initData and reused by clickDetail, so the detail screen gets whatever token this
     * screen received, even null.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ViewUtils.inject(this);
        tv_title.setText("我的钱包");
        tv_title_add.setText("交易记录");
        initData();
    }

    /**
     * click back button to finish the UI
     */
    @OnClick(R.id.iv_title_back)
    public void clickBack(View view) {
        finish();
    }

    /**
     * click detail to open the transaction records
     */
    @OnClick(R.id.tv_title_add)
    public void clickDetail(View view) {
        Utils.intentActivity(ctx, WalletListActivity.class, "token", token);
    }

    /**
     * get the base data from the  previous activity
     */
    private void initData() {
        token = getIntent().getStringExtra("token");
        // With no token, no request is made and the views keep whatever the layout gave them.
        if (token != null) {
            String url = "http://203.0.113.10:8080/custom/v1/wallet/getMyWallet";
            postData(url, token);
        }
    }

    /**
     * send data to the server
     */
    private void postData(String url, String token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("access_token", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Gson gson = new Gson();
                ResponseJsonEntity rje = gson.fromJson(result, ResponseJsonEntity.class);
                if (rje.getStatus() == 10000) {
                    user = rje.getUser_info();
                    wallet = rje.getWallet_info();
                    tv_wallet_name.setText(user.getName());
                    // The level number is shown with a suffix appended, so level 3 becomes "3级用户".
                    tv_wallet_level.setText(user.getLevel() + "级用户");
                    tv_wallet_tel.setText(user.getPhone());
                    // A non-zero balance goes through Utils.getFloat with 100; zero skips that
                    // call and is shown as its plain string form.
                    if (wallet.getBalance() != 0) {
                        tv_wallet_remain.setText(Utils.getFloat(wallet.getBalance(), 100));
                    } else {
                        tv_wallet_remain.setText(wallet.getBalance() + "");
                    }
                    // Gold is shown as its raw string form, with no formatting.
                    tv_wallet_coin.setText(wallet.getGold() + "");
                } else if (rje.getStatus() == 20006) {
                    Utils.showToast(ctx, "登录已经过期，请重新登录");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only a toast is shown on failure; nothing is retried and the views stay as they
                // were.
                Utils.showToast(ctx, R.string.net_error);
            }
        });
    }
}
