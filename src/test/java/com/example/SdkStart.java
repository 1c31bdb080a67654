/*
 * Exercises the platform singleton's basic calls from a minimal game activity against
 * StandInServer: init in onCreate, auto-login, the pay screen, setSid, both logout forms and
 * onTerminate. Game records every callback in got in arrival order, and the test waits on its
 * size, so each threshold counts all callbacks since start. The other example classes reuse the
 * nested Game, either by launching it or by subclassing it.
 */
package com.example;

import static com.evrovan.gamecenter.sdk.SdkTestBase.await;
import static com.evrovan.gamecenter.sdk.SdkTestBase.launch;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.PayScreensTest;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.SogouProgressDialog;
import com.evrovan.gamecenter.sdk.bean.SogouAppInfo;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.InitCallbackListener;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A game that uses the game-center SDK, started as Android does, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkStart {

	/** The game's activity: initialises the SDK in onCreate and prints each callback it gets. */
	public static class Game extends Activity implements InitCallbackListener, LoginCallbackListener, PayCallbackListener {
		/**
		 * Filled by every callback through print. The tests read its size as a progress counter,
		 * so a callback that skipped print would stall their waits.
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			SogouAppInfo info = new SogouAppInfo();
			info.gid = 1001;
			info.appKey = "game-key";
			info.gameName = "g1";
			// init starts in onCreate, so building the activity with setup() already begins it;
			// the activity itself is the listener.
			SogouGamePlatform.getInstance().init(this, info, this);
		}

		/**
		 * Package-private so subclasses in this package, such as RegisterStart.Game, report
		 * through the same list.
		 */
		void print(String callback) {
			got.add(callback);
			System.out.println("   " + callback);
		}

		public void initSuccess() {
			print("initSuccess()");
		}

		public void initFail(int code, String msg) {
			print("initFail(" + code + ", " + msg + ")");
		}

		public void loginSuccess(int code, UserInfo user) {
			print("loginSuccess(" + code + ", user " + user.getUserId() + ", session " + user.getSessionKey() + ")");
		}

		public void loginFail(int code, String message) {
			print("loginFail(" + code + ", " + message + ")");
		}

		public void paySuccess(String orderId, String appData) {
			print("paySuccess(" + orderId + ", " + appData + ")");
		}

		public void payFail(int code, String orderId, String appData) {
			print("payFail(" + code + ", " + orderId + ", " + appData + ")");
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(1001, "game-key");
		SogouGamePlatform sdk = SogouGamePlatform.getInstance();

		Host.step("game starts: init");
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		// Init counts as done once got holds one entry.
		await("init", () -> game.got.size() == 1);
		System.out.println("   card amounts: " + Arrays.toString(Constants.amountMap.get(1)));

		Host.step("login: the auto-login screen");
		sdk.login(game, game);
		SogouProgressDialog progress = launch(SogouProgressDialog.class);
		Host.screen(progress, "sdk-1-auto-login");
		await("login", () -> game.got.size() == 2);
		System.out.println("   getCurrentUser: " + sdk.getCurrentUser());

		Host.step("pay when logged in: the pay screen");
		Map<String, Object> order = PayScreensTest.order();
		// app_data is set so the pay callbacks report order-1 back as appData.
		order.put("app_data", "order-1");
		sdk.pay(game, order, game);
		SogouPayActivity pay = launch(SogouPayActivity.class);
		Host.screen(pay, "sdk-2-pay");
		pay.onBackPressed();

		Host.step("setSid(3)");
		sdk.setSid(3);
		// Searches the whole request log for a login record carrying sid=3, the value just set.
		await("login record", () -> StandInServer.requests.stream().anyMatch(r -> r.contains("login/record") && r.contains("sid=3")));
		System.out.println("   server: " + StandInServer.requests.get(StandInServer.requests.size() - 1));

		Host.step("loginout(ctx)");
		// loginout(ctx) runs inside the print, so isLogin is read right after it returns.
		System.out.println("   returns " + sdk.loginout(game) + ", isLogin " + sdk.isLogin());

		Host.step("pay when logged out");
		sdk.pay(game, order, game);
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());

		Host.step("loginout(ctx, listener): back to the auto-login screen");
		sdk.loginout(game, game);
		launch(SogouProgressDialog.class);
		// The threshold is cumulative: 5 covers init, the first login, any results from the pay
		// and logout steps, and this new login.
		await("login again", () -> game.got.size() == 5);
		Host.step("onTerminate");
		sdk.onTerminate();
		System.out.println("   isLogin " + sdk.isLogin());
	}
}
