/*
 * Mutable record for one product: identifiers, price, cover picture, text, counters and image
 * data, each read and written through its own getter and setter. productImgs holds a parsed JSON
 * array, while productImgsDetail and productPic stay plain strings, so code that builds a product
 * chooses which form to fill. The setters store references as given, so a JSONArray that is later
 * changed elsewhere also changes what this object returns.
 */
package com.lantatix.mode;

import org.json.JSONArray;

/**
 * 商品
 */
public class UserProduct {
	/**
	 * Row id, kept apart from productId below, which is a long.
	 */
	private int id;
	/**
	 * A long, unlike the int ids, so callers must read and parse it as a long.
	 */
	private long productId;
	private int userId;
	private double productPrice;
	private String productPic;
	private String productTitle;
	private String productContent;
	/**
	 * Kept as an int rather than a boolean; any int is accepted and nothing here checks the value.
	 */
	private int isvideo;
	private int likeCount;
	private int commentCount;
	private int matchCount;
	private String productImgsDetail;
	/**
	 * Kept as text; no parsing or format check happens in this class.
	 */
	private String time;
	private JSONArray productImgs;
	private String productUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductContent() {
		return productContent;
	}

	public void setProductContent(String productContent) {
		this.productContent = productContent;
	}

	public int getIsvideo() {
		return isvideo;
	}

	public void setIsvideo(int isvideo) {
		this.isvideo = isvideo;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public String getProductImgsDetail() {
		return productImgsDetail;
	}

	public void setProductImgsDetail(String productImgsDetail) {
		this.productImgsDetail = productImgsDetail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public JSONArray getProductImgs() {
		return productImgs;
	}

	public void setProductImgs(JSONArray productImgs) {
		this.productImgs = productImgs;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
}
