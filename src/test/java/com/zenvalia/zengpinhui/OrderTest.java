/*
 * Robolectric tests of creating and paying an order, and of the order and gift screens reached
 * from the My tab. confirm logs in, grabs the product through ProductDetailTest's shake helper,
 * and opens the OrderActivity started by the dialog's order button. submit fills the four address
 * fields; pay waits for the CustomDialogPay dialog and enters a password. The three arrays are
 * parallel: index k gives a field's id, the toast expected while it is empty, and a value that
 * passes.
 */
package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvalia.zengpinhui.activity.CaptchaListActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.OrderActivity;
import com.zenvalia.zengpinhui.activity.OrderDetailActivity;
import com.zenvalia.zengpinhui.activity.OrderListActivity;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.activity.QRCodeActivity;
import com.zenvalia.zengpinhui.view.CustomDialogPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestBase {

	/**
	 * Toasts in the order the confirm screen checks its fields. confirmToastsEachEmptyField relies
	 * on this order matching FIELDS.
	 */
	private static final String[] FIELDS_EMPTY = { "姓名不能为空", "手机号不能为空", "邮编不能为空", "地址不能为空" };
	private static final int[] FIELDS = { R.id.edt_address_name, R.id.edt_address_phone, R.id.edt_address_post, R.id.edt_address_address };
	private static final String[] VALUES = { "李四", "13700137000", "200001", "上海市黄浦区南京东路1号" };

	/**
	 * Login comes first because a logged-out grab is refused. OrderActivity is built from the
	 * Intent the dialog's order button started on the detail screen.
	 */
	private OrderActivity confirm(int id) throws Exception {
		login();
		ProductDetailActivity p = ProductDetailTest.open(id);
		ProductDetailTest.grab(p).findViewById(R.id.btn_dialog_order).performClick();
		return Robolectric.buildActivity(OrderActivity.class, next(p)).setup().get();
	}

	private static void submit(OrderActivity a) {
		for (int k = 0; k < FIELDS.length; k++) {
			setText(a, FIELDS[k], VALUES[k]);
		}
		a.findViewById(R.id.btn_order).performClick();
	}

	/**
	 * The pay dialog appears only after the order request answers, so the latest dialog must be a
	 * showing CustomDialogPay before the password goes into password_text2.
	 */
	private static void pay(String pwd) {
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogPay && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.password_text2)).setText(pwd);
		d.findViewById(R.id.btn_dialog_ok).performClick();
	}

	/**
	 * Logs in, opens the My tab, clicks the given row and returns the Intent it started, so the
	 * test can build the target screen itself.
	 */
	private Intent fromMyTab(int id) throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_my).performClick();
		main.findViewById(id).performClick();
		return next(main);
	}

	// Job 6: the confirm screen names each empty field in turn.
	@Test
	public void confirmToastsEachEmptyField() throws Exception {
		OrderActivity a = confirm(106);
		assertEquals("爆米花套餐", text(a, R.id.tv_order_product_name));
		assertEquals("需付金额：1元", text(a, R.id.tv_order_product_price));
		// Each pass clicks with field k still empty, expects that field's toast, then fills it.
		// The next click therefore gets past this check to the following field's.
		for (int k = 0; k < FIELDS.length; k++) {
			a.findViewById(R.id.btn_order).performClick();
			assertEquals(FIELDS_EMPTY[k], toast());
			setText(a, FIELDS[k], VALUES[k]);
		}
	}

	// Job 6: an empty answer fails the order, a second try creates it; a wrong pay password is refused, the right one pays and opens the detail, its time on the 24-hour clock.
	@Test
	public void orderIsCreatedAndPaidOpeningItsDetail() throws Exception {
		// evening() is called before the order exists; the order time is checked afterwards with
		// assertAfternoon.
		evening();
		OrderActivity a = confirm(106);
		// The create endpoint answers with an empty body, and the first submit must fail with the
		// resubmit toast. offline(false) is what lets the second submit create the order.
		breakAnswer("order/createTriggerOrder", "");
		submit(a);
		idleUntilToast("提交订单失败，请重新提交");
		offline(false);
		submit(a);
		// After the wrong password is refused, pay waits again for a showing pay dialog, so the
		// right password can be tried in the same flow.
		pay("111111");
		idleUntilToast("账户支付密码错误");
		pay(PAY_PASSWORD);
		idleUntilToast("恭喜您，支付成功!");
		Intent i = next(a);
		// proid arrives as a String extra, not an int.
		assertEquals("106", i.getStringExtra("proid"));
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		idleUntil(() -> text(d, R.id.tv_order_status).contains("等待自取"));
		// The label puts five spaces after the colon; the status label uses the same gap.
		assertEquals("订单编号：     " + i.getStringExtra("orderid"), text(d, R.id.tv_order_no));
		assertEquals("爆米花套餐", text(d, R.id.tv_order_name));
		assertAfternoon(text(d, R.id.tv_order_time));
	}

	// Job 6: an order dearer than the wallet is refused.
	@Test
	public void payRefusesTooLittleBalance() throws Exception {
		OrderActivity a = confirm(208);
		submit(a);
		pay(PAY_PASSWORD);
		idleUntilToast("账户钱包余额不足");
	}

	// Job 7: the order list shows each order; the unpaid one opens and is paid from its detail.
	@Test
	public void orderListShowsOrdersAndPaysTheUnpaidOne() throws Exception {
		OrderListActivity o = Robolectric.buildActivity(OrderListActivity.class, fromMyTab(R.id.rl_user_order)).setup().get();
		ExpandableListView list = (ExpandableListView) o.findViewById(R.id.elv_order);
		// Six flat rows mix order headers and item rows: position 0 is an order's status header,
		// position 1 its item, and positions 3 and 5 are items showing their pick-up state.
		idleUntil(() -> list.getCount() == 6);
		assertEquals("等待付款", text(list.getAdapter().getView(0, null, list), R.id.tv_car_status));
		assertEquals("下午茶蛋糕", text(list.getAdapter().getView(1, null, list), R.id.tv_car_item_name));
		assertEquals("未领取", text(list.getAdapter().getView(3, null, list), R.id.tv_order_item_status));
		assertEquals("已领取", text(list.getAdapter().getView(5, null, list), R.id.tv_order_item_status));
		// Clicking the item row at flat position 1 opens that order's detail.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(o)).setup().get();
		// An unpaid order's detail puts 点击付款 where the QR code link goes, and tapping it opens the
		// same pay dialog.
		idleUntil(() -> "点击付款".equals(text(d, R.id.tv_qrcode)));
		assertEquals("订单状态：     等待付款", text(d, R.id.tv_order_status));
		d.findViewById(R.id.tv_qrcode).performClick();
		pay(PAY_PASSWORD);
		idleUntilToast("恭喜您，支付成功!");
		// After payment the status changes in place, without reopening the screen.
		assertEquals("订单状态：     已经付款", text(d, R.id.tv_order_status));
	}

	// Job 7: my gifts within their validity (post_time, in seconds) are unstamped; a gift shows its code and the code's QR picture.
	@Test
	public void giftShowsPickUpCodeAndItsQrPicture() throws Exception {
		CaptchaListActivity g = Robolectric.buildActivity(CaptchaListActivity.class, fromMyTab(R.id.rl_user_gifts)).setup().get();
		ListView list = (ListView) g.findViewById(R.id.lv_captcha);
		idleUntil(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("招牌毛肚一份", text(row, R.id.tv_captcha_name));
		assertEquals("上海市黄浦区中山东一路18号", text(row, R.id.tv_captcha_address));
		for (int k = 0; k < 2; k++) {
			// iv_is_over stays GONE for both gifts, because both are still within their validity.
			assertEquals(View.GONE, list.getAdapter().getView(k, null, list).findViewById(R.id.iv_is_over).getVisibility());
		}
		list.performItemClick(row, 0, 0);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next(g)).setup().get();
		idleUntil(() -> text(d, R.id.tv_product_fetch_code).length() > 0);
		// Stripping the fixed label prefix must leave exactly eight digits.
		String code = text(d, R.id.tv_product_fetch_code).substring("商品领取码： ".length());
		assertTrue(code, code.matches("\\d{8}"));
		assertEquals("订单状态：     等待自取", text(d, R.id.tv_order_status));
		d.findViewById(R.id.tv_qrcode).performClick();
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, next(d)).setup().get();
		assertEquals("商品领取码二维码", text(qr, R.id.tv_title));
		// The QR screen must encode the same code; BusinessScanTest.shownCode reads it back from
		// the picture.
		assertEquals(code, BusinessScanTest.shownCode(qr));
	}
}
