package com.welsatix.jsonclass;

/**
 * One withdrawal record: bank account, requested, fee and paid amounts, time, name and status.
 */
public class WithdrawDetailList {
	public String id;
	public String bank_account;
	public String apply_money;
	public String factorage;
	public String pay_money;
	public String apply_time;
	public String realname;
	public int status;
}
