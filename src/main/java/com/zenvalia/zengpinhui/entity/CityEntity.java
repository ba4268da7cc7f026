/*
 * Read-only city made of an ID and a name. Unlike CategoryEntity, the ID here is a String.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class CityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
