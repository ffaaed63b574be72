// Stand-in for the Baidu map SDK's PopupOverlay: a bubble layer that shows nothing.
package com.baidu.mapapi.map;

public class PopupOverlay {

	/**
	 * Listener ignored; Baidu's calls it on taps.
	 */
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void hidePop() {
	}
}
