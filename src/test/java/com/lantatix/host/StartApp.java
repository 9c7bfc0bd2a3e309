package com.lantatix.host;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantatix.ShowServerFixture;
import com.lantatix.show.MainActivity;
import com.lantatix.view.IntroPager;

import xxoo.xxoo.show.R;

/**
 * The app's start here: Robolectric hosts MainActivity against the server stand-in (reached through the
 * show.host setting), waits until the first page's data is on screen, prints what the screen shows and
 * leaves a PNG of it. Not part of the test run; started by the README's command:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dintro=true] [-Dpng=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	/**
	 * In the pager's order: getCurrentItem() indexes this array.
	 */
	private static final String[] TABS = { "视频", "红人", "搭配", "团购" };

	static {
		// Runs when the sandbox loads this class, before MainActivity or anything it uses is
		// loaded, so show.host is already set.
		ShowServerFixture.host();
	}

	@Test
	public void start() throws Exception {
		boolean intro = Boolean.getBoolean("intro");
		// Without -Dintro the first-start flag is cleared, so the intro does not cover the pages.
		if (!intro) {
			RuntimeEnvironment.getApplication().getSharedPreferences("phone", 0).edit()
					.putBoolean("firststart", false).commit();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		ViewGroup home = (ViewGroup) main.findViewById(R.id.home);

		assertTrue("the first page's data did not come",
				ShowServerFixture.idleUntil(() -> intro ? home.getChildAt(home.getChildCount() - 1) instanceof IntroPager
						: !texts(screen, R.id.item_title).isEmpty(), 20000));
		// The condition never holds, so this only runs 1.5 s of looper time to let images and
		// layout settle.
		ShowServerFixture.idleUntil(() -> false, 1500);

		// the display draws frame after frame, each at its time: scrolls and animations run to their end
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// AttachInfo's drawing time is set before each frame. Animations that read the drawing
		// time then move with the looper clock instead of staying at one instant.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(screen);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		// 60 frames of 16 ms give about 0.96 s of display time.
		for (int frame = 0; frame < 60; frame++) {
			drawingTime.setLong(info, SystemClock.uptimeMillis());
			screen.draw(new Canvas(shot));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// The path is relative to the working directory. It is made absolute so the printed path
		// can be opened.
		File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.title)).getText());
		ViewPager pages = (ViewPager) main.findViewById(R.id.main_viewpager);
		System.out.println(intro ? "Intro shown over the pages (first start)" : "Tab: " + TABS[pages.getCurrentItem()]);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll. The other
			// children are neighbouring pages the pager keeps.
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				for (String t : texts(pages.getChildAt(i), R.id.item_title)) {
					System.out.println("  item: " + t);
				}
			}
		}
		System.out.println("Screen: " + png);
	}

	/** The texts of the shown TextViews with that id (0: every TextView). */
	static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out.
		if (v instanceof TextView && (id == 0 || v.getId() == id) && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}
}
