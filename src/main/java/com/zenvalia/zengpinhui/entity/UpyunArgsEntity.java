/*
 * Holds nine String parameters, each set and read as-is, with no parsing, validation or link
 * between them.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 又拍云参数实体类
 */
public class UpyunArgsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String last_modified;
	private String mimetype;
	/**
	 * signature is stored and returned unchanged; nothing here computes or verifies it.
	 */
	private String signature;
	/**
	 * Numeric-looking values such as image_frames, file_size, image_width and image_height are
	 * kept as text, so callers must parse them and handle null or non-numeric content themselves.
	 */
	private String image_frames;
	private String file_size;
	private String bucket_name;
	private String image_width;
	private String path;
	private String image_height;
	
	public String getMimetype() {
		return mimetype;
	}
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	public String getLast_modified() {
		return last_modified;
	}
	public void setLast_modified(String last_modified) {
		this.last_modified = last_modified;
	}
	public String getImage_frames() {
		return image_frames;
	}
	public void setImage_frames(String image_frames) {
		this.image_frames = image_frames;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	public String getBucket_name() {
		return bucket_name;
	}
	public void setBucket_name(String bucket_name) {
		this.bucket_name = bucket_name;
	}
	public String getImage_width() {
		return image_width;
	}
	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImage_height() {
		return image_height;
	}
	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
