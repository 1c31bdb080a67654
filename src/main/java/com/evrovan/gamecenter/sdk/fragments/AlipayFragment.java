/*
 * Alipay pay screen. onCreate reads the product, currency, rate, preset amount and whether the
 * amount may be edited from the fragment arguments. onCreateView shows the user, the amount and
 * the goods count, and keeps totalAmount in step with the input box. Paying posts an order
 * carrying the platform's sid, gid, user id and session key; on success the returned otherParam is
 * passed to AlipayApp.pay, and the result text chooses between payFail, paySuccess, or account
 * completion for quick-registered users. onAttach requires the host activity to implement
 * PayCallbackListener.
 */
package com.evrovan.gamecenter.sdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.standin.AlipayApp;
import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouFeedBackActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.AliPayTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付Fragment：向服务端下单，再把订单信息交给支付宝完成支付。
 */
public class AlipayFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = AlipayFragment.class.getSimpleName();

	private String productName;
	/**
	 * Unit name shown after the goods count.
	 */
	private String currency;
	/**
	 * Passed unchanged into the order request and into every listener callback.
	 */
	private String appData;
	private String user;
	/**
	 * 每元兑换的商品数量
	 */
	private int rate;
	/**
	 * 充值金额
	 */
	private int amount;
	/**
	 * 充值总金额
	 */
	private int totalAmount;
	/**
	 * When false, the input box is hidden and totalAmount stays at amount.
	 */
	private boolean amountEditable;

	private Context mContext;
	private PayCallbackListener mListener;

	private TextView tvAmount;				// 充值金额
	private String amountFormat;
	private TextView tvProductName;			// 购买商品
	private String productNameFormat;
	private Button btPay;					// 支付按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and the values read from the arguments, across configuration
		// changes such as rotation.
		setRetainInstance(true);

		Bundle bundle = getArguments();
		// Without arguments every field keeps its default: null strings, zero rate and amount, and
		// the amount not editable.
		if (bundle != null) {
			productName = bundle.getString("product_name");
			currency = bundle.getString("currency");
			appData = bundle.getString("app_data");
			user = bundle.getString("user");
			rate = bundle.getInt("rate");
			amount = bundle.getInt("amount");
			amountEditable = bundle.getBoolean("amountEditable");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here means a host missing the interface fails at attach time, not at its
			// first pay result.
			mListener = (PayCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement PayCallbackListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The layout follows BaseActivity.orientationType, matching the orientation forced on the
		// host activity.
		String layout = BaseActivity.isLandscape() ? "sogou_game_sdk_pay_alipay_land" : "sogou_game_sdk_pay_alipay";
		View view = inflater.inflate(BaseActivity.getResIdByName(mContext, "layout", layout), container, false);

		String userFormat = getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_user"));
		amountFormat = getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_money"));
		productNameFormat = getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_goods"));

		TextView tvUser = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_alipay_user"));
		tvUser.setText(String.format(userFormat, user));
		tvAmount = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_alipay_money"));
		tvProductName = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_alipay_goods"));
		// totalAmount starts at the preset amount; only the input box changes it afterwards.
		totalAmount = amount;
		setRedAmount(totalAmount);

		EditText etInputAmount = (EditText) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_alipay_input"));
		etInputAmount.setEnabled(amountEditable);
		etInputAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go key also pays, but only while btPay is clickable, that is,
				// when no order request is in flight. The key is consumed in both cases. btPay is
				// assigned further down, before any key event can arrive.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (btPay.isClickable()) {
						pay();
					}
					return true;
				}
				return false;
			}
		});
		if (amountEditable) {
			etInputAmount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String content = s.toString();
					// 清空输入时恢复预设金额
					totalAmount = "".equals(content) ? amount : Integer.parseInt(content);
					// Redraws both lines; with rate 10, typing 30 shows an amount of 30 and 300
					// goods.
					setRedAmount(totalAmount);
				}
			});
		} else {
			etInputAmount.setVisibility(View.GONE);
		}

		btPay = (Button) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_alipay_pay_ok"));
		btPay.setOnClickListener(this);

		// 反馈页面
		TextView tvLinks = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_links_feedback"));
		GameUtil.linksFeedbackPage(mContext, tvLinks, getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_feedback")), new GameUtil.FeedbackListener() {
			@Override
			public void onClick(View widget) {
				SogouFeedBackActivity.actionActivity(mContext);
			}
		});
		return view;
	}

	private void setRedAmount(int amount) {
		// Both lines are parsed as HTML. The goods count is rate times amount, so rate 10 and
		// amount 6 show 60.
		tvAmount.setText(Html.fromHtml(String.format(amountFormat, GameUtil.redFontString(amount))));
		tvProductName.setText(Html.fromHtml(String.format(productNameFormat, GameUtil.redFontString(rate * amount), currency)));
	}

	private void pay() {
		// Disabled first so that a second tap or Go key cannot place a second order. The rejection
		// below, onSuccess and onFailure each make it clickable again.
		btPay.setClickable(false);
		// Called before the amount check, so it runs even when the amount is rejected.
		SogouPayActivity.setPayChannel(mContext, SogouPayActivity.ALIPAY_TAG);
		// Zero, for example an untouched preset of 0 or a typed 0, stops here with a toast and
		// sends no request.
		if (totalAmount <= 0) {
			Toast.makeText(mContext, "请输入1-100000内的金额！", Toast.LENGTH_LONG).show();
			btPay.setClickable(true);
		} else {
			SogouGamePlatform platform = SogouGamePlatform.getInstance();
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", "" + platform.getSid());
			param.put("gid", "" + platform.getAppInfo().getGid());
			// Requires a signed-in user, because getUserInfo() is dereferenced here.
			param.put("user_id", "" + platform.getUserInfo().getUserId());
			param.put("session_key", platform.getUserInfo().getSessionKey());
			param.put("product_name", productName);
			param.put("amount", String.valueOf(totalAmount));
			param.put("app_data", appData);
			// The order request and the page-view report are independent; only the order's outcome
			// reaches mPayHttpCallback.
			new AliPayTranscation(platform.isDevelopMode(), param, mPayHttpCallback).post();
			new PvTranscation(null, mContext, "czzx", "czzx_zfb_qrcz").get();
		}
	}

	@Override
	public void onClick(View v) {
		pay();
	}

	private HttpCallback mPayHttpCallback = new HttpCallback() {

		@Override
		public void onSuccess(int code, String msg, Object obj) {
			super.onSuccess(code, msg, obj);
			// Made clickable again before AlipayApp.pay, so the button is usable whatever that
			// call returns.
			btPay.setClickable(true);
			Order order = (Order) obj;
			String orderId = order.getOrderId();
			String result = AlipayApp.pay(order.getOtherParam());
			Logger.d(TAG, "Alipay result:" + result + " order:" + order);
			// Only a result that begins with resultStatus={9000} counts as paid. Anything else
			// reports payFail together with the server's order id.
			if (!result.startsWith("resultStatus={9000}")) {
				mListener.payFail(Constants.PAY_FAIL, orderId, appData);
				return;
			}
			new PvTranscation(null, mContext, "gnx", "gnx_zfbcg").get();
			// When getUserInfo returns null, the normal paySuccess branch is taken.
			UserInfo userInfo = SogouGamePlatform.getInstance().getUserInfo();
			// 快注用户支付成功后去完善账号，结果由完善账号界面回调
			if (userInfo != null && userInfo.isExpressUser()) {
				UserService.getInstance().perfectAccount(mContext, orderId, appData, mListener);
				Toast.makeText(mContext, "支付成功，请及时完善账号！", Toast.LENGTH_LONG).show();
				// getActivity() is null once the fragment has been detached, hence the check.
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				mListener.paySuccess(orderId, appData);
			}
		}

		@Override
		public void onFailure(int code, String msg, Object obj) {
			super.onFailure(code, msg, obj);
			Logger.e(TAG, "PayHttpCallback failure code:" + code + " msg:" + msg);
			// A failed request produces no order, so the order id is passed as null.
			mListener.payFail(code, null, appData);
			btPay.setClickable(true);
			Toast.makeText(mContext, "支付出错了，请重试！", Toast.LENGTH_LONG).show();
		}
	};
}
