package com.zenvalia.zengpinhui;

import static com.zenvalia.zengpinhui.FindTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvalia.zengpinhui.activity.FindDetailActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.activity.ProvinceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartHomeTest extends AppTestBase {

	private static Intent open(MainActivity a, int listId, int pos) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		list.performItemClick(row(list, pos), pos, pos);
		return next(a);
	}

	private static void assertOpens(Intent i, Class<?> screen, int id) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getIntExtra("id", 0));
	}

	@Test
	public void startShowsTabsHomeAndUpdateNotice() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tabs = "";
		for (int id : new int[] { R.id.ll_tab_home, R.id.ll_tab_find, R.id.ll_tab_rush, R.id.ll_tab_car, R.id.ll_tab_my })
			tabs += ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getText();
		assertEquals("首页发现抢购购物车我的", tabs);
		assertTrue(a.findViewById(R.id.tv_home_province).isShown());
		assertFalse(a.findViewById(R.id.lv_find).isShown());
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("1. 新增摇一摇抢赠品\n2. 首页加载更快\n3. 修复已知问题", text(d.getWindow().getDecorView(), R.id.tv_dialog_content));
		d.findViewById(R.id.btn_dialog_ok).performClick();
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://203.0.113.10:8080/custom/v1/download/app-1.1.0.apk", i.getDataString());
	}

	@Test // an update answer that is an error page starts the app all the same, with no notice
	public void brokenUpdateAnswerStartsWithoutNotice() throws Exception {
		breakAnswer("common/getAppUpdate", "<html><body>502 Bad Gateway</body></html>");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(a.findViewById(R.id.tv_home_province).isShown());
	}

	@Test // recreated (turned), the main screen shows one tab screen at a time, and the old home's banner stops
	public void recreatedMainShowsOneTabAndStopsTheOldBanner() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager old = (ViewPager) main.get().findViewById(R.id.vp);
		idleUntil(() -> old.getAdapter() != null);
		MainActivity a = main.recreate().get();
		settle();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.fl_content);
		int shown = 0;
		for (int k = 0; k < content.getChildCount(); k++)
			shown += content.getChildAt(k).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(1, shown);
		a.findViewById(R.id.ll_tab_find).performClick();
		idleUntil(() -> a.findViewById(R.id.lv_find).isShown());
		int page = old.getCurrentItem();
		Thread.sleep(2500);
		settle();
		assertEquals(page, old.getCurrentItem());
	}

	@Test
	public void homeShowsServerDataAndOpensScreens() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> gift = (AdapterView<?>) a.findViewById(R.id.nsgd_home_gift);
		AdapterView<?> acty = (AdapterView<?>) a.findViewById(R.id.nsgd_home_acty);
		AdapterView<?> ticket = (AdapterView<?>) a.findViewById(R.id.nsgd_home_ticket);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		idleUntil(() -> gift.getCount() == 6 && acty.getCount() == 4 && ticket.getCount() == 6
				&& vp.getAdapter() != null && vp.getChildCount() > 0 && ((ImageView) vp.getChildAt(0)).getDrawable() != null);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals("麻辣火锅双人餐", text(row(gift, 0), R.id.tv_home_gift));
		assertEquals("1元", text(row(gift, 0), R.id.tv_gift_price));
		assertEquals("外滩火锅探店,辣到过瘾", text(row(acty, 0), R.id.tv_home_gift));
		assertEquals("IMAX电影票", text(row(ticket, 1), R.id.tv_home_gift));
		assertEquals("更多特卖", text(a, R.id.tv_home_sale_more));
		assertOpens(open(a, R.id.nsgd_home_gift, 2), ProductDetailActivity.class, 103);
		assertOpens(open(a, R.id.nsgd_home_acty, 1), FindDetailActivity.class, 2);
		assertOpens(open(a, R.id.nsgd_home_ticket, 1), ProductDetailActivity.class, 202);
	}

	@Test // the province chosen shows on Home, and the Rush tab filters by its regions
	public void provinceChosenShowsOnHome() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		assertEquals("上海", text(a, R.id.tv_home_province));
		Intent[] pro = new Intent[1];
		idleUntil(() -> {
			a.findViewById(R.id.tv_home_province).performClick();
			pro[0] = next(a);
			return pro[0].getStringExtra("pro") != null;
		});
		assertEquals(ProvinceActivity.class.getName(), pro[0].getComponent().getClassName());
		main.pause().stop();
		ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class, pro[0]).setup().get();
		AdapterView<?> all = (AdapterView<?>) p.findViewById(R.id.lv_all);
		assertEquals(5, all.getCount());
		assertEquals(4, ((AdapterView<?>) p.findViewById(R.id.lv_hot)).getCount());
		assertEquals("广东", text(row(all, 4), R.id.tv_address_info));
		all.performItemClick(row(all, 4), 4, 4);
		assertEquals("您选择了：广东", toast());
		assertTrue(p.isFinishing());
		main.restart().start().resume();
		assertEquals("广东", text(a, R.id.tv_home_province));
		a.findViewById(R.id.ll_tab_rush).performClick();
		settle();
		a.findViewById(R.id.tv_rush_whole_city).performClick();
		PopupWindow city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("全省,广州,深圳", RushTest.rows(city, R.id.lv_pop_bigcat));
		RushTest.pick(city, R.id.lv_pop_bigcat, 1);
		idleUntil(() -> RushTest.rows(city, R.id.lv_pop_smallcat).equals("全市,天河区,越秀区"));
		RushTest.pick(city, R.id.lv_pop_smallcat, 1);
		AdapterView<?> rush = (AdapterView<?>) a.findViewById(R.id.lv_rush_main);
		idleUntil(() -> rush.getCount() == 2);
		assertEquals("虾饺一笼", text(row(rush, 1), R.id.tv_rush_item_name));
	}
}
