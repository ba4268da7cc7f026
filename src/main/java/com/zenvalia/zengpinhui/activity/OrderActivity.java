/*
 * Confirms the purchase of one product and then lets the user pay for it. The product and access
 * token arrive in the launching Intent, and the form collects name, phone, postcode and address. A
 * POST creates the order; on success the returned order is kept in orderEntity and a payment
 * dialog opens. The dialog's first button goes straight to OrderDetailActivity, and its second
 * posts the wallet password to the pay endpoint, which also leads to OrderDetailActivity on
 * success. Every failure ends in a toast and leaves the screen open for a retry.
 */
package com.zenvalia.zengpinhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.OrderEntity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CustomDialogPay;

public class OrderActivity extends BaseActivity{

	/**
	 * The activity itself, used as the Context for toasts, dialogs and navigation, including
	 * inside anonymous callbacks.
	 */
	private Context ctx = this;
	/**
	 * Product from the "pro" extra; its name and prices fill the screen, and its id goes into the
	 * create request and the detail navigation.
	 */
	private ProductEntity productEntity;
	/**
	 * Order returned by the create call; null until that call succeeds, then read by both dialog
	 * buttons and by the pay callback for its order id.
	 */
	private OrderEntity orderEntity;
	/**
	 * Access token from the "token" extra, sent with both requests.
	 */
	private String token;
	private ProgressDialog pd;
	/**
	 * Current payment dialog; showPayDialog replaces it each time, and its password is read on
	 * confirm.
	 */
	private CustomDialogPay dialog;
	// 姓名
	@ViewInject(R.id.edt_address_name)
	private EditText edt_address_name;
	// 手机号码
	@ViewInject(R.id.edt_address_phone)
	private EditText edt_address_phone;
	// 邮编
	@ViewInject(R.id.edt_address_post)
	private EditText edt_address_post;
	// 地址
	@ViewInject(R.id.edt_address_address)
	private EditText edt_address_address;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_order_product_info)
	private TextView tv_order_product_info;
	@ViewInject(R.id.tv_order_product_price)
	private TextView tv_order_product_price;
	@ViewInject(R.id.tv_order_product_name)
	private TextView tv_order_product_name;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must run after
		// setContentView and before any field is used.
		ViewUtils.inject(this);
		tv_title.setText("确认下单");
		initData();
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		// initData needs this extra; without it productEntity is null and the setText calls below
		// throw.
		productEntity = (ProductEntity) intent.getSerializableExtra("pro");
		token = intent.getStringExtra("token");
		tv_order_product_name.setText(productEntity.getName());
		// Three lines: original price, sale price and in-store pickup; the amount due below is the
		// sale price alone.
		tv_order_product_info.setText("商品金额："+productEntity.getOld_price()+"\n抢购金额："+productEntity.getPrice()+"\n消费方式：到店领取");
		tv_order_product_price.setText("需付金额："+productEntity.getPrice()+"元");
	}

	@OnClick(R.id.iv_back)
	public void clickBack(View view)
	{
		finish();
	}
	
	@OnClick(R.id.btn_order)
	public void clickPay(View v)
	{
		// Values are trimmed, so input made only of spaces counts as empty.
		String mName = edt_address_name.getText().toString().trim();
		String mPhone = edt_address_phone.getText().toString().trim();
		String mPost = edt_address_post.getText().toString().trim();
		String mAddress = edt_address_address.getText().toString().trim();
		// Checks run in form order, and only the first empty field is reported; no request goes
		// out until all four are filled.
		if("".equals(mName))
		{
			Utils.showToast(ctx, "姓名不能为空");
		}
		else if("".equals(mPhone))
		{
			Utils.showToast(ctx, "手机号不能为空");
		}
		else if("".equals(mPost))
		{
			Utils.showToast(ctx, "邮编不能为空");
		}
		else if("".equals(mAddress))
		{
			Utils.showToast(ctx, "地址不能为空");
		}
		else
		{
			String url = "http://203.0.113.10:8080/custom/v1/order/createTriggerOrder";
			// The count is fixed at 1, so each order is for a single unit.
			postData(url, token, productEntity.getProduct_id(), 1, mName, mPhone, mAddress, mPost);
		}
	}
	
	/**
	 * isSetPay comes from the create response and is passed to the dialog's hint visibility after
	 * show().
	 */
	public void showPayDialog(int isSetPay)
	{
		// The first listener skips payment and opens the order detail, passing the order id and
		// the product id as a string.
		dialog = new CustomDialogPay(ctx, R.style.dialogstyle, new ButtonClickListener(ctx)
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Utils.intentActivity(ctx, OrderDetailActivity.class, "orderid", orderEntity.getOrderid(), "proid", productEntity.getProduct_id()+"");
			}
		}, new ButtonClickListener(ctx)
		{

			@Override
			public void onClick(View v)
			{
				// An empty password is caught here, with no network call.
				if ("".equals(dialog.getPwd()))
				{
					Utils.showToast(ctx, "密码不能为空");
				}
				else
				{
					String url = "http://203.0.113.10:8080/custom/v1/order/payOrder";
					postPayData(url, token, orderEntity.getOrderid(), 0, dialog.getPwd());
				}
			}

		});
		dialog.show();
		dialog.setHintVisible(isSetPay);
	}
	
	/**
	 * Sends the form as POST body fields; the int id and count become strings by appending "". The
	 * callback parses the reply with Gson and branches on its numeric status.
	 */
	private void postData(String url,String token,int id,int count,String name,String phone,String address,String post)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", token);
		params.addBodyParameter("product_id", id+"");
		params.addBodyParameter("count", count+"");
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("address", address);
		params.addBodyParameter("post", post);
		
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
					// Only status 10000 continues to payment; 30002 and 20006 get their own
					// messages, and any other status gets the generic failure text.
					if (resultEntity.getStatus() == 10000)
					{
						// The dialog opens before orderEntity is set, but its buttons read that
						// field only when clicked, after this block has finished.
						showPayDialog(resultEntity.getIs_setpay());
						orderEntity = resultEntity.getOrder_info();
					}
					else if(resultEntity.getStatus() == 30002)
					{
						Utils.showToast(ctx, "该产品不存在或已下架");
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
					// Malformed JSON, or an empty body that parses to null and fails on getStatus,
					// lands here with the same message as an unknown status.
					e.printStackTrace();
					Utils.showToast(ctx, "提交订单失败，请重新提交");
				}
			
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// Transport failures show the shared network-error string; the form keeps its
				// input.
				Utils.showToast(ctx, R.string.net_error);
			}

		});
	
	}
	
	/**
	 * Pays an existing order by wallet password with pay_type "1". Status 10000 closes the dialog
	 * and opens the detail screen; 20009, 20011 and 20006 each get their own toast; the dialog
	 * stays open on any failure.
	 */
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
						dialog.dismiss();
						Utils.intentActivity(OrderActivity.this, OrderDetailActivity.class, "orderid", orderEntity.getOrderid(), "proid", productEntity.getProduct_id()+"");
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
				Utils.showToast(ctx, R.string.net_error);
			}

		});
	}
}
