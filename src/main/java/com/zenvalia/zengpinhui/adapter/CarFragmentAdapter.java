/*
 * Backs an expandable shopping-cart list in which each group is a shop and each child is a
 * product, and tracks which products are checked. Selection lives in two shared structures:
 * checkedChildren holds checked product IDs, and groupCheckedStateMap holds each shop's tri-state
 * keyed by its buid. The constructor starts every shop that has products fully checked. A child
 * checkbox toggles one ID and recomputes its shop through setGroupItemCheckedState, while a click
 * on the group layout checks or clears the whole shop. Each change calls notifyDataSetChanged so
 * both row views redraw from these structures.
 */
package com.zenvalia.zengpinhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.entity.CarChildEntity;
import com.zenvalia.zengpinhui.entity.CarGroupEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarFragmentAdapter extends BaseExpandableListAdapter{
	private List<CarGroupEntity> dataList;
	private LayoutInflater inflater;
	private List<Integer> checkedChildren = new ArrayList<Integer>();// 存放已选择商品的ID
	private Map<Integer, Integer> groupCheckedStateMap = new HashMap<Integer, Integer>();// 选择状态:(1:全选，2:部分选择，3:全部未选)
	private BitmapUtils bitmapUtils;


	public CarFragmentAdapter(Context context, List<CarGroupEntity> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);

		int groupCount = getGroupCount();
		// Seeds selection per group: a shop with products gets state 1 and all its product IDs,
		// while a shop with a null or empty list gets state 3. The try sits inside the loop so one
		// failing group does not stop the rest from being seeded.
		for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
			try {
				CarGroupEntity groupItem = dataList.get(groupPosition);
				if (groupItem!=null && groupItem.getP_list() != null && !groupItem.getP_list().isEmpty()) {

					groupCheckedStateMap.put(groupItem.getBuid(), 1);

					List<CarChildEntity> childrenItems = groupItem.getP_list();
					for (CarChildEntity childrenItem : childrenItems) {
						checkedChildren.add(childrenItem.getProduct_id());
					}
				} else {
					groupCheckedStateMap.put(groupItem.getBuid(), 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CarGroupEntity groupItem = dataList.get(groupPosition);
		// Returns null when the group has no product list; getChildrenCount reports 0 for the same
		// condition, so the list does not request a child there.
		return ((groupItem != null) && (groupItem.getP_list() != null) && !groupItem.getP_list().isEmpty()) ? groupItem.getP_list().get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are positions within the group, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final CarChildEntity childrenItem = (CarChildEntity) getChild(groupPosition, childPosition);

		ChildViewHolder viewHolder;

		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// from the tag, so every field below is reset on each bind.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();

			convertView = inflater.inflate(R.layout.item_car_list, null);
			viewHolder.childrenNameTV = (TextView) convertView
					.findViewById(R.id.tv_car_item_name);
			viewHolder.tv_item_price = (TextView) convertView
					.findViewById(R.id.tv_car_item_price);
			viewHolder.tv_item_oldprice = (TextView) convertView
					.findViewById(R.id.tv_car_item_oldprice);
			viewHolder.tv_car_item_minus = (TextView) convertView
					.findViewById(R.id.tv_car_item_minus);
			viewHolder.tv_car_item_count = (TextView) convertView
					.findViewById(R.id.tv_car_item_count);
			viewHolder.tv_car_item_add = (TextView) convertView
					.findViewById(R.id.tv_car_item_add);

			viewHolder.iv_shopcar_item = (ImageView) convertView
					.findViewById(R.id.iv_shopcar_item);
			viewHolder.childrenCB = (CheckBox) convertView
					.findViewById(R.id.cb_car_item);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Captured at bind time: the +/- listeners compute from this snapshot, and
		// notifyDataSetChanged rebinds the row so the next click sees the new count. Example: at
		// count 2, plus sets 3 and rebinds, then minus sets 2.
		final int rcount=childrenItem.getRcount();	
		viewHolder.childrenNameTV.setText(childrenItem.getPname());
		viewHolder.tv_item_price.setText(childrenItem.getPrice()+"元");
		Utils.textViewDelStyle(viewHolder.tv_item_oldprice);
		viewHolder.tv_item_oldprice.setText(childrenItem.getOld_price()+"元");
		viewHolder.tv_car_item_count.setText(""+rcount);
		viewHolder.tv_car_item_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				childrenItem.setRcount(rcount+1);
				notifyDataSetChanged();	
			}
		});
		viewHolder.tv_car_item_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Minus does nothing at 0, so this control never takes the count below zero.
				if(rcount>0){
					childrenItem.setRcount(rcount-1);
					notifyDataSetChanged();
				}	
			}
		});
		bitmapUtils.display(viewHolder.iv_shopcar_item, childrenItem.getIndex_pic_url());

		// 商品选择监听
		final int childrenId = childrenItem.getProduct_id();
		// Set on every bind because the row may be recycled; the listener must capture this
		// child's ID and group position, not those of the row it showed before.
		viewHolder.childrenCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {
							
							if (!checkedChildren.contains(childrenId)
									) {
								checkedChildren.add(childrenId);
							}
						} else {
							
							// Integer.valueOf makes this List.remove(Object), which removes the ID
							// by value; passing the int would remove by index instead.
							checkedChildren.remove(Integer.valueOf(childrenId));
						}
						// Recomputes the owning shop's tri-state so the group checkbox image
						// follows the child change.
						setGroupItemCheckedState(dataList.get(groupPosition));
						notifyDataSetChanged();
					}
				});
		

		// 设置状态
		if (checkedChildren.contains(childrenId)
				) {// 包含
			// Restores the checkbox from checkedChildren so a recycled row does not keep the
			// previous product's checked state.
			viewHolder.childrenCB.setChecked(true);
		} else {
			viewHolder.childrenCB.setChecked(false);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CarGroupEntity groupItem = dataList.get(groupPosition);
		return (groupItem != null && groupItem.getP_list() != null && !groupItem.getP_list().isEmpty()) ? groupItem.getP_list().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (dataList == null) {
			return null;
		} else {
			return dataList.get(groupPosition);
		}
	}

	@Override
	public int getGroupCount() {
		if (dataList == null) {
			return 0;
		} else {
			return dataList.size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Binding errors are caught and printed, and the view is still returned.
		try {
			CarGroupEntity groupItem = dataList.get(groupPosition);

			GroupViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new GroupViewHolder();

				convertView = inflater.inflate(R.layout.item_car_header, null);
				viewHolder.groupNameTV = (TextView) convertView.findViewById(R.id.tv_car_header);
				viewHolder.groupCBImg = (ImageView) convertView.findViewById(R.id.cb_car_header);
				viewHolder.groupCBLayout = (LinearLayout) convertView.findViewById(R.id.cb_layout);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			// A new listener per bind ties the group click to the shop this recycled row currently
			// shows.
			viewHolder.groupCBLayout.setOnClickListener(new GroupCBLayoutOnClickListener(groupItem));


			viewHolder.groupNameTV.setText(groupItem.getShop_name());

			// Reads the tri-state seeded in the constructor or updated by the selection handlers;
			// 1, 2 and 3 pick the selected, partial and normal images.
			int state = groupCheckedStateMap.get(groupItem.getBuid());
			switch (state) {
				case 1:
					viewHolder.groupCBImg.setImageResource(R.mipmap.bg_checkbox_select);
					break;
				case 2:
					viewHolder.groupCBImg.setImageResource(R.mipmap.bg_checkbox_partial);
					break;
				case 3:
					viewHolder.groupCBImg.setImageResource(R.mipmap.bg_checkbox_normal);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable list items; selection goes through the checkbox and the +/-
		// controls instead.
		return false;
	}

	/**
	 * 处理店铺选择事件
	 * 
	 * @param groupItem
	 */
	private void setGroupItemCheckedState(CarGroupEntity groupItem) {
		// Counts how many of the shop's product IDs are in checkedChildren: none gives 3, all give
		// 1, otherwise 2. Example: 3 products with 2 checked gives state 2; a null or empty list
		// gives 3.
		List<CarChildEntity> childrenItems = groupItem.getP_list();
		if (childrenItems != null && !childrenItems.isEmpty()) {

			int checkedCount = 0;
			for (CarChildEntity childrenItem : childrenItems) {
					if (checkedChildren.contains(childrenItem.getProduct_id())) {
						checkedCount++;
					
				}
			}

			int state;
			if (checkedCount == 0) {
				state = 3;
			} else if (checkedCount == childrenItems.size()) {
				state = 1;
			} else {
				state = 2;
			}

			groupCheckedStateMap.put(groupItem.getBuid(), state);
		} else {
			groupCheckedStateMap.put(groupItem.getBuid(), 3);
		}
	}

	/**
	 * Returns the checkedChildren field itself, as getCheckedChildren also does, so callers see
	 * later selection changes.
	 */
	public List<Integer> getCheckedRecords() {
		return checkedChildren;
	}



	// 分组内容
	static final class GroupViewHolder {
		public TextView groupNameTV;// 商店名称
		public ImageView groupCBImg;// 商店前面的复选按钮
		public LinearLayout groupCBLayout; // 分组用以改变选择的样式的布局
	}

	// 分组中的每个子项的布局
	static final class ChildViewHolder {

		TextView childrenNameTV;
		TextView tv_item_price;
		TextView tv_item_oldprice;

		TextView tv_car_item_minus;// 减少
		TextView tv_car_item_count;
		TextView tv_car_item_add;// 添加

		ImageView iv_shopcar_item;
		CheckBox childrenCB;// 商品前面的选择按钮
	}

	// 分组中的商品选择样式的切换事件
	public class GroupCBLayoutOnClickListener implements View.OnClickListener {
		/**
		 * The shop this listener acts on, fixed when getGroupView creates the listener.
		 */
		private CarGroupEntity groupItem;

		public GroupCBLayoutOnClickListener(CarGroupEntity groupItem) {
			this.groupItem = groupItem;
		}

		@Override
		public void onClick(View v) {
			List<CarChildEntity> childrenItems = groupItem.getP_list();
			if (childrenItems != null && !childrenItems.isEmpty()) {

				boolean checked;
				int checkedCount = 0;
				for (CarChildEntity childrenItem : childrenItems) {
					if (checkedChildren.contains(childrenItem.getProduct_id())) {
						checkedCount++;
					}
				}

				// 判断当前是否为全选，全选：全部取消，否则：全部选择
				if (checkedCount == childrenItems.size()) {
					checked = false;
					groupCheckedStateMap.put(groupItem.getBuid(), 3);
				} else {
					checked = true;
					groupCheckedStateMap.put(groupItem.getBuid(), 1);
				}

				// Applies the chosen direction to every product: checking skips IDs already
				// present to avoid duplicates, and clearing removes by value. Example: with 2 of 3
				// checked the shop is not fully checked, so the third ID is added and the state
				// becomes 1.
				for (CarChildEntity childrenItem : childrenItems) {
					int holderKey = childrenItem.getProduct_id();
					if (checked) {// 全选
						if (!checkedChildren.contains(holderKey)) {
							checkedChildren.add(holderKey);
						}
					} else {// 取消
							checkedChildren.remove(Integer.valueOf(holderKey));
					}
				}

				notifyDataSetChanged();
			} else {
				// A shop with no products stays at state 3; no redraw is requested here.
				groupCheckedStateMap.put(groupItem.getBuid(), 3);
			}
		}
	}

	
	public List<Integer> getCheckedChildren() {
		return checkedChildren;
	}

}
