/*
 * Static helpers. loadScreenSize caches the screen size in two shared fields; the others convert
 * dp to pixels, hash text with MD5 and format elapsed time as Chinese text.
 */
package com.lantatix.util;

import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, 单位换算, MD5 与时间文字
 */
public class Util {

	/**
	 * Zero until loadScreenSize has run.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/** 读取屏幕宽高(px) */
	public static void loadScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5, where plain truncation would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 32位小写十六进制MD5 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking and then %02x keep leading zeros, so every byte gives two digits and the
				// result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms are required to support both MD5 and UTF-8, so this branch is not
			// expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** 距今多久: 刚刚, N分钟前, N小时前, N天前, 更早的显示日期 */
	public static String getTimeDiff(Date date) {
		// A date in the future gives negative seconds and falls into the first branch.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		}
		if (seconds < 60 * 60) {
			return seconds / 60 + "分钟前";
		}
		if (seconds < 24 * 60 * 60) {
			return seconds / (60 * 60) + "小时前";
		}
		// Spans under 30 days show whole days; for example, 100000 seconds gives 1天前. Anything
		// longer shows the date.
		if (seconds < 30L * 24 * 60 * 60) {
			return seconds / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 两个时间之间经过的时长: N天N小时N分钟 */
	public static String getTimeDifference(Timestamp from, Timestamp to) {
		// Negative spans are clamped to zero. For example, 1 day 3 hours 5 minutes gives 1天3小时5分钟,
		// while 45 minutes gives just 45分钟.
		long minutes = Math.max(0, to.getTime() - from.getTime()) / (60 * 1000);
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		// Hours are shown whenever days are shown, even as 0小时.
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		return sb.append(minutes % 60).append("分钟").toString();
	}
}
