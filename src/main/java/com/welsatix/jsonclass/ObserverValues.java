package com.welsatix.jsonclass;

import android.widget.TextView;

/**
 * Ties a cart item's positions, count, maximum and check flag to its add, count and subtract
 * views.
 */
public class ObserverValues {
	public int				groupPosition;
	public int				childPosition;
	public int				maxCount;
	public int				count;
	public boolean			check;

	public TextView			add;
	public TextView			showCount;
	public TextView			sub;
}
