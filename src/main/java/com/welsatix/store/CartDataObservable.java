package com.welsatix.store;

import android.database.Observable;

import com.welsatix.jsonclass.ObserverValues;

/**
 * Tells the cart's observers that a row's check state, a group's check state or a count (and so
 * the price) changed. Registering the same observer twice, or removing one that is not
 * registered, throws (android.database.Observable).
 */
public class CartDataObservable extends Observable<Observer> {

	public void notifyPriceChanged(ObserverValues value) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).onPriceChanged(value);
			}
		}
	}

	public void notifyChildChanged(ObserverValues value) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).onChildSelect(value);
			}
		}
	}

	public void notifyGroupChanged(ObserverValues value) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).onGroupSelect(value);
			}
		}
	}
}
