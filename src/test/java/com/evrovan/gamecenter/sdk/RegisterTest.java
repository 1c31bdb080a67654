/*
 * Drives registration the way a game reaches it, through the login dialog's register button or
 * perfectAccount, against StandInServer, and checks the toasts, the events and the requests the
 * server recorded. The screen field holds the last screen opened with open(); view(), click() and
 * type() look ids up on it, or on the latest dialog's window while it is the login activity.
 * images keeps the count of captcha images fetched before the test, so captchas(n) counts only
 * this test's images. Before each test the SMS observer's last-read id is set back to 0, so SMS
 * inserted by the test count as new.
 */
package com.evrovan.gamecenter.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.observer.SMSObserver;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.example.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;

/** Registration as a game reaches it (the login dialog's register button, perfectAccount), against the stand-in server. */
public class RegisterTest extends SdkTestBase {

	Activity screen;
	/**
	 * JUnit builds a new instance for each test, so this baseline is taken again per test.
	 */
	final long images = count("/captcha.png");

	/** A new device's SMS store numbers its messages from 1 again, so the SDK's last-read id starts over too. */
	@Before
	public void newSmsStore() throws Exception {
		Field lastRead = SMSObserver.class.getDeclaredField("MAX_ID");
		lastRead.setAccessible(true);
		// The field is static, hence null as the instance passed to setInt.
		lastRead.setInt(null, 0);
	}

	/** Waits for the activity the SDK started and creates it; it becomes the screen views are looked up on. */
	<T extends Activity> T open(Class<T> type) throws InterruptedException {
		// opened waits for the started activity; making it the screen means later lookups go to
		// it.
		T activity = opened(type);
		screen = activity;
		return activity;
	}

