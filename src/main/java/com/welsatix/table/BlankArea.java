/*
 * Maps the area_code table, adding its own primary key aid and a city code to the inherited pid,
 * level and name columns.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 空区域 **/
@DatabaseTable(tableName = "area_code")
public class BlankArea extends AreaBase{

	private static final long serialVersionUID = -6864272640395150987L;
	@DatabaseField(id = true)
	public int aid = 0;//主键
	@DatabaseField
	public String city_code = null;
}
