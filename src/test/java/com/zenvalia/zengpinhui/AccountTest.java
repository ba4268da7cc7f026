package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvalia.zengpinhui.activity.AddressActivity;
import com.zenvalia.zengpinhui.activity.AddressEditActivity;
import com.zenvalia.zengpinhui.activity.LoginActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.MyAccountActivity;
import com.zenvalia.zengpinhui.activity.UpdateLogPwdActivity;
import com.zenvalia.zengpinhui.activity.UpdateNameActivity;
import com.zenvalia.zengpinhui.activity.UpdatePhoneActivity;
import com.zenvalia.zengpinhui.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccountTest extends AppTestBase {

	static ActivityController<MainActivity> main;

	/** MainActivity with the My tab clicked. */
	static MainActivity myTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return click(main.get(), R.id.ll_tab_my);
	}

	/** The login screen closes, and MainActivity gets its answer as it comes back. */
	static void backFromLogin(LoginActivity login, IntentForResult req) {
		idleUntil(login::isFinishing);
		main.pause();
		shadowOf(main.get()).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		main.resume();
	}

	static <T extends Activity> T click(T a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	static <T extends Activity> ActivityController<T> build(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	static <T extends Activity> T open(Class<T> c, Activity from, int id) {
		return build(c, next(click(from, id))).get();
	}

	static String clickToast(Activity a, int id) {
		click(a, id);
		return toast();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static ListView list(Activity a, int id, int count) {
		ListView lv = a.findViewById(id);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	private ActivityController<MyAccountActivity> account() throws Exception {
		login();
		return build(MyAccountActivity.class, next(click(myTab(), R.id.rl_my_account)));
	}

	@Test // log in from the My tab, the tab shows the user; exit login logs out, and the tab asks to log in again
	public void myTabLogsInAndOut() {
		MainActivity m = myTab();
		assertEquals("点击登录", text(m, R.id.tv_my_name));
		IntentForResult req = shadowOf(click(m, R.id.tv_my_name)).getNextStartedActivityForResult();
		assertEquals(100, req.requestCode & 0xffff);
		LoginActivity login = build(LoginActivity.class, next(m)).get();
		assertEquals("手机号不能为空", clickToast(login, R.id.btn_login));
		setText(login, R.id.edt_login_phone, PHONE);
		assertEquals("密码不能为空", clickToast(login, R.id.btn_login));
		setText(login, R.id.edt_login_pwd, "000000");
		click(login, R.id.btn_login);
		idleUntilToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		setText(login, R.id.edt_login_pwd, PASSWORD);
		click(login, R.id.btn_login);
		backFromLogin(login, req);
		assertEquals(3001, shadowOf(login).getResultCode());
		assertEquals("演示用户", text(m, R.id.tv_my_name));
		assertEquals("账户余额： 500.00元", text(m, R.id.tv_my_balance));
		assertEquals("黄金会员", text(m, R.id.tv_my_level));
		MyAccountActivity acc = open(MyAccountActivity.class, m, R.id.rl_my_account);
		assertTrue(click(acc, R.id.tv_exit_login).isFinishing());
		main.pause().resume();
		assertEquals("点击登录", text(m, R.id.tv_my_name));
		assertEquals("您还未登录或登录已经过期，请先登录", clickToast(m, R.id.im_my_msg));
		assertEquals("您还未登录或登录已经过期，请先登录", clickToast(m, R.id.rl_user_wallet));
		assertNull(next(m));
	}

	@Test // masked phone, change name, change login password, bind phone
	public void myAccountChanges() throws Exception {
		ActivityController<MyAccountActivity> c = account();
		MyAccountActivity acc = c.get();
		assertEquals("已绑定手机号138****8000", text(acc, R.id.tv_account_phone));
		UpdateNameActivity name = open(UpdateNameActivity.class, acc, R.id.rl_account_name);
		assertEquals("新用户名不能为空", clickToast(name, R.id.btn_change_name));
		setText(name, R.id.edt_new_name, "小明");
		click(name, R.id.btn_change_name);
		idleUntil(name::isFinishing);
		assertEquals("修改成功", toast());
		c.pause().resume();
		assertEquals("小明", text(acc, R.id.tv_account_name));
		UpdateLogPwdActivity pwd = open(UpdateLogPwdActivity.class, acc, R.id.rl_account_logpwd);
		setText(pwd, R.id.edt_pwd_old, "111111");
		setText(pwd, R.id.edt_pwd_new, "abcdef");
		setText(pwd, R.id.edt_pwd_repeat, "abcdef");
		click(pwd, R.id.btn_change_login);
		idleUntilToast("修改失败，请重试");
		setText(pwd, R.id.edt_pwd_old, PASSWORD);
		click(pwd, R.id.btn_change_login);
		idleUntil(pwd::isFinishing);
		assertEquals("修改成功", toast());
		UpdatePhoneActivity phone = open(UpdatePhoneActivity.class, acc, R.id.rl_account_bindtel);
		assertEquals("正在开发...", clickToast(phone, R.id.btn_change_phone));
	}

	private static int shownColour(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	@Test // a new avatar is picked, cropped, uploaded and shown, also when the screen comes back or opens again
	public void newAvatarIsUploadedAndKept() throws Exception {
		ActivityController<MyAccountActivity> c = account();
		MyAccountActivity acc = c.get();
		ImageView iv = acc.findViewById(R.id.iv_user_portrait);
		idleUntil(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() != R.mipmap.ic_user_portrait);
		IntentForResult pick = shadowOf(click(acc, R.id.ll_click_portrait)).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(acc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(acc).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		c.pause().resume();
		idleUntil(() -> !Utils.readSharedPre(context(), "avatar").isEmpty());
		String url = Utils.readSharedPre(context(), "avatar");
		assertTrue(url, url.matches("http://v0\\.api\\.upyun\\.com/zpimg/uavatar/[0-9a-f]{32}\\.png"));
		main.pause().resume();
		MainActivity m = main.get();
		MyAccountActivity opened = build(MyAccountActivity.class, next(click(m, R.id.rl_my_account))).get();
		ImageView again = opened.findViewById(R.id.iv_user_portrait);
		idleUntil(() -> shownColour(again) == 0xff3366cc && shownColour(m.findViewById(R.id.iv_my_user)) == 0xff3366cc);
		assertSame(photo, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		click(opened, R.id.tv_exit_login); // another user who logs in next sees their own avatar
		register("13700000077");
		login("13700000077");
		main.pause().resume();
		settle();
		assertNotEquals(0xff3366cc, shownColour(m.findViewById(R.id.iv_my_user)));
	}

	@Test // the address list, adding (empty fields refused) and editing
	public void addresses() throws Exception {
		ActivityController<AddressActivity> c = build(AddressActivity.class, next(click(account().get(), R.id.rl_account_address)));
		AddressActivity a = c.get();
		ListView lv = list(a, R.id.lv_address, 2);
		assertEquals("姓名：演示用户\n电话：13800138000\n地址：上海市黄浦区南京东路1号\n邮编：200001", text(row(lv, 0), R.id.tv_address_info));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_default).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_default).getVisibility());
		AddressEditActivity add = open(AddressEditActivity.class, a, R.id.btn_address_add);
		assertEquals("添加收货人信息", text(add, R.id.tv_title));
		int[] fields = { R.id.edt_address_name, R.id.edt_address_phone, R.id.edt_address_post, R.id.edt_address_address };
		String[] empty = { "姓名不能为空", "手机号不能为空", "邮编不能为空", "地址不能为空" };
		String[] values = { "王五", "13700137000", "100000", "北京市东城区1号" };
		for (int k = 0; k < 4; k++) {
			assertEquals(empty[k], clickToast(add, R.id.btn_menu_order_submit));
			setText(add, fields[k], values[k]);
		}
		click(add, R.id.btn_menu_order_submit);
		idleUntil(add::isFinishing);
		assertEquals("添加成功", toast());
		c.pause().resume();
		lv = list(a, R.id.lv_address, 3);
		assertEquals("姓名：王五\n电话：13700137000\n地址：北京市东城区1号\n邮编：100000", text(row(lv, 2), R.id.tv_address_info));
		lv.performItemClick(row(lv, 1), 1, 1);
		AddressEditActivity edit = build(AddressEditActivity.class, next(a)).get();
		assertEquals("编辑收货人信息", text(edit, R.id.tv_title));
		assertEquals("张三", text(edit, R.id.edt_address_name));
		setText(edit, R.id.edt_address_name, "李四");
		click(edit, R.id.ckb_address_default);
		click(edit, R.id.btn_menu_order_submit);
		idleUntil(edit::isFinishing);
		assertEquals("修改成功", toast());
		c.pause().resume();
		idleUntil(() -> text(row(lv(a), 1), R.id.tv_address_info).startsWith("姓名：李四\n电话：13900139000"));
		assertEquals(View.VISIBLE, row(lv(a), 1).findViewById(R.id.tv_default).getVisibility());
		assertEquals(View.GONE, row(lv(a), 0).findViewById(R.id.tv_default).getVisibility());
	}

	private static ListView lv(Activity a) {
		return a.findViewById(R.id.lv_address);
	}
}
