/*
 * Holds one user's comment on a goods item, with shop, price, time and score fields.
 */
package com.welsatix.jsonclass;

public class ALlUserComment {
	public String goods_id;
	public String seller_id;
	public String shop_id;
	public String logo;
	public String name;
	public String content;
	public String price;
	public String ctime;
	public float total_score;
}
