/*
 * Backs a read-only expandable list of orders, with each order as a group and its detail lines as
 * children. Group rows show the shop name and the text Utils.getOrderStatus returns for the
 * order's status. Child rows show the product name, price, old price and image, plus a label
 * chosen from the parent order's status. The adapter keeps no selection state and only reads the
 * list it is given.
 */
package com.zenvalia.zengpinhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.entity.OrderDetailEntity;
import com.zenvalia.zengpinhui.entity.OrderEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.util.List;

public class OrderListAdapter extends BaseExpandableListAdapter {
    private List<OrderEntity> dataList;
    private LayoutInflater inflater;
    /**
     * One BitmapUtils per adapter, shared by all child rows for their product images.
     */
    private BitmapUtils bitmapUtils;

    public OrderListAdapter(Context context, List<OrderEntity> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils=new BitmapUtils(context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        OrderEntity groupItem = dataList.get(groupPosition);
        // Null for an order without detail lines; getChildrenCount returns 0 then, so the list
        // does not request this null child.
        return ((groupItem != null) && (groupItem.getDetailList() != null) && !groupItem.getDetailList().isEmpty()) ? groupItem.getDetailList().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based ID, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final OrderDetailEntity childrenItem = (OrderDetailEntity) getChild(groupPosition, childPosition);

        ChildViewHolder viewHolder;

        // The holder is built once per inflated row and reused through the tag, so every field is
        // rebound on each call.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();

            convertView = inflater.inflate(R.layout.item_order_list, null);
            viewHolder.childrenNameTV = (TextView) convertView
                    .findViewById(R.id.tv_car_item_name);
            viewHolder.tv_item_price = (TextView) convertView
                    .findViewById(R.id.tv_car_item_price);
            viewHolder.tv_order_item_status=(TextView)convertView
                    .findViewById(R.id.tv_order_item_status);
            viewHolder.tv_order_item_count=(TextView)convertView
                    .findViewById(R.id.tv_order_item_count);
            viewHolder.tv_item_oldprice = (TextView) convertView
                    .findViewById(R.id.tv_car_item_oldprice);


            viewHolder.iv_shopcar_item = (ImageView) convertView
                    .findViewById(R.id.iv_shopcar_item);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        viewHolder.childrenNameTV.setText(childrenItem.getPname());
        viewHolder.tv_item_price.setText(childrenItem.getPrice()+"元");
        // The label depends on the parent order's status, not on the child: "50006" and "50007"
        // each show a fixed label, and anything else hides it.
        if(dataList.get(groupPosition).getStatus().equals("50006")){
            viewHolder.tv_order_item_status.setVisibility(View.VISIBLE);
            viewHolder.tv_order_item_status.setText("未领取");
        }else if(dataList.get(groupPosition).getStatus().equals("50007")){
            viewHolder.tv_order_item_status.setVisibility(View.VISIBLE);
            viewHolder.tv_order_item_status.setText("已领取");
        }else{
            // INVISIBLE keeps the label's space in the layout. Setting visibility in every branch
            // matters because a recycled row may still be VISIBLE from an earlier order.
            viewHolder.tv_order_item_status.setVisibility(View.INVISIBLE);

        }

        Utils.textViewDelStyle(viewHolder.tv_item_oldprice);
        // The old price and image come from the nested product entity, while the name and price
        // are read from the detail line itself.
        viewHolder.tv_item_oldprice.setText(childrenItem.getProductEntity().getOld_price()+"元");

        bitmapUtils.display(viewHolder.iv_shopcar_item, childrenItem.getProductEntity().getIndex_pic_url());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        OrderEntity groupItem = dataList.get(groupPosition);
        return (groupItem != null && groupItem.getDetailList() != null && !groupItem.getDetailList().isEmpty()) ? groupItem.getDetailList().size() : 0;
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
        // Unlike getChildView in the cart adapter, no per-row listener is attached here; the group
        // row only shows text.
        OrderEntity groupItem = dataList.get(groupPosition);

        GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GroupViewHolder();

            convertView = inflater.inflate(R.layout.item_order_header, null);
            viewHolder.groupNameTV = (TextView) convertView.findViewById(R.id.tv_car_header);
            viewHolder.tv_order_status=(TextView)convertView.findViewById(R.id.tv_car_status);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }


        viewHolder.groupNameTV.setText(groupItem.getShop_name());
        // The header text comes from Utils.getOrderStatus, while getChildView maps the same status
        // field to its own label separately.
        viewHolder.tv_order_status.setText(Utils.getOrderStatus(groupItem.getStatus()));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable here, unlike in the cart adapter, so the list's child click
        // handling can fire for order lines.
        return true;
    }



    // 分组内容
    static final class GroupViewHolder {
        public TextView groupNameTV;// 商店名称
        TextView tv_order_status;
    }

    // 分组中的每个子项的布局
    static final class ChildViewHolder {

        TextView childrenNameTV;
        TextView tv_item_price;
        TextView tv_order_item_status;
        TextView tv_order_item_count;
        TextView tv_item_oldprice;


        ImageView iv_shopcar_item;

    }


}
