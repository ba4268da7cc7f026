/*
 * Read-only record of one discovery activity. It holds the ID, name, short title, publish time as
 * text, cover picture, counts of favourites, views and pictures, an int is_hot flag and the
 * publishing user. There are getters but no setters.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 发现活动
 */
public class ActivityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int activity_id;
	private String name;
	private String short_title;
	private String publish_at;
	private String index_pic_url;
	private int fav_count;
	private int view_count;
	private int pic_count;
	private int is_hot;
	private UserEntity user;
	public int getActivity_id() {
		return activity_id;
	}
	public String getName() {
		return name;
	}
	public String getShort_title() {
		return short_title;
	}
	public String getPublish_at() {
		return publish_at;
	}
	public String getIndex_pic_url() {
		return index_pic_url;
	}
	public int getFav_count() {
		return fav_count;
	}
	public int getView_count() {
		return view_count;
	}
	public int getPic_count() {
		return pic_count;
	}
	public int getIs_hot() {
		return is_hot;
	}
	public UserEntity getUser() {
		return user;
	}
}
