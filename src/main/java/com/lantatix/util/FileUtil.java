/*
 * Creates the app's storage folders on external storage and reads and writes simple INI files held
 * as a list of lines. Both INI calls read the whole file with readLines and locate the key with
 * find, which tracks the current [section] header while scanning. setParameterValue then rewrites
 * the complete file in UTF-8. A file that cannot be read is treated as empty, so a first write
 * creates it with just the new section and key.
 */
package com.lantatix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import android.os.Environment;

/**
 * 应用目录与INI文件读写
 */
public class FileUtil {

	/** 外部存储根目录, 不带结尾的斜杠 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 建立应用的目录 */
	public static void createAppResFiles() {
		// The base folder is built from the same storage root as the Values paths. mkdirs also
		// creates any missing parent folders.
		new File(getSDPath() + "/dodo").mkdirs();
		new File(Values.USER_LIKE_DIRS).mkdirs();
		new File(Values.USER_VIDEO_DIRS).mkdirs();
		new File(Values.USER_IMG_DIRS).mkdirs();
		new File(Values.USER_APP_DIRS).mkdirs();
		new File(Values.USER_INFO_FILE).getParentFile().mkdirs();
	}

	/** 读取INI文件中 [section] 下 key 的值(去掉首尾空白), 没有时为空串 */
	public static String getParameterValue(String file, String section, String key) {
		List<String> lines = readLines(file);
		int at = find(lines, section, key);
		return at < 0 ? "" : value(lines.get(at));
	}

	/** 写入INI文件中 [section] 下 key 的值, 没有的节和键会被加上 */
	public static void setParameterValue(String file, String section, String key, String value) {
		List<String> lines = readLines(file);
		int at = find(lines, section, key);
		if (at >= 0) {
			// The existing line is replaced in the form key=value, so any spacing the line had
			// around '=' is lost.
			lines.set(at, key + "=" + value);
		} else {
			int header = -1;
			// The loop stops at the first matching header, because its condition ends once header
			// is no longer -1.
			for (int i = 0; i < lines.size() && header < 0; i++) {
				header = lines.get(i).trim().equals("[" + section + "]") ? i : -1;
			}
			if (header < 0) {
				lines.add("[" + section + "]");
				header = lines.size() - 1;
			}
			// The new key goes directly under the header. For example, adding b=2 to the lines
			// "[S]", "a=1" gives "[S]", "b=2", "a=1".
			lines.add(header + 1, key + "=" + value);
		}
		BufferedWriter out = null;
		try {
			// Overwrites the file with the full line list, so every other line is written back
			// unchanged.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			for (String line : lines) {
				out.write(line);
				out.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 删除目录下的所有文件 */
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Sub-directories are emptied first because File.delete removes only empty
			// directories; the top directory itself is kept.
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	private static List<String> readLines(String file) {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.add(line);
			}
		} catch (IOException e) {
			// A missing or unreadable file yields an empty list, so getParameterValue returns an
			// empty string instead of failing.
			return new ArrayList<String>();
		} finally {
			close(in);
		}
		return lines;
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** key 在 [section] 里所在的行, 没有时为 -1 */
	private static int find(List<String> lines, String section, String key) {
		boolean inSection = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			// Any bracketed line switches the section, so a key matches only between its own
			// header and the next header.
			if (line.startsWith("[") && line.endsWith("]")) {
				inSection = line.equals("[" + section + "]");
			} else if (inSection && line.indexOf('=') > 0
					&& line.substring(0, line.indexOf('=')).trim().equals(key)) {
				// Reached only for a line inside the section whose trimmed text before the first
				// '=' equals key. Lines with no '=', or starting with '=', never match, and "name
				// = x" matches the key name.
				return i;
			}
		}
		return -1;
	}

	private static String value(String line) {
		// Everything after the first '=' is the value, so a value may itself contain '='.
		return line.substring(line.indexOf('=') + 1).trim();
	}
}
