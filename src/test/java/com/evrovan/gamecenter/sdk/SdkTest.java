/*
 * Runs the SDK's init, update, login, logout and refusal paths as a game calls them against
 * StandInServer, then checks the rules they use: account history order, the network error text and
 * DownloadManager's progress reports. Update tests first tell the server what to offer with
 * StandInServer.offerUpdate, then updateDialog runs init and returns the update dialog, and
 * installed() reads the file named by the install intent. OLD_APK and NEW_APK come from fixed
 * seeds, so the patch built from them is the same each run.
 */
package com.evrovan.gamecenter.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.download.DownloadManager;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.HttpUtils;
import com.evrovan.gamecenter.sdk.util.MD5;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import io.sigpipe.jbsdiff.Diff;

/** The SDK's jobs as a game calls them, against the stand-in server; then the rules they rest on. */
public class SdkTest extends SdkTestBase {

	/**
	 * Fixed seeds 1 and 2 give the same 30000 bytes on every run.
	 */
	static final byte[] OLD_APK = bytes(30000, 1), NEW_APK = bytes(30000, 2);

	static byte[] bytes(int size, long seed) {
		byte[] b = new byte[size];
		new Random(seed).nextBytes(b);
		return b;
	}

	static String md5(byte[] b) throws Exception {
		// %032x keeps leading zeros, so a digest starting with a 0x0f byte still gives 32 hex
		// digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** init with an update offered: the update dialog, its positive button checked. */
	AlertDialog updateDialog(String button) throws Exception {
		sdk.init(game, appInfo(), this);
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The button text tells which update was offered: "更新" for a full one, "增量更新" for a patch.
		assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		return dialog;
	}

	/** The install Intent started after the download; returns the installed file's content. */
	static byte[] installed() throws Exception {
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file URI; its path is read directly.
		return Files.readAllBytes(new File(install.getData().getPath()).toPath());
	}

	@Test
	public void initFillsTheCardAmountsAndFindsNoUpdate() throws Exception {
		sdk.init(game, appInfo(), this);
		await("init", () -> events.size() > 0 && Constants.amountMap.size() == 3);
		assertEquals(asList("initSuccess"), events);
		// Card type CHINAMOBILE_PAY gets the five amounts from the app config.
		assertEquals(asList("10", "20", "30", "50", "100"), asList(Constants.amountMap.get(Constants.PayMethod.CHINAMOBILE_PAY.getValue())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fullUpdateDownloadsAndStartsTheInstall() throws Exception {
		// Version 2 with a full APK and no patch offers a full update.
		StandInServer.offerUpdate(2, NEW_APK, null, null);
		updateDialog("更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(NEW_APK, installed());
		// The progress dialog ends at 100.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
	}

	@Test
	public void incrementalUpdatePatchesTheInstalledApk() throws Exception {
		File apk = tmp.newFile("installed.apk");
		Files.write(apk.toPath(), OLD_APK);
		// Points the installed APK at OLD_APK, the file the patch is applied to.
		game.getApplicationInfo().sourceDir = apk.getPath();
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(OLD_APK, NEW_APK, patch);
		// The checksum matches the patched result, so the patched file is installed.
		StandInServer.offerUpdate(2, NEW_APK, patch.toByteArray(), md5(NEW_APK));
		updateDialog("增量更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(NEW_APK, installed());
	}

	@Test
	public void patchChecksumMismatchFallsBackToAFullCheck() throws Exception {
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(OLD_APK, NEW_APK, patch);
		// The checksum is OLD_APK's, so the patched result fails the check.
		StandInServer.offerUpdate(2, NEW_APK, patch.toByteArray(), md5(OLD_APK));
		AlertDialog first = updateDialog("增量更新");
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a new dialog that is neither the first one nor a progress dialog.
		await("second check", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog() != first);
		// The mismatch leads to a second update check that offers the full update; nothing is
		// installed and no progress dialog is left showing.
		assertEquals("更新", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void failedDownloadClosesTheProgressAndInitialises() throws Exception {
		// With no APK, the download fails.
		StandInServer.offerUpdate(2, null, null, null);
		updateDialog("更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("initSuccess", () -> events.equals(asList("initSuccess")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unwritableDownloadFileStillInitialises() throws Exception {
		StandInServer.offerUpdate(2, NEW_APK, null, null);
		// Creates a directory named update.apk in tmp, so no file can be written under that name.
		tmp.newFolder("update.apk");
		updateDialog("更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("initSuccess", () -> events.equals(asList("initSuccess")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelledUpdateStillInitialises() throws Exception {
		StandInServer.offerUpdate(2, NEW_APK, null, null);
		// Declining the update still completes init.
		updateDialog("更新").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("initSuccess", () -> events.equals(asList("initSuccess")));
	}

	@Test
	public void firstRunLogsInByExpressAndSavesTheAccount() throws Exception {
		init();
		SogouProgressDialog progress = autoLogin();
		await("login", () -> events.size() > 0);
		UserInfo user = sdk.getUserInfo();
		assertEquals(asList("loginSuccess 0 " + user.getUserId()), events);
		assertNotNull(user.getSessionKey());
		// An express user is shown as its id followed by "【快注用户】".
		assertEquals(user.getUserId() + " 【快注用户】", sdk.getCurrentUser());
		GameUtil.GameAccount saved = GameUtil.getUserHistory(game).get(0);
		// An express account is saved with type 0 and its id as name.
		assertEquals(0, saved.type);
		assertEquals(String.valueOf(user.getUserId()), saved.name);
		assertTrue(progress.isFinishing());
	}

	@Test
	public void savedPasswordLogsInByItself() throws Exception {
		register("player1", "secret");
		init();
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player1", MD5.crypt("secret")));
		autoLogin();
		await("login", () -> events.size() > 0);
		assertEquals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId()), events);
		assertEquals("player1" + SUFFIX, sdk.getCurrentUser());
		// The login dialog never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void accountWithoutPasswordOpensTheLoginDialog() throws Exception {
		init();
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player2", ""));
		autoLogin();
		Intent dialog = started();
		assertEquals(SogouLoginActivity.class.getName(), dialog.getComponent().getClassName());
		// The dialog is given the saved name to fill in.
		assertEquals("player2", dialog.getStringExtra("user"));
	}

	@Test
	public void failedExpressLoginOpensTheLoginDialog() throws Exception {
		init();
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(0, "10001", ""));
		// Changing the app's key makes the server refuse the express login with "签名错误".
		StandInServer.registerApp(GID, "another game's key");
		autoLogin();
		assertEquals(SogouLoginActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		assertFalse(sdk.isLogin());
	}

	@Test
	public void loginoutClearsTheUserAndTheListenerFormLogsInAgain() throws Exception {
		init();
		autoLogin();
		await("login", () -> events.size() > 0);
		sdk.loginout(game, this);
		assertFalse(sdk.isLogin());
		// Launching the progress screen after logout logs in again with the same listener, so the
		// second event equals the first.
		launch(SogouProgressDialog.class);
		await("second login", () -> events.size() > 1);
		assertEquals(events.get(0), events.get(1));
		// A second logout, with no user logged in, returns false.
		assertFalse(sdk.loginout(game));
		assertFalse(sdk.isLogin());
	}

	@Test
	public void setSidSendsTheLoginRecord() throws Exception {
		init();
		UserInfo user = new UserInfo();
		user.setUserId(42L);
		sdk.setUserInfo(user);
		sdk.setSid(7);
		// The record is sent with the sid set and the user's id.
		await("login record", () -> StandInServer.requests.stream().anyMatch(
				r -> r.contains("/api/v1/login/record") && r.contains("sid=7") && r.contains("user_id=42")));
	}

	@Test
	public void callsThatNeedALoginAreRefused() throws Exception {
		init();
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("app_data", "d1");
		sdk.pay(game, order, this);
		sdk.perfectAccount(game, this);
		sdk.goPayRecord(game);
		sdk.goFeedBack(game);
		// Only pay and perfectAccount report to the listener, both with 10001; goPayRecord and
		// goFeedBack start nothing.
		assertEquals(asList("payFail 10001 null d1", "perfectFail 10001"), events);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("请先登录账号！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A logged-in user who isn't an express user gets 10003 from perfectAccount.
		sdk.setUserInfo(new UserInfo().setUser("player3"));
		sdk.perfectAccount(game, this);
		assertEquals("perfectFail 10003", events.get(2));
		assertEquals("只有快注册用户！才能完善账号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onTerminateForgetsTheUserAndContext() throws Exception {
		init();
		sdk.setUserInfo(new UserInfo());
		sdk.onTerminate();
		assertFalse(sdk.isLogin());
		assertNull(SogouGamePlatform.mCtx);
	}

	@Test
	public void httpUtilsGetsAndPosts() throws Exception {
		// post returns the server's answer as text.
		assertEquals("{\"result\":\"ok\"}", post("http://platform.example/api/v1/register/passport", "username", "u1", "password", "p"));
		assertTrue(HttpUtils.httpGet("http://main-server.example/api/v1/app/config", null).contains("recharge_card_amounts"));
		try {
			// An unknown path ends in IOException with the message "连接出错".
			HttpUtils.httpGet("http://main-server.example/missing", null);
			fail();
		} catch (IOException e) {
			assertEquals("连接出错", e.getMessage());
		}
	}

	// Rules the jobs rest on.

	/** The server's last-login list, oldest first: the newest (7th) is used and saved first; saving a name again moves it up. */
	@Test
	public void newestOfSevenServerAccountsIsUsedAndHistoryKeepsNewestFirst() throws Exception {
		for (int i = 1; i <= 7; i++) {
			register("p" + i, "pw");
			// Logging in seven times fills the server's last-login list for this device in order
			// p1 to p7.
			post("http://api.app.wan.evrovan.com/api/v1/login/passport", "username", "p" + i + SUFFIX, "password", md5("pw".getBytes()), "udid", udid);
		}
		init();
		autoLogin();
		// The newest, p7, is the name offered to the login dialog.
		assertEquals("p7" + SUFFIX, started().getStringExtra("user"));
		// Saving p3 moves it to the front while the rest keep newest first.
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "p3", "x"));
		List<String> names = new ArrayList<String>();
		for (GameUtil.GameAccount a : GameUtil.getUserHistory(game)) {
			names.add(a.name);
		}
		// SUFFIX is removed so the names compare to the plain ones.
		assertEquals(asList("p3", "p7", "p6", "p5", "p4", "p2", "p1"), names.stream().map(n -> n.replace(SUFFIX, "")).collect(Collectors.toList()));
	}

	/** A failed request reaches the user as HttpErrorUtil's text: the saved account's login with the server down. */
	@Test
	public void failedRequestShowsTheNetworkError() throws Exception {
		init();
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player4", MD5.crypt("pw")));
		// With the server down, the saved account's login fails, shows the network text and opens
		// the login dialog with the name.
		StandInServer.stop();
		try {
			autoLogin();
			assertEquals("player4", started().getStringExtra("user"));
			assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarting in finally keeps the server up for later tests even when an assertion
			// fails.
			StandInServer.start();
		}
	}

	@Test
	public void downloadManagerReportsEachPercentOnceThenFinishesOrFails() throws Exception {
		// 100000 bytes is enough for the download to pass each of the 100 percents.
		byte[] apk = bytes(100000, 3);
		StandInServer.offerUpdate(2, apk, null, null);
		final List<String> calls = new ArrayList<String>();
		DownloadManager manager = new DownloadManager(game) {
			public void onStateChange(String url, int state, String message) {
			}

			public void onProgressUpdate(String url, int percent) {
				calls.add(String.valueOf(percent));
			}

			public void onFinished(String url) {
				calls.add("finished");
			}

			public void onError(String url, int state, String err) {
				calls.add("error");
			}
		};
		File file = tmp.newFile();
		manager.startDownload("http://main-server.example/download/update.apk", file.getPath());
		await("download", () -> calls.contains("finished"));
		List<String> expected = new ArrayList<String>();
		for (int p = 1; p <= 100; p++) {
			expected.add(String.valueOf(p));
		}
		expected.add("finished");
		// Each percent from 1 to 100 is reported exactly once, in order, before "finished".
		assertEquals(expected, calls);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		calls.clear();
		// No patch was offered, so this download fails and reports a single error.
		manager.startDownload("http://main-server.example/download/update.patch", tmp.newFile().getPath());
		await("error", () -> calls.size() > 0);
		assertEquals(asList("error"), calls);
	}
}
