/*
 * Adapter for the brand names of a subcategory in which one row, set by position, is drawn in pink
 * and the others in a fixed grey. The highlight is decided on every bind, so it follows
 * setSelectedPosition once the list redraws.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.model.ElectricalType;

import java.util.List;

/**
 * Brand names of the picked subcategory (a null list is empty); the selected row is shown in pink.
 */
public class ElbrandAdapter extends BaseAdapter {
	/**
	 * A null list gives an empty adapter.
	 */
	List<ElectricalType> brands;
	Context context;
	LayoutInflater inflater;
	/**
	 * -1 matches no position, since positions start at 0, so nothing is highlighted until one is
	 * chosen.
	 */
	int selectedPosition = -1;

	public ElbrandAdapter(List<ElectricalType> brands, Context context) {
		this.brands = brands;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not notify the adapter; the new highlight appears only after the owner calls
	 * notifyDataSetChanged or the rows are rebound.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return brands == null ? 0 : brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elbrand_item, null);
		}
		TextView t = (TextView) convertView.findViewById(R.id.name);
		t.setText(brands.get(position).getName());
		// Both branches set a colour because a recycled row may still be pink from an earlier
		// bind.
		if (position == selectedPosition) {
			t.setTextColor(context.getResources().getColor(R.color.pink));
		} else {
			t.setTextColor(0xff333333);
		}
		return convertView;
	}
}
