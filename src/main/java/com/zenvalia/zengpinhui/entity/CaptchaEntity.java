/*
 * Read-only pickup code record. It ties an order ID and a product ID and name to an address, a
 * long created_at, the captcha string and the nested ProductEntity, with no setters.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 领取码
 */
public class CaptchaEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderid;
	private int product_id;
	private String pname;
	private String address;
	private long created_at;
	private String captcha;
	private ProductEntity product_info;
	public String getOrderid() {
		return orderid;
	}
	public int getProduct_id() {
		return product_id;
	}
	public String getPname() {
		return pname;
	}
	public String getAddress() {
		return address;
	}
	public long getCreated_at() {
		return created_at;
	}
	public String getCaptcha() {
		return captcha;
	}
	public ProductEntity getProduct_info() {
		return product_info;
	}
}
