package com.welsatix.jsonclass;

/**
 * One transfer record: type, remark, amount, remaining money and time.
 */
public class TransferDetailList {
	public String record_type;
	public String remark;
	public String trans_money;
	public String left_money;
	public String ctime;
}
