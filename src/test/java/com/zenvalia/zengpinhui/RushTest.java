/*
 * Robolectric tests of the Rush tab: the free and sale lists, category, region and sort popups
 * that filter the list, load-more, and opening a product. rushTab builds MainActivity through a
 * controller kept in main so tests can pause and resume it, then switches to the tab and settles.
 * names joins item names from position 1 on; open clicks a filter tab and returns the popup it
 * showed; pick and rows act on a popup's lists and are static for reuse.
 */
package com.zenvalia.zengpinhui;

import static com.zenvalia.zengpinhui.FindTest.row;
import static com.zenvalia.zengpinhui.FindTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RushTest extends AppTestBase {

	/**
	 * Kept so tests can pause and resume the activity, which makes the tab fetch its region list
	 * again.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;
	private RefreshListView lv;

	/** Opens the Rush tab and lets every pending call of the app answer (popups list what has arrived). */
	private void rushTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		a.findViewById(R.id.ll_tab_rush).performClick();
		lv = (RefreshListView) a.findViewById(R.id.lv_rush_main);
		settle();
		// Eleven counts the header at position 0.
		assertEquals(11, lv.getCount());
	}

	private String names() {
		StringBuilder s = new StringBuilder();
		// Starts at 1 to skip the header.
		for (int k = 1; k < lv.getCount(); k++)
			s.append(k > 1 ? "," : "").append(text(row(lv, k), R.id.tv_rush_item_name));
		return s.toString();
	}

	private PopupWindow open(int tab) {
		a.findViewById(tab).performClick();
		// The latest popup Robolectric recorded is the one this click just showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static AdapterView<?> pick(PopupWindow p, int listId, int pos) {
		AdapterView<?> l = (AdapterView<?>) p.getContentView().findViewById(listId);
		// The position doubles as the id passed to the item-click listener.
		l.performItemClick(row(l, pos), pos, pos);
		return l;
	}

	static String rows(PopupWindow p, int listId) {
		AdapterView<?> l = (AdapterView<?>) p.getContentView().findViewById(listId);
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < l.getCount(); k++)
			s.append(k > 0 ? "," : "").append(text(row(l, k), R.id.tv_rush_pop));
		return s.toString();
	}

	@Test
	public void rushFreeAndSaleTabs() {
		rushTab();
		assertEquals("麻辣火锅双人餐", text(row(lv, 1), R.id.tv_rush_item_name));
		assertEquals("剩余30份", text(row(lv, 1), R.id.tv_rush_item_remain));
		a.findViewById(R.id.tv_sale).performClick();
		// The sale tab shows eight items after the header, all listed by names().
		idleUntil(() -> lv.getCount() == 9);
		assertEquals("火锅代金券100元,IMAX电影票,美发烫染套餐,甜品下午茶双人,私教课一节,全家福摄影套餐,KTV夜场套餐,至尊海鲜火锅宴", names());
		assertEquals("79元", text(row(lv, 1), R.id.tv_rush_item_price));
		a.findViewById(R.id.tv_free).performClick();
		idleUntil(() -> lv.getCount() == 11);
		assertEquals("麻辣火锅双人餐", text(row(lv, 1), R.id.tv_rush_item_name));
	}

	@Test
	public void rushCategoryThenRegionFilter() {
		rushTab();
		PopupWindow cate = open(R.id.tv_rush_all_ctgy);
		assertEquals("全部分类,美食,休闲娱乐,丽人,生活服务", rows(cate, R.id.lv_pop_bigcat));
		pick(cate, R.id.lv_pop_bigcat, 1);
		// Picking a top category loads its sub-categories into the second list asynchronously.
		idleUntil(() -> rows(cate, R.id.lv_pop_smallcat).equals("火锅,西餐,甜品"));
		pick(cate, R.id.lv_pop_smallcat, 0);
		// Picking a sub-category closes the popup, puts its name on the tab and reloads the list
		// filtered by it.
		assertFalse(cate.isShowing());
		assertEquals("火锅", text(a, R.id.tv_rush_all_ctgy));
		idleUntil(() -> lv.getCount() == 4);
		assertEquals("麻辣火锅双人餐,招牌毛肚一份,鸳鸯锅底券", names());
		PopupWindow city = open(R.id.tv_rush_whole_city);
		assertEquals("全省,黄浦区,徐汇区,浦东新区", rows(city, R.id.lv_pop_bigcat));
		pick(city, R.id.lv_pop_bigcat, 1);
		idleUntil(() -> rows(city, R.id.lv_pop_smallcat).equals("全市,外滩,人民广场"));
		pick(city, R.id.lv_pop_smallcat, 2);
		assertFalse(city.isShowing());
		assertEquals("人民广场", text(a, R.id.tv_rush_whole_city));
		idleUntil(() -> lv.getCount() == 2);
		assertEquals("鸳鸯锅底券", names());
		main.pause().resume(); // back from another screen, the popup offers no old sub-region
		PopupWindow again = open(R.id.tv_rush_whole_city);
		settle();
		// After the resume, the popup's sub-region list is empty.
		assertEquals("", rows(again, R.id.lv_pop_smallcat));
		again.dismiss();
		offline(true);
		main.pause().resume(); // the regions fail to come: no old row is left to pick
		settle();
		PopupWindow none = open(R.id.tv_rush_whole_city);
		settle();
		// With the regions request failed, the top list is empty too.
		assertEquals("", rows(none, R.id.lv_pop_bigcat));
		offline(false);
		main.pause().resume(); // they come while the popup is open, and it lists them
		settle();
		// The same popup instance fills in once the regions arrive.
		assertEquals("全省,黄浦区,徐汇区,浦东新区", rows(none, R.id.lv_pop_bigcat));
	}

	@Test
	public void rushSmartSortLoadMoreAndOpen() {
		rushTab();
		scrollToEnd(lv);
		// Load-more adds five rows (11 to 16) and keeps the list scrolled down.
		idleUntil(() -> lv.getCount() == 16);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		scrollToEnd(lv);
		settle();
		PopupWindow sort = open(R.id.tv_rush_smart_sort);
		assertEquals("默认排序,人气商品,距离远近", rows(sort, R.id.lv_pop_sort));
		pick(sort, R.id.lv_pop_sort, 1);
		assertFalse(sort.isShowing());
		assertEquals("人气商品", text(a, R.id.tv_rush_smart_sort));
		// Popularity order changes the first names; startsWith is used because more rows follow.
		idleUntil(() -> names().startsWith("招牌毛肚一份,爆米花套餐,芒果冰沙,鸳鸯锅底券,麻辣火锅双人餐"));
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 16);
		// Load-more under the new sort continues that order, with position 11 the first row of the
		// second page.
		assertEquals("健身周卡", text(row(lv, 11), R.id.tv_rush_item_name));
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent i = next(a);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(106, i.getIntExtra("id", 0));
		a.findViewById(R.id.tv_seller).performClick(); // reloads from the first page
		settle();
		assertEquals(11, lv.getCount());
	}

	@Test
	public void rushPopupFirstRowsAndRegionWithoutSubRegions() {
		rushTab();
		PopupWindow city = open(R.id.tv_rush_whole_city);
		// The region at position 2 has no sub-regions, so picking it toasts that there is no data
		// and closes the popup.
		pick(city, R.id.lv_pop_bigcat, 2);
		idleUntil(() -> "抱歉，暂无数据".equals(toast()));
		assertFalse(city.isShowing());
		city = open(R.id.tv_rush_whole_city);
		// The first row, 全省, is applied at once with no sub-list and labels the tab.
		pick(city, R.id.lv_pop_bigcat, 0);
		assertEquals("全省", text(a, R.id.tv_rush_whole_city));
		idleUntil(() -> lv.getCount() == 9);
		PopupWindow cate = open(R.id.tv_rush_all_ctgy);
		// Position 3 is 丽人, whose sub-categories are 美发 and 美甲.
		pick(cate, R.id.lv_pop_bigcat, 3);
		idleUntil(() -> rows(cate, R.id.lv_pop_smallcat).equals("美发,美甲"));
		pick(cate, R.id.lv_pop_smallcat, 1);
		idleUntil(() -> lv.getCount() == 2);
		assertEquals("美甲单色", names());
		// Picking the first category row clears the category filter and restores the 全部分类 label.
		pick(open(R.id.tv_rush_all_ctgy), R.id.lv_pop_bigcat, 0);
		assertEquals("全部分类", text(a, R.id.tv_rush_all_ctgy));
		idleUntil(() -> lv.getCount() == 9);
	}
}
