// Stand-in for the Baidu map SDK's MapController: keeps the centre and zoom, moves no map.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private GeoPoint center;
	private float zoom;

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void animateTo(GeoPoint center) {
		this.center = center;
	}
}
