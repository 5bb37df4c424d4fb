/*
 * Holds one comment with its author and time, plus per-aspect, average and seller scores and
 * comment counts, all starting at zero or null.
 */
package com.welsatix.jsonclass;

public class CommentInfo {
public String id = null;
public String uid = null;
public String nickname = null;
public String time = null;
public String comment = null;
public float surroundings_score = 0;
public float product_score = 0;
public float service_score = 0;
public float avg_score = 0;
public int comment_count = 0 ;
public int shop_comments = 0;
public float seller_avg_score = 0;
}
