/*
 * Public-field data holder with no methods; every field, the Timestamp included, starts null until
 * assigned.
 */
package com.lantatix.mode;

import java.sql.Timestamp;

public class UserMatch {
	public Integer id;
	public Integer productId;
	public String matchPic;
	public String matchType;
	public String matchTitle;
	public Double matchPrice;
	public String matchFrom;
	public String matchUrl;
	public Timestamp time;
}
