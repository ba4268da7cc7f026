package com.zenvalia.zengpinhui;

import static com.zenvalia.zengpinhui.AccountTest.backFromLogin;
import static com.zenvalia.zengpinhui.AccountTest.build;
import static com.zenvalia.zengpinhui.AccountTest.click;
import static com.zenvalia.zengpinhui.AccountTest.list;
import static com.zenvalia.zengpinhui.AccountTest.myTab;
import static com.zenvalia.zengpinhui.AccountTest.open;
import static com.zenvalia.zengpinhui.AccountTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvalia.zengpinhui.activity.AboutActivity;
import com.zenvalia.zengpinhui.activity.BusinessActivity;
import com.zenvalia.zengpinhui.activity.FollowListActivity;
import com.zenvalia.zengpinhui.activity.LoginActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.MyAccountActivity;
import com.zenvalia.zengpinhui.activity.NoticeActivity;
import com.zenvalia.zengpinhui.activity.PayActivity;
import com.zenvalia.zengpinhui.activity.WalletActivity;
import com.zenvalia.zengpinhui.activity.WalletListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class WalletCartTest extends AppTestBase {

	private MainActivity loggedInTab() throws Exception {
		login();
		return myTab();
	}

	@Test // wallet from the My tab, then its records, their times on the 24-hour clock
	public void walletAndRecords() throws Exception {
		evening();
		WalletActivity w = open(WalletActivity.class, loggedInTab(), R.id.rl_user_wallet);
		idleUntil(() -> text(w, R.id.tv_wallet_remain).equals("500.00"));
		assertEquals("演示用户", text(w, R.id.tv_wallet_name));
		assertEquals("3级用户", text(w, R.id.tv_wallet_level));
		assertEquals(PHONE, text(w, R.id.tv_wallet_tel));
		assertEquals("120", text(w, R.id.tv_wallet_coin));
		ListView lv = list(open(WalletListActivity.class, w, R.id.tv_title_add), R.id.lv_captcha, 2);
		assertEquals("在线支付", text(row(lv, 0), R.id.tv_pay_way));
		assertEquals("支付：1.00", text(row(lv, 0), R.id.tv_pay_sum));
		assertEquals("支付：79.00", text(row(lv, 1), R.id.tv_pay_sum));
		assertAfternoon(text(row(lv, 0), R.id.tv_pay_date));
	}

	@Test // notices from the My tab's message icon
	public void notices() throws Exception {
		ListView lv = list(open(NoticeActivity.class, loggedInTab(), R.id.im_my_msg), R.id.lv_address, 3);
		assertEquals("标题：欢迎加入内容：注册成功，摇一摇即可抢赠品。", text(row(lv, 0), R.id.tv_content));
	}

	@Test // follow calendar: an open item has ended, a future one is upcoming
	public void followCalendar() throws Exception {
		ListView lv = list(open(FollowListActivity.class, loggedInTab(), R.id.rl_user_calendar), R.id.lv_captcha, 2);
		assertEquals("麻辣火锅双人餐", text(row(lv, 0), R.id.tv_follow_name));
		assertEquals("已经结束", text(row(lv, 0), R.id.tv_follow_label));
		assertEquals("电影票两张", text(row(lv, 1), R.id.tv_follow_name));
		assertEquals("即将开抢", text(row(lv, 1), R.id.tv_follow_label));
	}

	@Test // feedback dialog refuses empty text and sends text
	public void feedback() {
		click(myTab(), R.id.rl_user_feedback);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("请输入反馈内容", toast());
		assertTrue(d.isShowing());
		((EditText) shadowOf(d).getView()).setText("很好用");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("感谢您的反馈", toast());
		assertFalse(d.isShowing());
	}

	@Test // about shows the version
	public void about() {
		assertEquals("版本 1.0.0", text(open(AboutActivity.class, myTab(), R.id.rl_user_about), R.id.tv_about_version));
	}

	@Test // the cart tab after logging in on the My tab: groups and items, check/uncheck, counts, pay with the checked ids, shop click; empty after logout
	public void cart() throws Exception {
		MainActivity host = myTab();
		IntentForResult req = shadowOf(click(host, R.id.tv_my_name)).getNextStartedActivityForResult();
		LoginActivity login = build(LoginActivity.class, next(host)).get();
		setText(login, R.id.edt_login_phone, PHONE);
		setText(login, R.id.edt_login_pwd, PASSWORD);
		click(login, R.id.btn_login);
		backFromLogin(login, req);
		ExpandableListView elv = click(host, R.id.ll_tab_car).findViewById(R.id.elv_car);
		idleUntil(() -> elv.getExpandableListAdapter() != null);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals("蜀香火锅(外滩店)", text(a.getGroupView(0, true, null, elv), R.id.tv_car_header));
		assertEquals(2, a.getChildrenCount(0));
		View item = a.getChildView(0, 1, false, null, elv);
		assertEquals("火锅代金券100元", text(item, R.id.tv_car_item_name));
		assertEquals("79元", text(item, R.id.tv_car_item_price));
		assertEquals("2", text(item, R.id.tv_car_item_count));
		item.findViewById(R.id.tv_car_item_add).performClick();
		item = a.getChildView(0, 1, false, item, elv);
		assertEquals("3", text(item, R.id.tv_car_item_count));
		item.findViewById(R.id.tv_car_item_minus).performClick();
		assertEquals("2", text(a.getChildView(0, 1, false, item, elv), R.id.tv_car_item_count));
		for (int g : new int[] { 0, 1, 1 })
			a.getChildView(g, 0, false, null, elv).findViewById(R.id.cb_car_item).performClick();
		host.findViewById(R.id.btn_car_pay).performClick();
		Intent pay = next(host);
		assertEquals("201\n202", pay.getStringExtra("ids"));
		PayActivity p = build(PayActivity.class, pay).get();
		idleUntil(() -> text(p, R.id.tv_pay_total).equals("合计：203元"));
		ListView lv = p.findViewById(R.id.lv_pay);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("火锅代金券100元", text(row(lv, 0), R.id.tv_pay_name));
		assertEquals("x2", text(row(lv, 0), R.id.tv_pay_count));
		assertEquals("IMAX电影票", text(row(lv, 1), R.id.tv_pay_name));
		elv.performItemClick(a.getGroupView(1, true, null, elv), 3, 1);
		Intent shop = next(host);
		assertEquals(BusinessActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("id", 0));
		click(open(MyAccountActivity.class, click(host, R.id.ll_tab_my), R.id.rl_my_account), R.id.tv_exit_login);
		AccountTest.main.pause().resume();
		click(host, R.id.ll_tab_car);
		settle();
		assertTrue(host.findViewById(R.id.tv_car_empty).isShown());
		assertEquals("购物车是空的", text(host, R.id.tv_car_empty));
		assertFalse(elv.isShown());
	}
}
