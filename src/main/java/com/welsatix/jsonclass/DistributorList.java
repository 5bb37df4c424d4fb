/*
 * One distributor row: uid, real name, team figures, phone, registration time, level and status.
 */
package com.welsatix.jsonclass;

public class DistributorList {
	public String uid;
	public String realname ;
	public String team_yeji;
	public String telephone;
	public String reg_time_format;
	public String level_name;
	public String is_operation;
	public int status;
}
