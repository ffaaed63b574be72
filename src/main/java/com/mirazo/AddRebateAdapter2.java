/*
 * Adapter for the rows being entered on the add screens, showing name plus model, price and count.
 * Each bind reattaches two click handlers that report the item and its position to one optional
 * ActionListener; with no listener set, taps do nothing. Rows are recycled through a ViewHolder in
 * the view tag.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mirazo.model.Rebate;

import java.util.ArrayList;

/**
 * Rows being entered on the add screens (name and model, price, count). The delete button calls
 * ActionListener.delete, a tap on the row calls ActionListener.edit.
 */
public class AddRebateAdapter2 extends BaseAdapter {

	/**
	 * Callback for row actions; index is the adapter position at the time the row was bound.
	 */
	public interface ActionListener {
		void edit(Rebate r, int index);

		void delete(Rebate r, int index);
	}

	/**
	 * Shared with the owning screen; after it calls edit or delete it is expected to change this
	 * list and notify the adapter.
	 */
	ArrayList<Rebate> rebates;
	Context context;
	LayoutInflater inflater;
	ActionListener listener;

	public AddRebateAdapter2(ArrayList<Rebate> rebates, Context context) {
		this.rebates = rebates;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent so the row keeps its fixed height
			// (rebate_item_eidt_height), which the screens use to size the list.
			convertView = inflater.inflate(R.layout.add_rebate_item2, parent,
					false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The handlers below capture this item and position, which is why they are set again on
		// every bind rather than only when the row is inflated.
		final Rebate r = rebates.get(position);
		String name = r.getGoodsName();
		// The model is appended only when non-empty; for example name "Sofa" and model "A1" show
		// as "Sofa A1", while a null or empty model shows just "Sofa".
		if (r.getModel() != null && r.getModel().length() > 0) {
			name = name + " " + r.getModel();
		}
		holder.nameView.setText(name);
		holder.priceView.setText("￥" + r.getPrice());
		holder.countView.setText("x" + r.getCount());
		// A click on the delete button is consumed by the button, so it does not also fire the
		// row's edit handler.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.delete(r, position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.edit(r, position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView priceView;
		TextView countView;
		Button deleteBtn;
	}
}
