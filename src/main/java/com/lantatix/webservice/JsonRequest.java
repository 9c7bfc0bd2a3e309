/*
 * Sends a URL-encoded form POST and returns the response body as a UTF-8 string, blocking the
 * calling thread until it finishes. Any failure, including a status of 400 or above, where
 * getInputStream throws, is printed and returns the empty string. Callers therefore see an error
 * the same way as an empty reply.
 */
package com.lantatix.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 同步的表单POST请求, 须在子线程中调用
 */
public class JsonRequest {

	/** POST names[i]=values[i], 返回响应内容, 失败时返回空串 */
	public String generalRequest(String url, ArrayList<String> names, ArrayList<String> values) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				// Names and values are paired by index, so values must be at least as long as
				// names. A null value is sent as empty; for example, a=1 and b=null give a=1&b=.
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 30 s for each read; past that, the request fails into the
			// catch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
