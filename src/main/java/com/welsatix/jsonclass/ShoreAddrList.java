package com.welsatix.jsonclass;

import java.io.Serializable;

/**
 * Serializable delivery address: receiver name, default flag, community, address, zip, mobile and
 * address id; strings start empty.
 */
public class ShoreAddrList implements Serializable{
	private static final long	serialVersionUID	= 1L;
	public String realname = "";
	public boolean is_default = false;
	public String address_name = ""; //小区
	public String address = "";
	public String zip = "";
	public String mobile = "";
	public String addressId = "";
}
