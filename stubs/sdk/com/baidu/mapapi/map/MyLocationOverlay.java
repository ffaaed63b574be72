// Stand-in for the Baidu map SDK's MyLocationOverlay: keeps the user's location data, draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * No-op here; Baidu's shows a compass.
	 */
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
