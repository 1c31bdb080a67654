/*
 * Drives the 91 channel game activity g1 through Robolectric's lifecycle and calls the static
 * ChannelAndroid91Util JNI entry points as native code would. Tests then check dialogs, toasts and
 * the libgame call log that nativeCalls() returns. freshSdk gives each test a new NdCommplatform
 * and util. Most tests then call start(), which leaves the SDK initialised and the activity
 * resumed with no dialog on screen. click(button) answers the latest dialog, so each answer must
 * come after the dialog it answers has been shown.
 */
package com.cyrinix.g1.android91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrinix.g1.GameTestBase;
import com.cyrinix.g1.channel.ChannelAndroid91Util;
import com.nd.commplatform.NdCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The 91 channel build, started as the host starts it; native code's calls made by hand. */
@RunWith(RobolectricTestRunner.class)
public class Android91Test extends GameTestBase {

	/**
	 * Kept so a test can pause and resume the same activity; start() sets it, as do the tests that
	 * build their own.
	 */
	ActivityController<g1> controller;
	g1 game;

	@Before
	public void freshSdk() throws Exception {
		// Clears the static instance fields by name so each test builds a new SDK object and
		// channel util, and login state or orders from an earlier test do not carry over.
		resetSingleton(NdCommplatform.class, "instance");
		resetSingleton(ChannelAndroid91Util.class, "util");
	}

	/**
	 * setup() runs create, start and resume before the native step; the extra pause and resume
	 * afterwards use up the skipped resume, so a test's own next resume is the first that can show
	 * the pause page.
	 */
	void start() throws Exception {
		controller = Robolectric.buildActivity(g1.class).setup();
		game = controller.get();
		// The result is dropped here; as the first test shows, sdkHasInit is only checked after
		// this call.
		nativeCalls();
		// The first resume after init is skipped.
		controller.pause().resume();
	}

