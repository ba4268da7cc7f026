package com.zenvalia.zengpinhui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 商品详情的图片轮播
 */
public class BannerGallery extends Gallery {

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
