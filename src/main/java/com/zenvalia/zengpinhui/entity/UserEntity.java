/*
 * The user stored under the userinfo preference and parsed by Utils.getUser. It holds the reply's
 * status and msg, the access token, name, phone, avatar, an int balance, and both a string ulevel
 * and an int level. UploadTaskUtils edits the avatar field in the stored JSON.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	private String access_token;
	private String name;
	private String phone;
	private String avatar;
	private int balance;
	private String ulevel;
	private int level;
	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public String getAccess_token() {
		return access_token;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getBalance() {
		return balance;
	}
	public String getUlevel() {
		return ulevel;
	}
	public int getLevel() {
		return level;
	}
}
