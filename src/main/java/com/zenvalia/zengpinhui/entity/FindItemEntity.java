/*
 * One item in an activity. It holds an int itype, a product ID, a nested ProductEntity, a picture
 * URL, a package description and a short title, all read-only.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 活动条目
 */
public class FindItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int itype;
	private int product_id;
	private ProductEntity product;
	private String index_pic_url;
	private String pack_desc;
	private String short_title;
	public int getItype() {
		return itype;
	}
	public int getProduct_id() {
		return product_id;
	}
	public ProductEntity getProduct() {
		return product;
	}
	public String getIndex_pic_url() {
		return index_pic_url;
	}
	public String getPack_desc() {
		return pack_desc;
	}
	public String getShort_title() {
		return short_title;
	}
}
