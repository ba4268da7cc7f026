/*
 * Serializable location type that declares no fields beyond serialVersionUID.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;

/**
 * 位置
 */
public class PoiEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
