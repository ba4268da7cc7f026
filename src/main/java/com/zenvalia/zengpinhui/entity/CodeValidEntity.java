/*
 * Result of checking an SMS code: a status int and a token string, read through getters.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 短信验证码校验结果
 */
public class CodeValidEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String token;
	public int getStatus() {
		return status;
	}
	public String getToken() {
		return token;
	}
}
