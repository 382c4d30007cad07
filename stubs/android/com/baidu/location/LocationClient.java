// Stand-in for the location SDK's LocationClient (com.baidu.location, not served by any registry).
// There is no positioning here: the device is where the setting says, the system property
// "location.fix" = "lat,lon,address" (default below), and the only nearby place is that address.
// Results reach the listeners on the main thread while the client is started. No network.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	static final String DEFAULT_FIX = "39.9087,116.3975,Tiananmen Square, Beijing";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		deliver(false);
	}

	public void stop() {
		started = false;
	}

	public void requestPoi() {
		deliver(true);
	}

	private void deliver(final boolean poi) {
		String[] fix = System.getProperty("location.fix", DEFAULT_FIX).split(",", 3);
		double lat = Double.parseDouble(fix[0].trim());
		double lon = Double.parseDouble(fix[1].trim());
		String address = fix.length > 2 ? fix[2].trim() : "";
		String json = !poi ? null : "{\"p\":[{\"name\":" + quote(address) + ",\"addr\":" + quote(address)
				+ ",\"tel\":\"\",\"x\":\"" + lon + "\",\"y\":\"" + lat + "\"}]}";
		final BDLocation location = new BDLocation(lat, lon, address, json);
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (poi) {
						listener.onReceivePoi(location);
					} else {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
