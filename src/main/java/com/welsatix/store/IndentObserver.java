/*
 * Listener that receives an IndentList entry when it is paid or cancelled.
 */
package com.welsatix.store;

import com.welsatix.jsonclass.IndentList;

public interface IndentObserver {
	void payIndent(IndentList info);
	void cancelIndent(IndentList info);
}
