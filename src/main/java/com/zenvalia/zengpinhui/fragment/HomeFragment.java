/*
 * Builds the home screen: once its view is inflated, it fires independent asynchronous HTTP
 * requests for the banner pictures, the gift grid, the activity grid, the ticket grid and the city
 * list, and, if a phone and user record are stored, a silent login. Each callback parses the reply
 * with Gson and fills its own fields and views only when the status is 10000; otherwise it shows
 * the server's message as a toast. The banner reply drives a ViewPager that a scheduled executor
 * advances by posting to a Handler. The timer task, the Handler and the page listener share
 * currPage and oldPage. The executor is shut down in onDestroyView.
 */
package com.zenvalia.zengpinhui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.activity.FindDetailActivity;
import com.zenvalia.zengpinhui.activity.MipcaActivityCapture;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.activity.ProvinceActivity;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.entity.ActivityEntity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {

	@ViewInject(R.id.vp)
	private ViewPager viewPager;

	@ViewInject(R.id.tv_home_province)
	private TextView tv_home_province;
	@ViewInject(R.id.nsgd_home_gift)
	private NoScrollGridView nsgd_home_gift;
	@ViewInject(R.id.nsgd_home_ticket)
	private NoScrollGridView nsgd_home_ticket;
	@ViewInject(R.id.nsgd_home_acty)
	private NoScrollGridView nsgd_home_acty;
	@ViewInject(R.id.tv_home_gift_more)
	private TextView tv_home_gift_more;
	@ViewInject(R.id.tv_home_sale_more)
	private TextView tv_home_sale_more;

	/**
	 * Each adapter is rebuilt from scratch in its request callback; none exists until its reply
	 * arrives.
	 */
	private QuickAdapter<ActivityEntity> mActyAdapter;
	private QuickAdapter<ProductEntity> mGiftAdapter;
	private QuickAdapter<ProductEntity> mTicketAdapter;

	/**
	 * Filled by the request callbacks and null before that. The item click handlers index these by
	 * grid position, which matches because each grid's adapter is built over the same list.
	 */
	private List<ProductEntity> giftList;
	private List<ActivityEntity> actyList;
	private List<ProductEntity> ticketList;

	/**
	 * Set by the banner callback before initViewPageData runs; the pager adapter's count and the
	 * timer's modulo both read its length.
	 */
	private String[] guide_pics;
	MyPagerAdapter adapter;

	/**
	 * The pages themselves, in the same order as guide_pics; the pager adapter hands these exact
	 * objects out and takes them back.
	 */
	ArrayList<ImageView> imageSource = null;
	ArrayList<View> dots = null;
	/**
	 * currPage is written by the timer thread and by the page listener; oldPage is the index of
	 * the dot currently drawn as focused.
	 */
	private int currPage = 0;
	private int oldPage = 0;
	private ScheduledExecutorService scheduled; // 轮播定时器，视图销毁时停止
	/**
	 * A Handler made with no looper argument binds to the thread that creates the fragment. The
	 * timer thread only sends it messages, so setCurrentItem runs on that looper's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Changing the item fires onPageSelected, which moves the dot highlight and writes the
			// page back into currPage.
			viewPager.setCurrentItem(currPage);// 设置viewPager显示图片的页面
		};
	};

	private PopupWindow popwndSort;

	private int screenWidth;
	private int screenHeight;
	private BitmapUtils bitmapUtils;

	/**
	 * Raw body of the city-list reply, passed unparsed to ProvinceActivity; it stays null until
	 * that request succeeds.
	 */
	private String proString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater
				.inflate(R.layout.fragment_home, container, false);

		// Must run before initView and the requests so the @ViewInject fields are set and the
		// click annotations are bound.
		ViewUtils.inject(this, view);

		// Created before the banner request because initViewPageData uses it to load every page
		// image.
		bitmapUtils = new BitmapUtils(getActivity());

		initView();
		// These requests finish in any order; each callback touches only its own fields and views.
		// The banner call also gets the root view so it can find the dot views later.
		postBannerImgs("http://203.0.113.10:8080/custom/v1/common/appIndexTopImage", view);
		postSixGift("http://203.0.113.10:8080/custom/v1/common/appIndexSixGift");
		postFourActy("http://203.0.113.10:8080/custom/v1/common/appIndexFourActivity");
		postSixTicket("http://203.0.113.10:8080/custom/v1/common/appIndexSixTicket");
		getData("http://203.0.113.10:8080/custom/v1/city/getCityList");
		// 检查sp有没有值，如果有则请求数据
		String mPhone = Utils.readSharedPre(getActivity(), "userphone");
		String userinfo = Utils.readSharedPre(getActivity(), "userinfo");
		// Auto-login runs only when both stored values are non-empty; the token comes from the
		// stored user JSON, not from the phone entry.
		if (mPhone != null && !"".equals(mPhone) && userinfo != null
				&& !"".equals(userinfo)) {
			Gson gson = new Gson();
			UserEntity user = gson.fromJson(userinfo, UserEntity.class);
			postDefaultLogin("http://203.0.113.10:8080/custom/v1/user/dlogin", mPhone,
					user.getAccess_token());
		}

		return view;
	}

	/**
	 * gift 的item监听
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.nsgd_home_gift)
	public void onGiftItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position comes from the gift grid, whose adapter was built over giftList, so it
		// indexes the same item.
		int productId = giftList.get(position).getProduct_id();
		Utils.intentActivity(getActivity(), ProductDetailActivity.class, "id",
				productId);
	}

	/**
	 * acty 的item监听
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.nsgd_home_acty)
	public void onActyItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// actyList backs the activity grid's adapter, so the clicked position selects the matching
		// activity id.
		int actyId = actyList.get(position).getActivity_id();
		Utils.intentActivity(getActivity(), FindDetailActivity.class, "id",
				actyId);
	}

	/**
	 * ticket 的item监听
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.nsgd_home_ticket)
	public void onTicketItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same lookup as the gift grid, against the list that backs the ticket grid.
		int productId = ticketList.get(position).getProduct_id();
		Utils.intentActivity(getActivity(), ProductDetailActivity.class, "id",
				productId);
	}

	/**
	 * 扫描二维码
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_home_scan)
	public void scanQRCode(View view) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		// With CLEAR_TOP, if the capture activity is already in the task, the activities above it
		// are closed and it comes forward instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 显示省份列表
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_home_province)
	public void showProvince(View view) {
		// Passes whatever proString holds at the time of the tap, which is null if the city list
		// has not arrived yet.
		Utils.intentActivity(getActivity(), ProvinceActivity.class, "pro",
				proString);
	}

	/**
	 * 点击了大礼箱更多
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_home_gift_more)
	public void giftMore(View view) {
		Utils.showToast(getActivity(), "不知道跳到哪个界面");
	}

	/**
	 * 点击了大卖场更多
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_home_sale_more)
	public void saleMore(View view) {
		Utils.showToast(getActivity(), "不知道跳到哪个界面");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 根据sp读取省份显示
		String proName = Utils.readSharedPre(getActivity(),
				"provinceName");
		// Read again on every resume, so a province picked in ProvinceActivity shows up on return;
		// a missing or empty value falls back to a fixed default name.
		if (proName != null && !"".equals(proName)) {
			tv_home_province.setText(proName);
		} else {
			tv_home_province.setText("上海");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The executor exists only after a successful banner reply, hence the null check. Shutting
		// it down stops further ticks from sending messages after the view is gone.
		if (scheduled != null) {
			scheduled.shutdown();
		}
	}

	/**
	 * 初始化宽高变量
	 */
	private void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the current display size in pixels, which is then kept in the two screen
		// fields.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

	}

	/**
	 * 获取城市列表；
	 * 
	 * @param url
	 */
	private void getData(String url) {

		RequestParams params = new RequestParams();

		HttpUtils http = new HttpUtils();
		// A plain GET with no parameters; unlike the other requests, the reply is not checked for
		// a status.
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						proString = responseInfo.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure proString keeps its previous value, null on first load.
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});

	}

	/**
	 * 填充viewpager数据；
	 * 
	 * @param urlString
	 */
	public void initViewPageData(View view, String[] urlString) {

		imageSource = new ArrayList<ImageView>();

		// Page i shows picture i, so the pager position, the picture index and the dot index line
		// up.
		for (int i = 0; i < urlString.length; i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// BitmapUtils loads the picture in the background and fills the ImageView when it
			// arrives.
			bitmapUtils.display(image, urlString[i]);// 显示图片
			imageSource.add(image);
		}

		// Four dot views come from the layout; onPageSelected indexes this list by page position.
		dots = new ArrayList<View>();
		dots.add(view.findViewById(R.id.dot1));
		dots.add(view.findViewById(R.id.dot2));
		dots.add(view.findViewById(R.id.dot3));
		dots.add(view.findViewById(R.id.dot4));

		adapter = new MyPagerAdapter();
		// Set only after imageSource and guide_pics are ready, since the adapter reads both at
		// once.
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置viewpage改变的监听器

		// 两秒后开始，每两秒切换到下一页
		scheduled = Executors
				.newSingleThreadScheduledExecutor();
		ViewPagerTask pagerTask = new ViewPagerTask();
		// Fixed rate: the first tick comes two seconds after this call, and further ticks follow
		// every two seconds until shutdown.
		scheduled.scheduleAtFixedRate(pagerTask, 2, 2, TimeUnit.SECONDS);

	}

	/**
	 * 首页获取banner图片
	 * 
	 * @param url
	 * @param view
	 */
	private void postBannerImgs(String url, final View view) {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							ResponseJsonEntity responseJsonEntity = gson
									.fromJson(result,
											ResponseJsonEntity.class);
							// Only status 10000 shows the pictures; any other status shows the
							// server's msg text instead.
							if (responseJsonEntity.getStatus() == 10000) {
								guide_pics = responseJsonEntity.getGuide_pics();
								initViewPageData(view, guide_pics);
							} else {
								Utils.showToast(getActivity(), responseJsonEntity
										.getMsg());
							}
						} catch (Exception e) {
							// Catches anything thrown while parsing or building the pager, such as
							// malformed JSON, and shows a generic error toast.
							Utils.showToast(getActivity(), "服务器暂时出错，请稍候重试");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});
	}

	/**
	 * 首页的gift
	 * 
	 * @param url
	 */
	private void postSixGift(String url) {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							ResponseJsonEntity responseJsonEntity = gson
									.fromJson(result,
											ResponseJsonEntity.class);
							if (responseJsonEntity.getStatus() == 10000) {
								// The promotion text from the reply replaces the label of the gift
								// section's "more" link.
								tv_home_gift_more.setText(responseJsonEntity
										.getPromotion());
								giftList = responseJsonEntity.getProduct_list();
								// QuickAdapter calls convert once per visible cell with that
								// cell's item, so binding lives entirely in the override.
								mGiftAdapter = new QuickAdapter<ProductEntity>(
										getActivity(), R.layout.item_home_gift,
										giftList) {
									@Override
									protected void convert(
											BaseAdapterHelper helper,
											ProductEntity item) {
										helper.setImageUrl(R.id.iv_home_gift,
												item.getIndex_pic_url());
										helper.setText(R.id.tv_home_gift, item
												.getName());
										// Price and old price get the same fixed unit suffix
										// appended to the raw number.
										helper.setText(R.id.tv_gift_price,
												item.getPrice() + "元");
										helper.setTextWithDel(
												R.id.tv_gift_oldprice,
												item.getOld_price() + "元");
									}
								};
								nsgd_home_gift.setAdapter(mGiftAdapter);
							} else {
								Utils.showToast(getActivity(), responseJsonEntity
										.getMsg());
							}
						} catch (Exception e) {
							Utils.showToast(getActivity(), "服务器暂时出错，请稍候重试");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});

	}

	/**
	 * 首页的acty
	 * 
	 * @param url
	 */
	private void postFourActy(String url) {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							ResponseJsonEntity responseJsonEntity = gson
									.fromJson(result,
											ResponseJsonEntity.class);
							if (responseJsonEntity.getStatus() == 10000) {
								actyList = responseJsonEntity.getActivity_list();
								mActyAdapter = new QuickAdapter<ActivityEntity>(
										getActivity(), R.layout.item_home_acty,
										actyList) {
									@Override
									protected void convert(
											BaseAdapterHelper helper,
											ActivityEntity item) {
										// Activities use the circular image setter, while products
										// use the plain one.
										helper.setCircleImageUrl(
												R.id.iv_home_gift,
												item.getIndex_pic_url());
										// Full-width commas in the name and short title are turned
										// into ASCII commas before display.
										helper.setText(R.id.tv_home_gift, item
												.getName().replace("，", ","));

										helper.setText(R.id.tv_gift_price, item
												.getShort_title().replace("，",
														","));

									}
								};

								nsgd_home_acty.setAdapter(mActyAdapter);
							} else {
								Utils.showToast(getActivity(), responseJsonEntity
										.getMsg());
							}
						} catch (Exception e) {
							Utils.showToast(getActivity(), "服务器暂时出错，请稍候重试");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});

	}

	/**
	 * 首页的Ticket
	 * 
	 * @param url
	 */
	private void postSixTicket(String url) {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							ResponseJsonEntity responseJsonEntity = gson
									.fromJson(result,
											ResponseJsonEntity.class);
							if (responseJsonEntity.getStatus() == 10000) {
								tv_home_sale_more.setText(responseJsonEntity
										.getPromotion());
								ticketList = responseJsonEntity
										.getProduct_list();
								// Tickets reuse the gift item layout and its view ids, so ticket
								// cells are bound exactly like gift cells.
								mTicketAdapter = new QuickAdapter<ProductEntity>(
										getActivity(), R.layout.item_home_gift,
										ticketList) {
									@Override
									protected void convert(
											BaseAdapterHelper helper,
											ProductEntity item) {
										helper.setImageUrl(R.id.iv_home_gift,
												item.getIndex_pic_url());
										helper.setText(R.id.tv_home_gift, item
												.getName());
										helper.setText(R.id.tv_gift_price,
												item.getPrice() + "元");
										helper.setTextWithDel(
												R.id.tv_gift_oldprice,
												item.getOld_price() + "元");
									}
								};
								nsgd_home_ticket.setAdapter(mTicketAdapter);
							} else {
								Utils.showToast(getActivity(), responseJsonEntity
										.getMsg());
							}
						} catch (Exception e) {
							Utils.showToast(getActivity(), "服务器暂时出错，请稍候重试");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});
	}

	/**
	 * 实现默认登陆的接口
	 * 
	 * @param url
	 * @param phone
	 * @param token
	 */
	private void postDefaultLogin(String url, final String phone,
			String token) {
		RequestParams params = new RequestParams();
		// The stored phone and token are sent as form body parameters.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("access_token", token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							UserEntity user = gson.fromJson(result,
									UserEntity.class);
							// On status 10000 the fresh reply replaces the stored user JSON, so
							// the next launch sends the token from this reply. The phone and the
							// user's name are stored alongside it.
							if (user.getStatus() == 10000) {
								Utils
										.writeSharedPre(getActivity(),
												"userinfo", result);
								Utils
										.writeSharedPre(getActivity(),
												"userphone", phone);
								Utils.writeSharedPre(getActivity(),
										"name", user.getName());
							} else {
								Utils.showToast(getActivity(), user.getMsg());
							}
						} catch (Exception e) {
							// Parse failures here are only logged; unlike the other requests, no
							// toast is shown.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(getActivity(), R.string.net_error);
					}
				});
	}

	/**
	 * 定时切换页面的任务
	 * 
	 * 
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread. With four pictures, currPage 3 becomes (3 + 1) % 4 = 0,
			// wrapping back to the first page. The change is then handed to the handler rather
			// than applied to the ViewPager here.
			currPage = (currPage + 1) % guide_pics.length;// 对图片总数取模，使索引循环
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * viewpage 数据适配器
	 * 
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guide_pics.length;// 返回viewpager的条目数
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so the object returned by instantiateItem is
			// matched by identity.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in imageSource and is added again when its page
			// returns.
			container.removeView(imageSource.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds and returns the same cached ImageView every time, so pictures are not reloaded
			// when a page is recreated.
			container.addView(imageSource.get(position));
			return imageSource.get(position);
		}

	}

	/**
	 * viewpage 改变的监听
	 * 
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The new dot is focused before the old one is cleared; when both are the same index
			// the dot ends up drawn as normal.
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);// 设置当前背景色
			dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);// 设置以前的背景色
			oldPage = position;
			// Writing the position back makes the timer continue from a page the user swiped to:
			// after a swipe to page 2, the next tick shows page 3.
			currPage = position;
		}

	}

}
