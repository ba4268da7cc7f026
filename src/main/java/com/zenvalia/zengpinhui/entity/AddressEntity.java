/*
 * Read-only shipping address. It holds the ID, recipient name, phone, address text, postcode and
 * an int is_default flag, all read through getters.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;
	private String address;
	private String post;
	private int is_default;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddress() {
		return address;
	}
	public String getPost() {
		return post;
	}
	public int getIs_default() {
		return is_default;
	}
}
