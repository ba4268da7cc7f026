/*
 * Shows each string of the popup list as one item_rush_pop row, with the text set on tv_rush_pop
 * unchanged.
 */
package com.zenvalia.zengpinhui.adapter;

import android.content.Context;

import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;

import java.util.List;

/**
 * 抢购页弹出窗（分类、地区、排序）的适配器
 */
public class RushPopWndAdapter extends QuickAdapter<String> {

	public RushPopWndAdapter(Context context, List<String> data) {
		super(context, R.layout.item_rush_pop, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, String item) {
		helper.setText(R.id.tv_rush_pop, item);
	}
}
