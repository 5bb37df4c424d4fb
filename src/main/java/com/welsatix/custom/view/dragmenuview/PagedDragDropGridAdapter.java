package com.welsatix.custom.view.dragmenuview;

import android.view.View;

/**
 * Supplies the pages and items of a PagedDragDropGrid and carries out the moves the user makes on
 * it (swap, move to another page, delete).
 */
public interface PagedDragDropGridAdapter {
	/** deleteDropZoneLocation(): the remove zone is the top strip of the grid. */
	int TOP = 1;
	/** deleteDropZoneLocation(): the remove zone is the bottom strip of the grid. */
	int BOTTOM = 2;

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void printLayout();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	/** Items with an index below this value can't be dragged, and nothing can be dropped on them. */
	int cannotMoveDelete();
}
