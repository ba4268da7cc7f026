/*
 * One cart item, with a product ID, name, current and old price as ints, a count and a picture
 * URL. rcount is the only field with a setter, so a quantity can be changed in place. PayActivity
 * multiplies price by rcount for its total.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class CarChildEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int product_id;
	private String pname;
	private int price;
	private int old_price;
	private int rcount;
	private String index_pic_url;
	public int getProduct_id() {
		return product_id;
	}
	public String getPname() {
		return pname;
	}
	public int getPrice() {
		return price;
	}
	public int getOld_price() {
		return old_price;
	}
	public int getRcount() {
		return rcount;
	}
	public void setRcount(int rcount) {
		this.rcount = rcount;
	}
	public String getIndex_pic_url() {
		return index_pic_url;
	}
}
