/*
 * Read-only category made of an int ID and a display name.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 分类
 */
public class CategoryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
