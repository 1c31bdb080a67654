/*
 * Runs a logged-in game through the SDK's pay routes against StandInServer: the default pay tab,
 * the three card tabs with a mobile card payment, the bank card page, the records tab, message
 * pay, the pay record screen and the feedback screens. Each pay attempt starts with a fresh
 * sdk.pay call and a newly launched pay activity. Payment results reach the game's got list, whose
 * growing size marks each finished attempt. What the server received is read back with param on
 * its recorded requests.
 */
package com.example;

import static com.evrovan.gamecenter.sdk.PayScreensTest.bankPage;
import static com.evrovan.gamecenter.sdk.PayScreensTest.click;
import static com.evrovan.gamecenter.sdk.PayScreensTest.open;
import static com.evrovan.gamecenter.sdk.PayScreensTest.order;
import static com.evrovan.gamecenter.sdk.PayScreensTest.param;
import static com.evrovan.gamecenter.sdk.PayScreensTest.payByCard;
import static com.evrovan.gamecenter.sdk.PayScreensTest.screen;
import static com.evrovan.gamecenter.sdk.PayScreensTest.bankPageText;
import static com.evrovan.gamecenter.sdk.PayScreensTest.tab;
import static com.evrovan.gamecenter.sdk.PayScreensTest.text;
import static com.evrovan.gamecenter.sdk.SdkTestBase.await;
import static com.evrovan.gamecenter.sdk.SdkTestBase.launch;
import static com.evrovan.gamecenter.sdk.SdkTestBase.view;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.ALIWAP_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.MOBILE_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.RECORD_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.TELCOM_TAG;
import static com.evrovan.gamecenter.sdk.SogouPayActivity.UNICOM_TAG;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SdkTestBase;
import com.evrovan.gamecenter.sdk.SogouAliwapActivity;
import com.evrovan.gamecenter.sdk.SogouFeedBackActivity;
import com.evrovan.gamecenter.sdk.SogouFeedBackRecordActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouMessagePayActivity;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.SogouPayRecordActivity;
import com.evrovan.gamecenter.sdk.SogouProgressDialog;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.MD5;
import com.example.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The SDK's pay, pay-record and feedback screens, opened by a plain game activity against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayScreensStart {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		StandInServer.registerApp(1001, "game-key");
		SdkTestBase.register("payer", "pw");
		SogouGamePlatform sdk = SogouGamePlatform.getInstance();

		Host.step("game starts: init, then login with the saved account payer");
		SdkStart.Game game = Robolectric.buildActivity(SdkStart.Game.class).setup().get();
		// The saved password is MD5.crypt of the same password registered on the server, so the
		// saved-account login can succeed.
		GameUtil.saveAccountInfo(game, new GameUtil.GameAccount(1, "payer", MD5.crypt("pw")));
		// Init waits for two signals: the init callback and amountMap holding three entries. Both
		// are in place before login starts.
		await("init", () -> game.got.size() == 1 && Constants.amountMap.size() == 3);
		sdk.login(game, game);
		launch(SogouProgressDialog.class);
		// got at 2 means init plus one login result.
		await("login", () -> game.got.size() == 2);

		Host.step("pay 60元宝 (6元): the pay screen on its Alipay tab; pay there (the Alipay app answers unpaid)");
		sdk.pay(game, order(), game);
		SogouPayActivity pay = launch(SogouPayActivity.class);
		Host.screen(pay, "pay-1-alipay");
		click(view(screen(pay), "sogou_game_sdk_alipay_pay_ok"));
		// The third entry is this payment's result, which the step label expects to be unpaid.
		await("alipay result", () -> game.got.size() == 3);

		Host.step("pay again: the unicom, telcom and mobile card tabs; a mobile card for 50元");
		sdk.pay(game, order(), game);
		pay = launch(SogouPayActivity.class);
		open(pay, UNICOM_TAG);
		Host.screen(pay, "pay-2-unicom");
		open(pay, TELCOM_TAG);
		Host.screen(pay, "pay-3-telcom");
		View card = open(pay, MOBILE_TAG);
		((Spinner) view(card, "sogou_game_sdk_pay_spinner_field_item_content")).setSelection(3);
		// payByCard types and submits the card number and password; its result arrives as the
		// fourth got entry.
		payByCard(card, "1234567890", "20240101987654");
		Host.screen(pay, "pay-4-mobile");
		await("card result", () -> game.got.size() == 4);
		// Only the first 24 characters of the card parameter are printed.
		System.out.println("   server got card_type " + param("recharge_card", "card_type") + ", amount " + param("recharge_card", "amount")
				+ ", card (RSA, Base64) " + param("recharge_card", "card").substring(0, 24) + "…");

		Host.step("pay again: the bank card (Aliwap) tab and its bank page (unpaid)");
		sdk.pay(game, order(), game);
		pay = launch(SogouPayActivity.class);
		open(pay, ALIWAP_TAG);
		Host.screen(pay, "pay-5-aliwap");
		// No got entry is awaited after the bank page, because this step only shows and prints it.
		SogouAliwapActivity bank = bankPage(pay);
		Host.screen(bank, "pay-6-bank-page");
		System.out.println("   bank page: " + bankPageText(bank));

		Host.step("pay again: the records tab, orders in progress; back cancels");
		sdk.pay(game, order(), game);
		pay = launch(SogouPayActivity.class);
		View records = open(pay, RECORD_TAG);
		// Waits for the list's adapter first, so the solving-label click acts on a list that is
		// already set up.
		await("records", () -> ((ListView) view(records, "sogou_game_sdk_pay_record_list")).getAdapter() != null);
		click(view(records, "sogou_game_sdk_pay_record_solving_label"));
		// A positive count shows the in-progress filter listed orders from the server.
		await("orders in progress", () -> ((ListView) view(records, "sogou_game_sdk_pay_record_list")).getCount() > 0);
		Host.screen(pay, "pay-7-records-tab");
		// Back leaves this attempt without any result being awaited.
		pay.onBackPressed();

		Host.step("message pay through its own starter");
		SogouMessagePayActivity.actionActivity(game, order(), game);
		Host.screen(launch(SogouMessagePayActivity.class), "pay-8-message-pay");

		Host.step("the pay records screen (goPayRecord)");
		sdk.goPayRecord(game);
		SogouPayRecordActivity payRecords = launch(SogouPayRecordActivity.class);
		// tab returns the record tab's view inside the pay record screen; the same two waits used
		// on the pay screen's records tab follow.
		View recordTab = tab(payRecords, RECORD_TAG);
		await("records", () -> ((ListView) view(recordTab, "sogou_game_sdk_pay_record_list")).getAdapter() != null);
		click(view(recordTab, "sogou_game_sdk_pay_record_solving_label"));
		await("orders in progress", () -> ((ListView) view(recordTab, "sogou_game_sdk_pay_record_list")).getCount() > 0);
		Host.screen(payRecords, "pay-9-pay-records");

		Host.step("feedback (goFeedBack): submit empty, then with text");
		sdk.goFeedBack(game);
		SogouFeedBackActivity feedback = launch(SogouFeedBackActivity.class);
		// This first submit has an empty issue field, so the toast printed next is the response to
		// empty input.
		click(view(screen(feedback), "sogou_game_sdk_feed_back_submitBtn"));
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		((EditText) view(screen(feedback), "sogou_game_sdk_feed_back_issues_input")).setText("充值未到账");
		Host.screen(feedback, "pay-10-feedback");
		click(view(screen(feedback), "sogou_game_sdk_feed_back_submitBtn"));
		// The second submit, with text, counts as sent once the feedback screen is finishing.
		await("submitted", feedback::isFinishing);
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());

		Host.step("feedback records, from the feedback screen's title button");
		sdk.goFeedBack(game);
		ViewGroup head = view(screen(launch(SogouFeedBackActivity.class)), "sogou_game_sdk_head_button_container");
		// The last child of the head button container is taken as the records button.
		click(head.getChildAt(head.getChildCount() - 1));
		SogouFeedBackRecordActivity feedbackRecords = launch(SogouFeedBackRecordActivity.class);
		await("feedback records", () -> feedbackRecords.getListAdapter() != null);
		System.out.println("   " + text(screen(feedbackRecords), "sogou_game_sdk_feed_back_record_count_label"));
		Host.screen(feedbackRecords, "pay-11-feedback-records");
	}
}
