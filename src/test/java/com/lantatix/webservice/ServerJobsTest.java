/*
 * Calls the app's data classes and HttpUtil directly, as the screens do, against the server that
 * ShowServerFixture runs. Each call posts its result to an Answers handler as a Message, with a
 * status in arg1 or arg2 and a list or object in obj. Answers copies and queues these messages,
 * and next() waits for one. Effects that send no message, such as clicks, channel reports and like
 * markers, are checked by polling the server's recorded requests or the file system. Tests that
 * change the server's version or emptyReplies put them back in a finally block.
 */
package com.lantatix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantatix.ShowServerFixture;
import com.lantatix.mode.UserComment;
import com.lantatix.mode.UserGroupon;
import com.lantatix.mode.UserInfo;
import com.lantatix.mode.UserMatch;
import com.lantatix.mode.UserProduct;
import com.lantatix.mode.UserQudao;
import com.lantatix.service.DownService;
import com.lantatix.util.FileUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;

import stubs.web.ShowServer;

/** The app's data classes against the stand-in server, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	static {
		// Calling host() here makes sure the fixture's server is running before any test uses the
		// data classes.
		ShowServerFixture.host();
	}

	/** Keeps each message the data classes hand to their handler. */
	static class Answers extends Handler {
		/**
		 * Messages are copied in handleMessage because the looper recycles the original once
		 * dispatch returns.
		 */
		final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		/**
		 * Volatile because next() reads it while waiting for answers.
		 */
		volatile boolean offLooper;

		Answers() {
			// Bound to the main looper, so messages are handled while idleUntil idles that looper.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// With |=, a single delivery off the looper stays recorded for the rest of the test.
			offLooper |= Looper.myLooper() != getLooper();
			Message copy = new Message();
			copy.copyFrom(msg);
			got.add(copy);
		}

		Message next() {
			// Idles the main looper for up to 10 seconds until at least one message has been
			// handled.
			assertTrue("no answer from the server", ShowServerFixture.idleUntil(() -> !got.isEmpty(), 10000));
			assertFalse("answered off the handler's looper, where it may not touch views", offLooper);
			return got.poll();
		}

		@SuppressWarnings("unchecked")
		<T> List<T> list() {
			// Unchecked: the caller names the element type of the list the data class put in obj.
			return (List<T>) next().obj;
		}
	}

	@Test
	public void startUpCallReportsNetworkingAndChecksTheVersion() {
		Answers h = new Answers();
		int reports = ShowServerFixture.server().received("networking").size();
		HttpUtil.toServiceInfoAndCheckUpdate(RuntimeEnvironment.getApplication(), h);
		assertEquals(1, h.next().arg1);
		// The same start-up call also sends one networking report.
		assertTrue(ShowServerFixture.idleUntil(() -> ShowServerFixture.server().received("networking").size() > reports, 5000));

		// With the server's version at 10 the answer is arg1 1. At 11 it becomes arg1 0, with a
		// text in obj that mentions the new version.
		ShowServerFixture.server().version = 11;
		try {
			HttpUtil.toServiceInfoAndCheckUpdate(RuntimeEnvironment.getApplication(), h);
			Message m = h.next();
			assertEquals(0, m.arg1);
			assertTrue(((String) m.obj).contains("新版本"));
		} finally {
			ShowServerFixture.server().version = 10;
		}
	}

	@Test
	public void productListsPageFilterAndOrder() {
		Answers h = new Answers();
		GeneralProductData data = new GeneralProductData();
		data.generalPage1Data(h, 0, 0, 0);
		List<UserProduct> news = h.list();
		assertEquals(6, news.size());
		// The last argument picks the order: 0 gives newest first (id 14), 1 gives the most likes
		// first.
		assertEquals(14, news.get(0).getId());
		data.generalPage1Data(h, 0, 0, 1);
		List<UserProduct> hot = h.list();
		for (int i = 1; i < hot.size(); i++) {
			assertTrue(hot.get(i - 1).getLikeCount() >= hot.get(i).getLikeCount());
		}
		assertNotEquals(news.get(0).getId(), hot.get(0).getId());
		// A page far past the end comes back with arg2 1 and an empty list.
		data.generalPage1Data(h, 99, 1, 0);
		Message last = h.next();
		assertEquals(1, last.arg2);
		assertTrue(((List<?>) last.obj).isEmpty());

		data.generalAlbumsData(h, 0, "5", 0, "类型");
		assertEquals("[12, 6, 3]", ids(h.<UserProduct>list()));
		data.generalAlbumsData(h, 0, "0", 0, "denim");
		assertEquals("[11]", ids(h.<UserProduct>list()));

		data.generalMatchProductsData(h, 0, 0);
		List<UserProduct> matches = h.list();
		assertEquals("[104, 103, 102, 101]", ids(matches));
		// A match product keeps its detail images in one string split by "|||"; the second product
		// has three.
		assertEquals(3, matches.get(1).getProductImgsDetail().split("\\|\\|\\|").length);
		data.generalVideoProductsData(h, 0, 0);
		for (UserProduct p : h.<UserProduct>list()) {
			assertEquals(1, p.getIsvideo());
		}
		data.generalVideoShowProductsData(h, 0, 0);
		assertTrue(ids(h.<UserProduct>list()).contains("201"));

		// Product detail answers with a two-item list: the product, then its owner's UserInfo.
		data.generalProductDetailData(h, 1);
		List<Object> detail = h.list();
		assertEquals("白色雪纺衬衫", ((UserProduct) detail.get(0)).getProductTitle());
		assertEquals("莉莉", ((UserInfo) detail.get(1)).getUserNickname());
		assertTrue(((UserProduct) detail.get(0)).getProductImgs().length() > 0);

		data.generalUserAddProductData(h, 0, 2, 0);
		for (UserProduct p : h.<UserProduct>list()) {
			assertEquals(2, p.getUserId());
		}
		data.generalUserLikeProductData(h, 0, 3, 0);
		assertTrue(ids(h.<UserProduct>list()).contains("5"));
	}

	@Test
	public void grouponsClicksMatchesAndChannelReport() throws Exception {
		Answers h = new Answers();
		new GeneralGrouponData().generalGrouponsData(h, 0, 0);
		UserGroupon first = h.<UserGroupon>list().get(0);
		// Adding a click sends no message, so clicks() reads the groupon list again until the
		// count has grown by one.
		new GeneralGrouponData().generalAddClickNumData(first.id);
		assertTrue(ShowServerFixture.idleUntil(() -> clicks(h, first.id) == first.clickNum + 1, 10000));

		new GeneralMatchData().generalMatchsData(h, 102);
		List<UserMatch> items = h.list();
		assertEquals(2, items.size());
		assertEquals("连衣裙", items.get(0).matchTitle);

		int reports = ShowServerFixture.server().received("qudao").size();
		// A channel report sends no message either; the server's record shows the from field, and
		// the text "null" as the device id.
		new GeneralQudaoData().generalQudao(new UserQudao(Values.QUDAO_NAME, "", "phone", "GROUPON"));
		assertTrue(ShowServerFixture.idleUntil(() -> ShowServerFixture.server().received("qudao").size() > reports, 5000));
		List<java.util.Map<String, String>> got = ShowServerFixture.server().received("qudao");
		assertEquals("GROUPON", got.get(got.size() - 1).get("from"));
		assertEquals("null", got.get(got.size() - 1).get("deviceid"));
	}

	@Test
	public void accountsRegisterLogInAndRename() {
		Answers h = new Answers();
		GeneralUserData users = new GeneralUserData();
		// A name taken from the clock keeps reruns against the same server from clashing with
		// accounts made before.
		String name = "u" + System.nanoTime() % 1000000000L;
		users.generalAddUser(h, user(name, "pass123", name + "n"));
		// arg1 0 is success; the same name again is refused.
		assertEquals(0, h.next().arg1);
		users.generalAddUser(h, user(name, "other12", name + "m"));
		assertNotEquals(0, h.next().arg1);

		users.generalLoginUser(h, user(name, "pass123", null));
		Message ok = h.next();
		assertEquals(0, ok.arg1);
		UserInfo me = (UserInfo) ok.obj;
		assertEquals(name + "n", me.getUserNickname());
		users.generalLoginUser(h, user(name, "wrong99", null));
		Message wrong = h.next();
		assertEquals(1, wrong.arg1);
		assertEquals("帐号或者密码错误", wrong.obj);
		// An empty password gives arg1 2, which is not the wrong-password answer 1.
		users.generalLoginUser(h, user(name, "", null));
		assertEquals(2, h.next().arg1);

		// Renaming reports in arg2: a fresh nickname succeeds, and one already used by another
		// user is refused.
		users.generalUpdateNickName(h, user(null, null, name + "x", me.getId()));
		assertEquals(0, h.next().arg2);
		users.generalUpdateNickName(h, user(null, null, "莉莉", me.getId()));
		assertNotEquals(0, h.next().arg2);
		users.generalGetUser(h, user(null, null, null, me.getId()));
		Message got = h.next();
		// generalGetUser answers with arg1 5 and the stored UserInfo, which shows the new
		// nickname.
		assertEquals(5, got.arg1);
		assertEquals(name + "x", ((UserInfo) got.obj).getUserNickname());

		// a reply that can't be read is no success, neither for a new account nor for a login
		ShowServerFixture.server().emptyReplies.put("dodo/addUser", 500);
		ShowServerFixture.server().emptyReplies.put("dodo/checkUser", 500);
		try {
			users.generalAddUser(h, user(name + "z", "pass123", name + "z"));
			assertNotEquals(0, h.next().arg1);
			users.generalLoginUser(h, user(name, "pass123", null));
			assertNotEquals(0, h.next().arg1);
		} finally {
			ShowServerFixture.server().emptyReplies.clear();
		}
	}

	@Test
	public void commentsAreAddedThenListedAndLikesToggle() {
		Answers h = new Answers();
		GeneralCommentData comments = new GeneralCommentData();
		String text = "评论" + System.nanoTime();
		// The nanoTime text lets the new comment be found in the listing; it is listed with its
		// author's nickname.
		comments.generalAddCommentData(h, new UserComment(2, 7, text, null, null));
		assertEquals(0, h.next().arg2);
		comments.generalCommentData(h, 0, 7, 0);
		List<UserComment> listed = h.list();
		assertTrue(listed.stream().anyMatch(c -> text.equals(c.commentContent) && "小美".equals(c.nickName)));

		FileUtil.createAppResFiles();
		File marker = new File(Values.USER_LIKE_DIRS + "/." + Util.getMD5("10"));
		marker.delete();
		// Each call toggles the like: the first creates the marker file named by the MD5 of the
		// product id, and the second removes it.
		new GeneralProductLikeData().generalProductLike("10", "2");
		assertTrue(ShowServerFixture.idleUntil(marker::exists, 10000));
		new GeneralProductLikeData().generalProductLike("10", "2");
		assertTrue(ShowServerFixture.idleUntil(() -> !marker.exists(), 10000));
	}

	@Test
	public void emptyRepliesAreAskedAgainAFewTimesOnly() {
		// The paths are the URL paths made to answer empty; the names are how the server records
		// the same endpoints.
		String[] paths = { "dodo/qudao", "dodo/networking", "dodo/addProductLike", "data/version.json" };
		String[] names = { "qudao", "networking", "addProductLike", "data/version.json" };
		ShowServer server = ShowServerFixture.server();
		int[] before = new int[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// Each path answers with status 200 but no body.
			server.emptyReplies.put(paths[i], 200);
			before[i] = server.received(names[i]).size();
		}
		try {
			Answers h = new Answers();
			new GeneralQudaoData().generalQudao(new UserQudao(Values.QUDAO_NAME, "", "phone", "GROUPON"));
			new GeneralProductLikeData().generalProductLike("10", "2");
			HttpUtil.toServiceInfoAndCheckUpdate(RuntimeEnvironment.getApplication(), h);
			// After its retries run out, the version check answers arg1 -1.
			assertEquals("the version check ends with a failure", -1, h.next().arg1);
			for (int i = 0; i < paths.length; i++) {
				String name = names[i];
				int from = before[i];
				// Each endpoint must be hit at least four times: the first request and three
				// retries.
				assertTrue(name, ShowServerFixture.idleUntil(() -> server.received(name).size() >= from + 4, 10000));
			}
			// Idles another half second, so any fifth request would have time to show in the exact
			// counts below.
			ShowServerFixture.idleUntil(() -> false, 500);
			for (int i = 0; i < paths.length; i++) {
				assertEquals(names[i] + ": the first request and three more", before[i] + 4, server.received(names[i]).size());
			}
		} finally {
			server.emptyReplies.clear();
		}
	}

	@Test
	public void downServiceFetchesAVideoIntoTheVideoFolder() {
		FileUtil.createAppResFiles();
		// NETWORK_STATE 1 lets the service download; the file is named by the MD5 of the URL.
		HttpUtil.NETWORK_STATE = 1;
		String url = ShowServerFixture.host() + "data/product/video/1_38612345603.mp4";
		File video = new File(Values.USER_VIDEO_DIRS + "/" + Util.getMD5(url) + ".mp4");
		video.delete();
		Robolectric.buildIntentService(DownService.class, new Intent().putExtra("url", url)).handleIntent();
		assertTrue(ShowServerFixture.idleUntil(() -> video.length() > 0, 10000));
		// At 0 the service fetches nothing; a different URL makes sure no earlier file is counted.
		HttpUtil.NETWORK_STATE = 0;
		File other = new File(Values.USER_VIDEO_DIRS + "/" + Util.getMD5(url + "?x") + ".mp4");
		Robolectric.buildIntentService(DownService.class, new Intent().putExtra("url", url + "?x")).handleIntent();
		assertFalse(other.exists());
	}

	private static long clicks(Answers h, int id) {
		// Reads the groupon list again through the same handler and returns -1 when the id is
		// absent.
		new GeneralGrouponData().generalGrouponsData(h, 0, 0);
		for (UserGroupon g : h.<UserGroupon>list()) {
			if (g.id == id) {
				return g.clickNum;
			}
		}
		return -1;
	}

	private static String ids(List<UserProduct> products) {
		StringBuilder sb = new StringBuilder("[");
		for (UserProduct p : products) {
			// A separator goes before every id except the first, since only the opening bracket is
			// in the builder at that point.
			sb.append(sb.length() > 1 ? ", " : "").append(p.getId());
		}
		return sb.append("]").toString();
	}

	private static UserInfo user(String name, String pwd, String nickname) {
		// Id 0 for calls that work by name rather than by an existing account.
		return user(name, pwd, nickname, 0);
	}

	private static UserInfo user(String name, String pwd, String nickname, int id) {
		UserInfo u = new UserInfo();
		u.setUserName(name);
		u.setUserPwd(pwd);
		u.setUserNickname(nickname);
		u.setId(id);
		return u;
	}
}
