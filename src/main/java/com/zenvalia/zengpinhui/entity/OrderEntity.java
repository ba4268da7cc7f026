/*
 * Order header holding the order ID, status as a String, shop name, a long created_at and the
 * order's product lines. getContent and getDetailList return the same list object. status has the
 * String type that Utils.getOrderStatus takes.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderid;
	private String status;
	private String shop_name;
	private long created_at;
	private List<OrderDetailEntity> content;
	public String getOrderid() {
		return orderid;
	}
	public String getStatus() {
		return status;
	}
	public String getShop_name() {
		return shop_name;
	}
	public long getCreated_at() {
		return created_at;
	}
	public List<OrderDetailEntity> getContent() {
		return content;
	}
	public List<OrderDetailEntity> getDetailList() {
		return content;
	}
}
