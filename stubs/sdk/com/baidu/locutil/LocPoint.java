// Stand-in for com.baidu.locutil.LocPoint: x is the longitude, y the latitude.
package com.baidu.locutil;

public class LocPoint {
	private final double x;
	private final double y;

	LocPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
