/*
 * Category rows for a cascading menu, stored in CategoryTable, where pid and level are the columns
 * this class maps itself. The two static helpers read rows back, one by level and one by parent
 * id, so a menu can list a level and then the children of a chosen entry.
 */
package com.welsatix.table;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welsatix.custom.view.cascadingmenu.MenuItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo extends MenuItem implements
		Comparable<CategoryInfo> {
	public int icon;
	public String color;
	@DatabaseField
	public String pid;
	@DatabaseField
	public String level;
	public Integer index;
	public String type;

	/**
	 * Orders by index, a boxed Integer with no default, so sorting throws NullPointerException if
	 * any compared item has no index set.
	 */
	@Override
	public int compareTo(CategoryInfo another) {
		return index.compareTo(another.index);
	}

	public CategoryInfo() {
	}
	
	/**
	 * Returns rows whose level column equals the given level, or an empty list when the table is
	 * empty or the query throws.
	 */
	public static ArrayList<CategoryInfo> queryCategoryInfo(
			final Dao<CategoryInfo, Integer> gategoryInfosDao, final int level) {
		List<CategoryInfo> gategoryinfo = new ArrayList<CategoryInfo>();
		try {
			if (gategoryInfosDao.countOf() > 0) {
				gategoryinfo = gategoryInfosDao.queryBuilder().where()
						.eq("level", level).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (ArrayList<CategoryInfo>) gategoryinfo;
	}

	/**
	 * Same lookup by parent id, but it returns null instead of an empty list when the table is
	 * empty or the query throws.
	 */
	public static ArrayList<CategoryInfo> queryCategoryInfo(
			final Dao<CategoryInfo, Integer> gategoryInfosDao, final String pid) {
		List<CategoryInfo> gategoryinfo = null;
		try {
			if (gategoryInfosDao.countOf() > 0) {
				gategoryinfo = gategoryInfosDao.queryBuilder().where()
						.eq("pid", pid).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (ArrayList<CategoryInfo>) gategoryinfo;
	}
}
