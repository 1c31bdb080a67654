/*
 * Shows a payment web page for one order in a WebView and turns the pages it loads into pay
 * results for the caller. The static pay method stores the order, app data, pay type, listener and
 * handler in static fields and then starts the activity, so it must run before onCreate reads
 * them. onCreate loads the order's wap URL. The WebViewClient reports success when a started page
 * matches one of two result URL prefixes, and reports failure with code 3001 on a load error.
 * Express users are sent to account completion, and the handler is told to close the earlier pay
 * screen.
 */
package com.evrovan.gamecenter.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.Logger;

public class SogouAliwapActivity extends BaseActivity {
	private final static String TAG=SogouAliwapActivity.class.getSimpleName();
	private WebView mWebView;
	/**
	 * These are static so pay() can hand data to an instance that does not exist yet; every
	 * instance shares them, so a later pay() call replaces the values seen by an open screen.
	 */
	private static Order mOrder;
	private static int mPayType;
	private Dialog loadingDialog;
	private static String mAppData;
	private static PayCallbackListener mListener;
	private static Handler payHandler;
	private  WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Logger.d(TAG,"onReceivedSslError..."+error);
            // Any certificate error cancels the load instead of proceeding, so the page never
            // shows over a failed TLS check.
            handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError error code:" + errorCode + " description:" + description + "\nfailingUrl:" + failingUrl);
			reportPayFail();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView and returns true, so navigation stays inside
			// the payment screen.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.d(TAG,"onPageStarted url is : "+url);
			// The check runs when a page starts, before it renders, so success is reported as soon
			// as the redirect to either result URL begins.
			if( !TextUtils.isEmpty(url) && (url.startsWith("https://wan.evrovan.com/api/peakResult.do") 
					|| url.startsWith("https://wan.evrovan.com/payresult.do"))  ) {
				Logger.d(TAG,"Aliwap pay success url:"+url);

				UserInfo user = SogouGamePlatform.getInstance().getUserInfo();
				// The page-view event is sent before the branch, so both user kinds are counted.
				new PvTranscation(null, SogouAliwapActivity.this, "gnx", "gnx_wycg").get();
				// An express user gets perfectAccount with the order id, app data and listener
				// instead of a direct paySuccess; any other user, or a null user, takes the else
				// branch.
				if(user != null && user.isExpressUser()){
					UserService.getInstance().perfectAccount(SogouAliwapActivity.this, mOrder.getOrderId(), mAppData, mListener);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(SogouAliwapActivity.this, "支付成功，请及时完善账号！", Toast.LENGTH_LONG).show();
							SogouAliwapActivity.this.finish();
							// The message asks the pay activity behind this one to clear its data
							// and close; it is skipped when pay() was given a null handler.
							if (payHandler != null) {
								payHandler.sendEmptyMessage(SogouPayActivity.CLEAN_DATA_AND_CLOSE_ACTION);
							}
							Logger.d(TAG, "pay success and close pay activity."+(payHandler==null?"\npayHandler is null":"payHandler not null."));
						}
					});
				}else{
					mListener.paySuccess(mOrder.getOrderId(), mAppData);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(SogouAliwapActivity.this, "恭喜你，订单已经受理，请耐心等待！", Toast.LENGTH_LONG).show();
							SogouAliwapActivity.this.finish();
						}
					});
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reaching the result page only logs here; the result was already reported in
			// onPageStarted.
			if(!TextUtils.isEmpty(url) && url.startsWith("https://wan.evrovan.com/payresult.do")) {
				Logger.e(TAG,"onPageFinished url:"+url);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByName("sogou_game_sdk_pay_aliwap_webview");
		backButton = findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button"));
		backButton.setOnClickListener(backImgOnClickListener);

		TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
		// Pay type 1 and 2 choose the title text; any other value keeps the title set in the
		// layout.
		if(mPayType == 1) {
			headText.setText(getStringIdByName(this, "sogou_game_sdk_pay_aliwap_head_title_debit_card"));
		}
		if(mPayType == 2) {
			headText.setText(getStringIdByName(this, "sogou_game_sdk_pay_aliwap_head_title_credit_card"));
		}
		mWebView = (WebView) findViewById(getResIdByName(this, "sogou_game_sdk_pay_aliwap_webview"));
		WebSettings setting = mWebView.getSettings();
		setting.setSupportZoom(false);
		setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setSavePassword(false);
		setting.setDomStorageEnabled(true);
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.i(TAG, " onProgressChanged :" + newProgress);
				// Dismissal waits for 100 percent and is skipped once the activity is finishing.
				if (newProgress == 100 &&  !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					});
				}
			}
		});
		// The dialog is created before loadUrl below, so onProgressChanged and reportPayFail find
		// it already set.
		loadingDialog = createLoadingDiaLog(this,"加载中...");
		loadingDialog.show();
		Logger.d(TAG,"wap url is :"+mOrder.getWapUrl());
		mWebView.loadUrl(mOrder.getWapUrl());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the app data is cleared; the order, listener and handler keep their last values
		// until the next pay() call.
		mAppData = null;
	}

	/**
	 * The toast and dialog dismissal run only while the activity is not finishing, but payFail
	 * with code 3001, the order id and app data, followed by finish, always runs.
	 */
	private void reportPayFail() {
		//支付失败
		if(!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SogouAliwapActivity.this, "网银支付失败，请重试！", Toast.LENGTH_SHORT).show();
					if(loadingDialog != null) 
						loadingDialog.dismiss();
				}
			});
		}
		mListener.payFail(3001, mOrder.getOrderId(), mAppData);
		finish();
	}

	/**
	 * ctx is used only to build and start the intent; all payment data travels through the static
	 * fields, not the intent.
	 */
	public static void pay(Context ctx,String appData, Order order, int payType, PayCallbackListener payCallbackListener, Handler handler) {
		mOrder = order;
		mAppData = appData;
		mPayType = payType;
		mListener = payCallbackListener;
		payHandler = handler;
		Intent intent = new Intent(ctx, SogouAliwapActivity.class);
		ctx.startActivity(intent);
	}
}
