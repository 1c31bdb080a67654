/*
 * Drives a game activity under Robolectric through scripted login, account, logout, pay and quit
 * dialogs. It calls the channel utility's JNI entry points directly, as native code would, and
 * answers each dialog with a button click. Between stages, Host.step runs queued work and prints
 * progress, and Host.screen saves the dialog as a PNG. Order matters because every click answers
 * whichever alert dialog is latest, so each step must open its dialog before the click that
 * answers it.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cyrinix.g1.GameTestBase;
import com.cyrinix.g1.channel.DuoKuUtil;
import com.cyrinix.g1.duoku.g1;
import com.duoku.platform.DkPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts the DuoKu build as Android does and makes the calls that native code makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDuoKuStart {

	/**
	 * Opens the login dialog and saves it, then types a user name into the dialog's custom view
	 * and confirms. The cast only holds while that view is itself an EditText.
	 */
	static void login(g1 game, String shot) throws Exception {
		DuoKuUtil.showLoginJNI();
		Host.screen(game, shot);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("player");
		GameTestBase.click(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void run() throws Exception {
		g1 game = Robolectric.buildActivity(g1.class).setup().get();
		DkPlatform sdk = DkPlatform.getInstance();
		Host.step("started: SDK initialised");
		System.out.println("   app id " + sdk.settings.appId + ", key " + sdk.settings.appKey + ", orientation " + sdk.screenOrientation);
		Host.screen(game, "duoku-1-game");

		Host.step("showLoginJNI, account typed");
		login(game, "duoku-2-login");

		Host.step("enterUserManagerJNI, 注销");
		DuoKuUtil.enterUserManagerJNI("");
		Host.screen(game, "duoku-3-account");
		GameTestBase.click(AlertDialog.BUTTON_NEGATIVE);
		// Runs any main-thread tasks scheduled within the next second, so work delayed by the
		// negative click completes before the next login opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Host.step("showLoginJNI again");
		login(game, "duoku-4-login");

		Host.step("logoutJNI, 否");
		DuoKuUtil.logoutJNI("");
		Host.screen(game, "duoku-5-logout");
		// The two logout calls below are answered once with each button, so both outcomes of the
		// logout dialog are exercised.
		GameTestBase.click(AlertDialog.BUTTON_POSITIVE);
		Host.step("logoutJNI, 是");
		DuoKuUtil.logoutJNI("");
		GameTestBase.click(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Host.step("showPayJNI, 返回游戏");
		DuoKuUtil.showPayJNI("{\"money\":6,\"serverneed2\":\"s1\"}");
		Host.screen(game, "duoku-6-pay");
		System.out.println("   " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GameTestBase.click(AlertDialog.BUTTON_POSITIVE);

		Host.step("back key: quit dialog, 是");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.screen(game, "duoku-7-quit");
		GameTestBase.click(AlertDialog.BUTTON_NEGATIVE);
		Host.step("quit pressed");
		System.out.println("   finishing: " + game.isFinishing());
	}
}
