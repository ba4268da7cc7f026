/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.zenvalia.zengpinhui;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.zenvalia.zengpinhui.permission.JPUSH_MESSAGE";
	}
}
