/*
 * Row of net_sign_business_info_table for a merchant signing up online, with a database-generated
 * id and text columns for applicant, account amounts, company contacts, licence and location. The
 * isUpload flag and currentDoingStep counter are stored with the row, so they survive a reload.
 * The fields after them are kept only in memory.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "net_sign_business_info_table")
public class NetSignBusinessInfomation {
	@DatabaseField(generatedId = true)
	public int id = 0;// 主键，数据库表同步，
	@DatabaseField
	public String cid = "";// 服务器有数据时获取的cid 注意：cid 有值才能 商户收录 uid才会被赋值
	@DatabaseField
	public String uid = "";// 根据登录获的账号信息时，先调用拉取商户数据接口，其中的用户id可进行赋值。
	@DatabaseField
	public String account = "";
	@DatabaseField
	public String recommendedUserName = "";// 推荐人
	@DatabaseField
	public String username = "";// 申请人姓名
	@DatabaseField
	public String level = "";
	@DatabaseField
	public String level_name = "";
	/**
	 * The amount fields are all text, so any arithmetic on them needs parsing first.
	 */
	@DatabaseField
	public String enter_money = "";
	@DatabaseField
	public String money = "";
	@DatabaseField
	public String ky_money = "";
	@DatabaseField
	public String recharge_money = "";
	@DatabaseField
	public String seller_is_fl = "";// （0默认，1签网下商）
	@DatabaseField
	public String company_name = "";// 公司名称
	@DatabaseField
	public String office_url = "";// 官方网站
	@DatabaseField
	public String service_phone_time = "";// 服务时间
	@DatabaseField
	public String service_phone = "";// 服务电话
	@DatabaseField
	public String reserve_phone = "";// 预订电话
	@DatabaseField
	public String email = "";// 电子邮箱
	@DatabaseField
	public String fax = "";// 传真
	@DatabaseField
	public String contact_phone = "";// 联系方式
	@DatabaseField
	public String open_time = "";// 开店时间
	@DatabaseField
	public String licence = "";// 营业执照编号
	@DatabaseField
	public String name = "";// 申请人姓名
	@DatabaseField
	public String address = "";// 地址
	@DatabaseField
	public String lng = "";// 经度
	@DatabaseField
	public String lat = "";// 纬度
	// 商家logo
	@DatabaseField
	public String logo = "";// 商家logo
	@DatabaseField
	public String telephone = "";// 商家电话
	@DatabaseField
	public String contact = "";// 商家联系人
	
	@DatabaseField
	public boolean isUpload = false;
	/**
	 * Stored step counter starting at 0; nothing here bounds or validates it.
	 */
	@DatabaseField
	public int currentDoingStep = 0;//当前完成的步骤   0
	
	public String collectTime = "";// 收录时间(Y-m-d H:i:s)
	public int auditState = 0;// 审核参数，默认为 0 1支持正常 2审核失败 3重审（待更多的参照商业图片审核参数未存入数据库）
	public boolean isSelected = false;
	// 杂项
	public ArrayList<NetSignImageInfo> imageInfos = null;
	public ArrayList<NetSignCertificateImageInfo> imageInfosCertificate = null;
}
