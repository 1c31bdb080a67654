package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the examples share: runs the UI thread, prints each step and saves each screen as a PNG. */
public final class Host {

	private Host() {
	}

	private static final File LOG = new File(System.getenv("LIBGAME_LOG"));
	private static long printed;

	static {
		LOG.delete();
	}

	/** Prints what libgame received since the last step, then the next step's name. */
	public static void step(String what) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Cocos2dxActivity.getGLHandler().getLooper()).idle();
		if (LOG.length() > printed) {
			byte[] all = Files.readAllBytes(LOG.toPath());
			System.out.print("   " + new String(all, (int) printed, all.length - (int) printed, StandardCharsets.UTF_8).replace("\n", "\n   ").trim() + "\n");
			printed = all.length;
		}
		System.out.println("== " + what);
	}

	/** Saves the shown dialog, or else the activity's window, to target/screens/NAME.png. */
	public static void screen(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = activity.getWindow().getDecorView();
		// Before the activity is shown its window is not attached: only its content is drawn.
		screen(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: window.isAttachedToWindow() ? window : activity.findViewById(android.R.id.content), name);
	}

	/** Saves one view (a window of its own, such as a float button) to target/screens/NAME.png. */
	public static void screen(View view, String name) throws Exception {
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screen: " + file);
	}
}
