// Stand-in for the Baidu location SDK's LocationClient: delivers Android's last known fix (GPS, then network).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		// Only sets the flag; Baidu's client starts its location service here.
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a fix (or a failed one) will be delivered on the main thread, 1 when not started. */
	public int requestLocation() {
		// The options are never read and repeated requests are never refused, unlike the Baidu
		// client, which refuses requests made too close together.
		if (!started) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = lastKnownLocation();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation failed = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0, 0, BDLocation.TypeCriteriaException);
		try {
			int type = BDLocation.TypeGpsLocation;
			Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				type = BDLocation.TypeNetWorkLocation;
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return fix == null ? failed : new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), fix.getBearing(), type);
		} catch (SecurityException e) {
			return failed;
		}
	}
}
