/*
 * Lists an array of strings as rows of subtype_item. The row whose text equals selectType is
 * coloured pink and every other row dark grey. Callers set the selection with setSelectType and
 * must refresh the list themselves, because the setter does not notify it.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Values of one furniture filter (a null array is empty); the value equal to the selected type is
 * shown in pink.
 */
public class SubtypeAdapter extends BaseAdapter {
	String[] types;
	Context context;
	LayoutInflater inflater;
	String selectType;

	public SubtypeAdapter(String[] types, Context context) {
		this.types = types;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false keeps the row's layout parameters without
			// attaching it, since the list attaches the row itself.
			convertView = inflater.inflate(R.layout.subtype_item, parent, false);
		}
		TextView t = (TextView) convertView.findViewById(R.id.name);
		t.setText(types[position]);
		// The null check keeps a null entry from throwing; a null selectType matches nothing, so
		// then no row is pink.
		if (types[position] != null && types[position].equals(selectType)) {
			t.setTextColor(context.getResources().getColor(R.color.pink));
		} else {
			// The colour has to be reset here, because a recycled row may still be pink from an
			// earlier position.
			t.setTextColor(0xff333333);
		}
		return convertView;
	}
}
