/*
 * Binds flash-sale products to item_rush_free rows. Each row shows a picture, the name, the price,
 * the old price struck through, the number left and the sale time.
 */
package com.zenvalia.zengpinhui.adapter;

import android.content.Context;

import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

/**
 * 抢购列表的适配器
 */
public class RushFreeAdapter extends QuickAdapter<ProductEntity> {

	public RushFreeAdapter(Context context, List<ProductEntity> data) {
		super(context, R.layout.item_rush_free, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ProductEntity item) {
		helper.setImageUrl(R.id.iv_rush_item, item.getIndex_pic_url());
		helper.setText(R.id.tv_rush_item_name, item.getName());
		helper.setText(R.id.tv_rush_item_price, item.getPrice() + "元");
		// Goes through the helper so the old price gets a strike-through on top of its text.
		helper.setTextWithDel(R.id.tv_rush_item_oldprice, item.getOld_price() + "元");
		helper.setText(R.id.tv_rush_item_remain, "剩余" + item.getRemain_count() + "份");
		// rush_time is read as seconds and formatted as year-month-day hour:minute.
		helper.setText(R.id.tv_rush_item_time, Utils.getDateTime(item.getRush_time()));
	}
}