	static NetworkInfo[] networks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getAllNetworkInfo();
	}

	static void disconnect() {
		for (NetworkInfo info : networks()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	/**
	 * Reads the first child of the content frame and prints its ColorDrawable colour as ARGB hex,
	 * e.g. ff000000 for opaque black; any other kind of background throws ClassCastException.
	 */
	static String colorOfContent(g1 game) {
		View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return Integer.toHexString(((android.graphics.drawable.ColorDrawable) content.getBackground()).getColor());
	}

	@Test
	public void startInitialisesTheSdkAndShowsTheGame() throws Exception {
		// create() alone leaves the content black; the colour ff006030 appears only after start,
		// resume and the native step.
		controller = Robolectric.buildActivity(g1.class).create();
		game = controller.get();
		assertEquals("ff000000", colorOfContent(game));
		controller.start().resume();
		nativeCalls();
		assertTrue(game.sdkHasInit);
		assertEquals("ff006030", colorOfContent(game));
		assertEquals(2, ((ViewGroup) game.getWindow().getDecorView()).getChildCount());
	}

	@Test
	public void noNetworkAsksUntilConnectedOrQuit() throws Exception {
		// Every network is marked disconnected before setup, so the activity shows the network
		// dialog instead of initialising.
		disconnect();
		controller = Robolectric.buildActivity(g1.class).setup();
		game = controller.get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("请检查网络是否正确连接", shadowOf(dialog).getMessage().toString());
		// Pausing while the dialog is up must leave enginePaused false.
		controller.pause();
		assertFalse("the engine keeps running behind the dialog", game.enginePaused);
		controller.resume();
		// The negative button retries; still offline, it puts up a new dialog in place of the old
		// one.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNotEquals(dialog, ShadowAlertDialog.getLatestDialog());
		for (NetworkInfo info : networks()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		// With the networks connected, the same button lets init go ahead.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.sdkHasInit);
	}

	@Test
	public void quitFromTheNetworkDialogFinishes() throws Exception {
		disconnect();
		game = Robolectric.buildActivity(g1.class).setup().get();
		// The positive button of the network dialog quits the game.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	/**
	 * showLoginJNI posts the dialog to the main looper, so idle() must run before the latest
	 * dialog is read; the account goes into the dialog's EditText before the button is pressed.
	 */
	void login(int button, String account) throws Exception {
		ChannelAndroid91Util.showLoginJNI();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		click(button);
	}

	@Test
	public void accountLoginThenAlreadyLoggedIn() throws Exception {
		start();
		login(AlertDialog.BUTTON_POSITIVE, "player");
		NdCommplatform sdk = NdCommplatform.getInstance();
		String expected = "libgame showLoginFinishedJNI({\"uin\":\"" + sdk.getLoginUin() + "\",\"session\":\""
				+ sdk.getSessionId() + "\",\"guestLogin\":false})\n";
		assertEquals(expected, nativeCalls());

		// Asked again while logged in, the channel reports the same uin and session without a new
		// dialog: the log holds the line twice and only one dialog was ever shown.
		ChannelAndroid91Util.showLoginJNI();
		assertEquals(expected + expected, nativeCalls());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void guestCancelAndFailedLogins() throws Exception {
		start();
		// The negative button cancels with an empty result, the positive one with no account
		// reports the failure text, and the neutral one logs in as a guest; clearLog() keeps each
		// check to its own login.
		login(AlertDialog.BUTTON_NEGATIVE, "");
		assertEquals("libgame showLoginFinishedJNI()\n", nativeCalls());
		clearLog();
		login(AlertDialog.BUTTON_POSITIVE, "");
		assertEquals("libgame showLoginFinishedJNI(登陆失败)\n", nativeCalls());
		clearLog();
		login(AlertDialog.BUTTON_NEUTRAL, "");
		assertTrue(nativeCalls().endsWith("\"guestLogin\":true})\n"));
	}

	@Test
	public void userCenterReportsBackToNativeCode() throws Exception {
		start();
		ChannelAndroid91Util.enterUserCenterJNI();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("libgame enterUserCenterFinishedJNI({})\n", nativeCalls());
	}

	@Test
	public void payOpensTheSdkPayWithAFreshOrderEachTime() throws Exception {
		start();
		// Two identical pay calls must create two orders with different serials; the first is
		// still false, meaning unpaid, and the toast repeats the payDescription after its prefix.
		ChannelAndroid91Util.showPayJNI("{\"payDescription\":\"60元宝\"}");
		ChannelAndroid91Util.showPayJNI("{\"payDescription\":\"60元宝\"}");
		List<String> serials = new ArrayList<String>(NdCommplatform.getInstance().orders.keySet());
		assertEquals(2, serials.size());
		assertNotEquals(serials.get(0), serials.get(1));
		assertFalse(NdCommplatform.getInstance().orders.get(serials.get(0)));
		assertEquals("未支付：60元宝", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void panelsOpenTheirPagesWithoutThePausePage() throws Exception {
		start();
		// Types 0 to 3 each toast a page name; type 3 opens the same page as type 0.
		String[] pages = {"91平台", "91论坛", "91反馈", "91平台"};
		for (int type = 0; type < 4; type++) {
			ChannelAndroid91Util.openPanelJNI(type);
			assertEquals(pages[type], ShadowToast.getTextOfLatestToast());
			// A pause and resume right after a panel must not bring up the pause page.
			controller.pause().resume();
			assertEquals(0, ShadowDialog.getShownDialogs().size());
		}
		// With no panel opened before it, this resume shows the one pause dialog.
		controller.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void resumeAfterInitShowsThePausePage() throws Exception {
		start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		controller.pause().resume();
		assertEquals("暂停", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void backKeyExitsThroughTheSdk() throws Exception {
		start();
		// Back opens the SDK's exit dialog; its positive button finishes the activity and tells
		// libgame to end the director.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertEquals("libgame endDirectorJNI()\n", nativeCalls());
	}
}
