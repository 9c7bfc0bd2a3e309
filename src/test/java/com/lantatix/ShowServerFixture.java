package com.lantatix;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import stubs.web.ShowServer;

/** The app's tests share one stand-in server; UrlValues.HOST points at it through the show.host setting. */
public final class ShowServerFixture {
	private static ShowServer server;

	/**
	 * Starts the stand-in once, on a free loopback port, and points show.host at it; call before anything loads
	 * UrlValues. Each Robolectric sandbox loads this class, and so has its own server, again.
	 */
	public static synchronized String host() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port.
				server = ShowServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Set on every call, not only at start, so the property always names the server this class
		// holds.
		System.setProperty("show.host", server.url());
		return server.url();
	}

	public static ShowServer server() {
		host();
		return server;
	}

	/** Runs the main looper, its clock keeping step with real time, until cond holds or timeoutMs passes; tells whether it held. */
	public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
		long start = System.currentTimeMillis();
		long ran = 0;
		while (!cond.getAsBoolean()) {
			long now = System.currentTimeMillis() - start;
			if (now > timeoutMs) {
				return false;
			}
			// Advances the looper clock by the real time since the last step, at least 1 ms. With
			// ran=20 and now=35 it idles 15 ms and ran becomes 35. If no real time has passed, it
			// idles 1 ms and ran grows by 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - ran)));
			ran = Math.max(now, ran + 1);
			try {
				// Gives the server and background threads real time to answer before the next
				// check.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt for the caller and reports that the condition did not hold.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
