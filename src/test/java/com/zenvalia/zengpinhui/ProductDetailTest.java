/*
 * Robolectric tests of the product detail screen: its fields and gallery, following and
 * unfollowing, and the shake-to-grab dialog with its refusals and thresholds. open makes sure an
 * accelerometer exists, starts the screen for a product id and waits until the name is filled.
 * reading feeds accelerometer values to every registered listener. grab presses the rush button,
 * sends a still reading and then a jolt, and waits for the dialog to leave 正在抢货. OrderTest reuses
 * open and grab.
 */
package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonParser;
import com.zenvalia.zengpinhui.activity.BusinessActivity;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class ProductDetailTest extends AppTestBase {

	/**
	 * The test SensorManager may have no accelerometer. One is added on first use, and later calls
	 * find it through getDefaultSensor, so it is added only once.
	 */
	private static SensorManager sensors() {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		return sm;
	}

	static ProductDetailActivity open(int id) {
		sensors();
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(context(), ProductDetailActivity.class).putExtra("id", id)).setup().get();
		// Data arrives asynchronously; an empty name means the answer has not been shown yet.
		idleUntil(() -> text(a, R.id.tv_product_name).length() > 0);
		return a;
	}

	static void reading(float x, float y, float z) {
		SensorManager sm = sensors();
		// Goes to every listener registered with the manager.
		// shakeAgainInAReopenedDialogAfterANetworkFailure checks there is just one.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	static Dialog grab(ProductDetailActivity a) {
		a.findViewById(R.id.btn_rush).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The first reading only records. The second is a jump of 12+8+9.8 = 29.8 in summed
		// per-axis change, well above the 15 the shake test pins down.
		reading(0, 0, 9.8f);
		reading(12, 8, 0);
		// Waits on the dialog text rather than a toast, because any grab result, success or
		// refusal, replaces 正在抢货.
		idleUntil(() -> !"正在抢货".equals(text(d.getWindow().getDecorView(), R.id.tv_dialog)));
		return d;
	}

	/**
	 * Returns the resource id the drawable was created from, so icons can be compared with
	 * R.mipmap ids.
	 */
	private static int resOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	// Job 5: the detail shows the product, its pictures and shop; the shop opens its business screen.
	@Test
	public void detailShowsProductAndOpensShop() {
		ProductDetailActivity a = open(101);
		assertEquals("麻辣火锅双人餐", text(a, R.id.tv_product_name));
		assertEquals("两人份锅底加八道菜", text(a, R.id.tv_sale_title));
		// Prices carry two trailing spaces and the sold count two leading ones, exactly as the
		// screen formats them.
		assertEquals("1元  ", text(a, R.id.tv_product_price));
		assertEquals("168元  ", text(a, R.id.tv_product_old_price));
		assertEquals("  已售 52", text(a, R.id.tv_product_sale));
		assertEquals("剩余 30", text(a, R.id.tv_product_remain));
		assertEquals("蜀香火锅(外滩店)", text(a, R.id.tv_shop_name));
		assertEquals("上海市黄浦区中山东一路18号", text(a, R.id.tv_shop_address));
		assertTrue(text(a, R.id.tv_product_attention).contains("每人限领一份\n"));
		// Three pictures give three indicator dots and three gallery items.
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		Gallery g = (Gallery) a.findViewById(R.id.banner_gallery);
		assertEquals(3, g.getAdapter().getCount());
		ImageView pic = (ImageView) g.getChildAt(0).findViewById(R.id.gallery_image);
		// The picture loads asynchronously, so the test waits for a drawable.
		idleUntil(() -> pic.getDrawable() != null);
		a.findViewById(R.id.tv_shop_name).performClick();
		BusinessActivity b = Robolectric.buildActivity(BusinessActivity.class, next(a)).setup().get();
		idleUntil(() -> "正宗川味火锅，牛油锅底现炒，毛肚鸭肠每日新鲜到店。".equals(text(b, R.id.tv_shop_desc)));
	}

	// Job 5: logged out both actions toast; logged in the heart follows, a followed product opens followed and one tap unfollows.
	@Test
	public void followAndUnfollow() throws Exception {
		ProductDetailActivity out = open(106);
		out.findViewById(R.id.iv_title_fav).performClick();
		// Logged out, the heart and the rush button toast slightly different texts; the heart's
		// has a comma.
		assertEquals("请登录后，再操作", toast());
		out.findViewById(R.id.btn_rush).performClick();
		assertEquals("请登录后再操作", toast());
		login();
		ProductDetailActivity a = open(106);
		ImageView fav = (ImageView) a.findViewById(R.id.iv_title_fav);
		assertEquals(R.mipmap.ic_unfav, resOf(fav));
		fav.performClick();
		idleUntilToast("关注成功");
		assertEquals(R.mipmap.ic_fav, resOf(fav));
		// A fresh screen for the same product shows the filled heart, so the follow state comes
		// back from the server.
		ImageView again = (ImageView) open(106).findViewById(R.id.iv_title_fav);
		assertEquals(R.mipmap.ic_fav, resOf(again));
		again.performClick();
		idleUntilToast("取消关注");
		assertEquals(R.mipmap.ic_unfav, resOf(again));
	}

	// Job 5: a shake grabs an open gift and offers the order button.
	@Test
	public void shakeGrabsAndShowsOrderButton() throws Exception {
		login();
		ProductDetailActivity a = open(106);
		long start = System.currentTimeMillis();
		Dialog d = grab(a);
		// The grab must finish within three seconds of real time; the message names the case where
		// the answer kept the dialog waiting.
		assertTrue("the answer held the screen", System.currentTimeMillis() - start < 3000);
		View root = d.getWindow().getDecorView();
		assertEquals("恭喜你，成功抢到货物", text(root, R.id.tv_dialog));
		assertEquals(View.VISIBLE, root.findViewById(R.id.btn_dialog_order).getVisibility());
		// A fresh screen shows the stock left after this grab.
		assertEquals("剩余 39", text(open(106), R.id.tv_product_remain));
	}

	// A reopened dialog shakes for itself alone, and after a failed call the phone can be shaken again.
	@Test
	public void shakeAgainInAReopenedDialogAfterANetworkFailure() throws Exception {
		login();
		ProductDetailActivity a = open(106);
		a.findViewById(R.id.btn_rush).performClick();
		// Dismissing and reopening must leave exactly one sensor listener, so the dismissed
		// dialog's listener is gone.
		ShadowDialog.getLatestDialog().dismiss();
		a.findViewById(R.id.btn_rush).performClick();
		assertEquals(1, shadowOf(sensors()).getListeners().size());
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		offline(true);
		reading(0, 0, 9.8f);
		reading(12, 8, 0);
		// After the failed call, the same dialog accepts a new shake and this time succeeds.
		idleUntilToast(context().getString(R.string.net_error));
		offline(false);
		reading(0, 0, 9.8f);
		reading(12, 8, 0);
		idleUntil(() -> "恭喜你，成功抢到货物".equals(text(root, R.id.tv_dialog)));
	}

	/** Another user, registered at the server the way the register screens do it; answers their access_token. */
	private String otherUser(String phone) throws Exception {
		// Registers the phone, then logs in through the login endpoint and pulls access_token out
		// of its JSON answer.
		register(phone);
		return JsonParser.parseString(post("user/login", "phone=" + phone + "&password=" + PASSWORD))
				.getAsJsonObject().get("access_token").getAsString();
	}

	/**
	 * A refusal must show both in the dialog and as a toast, and must keep the order button
	 * hidden. The dialog is dismissed so the next grab opens a new one.
	 */
	private static void assertRefused(Dialog d, String text) {
		View root = d.getWindow().getDecorView();
		assertEquals(text, text(root, R.id.tv_dialog));
		assertEquals(text, toast());
		assertEquals(View.GONE, root.findViewById(R.id.btn_dialog_order).getVisibility());
		d.dismiss();
	}

	// Grab refusals as a user meets them: a gift grabbed before, and a gift that other users empty while its page is open.
	@Test
	public void grabRefusalsAnswerTheirTexts() throws Exception {
		login();
		ProductDetailActivity grabbed = open(102);
		// The rush button stays enabled for a gift already grabbed; the refusal comes only from
		// the server's answer.
		assertTrue(grabbed.findViewById(R.id.btn_rush).isEnabled());
		assertRefused(grab(grabbed), "您已经抢过该赠品了");
		ProductDetailActivity a = open(107);
		assertEquals("剩余 12", text(a, R.id.tv_product_remain));
		// Twelve other users, with phones 13700000010 to 13700000021, each take one of the 12 left
		// while this page still shows stock.
		for (int k = 0; k < 12; k++) {
			post("order/triggerShopping", "product_id=107&access_token=" + otherUser("137000000" + (10 + k)));
		}
		assertRefused(grab(a), "赠品被抢光了");
	}

	// ShakeListener: a jump of 14 is no shake, 16.5 is; the first reading after each start only records.
	@Test
	public void shakeNeedsAJumpAboveFifteenAndFirstReadingsOnlyRecord() throws Exception {
		login();
		ProductDetailActivity a = open(102);
		a.findViewById(R.id.btn_rush).performClick();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The first reading after the start only records. Summed per-axis change to the second is
		// 5+5+4 = 14, below the threshold, so the text stays.
		reading(20, 20, 20);
		reading(25, 15, 24);
		assertEquals("摇一摇，抢赠品", text(root, R.id.tv_dialog));
		// 6+0+10.5 = 16.5 is above 15, so this reading starts the grab.
		reading(31, 15, 34.5f);
		assertEquals("正在抢货", text(root, R.id.tv_dialog));
		idleUntil(() -> "您已经抢过该赠品了".equals(text(root, R.id.tv_dialog)));
		// Once the answer is shown, a further reading changes nothing, even though its jump from
		// the last reading is 31+15+34.5 = 80.5.
		reading(0, 0, 0);
		assertEquals("您已经抢过该赠品了", text(root, R.id.tv_dialog));
	}
}
