/*
 * Gives a ListView a fixed height that fits every row: it measures each adapter view and writes
 * the total into the list's layout params.
 */
package com.mirazo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers.
 */
public class UIKit {

	/**
	 * Sizes a ListView nested in a ScrollView to show all its rows, plus extraPx pixels.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extraPx) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is built fresh, with no convertView, just to be measured; measure(0, 0)
			// passes UNSPECIFIED on both axes, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
			// Dividers sit only between rows: three 40 px rows with 1 px dividers give 122 px
			// before extraPx.
			if (i > 0) {
				height += listView.getDividerHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + extraPx;
		listView.setLayoutParams(params);
	}
}
