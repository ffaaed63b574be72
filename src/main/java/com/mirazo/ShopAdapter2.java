/*
 * Backs an expandable list whose groups are the shops in the given list and whose children are the
 * Furniture items in each shop's goods list. Group rows reuse a GroupHolder stored in the view
 * tag, while child rows look up their single name view on every bind. getChildView reads through
 * getChild, so both paths use the same shop and goods index.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirazo.model.Furniture;
import com.mirazo.model.Shop;

import java.util.List;

/**
 * Expandable shop list of ShopMapActivity: groups are shops, children the goods each carries.
 */
public class ShopAdapter2 extends BaseExpandableListAdapter {
	List<Shop> shops;
	Context context;
	LayoutInflater inflater;

	public ShopAdapter2(List<Shop> shops, Context context) {
		this.shops = shops;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		// A null shop list yields no groups, so the list never asks the other methods, which index
		// the list directly, for a group.
		return shops == null ? 0 : shops.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Furniture> goods = shops.get(groupPosition).getGoods();
		// A shop whose goods list is null counts as having no children, so it can still appear as
		// a group.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shops.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shops.get(groupPosition).getGoods().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since every group's first child is 0; with hasStableIds
		// false the list does not rely on them staying the same.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_group_item, null);
			holder = new GroupHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.address);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		Shop s = shops.get(groupPosition);
		holder.nameView.setText(s.getName());
		holder.addressView.setText(s.getAddress());
		// The count text is goodsCount followed by a suffix, so 12 gives "12件商品". It is read from
		// that field, not from the size of the goods list shown as children.
		holder.countView.setText(s.getGoodsCount() + "件商品");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_child_item, null);
		}
		Furniture f = (Furniture) getChild(groupPosition, childPosition);
		// Children keep no holder, so findViewById runs on every bind.
		TextView t = (TextView) convertView.findViewById(R.id.name);
		t.setText(f.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks.
		return true;
	}

	static class GroupHolder {
		TextView nameView;
		TextView addressView;
		TextView countView;
	}
}
