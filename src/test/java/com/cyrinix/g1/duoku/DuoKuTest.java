/*
 * Starts the DuoKu channel game activity with a fresh DkPlatform and DuoKuUtil before each test.
 * Tests then call the static DuoKuUtil JNI entry points, answer the SDK's dialogs and check the
 * SDK's state and the libgame log. Going back to the cover waits a second on the main looper, so
 * logout checks read the log through afterBackToCover().
 */
package com.cyrinix.g1.duoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.cyrinix.g1.GameTestBase;
import com.cyrinix.g1.channel.DuoKuUtil;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The DuoKu channel build, started as the host starts it; native code's calls made by hand. */
@RunWith(RobolectricTestRunner.class)
public class DuoKuTest extends GameTestBase {

	DkPlatform sdk;

	@Before
	public void start() throws Exception {
		// Both singletons are cleared before setup, so login state and orders from an earlier test
		// do not carry over; sdk is read after setup, so it is the instance this activity
		// initialised.
		resetSingleton(DkPlatform.class, "instance");
		resetSingleton(DuoKuUtil.class, "util");
		Robolectric.buildActivity(g1.class).setup();
		sdk = DkPlatform.getInstance();
	}

	/**
	 * The dialog is posted, so the looper must run before the latest dialog's EditText is filled
	 * and the button pressed.
	 */
	void login(int button, String account) throws Exception {
		DuoKuUtil.showLoginJNI();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
		click(button);
	}

	/** Runs the one-second wait of backToCover, then returns what libgame received. */
	static String afterBackToCover() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return nativeCalls();
	}

	@Test
	public void startInitialisesTheSdkInLandscape() {
		// Init must set up an online game in landscape with the configured app id and key.
		assertEquals(DkPlatformSettings.GameCategory.ONLINE_Game, sdk.settings.gameCategory);
		assertEquals("YOUR_APP_ID", sdk.settings.appId);
		assertEquals("YOUR_APP_KEY", sdk.settings.appKey);
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, sdk.screenOrientation);
	}

	@Test
	public void loginReportsSessionAndUidElseAnEmptyResult() throws Exception {
		// The negative button, and the positive one with no account, each give an empty result;
		// only a named account with the positive button reports the session and uid.
		login(AlertDialog.BUTTON_NEGATIVE, "player");
		login(AlertDialog.BUTTON_POSITIVE, "");
		assertEquals("libgame showLoginFinishedJNI()\nlibgame showLoginFinishedJNI()\n", nativeCalls());
		clearLog();
		login(AlertDialog.BUTTON_POSITIVE, "player");
		assertEquals("libgame showLoginFinishedJNI({\"sessionId\":\"" + sdk.dkGetSessionId() + "\",\"uid\":\""
				+ sdk.dkGetLoginUid() + "\"})\n", nativeCalls());
	}

	@Test
	public void logoutInTheAccountManagerGoesBackToTheCover() throws Exception {
		login(AlertDialog.BUTTON_POSITIVE, "player");
		// Only the account manager's own listener may go back to the cover, not the login's.
		sdk.dkSetOnUserLogoutListener(null);
		clearLog();
		DuoKuUtil.enterUserManagerJNI("");
		// In the account manager the negative button logs out, and the return to the cover reaches
		// libgame only after the one-second wait.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(sdk.dkIsLogined());
		assertEquals("libgame backToCoverJNI()\n", afterBackToCover());
	}

	@Test
	public void logoutDialogLogsOutOnlyOnYes() throws Exception {
		login(AlertDialog.BUTTON_POSITIVE, "player");
		clearLog();
		DuoKuUtil.logoutJNI("");
		// In the logout dialog the positive button keeps the user logged in and nothing reaches
		// libgame; the negative button is the one that logs out.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sdk.dkIsLogined());
		assertEquals("", afterBackToCover());
		DuoKuUtil.logoutJNI("");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(sdk.dkIsLogined());
		assertEquals("libgame backToCoverJNI()\n", afterBackToCover());
	}

	@Test
	public void payResultReachesNativeCode() throws Exception {
		// money 6 shows as 6元 = 60元宝, ten per yuan in this case, with serverneed2 in brackets. The
		// dialog click() returns carries that text, the one order stays unpaid, and its serial
		// reaches libgame with paid false.
		DuoKuUtil.showPayJNI("{\"money\":6,\"serverneed2\":\"s1\"}");
		AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("6元 = 60元宝（s1），未支付", shadowOf(dialog).getMessage().toString());
		String serial = sdk.orders.keySet().iterator().next();
		assertFalse(sdk.orders.get(serial));
		assertEquals("libgame showPayFinishedJNI({\"orderId\":\"" + serial + "\",\"paid\":false})\n", nativeCalls());
	}
}
