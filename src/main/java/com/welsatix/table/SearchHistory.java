/*
 * Stores one search keyword per row in searchHistoryTable, with an id the database generates on
 * insert.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="searchHistoryTable")
public class SearchHistory{
	
	@DatabaseField(generatedId = true)
	public int id = 0;//主键
	@DatabaseField	
	public String keyword = "";//关键字文件
	
}