	/** Auto-login with an account saved without a password opens the login dialog; its register button. */
	SogouRegActivity fromLoginDialog() throws Exception {
		init();
		// An account saved with an empty password makes autoLogin open the login dialog rather
		// than log in.
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "player9", ""));
		autoLogin();
		open(SogouLoginActivity.class);
		click("sogou_game_sdk_login_regist_btn");
		return open(SogouRegActivity.class);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String id) {
		// The login activity shows its content in a dialog, so its views are searched in the
		// latest dialog's window.
		View root = screen instanceof SogouLoginActivity ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
				: screen.getWindow().getDecorView();
		return (T) root.findViewById(BaseActivity.getResIdByName(screen, id));
	}

	void click(String id) {
		view(id).performClick();
	}

	void type(String id, String text) {
		this.<EditText>view(id).setText(text);
	}

	static long count(String part) {
		return StandInServer.requests.stream().filter(r -> r.contains(part)).count();
	}

	/** Waits until this test's screens fetched n captcha images: each is fetched after its captcha reached the screen. */
	void captchas(long n) throws InterruptedException {
		// For example, after a wrong code the screen fetches another image, so the count goes from
		// images + 1 to images + 2.
		await(n + " captchas", () -> count("/captcha.png") == images + n);
	}

	static void toast(String text) throws InterruptedException {
		// Toasts that answer server requests come later, so the test waits for the text instead of
		// reading it at once.
		await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userNameRegistrationRenewsAWrongCaptchaThenLogsTheGameIn() throws Exception {
		SogouRegActivity reg = fromLoginDialog();
		// Switches to the user-name form, which fetches the first captcha.
		click("sogou_game_sdk_reg_main");
		captchas(1);
		assertEquals(View.VISIBLE, view("sogou_game_sdk_reg_captcha_bg").getVisibility());
		type("sogou_game_sdk_reg_username", "newbie1");
		type("sogou_game_sdk_reg_passpword", "secret1");
		type("sogou_game_sdk_reg_captcha_input", "wrong");
		click("sogou_game_sdk_reg_main_submit_btn");
		// The wrong code brings a new captcha image.
		captchas(2);
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		// Clicking the image fetches yet another one.
		click("sogou_game_sdk_reg_captcha");
		captchas(3);
		type("sogou_game_sdk_reg_captcha_input", StandInServer.lastCaptchaCode);
		click("sogou_game_sdk_reg_main_submit_btn");
		await("login", () -> events.size() > 0);
		assertEquals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId()), events);
		assertEquals("newbie1" + SUFFIX, sdk.getCurrentUser());
		// Both the refused and the accepted submit reach the register endpoint.
		assertEquals(2, StandInServer.requests.stream().filter(r -> r.contains("https://platform.example/api/v1/register/passport") && r.contains("username=newbie1")).count());
		assertTrue(reg.isFinishing());
	}

	/** Also B2: the udid sent with the SMS requests is the device's (ANDROID_ID), not the source id. */
	@Test
	public void mobileRegistrationTakesTheCodeFromTheSmsThenLogsTheGameIn() throws Exception {
		fromLoginDialog();
		type("sogou_game_sdk_reg_mobile_et", "13800000001");
		click("sogou_game_sdk_reg_mobile_bt");
		toast("请稍等，您将收到一条验证码短信！");
		ContentValues sms = new ContentValues();
		sms.put("address", "106900001");
		sms.put("body", "您的注册验证码是" + StandInServer.lastSmsCode + "，请勿告诉他人。");
		game.getContentResolver().insert(Uri.parse("content://sms"), sms);
		await("code filled in", () -> StandInServer.lastSmsCode.equals(this.<EditText>view("sogou_game_sdk_reg_mobile_captcha").getText().toString()));
		type("sogou_game_sdk_reg_mobile_pwd", "secret1");
		click("sogou_game_sdk_reg_mobile_submit_btn");
		await("login", () -> events.size() > 0);
		assertEquals(asList("loginSuccess 0 " + sdk.getUserInfo().getUserId()), events);
		assertEquals("13800000001" + SUFFIX, sdk.getCurrentUser());
		// One request sends the code and one registers, both with the device's udid.
		assertEquals(2, StandInServer.requests.stream().filter(r -> r.contains("https://platform.example/api/v1/register/sms") && r.contains("udid=" + udid)).count());
	}

	/** A code sent again fills in the new SMS's code, not the first SMS's again. */
	@Test
	public void aCodeSentAgainFillsInTheNewSms() throws Exception {
		fromLoginDialog();
		type("sogou_game_sdk_reg_mobile_et", "13800000003");
		for (int i = 0; i < 2; i++) {
			// Without the reset, the second pass's wait would pass on the first pass's toast.
			ShadowToast.reset();
			click("sogou_game_sdk_reg_mobile_bt");
			toast("请稍等，您将收到一条验证码短信！");
			ContentValues sms = new ContentValues();
			sms.put("body", "您的注册验证码是" + StandInServer.lastSmsCode + "，请勿告诉他人。");
			game.getContentResolver().insert(Uri.parse("content://sms"), sms);
			await("code " + StandInServer.lastSmsCode, () -> StandInServer.lastSmsCode.equals(this.<EditText>view("sogou_game_sdk_reg_mobile_captcha").getText().toString()));
		}
	}

	/** Android ends the screen in the background and brings it back from its saved state. */
	@Test
	public void theScreenComesBackFromItsSavedState() throws Exception {
		SogouRegActivity reg = fromLoginDialog();
		click("sogou_game_sdk_reg_main");
		captchas(1);
		Bundle state = new Bundle();
		// performSaveInstanceState isn't public, so it is called by reflection, as the system
		// would call it before ending the screen.
		ReflectionHelpers.callInstanceMethod(Activity.class, reg, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
		// The new activity gets the same intent and restores from the saved bundle.
		screen = Robolectric.buildActivity(SogouRegActivity.class, reg.getIntent()).setup(state).get();
		type("sogou_game_sdk_reg_mobile_et", "13800000004");
		click("sogou_game_sdk_reg_mobile_bt");
		toast("请稍等，您将收到一条验证码短信！");
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		fromLoginDialog();
		click(screen.getWindow().getDecorView(), "《用户协议》");
		SogouAgreeActivity agree = open(SogouAgreeActivity.class);
		assertEquals("用户协议", this.<TextView>view("sogou_game_sdk_logo_text").getText().toString());
		assertEquals("https://account.gamecenter.example/static/agreement.html",
				shadowOf((WebView) view("sogou_game_sdk_agree_webview")).getLastLoadedUrl());
		click("sogou_game_sdk_back_img_button");
		assertTrue(agree.isFinishing());
	}

	@Test
	public void expressUserPerfectsTheAccountKeepingTheUserId() throws Exception {
		init();
		autoLogin();
		// Express login is the first event.
		await("express login", () -> events.size() == 1);
		Long id = sdk.getUserInfo().getUserId();
		sdk.perfectAccount(game, this);
		open(SogouRegActivity.class).onBackPressed();
		// Leaving the perfect-account screen reports 10002.
		assertEquals("perfectFail 10002", events.get(1));
		sdk.perfectAccount(game, this);
		SogouRegActivity reg = open(SogouRegActivity.class);
		assertEquals("完善账号", this.<TextView>view("sogou_game_sdk_logo_text").getText().toString());
		click("sogou_game_sdk_reg_main");
		captchas(1);
		type("sogou_game_sdk_reg_username", "keeper1");
		type("sogou_game_sdk_reg_passpword", "secret1");
		type("sogou_game_sdk_reg_captcha_input", StandInServer.lastCaptchaCode);
		click("sogou_game_sdk_reg_main_submit_btn");
		// The third event is the one perfecting the account.
		await("perfected", () -> events.size() == 3);
		assertEquals("perfected", events.get(2));
		assertTrue(reg.isFinishing());
		// After perfecting, the login dialog opens, and logging in as keeper1 must keep the
		// express user's id.
		open(SogouLoginActivity.class);
		click("sogou_game_sdk_login_btn");
		await("login as keeper1", () -> ("keeper1" + SUFFIX).equals(sdk.getCurrentUser()));
		assertEquals(id, sdk.getUserInfo().getUserId());
	}

	@Test
	public void wrongInputIsToldAndTakenNamesReachTheLoginDialog() throws Exception {
		// Both names exist before the test, so the mobile form and user-name form meet taken
		// names.
		register("13800000002", "pw");
		register("taken1", "pw");
		SogouRegActivity reg = fromLoginDialog();
		click("sogou_game_sdk_reg_mobile_bt");
		// The empty mobile number is refused both by the code button and by submit, with different
		// toasts.
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		click("sogou_game_sdk_reg_mobile_submit_btn");
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type("sogou_game_sdk_reg_mobile_et", "13800000002");
		type("sogou_game_sdk_reg_mobile_captcha", "123456");
		type("sogou_game_sdk_reg_mobile_pwd", "secret1");
		// Clicking the agreement box unticks it, so submit asks for the terms.
		click("sogou_game_sdk_reg_mobile_agree_btn");
		click("sogou_game_sdk_reg_mobile_submit_btn");
		assertEquals("请勾选同意条款！", ShadowToast.getTextOfLatestToast());
		click("sogou_game_sdk_reg_mobile_bt");
		// A taken mobile number opens an alert; its positive button moves to the user-name form,
		// which fetches a captcha.
		await("registered dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		captchas(1);
		String[][] cases = { { "", "", "用户名不能为空！" }, { "Ab12", "secret1", "用户名4-16个字符，字母开头！" },
				{ "newbie2", "123", "密码6-16个字符，区分大小写！" }, { "newbie2", "secret1", "请输入验证码!" } };
		// Each case is refused with its own toast before any register request is made.
		for (String[] c : cases) {
			type("sogou_game_sdk_reg_username", c[0]);
			type("sogou_game_sdk_reg_passpword", c[1]);
			click("sogou_game_sdk_reg_main_submit_btn");
			toast(c[2]);
		}
		type("sogou_game_sdk_reg_username", "taken1");
		type("sogou_game_sdk_reg_captcha_input", StandInServer.lastCaptchaCode);
		click("sogou_game_sdk_reg_main_submit_btn");
		// The taken name is refused by the server, which also renews the captcha, bringing the
		// count to 2.
		toast("用户名已存在");
		captchas(2);
		assertFalse(reg.isFinishing());
	}
}
