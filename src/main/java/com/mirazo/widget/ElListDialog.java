/*
 * A Dialog that shows one ListView of ElectricalType names and hands the tapped ElectricalType to
 * an ActionListener. The rows are built in onCreate from the items held since construction, in the
 * same order, so a click position indexes straight into items. The listener may be set at any time
 * before a click.
 */
package com.mirazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirazo.model.ElectricalType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the given types; a null list shows an empty list. A pick is reported with its
 * type and closes the dialog.
 */
public class ElListDialog extends Dialog {

	public interface ActionListener {
		public void onAction(ElListDialog dialog, ElectricalType type);
	}

	ActionListener actionListener;
	List<ElectricalType> items;

	public ElListDialog(Context context, int theme, List<ElectricalType> items) {
		super(context, theme);
		// Falls back to an empty list, so onCreate and the click handler never see null.
		this.items = items == null ? new ArrayList<ElectricalType>() : items;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		for (ElectricalType type : items) {
			// A null name shows as an empty row, keeping names and items the same length so
			// positions still line up.
			names.add(type.getName() == null ? "" : type.getName());
		}
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (actionListener != null) {
					// The listener runs before dismiss, so it sees the dialog still showing; with
					// no listener, a tap only closes it.
					actionListener.onAction(ElListDialog.this, items.get(position));
				}
				dismiss();
			}
		});
		setContentView(list);
	}
}
