/*
 * Listener notified with ObserverValues on a price change and on child or group selection.
 */
package com.welsatix.store;

import com.welsatix.jsonclass.ObserverValues;

public interface Observer {
	void onPriceChanged(ObserverValues value);
	void onChildSelect(ObserverValues value);
	
	void onGroupSelect(ObserverValues value);
}
