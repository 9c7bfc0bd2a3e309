/*
 * Base for the list pages: each instance starts its own HandlerThread, and every message sent to
 * getHandler() reaches the subclass's addData on that thread.
 */
package com.lantatix.page;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

abstract class Page implements PageImpl {
	private Handler h = null;

	public Handler getHandler() {
		return h;
	}

	public Page() {
		HandlerThread ht = new HandlerThread("page");
		ht.start();
		h = new PageHandler(ht.getLooper());
	}

	@SuppressLint("HandlerLeak")
	private class PageHandler extends Handler {
		public PageHandler() {
			super();
		}

		public PageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on the page thread, not the main thread, so addData must move any view work back to
		 * the main thread.
		 */
		public void handleMessage(Message msg) {
			addData(msg);
		}
	}

	public abstract void addData(Message msg);
}
