// Stand-in for com.baidu.locutil.CoordinateTransfer: map and location stand-ins share one system, so the point is returned as is.
package com.baidu.locutil;

public class CoordinateTransfer {

	public LocPoint coordinates_transfer(double lon, double lat) {
		return new LocPoint(lon, lat);
	}
}
