/*
 * Click listener base that keeps a Context for its subclasses. Subclasses still have to implement
 * onClick themselves.
 */
package com.zenvalia.zengpinhui.listener;

import android.content.Context;
import android.view.View;

/**
 * 对话框按钮的点击监听
 */
public abstract class ButtonClickListener implements View.OnClickListener {
	protected Context context;

	public ButtonClickListener(Context context) {
		this.context = context;
	}
}
