/*
 * One lottery winner: user, names, prize level and prize name.
 */
package com.welsatix.jsonclass;

public class LotteryInfo {
	public String uid = "";
	public String name = "";
	public String username = "";
	public int prize_level = 0; //奖品等级
	public String prize_name = "";  //奖品名称
}
