/*
 * One merchant row for a list: ids, name, contact, logo, sale text and note, type, commission,
 * review count and total score.
 */
package com.welsatix.jsonclass;

public class MerchantList {
	public String id;
	public String uid;
	public String name;
	public String shop_id;        
	public String telephone;      
	public String address;       
	public String logo;             	
	public String sale;           
	public String sale_remak;     
	public String type;           
	public String commission;     
	public String review_count;   
	public float review_total_score;
}
