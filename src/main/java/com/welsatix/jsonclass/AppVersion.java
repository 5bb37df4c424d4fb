/*
 * App version record whose fields all start as empty strings rather than null.
 */
package com.welsatix.jsonclass;

public class AppVersion {
	public String version_num = "";
	public String version = "";
	public String version_content = "";
	public String down_url = "";
	public String must_update = "";
}
