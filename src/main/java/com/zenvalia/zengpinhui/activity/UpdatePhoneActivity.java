/*
 * Change-phone screen with only a title and two buttons. The back button closes the activity, and
 * the change button shows an in-development toast without reading any input or sending a request.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.utils.Utils;

public class UpdatePhoneActivity extends BaseActivity {

    private Context ctx = this;
    private ProgressDialog pd;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ViewUtils.inject(this);
        tv_title.setText("更换手机号码");
    }

    @OnClick(R.id.iv_title_back)
    public void clickBack(View view) {
        finish();
    }
    /**
     * The handler contacts no server and does not leave the screen.
     */
    @OnClick(R.id.btn_change_phone)
    public void clickChangePhone(View view){
        Utils.showToast(ctx,"正在开发...");
    }
}
