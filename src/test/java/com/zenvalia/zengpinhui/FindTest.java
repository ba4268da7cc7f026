/*
 * Robolectric tests of the Find tab's pull-to-refresh list, its load-more paging, the detail
 * screen a row opens, and the RefreshListView widget's own trigger rules. findTab builds
 * MainActivity, switches to the tab and waits for 11 rows. row, pull and scrollToEnd then drive
 * the list the way a finger would; row and scrollToEnd are static so RushTest can reuse them. Row
 * counts include position 0, which the last test shows is a header rather than an adapter item.
 */
package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvalia.zengpinhui.activity.FindDetailActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.view.RefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FindTest extends AppTestBase {

	/**
	 * Activity built by the last findTab call; findRowOpensDetailWhoseItemsOpenProducts reads the
	 * started intent from it with next(a).
	 */
	private MainActivity a;

	private RefreshListView findTab() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.ll_tab_find).performClick();
		RefreshListView lv = (RefreshListView) a.findViewById(R.id.lv_find);
		// Eleven counts position 0, which holds the refresh header.
		idleUntil(() -> lv.isShown() && lv.getCount() == 11);
		return lv;
	}

	static View row(AdapterView<?> list, int pos) {
		// Builds a fresh row with no recycled view, so it reflects the adapter's current data even
		// for rows off screen. Positions count the header, because a ListView with header views
		// hands out a wrapping adapter.
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Simulates one drag: down at y=5, a move dy pixels lower, and up at that same point, at 0, 10
	 * and 20 ms. The tests use dy 400 to pass the refresh threshold and 40 to stay below it.
	 */
	private static void pull(ListView lv, float dy) {
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 5 + dy, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
	}

	static void scrollToEnd(RefreshListView lv) {
		// Jumps to the last position and waits until the layout really shows it. It then reports
		// the idle scroll state itself, which is the moment refreshListViewRules shows the list
		// deciding whether to ask for more.
		lv.setSelection(lv.getCount() - 1);
		idleUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void findListShowsHotAndRefreshes() throws Exception {
		RefreshListView lv = findTab();
		assertEquals("外滩火锅探店，辣到过瘾", text(row(lv, 1), R.id.tv_find_name));
		assertEquals("2310", text(row(lv, 1), R.id.tv_view_count));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_find_is_hot).getVisibility());
		assertEquals(View.GONE, row(lv, 4).findViewById(R.id.tv_find_is_hot).getVisibility());
		// Posting activity info for id 1 raises that entry's view count on the server, so after
		// the refresh row 1 must read 2311 instead of 2310.
		post("plaza/getActivityInfo", "id=1");
		pull(lv, 400);
		TextView header = (TextView) row(lv, 0);
		// The header shows the refreshing text as soon as the pull is released, and goes back to
		// the idle text once the new data is shown.
		assertEquals("正在刷新...", header.getText().toString());
		idleUntil(() -> "2311".equals(text(row(lv, 1), R.id.tv_view_count)));
		assertEquals("下拉刷新", header.getText().toString());
		// A refresh replaces the first page rather than appending to it, so the count stays 11.
		assertEquals(11, lv.getCount());
		offline(true);
		pull(lv, 400);
		// Even when the refresh fails with net_error, the header returns to its idle text instead
		// of staying on the refreshing one.
		idleUntilToast(context().getString(R.string.net_error));
		assertEquals("下拉刷新", header.getText().toString());
	}

	@Test // a failed load-more is tried again; a loaded page keeps the list where it was
	public void findLoadsMoreAgainAfterAFailureAndARefresh() {
		RefreshListView lv = findTab();
		offline(true);
		// The first load-more fails offline. The second end-of-list scroll must ask again, which
		// proves a failure leaves load-more open.
		scrollToEnd(lv);
		idleUntilToast(context().getString(R.string.net_error));
		offline(false);
		scrollToEnd(lv);
		// The next page adds two rows (11 to 13), and the list stays scrolled down instead of
		// jumping to the top.
		idleUntil(() -> lv.getCount() == 13);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		assertEquals("证件照不再丑", text(row(lv, 12), R.id.tv_find_name));
		// A third end-of-list scroll is let run to completion before the list goes back to the top
		// and refreshes.
		scrollToEnd(lv);
		settle();
		lv.setSelection(0);
		idleUntil(() -> lv.getFirstVisiblePosition() == 0);
		// The refresh drops back to the first page of 11 rows. The following scroll must load 13
		// again, so a refresh resets paging.
		pull(lv, 400);
		idleUntil(() -> lv.getCount() == 11);
		scrollToEnd(lv);
		idleUntil(() -> lv.getCount() == 13);
	}

	@Test
	public void findRowOpensDetailWhoseItemsOpenProducts() {
		RefreshListView lv = findTab();
		// The fourth row (position 3) starts FindDetailActivity with id 3 in its intent.
		lv.performItemClick(row(lv, 3), 3, 3);
		Intent i = next(a);
		assertEquals(FindDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", 0));
		FindDetailActivity d = Robolectric.buildActivity(FindDetailActivity.class, i).setup().get();
		AdapterView<?> items = (AdapterView<?>) d.findViewById(R.id.lv_find_detail);
		idleUntil(() -> items.getAdapter() != null && items.getCount() == 3);
		assertEquals("夏日甜品地图", text(d, R.id.tv_find_detail_name));
		assertEquals("芒果冰沙", text(row(items, 0), R.id.tv_product_name));
		// Passing row 2's view as the recycled view for position 0 checks that a reused row shows
		// the product block again.
		View recycled = items.getAdapter().getView(0, row(items, 2), items);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.rl_find_detail_pro).getVisibility());
		items.performItemClick(row(items, 0), 0, 0);
		i = next(d);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(113, i.getIntExtra("id", 0));
		// The third item has no product detail, so the click only toasts and next returns null.
		items.performItemClick(row(items, 2), 2, 2);
		assertEquals("该商品没有详细信息", toast());
		assertNull(next(d));
	}

	@Test
	public void refreshListViewRules() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare widget on a plain Activity, with 40 string items, isolates the list rules from
		// app data. calls[0] counts refresh requests and calls[1] counts load-more requests.
		RefreshListView lv = new RefreshListView(host, null);
		int[] calls = new int[2];
		lv.setOnRefreshListener(() -> calls[0]++);
		lv.setOnLoadMoreListener(() -> calls[1]++);
		List<String> items = new ArrayList<String>();
		for (int k = 0; k < 40; k++)
			items.add("r" + k);
		lv.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, items));
		host.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();
		// The header sits at position 0, so the first adapter item is at position 1.
		assertNull(lv.getItemAtPosition(0));
		assertEquals("r0", lv.getItemAtPosition(1));
		// At the top, an idle report asks for nothing.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, calls[1]);
		scrollToEnd(lv);
		assertEquals(1, calls[1]);
		// While a load-more is still open, further idle reports at the end are ignored.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, calls[1]);
		// After onLoadMoreComplete(true) an idle report at the end still asks for nothing. After
		// onLoadMoreComplete(false) the next one asks again.
		lv.onLoadMoreComplete(true);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, calls[1]);
		lv.onLoadMoreComplete(false);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, calls[1]);
		// Pulling while scrolled to the end starts no refresh; only a pull from the top counts.
		pull(lv, 400);
		assertEquals(0, calls[0]);
		lv.setSelection(0);
		idleUntil(() -> lv.getFirstVisiblePosition() == 0);
		TextView header = (TextView) shadowOf(lv).getHeaderViews().get(0);
		// A 40-pixel pull stays below the threshold, so nothing is requested and the header keeps
		// its idle text.
		pull(lv, 40);
		assertEquals(0, calls[0]);
		assertEquals("下拉刷新", header.getText().toString());
		// Two full pulls give one request, because the second arrives while the first refresh is
		// still running.
		pull(lv, 400);
		pull(lv, 400);
		assertEquals(1, calls[0]);
		assertEquals("正在刷新...", header.getText().toString());
		// onRefreshComplete resets the header text and lets the next full pull refresh again.
		lv.onRefreshComplete();
		assertEquals("下拉刷新", header.getText().toString());
		pull(lv, 400);
		assertEquals(2, calls[0]);
	}
}
