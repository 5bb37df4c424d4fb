/*
 * Merchant detail with contact, address, coordinates as strings, three aspect scores and sale
 * info; album and certificate start as empty lists rather than null.
 */
package com.welsatix.jsonclass;

import com.welsatix.table.Album;

import java.util.ArrayList;

public class MerchantDetail {
	public String name;
	public String telephone;
	public String address;
	public String content;
	public String logo;
	public String lng;
	public String lat;
	public ArrayList<Album> album = new ArrayList<Album>();
	public ArrayList<Album> certificate = new ArrayList<Album>();
	public float surroundings_score;
	public float product_score;
	public float service_score;
	public String review_count;
	public String sale;
}
