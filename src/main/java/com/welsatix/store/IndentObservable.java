package com.welsatix.store;

import android.database.Observable;

import com.welsatix.jsonclass.IndentList;

/**
 * Passes the order list's "pay" and "refund/return" taps to the registered observers.
 * Registering the same observer twice, or removing one that is not registered, throws
 * (android.database.Observable).
 */
public class IndentObservable extends Observable<IndentObserver> {

	public void payIndent(IndentList info) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).payIndent(info);
			}
		}
	}

	/** info.cinfo is the goods row the refund or return is for. */
	public void cancelIndent(IndentList info) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				mObservers.get(i).cancelIndent(info);
			}
		}
	}
}
