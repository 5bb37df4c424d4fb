package com.welsatix.jsonclass;

/**
 * Holds user credits, goods credits and their cash rate.
 */
public class UserCreditsInfo {
	public float userCredits = 0;	//用户积分
	public float credits = 0;		//商品积分
	public float parities = 0;		//积分兑换现金的比率
	
	public void init(UserCreditsInfo c) {
		// A null source resets all three values to zero.
		if(c == null) c = new UserCreditsInfo();
		
		this.userCredits	= c.userCredits;
		this.credits		= c.credits;
		this.parities		= c.parities;
	}
}
