package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's extension context (the runtime is not rebuilt). Whoever
 * plays the runtime sets its activity; status events are printed and kept in order for
 * ActionScript's side.
 */
public abstract class FREContext {

	public static Activity runtimeActivity;
	public final List<String> statusEvents = new ArrayList<String>();

	public Activity getActivity() {
		if (runtimeActivity == null) {
			throw new IllegalStateException("no AIR activity");
		}
		return runtimeActivity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("   status event " + code + ": " + level);
		statusEvents.add(code + ":" + level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
