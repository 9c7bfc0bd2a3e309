/*
 * Checks three shared utilities under Robolectric. The first is how FileUtil reads and rewrites
 * keys in the sectioned key=value user file. The second is how HttpUtil.checkNetworkType maps the
 * active network to NETWORK_STATE. The third is the text Util gives for elapsed time.
 */
package com.lantatix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

	@Test
	public void userFileWrittenAsLoginDoesReadsBackAndChangesInPlace() throws Exception {
		FileUtil.createAppResFiles();
		String path = Values.USER_INFO_FILE;
		FileWriter w = new FileWriter(path, false);
		// The template that login leaves: a [User] header and four empty keys, each followed by a
		// tab.
		w.write("[User]\t\nname=\t\npwd=\t\nnickname=\t\nid=\t\n");
		w.close();
		FileUtil.setParameterValue(path, "User", "name", "alice1");
		FileUtil.setParameterValue(path, "User", "pwd", "secret1");
		FileUtil.setParameterValue(path, "User", "nickname", "Al");
		FileUtil.setParameterValue(path, "User", "id", "42");

		assertEquals(42, Integer.parseInt(FileUtil.getParameterValue(path, "User", "id")));
		assertEquals("Al", FileUtil.getParameterValue(path, "User", "nickname"));

		// Changing a key rewrites its line in place: the file still has five lines and the other
		// keys keep their values.
		FileUtil.setParameterValue(path, "User", "nickname", "Alice");
		assertEquals("Alice", FileUtil.getParameterValue(path, "User", "nickname"));
		assertEquals("secret1", FileUtil.getParameterValue(path, "User", "pwd"));
		assertEquals(5, Files.readAllLines(new File(path).toPath()).size());
		// A section that is not in the file gives an empty string.
		assertEquals("", FileUtil.getParameterValue(path, "Other", "id"));
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		HttpUtil.checkNetworkType(context);
		// Wi-Fi maps to 1, mobile to 0 and no active network to -1.
		assertEquals(1, HttpUtil.NETWORK_STATE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		HttpUtil.checkNetworkType(context);
		assertEquals(0, HttpUtil.NETWORK_STATE);

		shadowOf(cm).setActiveNetworkInfo(null);
		HttpUtil.checkNetworkType(context);
		assertEquals(-1, HttpUtil.NETWORK_STATE);
	}

	@Test
	public void timeTextsForSeveralAges() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", Util.getTimeDiff(new Date(now - 10 * 1000)));
		// The extra second keeps each age inside its unit while the clock moves on between now and
		// the call.
		assertEquals("5分钟前", Util.getTimeDiff(new Date(now - 5 * 60 * 1000 - 1000)));
		assertEquals("3小时前", Util.getTimeDiff(new Date(now - 3 * 3600 * 1000 - 1000)));
		assertEquals("2天前", Util.getTimeDiff(new Date(now - 2 * 86400 * 1000 - 1000)));

		Timestamp to = new Timestamp(now);
		assertEquals("7分钟", Util.getTimeDifference(new Timestamp(now - 7 * 60 * 1000), to));
		// getTimeDifference splits the span into days, hours and minutes: 86400 + 7200 + 180
		// seconds is 1 day, 2 hours and 3 minutes.
		assertEquals("1天2小时3分钟", Util.getTimeDifference(new Timestamp(now - (86400 + 7200 + 180) * 1000L), to));
	}
}
