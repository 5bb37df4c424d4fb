/*
 * Pairs a bank id with its bank name, both as strings.
 */
package com.welsatix.jsonclass;

public class BankTypeList {
	public String bank_id;
	public String bank_name;
}
