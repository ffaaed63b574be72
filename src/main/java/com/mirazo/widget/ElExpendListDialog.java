/*
 * Dialog that shows a two-level list of ElectricalType: each entry of the supplied list is a
 * group, and its getSubTypes() entries are the children. Tapping a child passes that child to the
 * ActionListener and then dismisses the dialog. The adapter reads the shared items list on every
 * call, so changes to the model show on the next redraw. The adapter's view methods use the
 * inflater set in onCreate, so they depend on onCreate having run.
 */
package com.mirazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.model.ElectricalType;

import java.util.List;

public class ElExpendListDialog extends Dialog {
	
	public static interface ActionListener {
		public void onAction(ElExpendListDialog dialog, ElectricalType action);
		
	}
	
	/**
	 * Optional; when null, a child tap only dismisses the dialog.
	 */
	ActionListener actionListener;
	LayoutInflater inflater;
	/**
	 * A null list shows no groups, and a group whose getSubTypes() is null shows no children.
	 */
	List<ElectricalType> items;
	
	public ElExpendListDialog(Context context, List<ElectricalType> items) {
		super(context);
		this.items = items;
	}
	
	public ElExpendListDialog(Context context,int theme, List<ElectricalType> items) {
		super(context,theme);
		this.items = items;
	}

	protected void onAction(ElectricalType type) {
		if(actionListener != null) {
			actionListener.onAction(this, type);
		}
	}
	
	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The listener runs before dismiss, so it sees the dialog still showing.
	 */
	public void onClick(ElectricalType type) {
		onAction(type);
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.el_exlist_dialog);
	
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setAdapter(new ItemAdapter());
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Resolves the tapped row from the same items and subtypes the adapter reads;
				// returning false leaves the click unconsumed.
				ElExpendListDialog.this.onClick(items.get(groupPosition).getSubTypes().get(childPosition));
				return false;
			}
		});
	}
	
	class ItemAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).getSubTypes().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so an id is not tied to an item
			// across data changes.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// A row is inflated once and then reused through convertView; only its text is
				// reset on each call.
				convertView = inflater.inflate(R.layout.string_item6, null);
			}
			ElectricalType type = (ElectricalType) getChild(groupPosition, childPosition);
			TextView t = (TextView) convertView.findViewById(R.id.item);
			t.setText(type.getName());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ElectricalType> subtypes = items.get(groupPosition).getSubTypes();
			return subtypes == null ? 0 : subtypes.size();
	
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items == null ?  0 : items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.string_item5, null);
			}
			TextView t = (TextView) convertView.findViewById(R.id.item);
			ElectricalType type = items.get(groupPosition);
			t.setText(type.getName());
			// Reused rows keep earlier colors, so both branches set background and text. Level 0
			// gives black on white; any other level gives white on dark grey (46,46,46).
			if(type.getLevel() == 0) {
				t.setBackgroundColor(Color.WHITE);
				t.setTextColor(Color.BLACK);
			} else {
				t.setBackgroundColor(Color.rgb(46, 46, 46));
				t.setTextColor(Color.WHITE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

}
