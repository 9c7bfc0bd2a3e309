/*
 * Public-field data holder; the four-argument constructor leaves id, time and ip null for later
 * assignment.
 */
package com.lantatix.mode;

import java.sql.Timestamp;

/**
 * 渠道用户
 */
public class UserQudao {
	public Integer id;
	public String name;
	public String deviceid;
	public String model;
	public String from;
	public Timestamp time;
	public String ip;
	
	public UserQudao(String name, String deviceid, String model, String from) {
		this.name = name;
		this.deviceid = deviceid;
		this.model = model;
		this.from = from;
	}

	/**
	 * Leaves all fields null.
	 */
	public UserQudao() {
	}
}
