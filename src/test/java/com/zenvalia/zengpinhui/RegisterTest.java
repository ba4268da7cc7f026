/*
 * One Robolectric test that walks registration end to end. It goes from the login screen to step
 * one, where a code is requested and checked, then to step two's password checks, and on to a new
 * login screen that logs the new user in. AccountTest helpers build screens and click views, and
 * server.lastCode reads the code the test server issued for a phone.
 */
package com.zenvalia.zengpinhui;

import static com.zenvalia.zengpinhui.AccountTest.build;
import static com.zenvalia.zengpinhui.AccountTest.click;
import static com.zenvalia.zengpinhui.AccountTest.clickToast;
import static com.zenvalia.zengpinhui.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.zenvalia.zengpinhui.activity.LoginActivity;
import com.zenvalia.zengpinhui.activity.RegisterFirstActivity;
import com.zenvalia.zengpinhui.activity.RegisterSecondActivity;
import com.zenvalia.zengpinhui.service.VerifyCodeTimerService;
import com.zenvalia.zengpinhui.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTestBase {

	private static final String NEW_PHONE = "13912345678";

	@Test // code countdown, wrong and right code, step 2's password checks, registering logs in
	public void registerLogsTheNewUserIn() {
		LoginActivity login = build(LoginActivity.class, new Intent(context(), LoginActivity.class)).get();
		RegisterFirstActivity first = open(RegisterFirstActivity.class, login, R.id.tv_login_register);
		setText(first, R.id.edt_register_phone, NEW_PHONE);
		Button repost = first.findViewById(R.id.btn_register_repost);
		// Requesting a code toasts, disables the resend button and starts VerifyCodeTimerService.
		assertEquals("已经发送请求，请稍等...", clickToast(first, R.id.btn_register_repost));
		assertFalse(repost.isEnabled());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VerifyCodeTimerService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records a started service without running it, so the test creates and
		// starts it by hand. Idling the main looper then delivers the first countdown text to the
		// button.
		Robolectric.buildService(VerifyCodeTimerService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(repost.getText().toString().endsWith("秒后重发"));
		// The code is issued asynchronously, so the test waits until the server holds one for this
		// phone.
		idleUntil(() -> server.lastCode(NEW_PHONE) != null);
		setText(first, R.id.edt_register_code, "000000");
		click(first, R.id.btn_next_step);
		idleUntilToast("验证码校验错误");
		setText(first, R.id.edt_register_code, server.lastCode(NEW_PHONE));
		click(first, R.id.btn_next_step);
		idleUntilToast("验证码校验成功");
		Intent step2 = next(first);
		assertEquals(NEW_PHONE, step2.getStringExtra("phone"));
		RegisterSecondActivity second = build(RegisterSecondActivity.class, step2).get();
		// Step two checks in order: empty password, empty confirmation, mismatch. Each toast is
		// reached only after the previous problem is fixed.
		assertEquals("密码不能为空", clickToast(second, R.id.btn_register));
		setText(second, R.id.edt_register_pwd, "abc123");
		assertEquals("请再次输入密码", clickToast(second, R.id.btn_register));
		setText(second, R.id.edt_register_repwd, "abc124");
		assertEquals("两次密码不一致", clickToast(second, R.id.btn_register));
		setText(second, R.id.edt_register_repwd, "abc123");
		setText(second, R.id.edt_register_nickname, "新人");
		click(second, R.id.btn_register);
		// A successful register finishes step two, step one and the original login screen, and
		// step two starts a fresh LoginActivity.
		idleUntil(second::isFinishing);
		assertEquals("注册成功", toast());
		assertTrue(first.isFinishing() && login.isFinishing());
		LoginActivity auto = build(LoginActivity.class, next(second)).get();
		idleUntil(auto::isFinishing);
		// That login screen finishes with result code 3001 after storing the user, so the name and
		// the saved userphone are readable afterwards.
		assertEquals(3001, shadowOf(auto).getResultCode());
		assertEquals("新人", Utils.getUser(context()).getName());
		assertEquals(NEW_PHONE, Utils.readSharedPre(context(), "userphone"));
	}
}
