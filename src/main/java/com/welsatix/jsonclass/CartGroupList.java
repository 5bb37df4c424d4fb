/*
 * Groups a seller's cart lines under one shop, inheriting check state and parent from IndentNote.
 */
package com.welsatix.jsonclass;

import java.util.ArrayList;

public class CartGroupList  extends IndentNote {
	public String seller_uid;
	public String shop_id;
	public String seller_name;
	public String goods_list;
	public ArrayList<CartChildList> childs = null;
	
	public CartGroupList(){};
	
	/** 复制构造函数 */
	public CartGroupList(CartGroupList o) {
		super();
		
		this.checkState= o.checkState;
		this.setParent(o.getParent());
		
		this.seller_uid			= o.seller_uid;
		this.shop_id			= o.shop_id;
		this.seller_name		= o.seller_name;
		this.goods_list			= o.goods_list;
		// Each child gets its own copy in a new list; o.childs must not be null.
		childs					= new ArrayList<CartChildList>();
		for(CartChildList c : o.childs) {
			CartChildList cc = new CartChildList(c);
			childs.add(cc);
		}
	}
}
