package com.welsatix.custom.view.cascadingmenu;

import java.util.ArrayList;

/**
 * Callbacks of CascadingMenuPopWindow.
 */
public interface CascadingMenuViewOnSelectListener {
	/** The item the user picked (a level-2 item, or a level-1 item that has no children). */
	void getValue(MenuItem menuItem);

	/** The level-2 items under the level-1 item at position; null or empty when it has none. */
	ArrayList<? extends MenuItem> getChildMenuItem(int position);

	/** The pop-up was dismissed, whatever the reason. */
	void closePopWindow();
}
