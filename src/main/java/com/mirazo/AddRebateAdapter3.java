/*
 * Adapter for discount rows showing goods name, price times count and the coupon code. Rows are
 * recycled through a ViewHolder kept in the view tag and every text is rewritten on each bind.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.model.Rebate;

import java.util.ArrayList;

/**
 * Discount rows: goods name, price x count and the coupon code given for the goods.
 */
public class AddRebateAdapter3 extends BaseAdapter {
	/**
	 * Held by reference; changes need notifyDataSetChanged from the owner.
	 */
	ArrayList<Rebate> rebates;
	Context context;
	LayoutInflater inflater;

	public AddRebateAdapter3(ArrayList<Rebate> rebates, Context context) {
		this.rebates = rebates;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rebates == null ? 0 : rebates.size();
	}

	@Override
	public Object getItem(int position) {
		return rebates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent so the row keeps its fixed height
			// (addRebateItemHeight), which AfterDiscountActivity uses to size the list.
			convertView = inflater.inflate(R.layout.add_rebate_item3, parent,
					false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.codeView = (TextView) convertView.findViewById(R.id.code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Rebate r = rebates.get(position);
		holder.nameView.setText(r.getGoodsName());
		// Price and count are joined on one line; a price of 12.5 with count 3 shows the currency
		// sign, then "12.5 x 3".
		holder.priceView.setText("￥" + r.getPrice() + " x " + r.getCount());
		String code = r.getCouponsCode();
		// A null code is shown as an empty string after the label instead of the text "null".
		holder.codeView.setText("券号：" + (code == null ? "" : code));
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView priceView;
		TextView codeView;
	}
}
