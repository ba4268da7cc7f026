/*
 * Shows one order's details and lets the user pay it while it is unpaid. The order and product ids
 * come from Intent extras in one of three forms: "orderid"/"proid" strings, a CaptchaEntity, or an
 * OrderDetailEntity. Whichever form is used, one POST to the captcha-detail endpoint fetches the
 * pickup code, product and order together, and putDataUI fills the screen from that reply. The
 * tv_qrcode click then reads the stored order status to choose between the pay dialog and a QR
 * screen for the pickup code. A successful payment updates the status text in place rather than
 * fetching again.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.CaptchaEntity;
import com.zenvalia.zengpinhui.entity.OrderDetailEntity;
import com.zenvalia.zengpinhui.entity.OrderEntity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CustomDialogPay;

public class OrderDetailActivity extends BaseActivity{

	private Context ctx = this;
	// 订单状态
	@ViewInject(R.id.tv_order_status)	
	private TextView tv_order_status;
	// 图片
	@ViewInject(R.id.iv_order_portrait)
	private ImageView iv_order_portrait;
	// 名称
	@ViewInject(R.id.tv_order_name)
	private TextView tv_order_name;
	// 价格
	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;
	// 老价格
	@ViewInject(R.id.tv_order_oldprice)
	private TextView tv_order_oldprice;
	// 领取时间
	@ViewInject(R.id.tv_order_fetch_time)
	private TextView tv_order_fetch_time;
	// 领取码
	@ViewInject(R.id.tv_product_fetch_code)
	private TextView tv_product_fetch_code;
	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(R.id.tv_fetch_code)
	private TextView tv_fetch_code;
	// 订单编号
	@ViewInject(R.id.tv_order_no)
	private TextView tv_order_no;
	// 订单数量
	@ViewInject(R.id.tv_order_sum)
	private TextView tv_order_sum;
	// 订单时间
	@ViewInject(R.id.tv_order_time)
	private TextView tv_order_time;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_qrcode)
	private TextView tv_qrcode;
	/**
	 * Loads the product picture into iv_order_portrait.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Modal progress for the detail request; both callbacks dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * captcha, product and orderEntity are set together from a status-10000 detail reply;
	 * orderEntity stays null until then, and the tv_qrcode click and pay confirm both read it.
	 */
	private CaptchaEntity captcha;
	private ProductEntity product;
	private OrderEntity orderEntity;
	/**
	 * Parsed from the "userinfo" shared preference; it supplies the access token for both
	 * requests.
	 */
	private UserEntity user;
	/**
	 * Ids from the "orderid" and "proid" extras, used only when no CaptchaEntity extra is present.
	 */
	private String orderid;
	private String proid;
	/**
	 * Pickup code, set only for statuses 50006 and 50007; createQRCode needs it to be non-empty.
	 */
	private String fetchCode;
	private CustomDialogPay dialog;
	/**
	 * Other sources of the order and product ids, from the "order" and "captcha" extras.
	 */
	private OrderDetailEntity mOrder;
	private CaptchaEntity mCaptcha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		tv_title.setText("查看订单详情");
		bitmapUtils = new BitmapUtils(ctx);
		initData();
	}

	private void initData()
	{
		orderid = getIntent().getStringExtra("orderid");
		proid = getIntent().getStringExtra("proid");
		mOrder = (OrderDetailEntity) getIntent().getSerializableExtra("order");
		mCaptcha = (CaptchaEntity) getIntent().getSerializableExtra("captcha");
		String json = Utils.readSharedPre(ctx, "userinfo");
		// The user is parsed only when the preference holds text; otherwise user stays null.
		if (json != null && !"".equals(json))
		{
			Gson gson = new Gson();
			user = gson.fromJson(json, UserEntity.class);
		}
		// Order of precedence: the plain id extras are used when there is no captcha extra, then
		// the captcha entity, then the order entity. With none of these, no request is made and
		// the layout keeps its defaults.
		if (mCaptcha == null && orderid != null && proid != null)
		{
			String url = "http://203.0.113.10:8080/custom/v1/order/getCaptchaDetail";
			postData(url, user.getAccess_token(), orderid, proid);
		}
		else if (mCaptcha != null)
		{
			String url = "http://203.0.113.10:8080/custom/v1/order/getCaptchaDetail";
			// Entity product ids are ints and become strings with + "".
			postData(url, user.getAccess_token(), mCaptcha.getOrderid(), mCaptcha.getProduct_id() + "");
		}
		else if (mOrder != null)
		{
			String url = "http://203.0.113.10:8080/custom/v1/order/getCaptchaDetail";
			postData(url, user.getAccess_token(), mOrder.getOrderid(), mOrder.getProduct_id() + "");
		}
		
	}
	
	/**
	 * Needs the detail reply to have arrived, since it reads orderEntity. Status 50001 opens the
	 * pay dialog with hint flag 1, 50006 and 50007 open the QR screen, and any other status does
	 * nothing.
	 */
	@OnClick(R.id.tv_qrcode)
	public void qrcode(View v)
	{
		if(orderEntity.getStatus().equals("50001"))
		{
			showPayDialog(1);
		}
		else if(orderEntity.getStatus().equals("50006") || orderEntity.getStatus().equals("50007"))
		{
			createQRCode();
		}
	}
	
	public void createQRCode()
	{
		// Opens QRCodeActivity with the code and type "fetch"; a null or empty code shows a toast
		// instead.
		if(fetchCode != null && !"".equals(fetchCode))
		{
			Intent intent = new Intent();
			intent.putExtra("code",fetchCode);
			intent.putExtra("type","fetch");
			intent.setClass(ctx, QRCodeActivity.class);
			startActivity(intent);
		}
		else
		{
			Utils.showToast(ctx, "没有领取码");
		}
	}
	
	@OnClick(R.id.iv_back)
	public void clickBack(View view)
	{
		finish();
	}
	
	private void postData(String url,String token,String orderid,String proid)
	{
		// Shown before sending; each callback dismisses it first, so every outcome clears it.
		pd = ProgressDialog.show(ctx, null, "正在请求数据...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", token);
		params.addBodyParameter("order_id", orderid);
		params.addBodyParameter("product_id", proid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				pd.dismiss();
				String result = responseInfo.result;
				LogUtils.e(result);
				try
				{
					Gson gson = new Gson();
					ResultEntity resultEntity = gson.fromJson(result, ResultEntity.class);
					// Status 10000 carries all three objects and hands them to putDataUI; any
					// other status only shows a toast.
					if (resultEntity.getStatus() == 10000)
					{
						captcha = resultEntity.getCap_info();
						product = resultEntity.getProduct_info();
						orderEntity = resultEntity.getOrder_info();
						putDataUI(captcha, product, orderEntity);
					}
					else if (resultEntity.getStatus() == 20006)
					{
						Utils.showToast(ctx, "登录已经过期，请重新登录");
					}
					else
					{
						Utils.showToast(ctx, "提交订单失败，请重新提交");
					}
				}
				catch (Exception e)
				{
					// Also catches exceptions thrown inside putDataUI, such as a missing object in
					// the reply, and shows the server-error toast for them.
					e.printStackTrace();
					Utils.showToast(ctx, "服务器错误，请稍候重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				pd.dismiss();
				Utils.showToast(ctx, R.string.net_error);
			}

		});
	}

	/**
	 * 显示内容
	 */
	public void putDataUI(CaptchaEntity cap, ProductEntity pro, OrderEntity orderEntity)
	{
		// Fields that do not depend on status come first: picture, name, prices (the old price
		// styled by Utils.textViewDelStyle), order number, and creation time as yyyy-MM-dd
		// HH:mm:ss.
		bitmapUtils.display(iv_order_portrait, pro.getIndex_pic_url());
		tv_order_name.setText(pro.getName());
		tv_order_price.setText(pro.getPrice() + "元");
		tv_order_oldprice.setText(pro.getOld_price() + "元");
		Utils.textViewDelStyle(tv_order_oldprice);
		tv_order_no.setText("订单编号：     " + orderEntity.getOrderid());
		tv_order_time.setText("下单时间：     " + Utils.getDateTime(orderEntity.getCreated_at(), "yyyy-MM-dd HH:mm:ss"));
		// Quantity comes from the first content entry only; an empty list throws, and the caller's
		// catch turns that into a toast.
		tv_order_sum.setText("订单数量：     " + orderEntity.getContent().get(0).getCtn());

		// The status string picks the label. 50001 also shows tv_qrcode as a pay button; 50006 and
		// 50007 reveal the pickup views and store the code; 50002 and 50003 change only the label.
		// Unknown statuses leave the layout's text.
		if(orderEntity.getStatus().equals("50001"))
		{
			tv_order_status.setText("订单状态：     等待付款");
			tv_qrcode.setVisibility(View.VISIBLE);
			tv_qrcode.setText("点击付款");
		}
		else if(orderEntity.getStatus().equals("50002"))
		{
			tv_order_status.setText("订单状态：     已经付款");	
		}
		else if(orderEntity.getStatus().equals("50003"))
		{
			tv_order_status.setText("订单状态：     正在配货");	
		}
		else if(orderEntity.getStatus().equals("50006"))
		{
			showFetchCode();
			tv_order_status.setText("订单状态：     等待自取");
			tv_qrcode.setText("点击查看商品领取码");
			tv_order_fetch_time.setText("领取时间：     等待自取");
			fetchCode = cap.getCaptcha();
			tv_product_fetch_code.setText("商品领取码： " + fetchCode);
		}
		else if(orderEntity.getStatus().equals("50007"))
		{
			showFetchCode();
			tv_order_status.setText("订单状态：     已完成");
			tv_qrcode.setText("点击查看商品领取码");
			// For a completed order, the pickup time is taken from the product's post_time, not
			// from the order.
			tv_order_fetch_time.setText("领取时间：     " + Utils.getDateTime(pro.getPost_time(), "yyyy-MM-dd HH:mm:ss"));
			fetchCode = cap.getCaptcha();
			tv_product_fetch_code.setText("商品领取码： " + fetchCode);
		}
	}
	
	/**
	 * Reveals the pickup-code views and tv_qrcode; only the 50006 and 50007 branches call it.
	 */
	public void showFetchCode()
	{
		tv_fetch_code.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.VISIBLE);
		tv_product_fetch_code.setVisibility(View.VISIBLE);
		tv_order_fetch_time.setVisibility(View.VISIBLE);
		tv_qrcode.setVisibility(View.VISIBLE);
	}
	
	public void showPayDialog(int isSetPay)
	{
		// Here the first button only closes the dialog; unlike the order screen, it does not
		// navigate.
		dialog = new CustomDialogPay(ctx, R.style.dialogstyle, new ButtonClickListener(ctx)
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}, new ButtonClickListener(ctx)
		{

			@Override
			public void onClick(View v)
			{
				if ("".equals(dialog.getPwd()))
				{
					Utils.showToast(ctx, "密码不能为空");
				}
				else
				{
					String url = "http://203.0.113.10:8080/custom/v1/order/payOrder";
					// The token comes from the stored user, not from an extra.
					postPayData(url, user.getAccess_token(), orderEntity.getOrderid(), 0, dialog.getPwd());
				}
			}

		});
		dialog.show();
		dialog.setHintVisible(isSetPay);
	}
	
	private void postPayData(String url, String token, String id, int price, String pwd)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", token);
		params.addBodyParameter("order_id", id);
		params.addBodyParameter("price", price + "");
		params.addBodyParameter("pay_type", "1");
		params.addBodyParameter("pay_pwd", pwd);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				Gson gson = new Gson();
				try
				{
					ResultEntity resultEntity = gson.fromJson(result, ResultEntity.class);
					if (resultEntity.getStatus() == 10000)
					{
						// Updated in place without a refetch; hiding tv_qrcode stops the
						// still-50001 status in orderEntity from opening another pay dialog.
						dialog.dismiss();
						tv_order_status.setText("订单状态：     已经付款");
						tv_qrcode.setVisibility(View.GONE);
						Utils.showToast(ctx, "恭喜您，支付成功!");
					}
					else if (resultEntity.getStatus() == 20009)
					{
						Utils.showToast(ctx, "账户钱包余额不足");
					}
					else if (resultEntity.getStatus() == 20011)
					{
						Utils.showToast(ctx, "账户支付密码错误");
					}
					else if (resultEntity.getStatus() == 20006)
					{
						Utils.showToast(ctx, "登录已经过期，请重新登录");
					}
					else
					{
						Utils.showToast(ctx, "支付失败，请重新支付");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Utils.showToast(ctx, "支付失败，请重新支付");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// On a network failure the dialog stays open so the password can be sent again.
				Utils.showToast(ctx, R.string.net_error);
			}

		});
	}

}
