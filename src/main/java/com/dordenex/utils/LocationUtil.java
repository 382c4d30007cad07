package com.dordenex.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Locates the device through the location SDK and posts the result to the given handler:
 * {@link #LOCATED} with a Bundle of "lat", "lon" and "address", and {@link #POI} with the
 * nearby places as JSON ({"p":[...]}, read as LocationsInfo).
 */
public class LocationUtil implements BDLocationListener {

	public static final int LOCATED = 16781329;
	public static final int POI = 16781332;

	private final Handler mHandler;
	private final LocationClient mLocationClient;

	public LocationUtil(Context context, Handler handler) {
		mHandler = handler;
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	public void startLocate() {
		mLocationClient.start();
	}

	public void stopLocate() {
		mLocationClient.stop();
	}

	public void startRequestPoi() {
		mLocationClient.requestPoi();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("lat", String.valueOf(location.getLatitude()));
		bundle.putString("lon", String.valueOf(location.getLongitude()));
		bundle.putString("address", location.getAddrStr());
		mHandler.obtainMessage(LOCATED, bundle).sendToTarget();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		mHandler.obtainMessage(POI, poiLocation == null ? null : poiLocation.getPoi()).sendToTarget();
	}
}
