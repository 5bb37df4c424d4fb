// Stand-in for the Baidu location SDK: the fix listener; not the vendor's code.
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with each fix. */
	void onReceiveLocation(BDLocation location);
}
