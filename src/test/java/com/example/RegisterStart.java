/*
 * Registers accounts through the SDK in two ways against StandInServer. First, perfectAccount
 * upgrades the express user created by the first login, using a user name, password and server
 * captcha. Second, a mobile registration is reached from the switch-user login dialog, and its SMS
 * code is inserted into the SMS content provider for the SDK to pick up. Captcha fetches are
 * counted from the server's request log, so waits compare image counts before and after each
 * action. The nested Game sends perfect-account and switch-user results through the inherited
 * print, so a single got list counts every callback.
 */
package com.example;

import static com.evrovan.gamecenter.sdk.SdkTestBase.await;
import static com.evrovan.gamecenter.sdk.SdkTestBase.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.SogouAgreeActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouLoginActivity;
import com.evrovan.gamecenter.sdk.SogouProgressDialog;
import com.evrovan.gamecenter.sdk.SogouRegActivity;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.PerfectAccountListener;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Registration in the game-center SDK as a game reaches it: perfectAccount for an express user (user
 * name with captcha), then the login dialog's register button (mobile with the SMS code), against the
 * stand-in platform server. The SMS arrives in the stand-in SMS store (SmsProvider, declared in the
 * manifest under "sms"), where the SDK's SMSObserver reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterStart {

	/** SdkStart's game, also told the perfect-account and switch-user results. */
	public static class Game extends SdkStart.Game implements PerfectAccountListener, SwitchUserListener {
		/**
		 * Routed through print so that perfectAccount results also grow got.
		 */
		public void success() {
			print("perfectAccount success()");
		}

		public void failure(int code) {
			print("perfectAccount failure(" + code + ")");
		}

		public void switchSuccess(int code, UserInfo user) {
			print("switchSuccess(" + code + ", user " + user.getUserId() + ")");
		}

		public void switchFail(int code, String message) {
			print("switchFail(" + code + ", " + message + ")");
		}
	}

	static View view(View root, String id) {
		// Resolves the id by resource name at run time with the root's context; callers cast the
		// returned view themselves.
		return root.findViewById(BaseActivity.getResIdByName(root.getContext(), id));
	}

	/**
	 * Searches the activity's decor view, so views in separate dialog windows are not found this
	 * way.
	 */
	static View view(Activity a, String id) {
		return view(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/** Waits until n more captcha images were fetched (each after its captcha reached the screen). */
	static void captchas(long n) throws InterruptedException {
		// The target is absolute. With 3 images already fetched and n = 1, the wait ends when the
		// count is exactly 4.
		long want = images() + n;
		await("captcha", () -> images() == want);
	}

	static long images() {
		// Counts every recorded request whose text contains the captcha image path, across the
		// whole run.
		return StandInServer.requests.stream().filter(r -> r.contains("/captcha.png")).count();
	}

	static void toast() throws InterruptedException {
		// Clearing with reset after printing makes the next toast() wait for a new toast instead
		// of returning the old one at once.
		await("toast", () -> ShadowToast.getLatestToast() != null);
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(1001, "game-key");
		SogouGamePlatform sdk = SogouGamePlatform.getInstance();

		Host.step("game starts: init, then login (first run: an express user)");
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		await("init", () -> game.got.size() == 1);
		sdk.login(game, game);
		launch(SogouProgressDialog.class);
		// got at 2 means init plus the first login, which the step label says creates an express
		// user.
		await("login", () -> game.got.size() == 2);

		Host.step("perfectAccount: the registration screen, mobile tab");
		sdk.perfectAccount(game, game);
		SogouRegActivity reg = launch(SogouRegActivity.class);
		Host.screen(reg, "reg-1-perfect-mobile");

		Host.step("the agreement link");
		ArrayList<View> link = new ArrayList<View>();
		// Finds the agreement link by its visible text rather than by id; get(0) takes the first
		// match.
		reg.getWindow().getDecorView().findViewsWithText(link, "《用户协议》", View.FIND_VIEWS_WITH_TEXT);
		link.get(0).performClick();
		SogouAgreeActivity agree = launch(SogouAgreeActivity.class);
		Host.screen(agree, "reg-2-agreement");
		System.out.println("   page: " + shadowOf((WebView) view(agree, "sogou_game_sdk_agree_webview")).getLastLoadedUrl());
		view(agree, "sogou_game_sdk_back_img_button").performClick();
		System.out.println("   back: agreement finishing " + agree.isFinishing());

		Host.step("user name tab: a captcha from the server");
		long before = images();
		view(reg, "sogou_game_sdk_reg_main").performClick();
		SogouRegActivity shown = reg;
		// shown is an effectively final copy so the lambda can capture it, because reg is
		// reassigned later. Both the server fetch and the image being set on the view are
		// required.
		await("captcha", () -> images() == before + 1 && ((ImageView) view(shown, "sogou_game_sdk_reg_captcha")).getDrawable() != null);
		Host.screen(reg, "reg-3-perfect-user-name");

		Host.step("a wrong captcha");
		type(reg, "sogou_game_sdk_reg_username", "keeper1");
		type(reg, "sogou_game_sdk_reg_passpword", "secret1");
		type(reg, "sogou_game_sdk_reg_captcha_input", "wrong");
		view(reg, "sogou_game_sdk_reg_main_submit_btn").performClick();
		// After the rejected submit, one more captcha fetch is awaited before the toast is read.
		captchas(1);
		toast();

		Host.step("tap the captcha for a new one, type its code, submit");
		view(reg, "sogou_game_sdk_reg_captcha").performClick();
		captchas(1);
		// lastCaptchaCode is the code StandInServer issued with the latest image, typed in as the
		// correct answer.
		type(reg, "sogou_game_sdk_reg_captcha_input", StandInServer.lastCaptchaCode);
		view(reg, "sogou_game_sdk_reg_main_submit_btn").performClick();
		// got at 3 marks the perfectAccount result.
		await("perfected", () -> game.got.size() == 3);
		toast();

		Host.step("the login dialog it opens, filled in: login");
		SogouLoginActivity login = launch(SogouLoginActivity.class);
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sogou_game_sdk_login_btn").performClick();
		// Waits on the current user string for keeper1 rather than on got.
		await("keeper1", () -> "keeper1@gamecenter.example".equals(sdk.getCurrentUser()));
		System.out.println("   getCurrentUser: " + sdk.getCurrentUser() + ", user " + sdk.getUserInfo().getUserId() + ", login finishing " + login.isFinishing());

		Host.step("switchUser: the login dialog's register button, mobile tab");
		sdk.switchUser(game, game);
		launch(SogouLoginActivity.class);
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sogou_game_sdk_login_regist_btn").performClick();
		reg = launch(SogouRegActivity.class);

		Host.step("send the SMS code");
		type(reg, "sogou_game_sdk_reg_mobile_et", "13800000001");
		view(reg, "sogou_game_sdk_reg_mobile_bt").performClick();
		toast();
		// findFirst().get() throws if no send_captcha request was recorded.
		System.out.println("   server: " + StandInServer.requests.stream().filter(r -> r.contains("send_captcha")).findFirst().get());

		Host.step("the SMS arrives in the device's SMS store (stand-in provider)");
		ContentValues sms = new ContentValues();
		sms.put("address", "106900001");
		// The body embeds lastSmsCode, the code the server issued, for the SDK's observer to find
		// in the message.
		sms.put("body", "您的注册验证码是" + StandInServer.lastSmsCode + "，请勿告诉他人。");
		System.out.println("   " + game.getContentResolver().insert(Uri.parse("content://sms"), sms) + ": " + sms.get("body"));
		EditText code = (EditText) view(reg, "sogou_game_sdk_reg_mobile_captcha");
		// A non-empty field shows that the observer filled in the code.
		await("code filled in", () -> code.length() > 0);
		System.out.println("   SMSObserver filled in the code: " + code.getText());

		Host.step("password, register");
		type(reg, "sogou_game_sdk_reg_mobile_pwd", "secret1");
		view(reg, "sogou_game_sdk_reg_mobile_submit_btn").performClick();
		// The fourth got entry is the switch result that follows registration.
		await("switched", () -> game.got.size() == 4);
		System.out.println("   getCurrentUser: " + sdk.getCurrentUser() + ", registration finishing " + reg.isFinishing());
	}
}
