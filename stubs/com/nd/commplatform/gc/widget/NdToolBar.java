/*
 * Shows a 96-pixel "91" label on the window's decor view, top right for place 3, else top left;
 * recycle removes it.
 */
package com.nd.commplatform.gc.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for the 91 SDK's floating toolbar: a small label over the game's window. */
public class NdToolBar {

	private final Activity activity;
	private final int place;
	private TextView view;

	private NdToolBar(Activity activity, int place) {
		this.activity = activity;
		this.place = place;
	}

	public static NdToolBar create(Activity activity, int place) {
		return new NdToolBar(activity, place);
	}

	public void show() {
		view = new TextView(activity);
		view.setText("91");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(230, 120, 0));
		((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(96, 96, place == 3 ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT));
	}

	public void recycle() {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}
}
