package com.welsatix.custom.view.cascadingmenu;

import com.j256.ormlite.field.DatabaseField;

/**
 * An entry of the cascading drop-down menus: an id, a label and info_type, which tells the
 * listener which menu it came from (0 category, then the screen's other filters). Categories
 * (CategoryInfo, table CategoryTable) extend it, so cid is their id column and name a column.
 */
public class MenuItem {

	@DatabaseField(id = true)
	public int cid;
	@DatabaseField
	public String name;
	public int info_type;

	public MenuItem() {
	}

	public MenuItem(int cid, String name, int info_type) {
		this.cid = cid;
		this.name = name;
		this.info_type = info_type;
	}
}
