/*
 * Shows a payment screen that reads its order parameters from the fragment arguments. It displays
 * the user, the amount, and a product quantity equal to amount times rate, and lets the user pick
 * debit or credit card and, when allowed, type a different amount. The pay button or the keyboard
 * Go action calls pay(), which disables the button, validates the amount, posts a bank-pay request
 * and reports a page view. mPayHttpCallback hands the returned order on with card type 1 or 2, or
 * reports failure through the host's PayCallbackListener, re-enabling the button in each branch.
 * The host activity must implement PayCallbackListener and is cast to SogouPayActivity when an
 * order arrives.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouAliwapActivity;
import com.evrovan.gamecenter.sdk.SogouFeedBackActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.AliBankPayTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AliwapFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = AliwapFragment.class.getSimpleName();

	/**
	 * 是否使用借记卡(储蓄卡)
	 * 默认true 使用借记卡
	 */
	private boolean isDebitCard = true;
	
	/**
	 * These are read from the arguments in onCreate and stay null without a bundle; productName
	 * and appData go into the pay request, and appData is also passed to every payFail call.
	 */
	private String productName;
	private String currency;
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
	 * When false the amount input is hidden, so totalAmount keeps the preset amount.
	 */
	private boolean amountEditable;
	
	/**
	 * Set in onCreateView and used by every listener below, so it is null until the view is first
	 * created.
	 */
	private Context mContext;
	/**
	 * Assigned in onAttach; both callback branches report failures here.
	 */
	private PayCallbackListener mListener;
	
	private TextView tvUser;				// 账号
	/**
	 * The format strings are loaded in onCreateView and reused by setRedAmount on each amount
	 * change.
	 */
	private String userFormat;
	private TextView tvAmount;				// 充值金额
	private String amountFormat;
	private TextView tvProductName;			// 购买商品
	private String productNameFormat;
	private RadioGroup rgSelectCard;		// 选择充值渠道   借记卡，信用卡
	private EditText etInputAmount;			// 充值金额输入
	private Button btPay;					// 支付按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment, do not re-create this fragment when a configuration change occurs 
		setRetainInstance(true);
		
		// getInt and getBoolean return 0 and false for missing keys, so a missing rate shows a
		// quantity of 0 and a missing amount makes pay() refuse unless the user types a positive
		// one.
		Bundle bundle = getArguments();
		if (bundle != null) {
			productName = bundle.getString("product_name");
			currency = bundle.getString("currency");
			appData = bundle.getString("app_data");
			user = bundle.getString("user");
			rate = bundle.getInt("rate");
			amount = bundle.getInt("amount");
			amountEditable = bundle.getBoolean("amountEditable");
			Logger.d(TAG, "Receive parameters:\nproductName:" + productName +
					"currency:" + currency +
					"appData:" + appData +
					"rate:" + rate +
					"amount:" + amount +
					" amountEditable:" + amountEditable);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting at attach time makes a host without the interface fail immediately with a
			// readable message instead of at the first payFail.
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
		View view = null;
		// Both layouts must define every view id looked up below, since the findViewById results
		// are dereferenced directly.
		if (BaseActivity.isLandscape()) {
			int id = BaseActivity.getResIdByName(getActivity(), "layout", "sogou_game_sdk_pay_aliwap_land");
			view = inflater.inflate(id, container, false);
		} else {
			int id = BaseActivity.getResIdByName(getActivity(), "layout", "sogou_game_sdk_pay_aliwap");
			view = inflater.inflate(id, container, false);
		}
		
		// 设置字符串绑定文本框
		userFormat = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_user"));
		amountFormat = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_money"));
		productNameFormat = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_alipay_goods"));

		tvUser = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_user"));
		tvUser.setText(String.format(userFormat, user));	// format must with %s

		tvAmount = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_money"));
		tvAmount.setText(Html.fromHtml(String.format(amountFormat, GameUtil.redFontString(amount))));

		tvProductName = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_goods"));
		// Quantity is amount times rate, e.g. amount 10 with rate 100 formats 1000 together with
		// the currency.
		tvProductName.setText(Html.fromHtml(String.format(productNameFormat, GameUtil.redFontString(amount * rate), currency)));

		rgSelectCard = (RadioGroup) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_rg"));
		rgSelectCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the debit-card button, including -1 when the group is
				// cleared, selects credit card.
				isDebitCard = checkedId == BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_rg_debit_card");
				Logger.d(TAG, "onCheckedChanged isDebitCard:" + isDebitCard);
			}
		});

		etInputAmount = (EditText) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_input"));
		etInputAmount.setEnabled(amountEditable);
		etInputAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    // The IME Go action takes the same pay path as the button, and is ignored like the
			    // button while a request is pending.
			    if (actionId == EditorInfo.IME_ACTION_GO) {
			    	if (btPay.isClickable()) {
			    		pay();
			    	}
			        handled = true;
			    }
			    return handled;
			}
		});
		
        // totalAmount is the value pay() sends; it starts at the preset amount and changes only
        // through the watcher below.
        totalAmount = amount;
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
                    if (!"".equals(content)) {
                        Logger.d(TAG, "Total amount: text changed:" + content);
                        // E.g. typing 50 with rate 10 sets totalAmount to 50 and redraws the
                        // labels with 50 and 500.
                        totalAmount = Integer.parseInt(content);
                        setRedAmount(totalAmount);
                    } else {
                        // An emptied field falls back to the preset amount rather than zero.
                        totalAmount = amount;
                        setRedAmount(totalAmount);
                        Logger.d(TAG, "Total amount: text changed:" + amount);
                    }
                }
            });
        } else {
            etInputAmount.setVisibility(View.GONE);
        }

        btPay = (Button) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_aliwap_pay_ok"));
		btPay.setOnClickListener(this);
		
		// 反馈页面
        TextView tvLinks = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_links_feedback"));
        GameUtil.linksFeedbackPage(mContext, tvLinks, getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_feedback")), new GameUtil.FeedbackListener() {
            @Override
            public void onClick(View widget) {
                Logger.d(TAG, "links feedback page");
                SogouFeedBackActivity.actionActivity(mContext);
            }
        });

		return view;
	}

	/**
	 * 设置变化后的红色金额，以及显示
	 * @param amount
	 */
    private void setRedAmount(int amount) {
        // Same formatting as in onCreateView, recomputing the quantity from the given amount.
        tvAmount.setText(Html.fromHtml(String.format(amountFormat, GameUtil.redFontString(amount))));
        tvProductName.setText(Html.fromHtml(String.format(productNameFormat, GameUtil.redFontString(rate * amount), currency)));
    }
    
	private void pay() {
		// Disabled first so repeated taps or Go actions are ignored until validation fails or the
		// HTTP callback re-enables it.
		btPay.setClickable(false);
		
		// The channel is recorded before the amount check, so it is set even when the request is
		// refused.
		SogouPayActivity.setPayChannel(mContext, "sogou_game_sdk_pay_left_side_5");

		// Only a non-positive amount is rejected here; the button is re-enabled so the user can
		// correct it.
		if (totalAmount <= 0) {
			Toast.makeText(mContext, "请输入1-100000内的金额！", Toast.LENGTH_LONG).show();
			btPay.setClickable(true);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", ""
					+ SogouGamePlatform.getInstance().getSid());
			param.put("gid",
					""
							+ SogouGamePlatform.getInstance().getAppInfo()
									.getGid());
			param.put("user_id",
					""
							+ SogouGamePlatform.getInstance().getUserInfo()
									.getUserId());
			param.put("session_key", SogouGamePlatform.getInstance()
					.getUserInfo().getSessionKey());
			param.put("product_name", productName);
			param.put("amount", String.valueOf(totalAmount));
			// Type 1 is debit and 2 is credit; the same mapping is passed to
			// SogouAliwapActivity.pay on success.
			if (isDebitCard) {
				param.put("type", "1");
			} else {
				param.put("type", "2");
			}
			param.put("app_data", appData);
			// The develop-mode flag is passed through with the parameters, and the response
			// arrives in mPayHttpCallback.
			new AliBankPayTranscation(
					SogouGamePlatform.getInstance().isDevelopMode(), param, mPayHttpCallback).post();
			// 上报PV统计
			new PvTranscation(null, mContext, "czzx", "czzx_wycz_qrcz").get();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only btPay registers this fragment as its click listener, so every click here means pay.
		pay();
	}

	/**
	 * One callback instance serves every request, so orderId persists across requests.
	 */
	private HttpCallback mPayHttpCallback = new HttpCallback() {
		
        // This is set only in onSuccess; onFailure reports no order id.
        private String orderId;
		
		@Override
		public void onSuccess(int code, String msg, Object obj) {
			super.onSuccess(code, msg, obj);
			try {
				Order order = (Order) obj;
				orderId = order.getOrderId();
		        Logger.d(TAG, "PayHttpCallback success code:" + code + " msg:" + msg + " order:" + order);
				// Both the Order cast and the cast of the host to SogouPayActivity are inside the
				// try, so either failing is reported as PAY_SERVER_ERROR below.
				SogouAliwapActivity.pay(mContext, appData, order, isDebitCard ? 1 : 2, mListener, ((SogouPayActivity) getActivity()).getHandler());
				btPay.setClickable(true);
			} catch (Exception e) {
				e.printStackTrace();
				btPay.setClickable(true);
				// Reported as a server error so the host learns the order could not be continued.
				mListener.payFail(Constants.PAY_SERVER_ERROR, orderId, appData);
			}

		}

		@Override
		public void onFailure(int code, String msg, Object obj) {
			super.onFailure(code, msg, obj);
	        Logger.e(TAG, "PayHttpCallback failure code:" + code + " msg:" + msg);
			// The server code is passed straight through as the fail code, with no order id.
			mListener.payFail(code, null, appData);
			btPay.setClickable(true);
			Toast.makeText(mContext, "支付出错了，请重试！", Toast.LENGTH_LONG).show();
		}
	};
}
