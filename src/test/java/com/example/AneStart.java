/*
 * Loads the extension as the AIR runtime would and calls its functions in one fixed sequence,
 * printing each step and taking screenshots through Host instead of asserting. Each call() counts
 * the status events, runs the function, creates any activity it started from air, and then idles
 * the main looper until a new event arrives or about 3 s pass. The first pay comes before login so
 * that its failure is shown as well.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.ane.AndroidSougouAneExtension;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Plays the AIR runtime: loads the extension, takes its functions and calls them as ActionScript does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AneStart {

	Activity air;
	FREContext context;
	Map<String, FREFunction> functions;

	void call(String name, FREObject... args) throws Exception {
		Host.step(name);
		int events = context.statusEvents.size();
		functions.get(name).call(context, args);
		Intent started = shadowOf(air).getNextStartedActivity();
		if (started != null) {
			System.out.println("   starts " + started.getComponent().getShortClassName());
			// The class is loaded from the intent's component name; asSubclass throws
			// ClassCastException if it is not an Activity.
			Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			Host.screen(screen, "ane-" + name);
		}
		// The loop ends on the first new event or after 300 rounds; a function that sends no event
		// costs the full wait without failing.
		for (int i = 0; i < 300 && context.statusEvents.size() == events; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		air = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.runtimeActivity = air;
		FREExtension extension = new AndroidSougouAneExtension();
		// initialize() comes before createContext(), and dispose() runs after the last step.
		extension.initialize();
		context = extension.createContext("");
		functions = context.getFunctions();
		System.out.println("functions: " + functions.keySet());

		call("setDebugMode", FREObject.newObject(false));
		call("init", FREObject.newObject("1001"), FREObject.newObject("appkey"), FREObject.newObject("三国"));
		call("pay", FREObject.newObject("元宝"), FREObject.newObject(10), FREObject.newObject("元宝包"), FREObject.newObject(6), FREObject.newObject("order-1"));
		call("login");
		call("setSid", FREObject.newObject("7"));
		call("checkVersion");
		call("pay", FREObject.newObject("元宝"), FREObject.newObject(10), FREObject.newObject("元宝包"), FREObject.newObject(6), FREObject.newObject("order-2"));
		call("logout");
		Host.step("done");
		extension.dispose();
	}
}
