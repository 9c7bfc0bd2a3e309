/*
 * Downloads videos in the background, one URL per intent from its "url" extra. onHandleIntent
 * queues a URL only when HttpUtil.NETWORK_STATE equals 1, no .mp4 named by the URL's MD5 exists
 * yet, and the URL is not already a key in URL_MAP. Queued URLs run downFile on a shared
 * two-thread pool. downFile streams the body into a temp file and renames it to the MD5 name only
 * after the whole copy, so the name checked in onHandleIntent appears only once a download has
 * finished.
 */
package com.lantatix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownService extends IntentService {

	public DownService(String name) {
		super(name);
	}

	public DownService() {
		super("down");
	}

	/**
	 * Keys are URLs queued or downloading; a key is removed only when the download throws, so a
	 * failed URL can be queued again. The download threads remove keys while the service thread
	 * adds them, so the map is a concurrent one.
	 */
	public static Map<String, Boolean> URL_MAP = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Static and fixed at two threads, so at most two downloads from this pool run at once.
	 * onHandleIntent returns as soon as it submits, so the IntentService worker thread is never
	 * held by a copy.
	 */
	public static ExecutorService FILE_EXECUTOR_SERVICE = Executors
			.newFixedThreadPool(2);

	@Override
	protected void onHandleIntent(Intent intent) {
		final String url = intent.getStringExtra("url");
		 // With any other network state the intent is dropped; nothing records it for a later
		 // retry.
		 if (HttpUtil.NETWORK_STATE == 1) {
			final String MD5Name = Values.USER_VIDEO_DIRS + "/"
					+ Util.getMD5(url) + ".mp4";
			// The file check skips finished downloads, and the map check skips URLs already queued
			// or in flight.
			if (!new File(MD5Name).exists()) {
				if (!URL_MAP.containsKey(url)) {
					URL_MAP.put(url, false);
					FILE_EXECUTOR_SERVICE.submit(new Runnable() {
						@Override
						public void run() {
							downFile(url);
						}
					});
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void downFile(String fileUrl) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// The temp name comes from String.hashCode and the final name from MD5, so a partial
			// file never matches the .mp4 name tested before queueing.
			File file = new File(Values.USER_VIDEO_DIRS + "/"
					+ fileUrl.hashCode() + ".temp");
			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			input = new BufferedInputStream(url.openStream());
			// The false flag truncates any temp file an earlier attempt left behind.
			output = new FileOutputStream(file, false);
			// The copy uses a 2048-byte buffer, and read returns -1 at end of stream, which ends
			// the loop.
			byte data[] = new byte[1024 * 2];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// flushing output
			output.flush();
			// closing streams
			output.close();
			input.close();
			file.renameTo(new File(Values.USER_VIDEO_DIRS + "/"
					+ Util.getMD5(fileUrl) + ".mp4"));

		} catch (Exception e) {
			// Only keys matter: the Boolean value stored with each URL is never read.
			URL_MAP.remove(fileUrl);
			Log.e("Error: ", e.getMessage());
		} finally {
			// a failed copy leaves its streams open above
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
