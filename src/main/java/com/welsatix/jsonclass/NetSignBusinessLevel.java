/*
 * One business level: id, name and its entry amount as a double.
 */
package com.welsatix.jsonclass;

public class NetSignBusinessLevel {

	public int id = 0;
	public String name = "";
	public double enter_money = 0;
}
