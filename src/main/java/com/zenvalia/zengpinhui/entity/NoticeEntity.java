/*
 * User notice with a title, content and a long created_at, read through getters only.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 用户通知
 */
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private long created_at;
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public long getCreated_at() {
		return created_at;
	}
}
