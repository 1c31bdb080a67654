package com.evrovan.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evrovan.gamecenter.sdk.bean.SogouAppInfo;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.listener.InitCallbackListener;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PerfectAccountListener;
import com.evrovan.gamecenter.sdk.util.HttpUtils;
import com.example.standin.StandInServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's part for the SDK tests: a new device each test, the stand-in server (which
 * checks every api_token with the game's key, so each answered request checks GameUtil.getSig),
 * and a listener for every SDK callback that records it in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements InitCallbackListener, LoginCallbackListener, PayCallbackListener, PerfectAccountListener {

	static final int GID = 1001;
	static final String KEY = "game-key", SUFFIX = "@gamecenter.example";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final SogouGamePlatform sdk = SogouGamePlatform.getInstance();
	final List<String> events = new ArrayList<String>();
	Activity game;
	String udid = UUID.randomUUID().toString();

	@Before
	public void newDevice() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(GID, KEY);
		StandInServer.offerUpdate(0, null, null, null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		Constants.DOWNLOAD_CACHE_PATH = tmp.getRoot() + "/";
		Constants.amountMap.clear();
		sdk.onTerminate();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static SogouAppInfo appInfo() {
		SogouAppInfo info = new SogouAppInfo();
		info.gid = GID;
		info.appKey = KEY;
		info.gameName = "g1";
		return info;
	}

	void init() throws Exception {
		sdk.init(game, appInfo(), this);
		await("initSuccess", () -> events.remove("initSuccess"));
	}

	/** login() as a game calls it; Android's part: creates the auto-login screen it asks for. */
	SogouProgressDialog autoLogin() {
		sdk.login(game, this);
		return launch(SogouProgressDialog.class);
	}

	/** Runs the UI thread, where the SDK's worker threads answer, until done or 10 s passed. */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("no " + what);
	}

	/** The next activity the SDK started, waited for. */
	public static Intent started() throws InterruptedException {
		await("started activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity the SDK starts once its request is answered, waited for and created as Android would. */
	public static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return launch(type);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(BaseActivity.getResIdByName(root.getContext(), id));
	}

	/** Clicks the first view under root that shows text. */
	public static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Creates the activity the SDK started, as Android would. */
	public static <T extends Activity> T launch(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String post(String url, String... pairs) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return HttpUtils.httpPost(url, form, null);
	}

	/** An account on the stand-in, as its registration page makes it. */
	public static void register(String name, String pwd) throws IOException {
		post("http://platform.example/api/v1/register/passport", "username", name + SUFFIX, "password", pwd);
	}

	public void initSuccess() {
		events.add("initSuccess");
	}

	public void initFail(int code, String msg) {
		events.add("initFail " + code);
	}

	public void loginSuccess(int code, UserInfo user) {
		events.add("loginSuccess " + code + " " + user.getUserId());
	}

	public void loginFail(int code, String message) {
		events.add("loginFail " + code);
	}

	public void paySuccess(String orderId, String appData) {
		events.add("paySuccess " + orderId + " " + appData);
	}

	public void payFail(int code, String orderId, String appData) {
		events.add("payFail " + code + " " + orderId + " " + appData);
	}

	public void success() {
		events.add("perfected");
	}

	public void failure(int code) {
		events.add("perfectFail " + code);
	}
}
