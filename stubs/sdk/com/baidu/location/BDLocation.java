// Stand-in for the Baidu location SDK's BDLocation: one fix (degrees, radius in metres, direction) and its type.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/** No fix could be made; the coordinates are then meaningless. */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocationFail = 67;
	/** Network fix; types above it are server errors. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final int locType;

	BDLocation(double latitude, double longitude, float radius, float direction, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.locType = locType;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}
}
