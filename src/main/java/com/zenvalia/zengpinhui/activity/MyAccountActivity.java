/*
 * Shows the signed-in user's name, masked phone number and avatar, and links to screens for
 * editing account details, passing the access token along. Every onResume reloads the user record
 * from the "userinfo" preference JSON, or from the "user" intent extra when that preference is
 * empty, so edits made on other screens appear on return. Changing the avatar chains two results:
 * the picker returns an image Uri, which starts a 1:1 crop, and the crop result goes with the
 * token to UploadTaskUtils. Logging out clears the stored user info and avatar and closes the
 * screen.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.UploadTaskUtils;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CircleImageView;

import java.io.File;

/**
 * 我的帐户界面
 */
public class MyAccountActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult matches to tell which started activity is reporting
	 * back.
	 */
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int CUT_PHOTO = 3;

	@ViewInject(R.id.iv_user_portrait)
	private CircleImageView iv_user_portrait;

	@ViewInject(R.id.tv_account_name)
	private TextView tv_account_name;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_account_phone)
	private TextView tv_account_phone;

	private UserEntity user;
	private BitmapUtils bitmapUtils;
	private ProgressDialog pd;
	private Context ctx = this;
	/**
	 * File name in the SD path where the crop activity is asked to write its output; handleCrop
	 * builds the same path.
	 */
	private String cropPicName = "temp_cropped.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		ViewUtils.inject(this);
		tv_title.setText("我的账户");
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		bitmapUtils = new BitmapUtils(ctx);
		String json = Utils.readSharedPre(ctx, "userinfo");
		if (json == null || "".equals(json)) {
			user = (UserEntity) getIntent().getSerializableExtra("user");
		} else {
			Gson gson = new Gson();
			user = gson.fromJson(json, UserEntity.class);
		}
		tv_account_name.setText(Utils.readSharedPre(ctx, "name"));

		String mPhone = Utils.readSharedPre(ctx, "userphone");
		// Keeps the first three and last four characters, so "13812345678" becomes "138****5678";
		// a stored value shorter than four characters makes substring throw.
		tv_account_phone.setText("已绑定手机号" + mPhone.substring(0, 3) + "****"
				+ mPhone.substring(mPhone.length() - 4, mPhone.length()));

		bitmapUtils.display(iv_user_portrait, user.getAvatar());

	}

	@OnClick(R.id.rl_account_name)
	public void clickName(View view) {
		Intent intent = new Intent();
		intent.putExtra("token", user.getAccess_token());
		intent.setClass(ctx, UpdateNameActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}

	@OnClick(R.id.ll_click_portrait)
	public void clickPortrait(View view) {
		Utils.choosePhoto(this, SELECT_PIC_BY_PICK_PHOTO);
	}

	@OnClick(R.id.riv_acc_portrait)
	public void clickAvatar(View view) {
		Utils.choosePhoto(this, SELECT_PIC_BY_PICK_PHOTO);
	}

	@OnClick(R.id.rl_account_balance)
	public void clickBalance(View view) {
		Utils.intentActivity(ctx, WalletActivity.class, "token",
				user.getAccess_token());
	}

	@OnClick(R.id.rl_account_address)
	public void clickAddress(View view) {
		Intent intent = new Intent();
		intent.putExtra("token", user.getAccess_token());
		intent.setClass(ctx, AddressActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.rl_account_bindtel)
	public void clickPhone(View view) {
		Utils.intentActivity(this, UpdatePhoneActivity.class);
	}

	@OnClick(R.id.rl_account_logpwd)
	public void clickLoginPwd(View view) {
		Utils.intentActivity(this, UpdateLogPwdActivity.class);
	}

	@OnClick(R.id.rl_account_paypwd)
	public void clickPayPwd(View view) {
	}

	@OnClick(R.id.tv_exit_login)
	public void clickExit(View view) {
		// Emptying "userinfo" means initData would next fall back to the "user" intent extra.
		Utils.writeSharedPre(ctx, "userinfo", "");
		Utils.writeSharedPre(ctx, "avatar", "");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled picks or crops come back with another result code and are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_PICK_PHOTO:

				// The picked image's Uri starts the crop step, whose result comes back under
				// CUT_PHOTO.
				beginCrop(intent.getData());
				break;
			case CUT_PHOTO:
				handleCrop(intent);
				break;
			default:
				break;
			}
		}

	}

	public void beginCrop(Uri uri) {
		// Asks a crop activity for a square 150x150 PNG, written to cropPicName on the SD path and
		// also returned as a bitmap in the "data" extra because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("output", Uri.fromFile(new File(Utils.getSDPath(), cropPicName)));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);
	}

	/**
	 * Does nothing when the crop result carries no extras.
	 */
	private void handleCrop(Intent result) {
		Bundle extras = result.getExtras();
		if (null != extras) {
			// 取出bitmap
			Bitmap photo = extras.getParcelable("data");
			// 设置上传路径及名称
			String picName = "/uavatar/" + Utils.MD5("" + System.currentTimeMillis()) + ".png";

			String filePath = Utils.getSDPath() + File.separator + cropPicName;

			// 执行上传
			new UploadTaskUtils(ctx, picName, filePath, user.getAccess_token(), photo,
					iv_user_portrait).execute();
		}
	}

}
