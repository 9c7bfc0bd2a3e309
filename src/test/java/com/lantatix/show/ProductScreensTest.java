/*
 * Builds the product-related screens directly from hand-made intents and drives them against the
 * server, checking text, decoded images, started intents, dialogs, toasts, files on disk and the
 * requests the server recorded. @Before repeats start-up work and gives the ImageLoader singleton
 * a fresh configuration whose disc cache is Values.USER_IMG_DIRS; @After puts the login and paging
 * fields of Values back. login() sets the values and user file that a finished login leaves, and
 * post() and likedOnServer() query the server through JsonRequest to check its state.
 * shareWhileHeld and refreshThenTap block one server reply with a CountDownLatch placed in
 * server().held, to see what a screen does while it waits.
 */
package com.lantatix.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lantatix.ShowServerFixture;
import com.lantatix.util.FileUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.JsonRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import xxoo.xxoo.show.R;

/** Product, match, comments, images, buy page, share, album, my page and settings, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductScreensTest {
	/**
	 * Set at class load, which also starts the server and points show.host at it; the tests build
	 * their URLs on it.
	 */
	static final String HOST = ShowServerFixture.host();

	Application app;

	@Before
	public void startAsTheAppDoes() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Util.loadScreenSize(app);
		FileUtil.createAppResFiles();
		HttpUtil.checkNetworkType(app);
		// ImageLoader is one instance per process; it is destroyed first so that init always
		// starts from an uninitialised loader with this configuration.
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(app).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(Values.USER_IMG_DIRS), new Md5FileNameGenerator())).build());
	}

	@After
	public void resetValues() {
		Values.IS_LOGIN = false;
		Values.USER_ID = 1;
		Values.USER_NICKNAME = "";
		// The paging counters are static fields of Values; zeroing them makes the next test's
		// lists start at page 0 again.
		Values.PRODUCT_PAGE = Values.COMMENT_PAGE = 0;
		Values.USER_ADD_PRODUCT_PAGE = Values.USER_LIKE_PRODUCT_PAGE = 0;
		new File(Values.USER_INFO_FILE).delete();
	}

	@Test
	public void productDetailShowsTheServersDataAndSwapsTheMainImage() {
		// product(4, 3, 199.0): product 4 posted by user 3 at price 199.0.
		ProductActivity a = product(4, 3, 199.0);
		TextView title = (TextView) a.findViewById(R.id.item_title);
		assertTrue(until(() -> title.getText().length() > 0));
		assertEquals("复古小白鞋", title.getText().toString());
		assertEquals("百搭小白鞋，舒适透气。", text(a, R.id.item_content));
		assertEquals("Anna", text(a, R.id.nick_name));
		assertEquals("2015-03-04", text(a, R.id.time));
		// The price 199.0 is shown as ￥199 followed by two spaces.
		assertEquals("￥199  ", text(a, R.id.money));
		LinearLayout gallery = (LinearLayout) a.findViewById(R.id.gallery_layout);
		assertEquals(3, gallery.getChildCount());
		ImageView main = (ImageView) a.findViewById(R.id.item_img);
		ImageView second = (ImageView) gallery.getChildAt(1).findViewById(R.id.gallery_item);
		ImageView blur = (ImageView) a.findViewById(R.id.blur_bg);
		// colour() is 0 until a bitmap shows, so this waits until the main image, the second
		// gallery image, the blurred background and item_pic have all been decoded.
		assertTrue(until(() -> colour(main) != 0 && colour(second) != 0 && blur.getDrawable() instanceof BitmapDrawable
				&& ((ImageView) a.findViewById(R.id.item_pic)).getDrawable() instanceof BitmapDrawable));
		// Before the swap the main image's centre colour differs from the second gallery image's;
		// after the gallery click they fall within near()'s tolerance.
		assertFalse(near(colour(main), colour(second)));

		gallery.getChildAt(1).performClick();
		assertTrue(until(() -> near(colour(main), colour(second))));
		main.performClick();
		Intent imgs = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductImgsActivity.class.getName(), imgs.getComponent().getClassName());
		// The image screen receives all three product URLs in gallery order.
		assertEquals(Arrays.asList(HOST + "data/product/img/p4.jpg", HOST + "data/product/img/p4_b.jpg",
				HOST + "data/product/img/p4_c.jpg"),
				imgs.getStringArrayListExtra("product_imgs"));
	}

	@Test
	public void likeFromProductAndMatchNeedsLoginThenTogglesServerIconAndMarker() throws Exception {
		ProductActivity p = product(7, 1, 69.0);
		MatchActivity m = match(103);
		ImageView like = (ImageView) p.findViewById(R.id.item_tab_like_btn);
		ImageView mLike = (ImageView) m.findViewById(R.id.item_tab_like_btn);
		// Logged out, like on either screen starts LoginChoiceActivity instead.
		like.performClick();
		assertEquals(LoginChoiceActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		mLike.performClick();
		assertEquals(LoginChoiceActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		login(2, "mei", "mei123", "小美");
		// The like marker is a hidden file, a dot and then the MD5 of the id, under
		// USER_LIKE_DIRS; it exists only while the item is liked.
		File marker = new File(Values.USER_LIKE_DIRS + "/." + Util.getMD5("7"));
		like.performClick();
		// Each poll pages through the user's likes on the server, so the wait ends when both the
		// server and the marker show the like.
		assertTrue(until(() -> likedOnServer(2, 7) && marker.exists()));
		assertTrue(sameDrawable(like, R.drawable.item_like_tab_btn_2));
		// Idle time between taps lets main-thread work left from the previous tap run first.
		idle(200);
		like.performClick();
		assertTrue(until(() -> !likedOnServer(2, 7)));
		idle(200);
		assertFalse(marker.exists());
		assertTrue(sameDrawable(like, R.drawable.item_like_tab_btn));

		File mMarker = new File(Values.USER_LIKE_DIRS + "/." + Util.getMD5("103"));
		mLike.performClick();
		assertTrue(until(() -> likedOnServer(2, 103) && mMarker.exists()));
		assertTrue(sameDrawable(mLike, R.drawable.item_like_tab_btn_2));
		idle(200);
		mLike.performClick();
		assertTrue(until(() -> !likedOnServer(2, 103)));
		idle(200);
		assertFalse(mMarker.exists());
		// Once unliked, the match screen shows match_like_btn, not the product screen's icon.
		assertTrue(sameDrawable(mLike, R.drawable.match_like_btn));
	}

	@Test
	public void commentsPageInRefuseEmptyAndAddThenList() {
		Intent i = new Intent(app, CommentActivity.class).putExtra("id", 1);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		PullToRefreshAdapterViewBase<?> list = (PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.commentlist);
		// At least 3 comments load first; scrolling to the end sends exactly one more getComments,
		// with page 1.
		assertTrue(until(() -> rows(list) >= 3));
		int before = rows(list);
		int pages = received("getComments").size();
		scrollToEnd(list);
		assertTrue(until(() -> received("getComments").size() == pages + 1));
		assertEquals("1", last("getComments").get("page"));

		login(1, "lily", "lily123", "莉莉");
		int sent = received("addComment").size();
		EditText edit = (EditText) a.findViewById(R.id.comment_edit);
		// A comment of spaces sends nothing: after 500 ms there is still no toast, as no reply
		// came.
		edit.setText("   ");
		a.findViewById(R.id.add_comment_btn).performClick();
		idle(500);
		assertEquals("no request, so no reply", null, ShadowToast.getTextOfLatestToast());
		edit.setText("颜色很正，尺码标准。");
		a.findViewById(R.id.add_comment_btn).performClick();
		// A real comment closes the screen once the reply is handled, with one more addComment on
		// the server carrying the text.
		assertTrue(until(() -> a.isFinishing()));
		assertEquals(sent + 1, received("addComment").size());
		assertEquals("颜色很正，尺码标准。", last("addComment").get("userComment"));
		assertEquals("添加评论成功", ShadowToast.getTextOfLatestToast());

		// A new CommentActivity for the same id lists one more row than before, the new comment
		// first under the logged-in nickname.
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		PullToRefreshAdapterViewBase<?> list2 = (PullToRefreshAdapterViewBase<?>) again.findViewById(R.id.commentlist);
		assertTrue(until(() -> rows(list2) == before + 1));
		// getView(0, null, null) builds the first row from the data adapter without laying out the
		// list.
		View first = adapter(list2).getView(0, null, null);
		assertEquals("颜色很正，尺码标准。", text(first, R.id.comment_content));
		assertEquals("莉莉", text(first, R.id.nickname));
		assertEquals("刚刚", text(first, R.id.time));
	}

	@Test
	public void matchShowsItsItemsAndAnItemReportsTheChannelAndOpensTheBuyPage() {
		MatchActivity a = match(101);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.content_layout);
		ImageView img = (ImageView) a.findViewById(R.id.item_img);
		// Waits for the three item rows and the decoded main image.
		assertTrue(until(() -> rows.getChildCount() == 3 && colour(img) != 0));
		assertEquals("白衬衫", text(rows.getChildAt(0), R.id.match_title));
		assertEquals("裙子", text(rows.getChildAt(1), R.id.match_type));
		assertEquals("￥199.0", text(rows.getChildAt(2), R.id.match_price));

		int reports = received("qudao").size();
		rows.getChildAt(1).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductBuyActivity.class.getName(), buy.getComponent().getClassName());
		// Row 1 opens the buy page at its item URL, and a qudao report with from MATCH arrives
		// separately.
		assertEquals("http://item.example.com/item.htm?id=1002", buy.getStringExtra("product_url"));
		assertTrue(until(() -> received("qudao").size() == reports + 1));
		assertEquals("MATCH", last("qudao").get("from"));

		shareWhileHeld(a.findViewById(R.id.item_tab_share_btn), "data/product/img/m101.jpg");
	}

	@Test
	public void buyButtonReportsTheChannelAndTheBuyPageLoadsTheProductsUrl() {
		ProductActivity a = product(2, 2, 129.0);
		assertTrue(until(() -> text(a, R.id.item_title).length() > 0));
		int reports = received("qudao").size();
		// A click on the money view sends a qudao report with from PRODUCT and starts the buy
		// screen, whose product_id extra is the string 38612345602 (38612345600 + 2 from
		// product()).
		a.findViewById(R.id.money).performClick();
		assertTrue(until(() -> received("qudao").size() == reports + 1));
		assertEquals("PRODUCT", last("qudao").get("from"));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("38612345602", i.getStringExtra("product_id"));
		ProductBuyActivity buy = Robolectric.buildActivity(ProductBuyActivity.class, i).setup().get();
		WebView web = (WebView) buy.findViewById(R.id.buywebview);
		// The buy screen's WebView loads the item URL built from that product_id.
		assertEquals("http://item.example.com/item.htm?id=38612345602", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTheProductToFriendsAndToTheTimeline() {
		ProductActivity a = product(5, 2, 259.0);
		assertTrue(until(() -> text(a, R.id.item_title).length() > 0));
		android.app.Dialog d = shareWhileHeld(a.findViewById(R.id.item_tab_share_btn), "data/product/img/p5.jpg");
		// WXAPIFactory.sent() accumulates, so the new requests are read from the count taken
		// before the taps: wx_py adds the session request, then wx_pyq the timeline request.
		int sent = WXAPIFactory.sent().size();
		d.findViewById(R.id.wx_py).performClick();
		d.findViewById(R.id.wx_pyq).performClick();
		List<SendMessageToWX.Req> reqs = WXAPIFactory.sent();
		assertEquals(sent + 2, reqs.size());
		SendMessageToWX.Req friend = reqs.get(sent), timeline = reqs.get(sent + 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("链条斜挎包", friend.message.description);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals("链条斜挎包", timeline.message.title);
		assertEquals(HOST + "dodo/test.html", timeline.message.mediaObject.webpageUrl);
		// Both requests carry a thumbnail, made from the picture the share waited for.
		assertTrue(friend.message.thumbData.length > 0 && timeline.message.thumbData.length > 0);
	}

	@Test
	public void imagesShowEachAndALongPressSavesUnderDcimCamera() {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(HOST + "data/product/img/p4.jpg",
				HOST + "data/product/img/p4_b.jpg"));
		ProductImgsActivity a = Robolectric.buildActivity(ProductImgsActivity.class,
				new Intent(app, ProductImgsActivity.class).putStringArrayListExtra("product_imgs", urls)).setup().get();
		// col is the first child of the layout's second child and holds one ImageView per URL.
		ViewGroup col = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(1)).getChildAt(0);
		assertEquals(2, col.getChildCount());
		assertTrue(until(() -> colour((ImageView) col.getChildAt(0)) != 0 && colour((ImageView) col.getChildAt(1)) != 0));
		// A long press on the second image saves it under DCIM/Camera as the MD5 of its URL plus
		// .jpg.
		col.getChildAt(1).performLongClick();
		File saved = new File(FileUtil.getSDPath() + "/DCIM/Camera/" + Util.getMD5(urls.get(1)) + ".jpg");
		assertTrue(until(() -> saved.length() > 0));
		assertEquals("照片已保存在本地(/DCIM/Camera/)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumSearchesTextAndCategoryPagesOnAndOpensTheProduct() throws Exception {
		// Type 0 searches for the text in urlType, and the search text goes out as str; type 5
		// below lists that category, sent as type.
		AlbumActivity search = album(0, "裙");
		PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>) search.findViewById(R.id.album_gridview);
		assertTrue(until(() -> rows(grid) == 3));
		assertEquals("搜索详情", text(search, R.id.title));
		assertEquals("蕾丝长裙", text(adapter(grid).getView(0, null, null), R.id.item_title));
		assertEquals("裙", last("getSearchProducts").get("str"));
		// Scrolling to the end asks for page 1; a refresh held by the server then shows no rows to
		// tap, and the list fills again after release.
		scrollToEnd(grid);
		assertTrue(until(() -> "1".equals(last("getSearchProducts").get("page"))));
		assertEquals(0, refreshThenTap(grid, "dodo/getSearchProducts"));
		assertTrue(until(() -> rows(grid) == 3));

		AlbumActivity type = album(5, "类型");
		PullToRefreshAdapterViewBase<?> grid2 = (PullToRefreshAdapterViewBase<?>) type.findViewById(R.id.album_gridview);
		assertTrue(until(() -> rows(grid2) == 3));
		assertEquals("5", last("getProducts").get("type"));
		View row = adapter(grid2).getView(1, null, null);
		assertEquals("渐变美甲", text(row, R.id.item_title));
		// Row 1 shows the price followed by two spaces, as on the product screen.
		assertEquals("￥29  ", text(row, R.id.item_price));
		AbsListView inner = (AbsListView) grid2.getRefreshableView();
		// Clicking position 1 opens product 6, whose product_id is 38612345606.
		inner.performItemClick(row, 1, 0);
		Intent open = shadowOf(type).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(6, open.getIntExtra("id", 0));
		assertEquals(38612345606L, open.getLongExtra("product_id", 0));
	}

	@Test
	public void myPageAsksForLoginThenShowsUserAndPagesBothTabs() {
		// Logged out, the name shows the login prompt, and both the picture and the name start
		// LoginChoiceActivity.
		MyActivity out = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("点击登录", text(out, R.id.name));
		out.findViewById(R.id.pic).performClick();
		assertEquals(LoginChoiceActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		out.findViewById(R.id.name).performClick();
		assertEquals(LoginChoiceActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login(1, "lily", "lily123", "莉莉");
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.mGridView);
		ImageView pic = (ImageView) a.findViewById(R.id.pic);
		// Logged in as user 1, the page shows the nickname, a decoded avatar and the first 6
		// shared products, requested with userId 1.
		assertTrue(until(() -> "莉莉".equals(text(a, R.id.name)) && pic.getDrawable() instanceof BitmapDrawable
				&& rows(grid) == 6));
		assertEquals("1", last("getUserShareProducts").get("userId"));
		// Scrolling to the end adds rows from page 1 of the same list.
		scrollToEnd(grid);
		assertTrue(until(() -> rows(grid) > 6));
		assertEquals("1", last("getUserShareProducts").get("page"));

		ImageView likeTab = (ImageView) a.findViewById(R.id.user_like_icon);
		// The like tab swaps both tab icons and replaces the list with the user's likes, starting
		// again at page 0 with 6 rows; scrolling then asks page 1.
		likeTab.performClick();
		assertTrue(sameDrawable(likeTab, R.drawable.user_like_icon_2));
		assertTrue(sameDrawable((ImageView) a.findViewById(R.id.user_add_icon), R.drawable.user_add_icon));
		assertTrue(until(() -> received("getUserLikeProducts").size() > 0 && rows(grid) == 6
				&& "0".equals(last("getUserLikeProducts").get("page"))));
		scrollToEnd(grid);
		assertTrue(until(() -> rows(grid) > 6));
		assertEquals("1", last("getUserLikeProducts").get("page"));
	}

	@Test
	public void settingsChangeNicknameAndAvatar() throws Exception {
		login(3, "anna", "anna123", "Anna");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.edit_username);
		ImageView pic = (ImageView) a.findViewById(R.id.user_img);
		String avatar = HOST + "data/pic/user_3.jpg";
		// The disc cache file for the avatar URL, which exists once the avatar has been shown.
		File cached = ImageLoader.getInstance().getDiscCache().get(avatar);
		assertTrue(until(() -> pic.getDrawable() instanceof BitmapDrawable && cached.exists()
				&& "3".equals(last("getUser").get("id"))));
		idle(300); // the nickname from the server lands before the user types
		// The nickname change alters the server's data, so finally sets it back to Anna whatever
		// the checks did.
		try {
			// 小美 is user 2's nickname, so the server refuses it; Anna K is then accepted and
			// written to the user file.
			name.setText("小美");
			a.findViewById(R.id.ok).performClick();
			assertTrue(until(() -> "昵称已经存在".equals(toast())));
			name.setText("Anna K");
			a.findViewById(R.id.ok).performClick();
			assertTrue(until(() -> "修改昵称成功".equals(toast())));
			assertEquals("Anna K", FileUtil.getParameterValue(Values.USER_INFO_FILE, "User", "nickname"));
			// post reads user 3 from the server directly to confirm the stored nickname.
			assertTrue(post("getUser", "id", "3").contains("\"Anna K\""));
		} finally {
			post("updateNickName", "id", "3", "userNickname", "Anna");
		}

		// The avatar change takes two results: the picker returns a content Uri, then the screen
		// starts the CROP action on that Uri, whose result carries a 300 by 300 bitmap of one
		// colour in its data extra.
		pic.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2266AA);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(until(() -> "头像修改成功".equals(toast())));
		// The bytes written to dodo/temp.jpg must equal what the server now serves at the avatar
		// URL.
		byte[] sent = Files.readAllBytes(new File(FileUtil.getSDPath() + "/dodo/temp.jpg").toPath());
		try (InputStream in = new URL(avatar).openStream()) {
			assertTrue(Arrays.equals(sent, in.readAllBytes()));
		}
		// After the change the old avatar's cache file is gone.
		assertFalse("the old avatar left the image cache", cached.exists());
	}

	@Test
	public void settingsClearCacheFeedbackAndLogout() throws Exception {
		login(1, "lily", "lily123", "莉莉");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		File img = new File(Values.USER_IMG_DIRS, "old.jpg"), video = new File(Values.USER_VIDEO_DIRS, "old.mp4");
		Files.write(img.toPath(), new byte[] { 1 });
		Files.write(video.toPath(), new byte[] { 2 });
		// Clearing the cache deletes the files placed in both the image and the video directories.
		a.findViewById(R.id.clear_btn).performClick();
		assertTrue(until(() -> !img.exists() && !video.exists()));
		assertEquals("缓存清理成功!", toast());

		a.findViewById(R.id.feedback_btn).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Logging out deletes the user file and resets the login fields to the values the other
		// tests start from.
		a.findViewById(R.id.exit).performClick();
		assertFalse(new File(Values.USER_INFO_FILE).exists());
		assertFalse(Values.IS_LOGIN);
		assertEquals(1, Values.USER_ID);
		assertEquals("", Values.USER_NICKNAME);
		assertEquals("注销成功!", toast());
	}

	// ---- helpers ----

	ProductActivity product(int id, int userId, double price) {
		// product_id is 38612345600 plus id, so product(2, …) gives 38612345602; isvideo 0 in
		// every call.
		Intent i = new Intent(app, ProductActivity.class).putExtra("product_pic", HOST + "data/product/img/p" + id + ".jpg")
				.putExtra("product_price", price).putExtra("id", id).putExtra("product_id", 38612345600L + id)
				.putExtra("user_id", userId).putExtra("isvideo", 0);
		return Robolectric.buildActivity(ProductActivity.class, i).setup().get();
	}

	MatchActivity match(int id) {
		String img = HOST + "data/product/img/m" + id;
		// The two detail images are joined by |||, e.g. m103_a.jpg|||m103_b.jpg after the host
		// path.
		Intent i = new Intent(app, MatchActivity.class).putExtra("product_pic", img + ".jpg")
				.putExtra("product_imgs_detail", img + "_a.jpg|||" + img + "_b.jpg").putExtra("id", id)
				.putExtra("user_id", 1).putExtra("product_title", "搭配").putExtra("time", "2015-03-05 10:00:00.0");
		return Robolectric.buildActivity(MatchActivity.class, i).setup().get();
	}

	AlbumActivity album(int type, String urlType) {
		Intent i = new Intent(app, AlbumActivity.class).putExtra("type", type).putExtra("urlType", urlType);
		return Robolectric.buildActivity(AlbumActivity.class, i).setup().get();
	}

	/** Logged in as LoginActivity leaves it: the values and the user file. */
	void login(int id, String name, String pwd, String nick) {
		Values.IS_LOGIN = true;
		Values.USER_ID = id;
		Values.USER_NICKNAME = nick;
		// The file is rewritten with a User section and its four keys, then each key is set
		// through FileUtil.
		try (FileWriter w = new FileWriter(Values.USER_INFO_FILE, false)) {
			w.write("[User]\t\nname=\t\npwd=\t\nnickname=\t\nid=\t\n");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "name", name);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "pwd", pwd);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "nickname", nick);
		FileUtil.setParameterValue(Values.USER_INFO_FILE, "User", "id", id + "");
	}

	static String post(String endpoint, String... kv) {
		ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		// kv alternates name and value; an odd count makes kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2) {
			names.add(kv[i]);
			values.add(kv[i + 1]);
		}
		// Sends to HOST + dodo/ + endpoint and gives back the reply as text.
		return new JsonRequest().generalRequest(HOST + "dodo/" + endpoint, names, values);
	}

	static boolean likedOnServer(int user, int id) {
		// Walks the pages from 0: true on the first page holding an object that starts with the
		// id, false on the first page with no object at all. For id 7 the text looked for is
		// {"id":7, which {"id":70, does not match.
		for (int page = 0;; page++) {
			String s = post("getUserLikeProducts", "page", "" + page, "userId", "" + user);
			if (s.contains("{\"id\":" + id + ",")) {
				return true;
			}
			if (!s.contains("{\"id\":")) {
				return false;
			}
		}
	}

	static List<Map<String, String>> received(String endpoint) {
		return ShowServerFixture.server().received(endpoint);
	}

	static Map<String, String> last(String endpoint) {
		List<Map<String, String>> l = received(endpoint);
		// An empty map rather than an exception, so waits can poll before the first request
		// arrives.
		return l.isEmpty() ? java.util.Collections.<String, String>emptyMap() : l.get(l.size() - 1);
	}

	static boolean until(BooleanSupplier cond) {
		// Every wait in this class allows 20 s.
		return ShowServerFixture.idleUntil(cond, 20000);
	}

	/** Idles the main looper for a while (replies that should not come). */
	static void idle(long ms) {
		// The condition never holds, so the looper runs for the full ms.
		ShowServerFixture.idleUntil(() -> false, ms);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Null when no toast was shown or its view is not a TextView; the text is trimmed.
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
	}

	static ListAdapter adapter(PullToRefreshAdapterViewBase<?> v) {
		ListAdapter a = ((AbsListView) v.getRefreshableView()).getAdapter();
		// The list may wrap the data adapter in a HeaderViewListAdapter; the wrapped adapter
		// counts only data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(PullToRefreshAdapterViewBase<?> v) {
		return adapter(v) == null ? 0 : adapter(v).getCount();
	}

	/**
	 * A share tap while the server holds the picture, which no cache has: the picture is fetched off
	 * the UI thread, so the tap returns with no dialog yet; once the picture comes, the dialog shows.
	 */
	static android.app.Dialog shareWhileHeld(View share, String picture) {
		// Both caches are emptied so the picture has to come from the server, which holds its
		// reply until the latch counts down.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		CountDownLatch hold = new CountDownLatch(1);
		ShowServerFixture.server().held.put(picture, hold);
		try {
			share.performClick();
			// The click has returned while the picture is held, so no new dialog can have been
			// created yet.
			assertTrue("the tap waited for the picture", before == ShadowDialog.getLatestDialog());
		} finally {
			// The entry is removed before the release so later requests are not held; the finally
			// releases even when the assertion fails, so the waiting fetch does not stay blocked.
			ShowServerFixture.server().held.remove(picture);
			hold.countDown();
		}
		// Once the picture arrives, a new dialog replaces the one seen before and is showing.
		assertTrue(until(() -> before != ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A pull to refresh while the server holds its reply; once the screen has drawn, a tap on the
	 * first row it still shows. Gives the rows shown.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int refreshThenTap(PullToRefreshAdapterViewBase<?> v, String endpoint) throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		ShowServerFixture.server().held.put(endpoint, hold);
		try {
			// Reads the library's private refresh listener and calls it, as a pull gesture does,
			// while the reply is held.
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh(v);
			// 300 ms of looper time lets the screen draw while the reply is still held.
			ShowServerFixture.idleUntil(() -> false, 300);
			AbsListView l = (AbsListView) v.getRefreshableView();
			// Taps only when rows are shown, using getFirstVisiblePosition so the position matches
			// the first child.
			if (l.getChildCount() > 0)
				l.performItemClick(l.getChildAt(0), l.getFirstVisiblePosition(), 0);
			return l.getChildCount();
		} finally {
			ShowServerFixture.server().held.remove(endpoint);
			hold.countDown();
		}
	}

	/** The user's fling ends with the last item on screen: the list reports the scroll, then idle. */
	static void scrollToEnd(PullToRefreshAdapterViewBase<?> v) {
		AbsListView l = (AbsListView) v.getRefreshableView();
		int n = l.getCount();
		// Reports a scroll where all n items are visible, the last one included, then the idle
		// state that ends a fling.
		v.onScroll(l, 0, n, n);
		v.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The centre pixel of the bitmap an image view shows, 0 while it shows none. */
	static int colour(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Adding full alpha keeps a shown transparent pixel from reading as 0: transparent black
		// 0x00000000 becomes 0xFF000000.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0xFF000000;
	}

	static boolean near(int c1, int c2) {
		int d = 0;
		// Sums the absolute differences of the blue, green and red bytes (shifts 0, 8, 16),
		// ignoring alpha; 0xFF102030 against 0xFF142030 gives 4, and any total below 12 counts as
		// near.
		for (int s = 0; s < 24; s += 8) {
			d += Math.abs((c1 >> s & 0xFF) - (c2 >> s & 0xFF));
		}
		return d < 12;
	}

	boolean sameDrawable(ImageView v, int res) {
		// Compares constant states, which drawables from the same resource share; it does not
		// compare pixels.
		return v.getDrawable().getConstantState().equals(app.getDrawable(res).getConstantState());
	}
}
