/*
 * List adapter over Withdraw records. Each row, inflated from withdraw_item, shows the date, the
 * amount after a ￥ sign and a state label, green for state 0 and red for any other state. Rows are
 * reused through a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.mirazo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.model.Withdraw;

import java.util.ArrayList;
import java.util.List;

public class WidthdrawAdapter extends BaseAdapter{
	List<Withdraw> withdraws = new ArrayList<Withdraw>();
	Context context;
	LayoutInflater inflater;
	public WidthdrawAdapter(List<Withdraw> list, Context context){
		this.withdraws  = list;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<Withdraw> getWithdraws() {
		return withdraws;
	}

	/**
	 * Only the reference is replaced; nothing here calls notifyDataSetChanged.
	 */
	public void setWithdraws(List<Withdraw> withdraws) {
		this.withdraws = withdraws;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, while getItem and getView index the list directly.
		return (withdraws == null)?0:withdraws.size();
	}

	@Override
	public Object getItem(int position) {
		return withdraws.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.withdraw_item, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.comsumeView = (TextView) convertView.findViewById(R.id.consume);
			holder.stateView = (TextView) convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Withdraw w = withdraws.get(position);
		holder.dateView.setText(w.getDate());
		holder.comsumeView.setText("￥" + w.getNumber());
		// Colour is set on both branches because a reused row keeps the colour of the record it
		// showed before.
		if(w.getState() == 0){
			holder.stateView.setTextColor(Color.GREEN);
			holder.stateView.setText(w.getStateStr());
		} else {
			holder.stateView.setTextColor(Color.RED);
			holder.stateView.setText(w.getStateStr());
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView dateView;
		TextView comsumeView;
		TextView stateView;
	}
}
