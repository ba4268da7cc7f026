/*
 * Direct checks of helper code: Utils formatting and screen helpers, CarFragmentAdapter's
 * three-state shop checkbox, and the messages VerifyCodeTimer sends. Each test builds its own
 * objects; the timer test runs on the paused main looper so time advances only when the test idles
 * it.
 */
package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvalia.zengpinhui.activity.AboutActivity;
import com.zenvalia.zengpinhui.activity.UpdatePhoneActivity;
import com.zenvalia.zengpinhui.adapter.CarFragmentAdapter;
import com.zenvalia.zengpinhui.entity.CarGroupEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.utils.VerifyCodeTimer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class RulesTest extends AppTestBase {

	@Test // Utils: money, dates in seconds, order states, MD5
	public void utilsFormats() {
		// 5 divided by 100 gives the two-decimal text 0.05.
		assertEquals("0.05", Utils.getFloat(5, 100));
		// The argument is in seconds, and the text depends on the default zone, so the zone is
		// pinned before formatting.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals("2023-11-15 06:13", Utils.getDateTime(1700000000L));
		// The arrays pair by index; code 50004 maps to the empty string.
		String[] codes = { "50001", "50002", "50003", "50006", "50007", "50004" };
		String[] names = { "等待付款", "已经付款", "正在配货", "等待自取", "已完成", "" };
		for (int k = 0; k < codes.length; k++)
			assertEquals(names[k], Utils.getOrderStatus(codes[k]));
		// Output is 32 lowercase hex digits.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.MD5("123456"));
	}

	@Test // Utils: intentActivity keeps an int as int and a String as String; finishActivity by simple name
	public void utilsScreens() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UpdatePhoneActivity other = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		// The helper puts an int extra for an int value, so the String lookup of the same key
		// returns null.
		Utils.intentActivity(about, AboutActivity.class, "id", 7);
		Intent i = next(about);
		assertEquals(7, i.getIntExtra("id", 0));
		assertNull(i.getStringExtra("id"));
		Utils.intentActivity(about, AboutActivity.class, "id", "7");
		assertEquals("7", next(about).getStringExtra("id"));
		// Matches by simple class name, finishing AboutActivity while the UpdatePhoneActivity
		// stays open.
		Utils.finishActivity("AboutActivity");
		assertTrue(about.isFinishing());
		assertFalse(other.isFinishing());
	}

	@Test // CarFragmentAdapter: a shop's box reads all / partial / none checked
	public void cartGroupStates() {
		// Shop a has two products and shop b none. Both of a's products start checked, and an
		// empty shop reads unchecked.
		List<CarGroupEntity> groups = new Gson().fromJson("[{buid:1,shop_name:'a',p_list:[{product_id:11},{product_id:12}]},{buid:2,shop_name:'b',p_list:[]}]",
				new TypeToken<List<CarGroupEntity>>() {}.getType());
		ListView parent = new ListView(context());
		CarFragmentAdapter a = new CarFragmentAdapter(context(), groups);
		assertEquals(R.mipmap.bg_checkbox_select, box(a, 0, parent));
		assertEquals(R.mipmap.bg_checkbox_normal, box(a, 1, parent));
		// Unchecking one of two products makes the shop box partial; unchecking the second makes
		// it normal and leaves nothing checked.
		a.getChildView(0, 0, false, null, parent).findViewById(R.id.cb_car_item).performClick();
		assertEquals(R.mipmap.bg_checkbox_partial, box(a, 0, parent));
		a.getChildView(0, 1, false, null, parent).findViewById(R.id.cb_car_item).performClick();
		assertEquals(R.mipmap.bg_checkbox_normal, box(a, 0, parent));
		assertTrue(a.getCheckedChildren().isEmpty());
		// Tapping the shop box checks every product in it, and tapping again unchecks them all.
		a.getGroupView(0, true, null, parent).findViewById(R.id.cb_layout).performClick();
		assertEquals(R.mipmap.bg_checkbox_select, box(a, 0, parent));
		assertEquals(2, a.getCheckedChildren().size());
		a.getGroupView(0, true, null, parent).findViewById(R.id.cb_layout).performClick();
		assertEquals(R.mipmap.bg_checkbox_normal, box(a, 0, parent));
	}

	private static int box(CarFragmentAdapter a, int group, ListView parent) {
		// Builds a fresh group view each time, so the box reflects the adapter's current check
		// state.
		View v = a.getGroupView(group, true, null, parent);
		return shadowOf(((ImageView) v.findViewById(R.id.cb_car_header)).getDrawable()).getCreatedFromResId();
	}

	@Test // VerifyCodeTimer: a tick sends IN_RUNNING with the seconds left, the end sends END_RUNNING with the resend text
	public void verifyCodeTimerMessages() {
		List<String> got = new ArrayList<String>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.obj);
			}
		};
		ShadowChoreographer.setPaused(true);
		new VerifyCodeTimer(h).start();
		shadowOf(Looper.getMainLooper()).idle();
		// The first tick arrives at once, with 60 seconds left.
		assertEquals(VerifyCodeTimer.IN_RUNNING + " 60秒后重发", got.get(got.size() - 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(VerifyCodeTimer.IN_RUNNING + " 59秒后重发", got.get(got.size() - 1));
		// 59 more seconds bring the tick at 1 and then the end message: 60 ticks from 60 down to
		// 1, plus one end, make 61 messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(VerifyCodeTimer.END_RUNNING + " 重新获取", got.get(got.size() - 1));
		assertEquals(61, got.size());
	}
}
