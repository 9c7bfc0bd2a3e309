/*
 * Public-field data holder with no methods; every field starts null.
 */
package com.lantatix.mode;

public class UserGroupon {
	public Integer id;
	public String title;
	public String time;
	public String pic;
	public Double oprice;
	public Double nprice;
	public String from;
	public String url;
	public Long clickNum;
}
