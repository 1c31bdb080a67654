package com.cyrinix.g1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Plays the host's part for the game tests: idles the UI and GL threads, reads libgame's log. */
public abstract class GameTestBase {

	static final File LOG = new File(System.getenv("LIBGAME_LOG"));

	@Before
	public void clearLog() throws Exception {
		Files.deleteIfExists(LOG.toPath());
	}

	/** Runs what is queued on the UI thread, then on the GL thread, and returns what libgame received. */
	public static String nativeCalls() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Cocos2dxActivity.getGLHandler().getLooper()).idle();
		return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static AlertDialog click(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	public static void resetSingleton(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
