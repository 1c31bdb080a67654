/*
 * Presents a login dialog that signs a player in with an account name and hashed password, with a
 * one-tap guest registration, or through a third-party login screen, then reports the outcome to
 * static listeners set by the launching call. Static launchers start this activity with an
 * "action" extra, and onCreate reads it to prefill the fields or close the floating switch-user
 * view. Password login runs from login(View) through login(String,String) into a LoginTranscation
 * whose result reaches mHttpCallback. That callback saves the account, publishes the UserInfo to
 * the platform singleton and calls loginSuccessCallback or loginFailCallback. Toasts are driven by
 * mHandler message codes, and onDestroy clears the static listeners, so a listener lasts only
 * until this activity is destroyed.
 */
package com.evrovan.gamecenter.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.LoginTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.RegExpressTranscation;
import com.evrovan.gamecenter.sdk.listener.LoginCallbackListener;
import com.evrovan.gamecenter.sdk.listener.RefreshUserListener;
import com.evrovan.gamecenter.sdk.listener.RegistCallbackListener;
import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.DisplayUtil;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;
import com.evrovan.gamecenter.sdk.util.MD5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SogouLoginActivity extends BaseActivity{
	private static final String TAG = SogouLoginActivity.class.getSimpleName();
	
	/**
	 * Values of the "action" intent extra; onCreate branches on them, and loginSuccessCallback
	 * shows the switch-success toast only for codes 1 and 2.
	 */
	private static final int SWITCH_USER_ACTION_TYPE = 1;
	
	private static final int SWITCH_USER_FLOAT_ACTION_TYPE = 2;
	
	private static final int USER_LOGIN_ACTION_TYPE = 3;
	
	private static final int LOGIN_ACTION_TYPE = 4;
	
	private static final int LOGIN_USER_PWD_ACTION_TYPE = 5;

	/**
	 * Launch mode read in onCreate; it is 0 when the intent carries no extra, which takes the
	 * default branch that prefills the first saved account.
	 */
	private int action;
	
	private SogouGamePlatform mSogouGamePlatform = SogouGamePlatform.getInstance();
	
	/**
	 * Maps message codes from the callbacks to on-screen feedback; callbacks send a what code and,
	 * for codes 5 and 7, a message text in obj.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				tips.setText(getStringIdByName(SogouLoginActivity.this, "sogou_game_sdk_loading_express_id"));
				break;
			case 2:
				tips.setText(getStringIdByName(SogouLoginActivity.this, "sogou_game_sdk_loading_main_id"));
				break;
			case 3:
				Toast.makeText(SogouLoginActivity.this, "用户名或者密码不能为空！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(SogouLoginActivity.this, "登录账号成功！", Toast.LENGTH_LONG).show();
				break;
			case 5:
				// Shows the text carried in obj, such as a server failure message; concatenating
				// with an empty string turns a null obj into the text "null".
				Toast.makeText(SogouLoginActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(SogouLoginActivity.this, "登录账号成功！", Toast.LENGTH_LONG).show();
				finish();
			case 7:
				//registration failure
				Toast.makeText(SogouLoginActivity.this, msg.obj != null ? msg.obj.toString() : "注册账号失败！", Toast.LENGTH_LONG).show();
				break;
			case 8:
				//registration success
				Toast.makeText(SogouLoginActivity.this, "注册账号成功！！", Toast.LENGTH_LONG).show();
				break;
				
			case 9:
				//switch user success.
				Toast.makeText(SogouLoginActivity.this, "切换账号成功！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Intent extras for actions 3 and 5, copied into the input fields at the end of onCreate.
	 */
	private String user;
	private String password;

	
	private Button qqButton;
	private Button sinaButton;
	private Button renrenButton;
	
	private TextView tips;
	
	PopupWindow pop;
	
	private EditText etUsername;
	private EditText etPasswd;
	private TextView tvRetrievePasswd;
	
	private ImageView ivRemeberPwd;
	private Button btLogin;
	private Button btRegist;

	private static AlertDialog mAlertDialog;
	private Dialog dialog;
	private Dialog loadingDialog;
	
	/**
	 * Starts true and is toggled by onClickRemeberPwd; when false, a successful login saves the
	 * account with an empty password.
	 */
	private boolean isRemeberPwd = true;
	/**
	 * Dropdown entries built by getAccountInfos, with the guest name always last; stays null until
	 * that method runs.
	 */
	private String[] accounts = null;
	private String guest = "guest@game.example"; //游客登录名
	/**
	 * Saved account name to saved password, used by the username TextWatcher to autofill the
	 * password field.
	 */
	private Map<String,String> accountMap = new HashMap<String, String>();
	
	/**
	 * Credentials of the login in progress; mHttpCallback reads them back on success to save the
	 * account.
	 */
	private String mUserName;
	private String mPassword;
	
	/**
	 * Serves both the list items (which >= 0) and the negative button, whose BUTTON_NEGATIVE
	 * constant is negative, so one listener covers both kinds of click.
	 */
	private DialogInterface.OnClickListener singleOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//Single Choice
			if(which >= 0 && accounts != null){
				String user = accounts[which];
				etUsername.setText(user);
				String pwd = accountMap.get(accounts[which]);
				etPasswd.setText(pwd);
				dialog.dismiss();
				
				// Picking the guest entry starts a guest registration instead of a password login.
				if(guest.equals(user)){
					expressLogin();
				}else if((user!= null && !"".equals(user)) && (pwd != null && !"".equals(pwd))){
					// login receives the raw name and adds the suffix itself; mUserName keeps the
					// suffixed form for mHttpCallback.
					mUserName = GameUtil.addSuffix(user);
					mPassword = pwd;
					login(user, pwd);
				}
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				//取消按钮
				dialog.dismiss();
			}
		}
	};
	
    private HttpCallback mHttpCallback = new HttpCallback(){
    	public void onSuccess(int code, String msg, Object data){
    		super.onSuccess(code, msg, data);

    		new PvTranscation(null, SogouLoginActivity.this, "gnx", "gnx_dlcg").get();
    		
    		// Adds the suffix before saving, so the stored account and the name set on UserInfo
    		// carry it.
    		mUserName = GameUtil.addSuffix(mUserName);
    		// With remembering off, blanks the password in memory and in accountMap so
    		// saveAccountInfo stores an empty one.
    		if(!isRemeberPwd){
    			mPassword = "";
    			accountMap.put(mUserName, mPassword);
    		}
    		
    		// Type 1 marks a password account; getAccountInfos lists only entries whose type is
    		// not 0.
    		GameUtil.saveAccountInfo(SogouLoginActivity.this, new GameUtil.GameAccount(1, mUserName, mPassword));
    		
    		UserInfo user = (UserInfo)data;
    		SogouGamePlatform.getInstance().setUserInfo(user.setUser(mUserName));
    		// Re-enables the button that login(String,String) disabled while the request was
    		// pending.
    		btLogin.setClickable(true);
    		finish();
    		if(loadingDialog != null){
    			SogouLoginActivity.dismissDialog(loadingDialog);
    		}
    		loginSuccessCallback(code,user);
    		RefreshUserListener mRefreshUserListener = SogouGamePlatform.getInstance().getRefreshUserListener();
    		if(mRefreshUserListener != null){
    			mRefreshUserListener.refresh((UserInfo)data);
    		}
    	}
    	public void onFailure(int code, String msg, Object data){
    		super.onFailure(code, msg, data);
    		new PvTranscation(null, SogouLoginActivity.this, "gnx", "gnx_dlsb").get();

    		btLogin.setClickable(true);
    		// Clears the password field, which holds the hashed value written by login(View).
    		etPasswd.setText("");
    		if(loadingDialog != null){
    			SogouLoginActivity.dismissDialog(loadingDialog);
    		}
			
    		// Code 5 shows the server's failure message as a toast.
    		Message mg = new Message();
    		mg.obj = msg;
    		mg.what = 5;
    		mHandler.sendMessage(mg);
    		
    		loginFailCallback(code,msg);
    	}
    };
    
	/**
	 * Forwards third-party results to the shared callbacks; only success closes this screen, so
	 * the user can retry after a failure.
	 */
	private LoginCallbackListener thirdLoginCallbackListener = new LoginCallbackListener(){

		@Override
		public void loginSuccess(int code, UserInfo userInfo) {
			loginSuccessCallback(code, userInfo);
			finish();
		}

		@Override
		public void loginFail(int code, String msg) {
			loginFailCallback(code,msg);
		}
		
	};
	
	private View.OnClickListener thirdLoginOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Compares the clicked view's id with each button's id looked up by resource name; a
			// match starts the third-party login with a provider key and logs a page-view event.
			if(v.getId() == getResIdByName(SogouLoginActivity.this, "sogou_game_sdk_login_qq_btn")){
				SogouThirdLoginActivity.login(SogouLoginActivity.this, "qq", thirdLoginCallbackListener);
				new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_qq").get();
			}
			if(v.getId() == getResIdByName(SogouLoginActivity.this, "sogou_game_sdk_login_sina_btn")){
				SogouThirdLoginActivity.login(SogouLoginActivity.this, "sina", thirdLoginCallbackListener);
				new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_xwb").get();
			}
			if(v.getId() == getResIdByName(SogouLoginActivity.this, "sogou_game_sdk_login_rr_btn")){
				SogouThirdLoginActivity.login(SogouLoginActivity.this, "renren", thirdLoginCallbackListener);
				new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_rr").get();
			}
		}
	};
	
	/**
	 * After a registration succeeds, fills the fields and logs in at once with the new
	 * credentials.
	 */
	private RegistCallbackListener mRegistCallbackListener = new RegistCallbackListener(){
		@Override
		public void regSucess(int code, String msg, String userName,String passpword) {
			Message mg = new Message();
			mg.obj = msg;
			mg.what = 8;
			mHandler.sendMessage(mg);
			
			etUsername.setText(userName);
			mUserName = userName;
			// A plain password is hashed; any 32-character value is taken as already hashed and
			// used as it is.
			if(!isPwdMD5(passpword)){
				mPassword = MD5.crypt(passpword);
			}else{
				mPassword = passpword;
			}
			etPasswd.setText(mPassword);
			
			Logger.d(TAG, "After registration login:" + mUserName);

			String sourceId = GameUtil.getSourceId(SogouLoginActivity.this);
			String udid = GameUtil.getSerialNumber(SogouLoginActivity.this);
			
			// Posts the login directly rather than through login(String,String), so the button
			// stays enabled and no loading dialog is shown.
			new LoginTranscation(SogouGamePlatform.getInstance().isDevelopMode(), mHttpCallback, GameUtil.addSuffix(userName), mPassword, sourceId, udid).post();
		}

		@Override
		public void regFail(int code, String msg) {
			Message mg = new Message();
			mg.obj = msg;
			mg.what = 7;
			mHandler.sendMessage(mg);
		}
		
	};
	
	private UserService mUserService = UserService.getInstance();
	
	//切换记住密码
	public void onClickRemeberPwd(View view) {
		if(isRemeberPwd){
			// Swaps the checkbox drawable and flips the flag; the flag is only read when a login
			// succeeds.
			ivRemeberPwd.setBackgroundResource(getDrawbleIdByName(this, "sogou_game_sdk_login_remeber_pwd_d"));
			isRemeberPwd = false;
		}else{
			ivRemeberPwd.setBackgroundResource(getDrawbleIdByName(this, "sogou_game_sdk_login_remeber_pwd_s"));
			isRemeberPwd = true;
		}
	}
	
	/**
	 * Builds the dropdown from saved accounts. For example, two saved accounts of types 1 and 0
	 * give an array of length 3: the first name, a null slot for the skipped type-0 entry, then
	 * the guest name. An exception is printed and leaves accounts as far as it was built.
	 */
	private void getAccountInfos(){
		try {
			List<GameUtil.GameAccount> savedAccounts = GameUtil.getUsers(this);
			int size = savedAccounts.size();
			if(size != 0){
				accounts = new String[size + 1];
				for(int i = 0;i < size;i++){
					if(savedAccounts.get(i).type != 0){
						accounts[i] = savedAccounts.get(i).name;
						String pwd = savedAccounts.get(i).pwd;
						if(pwd == null){
							pwd = "";
						}
						accountMap.put(accounts[i], pwd);
					}
				}
				accounts[size] = guest;
			}else{
				accounts = new String[1];
				accounts[0] = guest;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//找回密码
	public void onRecoverPasswd(View view) {	
	    // Opens the password recovery page through an ACTION_VIEW intent, which hands it to a
	    // browser.
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    Uri content_url = Uri.parse("http://passport.example/u/findpass.do");
	    intent.setData(content_url);
	    startActivity(intent);
	}
	
	//弹出下拉
	public void onLoginDropDown(View view) {
		// Shows the saved accounts as a single-choice list with the first entry preselected; a
		// choice is handled by singleOnClickListener.
		if(accounts != null && accounts.length > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择登录账号");
			builder.setSingleChoiceItems(accounts, 0, singleOnClickListener);
			builder.setNegativeButton("取消", singleOnClickListener);
			builder.show();
		}
	}
	
	/**
	 * Tests only the length: "abc" gives false and is hashed by callers, while any typed
	 * 32-character password is sent without hashing.
	 */
	private boolean isPwdMD5(String pwd){
		return pwd != null && pwd.length() == 32;
	}
	
	/**
	 * Registers a guest account from the device serial number, source id and game id, then treats
	 * the reply like a login.
	 */
	public void expressLogin(){
		new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_fkzhdl").get();
		loadingDialog =  createLoadingDiaLog(this, getString(getStringIdByName(this, "sogou_game_sdk_login_tips")));
		loadingDialog.show();
		
		String sourceId = GameUtil.getSourceId(this);
		String deviceid = GameUtil.getSerialNumber(this);
		String gid = String.valueOf(SogouGamePlatform.getInstance().getAppInfo().gid);
		
		new RegExpressTranscation(SogouGamePlatform.getInstance().isDevelopMode(), new HttpCallback(){
			@Override
			public void onSuccess(int code,String msg,Object data) {
				// Reads the login state before setUserInfo below runs, so the toast can tell a
				// switch from a first login.
				final boolean wasLogin = mSogouGamePlatform.isLogin();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (wasLogin) {
							Toast.makeText(SogouLoginActivity.this, "切换账号成功！", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(SogouLoginActivity.this, "登录账号成功！", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				UserInfo user = (UserInfo)data;
				// Saves the guest as type 0 with its user id as the name and no password, so
				// getAccountInfos leaves it out of the dropdown.
				GameUtil.saveAccountInfo(SogouLoginActivity.this,new GameUtil.GameAccount(0, user.getUserId() + "", ""));
				new PvTranscation(null, SogouLoginActivity.this, "gnx", "gnx_zddl_kzcg").get();
				mSogouGamePlatform.setUserInfo(user);
				finish();
	    		if(loadingDialog != null){
	    			SogouLoginActivity.dismissDialog(loadingDialog);
	    		}
				loginSuccessCallback(code,user);
				RefreshUserListener mRefreshUserListener = SogouGamePlatform.getInstance().getRefreshUserListener();
				if(mRefreshUserListener != null){
					mRefreshUserListener.refresh((UserInfo)data);
				}
				Logger.d(TAG, "express login success.");
			}
			@Override
			public void onFailure(int code,String msg,Object data) {
				// A failure dismisses the loading dialog, shows the server message through code 5
				// and notifies the listeners.
				new PvTranscation(null, SogouLoginActivity.this, "gnx", "gnx_kzdl_sb").get();
				Logger.d(TAG, "express login failure.");
	    		if(loadingDialog != null){
	    			SogouLoginActivity.dismissDialog(loadingDialog);
	    		}
	    		Message mg = new Message();
	    		mg.obj = msg;
	    		mg.what = 5;
	    		mHandler.sendMessage(mg);
				loginFailCallback(code,msg);
			}
			
		}, deviceid, sourceId, gid).post();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Defaults to 0 when the extra is missing.
		action = intent.getIntExtra("action", 0);
		// The floating switch flow removes the floating switch-user view if it is still showing.
		if (SWITCH_USER_FLOAT_ACTION_TYPE == action) {
			if(mUserService.isSwitchUserFloatShowing()){
				mUserService.removeSwitchUserFloat();
			}
		}else if(USER_LOGIN_ACTION_TYPE == action){
			user = intent.getStringExtra("user");
		}else if(LOGIN_USER_PWD_ACTION_TYPE == action){
			user = intent.getStringExtra("user");
			password = intent.getStringExtra("password");
		}
		Logger.d(TAG, "density:" + DisplayUtil.getScale(this));
	
		// Inflates with the decor view as parent only to get layout params; the view is not
		// attached there, and those params go to setContentView below.
		View view = LayoutInflater.from(this).inflate(getLayoutIdByName(this, "sogou_game_sdk_login"), (ViewGroup)getWindow().getDecorView(), false);

		etUsername = (EditText) view.findViewById(getResIdByName(this, "sogou_game_sdk_login__username_et"));
		// Typing a saved account name fills in its password; any other text clears the password
		// field.
		etUsername.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				
				Logger.d(TAG, "User: text changed:" + content);
				if(content != null){
					if(!accountMap.containsKey(content)){
						// etPasswd is assigned after this watcher is attached, so the null checks
						// cover text changes made before that.
						if(etPasswd != null){
							etPasswd.setText(null);
						}
					}else{
						if(etPasswd != null){
							etPasswd.setText(accountMap.get(content));
						}
					}
				}
			}
		});
		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_srzh").get();
				}
			}
		});
		getAccountInfos();

		etPasswd = (EditText) view.findViewById(getResIdByName(this, "sogou_game_sdk_login_passwd_et"));
		etPasswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // The keyboard Go action submits the form like the login button.
		        if (actionId == EditorInfo.IME_ACTION_GO) {
		            login(v);
		            handled = true;
		        }
		        return handled;
			}
		});
		etPasswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					new PvTranscation(null, SogouLoginActivity.this, "dlzc", "dlzc_srmm").get();
				}
			}
		});
		ivRemeberPwd = (ImageView)view.findViewById(getResIdByName(this, "sogou_game_sdk_login_remeber_btn"));
		
		btLogin = (Button)view.findViewById(getResIdByName(this, "sogou_game_sdk_login_btn"));
		btRegist = (Button)view.findViewById(getResIdByName(this, "sogou_game_sdk_login_regist_btn"));
		
		qqButton = (Button) view.findViewById(getResIdByName(this, "sogou_game_sdk_login_qq_btn"));
		qqButton.setOnClickListener(thirdLoginOnClickListener);
		renrenButton = (Button) view.findViewById(getResIdByName(this, "sogou_game_sdk_login_rr_btn"));
		renrenButton.setOnClickListener(thirdLoginOnClickListener);
		sinaButton = (Button) view.findViewById(getResIdByName(this, "sogou_game_sdk_login_sina_btn"));
		sinaButton.setOnClickListener(thirdLoginOnClickListener);
		
		ViewGroup.LayoutParams vlp = view.getLayoutParams();
		// The login layout is hosted in a full-height dialog with a transparent background rather
		// than in the activity's own content.
		dialog = new Dialog(this,getStyleIdByName(this, "sogou_game_sdk_login_FullHeightDialog"));
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		dialog.show();
		
		// Cancelling the dialog reports a cancelled login or switch and finishes the activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		dialog.setContentView(view, vlp);
		// Cancelable is turned on only after the content is set; a touch outside the dialog then
		// cancels it too.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		if(action == USER_LOGIN_ACTION_TYPE){
			etUsername.setText(user);
		}else if(action == LOGIN_USER_PWD_ACTION_TYPE){
			etUsername.setText(user);
			etPasswd.setText(password);
		}else{
			// Default path: prefills the first dropdown entry and its saved password.
			if(accounts != null && accounts.length > 0){
				mUserName = accounts[0];
				mPassword = accountMap.get(mUserName);
				etUsername.setText(accounts[0]);
				etPasswd.setText(mPassword);
			}
		}
	}

	/**
	 * Reads both fields, rejects blank or whitespace input with code 3, then hashes the password
	 * and writes the hash back into the field. Example: "secret" becomes a 32-character hex
	 * string, so login(String,String) sees a hash and does not hash it again.
	 */
	public void login(View v) {
		Logger.d(TAG, "click login button.");
		this.mUserName = this.etUsername.getEditableText().toString();
		this.mPassword = this.etPasswd.getEditableText().toString();
		if(this.mUserName == null || this.mUserName.trim().equals("") || this.mPassword == null || this.mPassword.trim().equals("")){
			this.mHandler.sendEmptyMessage(3);
		}else{
			if(!isPwdMD5(mPassword)){
				mPassword = MD5.crypt(mPassword);
			}
			etPasswd.setText(mPassword);
			login(this.mUserName,this.mPassword);
			new PvTranscation(null, this, "dlzc", "dlzc_dl").get();
		}
	}

	/**
	 * Adds the suffix and posts the request, then disables the login button and shows a loading
	 * dialog; mHttpCallback undoes both on either outcome.
	 */
	private void login(String user,String pwd){
		String sourceId = GameUtil.getSourceId(this);
		String udid = GameUtil.getSerialNumber(this);
		String encryptedPwd;
		if(!isPwdMD5(pwd)){
			encryptedPwd = MD5.crypt(pwd);
		}else{
			encryptedPwd = pwd;
		}
		
		String account = GameUtil.addSuffix(user);
		
		new LoginTranscation(SogouGamePlatform.getInstance().isDevelopMode(), mHttpCallback, account, encryptedPwd, sourceId, udid).post();
		btLogin.setClickable(false);
		loadingDialog =  createLoadingDiaLog(this, getString(getStringIdByName(this, "sogou_game_sdk_login_tips")));
		loadingDialog.show();
	}
	
	
	private void loginSuccessCallback(int code,UserInfo userInfo){
		// Both switch actions get the switch-success toast before any listener runs.
		if (SWITCH_USER_ACTION_TYPE == action || SWITCH_USER_FLOAT_ACTION_TYPE == action) {
			mHandler.sendEmptyMessage(9);
		}
		if (mSwitchUserListener != null) {
			mSwitchUserListener.switchSuccess(code,userInfo);
		}
		if(mLoginCallbackListener != null){
			mLoginCallbackListener.loginSuccess(code, userInfo);
			// The sid is set only when a login listener exists and the platform is configured to
			// send it automatically.
			if(SogouGamePlatform.getInstance().isAutoSendSid()){
				SogouGamePlatform.getInstance().setSid(1);
			}
		}
	}
	
	private void loginFailCallback(int code,String msg){
		// Notifies the switch listener first, then the login listener, matching the order used on
		// success.
		if (mSwitchUserListener != null) {
			mSwitchUserListener.switchFail(code, msg);
		}
		if(mLoginCallbackListener != null){
			mLoginCallbackListener.loginFail(code,msg);
		}
	}
	
	public void register(View view){
		// A signed-in guest is sent to complete that account and this screen closes; otherwise a
		// normal registration reports back through mRegistCallbackListener.
		UserInfo mUserInfo = mSogouGamePlatform.getUserInfo();
		if (mUserInfo != null && mUserInfo.isExpressUser()) {
			SogouRegActivity.perfectAccount(this, null);
			finish();
		}else{
			SogouRegActivity.register(this,mRegistCallbackListener);
		}
		new PvTranscation(null, this, "dlzc", "dlzc_zc").get();
	}
	/** 切换账号 */
	public static void switchUser(Context context,SwitchUserListener switchUserListener) {
		// A signed-in guest only sees a prompt to complete the account; the switch screen opens in
		// every case.
		if (SogouGamePlatform.getInstance().isLogin()) {
			UserInfo mUserInfo = SogouGamePlatform.getInstance().getUserInfo();
			if (mUserInfo.isExpressUser()) {
				//提示用户完善用户账号
				Toast.makeText(context, "快注用户，请点击注册完善账号！", Toast.LENGTH_LONG).show();
			}
		} 
		switchUserInner(context, switchUserListener);
	}
	
	private static void switchUserInner(Context context,SwitchUserListener switchUserListener) {
		Logger.d(TAG, "switchUser");
		Intent intent  = new Intent(context,SogouLoginActivity.class);
		intent.putExtra("action", SWITCH_USER_ACTION_TYPE);
		context.startActivity(intent);
		// The listener goes into a static field that the new activity's callbacks read; onDestroy
		// clears it.
		mSwitchUserListener = switchUserListener;
		new PvTranscation(null, context, "dlzc", "dlzc_qhzh").get();
	}
	
	private static void switchUserFloatInner(Context context,SwitchUserListener switchUserListener) {
		Logger.d(TAG, "switchUserFloat");
		Intent intent  = new Intent(context,SogouLoginActivity.class);
		intent.putExtra("action", SWITCH_USER_FLOAT_ACTION_TYPE);
		context.startActivity(intent);
		mSwitchUserListener = switchUserListener;
		new PvTranscation(null, context, "dlzc", "dlzc_fcqhzh").get();
	}
	
	public static void switchUserFloat(Context context,SwitchUserListener switchUserListener) {
		// Same prompt as switchUser, then opens the screen in floating-switch mode, which closes
		// the floating view in onCreate.
		if (SogouGamePlatform.getInstance().isLogin()) {
			UserInfo mUserInfo = SogouGamePlatform.getInstance().getUserInfo();
			if (mUserInfo.isExpressUser()) {
				//提示用户完善用户账号
				Toast.makeText(context, "快注用户，请点击注册完善账号！", Toast.LENGTH_LONG).show();
			}
		}
		switchUserFloatInner(context, switchUserListener);
	}
	
	/**
	 * Shared by every instance; set by the static launchers and cleared in onDestroy.
	 */
	private static LoginCallbackListener mLoginCallbackListener;
	
	/**
	 * Prefills the username and reports the result to the given listener.
	 */
	public static void login(Context ctx,String user,LoginCallbackListener loginCallbackListener){
		Logger.d(TAG, "user login");
		Intent intent  = new Intent(ctx,SogouLoginActivity.class);
		intent.putExtra("action", USER_LOGIN_ACTION_TYPE);
		intent.putExtra("user", user);
		ctx.startActivity(intent);
		mLoginCallbackListener = loginCallbackListener;
	}
	
	/**
	 * Prefills both fields and sets no listener, so only a listener already stored and not yet
	 * cleared is notified.
	 */
	public static void login(Context ctx,String user,String password){
		Logger.d(TAG, "user login");
		Intent intent  = new Intent(ctx,SogouLoginActivity.class);
		intent.putExtra("action", LOGIN_USER_PWD_ACTION_TYPE);
		intent.putExtra("user", user);
		intent.putExtra("password", password);
		ctx.startActivity(intent);

	}
	
	/**
	 * Opens with the first saved account prefilled.
	 */
	public static void login(Context ctx,LoginCallbackListener loginCallbackListener){
		Logger.d(TAG, "default login");
		Intent intent  = new Intent(ctx,SogouLoginActivity.class);
		intent.putExtra("action", LOGIN_ACTION_TYPE);
		ctx.startActivity(intent);
		mLoginCallbackListener = loginCallbackListener;
	}
	
	/**
	 * Set only by the switch launchers; loginSuccessCallback and loginFailCallback notify it
	 * alongside the login listener.
	 */
	private static SwitchUserListener mSwitchUserListener;

	/**
	 * Reports code 1 to whichever listeners are set, then closes the screen.
	 */
	private void cancel(){
		if(mLoginCallbackListener != null){
			mLoginCallbackListener.loginFail(1, "login cancel!");
		}
		if (mSwitchUserListener != null) {
			mSwitchUserListener.switchFail(1, "switch user cancel!");
		}
		
		finish();
	}


	@Override
	public void onBackPressed() {
		// super finishes the activity, and cancel then reports the cancellation.
		super.onBackPressed();
		Logger.d(TAG, "onBackPressed");
		cancel();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialogs this screen may still show and clears the static listeners, so a
		// later launch without a listener cannot report to an old one.
		super.onDestroy();
		if(dialog != null){
			dialog.dismiss();
		}
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
		if(mLoginCallbackListener != null){
			mLoginCallbackListener = null;
		}
		if(mSwitchUserListener != null){
			mSwitchUserListener = null;
		}
	}
}
