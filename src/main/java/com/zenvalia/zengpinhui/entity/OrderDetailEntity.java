/*
 * One product line of an order. It holds the order ID, product ID, name, an int price, a ctn count
 * and the nested product. The getter for the nested product is named getProductEntity rather than
 * after the field.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderid;
	private int product_id;
	private String pname;
	private int price;
	private int ctn;
	private ProductEntity product;
	public String getOrderid() {
		return orderid;
	}
	public int getProduct_id() {
		return product_id;
	}
	public String getPname() {
		return pname;
	}
	public int getPrice() {
		return price;
	}
	public int getCtn() {
		return ctn;
	}
	public ProductEntity getProductEntity() {
		return product;
	}
}
