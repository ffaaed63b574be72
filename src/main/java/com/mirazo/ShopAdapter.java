/*
 * Binds a list of Shop objects to rows of the shop_item layout, showing each shop's name and
 * address. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.model.Shop;

import java.util.List;

/**
 * Shop rows (name and address) for the lists of ShopMap2Activity.
 */
public class ShopAdapter extends BaseAdapter {
	List<Shop> shops;
	Context context;
	LayoutInflater inflater;

	public ShopAdapter(List<Shop> shops, Context context) {
		this.shops = shops;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return shops == null ? 0 : shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shop is read fresh on every call, because a recycled row still shows the texts of
		// its previous position until they are overwritten here.
		Shop s = shops.get(position);
		holder.nameView.setText(s.getName());
		holder.addressView.setText(s.getAddress());
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView addressView;
	}
}
