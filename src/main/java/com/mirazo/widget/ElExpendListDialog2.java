/*
 * Three-level category picker: top-level items are groups in an expandable list, level-2 entries
 * are their children, and the level-3 entries of a tapped child fill a separate right-hand list.
 * Levels 2 and 3 are fetched on first use through two CategoryForDiscountLoader instances that
 * report back to the dialog, which shows a progress dialog while they load. onSuccess parses the
 * "categories" array into new ElectricalType children and attaches them to the node recorded in
 * currTypePos and currSubTypePos. Those positions are shared state set just before each load, so a
 * second request made before the first one answers redirects where the first result lands. Only a
 * tap in the right-hand list reaches the ActionListener and dismisses the dialog.
 */
package com.mirazo.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.MirazoAPP;
import com.mirazo.R;
import com.mirazo.loader.CategoryForDiscountLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.LoaderListener;
import com.mirazo.model.ElectricalType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElExpendListDialog2 extends Dialog implements LoaderListener {

	public static interface ActionListener {
		public void onAction(ElExpendListDialog2 dialog, ElectricalType action);

	}

	ActionListener actionListener;
	LayoutInflater inflater;
	List<ElectricalType> items;
	/**
	 * eLoader fetches a group's level-2 children and eLoader2 a child's level-3 entries. onSuccess
	 * tells them apart by identity, so they must stay separate instances.
	 */
	CategoryForDiscountLoader eLoader;
	CategoryForDiscountLoader eLoader2;

	/**
	 * Position of the node that a pending load belongs to; it is written just before load() and
	 * read in onSuccess.
	 */
	private int currTypePos;
	private int currSubTypePos;
	private ProgressDialog p_dialog;
	private ExpandableListView list;
	protected int sub_item_height;
	protected int leaf_item_height;

	/**
	 * Adapter for the right-hand list of level-3 entries; setItems only swaps the list, so callers
	 * follow it with notifyDataSetChanged.
	 */
	static class SubItemAdapter extends BaseAdapter {
		List<ElectricalType> items;
		LayoutInflater inflater;

		public SubItemAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public List<ElectricalType> getItems() {
			return items;
		}

		public void setItems(List<ElectricalType> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.string_item5, null);
			ElectricalType type = items.get(position);
			TextView t = (TextView) view.findViewById(R.id.item);
			t.setText(type.getName());
			return view;
		}
	}

	ListView rightList;
	SubItemAdapter rightListAdapter;

	public ElExpendListDialog2(Context context, List<ElectricalType> items) {
		super(context);
		this.items = items;
	}

	public ElExpendListDialog2(Context context, int theme,
			List<ElectricalType> items) {
		super(context, theme);
		this.items = items;
	}

	protected void onAction(ElectricalType type) {
		if (actionListener != null) {
			actionListener.onAction(this, type);
		}
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void onClick(ElectricalType type) {
		onAction(type);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.el_exlist_dialog2);
		sub_item_height = (int) getContext().getResources().getDimension(
				R.dimen.sub_item_height);
		leaf_item_height = (int) getContext().getResources().getDimension(
				R.dimen.leaf_item_height);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		list = (ExpandableListView) findViewById(R.id.list);

		rightList = (ListView) findViewById(R.id.list2);

		rightListAdapter = new SubItemAdapter(inflater);
		rightList.setAdapter(rightListAdapter);

		// The only caller of onClick in this class, so only level-3 entries are handed to the
		// ActionListener.
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ElExpendListDialog2.this.onClick((ElectricalType) rightListAdapter.getItem(position));
			}
		});

		list.setAdapter(new ItemAdapter());
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Null means this child's level 3 has not been fetched yet. Once fetched, the
				// entries stay on the model, so later taps fill the right list without a request,
				// and an empty list shows an empty right list.
				List<ElectricalType> t = items.get(groupPosition).getSubTypes()
						.get(childPosition).getSubTypes();

				if (t != null) {
					rightListAdapter.setItems(t);
					rightListAdapter.notifyDataSetChanged();
				} else {
					// third level not loaded yet: fetch it, the result fills the right list
					if (eLoader2 == null) {
						eLoader2 = new CategoryForDiscountLoader();
						eLoader2.addLoaderListener(ElExpendListDialog2.this);
					}
					eLoader2.addArg("parent_category", items.get(groupPosition)
							.getSubTypes().get(childPosition).getName());
					eLoader2.addArg("level", "3");
					currTypePos = groupPosition;
					currSubTypePos = childPosition;
					eLoader2.load();
				}

				return false;
			}
		});

		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Returning true consumes the tap, so a group without loaded children does not
				// expand empty; onSuccess expands it once the children arrive. Loaded groups and
				// expanded groups return false and toggle as usual.
				boolean isConsume = false;

				ElectricalType parentType = items.get(groupPosition);

				// second level not loaded yet: fetch it and expand once it arrives
				if (parentType.getSubTypes() == null) {

					boolean expanded = parent.isGroupExpanded(groupPosition);
					if (!expanded) {
						if (eLoader == null) {
							eLoader = new CategoryForDiscountLoader();
							eLoader.addLoaderListener(ElExpendListDialog2.this);
						}
						eLoader.addArg("parent_category", parentType.getName());
						eLoader.addArg("level", "2");
						currTypePos = groupPosition;
						eLoader.load();
						isConsume = true;
					}
				}

				return isConsume;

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
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.string_item6, null);
			}
			
			// Matches the row width to the expandable list's current width. A row inflated with a
			// null parent has no layout params yet, so only rows reused through convertView are
			// adjusted.
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if ((lp != null && lp.width != list.getWidth())) {
				lp.width = list.getWidth();
				convertView.setLayoutParams(lp);
			}
			
			ElectricalType type = (ElectricalType) getChild(groupPosition,
					childPosition);
			TextView t = (TextView) convertView.findViewById(R.id.item);
			t.setText(type.getName());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ElectricalType> subtypes = items.get(groupPosition)
					.getSubTypes();
			return subtypes == null ? 0 : subtypes.size();

		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.string_item8, null);
			}
			
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if ((lp != null && lp.width != list.getWidth())) {
				lp.width = list.getWidth();
				convertView.setLayoutParams(lp);
			}
			
			TextView t = (TextView) convertView.findViewById(R.id.item);
			ElectricalType type = items.get(groupPosition);
			t.setText(type.getName());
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

	/**
	 * Called from onStartLoad and paired with removeLoading from onFinishLoad.
	 */
	protected void addLoading() {
		// One ProgressDialog is created and reused. dismiss removes its window and keeps it for
		// the next load.
		if (p_dialog == null) {
			p_dialog = new ProgressDialog(getContext(),
					R.style.CustomProgressDialog);
		}
		p_dialog.show();
	}

	protected void removeLoading() {
		if (p_dialog != null) {
			p_dialog.dismiss();
		}
	}

	/**
	 * Expects {"categories":[...]} and names each new node with its element's toString. For
	 * example, ["A","B"] from eLoader adds level-2 children A and B to the group at currTypePos
	 * and expands it. A JSONException shows a toast, and entries added before the error stay in
	 * place.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {

		try {
			JSONObject o = new JSONObject(response);
			JSONArray array = o.getJSONArray("categories");

			int len = array.length();
			// Any loader other than eLoader2 falls to the level-2 branch.
			if (eLoader2 == loader) {
				for (int i = 0; i < len; i++) {
					ElectricalType type = new ElectricalType();
					type.setName(array.get(i).toString());
					type.setLevel(3);
					items.get(currTypePos).getSubTypes().get(currSubTypePos)
							.addSubtype(type);
				}

				// Points the right list at the model's own subtype list that was just filled, so
				// it also serves as the cache for later taps.
				rightListAdapter.setItems(items.get(currTypePos).getSubTypes()
						.get(currSubTypePos).getSubTypes());

				rightListAdapter.notifyDataSetChanged();

			} else {
				for (int i = 0; i < len; i++) {
					ElectricalType type = new ElectricalType();
					type.setName(array.get(i).toString());
					type.setLevel(2);
					items.get(currTypePos).addSubtype(type);
				}

				// The adapter reads getSubTypes() on each call, so expanding the group shows the
				// new children without a separate notify.
				list.expandGroup(currTypePos);
			}

		} catch (JSONException e) {
			showToast("请求失败");
			e.printStackTrace();
		}

	}

	@Override
	public void onStartLoad(InfoLoader loader) {
		addLoading();

	}

	@Override
	public void onFinishLoad(InfoLoader loader) {
		removeLoading();
	}

	/**
	 * A failure only shows a toast. The group's subtypes stay null and it stays collapsed, so the
	 * next tap sends the request again.
	 */
	@Override
	public void onFailure(InfoLoader loader, String msg) {
		Toast.makeText(MirazoAPP.getInstance(), "网络请求失败", Toast.LENGTH_SHORT)
		.show();
	}
	
	/**
	 * Uses the application context, so the toast does not depend on the dialog's window.
	 */
	protected void showToast(String msg) {
		Toast.makeText(getContext().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

}
