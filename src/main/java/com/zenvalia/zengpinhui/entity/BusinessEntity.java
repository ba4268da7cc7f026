/*
 * Read-only merchant record. It holds an int buid, the name and shop_name strings, the address,
 * tel, a full description, and avatar and cover picture URLs, all read through getters and with no
 * setters.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 商家信息
 */
public class BusinessEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int buid;
	private String name;
	private String shop_name;
	private String address;
	private String tel;
	private String full_desc;
	private String avatar;
	private String index_pic_url;
	public int getBuid() {
		return buid;
	}
	public String getName() {
		return name;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
	public String getFull_desc() {
		return full_desc;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getIndex_pic_url() {
		return index_pic_url;
	}
}
