// Stand-in for the location SDK's listener interface (com.baidu.location, not served by any registry).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
