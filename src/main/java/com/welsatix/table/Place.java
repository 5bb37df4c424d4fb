/*
 * Place rows in placeTable hold provinces, cities and districts linked by pid, and the static
 * helpers resolve the located district into that chain. findData matches C.districtName, falling
 * back to findAreaPid on C.city, which may in turn call findCityPid on C.province. On success it
 * writes C.townPlace, C.cityPlace and C.provincePlace as shared state read elsewhere. Each helper
 * catches database errors and reports failure as false or -1.
 */
package com.welsatix.table;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.welsatix.constdata.C;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 获取具体的省，市，区数据 **/
@DatabaseTable(tableName = "placeTable")
public class Place extends AreaBase {
	private static final long serialVersionUID = 1553041174871400753L;
	@DatabaseField(id = true)
	public int id = 0;//用于搜索结果的对应id
	@DatabaseField
	public String pinYin = null;
	public boolean isSelected = false;
	//杂项	
	public ArrayList<Place> places = null;
	
	/**
	 * 从数据库找到一个最匹配的位置信息族
	 * 
	 * @return 是否匹配到合适的位置族
	 */
	public static boolean findData(Dao<Place, Integer> PlaceDao) {
		// Without a district name nothing can be matched, so it returns false before touching the
		// database.
		if (C.districtName == null || "".equals(C.districtName)) {
			return false;
		}
		try {				
			QueryBuilder<Place, Integer> queryBuilder = PlaceDao.queryBuilder();			
			// First pass: districts (level 4) whose name starts with the full district name; a
			// single hit is taken only when C.isUseDefault is false.
			List<Place> data = queryBuilder.where()
					.like("name", "" + C.districtName + "%").and().eq("level", 4)
					.query();
			Log.e("result", "  list = " + data.size());
			if (data.size() == 1 && !C.isUseDefault) {				
				C.townPlace = data.get(0);
				// Walks pid up twice, district to city to province; a missing parent makes
				// queryForId return null, and the next pid access throws into the catch, giving
				// false.
				C.cityPlace = PlaceDao.queryForId(C.townPlace.pid);
				C.provincePlace = PlaceDao.queryForId(C.cityPlace.pid);
				Log.e("result", "城市 ===> " + C.townPlace.name);
				return true;
			} 
			// Otherwise the search is narrowed to children of the city found from C.city; no city
			// id ends the match with false.
			int pid = findAreaPid(PlaceDao, C.city);
			if (pid < 0) {
				return false;
			}
			String dstNmae = "";
			// Looser prefix for the second pass: a name longer than three characters keeps three,
			// and a shorter one drops its last, so 海淀区 becomes 海淀.
			if (C.districtName.length() > 3) {
				dstNmae = C.districtName.substring(0, 3);
			} else {
				dstNmae = C.districtName.substring(0, C.districtName.length() - 1);
			}
			data = queryBuilder.where().like("name", "" + dstNmae + "%").and()
					.eq("pid", pid).query();
			Log.e("result", "  list = " + data.size());
			// One child match is accepted as before; several need an exact name match. With
			// C.isUseDefault set, a single match is not taken and the call ends false.
			if (data.size() == 1 && !C.isUseDefault) {
				C.townPlace = data.get(0);
				C.cityPlace = PlaceDao.queryForId(C.townPlace.pid);
				C.provincePlace = PlaceDao.queryForId(C.cityPlace.pid);
				return true;
			} else if (data.size() > 1) {
				for (Place place : data) {
					if (place.name.equals(C.districtName)) {						
						C.townPlace = place;
						C.cityPlace = PlaceDao.queryForId(C.townPlace.pid);
						C.provincePlace = PlaceDao.queryForId(C.cityPlace.pid);
						return true;
					}
				}
			}
			// 没找到合适的数据
			return false;
		} catch (Exception e) {
			// Any exception, including a null parent in the walk above, is logged and the method
			// falls through to false.
			Log.e("result",
					new StringBuilder(Place.class.getSimpleName()).append("获取GPS信息数据异常------------->")
							.append(e.toString()).toString());
		}
		return false;
	}

	/**
	 * 获取当前省份的ID
	 */
	public static int findCityPid(Dao<Place, Integer> PlaceDao, String province) {
		try {
			// A null province is raised as an SQLException so it takes the same logged -1 path as
			// a failed query.
			if (province == null) {
				throw new SQLException("findCityPid()  C.province is null !");
			}
			// Provinces (level 2) are matched on at most their first three characters, and the
			// first row returned wins when several match.
			if (province.length() > 3) {
				province = province.substring(0, 3);
			}
			List<Place> data = PlaceDao.queryBuilder().where()
					.like("name", province + "%").and().eq("level", 2).query();
			if (data == null) {
				throw new SQLException("findCityPid() data not found !");
			} else if (data.size() > 0) {
				return data.get(0).id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** 获取城市的ID，找不到时返回 -1 **/
	public static int findAreaPid(Dao<Place, Integer> PlaceDao, String city) {
		try {
			// An empty or null city name is raised as an SQLException so it ends in the logged -1
			// path.
			if (city == null || "".equals(city)) {
				throw new SQLException("findAreaPid()  name is null !");
			}
			QueryBuilder<Place, Integer> queryBuilder = PlaceDao.queryBuilder();
			List<Place> data = queryBuilder.where().like("name", "" + city + "%").and()
					.eq("level", 3).query();
			// A unique city (level 3) name prefix match returns its id at once; zero or several
			// matches fall through to the narrower search.
			if (data != null && data.size() == 1) {
				return data.get(0).id;
			}
			// 名称匹配不唯一时，截取前三个字在当前省份下重新搜索
			String searchName = city;
			if (searchName.length() > 3) {
				searchName = city.substring(0, 3);
			}

			// The retry only looks under the province resolved from C.province; if that lookup
			// fails, -1 is used as the parent id, and the first row returned wins.
			int pid = findCityPid(PlaceDao, C.province);
			data = queryBuilder.where().like("name", "" + searchName + "%").and().eq("pid", pid)
					.query();
			if (data == null) {
				throw new SQLException("findAreaPid() data not found !");
			} else if (data.size() > 0) {
				return data.get(0).id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
