/*
 * Drives the SDK's pay, pay-record and feedback screens through Robolectric the way a game would,
 * against StandInServer, and checks both what the screens show and what requests the server
 * recorded. Every test first calls login(), which also waits until Constants.amountMap holds
 * amounts for three card types, because the card tabs read them. Helpers then open a screen (pay,
 * payScreen), switch its tabs (open, tab), fill and send forms (payByCard, fillCard, sendBankForm)
 * and read a parameter of the last recorded request (param). Results reach the test as strings in
 * the events list from SdkTestBase, such as "paySuccess SI123 d1", so tests clear, remove from or
 * compare that list in order.
 */
package com.evrovan.gamecenter.sdk;

import static com.evrovan.gamecenter.sdk.SogouPayActivity.ALIPAY_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.ALIWAP_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.MOBILE_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.RECORD_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.TELCOM_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.UNICOM_TAG;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.standin.AlipayApp;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.HttpUtils;
import com.evrovan.gamecenter.sdk.util.MD5;
import com.example.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The pay, pay-record and feedback screens as a game opens them, against the stand-in server; then their error paths. */
public class PayScreensTest extends SdkTestBase {

	/**
	 * Card password that payByCard and fillCard type into the card tab; every card order in this
	 * class sends it.
	 */
	static final String PIN = "20240101987654";

	/**
	 * Both paid flags are static, so a test that sets one would otherwise leave it set for later
	 * tests; the unpaid tests, such as unpaidAlipayOrderReportsPayFail, rely on starting from
	 * false.
	 */
	@After
	public void unpaid() {
		AlipayApp.setPaid(false);
		StandInServer.setPaid(false);
	}

