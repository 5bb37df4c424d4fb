/*
 * One review entry: score, reviewer name, review time and text.
 */
package com.welsatix.jsonclass;

public class CommentList {
	public float total_score;
	public String username;
	public String review_time;
	public String content;
}
