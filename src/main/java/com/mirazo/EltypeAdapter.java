/*
 * Adapter for SearchActivity's horizontal strip that shows the name of each top-level electrical
 * type. Rows are recycled and the name is set again on each bind.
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
 * Top-level electrical type names for SearchActivity's horizontal type strip.
 */
public class EltypeAdapter extends BaseAdapter {
	/**
	 * Held by reference; a null list gives an empty strip.
	 */
	List<ElectricalType> types;
	Context context;
	LayoutInflater inflater;

	public EltypeAdapter(List<ElectricalType> types, Context context) {
		this.types = types;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the item's layout parameters from
			// the XML are kept.
			convertView = inflater.inflate(R.layout.eltype_item, parent, false);
		}
		// Looked up on every bind since no holder is kept.
		TextView t = (TextView) convertView.findViewById(R.id.name);
		t.setText(types.get(position).getName());
		return convertView;
	}
}
