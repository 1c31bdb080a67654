package com.example;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cyrinix.g1.channel.QiHoo360Util;
import com.cyrinix.g1.qihoo360.QiHoo360Test;
import com.cyrinix.g1.qihoo360.g1;
import com.example.standin.StandInServer;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts the 360 build as Android does, with the stand-in game server, and makes native code's calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game360Start {

	/** Creates the SDK screen the game opened, saves it, types name and presses label. */
	static ContainerActivity answer(String shot, String name, String label) throws Exception {
		ContainerActivity screen = QiHoo360Test.open();
		Host.screen(screen, shot);
		QiHoo360Test.press(screen, name, label);
		return screen;
	}

	/** Waits for the next toast (the game server answers on worker threads) and prints it. */
	static void toast() throws Exception {
		// The count is taken before waiting, so that an older toast is not mistaken for the new
		// one.
		int shown = ShadowToast.shownToastCount();
		QiHoo360Test.await(() -> ShadowToast.shownToastCount() > shown);
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		g1 game = Robolectric.buildActivity(g1.class).setup().get();
		Host.step("started: SDK joined, app key " + Matrix.getAppKey(game));
		Host.screen(game, "360-1-game");

		Host.step("showLoginJNI, nothing typed");
		QiHoo360Util.showLoginJNI();
		answer("360-2-login", "", "登录");
		toast();

		Host.step("showLoginJNI, alice: code, token, user");
		QiHoo360Util.showLoginJNI();
		answer("360-3-login", "alice", "登录");
		toast();

		Host.step("changeUser, bob");
		QiHoo360Util.changeUser();
		answer("360-4-switch", "bob", "登录");
		toast();

		Host.step("showPayJNI: token refresh, pay screen, 支付");
		QiHoo360Util.showPayJNI("{\"money\":6,\"serverneed2\":\"s1\"}");
		// The extras are read from the pay screen's intent, the one built from the JSON passed to
		// showPayJNI.
		Bundle pay = answer("360-5-pay", "", "支付").getIntent().getExtras();
		System.out.println("   amount " + pay.getString("amount") + " fen, app_ext_1 " + pay.getString("app_ext_1")
				+ ", user " + pay.getString("app_user_name") + " " + pay.getString("qihoo_user_id"));
		// The list holds every request made since the server started, including the logins and the
		// token refresh.
		for (String request : StandInServer.requests) {
			System.out.println("   server got: " + request);
		}

		Host.step("back key: quit screen, 退出游戏");
		// Only the key-down event is sent; it opens the quit screen answered below.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("360-6-quit", "", "退出游戏");
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("   game finishing: " + game.isFinishing());
		Host.step("done");
		StandInServer.stop();
	}
}
