// Stand-in for the Baidu auto-update SDK: callback of the SDK's own update UI; not the vendor's
// code.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

	void onCheckComplete();
}