	/** Logs in as the saved player "payer", or by express (a user of this test's own), and waits for the card amounts. */
	void login(boolean express) throws Exception {
		// A saved account with its MD5 password lets autoLogin log in by itself; with no saved
		// account autoLogin logs in by express instead.
		if (!express) {
			register("payer", "pw");
			GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "payer", MD5.crypt("pw")));
		}
		init();
		autoLogin();
		// Waits for both the login event and the three card types' amounts, since a card tab
		// opened before the amounts arrive has no amounts to offer.
		await("login", () -> events.size() > 0 && Constants.amountMap.size() == 3);
		// Drops the login event so each test's assertions see only events from its own pay calls.
		events.clear();
	}

	/** 60元宝: 6元 at 10 a yuan. */
	public static Map<String, Object> order() {
		// Amount 6 at rate 10 is what the screens render as "充值金额：6元"; the Alipay tab multiplies a
		// typed amount by the rate, so 8 shows "80元宝". The app_data "d1" comes back as the last
		// word of each pay event.
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("product_name", "60元宝");
		order.put("amount", 6);
		order.put("rate", 10);
		order.put("currency", "元宝");
		order.put("app_data", "d1");
		return order;
	}

	/** pay() as a game calls it: the pay screen it starts. */
	SogouPayActivity pay() throws Exception {
		// pay() starts the pay activity through an intent; launch then builds the activity it
		// started, so the two calls must stay in this order.
		sdk.pay(game, order(), this);
		return launch(SogouPayActivity.class);
	}

	/** Selects the pay screen's entry with this tag; the tab's view. */
	public static View open(SogouPayActivity pay, String tag) {
		// The tab's entry has a resource name equal to its tag; click() idles the main looper, so
		// the fragment is attached before tab() looks it up.
		click(pay.findViewById(BaseActivity.getResIdByName(pay, tag)));
		return tab(pay, tag);
	}

	/** An order of the logged-in user that the server keeps, as the pay tabs make them. */
	void serverOrder() throws Exception {
		// Creates the order on the server directly with amount 10 and sid 1; it stays unpaid
		// unless StandInServer's paid flag is set, so the record screens show it as "金额：10元".
		post("http://api.app.wan.evrovan.com/api/v1/payment/recharge_card", "user_id", String.valueOf(sdk.getUserInfo().getUserId()), "amount", "10", "sid", "1");
	}

	/**
	 * Throws NullPointerException when no fragment was added under this tag, that is when the tab
	 * was never opened.
	 */
	public static View tab(FragmentActivity screen, String tag) {
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/**
	 * Idling the main looper runs what the click posted, such as fragment transactions and toasts,
	 * before the test asserts on them.
	 */
	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A parameter of the server's last request to path. */
	public static String param(String path, String name) {
		// Takes the last recorded request containing path; get() throws NoSuchElementException
		// when no such request was made.
		String last = StandInServer.requests.stream().filter(r -> r.contains(path)).reduce((a, b) -> b).get();
		// A name only matches after "{" or a space, so "amount" doesn't match inside
		// "card_amount"; for "{amount=50, card_type=1}" param(..., "amount") gives "50", and an
		// absent name gives null.
		Matcher m = Pattern.compile("[{ ]" + name + "=([^,}]*)").matcher(last);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Leaves the amount spinner as it is, so the caller selects an amount first when the test
	 * needs one.
	 */
	public static void payByCard(View card, String number, String pin) {
		((EditText) view(card, "sogou_game_sdk_card_number")).setText(number);
		((EditText) view(card, "sogou_game_sdk_card_pwd")).setText(pin);
		click(view(card, "sogou_game_sdk_card_pay_ok"));
	}

	/** The pay screen that pay() starts, created under a controller that can turn or close it. */
	ActivityController<SogouPayActivity> payScreen() throws Exception {
		// Unlike pay(), keeps the controller, so a test can recreate the screen or run it through
		// pause, stop and destroy.
		sdk.pay(game, order(), this);
		// setup() creates, starts and resumes the activity from the intent that pay() started.
		return Robolectric.buildActivity(SogouPayActivity.class, started()).setup();
	}

	/** Fills in a mobile card for 50元 on the card tab. */
	static EditText fillCard(View card) {
		((Spinner) view(card, "sogou_game_sdk_pay_spinner_field_item_content")).setSelection(3);
		// Runs the spinner's selection listener, which writes the money and goods lines.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) view(card, "sogou_game_sdk_card_number")).setText("1234567890");
		EditText pin = view(card, "sogou_game_sdk_card_pwd");
		pin.setText(PIN);
		return pin;
	}

	/** Pays on the Aliwap tab: the bank page it opens, loaded. */
	public static SogouAliwapActivity bankPage(SogouPayActivity pay) throws Exception {
		// Sending the Aliwap tab opens SogouAliwapActivity; opened waits for it to start.
		click(view(open(pay, ALIWAP_TAG), "sogou_game_sdk_aliwap_pay_ok"));
		SogouAliwapActivity bank = opened(SogouAliwapActivity.class);
		WebView web = view(screen(bank), "sogou_game_sdk_pay_aliwap_webview");
		// The shadow WebView loads nothing itself, so the test reports 100% progress by hand to
		// run what the activity does on a finished page.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(Looper.getMainLooper()).idle();
		return bank;
	}

	/** The page the bank page's WebView loaded, as the server gave it. */
	public static String bankPageText(SogouAliwapActivity bank) throws Exception {
		WebView web = view(screen(bank), "sogou_game_sdk_pay_aliwap_webview");
		// The shadow keeps only the URL it was asked to load, so the page is fetched again over
		// HTTP to read its content.
		return HttpUtils.httpGet(shadowOf(web).getLastLoadedUrl(), null);
	}

	/** Sends the bank page's form as its WebView would: the result address; returns the order id. */
	public static String sendBankForm(SogouAliwapActivity bank) throws Exception {
		WebView web = view(screen(bank), "sogou_game_sdk_pay_aliwap_webview");
		// Takes the form's action and its hidden order_id field; since ".*" doesn't cross line
		// breaks, both must sit on one line of the page, action first.
		Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"order_id\" value=\"([^\"]+)\"").matcher(bankPageText(bank));
		assertTrue(form.find());
		// The GET address the form would send, for example "<action>?order_id=SI5".
		String result = form.group(1) + "?order_id=" + form.group(2);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The activity must take over this address rather than let the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, result));
		client.onPageStarted(web, result, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Reaching the result address ends the bank page.
		assertTrue(bank.isFinishing());
		return form.group(2);
	}

	@Test
	public void payScreenOpensOnAlipayWithTheOrderAndBackCancels() throws Exception {
		login(false);
		SogouPayActivity pay = pay();
		assertEquals("充值中心", text(screen(pay), "sogou_game_sdk_logo_text"));
		View alipay = tab(pay, ALIPAY_TAG);
		// The server appends SUFFIX to player names, so the account line reads "payer" plus
		// SUFFIX.
		assertEquals("充值账号：payer" + SUFFIX, text(alipay, "sogou_game_sdk_alipay_user"));
		assertEquals("充值金额：6元", text(alipay, "sogou_game_sdk_alipay_money"));
		assertEquals("购买商品：60元宝", text(alipay, "sogou_game_sdk_alipay_goods"));
		pay.onBackPressed();
		// Back without paying reports code 10002 with no order id, keeping the order's app_data.
		assertEquals(asList("payFail 10002 null d1"), events);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void cardTabsSendTheRsaEncryptedCardAndReportTheOrder() throws Exception {
		login(false);
		String[] tabs = { MOBILE_TAG, UNICOM_TAG, TELCOM_TAG };
		// The test fetches the same public key the SDK uses, to know its modulus size for the
		// length check below.
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(
				new JSONObject(HttpUtils.httpGet("http://platform.example/api/v1/app/rsa_pub", null)).getString("result"))));
		// type runs 1 to 3, picks tabs[type - 1] and is the card_type the server must receive,
		// e.g. 2 for the Unicom tab.
		for (int type = 1; type <= 3; type++) {
			SogouPayActivity pay = pay();
			View card = open(pay, tabs[type - 1]);
			Spinner amounts = view(card, "sogou_game_sdk_pay_spinner_field_item_content");
			assertEquals(5, amounts.getCount());
			assertEquals("100元", amounts.getItemAtPosition(4));
			amounts.setSelection(3);
			shadowOf(Looper.getMainLooper()).idle();
			// 50元 at rate 10 gives 500元宝 on the goods line.
			assertEquals("充值金额：50元", text(card, "sogou_game_sdk_pay_card_money"));
			assertEquals("购买商品：500元宝", text(card, "sogou_game_sdk_pay_card_goods"));
			payByCard(card, "1234567890", PIN);
			await("pay result", () -> events.size() > 0);
			// remove(0) empties the list, so the next pass's await waits for a new result rather
			// than this one.
			assertTrue(events.remove(0).matches("paySuccess SI\\d+ d1"));
			assertEquals(String.valueOf(type), param("https://api.app.wan.evrovan.com/api/v1/payment/recharge_card", "card_type"));
			assertEquals("50", param("payment/recharge_card", "amount"));
			// "number:PIN" as one block of the server's RSA key, Base64.
			assertEquals(key.getModulus().bitLength() / 8, Base64.getDecoder().decode(param("payment/recharge_card", "card")).length);
			assertTrue(pay.isFinishing());
		}
		// Only asserts on the last key request, made with the game's GID.
		assertEquals(String.valueOf(GID), param("https://platform.example/api/v1/app/rsa_pub", "gid"));
		assertEquals("恭喜你，订单已经受理，请耐心等待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayTabHandsTheOrderToTheAlipayAppAndReportsItsPayment() throws Exception {
		login(false);
		// Makes AlipayApp report the handed-off order as paid.
		AlipayApp.setPaid(true);
		SogouPayActivity pay = pay();
		View alipay = tab(pay, ALIPAY_TAG);
		((EditText) view(alipay, "sogou_game_sdk_alipay_input")).setText("8");
		assertEquals("购买商品：80元宝", text(alipay, "sogou_game_sdk_alipay_goods"));
		click(view(alipay, "sogou_game_sdk_alipay_pay_ok"));
		await("pay result", () -> events.size() > 0);
		assertTrue(events.get(0).matches("paySuccess SI\\d+ d1"));
		// The trailing space keeps this filter from matching payment/alipay_wap, whose path
		// continues with an underscore.
		assertEquals("8", param("payment/alipay ", "amount"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aliwapTabOpensTheBankPageWhoseResultAddressReportsTheOrder() throws Exception {
		login(false);
		SogouAliwapActivity bank = bankPage(pay());
		assertEquals("储蓄卡支付", text(screen(bank), "sogou_game_sdk_logo_text"));
		// Before the server is paid, the page reads unpaid and holds no payresult.do form, and
		// nothing has reached the game.
		String unpaid = bankPageText(bank);
		assertTrue(unpaid.contains(" 未支付") && !unpaid.contains("payresult.do"));
		assertTrue(events.isEmpty());
		assertFalse(bank.isFinishing());
		StandInServer.setPaid(true);
		String orderId = sendBankForm(bank);
		assertEquals(asList("paySuccess " + orderId + " d1"), events);
		// The wap order is sent with type 1.
		assertEquals("1", param("payment/alipay_wap", "type"));
	}

	@Test
	public void recordsTabShowsTheUnpaidOrderUnderInProgress() throws Exception {
		login(true);
		// An express user's unpaid order, so the list of succeeded orders must stay empty.
		serverOrder();
		View records = open(pay(), RECORD_TAG);
		ListView list = view(records, "sogou_game_sdk_pay_record_list");
		// The list gets its adapter once the first request answers.
		await("succeeded orders", () -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, view(records, "sogou_game_sdk_pay_record_norecord_label").getVisibility());
		// The in-progress label switches the list to unfinished orders, where the one unpaid order
		// appears.
		click(view(records, "sogou_game_sdk_pay_record_solving_label"));
		await("orders in progress", () -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("金额：10元", text(row, "sogou_game_sdk_pay_record_amount"));
		assertEquals("状态：处理中", text(row, "sogou_game_sdk_pay_record_status"));
	}

	@Test
	public void messagePayShowsTheAccountGameAndRate() throws Exception {
		login(false);
		SogouMessagePayActivity.actionActivity(game, order(), this);
		View sms = screen(launch(SogouMessagePayActivity.class));
		assertEquals("短信充值", text(sms, "sogou_logo_text"));
		assertEquals("充值账号：payer" + SUFFIX, text(sms, "sogou_pay_account"));
		assertEquals("游戏名称：g1", text(sms, "sogou_pay_game"));
		// The goods line shows only the currency, and the rate line is built from rate 10.
		assertEquals("购买商品：元宝", text(sms, "sogou_pay_goods"));
		assertEquals("兑换比例：（1元=10元宝）", text(sms, "sogou_pay_rate"));
	}

	@Test
	public void payRecordsScreenAsksForTheNextPageAtTheLastRow() throws Exception {
		login(true);
		for (int i = 0; i < 12; i++) {
			serverOrder();
		}
		// With the server's paid flag set, all 12 orders count as paid and appear in the history.
		StandInServer.setPaid(true);
		sdk.goPayRecord(game);
		SogouPayRecordActivity records = launch(SogouPayRecordActivity.class);
		assertEquals("充值记录", text(screen(records), "sogou_game_sdk_logo_text"));
		ListView list = view(tab(records, RECORD_TAG), "sogou_game_sdk_pay_record_list");
		await("first page", () -> list.getCount() == 10);
		// Robolectric lays nothing out on its own; measuring and laying out a 10000-pixel-tall
		// list shows all ten rows, so the last row is reached and the screen asks for page 2.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 10000);
		// Page 2 adds the remaining two of the 12 orders.
		await("second page", () -> list.getCount() == 12);
		assertEquals("2", param("payment/history", "page"));
	}

	@Test
	public void feedbackChecksTheTextThenSubmitsIt() throws Exception {
		login(false);
		sdk.goFeedBack(game);
		SogouFeedBackActivity feedback = launch(SogouFeedBackActivity.class);
		View submit = view(screen(feedback), "sogou_game_sdk_feed_back_submitBtn");
		((EditText) view(screen(feedback), "sogou_game_sdk_feed_back_issues_input")).setText("  ");
		click(submit);
		assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
		((EditText) view(screen(feedback), "sogou_game_sdk_feed_back_contact_input")).setText("qq 12345");
		((EditText) view(screen(feedback), "sogou_game_sdk_feed_back_issues_input")).setText("充值未到账");
		click(submit);
		// The screen closes only after the server accepted the feedback.
		await("submitted", feedback::isFinishing);
		assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("充值未到账", param("https://api.app.wan.evrovan.com/api/v1/feedback/submit", "content"));
		assertEquals("qq 12345", param("feedback/submit", "contact"));
	}

	@Test
	public void feedbackRecordsListTheUsersFeedback() throws Exception {
		login(true);
		// Stores one record for the logged-in user, with an empty contact.
		post("http://api.app.wan.evrovan.com/api/v1/feedback/submit", "user_id", String.valueOf(sdk.getUserInfo().getUserId()), "content", "充值未到账", "contact", "");
		sdk.goFeedBack(game);
		ViewGroup head = view(screen(launch(SogouFeedBackActivity.class)), "sogou_game_sdk_head_button_container");
		// The header's last button opens the feedback records.
		click(head.getChildAt(head.getChildCount() - 1));
		SogouFeedBackRecordActivity records = launch(SogouFeedBackRecordActivity.class);
		await("records", () -> records.getListAdapter() != null);
		assertEquals("共有1条反馈记录", text(screen(records), "sogou_game_sdk_feed_back_record_count_label"));
		View row = records.getListAdapter().getView(0, null, records.getListView());
		assertEquals("充值未到账", text(row, "sogou_game_sdk_feed_back_record_item_issues_content"));
		assertEquals(View.GONE, view(row, "sogou_game_sdk_feed_back_record_item_feed_linearlayout").getVisibility());
	}

	// Error paths.

	@Test
	public void cardPayChecksTheAmountsTheNumberAndThePin() throws Exception {
		login(false);
		// With the amounts gone, sending a card shows the missing-amounts toast, then the
		// select-amount toast, and fetches the app config again.
		Constants.amountMap.clear();
		SogouPayActivity pay = pay();
		payByCard(open(pay, MOBILE_TAG), "1234567890", PIN);
		assertTrue(ShadowToast.showedToast("抱歉没有获取到充值卡金额，请重新进入！"));
		assertEquals("请选择充值卡金额！", ShadowToast.getTextOfLatestToast());
		await("app config again", () -> Constants.amountMap.size() == 3);
		// Type 3's amounts become 10 and 200000, so position 1 selects 200000, which is out of the
		// 1-100000 range; the money line then stays at 10元.
		Constants.amountMap.put(3, new String[] { "10", "200000" });
		View card = open(pay, TELCOM_TAG);
		Spinner amounts = view(card, "sogou_game_sdk_pay_spinner_field_item_content");
		amounts.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入1-100000内的金额！", ShadowToast.getTextOfLatestToast());
		assertEquals("充值金额：10元", text(card, "sogou_game_sdk_pay_card_money"));
		// A number of one space counts as empty.
		payByCard(card, " ", PIN);
		assertEquals("请输入充值卡卡号！", ShadowToast.getTextOfLatestToast());
		payByCard(card, "1234567890", "");
		assertEquals("请输入充值卡密码！", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the game or closed the screen.
		assertTrue(events.isEmpty());
		assertFalse(pay.isFinishing());
	}

	/** B4: the game gets PAY_SERVER_ERROR (2), not the server's status, when the public key is refused. */
	@Test
	public void refusedPublicKeyReportsAServerError() throws Exception {
		login(false);
		SogouPayActivity pay = pay();
		View card = open(pay, MOBILE_TAG);
		// Changed after the tab opened, so only the key request made at pay time is refused.
		StandInServer.registerApp(GID, "another game's key");
		payByCard(card, "1234567890", PIN);
		await("pay result", () -> events.size() > 0);
		assertEquals(asList("payFail 2 null d1"), events);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unpaidAlipayOrderReportsPayFail() throws Exception {
		login(false);
		SogouPayActivity pay = pay();
		click(view(tab(pay, ALIPAY_TAG), "sogou_game_sdk_alipay_pay_ok"));
		await("pay result", () -> events.size() > 0);
		// Without AlipayApp's paid flag, the order is reported as failed with code -1 but keeps
		// its order id.
		assertTrue(events.get(0).matches("payFail -1 SI\\d+ d1"));
		assertTrue(pay.isFinishing());
	}

	/** B5: an express user's bank payment reaches the game once the perfect-account screen closes. */
	@Test
	public void expressUsersBankPaymentReachesTheGameAfterPerfectAccount() throws Exception {
		login(true);
		SogouPayActivity pay = pay();
		StandInServer.setPaid(true);
		String orderId = sendBankForm(bankPage(pay));
		// Paying as an express user closes the pay screen and opens perfect account instead of
		// reporting at once.
		assertEquals("支付成功，请及时完善账号！", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		SogouRegActivity perfect = opened(SogouRegActivity.class);
		assertTrue(events.isEmpty());
		// Leaving perfect account delivers the held payment result.
		perfect.onBackPressed();
		assertEquals(asList("paySuccess " + orderId + " d1"), events);
	}

	/** A pay() without app_data or product_name gets none from a pay screen left without a result before it. */
	@Test
	public void payTakesNothingFromAnEarlierPayScreenLeftWithoutAResult() throws Exception {
		login(false);
		// The first pay screen stays open with no result, while its order carried app_data "d1"
		// and a product name.
		pay();
		Map<String, Object> order = order();
		order.remove("app_data");
		order.remove("product_name");
		sdk.pay(game, order, this);
		// The new pay screen sends an order that has neither field.
		click(view(tab(launch(SogouPayActivity.class), ALIPAY_TAG), "sogou_game_sdk_alipay_pay_ok"));
		await("pay result", () -> events.size() > 0);
		// The result's last word is null, not the earlier order's "d1".
		assertTrue(events.get(0).matches("payFail -1 SI\\d+ null"));
		assertNull(param("payment/alipay ", "product_name"));
	}

	/** The Go key on the card password, pressed again while the order is pending, sends no second order. */
	@Test
	public void goKeyPressedTwiceSendsOneCardOrder() throws Exception {
		login(false);
		EditText pin = fillCard(open(pay(), MOBILE_TAG));
		// Requests before this point, such as the key request, aren't counted.
		int before = StandInServer.requests.size();
		pin.onEditorAction(EditorInfo.IME_ACTION_GO);
		pin.onEditorAction(EditorInfo.IME_ACTION_GO);
		await("pay result", () -> events.size() > 0);
		// Gives a second order, if one was sent, time to reach the server before counting.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, StandInServer.requests.subList(before, StandInServer.requests.size()).stream().filter(r -> r.contains("payment/recharge_card")).count());
	}

	/** A turned pay screen: its card and record tabs work on the new screen, not on the one it replaced. */
	@Test
	public void turnedPayScreenTabsUseTheNewScreen() throws Exception {
		login(false);
		ActivityController<SogouPayActivity> screen = payScreen();
		open(screen.get(), MOBILE_TAG);
		open(screen.get(), RECORD_TAG);
		// recreate() destroys the screen and builds a new instance in its place.
		screen.recreate();
		SogouPayActivity turned = screen.get();
		// The last dialog shown must belong to the new screen, not the destroyed one.
		assertSame(turned, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		Spinner amounts = view(tab(turned, MOBILE_TAG), "sogou_game_sdk_pay_spinner_field_item_content");
		// The amounts adapter must be built on the new screen as well.
		assertSame(turned, ((ArrayAdapter<?>) amounts.getAdapter()).getContext());
	}

	/** An express user who leaves the pay screen while the card order is pending: its answer still opens perfect account. */
	@Test
	public void expressUserLeavingWhileTheCardOrderIsPending() throws Exception {
		login(true);
		ActivityController<SogouPayActivity> screen = payScreen();
		fillCard(open(screen.get(), MOBILE_TAG));
		// performClick without idling leaves the card order pending when back is pressed.
		view(tab(screen.get(), MOBILE_TAG), "sogou_game_sdk_card_pay_ok").performClick();
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// Leaving reports 10002 even though the order was sent.
		assertEquals(asList("payFail 10002 null d1"), events);
		// The card order's later answer still opens SogouRegActivity for the express user.
		opened(SogouRegActivity.class);
	}
}
