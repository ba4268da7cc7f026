/*
 * Followed product, holding its ID, its name and rush_time as a long, with getters only.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 关注的产品
 */
public class FollowEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int product_id;
	private String pname;
	private long rush_time;
	public int getProduct_id() {
		return product_id;
	}
	public String getPname() {
		return pname;
	}
	public long getRush_time() {
		return rush_time;
	}
}
