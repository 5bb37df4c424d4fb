/*
 * Holds one goods line of a cart or order, with price, quantity, stock, sale and refund data, and
 * inherits check state and a parent link from IndentNote.
 */
package com.welsatix.jsonclass;

import java.io.Serializable;

public class CartChildList extends IndentNote implements Serializable {
	private static final long	serialVersionUID	= 1L;

	public String				id;						// 商品id
	public String				goods_id;
	public String				goods_logo;
	public String				goods_name;
	public float				price;
	public int					goods_number;
	public int					goods_total_number;		// 总库存
	public int					is_on_sale;				// 是否在售
	public boolean				isEdit				= false;
	public String				order_goods_id ;
	public String				order_id ;// 订单ID
	public String				refund_status ;
	public int					canRetreat ;			// 是否可以退货
	public String				sort_type;				// 商品分类类
	public String				sort_value;				// 商品分类值-不同分类id逗号分隔
	public String				types_values;			// 商品分类更详细

	public CartChildList() {
	}
	
	/** 复制构造函数 */
	public CartChildList(CartChildList o) {
		// Copies only id, goods fields, price, both counts, sale flag, edit flag, order id, check
		// state and parent; order_goods_id, refund_status, canRetreat, sort_type, sort_value and
		// types_values keep their defaults.
		super();
		
		this.id					= o.id;
		this.goods_id			= o.goods_id;
		this.goods_logo			= o.goods_logo;
		this.goods_name			= o.goods_name;
		this.price				= o.price;
		this.goods_number		= o.goods_number;
		this.goods_total_number = o.goods_total_number;
		this.is_on_sale			= o.is_on_sale;
		this.isEdit     		= o.isEdit;
		this.order_id			= o.order_id;
		this.checkState			= o.checkState;
		this.setParent(o.getParent());
	}
}
