/*
 * Generic reply of an API operation. It carries status and msg plus optional payloads: an
 * is_setpay flag, a count, an order, a pickup code and a product. UploadTaskUtils compares its
 * status with 10000.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 接口操作结果
 */
public class ResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	private int is_setpay;
	private int rcount;
	private OrderEntity order_info;
	private CaptchaEntity cap_info;
	private ProductEntity product_info;
	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public int getIs_setpay() {
		return is_setpay;
	}
	public int getRcount() {
		return rcount;
	}
	public OrderEntity getOrder_info() {
		return order_info;
	}
	public CaptchaEntity getCap_info() {
		return cap_info;
	}
	public ProductEntity getProduct_info() {
		return product_info;
	}
}
