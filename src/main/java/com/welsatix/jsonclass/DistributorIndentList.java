/*
 * One distributor order row with title, paid and total money, time, type and status.
 */
package com.welsatix.jsonclass;

public class DistributorIndentList {
	public String id;
	public String title;
	public String pay_money;
	public String total_money;
	public String ctime;
	public String order_type;
	public String status;
}
