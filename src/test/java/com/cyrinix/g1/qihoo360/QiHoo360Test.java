/*
 * Runs the 360 channel game activity against StandInServer and drives the SDK's ContainerActivity
 * screens by hand. Server answers arrive on worker threads, so await() alternates sleeping with
 * running the main looper until a condition holds. open() turns the next started intent into a
 * created screen, and press() fills its field and clicks a labelled button. Tests then check
 * toasts, intent extras, the recorded server requests and the libgame log.
 */
package com.cyrinix.g1.qihoo360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyrinix.g1.GameTestBase;
import com.cyrinix.g1.channel.QiHoo360Util;
import com.example.standin.StandInServer;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The 360 channel build, started as the host starts it, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class QiHoo360Test extends GameTestBase {

	/**
	 * Toast text shown when a server answer cannot be parsed; tests check whether it appeared.
	 */
	static final String FORMAT_ERROR = "严重错误！！接口返回数据格式错误！！";
	g1 game;

	@Before
	public void start() throws Exception {
		resetSingleton(QiHoo360Util.class, "util");
		// Requests from earlier tests are dropped, so index 0 is this test's first request.
		StandInServer.start();
		StandInServer.requests.clear();
		game = Robolectric.buildActivity(g1.class).setup().get();
	}

	/** Runs the UI thread until done holds (the server answers on worker threads), 5 s at most. */
	public static void await(Callable<Boolean> done) throws Exception {
		// Up to 500 checks 10 ms apart; on timeout it returns without failing, and the caller's
		// own assertion reports the problem.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Creates the SDK screen the game started, as Android would. */
	public static ContainerActivity open() throws Exception {
		// peek only waits for the intent; getNextStartedActivity then consumes it, so each open()
		// takes a different screen.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Types name into the screen's field, if it has one, and presses the button labelled label. */
	public static void press(ContainerActivity screen, String name, String label) {
		// Looks only at the direct children of the screen's root layout: every EditText gets name
		// and every button whose text equals label is clicked, in child order.
		ViewGroup views = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < views.getChildCount(); i++) {
			View view = views.getChildAt(i);
			if (view instanceof EditText) {
				((EditText) view).setText(name);
			} else if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
				view.performClick();
			}
		}
	}

	static String awaitNativeCall() throws Exception {
		// Waits for the first libgame call, then returns the whole log.
		await(() -> !nativeCalls().isEmpty());
		return nativeCalls();
	}

	static String login(String name) throws Exception {
		QiHoo360Util.showLoginJNI();
		press(open(), name, "登录");
		return awaitNativeCall();
	}

	@Test
	public void loginTradesTheCodeForATokenThenTheUser() throws Exception {
		// The uid must be all digits. Request 0 trades the typed code for a token at the channel's
		// token address with the app key; request 1 fetches the user.
		assertTrue(login("alice").matches("libgame showLoginFinishedJNI\\(\\{\"uid\":\"\\d+\"\\}\\)\n"));
		String token = StandInServer.requests.get(0);
		assertTrue(token.contains("https://pay.game.example:8081/ServerList/qiHoo360/token {") && token.contains("code=alice") && token.contains("app_key=YOUR_360_APP_KEY"));
		assertTrue(StandInServer.requests.get(1).contains("/user {"));
	}

	@Test
	public void emptyCodeOrBadAnswerFailsTheLogin() throws Exception {
		QiHoo360Util.showLoginJNI();
		// An empty code fails with a toast before any request is sent.
		press(open(), "", "登录");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		QiHoo360Util.showLoginJNI();
		// A non-JSON answer gives the format error and then the login failure; neither case
		// reaches libgame or the server.
		open().answer("<html>");
		assertTrue(ShadowToast.showedToast(FORMAT_ERROR));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", nativeCalls());
		assertTrue(StandInServer.requests.isEmpty());
	}

	@Test
	public void invalidUserReportsLoginFailure() throws Exception {
		// Calls the user-info task directly with the token "expired"; the refusal must reach both
		// libgame and the toast.
		QihooUserInfoTask.newInstance().doRequest(game, "expired", Matrix.getAppKey(game), QiHoo360Util.sharedUtil());
		assertEquals("libgame showLoginFinishedJNI(登录失败)\n", awaitNativeCall());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchSignalsNativeCodeAndPayGoesAsTheNewUser() throws Exception {
		login("alice");
		clearLog();
		// changeUser opens a login screen; the new login is reported to libgame as
		// switchUserJNI(ok) rather than as a login.
		QiHoo360Util.changeUser();
		press(open(), "bob", "登录");
		assertEquals("libgame switchUserJNI(ok)\n", awaitNativeCall());
		QiHoo360Util.showPayJNI("{\"money\":6}");
		// Later pay intents carry the new user's name.
		assertEquals("bob", open().getIntent().getStringExtra("app_user_name"));
	}

	@Test
	public void payRefreshesTheTokenThenOpensThePayScreen() throws Exception {
		login("alice");
		QiHoo360Util.showPayJNI("{\"money\":6,\"serverneed2\":\"s1\"}");
		ContainerActivity screen = open();
		Bundle pay = screen.getIntent().getExtras();
		// Request 2, after the two login requests, refreshes the token. money 6 becomes amount
		// "600", a hundredfold; serverneed2 goes into app_ext_1, and function_code is 2 for this
		// pay screen.
		assertTrue(StandInServer.requests.get(2).contains("grant_type=refresh_token"));
		assertEquals(2, pay.getInt("function_code"));
		assertEquals("600", pay.getString("amount"));
		assertEquals("s1", pay.getString("app_ext_1"));
		// Pressing the pay button must not produce the format-error toast.
		press(screen, "", "支付");
		assertFalse(ShadowToast.showedToast(FORMAT_ERROR));
	}

	@Test
	public void aPayWhoseRefreshTokenIsSpentFails() throws Exception {
		login("alice");
		QiHoo360Util.showPayJNI("{\"money\":6}");
		// Two pays in a row use the same refresh token; one finds it spent and toasts the failure.
		// Only one pay screen is started: after open() takes it, none is left.
		QiHoo360Util.showPayJNI("{\"money\":6}");
		await(() -> ShadowToast.showedToast("支付失败"));
		assertTrue(ShadowToast.showedToast("支付失败"));
		open();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void quitScreenAnswerDecidesWhetherTheGameEnds() throws Exception {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The continue button only toasts button id 0 with its label; the game keeps running and
		// libgame gets no call.
		press(open(), "", "继续游戏");
		assertEquals("按钮标识：0，按钮描述:继续游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
		assertEquals("", nativeCalls());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The exit button finishes the activity and ends the director; destroy(), once the looper
		// runs, kills the process.
		press(open(), "", "退出游戏");
		assertTrue(game.isFinishing());
		assertEquals("libgame endDirectorJNI()\n", nativeCalls());
		QiHoo360Util.sharedUtil().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
