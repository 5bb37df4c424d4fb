/*
 * Summary row for one goods item: logo, name, brief, score, review count and price.
 */
package com.welsatix.jsonclass;

public class CommodityList {
	public int id;
	public String goods_logo;                          
	public String goods_name;
	public String goods_brief;
	public float total_score; 
	public int review_count;
	public float price;  
}
