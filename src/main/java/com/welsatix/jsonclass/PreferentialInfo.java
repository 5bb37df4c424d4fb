/*
 * Full record of a shop in a discount program: contact, media, location, group-buy, bargain and
 * cash-back text, comment scores and opening hours. Its string fields start empty and its numbers
 * at zero.
 */
package com.welsatix.jsonclass;

import com.welsatix.table.Album;

import java.util.ArrayList;

public class PreferentialInfo {
	/**
	 * Both image lists start empty, so items can be added without a null check.
	 */
	public ArrayList<Album> album = new ArrayList<Album>();
	public ArrayList<Album> certificate = new ArrayList<Album>();
	public String id = "";
	public String seller_id = "";
	public String uid = "";
	public String name = "";
	public String telephone = "";
	public String show_phone = "";  // 是否显示电话
	public String service_phone = "";	
	public String content = "";
	public String logo = "";
	public String video = "";
	public String address = "";
	public String lng = "";
	public String lat = "";
	public int is_join = 0;//是否加入特惠商圈
	public int shop_info_id = 0;//商圈id
	
	public int type = 0;
	public String sales = ""; //优惠信息
	//团购优惠内容
	public String sale = "";//团购
	public String is_bargain = ""; //是否砍价
	public String bargain_sale = ""; //砍价商品名
	public String sale_new = ""; //团购
	public String sale_remak = ""; //团购说明
	public String commission = ""; //返现

	public int shop_comments = 0; //评论数
	public float surroundings_score = 0; //平均分数
	public float product_score = 0;
	public float service_score = 0;
	public float seller_avg_score = 0;
	

	public String open_time = "";//营业时间
	public String other_sale = "";//积分优惠
	public String is_other_sale = "";//是否有其他优惠
	public String url = "";
	
}
