/*
 * Plain holder for one user's account fields, filled through setters by other code. userStatus can
 * be set, but this class has no getter for it, so nothing here reads it back.
 */
package com.lantatix.mode;

/**
 * 用户
 */
public class UserInfo {
	private int id;
	private String userName;
	private String userPwd;
	private String userNickname;
	private int userStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}
