/*
 * A Dialog that shows a ListView of plain strings, reports the tapped row's index to an
 * ActionListener and then closes. The ListView is built in onCreate over the array held since
 * construction, so the reported position indexes that array.
 */
package com.mirazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the given strings; a null array shows an empty list. A pick is reported by position and
 * closes the dialog.
 */
public class StringListDialog extends Dialog {

	public static interface ActionListener {
		public void onAction(StringListDialog dialog, int pos);
	}

	ActionListener actionListener;
	String[] items;

	public StringListDialog(Context context, int theme, String[] items) {
		super(context, theme);
		// Null becomes an empty array, so the ArrayAdapter always gets a real array.
		this.items = items == null ? new String[0] : items;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (actionListener != null) {
					// The listener gets only the position and must map it back to its own array;
					// with no listener, a tap only dismisses.
					actionListener.onAction(StringListDialog.this, position);
				}
				dismiss();
			}
		});
		setContentView(list);
	}
}
