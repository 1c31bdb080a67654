/*
 * Starts the 91 build's game activity step by step and makes the JNI calls that native code would
 * make: login, user center, pay, four panels, the pause page and the exit. Each SDK dialog is
 * answered through press(), and toasts and the finishing state are printed. No server is started
 * here.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cyrinix.g1.android91.g1;
import com.cyrinix.g1.channel.ChannelAndroid91Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the 91 build as Android does and makes the calls that native code makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game91Start {

	/**
	 * Clicks the given button of the newest dialog; if no dialog has been shown, the cast or the
	 * lookup fails.
	 */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void run() throws Exception {
		// Only onCreate has run at this point, so the first shot shows the screen before start and
		// resume.
		ActivityController<g1> controller = Robolectric.buildActivity(g1.class).create();
		Host.screen(controller.get(), "91-1-placeholder");
		controller.start().resume();
		g1 game = controller.get();
		Host.step("started: game view back, toolbar shown");
		Host.screen(game, "91-2-game");
		controller.pause().resume();

		Host.step("showLoginJNI");
		ChannelAndroid91Util.showLoginJNI();
		Host.screen(game, "91-3-login");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("player");
		press(AlertDialog.BUTTON_POSITIVE);

		Host.step("enterUserCenterJNI");
		ChannelAndroid91Util.enterUserCenterJNI();
		Host.screen(game, "91-4-user-center");
		press(AlertDialog.BUTTON_POSITIVE);

		Host.step("showPayJNI");
		ChannelAndroid91Util.showPayJNI("{\"payDescription\":\"60元宝\"}");
		System.out.println("   " + ShadowToast.getTextOfLatestToast());

		// Panel types 0 to 3, each followed by pause and resume as if the player left for the
		// panel and came back.
		for (int type = 0; type < 4; type++) {
			Host.step("openPanelJNI " + type);
			ChannelAndroid91Util.openPanelJNI(type);
			System.out.println("   " + ShadowToast.getTextOfLatestToast());
			controller.pause().resume();
		}

		Host.step("resume after leaving the game: pause page");
		controller.pause().resume();
		Host.screen(game, "91-5-pause");
		press(AlertDialog.BUTTON_POSITIVE);

		Host.step("back key: the SDK's exit");
		// The back key opens the SDK's exit dialog; pressing its positive button should leave the
		// game finishing.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.screen(game, "91-6-exit");
		press(AlertDialog.BUTTON_POSITIVE);
		Host.step("exit pressed");
		System.out.println("   finishing: " + game.isFinishing());
	}
}
