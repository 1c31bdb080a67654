/*
 * A payment screen that shows the account, the game name, the currency and the exchange rate built
 * from the caller's option map. It has to be opened through actionActivity, which puts the map and
 * listener in static fields before the activity starts; onCreate reads them from there. onDestroy
 * clears both once the activity is finishing.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.util.Map;

public class SogouMessagePayActivity extends BaseActivity {

	/**
	 * Static so that the static launcher can hand data to the new instance; a second
	 * actionActivity call replaces the data from the first.
	 */
	private static Map<String, Object> mOptionData;
	private static PayCallbackListener mPayCallbackListener;
	private TextView accountText, gameText, goodsText, rateText;
	private Integer mRate;
	private String rateStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewByName("sogou_pay_messagepay");
		
		backButton = findViewById(getResIdByName(this, "sogou_back_img_button"));
		backButton.setOnClickListener(backImgOnClickListener);
		
		TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_logo_text"));
		headText.setText(getStringIdByName(this, "sogou_title_alipay"));
		
		accountText = (TextView) findViewById(getResIdByName(this, "sogou_pay_account"));
		gameText = (TextView) findViewById(getResIdByName(this, "sogou_pay_game"));
		goodsText = (TextView) findViewById(getResIdByName(this, "sogou_pay_goods"));

		String goodsLabelName = String.valueOf(mOptionData.get("currency"));
		// Each value is appended to the label text that the layout already holds.
		accountText.setText(accountText.getText().toString()
				+ GameUtil.addSuffix(SogouGamePlatform.getInstance().getCurrentUser()));
		gameText.setText(gameText.getText().toString()
				+ SogouGamePlatform.getInstance().getAppInfo().getGameName());
		goodsText.setText(goodsText.getText().toString() + goodsLabelName);

		rateText = (TextView) findViewById(getResIdByName(this, "sogou_pay_rate"));
		// "rate" must be an Integer, since it is cast here and multiplied in setRateString.
		mRate = (Integer) mOptionData.get("rate");

		// A multiplier of 1 shows the rate unchanged.
		setRateString(1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once the screen is left for good, so the caller's listener is not kept.
		if (isFinishing()) {
			mOptionData = null;
			mPayCallbackListener = null;
		}
	}

	/**
	 * 重新计算游戏币和支付宝钱之间的比率
	 */
	private void setRateString(Integer rate) {
		// For example, rate 10 and currency "金币" give "（1元=10金币）".
		int changeRate = mRate * rate;
		String goodsLabelName = String.valueOf(mOptionData.get("currency"));
		rateStr = "（" + "1" + "元=" + changeRate + goodsLabelName + "）";
		// Only the text before the first full-width colon is kept, so a later call replaces the
		// old rate instead of adding to it; if there is no colon, the whole text is kept as the
		// prefix.
		String[] tmpStr = rateText.getText().toString().split("：");
		rateText.setText(tmpStr[0] + "：" + rateStr); 
	}

	/**
	 * 充值界面
	 * 
	 * @param ctx
	 * @param optionData
	 * @param payCallbackListener
	 */
	public static void actionActivity(Context ctx,
			Map<String, Object> optionData,
			PayCallbackListener payCallbackListener) {
		// Both are stored before the activity starts so that onCreate can find them.
		mPayCallbackListener = payCallbackListener;
		mOptionData = optionData;
		Intent intent = new Intent(ctx, SogouMessagePayActivity.class);
		ctx.startActivity(intent);
	}

}
