/*
 * Runs the registration screen with two tabs. One tab texts a captcha to a phone, can fill that
 * code from an incoming SMS, and registers by phone. The other tab registers by username, with an
 * image captcha when the server supplies one. The two tab fragments are inner classes that store
 * their widgets in this activity's fields when their views are created, and the click handlers and
 * HTTP callbacks read those fields, so a tab's handlers work only after its view exists. Static
 * entry methods put the caller's listener in a static field and start the activity with an action
 * code; the callbacks report through those listeners and then finish. Worker threads and SMS
 * events reach the views through one Handler keyed by message numbers 0 to 9.
 */
package com.evrovan.gamecenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.bean.Captcha;
import com.evrovan.gamecenter.sdk.bean.MessageItem;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.CaptchaTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.RegTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.SendCaptchaTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.SmsRegTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.listener.PerfectAccountListener;
import com.evrovan.gamecenter.sdk.listener.RegistCallbackListener;
import com.evrovan.gamecenter.sdk.observer.SMSObserver;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面类（手机号注册 / 用户名注册）
 */

@SuppressLint({ "HandlerLeak", "ValidFragment", "ResourceAsColor" })
public class SogouRegActivity extends BaseActivity implements View.OnClickListener,
		OnRegisterListener {
	private static final String TAG = SogouRegActivity.class.getSimpleName();
	// Handler message codes. The Handler's switch tests the literal numbers 0 to 6, so each value
	// here must keep matching its case there.
	private int MSG_USENAME_EMPTY = 0;
	private int MSG_USENAME_NOT_VALID = 1;
	private static final int MSG_PASSWORD_NOT_VALID = 2;
	private int MSG_AGREE = 3;
	private int LOAD_CAPTCHA = 4;
	private int NEED_CAPTCHA = 5;
	private int CAPTCHA_ERROR = 6;

	private FragmentManager fragmentManager;
	private TextView headText;
	private View captcha;
	private EditText captchaEditText;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private ImageView captchaView;
	// Written by the captcha loader thread, and read on the main thread when message LOAD_CAPTCHA
	// arrives.
	private Bitmap bitmap = null;
	private String captchaId;
	private Button sendCaptcha;
	private Button mobileReg;
	// Set to true once the server returns a captcha and never reset in this class; while it is
	// true, username registration demands captcha text.
	private boolean isNeedCaptcha = false;
	private TextView regExpress;
	private TextView regMain;

	/** 注册类型：1）注册。2）支付时完善账号。3）完善账号。 */
	private static final int REGISTE_USER_ACTION_TYPE = 1;
	// Codes read from the intent's action extra. A missing extra gives 0, which every check treats
	// like plain registration, because only 2 and 3 are ever tested.
	private static final int PERFECT_USER_PAY_ACTION_TYPE = 2;
	private static final int PERFECT_USER_ACTION_TYPE = 3;
	private int action;
	private String orderId;
	private String appData;
	// Current user's id, set only in the two perfect-account modes and passed as the extra
	// argument of the registration transactions there.
	private String uid;

	private SogouGamePlatform mSogouGamePlatform = SogouGamePlatform
			.getInstance();
	// Device and app identifiers sent with the SMS captcha and SMS registration requests; gid and
	// the develop-mode flag are read from the platform singleton when the activity object is
	// constructed.
	private String sourceId = null;
	private String udid = null;
	private String gid = String.valueOf(mSogouGamePlatform.getAppInfo().gid);
	// Device phone number from GameUtil, used only to prefill the phone box; onVerifyMobile and
	// onMobileLogin use locals of the same name instead.
	private String phoneNum;
	private boolean isDevelopeMode = mSogouGamePlatform.isDevelopMode();

	private EditText inputMobile;
	private EditText inputCaptcha;
	private EditText inputPwd;
	private ImageView ivAgree;
	private ImageView ivMainAgree;
	private Button mainSubmit;
	private Dialog loadingDialog;

	// Tapping the captcha image asks for a new captcha, which capHttpCallback then shows.
	private View.OnClickListener captchaOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new CaptchaTranscation(SogouGamePlatform.getInstance()
					.isDevelopMode(), capHttpCallback).get();
		}
	};

	/**
	 * 用户名注册回调
	 */
	private HttpCallback regMainHttpCallback = new HttpCallback() {
		// Re-enables the submit button and closes the progress dialog first, because finish below
		// ends the screen either way. The name and password are read from the fields again, so
		// listeners and login get the name as typed, without the suffix added at submit.
		// Perfect-account modes notify both perfect listeners and log in; otherwise the
		// PvTranscation request and regSucess fire only when a registration listener exists.
		@Override
		public void onSuccess(int statusCode, String reason, Object obj) {
			super.onSuccess(statusCode, reason, obj);
			mainSubmit.setClickable(true);
			if (loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			String user = userNameEditText.getEditableText().toString();
			String pwd = passwordEditText.getEditableText().toString();
			if (PERFECT_USER_PAY_ACTION_TYPE == action
					|| PERFECT_USER_ACTION_TYPE == action) {
				Toast.makeText(SogouRegActivity.this, "完善账号成功!",
						Toast.LENGTH_LONG).show();
				if (mPayCallbackListener != null) {
					mPayCallbackListener.paySuccess(orderId, appData);
				}
				if (mPerfectAccountListener != null) {
					mPerfectAccountListener.success();
				}
				UserService.getInstance().login(SogouRegActivity.this, user,
						pwd);
			} else {
				if (mRegCallbackListener != null) {
					new PvTranscation(null, SogouRegActivity.this, "gnx",
							"gnx_sdzccg").get();
					mRegCallbackListener.regSucess(statusCode, reason, user,
							pwd);
				}
			}
			finish();
		}

		// Every failure fetches a fresh captcha so the next submit shows a new image. A status
		// equal to CAPTCHA_ERROR (6) only shows a toast through the Handler and skips regFail; any
		// other status goes to the registration listener.
		@Override
		public void onFailure(int statusCode, String error, Object obj) {
			super.onFailure(statusCode, error, obj);
			new CaptchaTranscation(SogouGamePlatform.getInstance()
					.isDevelopMode(), capHttpCallback).get();
			if (statusCode == CAPTCHA_ERROR) {//验证码错误时不回调注册失败
				mHandler.sendEmptyMessage(CAPTCHA_ERROR);
			} else if (mRegCallbackListener != null) {
				mRegCallbackListener.regFail(statusCode, error);
			}
			mainSubmit.setClickable(true);
			if (loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			if (PERFECT_USER_PAY_ACTION_TYPE == action
					|| PERFECT_USER_ACTION_TYPE == action) {
				// An empty error string falls back to a fixed account-completion failure text.
				Toast.makeText(SogouRegActivity.this,
						"".equals(error) ? "完善账号失败！" : error,
						Toast.LENGTH_LONG).show();
			}

		}
	};

	private HttpCallback capHttpCallback = new HttpCallback() {
		// A null result leaves the captcha hidden and isNeedCaptcha unchanged. A non-null Captcha
		// turns on the requirement, keeps its id for the next submit, shows the captcha row and
		// loads the image on a new thread, because Android forbids network reads on the main
		// thread.
		@Override
		public void onSuccess(int statusCode, String reason, Object obj) {
			super.onSuccess(statusCode, reason, obj);
			if (obj != null) {
				isNeedCaptcha = true;
				Captcha cp = (Captcha) obj;
				captchaId = cp.getCaptchaId();
				captcha.setVisibility(View.VISIBLE);
				Thread th = new Thread(new CaptchaImageLoader(cp));
				th.start();
			}
		}

		@Override
		public void onFailure(int statusCode, String error, Object obj) {
			super.onFailure(statusCode, error, obj);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 两个tab是内部类fragment，系统无法重建，不恢复其状态
		setContentViewByName("sogou_game_sdk_regist_container");
		// Read once here; Tab1Fragment uses it to prefill the phone box when its view is created.
		phoneNum = GameUtil.getNativePhoneNumber(this);

		sourceId = GameUtil.getSourceId(this);
		udid = GameUtil.getSerialNumber(this);

		// tab内容部分，默认先加载快速注册
		fragmentManager = getSupportFragmentManager();
		// A fragment still registered under the username tab's tag is detached, so only the phone
		// tab, added next, shows at start.
		Fragment f = fragmentManager.findFragmentByTag("main");
		if (f != null && !f.isDetached()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.detach(f);
			ft.commit();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(getResIdByName(this, "sogou_game_sdk_reg_myframe"),
				expressFragment, "express").commit();
		headText = (TextView) findViewById(getResIdByName(this,
				"sogou_game_sdk_logo_text"));
		headText.setText(getStringIdByName(this,
				"sogou_game_sdk_reg_title_express"));
		// The header back button finishes and then reports the cancel while the static listeners
		// are still set, since onDestroy clears them only later.
		backButton = findViewById(getResIdByName(this,
				"sogou_game_sdk_back_img_button"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				perfectAccountCallback();
			}
		});
		regExpress = (TextView) findViewById(getResIdByName(this,
				"sogou_game_sdk_reg_express"));
		regMain = (TextView) findViewById(getResIdByName(this,
				"sogou_game_sdk_reg_main"));
		regExpress.setOnClickListener(this);
		regMain.setOnClickListener(this);
		// 当前注册类型
		action = getIntent().getIntExtra("action", 0);
		if (PERFECT_USER_PAY_ACTION_TYPE == action) {
			headText.setText(getStringIdByName(this,
					"sogou_game_sdk_reg_account_perfect"));
			// uid stays null when no user info exists, which later blocks username submission in
			// this mode.
			UserInfo user = mSogouGamePlatform.getUserInfo();
			if (user != null) {
				uid = String.valueOf(user.getUserId());
			}
			orderId = getIntent().getStringExtra("orderId");
			appData = getIntent().getStringExtra("appData");
		}
		if (PERFECT_USER_ACTION_TYPE == action) {
			headText.setText(getStringIdByName(this,
					"sogou_game_sdk_reg_account_perfect"));
			UserInfo user = mSogouGamePlatform.getUserInfo();
			if (user != null) {
				uid = String.valueOf(user.getUserId());
			}
		}
		// 横屏时销毁界面不释放回调
		if (BaseActivity.isLandscape()) {
			// finish and back press set the flag back to true, so only a destroy that neither of
			// them started keeps the static listeners.
			isCloseBack = false;
		}
		// Resizes the window for the keyboard and keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		// Marks the listeners for release before the default back handling finishes the activity;
		// the cancel callback still reaches them because onDestroy runs later.
		isCloseBack = true;
		super.onBackPressed();
		perfectAccountCallback();
	}

	@Override
	public void finish() {
		// Every finish path, including the success callbacks, sets the flag, so onDestroy then
		// drops the static listeners.
		super.finish();
		//在finish的时候，释放掉
		isCloseBack = true;
	}
	
	//跳转到协议活动
	public void onBrowseProtocol(View view) {
		SogouAgreeActivity.actionActivity(this);
	}

	/**
	 * 立即注册按钮回调
	 */
	@Override
	public void onRegister(View view) {
		// Acts only when the view has the username submit button's id; the Tab2 key and button
		// handlers pass mainSubmit for that reason.
		int id = view.getId();
		Logger.d(TAG, "onRegister:" + id);
		if (id == getResIdByName(this, "sogou_game_sdk_reg_main_submit_btn")) {
			String user = userNameEditText.getEditableText().toString();
			String pwd = passwordEditText.getEditableText().toString();

			if (user == null || user.trim().equals(""))// 判断非空，返回错误提示
			{
				mHandler.sendEmptyMessage(MSG_USENAME_EMPTY);
			} else// 返回错误提示符设置
			{
				// Example: the 3-letter name "abc" fails here, while any name of 4 to 16
				// characters goes on to the character check.
				if (user.length() < 4 || user.length() > 16) {
					mHandler.sendEmptyMessage(MSG_USENAME_NOT_VALID);
					return;
				}

				// Names flagged by GameUtil.isChinese or GameUtil.isUpperCase get the same message
				// as the length check.
				if (GameUtil.isChinese(user) || GameUtil.isUpperCase(user)) {
					mHandler.sendEmptyMessage(MSG_USENAME_NOT_VALID);
					return;
				}
				// Password must be 6 to 16 characters; for example, 5 characters sends
				// MSG_PASSWORD_NOT_VALID. These branches end by nesting, not by return.
				if (pwd == null || pwd.trim().equals("")) {
					mHandler.sendEmptyMessage(MSG_PASSWORD_NOT_VALID);
				} else {
					if (pwd.length() < 6 || pwd.length() > 16) {
						mHandler.sendEmptyMessage(MSG_PASSWORD_NOT_VALID);
					} else {
						// Captcha text is required only after the server has supplied a captcha.
						if (isNeedCaptcha
								&& (captchaEditText.getText() == null || captchaEditText
										.getText().toString().trim().length() <= 0)) {
							mHandler.sendEmptyMessage(NEED_CAPTCHA);
						} else {
							if (!isMainAgree) {
								mHandler.sendEmptyMessage(MSG_AGREE);
								return;
							}
							// 以上验证成功后，才实际提交数据
							user = GameUtil.addSuffix(user);
							// 开始通过后台HTTP请求注册
							String source = GameUtil.getSourceId(this);
							// 注册请求动作处理
							if (PERFECT_USER_PAY_ACTION_TYPE == action
									|| PERFECT_USER_ACTION_TYPE == action) {
								// Perfect-account mode needs the current user's id; without one
								// nothing is sent and the button stays active.
								if (uid == null) {
									Toast.makeText(this, "当前用户信息为空！",
											Toast.LENGTH_LONG).show();
									return;
								}
								new RegTranscation(SogouGamePlatform
										.getInstance().isDevelopMode(),
										regMainHttpCallback, user, pwd, source,
										isNeedCaptcha, captchaId,
										captchaEditText.getText().toString(),
										uid).post();
							} else {
								new RegTranscation(SogouGamePlatform
										.getInstance().isDevelopMode(),
										regMainHttpCallback, user, pwd, source,
										isNeedCaptcha, captchaId,
										captchaEditText.getText().toString())
										.post();
							}
							// The button stays disabled and the progress dialog stays open until
							// regMainHttpCallback answers.
							mainSubmit.setClickable(false);
							loadingDialog = createLoadingDiaLog(SogouRegActivity.this,
									getStringByRes("sogou_game_sdk_reg_tips"));
							loadingDialog.show();
							new PvTranscation(null, this, "kszc",
									"kszc_yhmzc_zc").get();
						}
					}
				}
			}
		}
	}

	// Dispatches on msg.what before the default dispatch. Codes 0 to 6 give validation or captcha
	// feedback, and 4 also shows the loaded bitmap. Code 8 switches to the username tab, and 9
	// carries an SMS. Posting through this Handler lets the loader thread and the SMS observer
	// reach the views on the thread that built the activity.
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SogouRegActivity.this, "用户名不能为空！",
						Toast.LENGTH_LONG).show();// 用户名为空
				break;
			case 1:
				Toast.makeText(SogouRegActivity.this, "用户名4-16个字符，字母开头！",
						Toast.LENGTH_LONG).show();// 用户名含中文或大写，小于4个字符，大于16字符
				break;
			case 2:
				Toast.makeText(SogouRegActivity.this, "密码6-16个字符，区分大小写！",
						Toast.LENGTH_LONG).show();// 密码为空或长度不符
				break;
			case 3:
				Toast.makeText(SogouRegActivity.this, "请勾选同意条款！",
						Toast.LENGTH_LONG).show();// 未勾选同意条款
				break;
			case 4:
				captchaView.setImageBitmap(bitmap);
				// 跳转到下一个编辑框
				passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				break;
			case 5:
				Toast.makeText(SogouRegActivity.this, "请输入验证码!",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(SogouRegActivity.this, "验证码错误!",
						Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(
						SogouRegActivity.this,
						getStringByRes("sogou_game_sdk_reg_succeed"),
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				goMainRegister();
				break;
			case 9:// 处理短信请求回调
				// Takes the first run of four or more digits in the SMS body as the code; for the
				// body "code 482913 valid" the box gets "482913". The observer is removed after
				// the first SMS whether or not a code was found.
				MessageItem mItem = ((MessageItem) msg.obj);
				String message = mItem.getBody();
				String patternStr = "\\d{4,}";
				Pattern p = Pattern.compile(patternStr);
				Matcher m = p.matcher(message);
				if (m.find()) {
					String captcha = m.group(0);
					Logger.d(TAG, "sms captcha found");
					inputCaptcha.setText(captcha);
				}
				UserService.getInstance().deleteSMSObserver(
						SogouRegActivity.this);
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	// Both tabs are created with the activity; switchContent decides when each is added to the
	// container.
	private Fragment expressFragment = new Tab1Fragment();
	private Fragment mainFragment = new Tab2Fragment();

	// tab对应的两个fragment,实现注册页面切换
	public void switchContent(Fragment current, Fragment next) {
		// If current was never added, it is first added under its own tag in a separate commit. A
		// second transaction then hides current, and either adds next under its tag or, when next
		// is already added, just shows it. Example: the first tap on the username tab adds
		// mainFragment with tag main and hides the phone tab, and later taps only hide and show.
		FragmentTransaction transaction = null;
		if (!current.isAdded()) {
			transaction = fragmentManager.beginTransaction();
			if (current instanceof Tab1Fragment) {
				transaction.add(
						getResIdByName(this, "sogou_game_sdk_reg_myframe"),
						expressFragment, "express").commit();
			} else {
				transaction.add(
						getResIdByName(this, "sogou_game_sdk_reg_myframe"),
						mainFragment, "main").commit();
			}
		}
		transaction = fragmentManager.beginTransaction();
		if (!next.isAdded()) { // 先判断是否被add过
			if (next instanceof Tab2Fragment) {
				transaction
						.hide(current)
						.add(getResIdByName(this,
								"sogou_game_sdk_reg_myframe"), next, "main")
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction
						.hide(current)
						.add(getResIdByName(this,
								"sogou_game_sdk_reg_myframe"), next, "express")
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			}
		} else {
			transaction.hide(current).show(next).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	/**
	 * 快速注册==>发送验证码【第一个页面】
	 * 
	 * @param view
	 */
	public void onVerifyMobile(View view) {
		Logger.d(TAG, "onVerifyMobile" + view.getId());
		// Blank or whitespace-only numbers are rejected; any other number is sent as typed,
		// without trimming.
		String phoneNum = inputMobile.getText().toString();
		if (phoneNum == null || phoneNum.trim().length() == 0) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_LONG).show();
		} else {
			// The send button is disabled until the request answers. The SMS observer is
			// registered before the request, so an SMS that arrives while the request runs is
			// still seen.
			sendCaptcha.setClickable(false);
			UserService.getInstance().addSMSObserver(this,
					new SMSObserver.SMSListener() {
						@Override
						public void receive(MessageItem sms) {
							Message message = new Message();
							message.obj = sms;
							message.what = 9;//收到短信，提取其中的验证码
							mHandler.sendMessage(message);
						}
					});
			new SendCaptchaTranscation(isDevelopeMode, new HttpCallback() {
				@Override
				public void onSuccess(int statusCode, String reason, Object obj) {
					super.onSuccess(statusCode, reason, obj);
					Toast.makeText(SogouRegActivity.this, "请稍等，您将收到一条验证码短信！",
							Toast.LENGTH_LONG).show();
					sendCaptcha.setClickable(true);
				}

				@Override
				public void onFailure(int statusCode, String error, Object obj) {
					super.onFailure(statusCode, error, obj);
					sendCaptcha.setClickable(true);
					// Status 1004 or 1005 opens the dialog that offers username registration or a
					// return to login; other failures show the server's text.
					if (statusCode == 1004 || statusCode == 1005) {
						dialog();
					} else {
						Toast.makeText(SogouRegActivity.this, error,
								Toast.LENGTH_LONG).show();
					}
				}
			}, udid, sourceId, gid, phoneNum).post();
			new PvTranscation(null, this, "kszc", "kszc_sjhzc_yzsjh").get();
		}
	}

	// Password of the current phone registration, kept in a field because mSmsRegCallback needs it
	// for the login and regSucess calls.
	String pwd;

	/**
	 * 发送短信的用户注册页【第一个页面】
	 * 
	 * @param view
	 */
	public void onMobileLogin(View view) {
		Logger.d(TAG, "onMobileLogin");
		String phoneNum;
		String captch;
		// Phone and captcha are only checked for being empty as typed; the phone is trimmed
		// afterwards, while the captcha and password are not.
		if ("".equals(inputMobile.getText().toString())) {
			Toast.makeText(SogouRegActivity.this, "请输入手机号！", Toast.LENGTH_LONG)
					.show();
		} else {
			phoneNum = inputMobile.getText().toString().trim();
			if ("".equals(inputCaptcha.getText().toString())) {
				Toast.makeText(SogouRegActivity.this, "请输入验证码！",
						Toast.LENGTH_LONG).show();
			} else {
				captch = inputCaptcha.getText().toString();
				if ("".equals(inputPwd.getText().toString())) {
					Toast.makeText(SogouRegActivity.this, "请输入密码",
							Toast.LENGTH_LONG).show();
				} else {
					int length = inputPwd.getText().toString().length();
					// Phone passwords allow 6 to 20 characters, wider than the 6 to 16 of the
					// username tab; for example, 18 characters passes here but fails there.
					if (length >= 6 && length <= 20) {
						pwd = inputPwd.getText().toString();
						if (!isAgree) {
							Toast.makeText(SogouRegActivity.this, "请勾选同意条款！",
									Toast.LENGTH_LONG).show();
							return;
						}
						// Button and dialog are restored by mSmsRegCallback.
						mobileReg.setClickable(false);
						loadingDialog = createLoadingDiaLog(SogouRegActivity.this,
								getStringByRes("sogou_game_sdk_reg_tips"));
						loadingDialog.show();
						if (PERFECT_USER_PAY_ACTION_TYPE == action
								|| PERFECT_USER_ACTION_TYPE == action) {
							new SmsRegTranscation(isDevelopeMode,
									mSmsRegCallback, udid, sourceId, gid,
									phoneNum, pwd, captch, uid).post();
						} else {
							new SmsRegTranscation(isDevelopeMode,
									mSmsRegCallback, udid, sourceId, gid,
									phoneNum, pwd, captch).post();
						}
						new PvTranscation(null, this, "kszc",
								"kszc_sjhzc_dl").get();
					} else {
						Toast.makeText(SogouRegActivity.this, "密码长度要求6-20字符",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/* 短信注册回调接口 */
	private HttpCallback mSmsRegCallback = new HttpCallback() {
		// The success PvTranscation request is sent before anything else, whether or not a
		// listener exists. The server's result object is cast to String and taken as the
		// registered username. Perfect-account modes notify both perfect listeners and log in with
		// that name and the stored pwd; otherwise only regSucess is called.
		@Override
		public void onSuccess(int statusCode, String msg, Object obj) {
			super.onSuccess(statusCode, msg, obj);
			new PvTranscation(null, SogouRegActivity.this, "gnx", "gnx_sjzccg")
					.get();
			String username = (String) obj;
			
			if (loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			if (PERFECT_USER_PAY_ACTION_TYPE == action
					|| PERFECT_USER_ACTION_TYPE == action) {
				Toast.makeText(SogouRegActivity.this, "完善账号成功!",
						Toast.LENGTH_LONG).show();
				if (mPayCallbackListener != null) {
					mPayCallbackListener.paySuccess(orderId, appData);
				}
				if (mPerfectAccountListener != null) {
					mPerfectAccountListener.success();
				}
				UserService.getInstance().login(SogouRegActivity.this,
						username, pwd);
			} else {
				if (mRegCallbackListener != null) {
					mRegCallbackListener.regSucess(statusCode, msg, username,
							pwd);
				}
			}
			mobileReg.setClickable(true);
			Logger.d(TAG, "Sms reg success user:" + username + " code:"
					+ statusCode + " msg:" + msg);
			finish();
		}

		@Override
		public void onFailure(int statusCode, String msg, Object obj) {
			// Failure keeps the screen open. Status 1004 or 1005 opens the dialog and other codes
			// show the message; after that the progress dialog closes and the button works again.
			super.onFailure(statusCode, msg, obj);
			Logger.e(TAG, "SmsRegTranscation " + statusCode + " " + msg);
			if (statusCode == 1004 || statusCode == 1005) {
				dialog();
			} else {
				Toast.makeText(SogouRegActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			}
			if (loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			mobileReg.setClickable(true);
		}
	};

	// Agreement ticks for the phone tab and the username tab; both start ticked and are flipped by
	// the two toggle methods.
	private boolean isAgree = true;
	private boolean isMainAgree = true;

	/**
	 * 同意协议勾选事件【第一个页面】
	 * 
	 * @param view
	 */
	public void onAgreeProtocol(View view) {
		// Each tap flips the flag and swaps the tick drawable; if the phone tab's view was never
		// created, the flag is left as it is.
		if (ivAgree != null) {
			if (isAgree) {
				ivAgree.setBackgroundResource(getDrawbleIdByName(SogouRegActivity.this,"sogou_game_sdk_login_remeber_pwd_d"));
				isAgree = false;
			} else {
				ivAgree.setBackgroundResource(getDrawbleIdByName(SogouRegActivity.this,"sogou_game_sdk_login_remeber_pwd_s"));
				isAgree = true;
			}
		}
	}

	/**
	 * 同意协议勾选事件【第二个页面】
	 * 
	 * @param view
	 */
	public void onAgreeMainProtocol(View view) {
		if (ivMainAgree != null) {
			if (isMainAgree) {
				ivMainAgree.setBackgroundResource(getDrawbleIdByName(SogouRegActivity.this,"sogou_game_sdk_login_remeber_pwd_d"));
				isMainAgree = false;
			} else {
				ivMainAgree.setBackgroundResource(getDrawbleIdByName(SogouRegActivity.this,"sogou_game_sdk_login_remeber_pwd_s"));
				isMainAgree = true;
			}
		}
	}

	/**
	 * 注册方式tab切换点击事件
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Tab colours are looked up by resource name on each click.
		int viewId = v.getId();
		ColorStateList selectedColor = getResources().getColorStateList(
				getResIdByName(this, "color",
						"sogou_game_sdk_reg_select_tabs_font_color"));
		ColorStateList unselectedColor = getResources().getColorStateList(
				getResIdByName(this, "color",
						"sogou_game_sdk_reg_unselect_tabs_font_color"));
		if (getResIdByName(this, "sogou_game_sdk_reg_express") == viewId) {
			regExpress.setTextColor(selectedColor);
			regMain.setTextColor(unselectedColor);
			// current is always the other tab, even when the chosen tab is already showing;
			// switchContent then just hides one and shows the other again.
			switchContent(mainFragment, expressFragment);

			new PvTranscation(null, this, "kszc", "kszc_sjhzc").get();

		} else if (getResIdByName(this, "sogou_game_sdk_reg_main") == viewId) {
			regMain.setTextColor(selectedColor);
			regExpress.setTextColor(unselectedColor);
			switchContent(expressFragment, mainFragment);

			new PvTranscation(null, this, "kszc", "kszc_yhmzc").get();

		}
	}

	// Downloads the captcha image on a worker thread into the shared bitmap field, then asks the
	// Handler to show it. Any exception is only printed, which leaves the previous image in place.
	private class CaptchaImageLoader implements Runnable {
		private Captcha captcha;

		public CaptchaImageLoader(Captcha captcha) {
			this.captcha = captcha;
		}

		@Override
		public void run() {
			URL picUrl;
			try {
				picUrl = new URL(captcha.getUrl());
				InputStream is = picUrl.openStream();
				bitmap = BitmapFactory
						.decodeStream(is);
				is.close();
				mHandler.sendEmptyMessage(LOAD_CAPTCHA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Reuses the tab click logic with a throwaway view that carries the username tab's id, so the
	// switch, colours and PvTranscation request match a real tap.
	public void goMainRegister() {
		View v = new View(this);// 虚拟的view
		v.setId(getResIdByName(this,"sogou_game_sdk_reg_main"));
		onClick(v);
	}

	// Phone registration tab. As an inner class it writes its widgets into the activity's fields,
	// so onVerifyMobile and onMobileLogin depend on its view having been created.
	public class Tab1Fragment extends Fragment {
		private OnRegisterListener mListener;

		public Tab1Fragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);// 不随横竖屏变化而重新onCreate
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					SogouRegActivity.getResIdByName(getActivity(), "layout",
							"sogou_game_sdk_regist_mobile"), container, false);
			ivAgree = (ImageView) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_agree_btn"));
			inputMobile = (EditText) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_et"));
			inputMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						new PvTranscation(null, Tab1Fragment.this
								.getActivity(), "kszc", "kszc_sjhzc_srsjh")
								.get();
					}
				}
			});
			// Prefills the box with the device number read in the activity's onCreate, when there
			// is one.
			if (phoneNum != null) {
				inputMobile.setText(phoneNum);
			}
			inputCaptcha = (EditText) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_captcha"));
			inputCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						new PvTranscation(null, Tab1Fragment.this
								.getActivity(), "kszc", "kszc_sjhzc_yzm").get();
					}
				}
			});

			inputPwd = (EditText) v.findViewById(getResIdByName(getActivity(),
					"sogou_game_sdk_reg_mobile_pwd"));
			inputPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						new PvTranscation(null, Tab1Fragment.this
								.getActivity(), "kszc", "kszc_sjhzc_srmm")
								.get();
					}
				}
			});
			// GO on the password key runs onMobileLogin with a null view, which that method never
			// reads.
			inputPwd.setImeOptions(EditorInfo.IME_ACTION_GO);// 跳转并且立即登录
			inputPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_GO) {
						onMobileLogin(null);
						handled = true;
					}
					return handled;
				}
			});

			sendCaptcha = (Button) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_bt"));
			mobileReg = (Button) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_submit_btn"));
			// Perfect-account modes relabel the submit button.
			if (PERFECT_USER_PAY_ACTION_TYPE == action
					|| PERFECT_USER_ACTION_TYPE == action) {
				mobileReg.setText(getStringIdByName(getActivity(),
						"sogou_game_sdk_reg_account_perfect_ok"));
			}
			return v;
		}

		// 宿主Activity必须实现OnRegisterListener
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// When the host does not implement OnRegisterListener, this throws a
			// ClassCastException that names the activity.
			try {
				mListener = (OnRegisterListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ "must implement OnRegisterListener");
			}
		}

		@Override
		public String toString() {
			return "Tab1Fragment []";
		}

		// 停止
		@Override
		public void onPause() {
			super.onPause();
		}

	}

	// Username registration tab. It fills the activity's username, password, captcha and submit
	// fields, which onRegister and regMainHttpCallback read, and it requests a captcha each time
	// its view is created.
	public class Tab2Fragment extends Fragment {
		private OnRegisterListener mListener;

		public Tab2Fragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		// fragment第一次创建时候，onCreateView之后执行onresume方法
		@Override
		public void onResume() {

			super.onResume();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					SogouRegActivity.getResIdByName(getActivity(), "layout",
							"sogou_game_sdk_regist_main"), container, false);
			userNameEditText = (EditText) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_username"));
			userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						new PvTranscation(null, SogouRegActivity.this, "kszc",
								"kszc_yhmzc_yhm").get();
					}
				}
			});
			passwordEditText = (EditText) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_passpword"));
			passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						new PvTranscation(null, SogouRegActivity.this, "kszc",
								"kszc_yhmzc_mm").get();
					}
				}
			});
			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);// 跳转并且立即登录
			passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_GO) {
						// Passes mainSubmit so that onRegister's button-id check accepts the call.
						mListener.onRegister(mainSubmit);
						handled = true;
					}
					return handled;
				}
			});

			captchaView = (ImageView) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_captcha"));
			// This row becomes visible only when capHttpCallback receives a captcha.
			captcha = v.findViewById(getResIdByName(getActivity(),
					"sogou_game_sdk_reg_captcha_bg"));

			captchaEditText = (EditText) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_captcha_input"));
			captchaEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean handled = false;
							if (actionId == EditorInfo.IME_ACTION_GO) {
								mListener.onRegister(mainSubmit);
								handled = true;
							}
							return handled;
						}
					});
			captchaView.setOnClickListener(captchaOnClickListener);

			ivMainAgree = (ImageView) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_mobile_agree_btn_main"));
			// Through capHttpCallback, the answer decides whether the captcha row appears and
			// whether captcha text becomes mandatory.
			new CaptchaTranscation(SogouGamePlatform.getInstance()
					.isDevelopMode(), capHttpCallback).get();

			mainSubmit = (Button) v
					.findViewById(getResIdByName(getActivity(),
							"sogou_game_sdk_reg_main_submit_btn"));
			mainSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onRegister(mainSubmit);
				}
			});

			if (PERFECT_USER_PAY_ACTION_TYPE == action
					|| PERFECT_USER_ACTION_TYPE == action) {
				mainSubmit.setText(getStringIdByName(getActivity(),
						"sogou_game_sdk_reg_account_perfect_ok"));
			}
			return v;
		}

		// 宿主Activity必须实现OnRegisterListener
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				mListener = (OnRegisterListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ "must implement OnRegisterListener");
			}
		}

		@Override
		public String toString() {
			return "Tab2Fragment []";
		}
	}

	/*
	 * 横竖屏切换时候，回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 如果已经注册过，弹出界面
	 */
	protected void dialog() {
		// The positive button routes through Handler message 8 to the username tab; the negative
		// one ends the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("手机号码已被注册过！\n返回登录，或者用用户名注册");

		builder.setPositiveButton("用户名注册",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessage(8);
					}
				});

		builder.setNegativeButton("返回登录",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						// In perfect-account modes the login screen is opened after finishing.
						if (PERFECT_USER_PAY_ACTION_TYPE == action
								|| PERFECT_USER_ACTION_TYPE == action) {
							SogouLoginActivity.login(SogouRegActivity.this, null);
						}
					}
				});
		builder.create().show();
	}
	
	//真正释放的变量
	@Override
	protected void onDestroy() {
		// Static listeners outlive the activity. They are cleared only when isCloseBack is true,
		// so a landscape destroy that finish or back did not start keeps them for the next
		// instance.
		super.onDestroy();
		if (mRegCallbackListener != null && isCloseBack) {
			mRegCallbackListener = null;
		}
		if (mPayCallbackListener != null && isCloseBack) {
			mPayCallbackListener = null;
		}
		if (mPerfectAccountListener != null && isCloseBack) {
			mPerfectAccountListener = null;
		}
	}

	// Static, so an instance created after a destroy still reaches the caller's listener.
	private static RegistCallbackListener mRegCallbackListener;
	private static PayCallbackListener mPayCallbackListener;
	private static PerfectAccountListener mPerfectAccountListener;
	
	//销毁时是否释放静态回调
	boolean isCloseBack = true;

	// Each entry point stores only its own listener, leaving the other static listeners as they
	// were, then starts the screen with its action code.
	public static void register(Context context, RegistCallbackListener registCallbackListener) {
		mRegCallbackListener = registCallbackListener;
		Intent intent = new Intent(context, SogouRegActivity.class);
		intent.putExtra("action", REGISTE_USER_ACTION_TYPE);
		context.startActivity(intent);
	}

	// Pay variant. The order id and app data travel in the intent and come back through
	// paySuccess.
	public static void perfectAccount(Context context, String orderId,String appData,PayCallbackListener listener) {
		mPayCallbackListener = listener;
		Intent intent = new Intent(context, SogouRegActivity.class);
		intent.putExtra("action", PERFECT_USER_PAY_ACTION_TYPE);
		intent.putExtra("appData", appData);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}
	
	// Plain perfect variant, with no order data; a cancel reports failure to its listener.
	public static void perfectAccount(Context context, PerfectAccountListener listener) {
		mPerfectAccountListener = listener;
		Intent intent = new Intent(context, SogouRegActivity.class);
		intent.putExtra("action", PERFECT_USER_ACTION_TYPE);
		context.startActivity(intent);
	}

	// Runs on cancel. In the pay variant a cancel still reports paySuccess with the stored order
	// id. In the plain perfect variant it reports failure with ERROR_CANCEL, and in registration
	// mode nothing is called.
	private void perfectAccountCallback() {
		if (PERFECT_USER_PAY_ACTION_TYPE == action && mPayCallbackListener != null) {
			mPayCallbackListener.paySuccess(orderId, appData);
		}
		if (PERFECT_USER_ACTION_TYPE == action && mPerfectAccountListener != null) {
			mPerfectAccountListener.failure(Constants.ErrorCodes.ERROR_CANCEL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A visible switch-user float is removed each time this screen resumes.
		if (UserService.getInstance().isSwitchUserFloatShowing()) {
			UserService.getInstance().removeSwitchUserFloat();
		}
	}
}
