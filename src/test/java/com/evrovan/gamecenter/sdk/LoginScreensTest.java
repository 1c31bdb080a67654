/*
 * Exercises the game center SDK's sign-in screens as a game opens them, on top of SdkTestBase's
 * game activity, sdk, server accounts and events list. The class is also the SwitchUserListener
 * passed to sdk calls, so switch results land in events beside the loginSuccess and loginFail
 * entries. Most tests register accounts on StandInServer, call init() and start a login. They then
 * read the dialog's views by id through box and await results from request threads. Finally they
 * check events, saved account history, toasts, started intents and the float windows held by the
 * window manager.
 */
package com.evrovan.gamecenter.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.MD5;
import com.evrovan.gamecenter.sdk.views.FloatMenuBar;
import com.evrovan.gamecenter.sdk.views.FloatMenuIcon;
import com.evrovan.gamecenter.sdk.views.FloatSwitchView;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The sign-in screens as a game opens them: auto-login, the login dialog, third-party login, switch user, float menu. */
public class LoginScreensTest extends SdkTestBase implements SwitchUserListener {

	/**
	 * The latest dialog found by dialog(); view(String) searches only its window, so dialog() must
	 * run again after each new login screen opens.
	 */
	Dialog box;

	/** Auto-login with user saved without a password: the login dialog it opens; box is its dialog. */
	SogouLoginActivity loginDialog(String user) throws Exception {
		// The empty password is what makes auto-login fall back to the dialog, with user in its
		// name field.
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, user, ""));
		autoLogin();
		return dialog();
	}

	SogouLoginActivity dialog() throws Exception {
		SogouLoginActivity login = opened(SogouLoginActivity.class);
		box = ShadowDialog.getLatestDialog();
		return login;
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String id) {
		return (T) view(box.getWindow().getDecorView(), id);
	}

	/** A finger down and up on the same spot. */
	public static void tap(View v) {
		// Down and up share one timestamp and the point (5, 5), so no time or distance passes
		// between them.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	void type(String user, String pwd) {
		this.<EditText>view("sogou_game_sdk_login__username_et").setText(user);
		this.<EditText>view("sogou_game_sdk_login_passwd_et").setText(pwd);
	}

	boolean requested(String... parts) {
		// True only when a single recorded request contains every part; parts spread over
		// different requests do not count.
		return StandInServer.requests.stream().anyMatch(r -> asList(parts).stream().allMatch(r::contains));
	}

	/** The SDK's float windows now on screen. */
	public static List<View> floats() {
		// Keeps only the three float view types, in the window manager's order; openFloatMenu
		// relies on the icon coming before the bar.
		List<View> floats = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof FloatSwitchView || v instanceof FloatMenuIcon || v instanceof FloatMenuBar) {
				floats.add(v);
			}
		}
		return floats;
	}

	public void switchSuccess(int code, UserInfo user) {
		// Goes into the same events list as logins, so switch tests count both.
		events.add("switched " + code + " " + user.getUserId());
	}

	public void switchFail(int code, String message) {
		events.add("switchFail " + code);
	}

	@Test
	public void autoLoginScreenTellsEachStepThenCloses() throws Exception {
		register("player0", "pw");
		init();
		// Before any password is saved the screen shows the check text, then quick login. With the
		// MD5 of the password saved, it shows the account-login text instead. Both runs end with
		// the screen finishing, and two login results follow.
		assertEquals(asList("正在检查账号...", "正在快速登录...", "finished"), autoLoginSteps());
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player0", MD5.crypt("pw")));
		assertEquals(asList("正在检查账号...", "正在登录账号...", "finished"), autoLoginSteps());
		await("logins", () -> events.size() == 2);
	}

	/** login(), its screen created, then the texts it shows, one UI task at a time, until it closes. */
	List<String> autoLoginSteps() throws Exception {
		// Building SogouProgressDialog from the intent started() returns is what runs the screen
		// login() asked for.
		sdk.login(game, this);
		SogouProgressDialog screen = Robolectric.buildActivity(SogouProgressDialog.class, started()).create().get();
		TextView tips = (TextView) view(screen.getWindow().getDecorView(), "sogou_game_sdk_dialogview_text");
		List<String> seen = new ArrayList<String>(asList(tips.getText().toString()));
		// Runs one main-looper task per pass, sleeping 10 ms when idle so request threads can
		// answer, and records the tip each time it changes; a text set and replaced within one
		// task is missed. It stops when the screen finishes or after 1000 passes, and the last
		// entry says which.
		for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (!tips.getText().toString().equals(seen.get(seen.size() - 1))) {
				seen.add(tips.getText().toString());
			}
		}
		seen.add(screen.isFinishing() ? "finished" : "open");
		return seen;
	}

	@Test
	public void typedPasswordIsSentAsMd5AndSavedOnlyWhenRemembered() throws Exception {
		register("player1", "secret");
		register("player2", "secret2");
		init();
		SogouLoginActivity login = loginDialog("player1");
		assertEquals("player1", this.<EditText>view("sogou_game_sdk_login__username_et").getText().toString());
		type("player1", "secret");
		view("sogou_game_sdk_login_btn").performClick();
		await("login", () -> events.size() == 1);
		// The server must get the udid, the user name with SUFFIX added and SdkTest.md5 of the
		// password bytes, all in one request.
		assertTrue(requested("https://api.app.wan.evrovan.com/api/v1/login/passport", udid, "username=player1" + SUFFIX, "password=" + SdkTest.md5("secret".getBytes())));
		assertEquals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId()), events);
		assertEquals("player1" + SUFFIX, sdk.getCurrentUser());
		assertTrue(login.isFinishing());
		GameUtil.GameAccount saved = GameUtil.getUserHistory(game).get(0);
		// The newest history entry stores MD5.crypt of the password.
		assertEquals(asList(1, "player1" + SUFFIX, MD5.crypt("secret")), asList(saved.type, saved.name, saved.pwd));

		loginDialog("player2");
		type("player2", "secret2");
		// Clicking the remember button turns saving off: the newest entry keeps the name but an
		// empty password, while the first login, without that click, kept it.
		view("sogou_game_sdk_login_remeber_btn").performClick();
		view("sogou_game_sdk_login_btn").performClick();
		await("second login", () -> events.size() == 2);
		assertEquals("player2" + SUFFIX, sdk.getCurrentUser());
		saved = GameUtil.getUserHistory(game).get(0);
		assertEquals(asList("player2" + SUFFIX, ""), asList(saved.name, saved.pwd));
	}

	@Test
	public void dropDownLogsInASavedAccountOrTheGuest() throws Exception {
		register("player3", "pw3");
		init();
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player3", MD5.crypt("pw3")));
		loginDialog("player4");
		click(box.getWindow().getDecorView(), "选择");
		AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
		// The list holds the dialog's name, then older saved accounts, then the guest entry.
		assertEquals(asList("player4", "player3", "guest@game.example"), asList(shadowOf(accounts).getItems()));
		// Item 1 logs in player3 with its saved password.
		shadowOf(accounts).clickOnItem(1);
		await("login", () -> events.size() == 1);
		assertEquals("player3" + SUFFIX, sdk.getCurrentUser());

		sdk.loginout(game);
		loginDialog("player4");
		click(box.getWindow().getDecorView(), "选择");
		// Item 2 is the guest: the user becomes an express user and the newest history entry has
		// type 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await("guest login", () -> events.size() == 2);
		assertTrue(sdk.getUserInfo().isExpressUser());
		assertEquals("loginSuccess 0 " + sdk.getUserInfo().getUserId(), events.get(1));
		assertEquals("登录账号成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, GameUtil.getUserHistory(game).get(0).type);
	}

	@Test
	public void dialogRecoversPasswordRefusesEmptyFieldsRegistersAndCancels() throws Exception {
		init();
		SogouLoginActivity login = loginDialog("player5");
		// Forgot-password opens the browser on the recovery address.
		click(box.getWindow().getDecorView(), "忘记密码");
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://passport.example/u/findpass.do", browser.getDataString());

		// Empty fields are refused with a toast, and no login request is sent.
		type("", "");
		view("sogou_game_sdk_login_btn").performClick();
		await("toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("用户名或者密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(requested("/login/passport", udid));

		view("sogou_game_sdk_login_regist_btn").performClick();
		assertEquals(SogouRegActivity.class.getName(), started().getComponent().getClassName());

		// Backing out of the dialog reports loginFail 1 and finishes the login activity.
		box.onBackPressed();
		await("cancel", () -> events.equals(asList("loginFail 1")));
		assertTrue(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginFollowsTheServersPageToTheCallback() throws Exception {
		init();
		// Each row gives the 3rd query value, the button id part and the title; the renren
		// button's id uses rr.
		String[][] providers = { { "qq", "qq", "QQ登录" }, { "sina", "sina", "新浪微博登录" }, { "renren", "rr", "人人网登录" } };
		for (String[] p : providers) {
			SogouLoginActivity login = loginDialog("player6");
			view("sogou_game_sdk_login_" + p[1] + "_btn").performClick();
			SogouThirdLoginActivity third = opened(SogouThirdLoginActivity.class);
			assertEquals(p[2], ((TextView) view(third.getWindow().getDecorView(), "sogou_game_sdk_logo_text")).getText());
			WebView web = (WebView) view(third.getWindow().getDecorView(), "sogou_game_sdk_login_third_webview");
			await("login page", () -> shadowOf(web).getLastLoadedUrl() != null);
			String page = "https://api.gamecenter.example/3rd/login?3rd=" + p[0];
			assertEquals(page, shadowOf(web).getLastLoadedUrl());

			// What the WebView does: load the page, then follow its form to the callback address.
			WebViewClient client = shadowOf(web).getWebViewClient();
			client.onPageStarted(web, page, null);
			client.onPageFinished(web, page);
			String callback = "https://api.app.example/3rd/callback?3rd=" + p[0] + "&uid=u-" + p[0];
			// The client must take over the callback, load it itself and return true.
			assertTrue(client.shouldOverrideUrlLoading(web, callback));
			assertEquals(callback, shadowOf(web).getLastLoadedUrl());
			// Starting the callback page is what sends the login request; the user comes back as
			// uid@provider, e.g. u-qq@qq.
			client.onPageStarted(web, callback, null);
			// The answer comes on the request thread: the game's event first, then the dialog finishes.
			await("login", () -> sdk.isLogin() && events.size() > 0 && third.isFinishing() && login.isFinishing());

			assertEquals("u-" + p[0] + "@" + p[0], sdk.getCurrentUser());
			assertEquals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId()), events);
			events.clear();
			// Logging out makes the next provider's run start from a new dialog.
			sdk.loginout(game);
		}
	}

	// Error paths.

	/** A wrong password, a refused third-party login and a callback answered with no JSON: each tells the user and the game, the dialog stays open. */
	@Test
	public void refusedLoginsLeaveTheDialogOpen() throws Exception {
		register("player9", "pw9");
		init();
		SogouLoginActivity login = loginDialog("player9");
		// A wrong password gives loginFail 1002, clears the password field and leaves the button
		// clickable.
		type("player9", "wrong");
		view("sogou_game_sdk_login_btn").performClick();
		await("refusal", () -> events.size() == 1);
		assertEquals(asList("loginFail 1002"), events);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", this.<EditText>view("sogou_game_sdk_login_passwd_et").getText().toString());
		assertTrue(view("sogou_game_sdk_login_btn").isClickable());

		view("sogou_game_sdk_login_qq_btn").performClick();
		SogouThirdLoginActivity third = opened(SogouThirdLoginActivity.class);
		WebView web = (WebView) view(third.getWindow().getDecorView(), "sogou_game_sdk_login_third_webview");
		await("login page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// A callback with an empty uid closes the third-party screen with loginFail -2, and the
		// login dialog stays open.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.app.example/3rd/callback?3rd=qq&uid=", null);
		await("refusal", () -> third.isFinishing());
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing() || sdk.isLogin());
		assertEquals(asList("loginFail 1002", "loginFail -2"), events);

		view("sogou_game_sdk_login_qq_btn").performClick();
		SogouThirdLoginActivity page = opened(SogouThirdLoginActivity.class);
		WebView pageWeb = (WebView) view(page.getWindow().getDecorView(), "sogou_game_sdk_login_third_webview");
		// Starting the login page itself, whose answer has no JSON, fails the same way with a
		// second -2.
		shadowOf(pageWeb).getWebViewClient().onPageStarted(pageWeb, "https://api.app.example/3rd/login?3rd=qq", null);
		await("no JSON", () -> page.isFinishing());
		assertEquals(asList("loginFail 1002", "loginFail -2", "loginFail -2"), events);
		assertFalse(login.isFinishing() || sdk.isLogin());
	}

	/** Android brings the third-party screen back in a new process, where nothing the game set is left. */
	@Test
	public void thirdPartyScreenRestoredInANewProcessShowsItsProvider() throws Exception {
		init();
		loginDialog("player6");
		view("sogou_game_sdk_login_sina_btn").performClick();
		Intent intent = started();
		// Clearing the static mProvider leaves nothing the game set; the screen rebuilt from the
		// saved intent must still show the provider's title, so that title cannot come from
		// mProvider.
		Field provider = SogouThirdLoginActivity.class.getDeclaredField("mProvider");
		provider.setAccessible(true);
		provider.set(null, null);
		SogouThirdLoginActivity third = Robolectric.buildActivity(SogouThirdLoginActivity.class, intent).setup().get();
		assertEquals("新浪微博登录", ((TextView) view(third.getWindow().getDecorView(), "sogou_game_sdk_logo_text")).getText());
	}

	@Test
	public void switchUserFromTheDialog() throws Exception {
		register("player7", "pw7");
		init();
		// With no account saved, autoLogin signs in an express user.
		autoLogin();
		await("express login", () -> events.size() == 1);
		sdk.switchUser(game, this);
		// For an express user, switchUser first toasts a notice and then opens the login dialog;
		// logging in there reports switched 0.
		assertEquals("快注用户，请点击注册完善账号！", ShadowToast.getTextOfLatestToast());
		dialog();
		type("player7", "pw7");
		view("sogou_game_sdk_login_btn").performClick();
		await("switch", () -> events.size() == 2);
		assertEquals("switched 0 " + sdk.getUserInfo().getUserId(), events.get(1));
		assertEquals("player7" + SUFFIX, sdk.getCurrentUser());
		assertEquals("切换账号成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchFloatButtonOpensTheDialogAndGoesAway() throws Exception {
		init();
		autoLogin();
		await("express login", () -> events.size() == 1);
		sdk.switchUserFloat(game, this);
		// switchUserFloat adds one FloatSwitchView; clicking it opens the login dialog and removes
		// every float window.
		FloatSwitchView button = (FloatSwitchView) floats().get(0);
		view(button, "sogou_game_sdk_float_switch").performClick();
		SogouLoginActivity login = dialog();
		assertEquals(asList(), floats());
		// Backing out reports switchFail 1 through this listener.
		box.onBackPressed();
		await("cancel", () -> events.equals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId(), "switchFail 1")));
		assertTrue(login.isFinishing());

		// The float can be shown again, and hideSwitchUserFloat removes it.
		sdk.switchUserFloat(game, this);
		assertEquals(1, floats().size());
		sdk.hideSwitchUserFloat(game);
		assertEquals(asList(), floats());
	}

	@Test
	public void floatMenuForExpressAndNormalUsers() throws Exception {
		// The bar animates as its window root; Robolectric's stand-in animation runner cannot.
		ShadowView.setUseRealViewAnimations(true);
		try {
			register("player8", "pw8");
			init();
			autoLogin();
			await("express login", () -> events.size() == 1);
			FloatMenuBar bar = openFloatMenu();
			// An express user's menu offers the perfect-account item, which starts the
			// registration screen.
			view(bar, "sogou_game_sdk_float_menu_perfect_account").performClick();
			assertEquals(SogouRegActivity.class.getName(), started().getComponent().getClassName());
			sdk.hideFloatMenu(game);
			assertEquals(asList(), floats());

			// Saving player8 with its password and then logging out makes the next login a normal
			// one; launching the progress screen runs it.
			GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player8", MD5.crypt("pw8")));
			sdk.loginout(game, this);
			launch(SogouProgressDialog.class);
			await("login", () -> events.size() == 2);
			bar = openFloatMenu();
			// A normal user's menu has no perfect-account item; forum shows a toast and customer
			// service starts the feedback screen.
			assertNull(view(bar, "sogou_game_sdk_float_menu_perfect_account"));
			view(bar, "sogou_game_sdk_float_menu_forum").performClick();
			assertEquals("论坛开发中...", ShadowToast.getTextOfLatestToast());
			view(bar, "sogou_game_sdk_float_menu_customer_service").performClick();
			assertEquals(SogouFeedBackActivity.class.getName(), started().getComponent().getClassName());
			sdk.hideFloatMenu(game);
			assertEquals(asList(), floats());
		} finally {
			// Turned back off in finally, so later tests keep Robolectric's default.
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	/** showFloatMenu, then a tap on the icon: the bar it opens, on the icon's left as the icon starts at the right edge. */
	FloatMenuBar openFloatMenu() {
		// showFloatMenu(game, false) shows only the icon; the tap adds the bar as the second
		// float.
		sdk.showFloatMenu(game, false);
		assertEquals(1, floats().size());
		tap(floats().get(0));
		assertEquals(2, floats().size());
		FloatMenuBar bar = (FloatMenuBar) floats().get(1);
		// Measuring with UNSPECIFIED gives the bar's natural width. Its window x must equal the
		// icon's x minus that width: an icon at 1000 and a bar 300 wide put the bar at 700.
		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(((WindowManager.LayoutParams) floats().get(0).getLayoutParams()).x - bar.getMeasuredWidth(),
				((WindowManager.LayoutParams) bar.getLayoutParams()).x);
		return bar;
	}
}
