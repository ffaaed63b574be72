/*
 * Adapter for buyer rows showing name and phone. An editable flag switches every row into a
 * selection mode where the right-hand icon reflects each contact's isSelected state; outside that
 * mode the icon is hidden. Changing the flag redraws the list itself, while changes to selection
 * need the owner to notify the adapter.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.model.Contact;

import java.util.List;

/**
 * Buyer rows (name, phone). In edit mode the row's rightImage shows whether the buyer is selected;
 * otherwise it is hidden.
 */
public class ContactAdapter extends BaseAdapter {
	/**
	 * Held by reference; selection state lives on each Contact, not in the adapter.
	 */
	List<Contact> contacts;
	Context context;
	LayoutInflater inflater;
	boolean editable;

	public ContactAdapter(List<Contact> contacts, Context context) {
		this.contacts = contacts;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Redraws only on an actual change, so repeated calls with the same value do not rebind every
	 * row.
	 */
	public void setEditable(boolean editable) {
		if (this.editable != editable) {
			this.editable = editable;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.rightImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact c = contacts.get(position);
		holder.nameView.setText(c.getName());
		holder.phoneView.setText(c.getPhone());
		// Both branches set the icon's visibility and image because a recycled row keeps whatever
		// the previous contact left.
		if (editable) {
			holder.rightImage.setVisibility(View.VISIBLE);
			if (c.isSelected())
				holder.rightImage.setImageResource(R.drawable.goods_selected);
			else
				holder.rightImage.setImageResource(R.drawable.goods_unselected);
		} else {
			holder.rightImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView phoneView;
		ImageView rightImage;
	}
}
