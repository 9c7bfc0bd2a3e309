/*
 * Drives MainActivity's video tab under Robolectric against the server that ShowServerFixture
 * provides. Each test grants Wi-Fi, starts the activity and waits until the grid holds its first
 * page. It then acts as a user would, through clicks, scroll reports and touch drags. It checks
 * the results in the row views, the media player shadows, the started services and activities, and
 * the requests the server recorded. Setup marks the app as past its first start and creates the
 * app's folders. Teardown destroys the activity and puts back the static login, user file, image
 * size and network state, so the next test starts from the same state.
 */
package com.lantatix.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lantatix.show.ProductScreensTest.idle;
import static com.lantatix.show.ProductScreensTest.last;
import static com.lantatix.show.ProductScreensTest.likedOnServer;
import static com.lantatix.show.ProductScreensTest.received;
import static com.lantatix.show.ProductScreensTest.until;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lantatix.ShowServerFixture;
import com.lantatix.service.DownService;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.FileUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import xxoo.xxoo.show.R;

/** The main screen's video tab (Page4): both lists, refresh and paging, playing, like and each row's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTabTest {
	/**
	 * Base URL of the fixture's server; VIDEOS is the folder whose files the tab downloads and
	 * plays.
	 */
	static final String HOST = ShowServerFixture.host();
	static final String VIDEOS = HOST + "data/product/video/";

	Application app;
	/**
	 * BitmapUtil.PRODUCT_IMG_SIZE is a static shared by every test in the process, so it is saved
	 * here and written back in restore().
	 */
	String imgSize;
	ActivityController<MainActivity> controller;
	MainActivity main;
	/**
	 * Assigned inside start()'s wait, once the activity has inflated the video tab's grid; null
	 * until start() runs.
	 */
	PullToRefreshGridView grid;

	@Before
	public void onWifi() {
		app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, so a permission check made at start finds it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes HttpUtil.checkNetworkType report NETWORK_STATE 1, the
		// state under which the first test expects a download for every video.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// firststart false marks the app as already started once.
		app.getSharedPreferences("phone", 0).edit().putBoolean("firststart", false).commit();
		imgSize = BitmapUtil.PRODUCT_IMG_SIZE;
		// Creates the app's folders, including the user file and the likes folder that later tests
		// write into.
		FileUtil.createAppResFiles();
	}

	@After
	public void restore() {
		if (controller != null) {
			// Takes the activity through pause, stop and destroy so it does not keep running into
			// the next test.
			controller.pause().stop().destroy();
		}
		// The login statics are shared across tests and are set by a started MainActivity that
		// reads the user file, so they go back to logged out, user 1 and an empty nickname.
		Values.IS_LOGIN = false;
		Values.USER_ID = 1;
		Values.USER_NICKNAME = "";
		// Without this, the file written by login() would log the next test's MainActivity in as
		// well.
		new File(Values.USER_INFO_FILE).delete();
		BitmapUtil.PRODUCT_IMG_SIZE = imgSize;
		// Recomputes NETWORK_STATE from whatever network the shadow now reports.
		HttpUtil.checkNetworkType(app);
	}

	@Test
	public void bothListsSwitchRefreshPageOnAndEachVideoIsFetchedOnWifi() {
		start();
		// 1 is Wi-Fi, as FoundationRulesTest shows; the download assertions below depend on it.
		assertEquals(1, HttpUtil.NETWORK_STATE);
		List<String> videos = Arrays.asList("猫眼美甲", "帆布鞋穿搭", "渐变美甲", "法式美甲教程");
		assertEquals(videos, titles());
		// One DownService start per listed video, in the same order as the titles.
		List<String> urls = Arrays.asList(VIDEOS + "1_38612345612.mp4", VIDEOS + "2_38612345609.mp4",
				VIDEOS + "3_38612345606.mp4", VIDEOS + "1_38612345603.mp4");
		assertEquals(urls, downloads());

		// Counted first so the wait below looks for exactly one more request, the next page.
		int pages = received("getVideoProducts").size();
		scrollToEnd();
		assertTrue(until(() -> received("getVideoProducts").size() == pages + 1));
		// Pages count from 0, so the first load-more after the opening page asks for page 1.
		assertEquals("1", last("getVideoProducts").get("page"));

		pull();
		assertTrue(grid.isRefreshing());
		// The refresh is over when a new request has come, the list again shows the first page and
		// the header has closed.
		assertTrue(until(() -> received("getVideoProducts").size() == pages + 2 && titles().equals(videos)
				&& !grid.isRefreshing()));
		// A refresh asks for page 0 again rather than the next page, and it queues the same
		// downloads again.
		assertEquals("0", last("getVideoProducts").get("page"));
		assertEquals(urls, downloads());

		// hot_btn switches the tab to the show list, which comes from getVideoShowProducts instead
		// of getVideoProducts.
		main.findViewById(R.id.hot_btn).performClick();
		List<String> shows = Arrays.asList("周末穿搭分享", "新买的小白鞋", "我的第一次美甲");
		assertTrue(until(() -> titles().equals(shows)));
		assertEquals("0", last("getVideoShowProducts").get("page"));
		// show() rebuilds each show's download URL; ids run 203, 202, 201, the same order as the
		// titles.
		assertEquals(Arrays.asList(show(203, 1, "2015/03/13"), show(202, 3, "2015/03/09"), show(201, 2, "2015/03/06")),
				downloads());
		scrollToEnd();
		// The show list pages on its own counter: its next request is page 1.
		assertTrue(until(() -> "1".equals(last("getVideoShowProducts").get("page"))));

		main.findViewById(R.id.new_btn).performClick();
		assertTrue(until(() -> titles().equals(videos)));
	}

	/** Gives url's video a length, and keeps each media player made from now on. */
	static List<MediaPlayer> playersFor(String url) {
		// The shadow only prepares a data source it has media info for; here the video lasts 8000
		// ms and takes 300 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 300));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener is static in ShadowMediaPlayer, so it keeps adding to this list
		// until another call replaces it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	@Test
	public void aTapPlaysTheVideoTheNextPausesAndResumesAndAnotherTabReleasesIt() {
		String url = VIDEOS + "1_38612345612.mp4";
		List<MediaPlayer> players = playersFor(url);
		start();
		View row = inner().getChildAt(0);
		View video = row.findViewById(R.id.item_video), img = row.findViewById(R.id.item_img),
				surface = row.findViewById(R.id.item_surface), progress = row.findViewById(R.id.progressbar);
		// the display gives the shown TextureView its SurfaceTexture
		((TextureView) surface).setSurfaceTexture(new SurfaceTexture(0));
		// First tap: the row shows its progress bar and disables the video button while the player
		// prepares.
		video.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(video.isEnabled());
		// The cover image hides once playback has started, after the 300 ms preparation set by
		// playersFor.
		assertTrue(until(() -> img.getVisibility() == View.INVISIBLE));
		assertEquals(1, players.size());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(View.INVISIBLE, img.getVisibility());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertTrue(video.isEnabled());

		// Later taps on the same row pause and resume the same player; no second one is made.
		video.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		video.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(video.isEnabled());

		// Leaving for page1 releases the player (END state) and puts the cover back over a hidden
		// surface.
		main.findViewById(R.id.page1).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.INVISIBLE, surface.getVisibility());
	}

	@Test
	public void aVideoTappedBeforeItsSurfaceIsThereGetsItLaterAndIsReleased() {
		String url = VIDEOS + "1_38612345612.mp4";
		List<MediaPlayer> players = playersFor(url);
		start();
		View row = inner().getChildAt(0);
		View video = row.findViewById(R.id.item_video), img = row.findViewById(R.id.item_img);
		TextureView surface = (TextureView) row.findViewById(R.id.item_surface);
		// the TextureView has no SurfaceTexture yet: the display gives it one once it is drawn
		video.performClick();
		assertTrue(until(() -> img.getVisibility() == View.INVISIBLE));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// The surface arrives after playback has already started, through the listener the tab set
		// on the TextureView.
		surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);

		// Release works the same way as when the surface was present before the tap.
		main.findViewById(R.id.page1).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.INVISIBLE, surface.getVisibility());
	}

	@Test
	public void likeTogglesTheIconTheServerAndTheMarker() throws Exception {
		// Writes the user file before start, so MainActivity comes up logged in as user 2.
		login(2, "mei", "mei123", "小美");
		start();
		assertTrue(Values.IS_LOGIN);
		ImageView like = (ImageView) inner().getChildAt(0).findViewById(R.id.item_like);
		// The like marker is a hidden file in the likes folder named by the MD5 of the product id,
		// here product 12.
		File marker = new File(Values.USER_LIKE_DIRS + "/." + Util.getMD5("12"));
		assertFalse(marker.exists());
		assertTrue(sameDrawable(like, R.drawable.page4_like));
		// The icon flips at once on the tap; the server and the marker follow asynchronously.
		like.performClick();
		assertTrue(sameDrawable(like, R.drawable.page4_like2));
		assertTrue(until(() -> likedOnServer(2, 12)));
		// Gives the like job time to write the marker after the server has recorded the like.
		idle(200);
		assertTrue(marker.exists());

		// A second tap undoes all three: icon, server like and marker.
		like.performClick();
		assertTrue(sameDrawable(like, R.drawable.page4_like));
		assertTrue(until(() -> !likedOnServer(2, 12)));
		idle(200);
		assertFalse(marker.exists());
	}

	@Test
	public void imagesCommentShareAndBuyOpenWhatTheyShould() {
		start();
		View row = inner().getChildAt(0);
		// item_imgs opens ProductImgsActivity with the row's image URLs.
		row.findViewById(R.id.item_imgs).performClick();
		Intent imgs = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductImgsActivity.class.getName(), imgs.getComponent().getClassName());
		assertEquals(Arrays.asList(HOST + "data/product/img/p12.jpg"), imgs.getStringArrayListExtra("product_imgs"));

		row.findViewById(R.id.item_comment).performClick();
		Intent comment = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(12, comment.getIntExtra("id", 0));

		// WXAPIFactory.sent() collects every request sent; counting first isolates this test's
		// share.
		int sent = WXAPIFactory.sent().size();
		Dialog d = ProductScreensTest.shareWhileHeld(row.findViewById(R.id.item_share), "data/product/img/p12.jpg");
		d.findViewById(R.id.wx_py).performClick();
		assertEquals(sent + 1, WXAPIFactory.sent().size());
		SendMessageToWX.Req req = WXAPIFactory.sent().get(sent);
		assertEquals("猫眼美甲", req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		// Counted before the buy page opens, which sends one channel report with
		// from=PRODUCT_VIDEO.
		int reports = received("qudao").size();
		TextView price = (TextView) row.findViewById(R.id.item_price);
		// The row shows the price with a yen sign; tapping it opens ProductBuyActivity with the
		// product's shop id.
		assertEquals("￥49", price.getText().toString());
		price.performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("38612345612", buy.getStringExtra("product_id"));
		// Building ProductBuyActivity from the captured intent is what loads the shop page and
		// sends the report checked below.
		ProductBuyActivity page = Robolectric.buildActivity(ProductBuyActivity.class, buy).setup().get();
		assertEquals("http://item.example.com/item.htm?id=38612345612",
				shadowOf((WebView) page.findViewById(R.id.buywebview)).getLastLoadedUrl());
		assertTrue(until(() -> received("qudao").size() == reports + 1));
		assertEquals("PRODUCT_VIDEO", last("qudao").get("from"));
	}

	// ---- helpers ----

	void start() {
		// setup() runs the activity up to resume. The first page arrives asynchronously, so the
		// wait looks the grid up and passes only once the inner GridView has rows.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		assertTrue("the first page did not come", until(() -> (grid = (PullToRefreshGridView) main.findViewById(
				R.id.page4_list)) != null && inner().getChildCount() > 0));
	}

	GridView inner() {
		// The pull-to-refresh wrapper holds the real GridView; its adapter and child rows are what
		// the tests read.
		return grid.getRefreshableView();
	}

	List<String> titles() {
		List<String> out = new ArrayList<String>();
		ListAdapter a = inner().getAdapter();
		// Builds a fresh row view for every position instead of reading the children on screen, so
		// it sees every item the adapter holds; with no adapter the list is empty.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, inner()).findViewById(R.id.item_title)).getText().toString());
		}
		return out;
	}

	/** The URLs of the DownService starts recorded since the last call. */
	List<String> downloads() {
		List<String> out = new ArrayList<String>();
		// Each getNextStartedService call takes the intent off the shadow's queue, so the loop
		// drains it; starts of other services are dropped along the way.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (DownService.class.getName().equals(i.getComponent().getClassName())) {
				out.add(i.getStringExtra("url"));
			}
		}
		return out;
	}

	/**
	 * Rebuilds a show video's URL: a folder per day, then the MD5 of user and day joined by
	 * dashes, then the id. For example, show(203, 1, "2015/03/13") hashes "1-2015-03-13" and ends
	 * in "-203.mp4".
	 */
	static String show(int id, int user, String day) {
		return VIDEOS + day + "/" + Util.getMD5(user + "-" + day.replace('/', '-')) + "-" + id + ".mp4";
	}

	/** The user's fling ends with the last item on screen: the list reports the scroll, then idle. */
	void scrollToEnd() {
		int n = inner().getCount();
		// A first visible item of 0 and a visible count equal to the total count report the last
		// item as on screen.
		grid.onScroll(inner(), 0, n, n);
		grid.onScrollStateChanged(inner(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user's pull: a drag down from the top of the list, let go past the header. */
	void pull() {
		// Every event shares down time t, and each event's time grows with its y coordinate.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Moves from y 40 to 600 in steps of 20, well past the header, so the release counts as a
		// pull to refresh.
		for (int y = 40; y <= 600; y += 20) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Logged in as LoginActivity leaves it: the user file, which MainActivity reads at start. */
	static void login(int id, String name, String pwd, String nick) throws Exception {
		// Writes the empty template, one key per line followed by a tab, which setParameterValue
		// then fills in place.
		try (FileWriter w = new FileWriter(Values.USER_INFO_FILE, false)) {
			w.write("[User]\t\nname=\t\npwd=\t\nnickname=\t\nid=\t\n");
		}
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "name", name);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "pwd", pwd);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "nickname", nick);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "id", id + "");
	}

	boolean sameDrawable(ImageView v, int res) {
		// Constant states match when both drawables came from the same resource, which is what
		// tells the two like icons apart.
		return v.getDrawable().getConstantState().equals(app.getDrawable(res).getConstantState());
	}
}
