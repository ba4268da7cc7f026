/*
 * One merchant's block of the cart, with a buid, the shop name and a p_list of CarChildEntity
 * items. PayActivity walks the cart group by group.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中的商家
 */
public class CarGroupEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int buid;
	private String shop_name;
	private List<CarChildEntity> p_list;
	public int getBuid() {
		return buid;
	}
	public String getShop_name() {
		return shop_name;
	}
	public List<CarChildEntity> getP_list() {
		return p_list;
	}
}
