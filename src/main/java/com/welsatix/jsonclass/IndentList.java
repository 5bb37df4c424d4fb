/*
 * One order, extending IndentNote, with its goods grouped per seller in childs, plus totals,
 * payment, status, address, time, shipping fee and credits as strings.
 */
package com.welsatix.jsonclass;

import java.util.List;

public class IndentList extends IndentNote {
	public List<CartGroupList> childs = null;
	public String				order_id;
	public String				total_moeny;		// 订单总价格
	public String				order_status;
	public String				address_name;
	public String				ctime;
	public String				paymoney;			// 订单支付金额
	public String				seller_list;
	public String 				shipping_fee;
	public CartChildList		cinfo;
	public boolean				can_review;  	// 是否可以评论
	public String 				credits;
}
