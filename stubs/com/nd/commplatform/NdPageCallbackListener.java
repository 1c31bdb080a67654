package com.nd.commplatform;

import android.app.Activity;

/** Stand-in for the 91 SDK's page callback types. */
public class NdPageCallbackListener {

	public static abstract class OnPauseCompleteListener {
		final Activity activity;

		public OnPauseCompleteListener(Activity activity) {
			this.activity = activity;
		}

		public abstract void onComplete();
	}

	public static abstract class OnExitCompleteListener {
		final Activity activity;

		public OnExitCompleteListener(Activity activity) {
			this.activity = activity;
		}

		public abstract void onComplete();
	}
}
