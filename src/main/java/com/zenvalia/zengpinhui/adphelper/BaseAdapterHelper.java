/*
 * Wraps one inflated row view so that QuickAdapter.convert can fill the row's children by view ID.
 * Each setter looks up the child and casts it, so the ID must name a view of the right type in
 * that row.
 */
package com.zenvalia.zengpinhui.adphelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CircleImageView;

/**
 * 一行的视图，供QuickAdapter.convert填充
 */
public class BaseAdapterHelper {
	private View view;
	/**
	 * One BitmapUtils is created with each helper, and every image load for the row goes through
	 * it.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Package-private. QuickAdapter creates one helper for each row view it inflates.
	 */
	BaseAdapterHelper(Context context, View view) {
		this.view = view;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setText(int viewId, String text) {
		((TextView) view.findViewById(viewId)).setText(text);
	}

	public void setTextWithDel(int viewId, String text) {
		TextView tv = (TextView) view.findViewById(viewId);
		tv.setText(text);
		Utils.textViewDelStyle(tv);
	}

	public void setVisible(int viewId, boolean visible) {
		// Passing false uses GONE, so the hidden view takes up no space in the layout.
		view.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setImageUrl(int viewId, String url) {
		bitmapUtils.display((ImageView) view.findViewById(viewId), url);
	}

	public void setCircleImageUrl(int viewId, String url) {
		bitmapUtils.display((CircleImageView) view.findViewById(viewId), url);
	}
}
