/*
 * Plain data holder for a comment with public fields; the five-argument constructor fills every
 * field except id, which stays null.
 */
package com.lantatix.mode;

public class UserComment {
	public Integer id;
	public Integer userId;
	public Integer productId;
	public String commentContent;
	public String time;
	public String nickName;

	public UserComment(Integer userId, Integer productId, String commentContent, String time ,String nickName) {
		this.userId = userId;
		this.productId = productId;
		this.commentContent = commentContent;
		this.time = time;
		this.nickName = nickName;
	}
	
	/**
	 * Leaves every field null, for code that fills the fields one by one.
	 */
	public UserComment(){
		
	}
}
