/*
 * Expandable list adapter with electrical types as groups and each one's subtypes as children. A
 * group whose subtype list is null reports no children. Views are recycled but not cached, so each
 * bind looks up the name TextView again.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirazo.model.ElectricalType;

import java.util.List;

/**
 * Level-2 electrical types as groups, their subtypes (getSubTypes, may be null) as children.
 */
public class ElSubtypeAdapter2 extends BaseExpandableListAdapter {
	/**
	 * Held by reference; the owner must notify the adapter after changing it.
	 */
	List<ElectricalType> types;
	Context context;
	LayoutInflater inflater;

	public ElSubtypeAdapter2(List<ElectricalType> types, Context context) {
		this.types = types;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null means no children, so such a group expands to nothing.
		List<ElectricalType> subs = types.get(groupPosition).getSubTypes();
		return subs == null ? 0 : subs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return types.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reached only for children counted by getChildrenCount, which is zero when the subtype
		// list is null, so that list is non-null here.
		return types.get(groupPosition).getSubTypes().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group and child rows use separate layouts, so each method only reuses views of its own
		// kind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elsubtype_group, null);
		}
		TextView t = (TextView) convertView.findViewById(R.id.name);
		t.setText(types.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elsubtype_child, null);
		}
		ElectricalType t = (ElectricalType) getChild(groupPosition,
				childPosition);
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(t.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the list's child click listener.
		return true;
	}
}
