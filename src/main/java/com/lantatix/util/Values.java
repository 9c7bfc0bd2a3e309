/*
 * Shared static state: storage paths under one app folder on external storage, the name sent in
 * the startup report, login state and a page counter for each list. All of these are plain mutable
 * statics, so every reader sees the last value written from anywhere.
 */
package com.lantatix.util;

/**
 * 全局变量: 应用目录, 登录状态与各列表当前页码
 */
public class Values {

	/**
	 * Built once, when the class loads, from the external-storage root; later changes to that root
	 * don't update these paths.
	 */
	private static final String APP_DIR = FileUtil.getSDPath() + "/dodo";

	/** 用户信息文件 ([User] name, pwd, nickname, id) */
	public static String USER_INFO_FILE = APP_DIR + "/user/user.ini";
	/** 喜欢标记目录 */
	public static String USER_LIKE_DIRS = APP_DIR + "/like";
	/** 视频缓存目录 */
	public static String USER_VIDEO_DIRS = APP_DIR + "/video";
	/** 图片缓存目录 */
	public static String USER_IMG_DIRS = APP_DIR + "/img";
	/** 安装包下载目录 */
	public static String USER_APP_DIRS = APP_DIR + "/app";
	/** 渠道名称 */
	public static String QUDAO_NAME = "dodo";

	public static boolean IS_LOGIN = false;
	/**
	 * Starts at 1, not 0, until a login sets it.
	 */
	public static int USER_ID = 1;
	public static String USER_NICKNAME = "";

	public static int PAGE_1 = 0;
	public static int PAGE_2 = 0;
	public static int PAGE_3 = 0;
	public static int PAGE_4 = 0;
	public static int PAGE_4_MJX = 0;
	public static int PRODUCT_PAGE = 0;
	public static int COMMENT_PAGE = 0;
	public static int USER_LIKE_PRODUCT_PAGE = 0;
	public static int USER_ADD_PRODUCT_PAGE = 0;
}
