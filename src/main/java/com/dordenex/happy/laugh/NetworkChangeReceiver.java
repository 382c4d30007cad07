/*
 * Mirrors the current Wi-Fi state into the shared AppContext each time a broadcast arrives,
 * reading the state from WifiManager rather than from the intent.
 */
package com.dordenex.happy.laugh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dordenex.utils.AppContext;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			WifiManager wifiManger = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Only the fully enabled state counts; enabling, disabling, unknown or a missing
			// service all record false.
			if (wifiManger != null && wifiManger.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				// 监测到wifi
				AppContext.getInstance().setWifiEnabled(true);
			} else  {
				AppContext.getInstance().setWifiEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
