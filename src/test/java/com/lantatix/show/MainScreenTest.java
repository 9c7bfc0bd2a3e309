/*
 * Builds MainActivity through Robolectric as its launcher would and uses it as a user does: intro,
 * tabs and their pages, the back dialog, the update dialog, the side menu, swipes and the buttons
 * that start other screens. start() sets the firststart preference and the phone-state permission
 * before building, and keeps the controller so @After can take the activity through pause, stop
 * and destroy. Most tests first wait for page4_list to have items, which the first test shows is
 * the tab showing on start. Helpers find the pull-to-refresh grids, count their adapter items, lay
 * them out to read titles, and feed touch events or library callbacks as a gesture would.
 */
package com.lantatix.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lantatix.ShowServerFixture;
import com.lantatix.util.Values;
import com.lantatix.view.IntroPager;

import xxoo.xxoo.show.R;

/** The main screen as a user meets it: start, tabs, pages, side menu and the buttons that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static {
		// Runs at class load, so show.host is set before any test code can load UrlValues.
		ShowServerFixture.host();
	}

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Starts the app as its launcher does; the first start shows the intro. */
	private MainActivity start(boolean firstStart) {
		// Both the permission and the preference must be in place before setup(), which runs
		// onCreate through onResume.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RuntimeEnvironment.getApplication().getSharedPreferences("phone", 0).edit()
				.putBoolean("firststart", firstStart).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		return main;
	}

	@After
	public void leave() {
		// The update test raises version to 11; setting it back to 10 keeps later starts from
		// offering the update.
		ShowServerFixture.server().version = 10;
		if (controller != null) {
			// Ends the activity's lifecycle so it is not left running when the next test builds
			// another.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startFillsTheFourTabsFromTheServer() {
		start(false);
		// page4_list filling marks that the first tab's data arrived; the loading layout must be
		// gone by then and the title is that tab's.
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000));
		assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
		assertEquals("视频", title());
		int[] tabs = { R.id.page1, R.id.page2, R.id.page3 };
		int[] lists = { R.id.page1_list, R.id.page2_list, R.id.page3_list };
		String[] titles = { "红人", "搭配", "团购" };
		// Each tab click loads its own list; the list id is copied to a local because the lambda
		// needs an effectively final variable.
		for (int i = 0; i < 3; i++) {
			main.findViewById(tabs[i]).performClick();
			int list = lists[i];
			assertTrue(titles[i], ShowServerFixture.idleUntil(() -> items(list) > 0, 10000));
			assertEquals(titles[i], title());
		}
	}

	@Test
	public void newerServerVersionOffersTheUpdateDownloadsItAndExitCloses() throws Exception {
		// A file already sits at the download path, so the download runs with an earlier one
		// present.
		File apk = new File(Values.USER_APP_DIRS, "mmk.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "an earlier download".getBytes("UTF-8"));
		// Version 11, above the 10 that leave() restores, makes the start offer an update.
		ShowServerFixture.server().version = 11;
		start(false);
		assertTrue(ShowServerFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.update_msg) != null, 10000));
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) update.findViewById(R.id.update_msg)).getText().toString().contains("新版本"));
		// The update dialog cannot be cancelled; before any download its button is not yet the
		// install button.
		assertFalse(shadowOf(update).isCancelable());

		assertFalse("立即安装".contentEquals(((TextView) update.findViewById(R.id.update_down_btn)).getText()));

		// a failed download gives the buttons back
		ShowServerFixture.server().emptyReplies.put("data/dodo.apk", 500);
		try {
			update.findViewById(R.id.update_down_btn).performClick();
			assertTrue(ShowServerFixture.idleUntil(() -> update.findViewById(R.id.update_down_btn).getVisibility() == View.VISIBLE
					&& update.findViewById(R.id.update_exit_btn).getVisibility() == View.VISIBLE, 10000));
		} finally {
			ShowServerFixture.server().emptyReplies.clear();
		}
		// The second click downloads for real; the wait ends when the button shows the install
		// text, with the progress bar at 100.
		update.findViewById(R.id.update_down_btn).performClick();
		assertTrue(ShowServerFixture.idleUntil(() -> apk.length() > 0
				&& "立即安装".contentEquals(((TextView) update.findViewById(R.id.update_down_btn)).getText()), 10000));
		assertEquals(100, ((android.widget.ProgressBar) update.findViewById(R.id.update_progressbar)).getProgress());
		// The third click, now on the install button, starts an ACTION_VIEW intent carrying the
		// APK MIME type.
		update.findViewById(R.id.update_down_btn).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		update.findViewById(R.id.update_exit_btn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstStartShowsTheIntroThenThePagesWork() {
		// firstStart true lays an IntroPager over home as its last child; intro() inspects only
		// that child.
		start(true);
		ViewGroup home = (ViewGroup) main.findViewById(R.id.home);
		assertTrue(ShowServerFixture.idleUntil(() -> intro(home) != null, 10000));
		IntroPager intro = intro(home);
		// setCurrentItem(3) moves to the fourth page, and 300 ms of looper time lets it settle
		// before clickText looks for shown TextViews.
		intro.setCurrentItem(3);
		ShowServerFixture.idleUntil(() -> false, 300);
		clickText(intro, "开始使用");
		// After the tap the intro is gone from home and the first tab's data loads.
		assertTrue(ShowServerFixture.idleUntil(() -> intro(home) == null && items(R.id.page4_list) > 0, 10000));
	}

	@Test
	public void backAsksBeforeLeaving() {
		start(false);
		ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000);
		// onKeyDown is called directly with a BACK down event; dialog_btn1 closes the dialog and
		// stays, while dialog_btn on a second dialog finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否退出买买看?", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		ask.findViewById(R.id.dialog_btn1).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void redTabSwitchesNewAndHotPagesOnAndOpensTheProduct() throws Exception {
		start(false);
		ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000);
		main.findViewById(R.id.page1).performClick();
		// At least 6 items, so the hot list's first title can be compared with the newest one.
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page1_list) >= 6, 10000));
		String newest = titles(R.id.page1_list).get(0);

		((View) pageList(R.id.page1_list).getParent()).findViewById(R.id.hot_btn).performClick();
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page1_list) >= 6
				&& !titles(R.id.page1_list).get(0).equals(newest), 10000));
		// The hot list is requested with isHot 1.
		assertEquals("1", last("getUserProducts").get("isHot"));

		// Reaching the last item asks for the next page: the count reaches 12 and the request
		// carries page 1, the first page being 0.
		lastItemVisible(R.id.page1_list);
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page1_list) >= 12, 10000));
		assertEquals("1", last("getUserProducts").get("page"));

		GridView grid = grid(R.id.page1_list);
		// Clicking position 0 opens ProductActivity with a non-zero id and product_id and a
		// picture URL.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
		assertNotEquals(0, open.getIntExtra("id", 0));
		assertNotEquals(0L, open.getLongExtra("product_id", 0));
		assertNotNull(open.getStringExtra("product_pic"));
	}

	@Test
	public void matchAndGrouponTabsOpenTheirItems() throws Exception {
		start(false);
		ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000);
		main.findViewById(R.id.page2).performClick();
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page2_list) > 0, 10000));
		GridView matches = grid(R.id.page2_list);
		// Position 1 of the match grid gives id 103, and product_imgs_detail joins its images with
		// |||.
		matches.performItemClick(matches.getChildAt(1), 1, 0);
		Intent match = shadowOf(main).getNextStartedActivity();
		assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(103, match.getIntExtra("id", 0));
		assertTrue(match.getStringExtra("product_imgs_detail").contains("|||"));

		main.findViewById(R.id.page3).performClick();
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page3_list) > 0, 10000));
		View row = grid(R.id.page3_list).getChildAt(0);
		// A groupon row shows a non-negative people count, a price starting with ￥, a source and a
		// time.
		assertTrue(Long.parseLong(((TextView) row.findViewById(R.id.people)).getText().toString()) >= 0);
		assertTrue(((TextView) row.findViewById(R.id.nprice)).getText().toString().startsWith("￥"));
		assertFalse(((TextView) row.findViewById(R.id.from)).getText().toString().isEmpty());
		assertFalse(((TextView) row.findViewById(R.id.time)).getText().toString().isEmpty());
		// Counted before the tap, so the wait below sees the new report and not an older one.
		int reports = ShowServerFixture.server().received("qudao").size();
		grid(R.id.page3_list).performItemClick(row, 0, 0);
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getStringExtra("product_url").startsWith("http://item.example.com/groupon/"));
		// The tap starts the buy page and also sends a qudao report with from GROUPON and an
		// addGrouponClickNum request; both land later, so the test waits for both.
		assertTrue(ShowServerFixture.idleUntil(() -> ShowServerFixture.server().received("qudao").size() > reports
				&& !ShowServerFixture.server().received("addGrouponClickNum").isEmpty(), 10000));
		assertEquals("GROUPON", last("qudao").get("from"));

		// refreshThenTap holds the getGroupons reply during a pull refresh; 0 means no rows were
		// shown while it waited, so no tap happened. Once released, the list fills again.
		assertEquals(0, ProductScreensTest.refreshThenTap(pageList(R.id.page3_list), "dodo/getGroupons"));
		assertTrue(ShowServerFixture.idleUntil(() -> items(R.id.page3_list) > 0, 10000));
	}

	@Test
	public void sideMenuListsCategoriesAndSearchOpensTheAlbum() {
		start(false);
		ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000);
		// open_panel_btn toggles the sliding menu: the first click opens it and the later one
		// closes it.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.open_panel_btn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());

		ViewGroup panel = (ViewGroup) main.findViewById(R.id.panel);
		// The panel fills from the server with 5 entries; the fifth, at index 4, is the category
		// checked.
		assertTrue(ShowServerFixture.idleUntil(() -> panel.getChildCount() == 5, 10000));
		View nails = panel.getChildAt(4);
		assertEquals("美甲", ((TextView) nails.findViewById(R.id.type_txt)).getText().toString());
		nails.performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// A category click sends its number (5) as type and the fixed text as urlType; the search
		// button sends type 0 with the typed text as urlType.
		assertEquals(5, album.getIntExtra("type", -1));
		assertEquals("类型", album.getStringExtra("urlType"));

		((EditText) main.findViewById(R.id.seach_edit)).setText("denim");
		main.findViewById(R.id.seach_btn).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(0, search.getIntExtra("type", -1));
		assertEquals("denim", search.getStringExtra("urlType"));

		main.findViewById(R.id.open_panel_btn).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// my_btn and add_product_btn each start their screen directly.
		main.findViewById(R.id.my_btn).performClick();
		assertEquals(MyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.add_product_btn).performClick();
		assertEquals(RecordeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leftSwipeOnVideoGoesToRed() {
		start(false);
		ShowServerFixture.idleUntil(() -> items(R.id.page4_list) > 0, 15000);
		assertEquals("视频", title());
		// A leftward drag from x 300 to x 40 moves the pager from position 0 to 1 while the
		// sliding menu stays shut.
		swipe(300, 40);
		assertTrue(ShowServerFixture.idleUntil(() -> "红人".equals(title()), 3000));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	/** A finger dragged across the middle of the screen, as the window gets it. */
	private void swipe(float fromX, float toX) {
		// Events go through the decor view, so each view in between can intercept them as it would
		// from the window.
		View decor = main.getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves, each after 16 ms of looper time, step x evenly: for 300 to 40 the step is
		// -26, so moves land at 274, 248, … 40. Every event shares the down time, as one gesture
		// must.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	private PullToRefreshGridView pageList(int id) {
		// Null while the page is not in the view tree, which items() allows for.
		return (PullToRefreshGridView) main.getWindow().getDecorView().findViewById(id);
	}

	private GridView grid(int id) {
		return pageList(id).getRefreshableView();
	}

	private int items(int id) {
		PullToRefreshGridView list = pageList(id);
		// 0 while the page or its adapter is missing, so waits can poll before data arrives.
		return list == null || list.getRefreshableView().getAdapter() == null ? 0
				: list.getRefreshableView().getAdapter().getCount();
	}

	/** The item titles the grid shows now. */
	private List<String> titles(int id) {
		// Measuring and laying the grid out at 360 by 4000 px makes it create child views for its
		// items; the titles come from those children.
		GridView grid = grid(id);
		grid.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 360, 4000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
		}
		return out;
	}

	/** What the library does when the grid is scrolled to its end. */
	private void lastItemVisible(int id) throws Exception {
		// Reads the library's private listener field and calls it as the library does when the
		// grid is scrolled to its end.
		Field f = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnLastItemVisibleListener) f.get(pageList(id))).onLastItemVisible();
	}

	private static java.util.Map<String, String> last(String endpoint) {
		// Throws when the endpoint has no recorded request.
		List<java.util.Map<String, String>> got = ShowServerFixture.server().received(endpoint);
		return got.get(got.size() - 1);
	}

	private static IntroPager intro(ViewGroup home) {
		// Only the last child of home is checked, since that is where the intro is added over the
		// pages.
		View top = home.getChildAt(home.getChildCount() - 1);
		return top instanceof IntroPager ? (IntroPager) top : null;
	}

	private static void clickText(View v, String text) {
		// Depth-first over the tree; isShown skips matching TextViews on hidden intro pages, and
		// every shown match is clicked.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
