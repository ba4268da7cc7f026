/*
 * Update information: an OS version string, text for the release notes and the download URL in
 * dlurl.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String os_version;
	private String content;
	private String dlurl;
	public String getOs_version() {
		return os_version;
	}
	public String getContent() {
		return content;
	}
	public String getDlurl() {
		return dlurl;
	}
}
