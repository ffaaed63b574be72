// Stand-in for the Baidu map SDK's PopupClickListener: tap callback of a PopupOverlay.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
