/*
 * Plain holder for an album's id, title and image text, mapped to no table.
 */
package com.welsatix.table;

/** 相册 **/
public class Album{
	public String id = "";
	public String title = "";
	public String img = "";
}
