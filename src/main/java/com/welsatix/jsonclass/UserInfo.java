/*
 * Serializable user profile: identity, contact, bank account, money balances as strings, city,
 * level, referrer and remark, with every string field starting empty.
 */
package com.welsatix.jsonclass;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Fixed id; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 7655867053666300745L;
	public int uid = 0;
	public String username = "";
	public int is_recommend_user = 0;
	public String realname = "";
	public String cardno = "";
	public String telephone = "";
	public String id_card_no = "";
	public String email = "";
	public String blank_name = "";
	public String blank_carno = "";
	public String blank_username = "";
	public String money = "";
	public String enter_money = "";
	public String freeze_money = "";
	public String available_money = "";
	public String city_info = ""; 
	public String url = "";
	public String user_level = ""; //用户级别
	public String recommend_name = ""; //推荐人昵称
	public String remark = ""; //备注信息
}
