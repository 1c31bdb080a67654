package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine and its GL renderer are not rebuilt).
 * The game view is a plain coloured view and the GL thread is a plain handler thread; the engine
 * is paused and resumed with the activity unless setCanOnResumeOrPause(false) holds it.
 */
public class Cocos2dxActivity extends Activity {

	private static Handler glHandler;
	private View gameView;
	private boolean canOnResumeOrPause = true;
	public boolean enginePaused;

	public static Handler getGLHandler() {
		if (glHandler == null) {
			HandlerThread thread = new HandlerThread("GLThread");
			thread.start();
			glHandler = new Handler(thread.getLooper());
		}
		return glHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new View(this);
		gameView.setBackgroundColor(Color.rgb(0, 96, 48));
		setContentView(gameView);
	}

	public void runOnGLThread(Runnable runnable) {
		getGLHandler().post(runnable);
	}

	public void resetContentView() {
		setContentView(gameView);
	}

	public void setCanOnResumeOrPause(boolean can) {
		canOnResumeOrPause = can;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canOnResumeOrPause) {
			enginePaused = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (canOnResumeOrPause) {
			enginePaused = true;
		}
	}
}
