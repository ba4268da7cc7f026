/*
 * Shows the signed-in user's profile on the "My" tab and routes its menu rows to other screens.
 * Each time the fragment resumes, it rereads the stored "userinfo" JSON into the user field and
 * redraws the header. Most menu handlers either pass that user to the next screen in a "user"
 * extra, or send a signed-out user to the login screen. When login returns, onActivityResult
 * redraws the header from the returned user.
 */
package com.zenvalia.zengpinhui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.activity.AboutActivity;
import com.zenvalia.zengpinhui.activity.CaptchaListActivity;
import com.zenvalia.zengpinhui.activity.FollowListActivity;
import com.zenvalia.zengpinhui.activity.LoginActivity;
import com.zenvalia.zengpinhui.activity.MyAccountActivity;
import com.zenvalia.zengpinhui.activity.NoticeActivity;
import com.zenvalia.zengpinhui.activity.OrderListActivity;
import com.zenvalia.zengpinhui.activity.WalletActivity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CircleImageView;
import com.umeng.fb.FeedbackAgent;

/**
 * 我的界面
 */


public class MyFragment extends Fragment {

	// 界面控件
	@ViewInject(R.id.iv_my_user)
	private CircleImageView iv_my_user;
	@ViewInject(R.id.rl_user_subinfo)
	private RelativeLayout rl_user_subinfo;
	@ViewInject(R.id.tv_my_name)
	private TextView tv_my_name;
	@ViewInject(R.id.tv_my_balance)
	private TextView tv_my_balance;	// 账户余额
	@ViewInject(R.id.tv_my_level)
	private TextView tv_my_level;	// 账户等级

	/**
	 * Rebuilt in every onResume before showUserInfo runs, because userInfoLayout loads the avatar
	 * through it.
	 */
	private BitmapUtils bitmapUtils;	// 图片加载
	/**
	 * Null when no "userinfo" is stored. The click handlers test this to decide between opening a
	 * screen and showing a login prompt.
	 */
	private UserEntity user;	// 用户信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// Binds the @ViewInject fields and the @OnClick methods to this view; any handler or view
		// field used before this call is unbound.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//获取图片加载工具
		bitmapUtils = new BitmapUtils(getActivity());
		//显示用户信息
		showUserInfo();
	}
	
	/**
	 * 消息通知
	 * @param view
	 */
	@OnClick(R.id.im_my_msg)
	public void clickMsg(View view) {
		// Tests the in-memory user, unlike intentAccount, which rereads shared preferences.
		if(user != null){
			Utils.intentActivity(getActivity(), NoticeActivity.class, "token", user.getAccess_token());
		}else{
			Utils.showToast(getActivity(), "您还未登录或登录已经过期，请先登录");
		}
	}
	
	/**
	 * 我的账户
	 * @param view
	 */
	@OnClick(R.id.rl_my_account)
	public void clickAccount(View view) {
		intentAccount(MyAccountActivity.class);
	}
	
	/**
	 * 我的订单
	 * @param view
	 */
	@OnClick(R.id.rl_user_order)
	public void clickOrder(View view) {
		intentAccount(OrderListActivity.class);
	}
	
	/**
	 * 预约日历
	 * @param view
	 */
	@OnClick(R.id.rl_user_calendar)
	public void clickCalendar(View view) {
		// Skips the login check, so a signed-out user reaches this screen with a null "user"
		// extra.
		intentWithUser(FollowListActivity.class);
	}
	
	/**
	 * 闲置礼品
	 * @param view
	 */
	@OnClick(R.id.rl_user_gifts)
	public void clickGifts(View view) {
		intentWithUser(CaptchaListActivity.class);
	}
	
	/**
	 * 我的钱包
	 * @param view
	 */
	@OnClick(R.id.rl_user_wallet)
	public void clickWallet(View view) {
		if(user != null){
			Utils.intentActivity(getActivity(), WalletActivity.class, "token", user.getAccess_token());
		}else{
			Utils.showToast(getActivity(), "您还未登录或登录已经过期，请先登录");
		}
	}
	
	/**
	 * 提交反馈
	 * @param view
	 */
	@OnClick(R.id.rl_user_feedback)
	public void clickFeedback(View view) {
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		agent.startFeedbackActivity();
	}
	
	/**
	 * 关于我们
	 * @param view
	 */
	@OnClick(R.id.rl_user_about)
	public void clickAbout(View view) {
		Utils.intentActivity(getActivity(), AboutActivity.class);
	}
	
	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		String mUserInfo = Utils.readSharedPre(getActivity(), "userinfo");
		// A missing value and an empty string both count as signed out.
		if(mUserInfo != null && !"".equals(mUserInfo)) {
			// 解析json数据
			Gson gson = new Gson();
			user = gson.fromJson(mUserInfo, UserEntity.class);
			userInfoLayout(user);
		}else {
			// Clearing the field matters because it outlives sign-out across resumes; a stale
			// value would keep the handlers acting as signed in.
			user = null;
			rl_user_subinfo.setVisibility(View.GONE);
			tv_my_level.setVisibility(View.GONE);
			// 界面显示
			tv_my_name.setText("点击登录");
			iv_my_user.setImageResource(R.mipmap.ic_user_portrait);
		}
	}
	
	/**
	 * 点击用户名称
	 * 有登录信息，进入个人账户管理界面
	 * 否则跳转到登录页面
	 */
	@OnClick(R.id.tv_my_name)
	public void clickName(View view) {
		intentAccount(MyAccountActivity.class);
	}
	
	/**
	 * 进入带有用户信息的一级界面
	 */
	private void intentAccount(Class<? extends Activity> cls) {
		String mUserInfo = Utils.readSharedPre(getActivity(), "userinfo");
		// Decides by the stored string, yet intentWithUser sends the field; both come from the
		// same preference read in onResume.
		if (mUserInfo != null && !"".equals(mUserInfo)) {
			intentWithUser(cls);
		}else{
			// Request code 100 is the value onActivityResult checks for.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
		}
	}
	
	/**
	 * 进入带有用户信息的界面
	 * @param cls
	 */
	private void intentWithUser(Class<? extends Activity> cls){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}
	
	/**
	 * 意图回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from login with result 3001 redraws the header. This local variable
		// shadows the field, so the field keeps its old value until the next onResume rereads
		// preferences.
		if(requestCode == 100 && resultCode == 3001){
			UserEntity user = (UserEntity) data.getSerializableExtra("user");
			userInfoLayout(user);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示用户信息布局
	 * @param user
	 */
	private void userInfoLayout(UserEntity user) {
		rl_user_subinfo.setVisibility(View.VISIBLE);
		// The display name comes from the separate "name" preference, not from the parsed user.
		tv_my_name.setText(Utils.readSharedPre(getActivity(), "name"));
		// 账户余额
		if(user.getBalance() != 0) {
			// A non-zero balance is passed through Utils.getFloat with 100. A zero balance is
			// printed as stored, for example "0" followed by the unit.
			tv_my_balance.setText("账户余额： " + Utils.getFloat(user.getBalance(), 100) + "元");
		}else {
			tv_my_balance.setText("账户余额： " + user.getBalance() + "元");
		}
		tv_my_level.setText(user.getUlevel());
		tv_my_level.setVisibility(View.VISIBLE);
		String mAvatar = Utils.readSharedPre(getActivity(), "avatar");
		//加载头像
		if(mAvatar == null || "".equals(mAvatar)){
			bitmapUtils.display(iv_my_user, user.getAvatar());
		}else{
			bitmapUtils.display(iv_my_user, Utils.readSharedPre(getActivity(), "avatar"));
		}
	}
}
