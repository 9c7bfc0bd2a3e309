/*
 * Drives LoginChoiceActivity, LoginActivity, RegisterActivity and FeedbackActivity through
 * Robolectric by typing into their EditTexts and clicking their buttons. After each action it
 * checks field shake animations, toasts, the login fields in Values, the user info file and the
 * requests the server recorded per endpoint. The server is one static instance per sandbox and
 * keeps earlier requests, so each check counts an endpoint's requests before the action and
 * compares afterwards. Replies arrive off the main thread and are awaited with
 * ShowServerFixture.idleUntil, which runs the main looper. @Before repeats start-up steps, and
 * @After resets the login state so one test's login does not reach the next.
 */
package com.lantatix.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lantatix.ShowServerFixture;
import com.lantatix.util.FileUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;

import xxoo.xxoo.show.R;

/** The way into an account (choice, login, register) and feedback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	static {
		// Runs at class load, so show.host names the server before any test code can load
		// UrlValues.
		ShowServerFixture.host();
	}

	@Before
	public void startAsTheAppDoes() {
		// The activities are built directly rather than launched, so the screen size and the app's
		// files are prepared here before any of them is created.
		Util.loadScreenSize(RuntimeEnvironment.getApplication());
		FileUtil.createAppResFiles();
	}

	@After
	public void logOut() {
		// These are the logged-out values that other tests assert against (USER_ID 1, empty
		// nickname); deleting the user file also drops the saved login.
		Values.IS_LOGIN = false;
		Values.USER_ID = 1;
		Values.USER_NICKNAME = "";
		new File(Values.USER_INFO_FILE).delete();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the next one;
	 * the activity is built with that same intent so its extras reach onCreate.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A count, not a content check: callers take it before an action and compare after, because
	 * requests from earlier tests stay recorded.
	 */
	private static int sent(String endpoint) {
		return ShowServerFixture.server().received(endpoint).size();
	}

	/** The text of the ToastView shown after the first {@code shown} toasts. */
	private static String toastView(int shown) {
		// Waits up to 5 s for more than shown toasts, then reads the text of the toast's view,
		// trimmed; null when none came. Example: toastView(1) after one earlier toast waits for
		// the second.
		return ShowServerFixture.idleUntil(() -> ShadowToast.shownToastCount() > shown, 5000)
				? ((TextView) ShadowToast.getLatestToast().getView()).getText().toString().trim() : null;
	}

	/** LoginChoiceActivity opens LoginActivity; the login as a user types it. */
	private static LoginActivity login(String name, String pwd) {
		LoginChoiceActivity choice = Robolectric.buildActivity(LoginChoiceActivity.class).setup().get();
		choice.findViewById(R.id.login_btn).performClick();
		LoginActivity login = next(choice, LoginActivity.class);
		type(login, R.id.edit_username, name);
		type(login, R.id.edit_userpwd, pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInShakesEmptyFieldsShowsTheServersRefusalAndClosesBothScreensOnSuccess() throws Exception {
		LoginChoiceActivity choice = Robolectric.buildActivity(LoginChoiceActivity.class).setup().get();
		choice.findViewById(R.id.login_btn).performClick();
		// Peeked, not taken, so next() can still consume it; it is kept to hand LoginActivity's
		// result back to choice at the end.
		Intent toLogin = shadowOf(choice).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(choice, LoginActivity.class);
		int before = sent("checkUser");

		// With the name empty, the click only shakes the name field; with a name but no password,
		// the password field shakes.
		login.findViewById(R.id.login_btn).performClick();
		assertNotNull(login.findViewById(R.id.edit_username).getAnimation());
		type(login, R.id.edit_username, "mei");
		login.findViewById(R.id.login_btn).performClick();
		assertNotNull(login.findViewById(R.id.edit_userpwd).getAnimation());
		// Neither incomplete form reached the server: the checkUser count is unchanged.
		assertEquals(before, sent("checkUser"));

		type(login, R.id.edit_userpwd, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password gets the server's refusal as a toast once the reply is handled, and the
		// login state stays false.
		assertTrue(ShowServerFixture.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals("帐号或者密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Values.IS_LOGIN);

		type(login, R.id.edit_userpwd, "mei123");
		login.findViewById(R.id.login_btn).performClick();
		// The correct password ends with the screen finishing; the Values fields and the user file
		// are filled by then.
		assertTrue(ShowServerFixture.idleUntil(login::isFinishing, 5000));
		assertTrue(Values.IS_LOGIN);
		assertEquals(2, Values.USER_ID);
		assertEquals("小美", Values.USER_NICKNAME);
		assertEquals("登录成功", toastView(1));
		assertEquals("mei", FileUtil.getParameterValue(Values.USER_INFO_FILE, "User", "name"));
		// A pwd entry is written, but it must not hold the typed password.
		assertFalse("no password on disk", "mei123".equals(FileUtil.getParameterValue(Values.USER_INFO_FILE, "User", "pwd")));
		assertEquals("小美", FileUtil.getParameterValue(Values.USER_INFO_FILE, "User", "nickname"));
		assertEquals("2", FileUtil.getParameterValue(Values.USER_INFO_FILE, "User", "id"));

		// LoginActivity returns result code 100; handing it back to choice makes choice finish as
		// well.
		assertEquals(100, shadowOf(login).getResultCode());
		shadowOf(choice).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(choice.isFinishing());
	}

	@Test
	public void registerRefusesEachBadInputRegistersANewNameThatThenLogsInAndRefusesATakenName() {
		LoginChoiceActivity choice = Robolectric.buildActivity(LoginChoiceActivity.class).setup().get();
		choice.findViewById(R.id.reg_btn).performClick();
		RegisterActivity reg = next(choice, RegisterActivity.class);
		int before = sent("addUser");
		// name, nickname, password, again -> the field that shakes
		String[][] bad = { { "rose5", "玫瑰", "rose123", "rose123" }, { "rose66", "玫", "rose123", "rose123" },
				{ "rose66", "玫瑰", "rose1", "rose1" }, { "rose66", "玫瑰", "rose123", "rose124" } };
		// Row i of bad breaks only the rule whose field is shaken[i]; every row differs from the
		// values accepted later (rose66, 玫瑰, rose123, rose123) in one field.
		int[] shaken = { R.id.edit_username, R.id.edit_usernickname, R.id.edit_userpwd, R.id.edit_userpwd1 };
		int[] fields = { R.id.edit_username, R.id.edit_usernickname, R.id.edit_userpwd, R.id.edit_userpwd1 };
		for (int i = 0; i < bad.length; i++) {
			for (int f = 0; f < fields.length; f++) {
				type(reg, fields[f], bad[i][f]);
				// Clearing each animation before the click means an animation found afterwards
				// came from this click alone.
				reg.findViewById(fields[f]).clearAnimation();
			}
			reg.findViewById(R.id.reg_btn).performClick();
			assertNotNull("rule " + i, reg.findViewById(shaken[i]).getAnimation());
		}
		// No bad row was sent: the addUser count is still the one taken at the start.
		assertEquals(before, sent("addUser"));

		// Changing only the repeat password turns row 3 into the accepted values.
		type(reg, R.id.edit_userpwd1, "rose123");
		reg.findViewById(R.id.reg_btn).performClick();
		assertEquals("注册成功!", toastView(0));
		assertTrue(reg.isFinishing());
		// Index before is the first addUser recorded in this test.
		Map<String, String> got = ShowServerFixture.server().received("addUser").get(before);
		assertEquals("rose66", got.get("userName"));
		assertEquals("玫瑰", got.get("userNickname"));

		LoginActivity login = login("rose66", "rose123");
		assertTrue(ShowServerFixture.idleUntil(login::isFinishing, 5000));
		assertTrue(Values.IS_LOGIN);
		assertEquals("玫瑰", Values.USER_NICKNAME);

		// Counting toasts first lets toastView wait for the refusal of the taken name; the screen
		// stays open after it.
		int shown = ShadowToast.shownToastCount();
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[] taken = { "rose66", "玫瑰花", "other12", "other12" };
		for (int f = 0; f < fields.length; f++) {
			type(reg, fields[f], taken[f]);
		}
		reg.findViewById(R.id.reg_btn).performClick();
		assertEquals("注册失败,用户名已经存在", toastView(shown));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void feedbackRefusesShortTextAndSendsLongerTextWithTheUserId() {
		// The feedback request carries Values.USER_ID as its id.
		Values.USER_ID = 2;
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int before = sent("feedback");
		type(fb, R.id.edit_user_comment, "太慢了");
		fb.findViewById(R.id.ok).performClick();
		// The short text is refused without a request, and the toast is there at once, with no
		// looper run.
		assertEquals("最少输入5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());

		type(fb, R.id.edit_user_comment, "视频加载太慢了");
		fb.findViewById(R.id.ok).performClick();
		assertEquals("感谢您的参与", ShadowToast.getTextOfLatestToast());
		// The thanks toast comes at once while the request lands later, so the test waits for the
		// count to grow.
		assertTrue(ShowServerFixture.idleUntil(() -> sent("feedback") > before, 5000));
		// Map.of compares the whole map, so the request holds exactly these two fields.
		assertEquals(Map.of("id", "2", "comment", "视频加载太慢了"),
				ShowServerFixture.server().received("feedback").get(before));
	}
}
