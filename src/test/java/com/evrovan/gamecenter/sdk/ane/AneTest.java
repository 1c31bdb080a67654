package com.evrovan.gamecenter.sdk.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.SogouProgressDialog;
import com.evrovan.gamecenter.sdk.bean.SogouAppInfo;
import com.evrovan.gamecenter.sdk.util.Logger;
import com.example.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AIR extension, called as ActionScript calls it through the runtime. */
@RunWith(RobolectricTestRunner.class)
public class AneTest {

	FREContext context;
	Activity air;

	@Before
	public void loadExtension() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(1001, "appkey");
		air = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.runtimeActivity = air;
		context = new AndroidSougouAneExtension().createContext("");
		// The platform is reached through getInstance(), so the user an earlier test logged in is
		// cleared here.
		SogouGamePlatform.getInstance().setUserInfo(null);
	}

	/**
	 * An unknown name gives a NullPointerException; exceptions thrown by the function reach the
	 * caller, which initWithANonNumberAppIdFails relies on.
	 */
	void call(String function, FREObject... args) {
		context.getFunctions().get(function).call(context, args);
	}

	/** Runs the UI thread until the extension has sent the event that starts with prefix. */
	String event(String prefix) throws Exception {
		// 500 rounds of idling plus 10 ms sleeps, so at least 5 s. The first event in list order
		// that matches wins, which is why the logout test clears the list first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String event : context.statusEvents) {
				if (event.startsWith(prefix)) {
					return event;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + prefix + " in " + context.statusEvents);
	}

	void init() throws Exception {
		call("init", FREObject.newObject("1001"), FREObject.newObject("appkey"), FREObject.newObject("三国"));
		assertEquals("initSuccess:", event("init"));
	}

	String login() throws Exception {
		call("login");
		// The SDK starts SogouProgressDialog from air; no login event comes until that screen is
		// created.
		Intent started = shadowOf(air).getNextStartedActivity();
		assertEquals(SogouProgressDialog.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(SogouProgressDialog.class, started).setup();
		return event("login");
	}

	@Test
	public void initStartsTheSdk() throws Exception {
		init();
		assertEquals(1001, SogouGamePlatform.getInstance().getAppInfo().gid);
		assertEquals("三国", SogouGamePlatform.getInstance().getAppInfo().getGameName());
	}

	@Test
	public void initWithANonNumberAppIdFails() {
		try {
			// "abc" makes the extension throw NumberFormatException out of call, and the game name
			// 水浒 must not be stored.
			call("init", FREObject.newObject("abc"), FREObject.newObject("appkey"), FREObject.newObject("水浒"));
			fail();
		} catch (NumberFormatException expected) {
			SogouAppInfo info = SogouGamePlatform.getInstance().getAppInfo();
			assertTrue(info == null || !"水浒".equals(info.getGameName()));
		}
	}

	@Test
	public void setDebugModeTurnsOnDevelopModeAndLogs() {
		call("setDebugMode", FREObject.newObject(true));
		assertTrue(SogouGamePlatform.getInstance().isDevelopMode() && Logger.isLog);
		call("setDebugMode", FREObject.newObject(false));
		assertFalse(SogouGamePlatform.getInstance().isDevelopMode());
	}

	@Test
	public void loginSendsUserIdAndSessionKey() throws Exception {
		init();
		String event = login();
		// The event has the form loginSuccess:<userId>,<sessionKey>.
		assertEquals("loginSuccess:" + SogouGamePlatform.getInstance().getUserInfo().getUserId() + ","
				+ SogouGamePlatform.getInstance().getUserInfo().getSessionKey(), event);
	}

	@Test
	public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
		init();
		login();
		// Without this, event("login") would return the earlier login's event.
		context.statusEvents.clear();
		call("logout");
		assertFalse(SogouGamePlatform.getInstance().isLogin());
		Intent started = shadowOf(air).getNextStartedActivity();
		Robolectric.buildActivity(SogouProgressDialog.class, started).setup();
		assertTrue(event("login").startsWith("loginSuccess:"));
	}

	FREObject[] payArgs() {
		return new FREObject[] {FREObject.newObject("元宝"), FREObject.newObject(10), FREObject.newObject("元宝包"),
				FREObject.newObject(6), FREObject.newObject("order-7")};
	}

	@Test
	public void payNeedsALogin() throws Exception {
		init();
		call("pay", payArgs());
		// Without a login the pay fails with code 10001, no order id, and order-7 echoed as app
		// data.
		assertEquals("payFail:10001,null,order-7", event("pay"));
		login();
		call("pay", payArgs());
		assertEquals(SogouPayActivity.class.getName(), shadowOf(air).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setSidRecordsTheLoginOnlyForANumber() throws Exception {
		StandInServer.requests.clear();
		init();
		login();
		// The login's own record goes out with sid 1.
		awaitRecords("sid=1", 1);
		call("setSid", FREObject.newObject("x7"));
		// "x7" is not a number, so the sid stays 1 and no record is sent.
		assertEquals(1, SogouGamePlatform.getInstance().getSid());
		call("setSid", FREObject.newObject("7"));
		awaitRecords("sid=7", 1);
		// The login's record and sid 7's: x7 sent none.
		assertEquals(2, records("sid="));
	}

	/** The login records sent with sid, waited for until there are n, 3 s at most. */
	static void awaitRecords(String sid, int n) throws InterruptedException {
		// Records are sent from worker threads, so this only sleeps and rereads
		// StandInServer.requests: 300 rounds of 10 ms.
		for (int i = 0; i < 300 && records(sid) < n; i++) {
			Thread.sleep(10);
		}
		assertEquals(n, records(sid));
	}

	static int records(String sid) {
		int n = 0;
		for (String request : StandInServer.requests) {
			// A request counts if its text holds /login/record and the sid string anywhere.
			if (request.contains("/login/record") && request.contains(sid)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void checkVersionReportsTheSdkCheck() throws Exception {
		init();
		call("checkVersion");
		assertEquals("checkVersion:1004,false", event("checkVersion"));
	}
}
