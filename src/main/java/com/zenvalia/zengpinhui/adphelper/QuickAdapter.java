/*
 * Generic list adapter in which subclasses supply convert. getView inflates layoutResId only when
 * no recycled row is given and stores a BaseAdapterHelper in the row's tag. It then calls convert
 * with that helper and the item at the position.
 */
package com.zenvalia.zengpinhui.adphelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行由layoutResId生成，由convert填充
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
	private Context context;
	private int layoutResId;
	/**
	 * Holds the caller's list by reference, so changes to that list show after
	 * notifyDataSetChanged or a redraw.
	 */
	private List<T> data;

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the ID, so IDs do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView attaches the row itself, while parent
			// still supplies the layout params.
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			convertView.setTag(new BaseAdapterHelper(context, convertView));
		}
		// A recycled row reuses the helper from its tag. convert must therefore set every field,
		// or values from the row's earlier item remain.
		convert((BaseAdapterHelper) convertView.getTag(), getItem(position));
		return convertView;
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);
}
