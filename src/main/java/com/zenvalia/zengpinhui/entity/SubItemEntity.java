/*
 * One titled paragraph of a product description, holding title and content strings.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 产品说明条目
 */
public class SubItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
}
