/*
 * Holds app settings: version, category count, fixed categories, city and default street category.
 */
package com.welsatix.jsonclass;

import java.util.ArrayList;

public class SettingInfo {
public AppVersion app_version = null;
public String cat_num = "";
public ArrayList<Entity> app_fixed_category = new ArrayList<Entity>();
public Entity app_city = null;
public Entity default_business_street_cat = null;
public SettingInfo(){}

/**
 * Inner, not static, so creating one needs an enclosing SettingInfo.
 */
public class Entity{
	public String id = "";
	public String name = "";
}
}
