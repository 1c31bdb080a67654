/*
 * Walks a game activity through the SDK's sign-in paths against StandInServer: auto-login with a
 * saved account that has no password, a third-party web login, a switch to a typed account, the
 * float switch button and the float menu. The web login is completed by calling the
 * WebViewClient's page and callback events by hand. This test class is the SwitchUserListener
 * passed to switchUser and switchUserFloat, so switch results print here, while init and login
 * results land in the game's got list. Stages build on each other: the logged-in user, saved
 * history and float windows carry over to the next.
 */
package com.example;

import static com.evrovan.gamecenter.sdk.LoginScreensTest.floats;
import static com.evrovan.gamecenter.sdk.LoginScreensTest.tap;
import static com.evrovan.gamecenter.sdk.SdkTestBase.await;
import static com.evrovan.gamecenter.sdk.SdkTestBase.launch;
import static com.evrovan.gamecenter.sdk.SdkTestBase.opened;
import static com.evrovan.gamecenter.sdk.SdkTestBase.started;
import static com.evrovan.gamecenter.sdk.SdkTestBase.view;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.evrovan.gamecenter.sdk.SdkTestBase;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouLoginActivity;
import com.evrovan.gamecenter.sdk.SogouProgressDialog;
import com.evrovan.gamecenter.sdk.SogouThirdLoginActivity;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The SDK's sign-in screens opened by a game (SdkStart.Game), against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreensStart implements SwitchUserListener {

	/**
	 * Called with the switch result; a null user would throw here because its id is read.
	 */
	public void switchSuccess(int code, UserInfo user) {
		System.out.println("   switchSuccess(" + code + ", user " + user.getUserId() + ")");
	}

	public void switchFail(int code, String message) {
		System.out.println("   switchFail(" + code + ", " + message + ")");
	}

	/** The login dialog the SDK started; its box is the latest dialog. */
	static ActivityController<SogouLoginActivity> loginDialog() throws Exception {
		// Builds the login activity from the Intent returned by started(), so the SDK must already
		// have asked for it. The printed user name field shows what the dialog prefilled.
		ActivityController<SogouLoginActivity> c = Robolectric.buildActivity(SogouLoginActivity.class, started()).setup();
		System.out.println("   user name field: " + ((EditText) box("sogou_game_sdk_login__username_et")).getText());
		return c;
	}

	static View box(String id) {
		// Searches the latest dialog instead of the activity window, because the login box is
		// drawn in a dialog; whichever dialog opened last is the one searched.
		return view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}

	/** A float window at its own size (the window manager here lays none out), saved as a PNG. */
	static void screen(View window, String name) throws Exception {
		// UNSPECIFIED lets the float window take its natural size. Host.screen then keeps that
		// size because width and height are already positive, instead of falling back to 480 by
		// 800.
		window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		Host.screen(window, name);
	}

	static void lastRequest(String path) {
		// reduce((a, b) -> b) keeps the last request containing path; nothing is printed when none
		// matches.
		StandInServer.requests.stream().filter(r -> r.contains(path)).reduce((a, b) -> b).ifPresent(r -> System.out.println("   server: " + r));
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(1001, "game-key");
		SdkTestBase.register("player1", "secret");
		SogouGamePlatform sdk = SogouGamePlatform.getInstance();
		ShadowView.setUseRealViewAnimations(true);

		Host.step("game starts: init");
		SdkStart.Game game = Robolectric.buildActivity(SdkStart.Game.class).setup().get();
		// Init counts as done once got holds one entry, the init callback.
		await("init", () -> game.got.size() == 1);

		Host.step("login with a saved account that has no password: the auto-login screen");
		// The saved account has an empty password, the case this step's label names.
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player1", ""));
		sdk.login(game, game);
		SogouProgressDialog progress = launch(SogouProgressDialog.class);
		Host.screen(progress, "login-1-auto-login");

		Host.step("it opens the login dialog; QQ login");
		ActivityController<SogouLoginActivity> dialog = loginDialog();
		Host.screen(dialog.get(), "login-2-dialog");
		box("sogou_game_sdk_login_qq_btn").performClick();
		SogouThirdLoginActivity third = opened(SogouThirdLoginActivity.class);
		WebView web = (WebView) view(third.getWindow().getDecorView(), "sogou_game_sdk_login_third_webview");
		await("login page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String page = shadowOf(web).getLastLoadedUrl();
		System.out.println("   page from the server: " + page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView renders nothing, so the page lifecycle is driven here by calling the
		// client's callbacks with the URL it was asked to load.
		client.onPageStarted(web, page, null);
		client.onPageFinished(web, page);
		Host.screen(third, "login-3-third");
		String callback = "https://api.app.example/3rd/callback?3rd=qq&uid=u1";
		System.out.println("   the page's form goes to " + callback);
		// Passing the callback URL to the client stands in for the page's form submit; the
		// client's reaction is what completes the login.
		client.shouldOverrideUrlLoading(web, callback);
		client.onPageStarted(web, callback, null);
		SogouLoginActivity shown = dialog.get();
		// Both conditions are required: got reaching 2 means the login result arrived, and the
		// dialog must also be finishing.
		await("third login", () -> game.got.size() == 2 && shown.isFinishing());
		System.out.println("   getCurrentUser: " + sdk.getCurrentUser() + "; screens finishing: " + third.isFinishing() + " " + shown.isFinishing());
		// Ends the first dialog's lifecycle before switchUser opens a new one.
		dialog.pause().stop().destroy();

		Host.step("switchUser: the dialog again, player1 / secret typed, remember password on");
		sdk.switchUser(game, this);
		dialog = loginDialog();
		((EditText) box("sogou_game_sdk_login__username_et")).setText("player1");
		((EditText) box("sogou_game_sdk_login_passwd_et")).setText("secret");
		box("sogou_game_sdk_login_btn").performClick();
		// Waits on the current user rather than got, because switch results go to this listener,
		// not to the game.
		await("switch", () -> "player1@gamecenter.example".equals(sdk.getCurrentUser()));
		lastRequest("/login/passport");
		GameUtil.GameAccount saved = GameUtil.getUserHistory(game).get(0);
		// get(0) reads the first history entry, which is expected to be the account just typed
		// with remember password on.
		System.out.println("   saved: " + saved.name + " " + saved.pwd + "; toast: " + ShadowToast.getTextOfLatestToast());
		dialog.pause().stop().destroy();

		Host.step("switchUserFloat: the float button");
		sdk.switchUserFloat(game, this);
		screen(floats().get(0), "login-4-switch-float");
		view(floats().get(0), "sogou_game_sdk_float_switch").performClick();
		SogouLoginActivity switching = loginDialog().get();
		// The count shows whether the float button stays while the login dialog is up.
		System.out.println("   float windows while the dialog shows: " + floats().size());
		// Back on the latest dialog cancels the switch; the wait then needs the activity to be
		// finishing.
		ShadowDialog.getLatestDialog().onBackPressed();
		await("cancel", () -> switching.isFinishing());

		Host.step("showFloatMenu, a tap on its icon");
		sdk.showFloatMenu(game, false);
		tap(floats().get(0));
		// After the tap the menu bar is the second float window, index 1, next to the icon at
		// index 0.
		View bar = floats().get(1);
		screen(bar, "login-5-float-menu");
		view(bar, "sogou_game_sdk_float_menu_forum").performClick();
		System.out.println("   forum: " + ShadowToast.getTextOfLatestToast());
		view(bar, "sogou_game_sdk_float_menu_customer_service").performClick();
		System.out.println("   customer service starts " + started().getComponent().getShortClassName());

		Host.step("hideFloatMenu");
		sdk.hideFloatMenu(game);
		// The printed count shows what hideFloatMenu left behind.
		System.out.println("   float windows: " + floats().size());
	}
}
