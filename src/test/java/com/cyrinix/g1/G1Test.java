/*
 * Robolectric tests that build a fresh activity for each case and check the wake-lock state, the
 * back-key quit dialog, and when a native call arrives, which they observe through GameTestBase's
 * log.
 */
package com.cyrinix.g1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

/** The base game activity: wake lock, quit dialog, back to cover. */
@RunWith(RobolectricTestRunner.class)
public class G1Test extends GameTestBase {

	@Test
	public void wakeLockIsHeldOnlyWhileResumed() {
		org.robolectric.android.controller.ActivityController<g1> game = Robolectric.buildActivity(g1.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.pause();
		// setup() runs create, start and resume, so the lock is checked once while resumed and
		// again after pause.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		g1 game = Robolectric.buildActivity(g1.class).setup().get();
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The first press opens the dialog; the positive button closes it and leaves the activity
		// running, so positive means stay.
		AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("是否确定退出游戏？", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On a second press the negative button is the one that finishes the activity.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void heldBackKeyOpensOneDialog() {
		g1 game = Robolectric.buildActivity(g1.class).setup().get();
		// A repeat count of 1 marks a held key, and no dialog may appear for it.
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void backToCoverReachesNativeCodeAfterOneSecond() throws Exception {
		g1 game = Robolectric.buildActivity(g1.class).setup().get();
		game.backToCover();
		// 999 ms is just short of the delay; one more millisecond lets the posted task run and,
		// through the GL thread, reach libgame.
		shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
		assertEquals("", nativeCalls());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertEquals("libgame backToCoverJNI()\n", nativeCalls());
	}
}
