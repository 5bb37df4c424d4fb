/*
 * One express company entry: id, company name and key.
 */
package com.welsatix.jsonclass;

public class ExpressList {
	public String id ;
	public String express_company;
	public String express_key ;
}
