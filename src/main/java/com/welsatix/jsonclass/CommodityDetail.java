/*
 * Goods detail record whose id, goods_id, goods_brief, goods_logo, goods_name and uid are stored
 * by ORMLite in the CommodityDetail table; every other field is held only in memory.
 */
package com.welsatix.jsonclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welsatix.table.AdImage;

import java.util.ArrayList;

@DatabaseTable(tableName = "CommodityDetail")
public class CommodityDetail {
	/**
	 * Primary key supplied by the code, not generated by the database.
	 */
	@DatabaseField(id = true)
	public int id = 0;
	@DatabaseField
	public String goods_id;
	@DatabaseField
	public String goods_brief;
	@DatabaseField
	public String goods_logo;
	@DatabaseField
	public String goods_name;
	@DatabaseField
	public String uid;
	
	public String company_name;
	public String goods_sorts;
	public String price;
	public String image_list;
	public String review_count;
	public int goods_number;
	public float total_score;
	public float review1_total_score;
	public float review2_total_score;
	public float review3_total_score;

	public ArrayList<AdImage> imgs;
	public String goods_desc_url;
	
	public boolean isChecked;
}
