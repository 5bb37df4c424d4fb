// Stand-in for the Baidu location SDK: delivers the fix configured in LocationSetting on the
// main thread; not the vendor's code.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() delivers one fix, and so does each requestLocation() while started. There is no
 * periodic scan. A fix is dropped if the client was stopped before it arrived, and goes only to
 * the listeners still registered when it arrives.
 */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (!started) {
			started = true;
			postFix();
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = takeFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					if (listeners.contains(l)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	private BDLocation takeFix() {
		boolean address = option.isNeedAddress();
		return new BDLocation(LocationSetting.latitude(), LocationSetting.longitude(),
				LocationSetting.radius(),
				address ? LocationSetting.address() : null,
				address ? LocationSetting.province() : null,
				address ? LocationSetting.city() : null,
				address ? LocationSetting.district() : null);
	}
}
