/*
 * Callback interface reporting which page a PagedDragDropGrid now shows.
 */
package com.welsatix.custom.view.dragmenuview;

public interface OnPageChangedListener {
		void onPageChanged(PagedDragDropGrid parent, int page);
	}
