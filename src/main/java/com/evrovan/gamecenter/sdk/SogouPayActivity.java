/*
 * Runs a payment screen in which a game picks a payment channel and each channel's content is a
 * fragment in one shared container. The static pay() copies the game's parameters into the static
 * mBundle, appData and mPayCallbackListener and then starts the activity, so it must run before
 * the screen opens; the activity itself reads nothing from its intent. onCreate inflates the
 * layout, and init binds six navigation views to fragment classes by their view tags and selects
 * the channel last saved by setPayChannel. leftNavigationBar repaints the navigation and hides or
 * shows fragments. Results reach the game through paySuccess, payFail or a cancel; each one
 * forwards to the listener, clears the static state with cleanBundle and closes the screen.
 */
package com.evrovan.gamecenter.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.fragments.AlipayFragment;
import com.evrovan.gamecenter.sdk.fragments.AliwapFragment;
import com.evrovan.gamecenter.sdk.fragments.MobileFragment;
import com.evrovan.gamecenter.sdk.fragments.RecordFragment;
import com.evrovan.gamecenter.sdk.fragments.TelcomFragment;
import com.evrovan.gamecenter.sdk.fragments.UnicomFragment;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PayCallbackListener so that a payment result can be handed to this activity's
 * paySuccess and payFail. Those methods pass it on to the listener that the last pay() stored.
 */
@SuppressLint("ValidFragment")
public class SogouPayActivity extends BaseActivity implements PayCallbackListener {
    private static final String TAG = SogouPayActivity.class.getSimpleName();

    /**
     * Message code for mHandler. It closes the activity without reporting a result; the shared
     * payment state stays for the result that perfecting the account reports later.
     */
    public static final int CLEAN_DATA_AND_CLOSE_ACTION = 1;

    /**
     * Each string is used in two ways: as the fragment-manager tag of a channel fragment, and as
     * the literal value that leftNavigationBar compares against. init builds classMap from the tag
     * set on each navigation view, so each view's tag must equal its constant here or its fragment
     * class cannot be found.
     */
    public static final String ALIPAY_TAG = "sogou_game_sdk_pay_left_side_1";
    public static final String UNICOM_TAG = "sogou_game_sdk_pay_left_side_2";
    public static final String TELCOM_TAG = "sogou_game_sdk_pay_left_side_3";
    public static final String MOBILE_TAG = "sogou_game_sdk_pay_left_side_4";
    public static final String ALIWAP_TAG = "sogou_game_sdk_pay_left_side_5";
    public static final String RECORD_TAG = "sogou_game_sdk_pay_left_side_6";

    RelativeLayout mRelativeLayoutAliPay;
    RelativeLayout mRelativeLayoutChinaUnicomPay;
    RelativeLayout mRelativeLayoutChinaTelecomPay;
    RelativeLayout mRelativeLayoutChinaMobilePay;
    RelativeLayout mRelativeLayoutAliWapPay;
    RelativeLayout mRelativeLayoutMessagePay;

    /**
     * Tag of the fragment now shown. It is null until the first leftNavigationBar call, and that
     * call hides the fragment with this tag before it shows the new one.
     */
    private String mLastTag;
    /**
     * Static copy of the "app_data" parameter. A cancel sends it back to the game, and cleanBundle
     * resets it to null.
     */
    private static String appData;
    /**
     * Static because pay() fills it before the activity starts. Every channel fragment is created
     * with this bundle as its arguments, and it is shared by all instances until cleanBundle
     * or the next pay() clears it.
     */
    private static Bundle mBundle = new Bundle();
    /**
     * Set by pay() and set to null by cleanBundle. Because every report first checks that it is
     * non-null, a second result after the first one is dropped.
     */
    private static PayCallbackListener mPayCallbackListener;
    
    private TextView feedBackText;
    private TextView accountText;

    private Button payRecordBtn;

    private TextView alipay;
    private TextView unicom;
    private TextView telcom;
    private TextView mobile;
    private TextView aliwap;
    private TextView record;

    /**
     * Holds the six navigation views in order; init walks this list to hide fragments that the
     * fragment manager already holds.
     */
    private List<TextView> tags = new ArrayList<TextView>();

    /**
     * Maps each navigation view's tag to the fragment class for that channel. A tag that is
     * missing here makes classMap.get return null, and getName then throws a NullPointerException
     * in leftNavigationBar.
     */
    private Map<String, Class> classMap = new HashMap<String, Class>();

    /**
     * Created on the activity's thread, so messages are handled on that thread. Only
     * CLEAN_DATA_AND_CLOSE_ACTION does anything; any other message code is ignored. Other code
     * reaches this handler through getHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CLEAN_DATA_AND_CLOSE_ACTION:
                finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 响应后退键事件, 把取消支付通过回调函数传回游戏
     */
    @Override
    public void onBackPressed() {
        // None of the transactions in this activity is added to the back stack, so the default
        // handling closes the activity.
        super.onBackPressed();
        // The cancel is reported only while a listener is still set. If a result was already
        // reported, cleanBundle has set the listener to null, and the game does not get a second
        // result.
        if (mPayCallbackListener != null) {
            mPayCallbackListener.payFail(
                    Constants.ErrorCodes.ERROR_CANCEL, null,
                    appData);
            cleanBundle();
        }
    }

    /**
     * Takes the tag of the clicked navigation view as a string, so that tag must be one of the
     * *_TAG values.
     */
    public void leftNavigationBar(View view){
    	leftNavigationBar(view.getTag().toString());
    }
    
    /*
     * For left navigation bar.
     */
    public void leftNavigationBar(String tag) {
		// 选中字体颜色变化
    	String newTag=tag;
		// Both color lists are looked up by resource name at run time. The selected entry gets
		// colorSelect and the ..._bg_s background; every other entry gets colorDefault and the
		// ..._bg background.
		ColorStateList colorSelect = getResources().getColorStateList(
				getResIdByName(this, "color", "sogou_game_sdk_pay_left_side_font_color_s"));
		ColorStateList colorDefault = getResources().getColorStateList(
				getResIdByName(this, "color", "sogou_game_sdk_pay_left_side_font_color_d"));
		
		// Each of the six blocks repaints all six entries, which resets whichever entry was
		// selected before. Each block also builds a PvTranscation with that channel's key and
		// calls get(), and this happens even when the same channel is chosen again. A tag that
		// matches no block leaves the colors as they were but still reaches the fragment switch
		// below.
		if ("sogou_game_sdk_pay_left_side_1".equals(
                    newTag)) {
                alipay.setBackgroundResource(getColorIdByName(this,
                    "sogou_game_sdk_pay_left_side_bg_s"));
                alipay.setTextColor(colorSelect);
                
                unicom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                unicom.setTextColor(colorDefault);
                
                telcom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                telcom.setTextColor(colorDefault);
                
                mobile.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                mobile.setTextColor(colorDefault);
                
                aliwap.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                aliwap.setTextColor(colorDefault);
                
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                record.setTextColor(colorDefault);
                
                
                //点击支付宝充值页面出现--》充值中心
              	new  PvTranscation(null,this,"czzx","czzx_zfb").get();
        }
        if ("sogou_game_sdk_pay_left_side_2".equals(
                        newTag)) {
                unicom.setBackgroundResource(getColorIdByName(this,
                    "sogou_game_sdk_pay_left_side_bg_s"));
                unicom.setTextColor(colorSelect);
                
                alipay.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                alipay.setTextColor(colorDefault);
                
                telcom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                telcom.setTextColor(colorDefault);
                
                mobile.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                mobile.setTextColor(colorDefault);
                
                aliwap.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                aliwap.setTextColor(colorDefault);
                
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                record.setTextColor(colorDefault);
                
              //联通充值---》充值中心
                new  PvTranscation(null,this,"czzx","czzx_ltcz").get();
        }
        if ("sogou_game_sdk_pay_left_side_3".equals(
                        newTag)) {
                telcom.setBackgroundResource(getColorIdByName(this,
                    "sogou_game_sdk_pay_left_side_bg_s"));
                telcom.setTextColor(colorSelect);
                
                unicom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                unicom.setTextColor(colorDefault);
                
                alipay.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                alipay.setTextColor(colorDefault);
                
                mobile.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                mobile.setTextColor(colorDefault);
                
                aliwap.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                aliwap.setTextColor(colorDefault);
                
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                record.setTextColor(colorDefault);
                
              //电信充值---》充值中心
                new  PvTranscation(null,this,"czzx","czzx_dxcz").get();
        } 
        if ("sogou_game_sdk_pay_left_side_4".equals(
                        newTag)) {
                mobile.setBackgroundResource(getColorIdByName(this,
                    "sogou_game_sdk_pay_left_side_bg_s"));
                mobile.setTextColor(colorSelect);
                
                telcom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                telcom.setTextColor(colorDefault);
                
                unicom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                unicom.setTextColor(colorDefault);
                
                alipay.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                alipay.setTextColor(colorDefault);
                
                aliwap.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                aliwap.setTextColor(colorDefault);
                
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                record.setTextColor(colorDefault);
                
              //移动充值---》充值中心
                new  PvTranscation(null,this,"czzx","czzx_ydcz").get();
        }
        if ("sogou_game_sdk_pay_left_side_5".equals(
                        newTag)) {
                aliwap.setBackgroundResource(getColorIdByName(this,
                    "sogou_game_sdk_pay_left_side_bg_s"));
                aliwap.setTextColor(colorSelect);
                
                mobile.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                mobile.setTextColor(colorDefault);
                
                telcom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                telcom.setTextColor(colorDefault);
                
                unicom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                unicom.setTextColor(colorDefault);
                
                alipay.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                alipay.setTextColor(colorDefault);
                
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                record.setTextColor(colorDefault);
                
              //网页充值---》充值中心
                new  PvTranscation(null,this,"czzx","czzx_wycz").get();
        }
        if ("sogou_game_sdk_pay_left_side_6".equals(
                        newTag)) {
                record.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg_s"));
                record.setTextColor(colorSelect);

                aliwap.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                aliwap.setTextColor(colorDefault);
                
                mobile.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                mobile.setTextColor(colorDefault);
                
                telcom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                telcom.setTextColor(colorDefault);
                
                unicom.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                unicom.setTextColor(colorDefault);
                
                alipay.setBackgroundResource(getColorIdByName(this,
                        "sogou_game_sdk_pay_left_side_bg"));
                alipay.setTextColor(colorDefault); 
                
                //点击充值记录页面出现--》充值记录页面
              	new  PvTranscation(null,this,"czzx","czzx_czjl").get();
        }
		// The strings are compared by reference. The switch is skipped only when the very same
		// String object as mLastTag is passed in, for example ALIPAY_TAG passed twice.
		if (mLastTag != newTag) {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mLastTag != null) {
                // The old fragment is hidden, not removed, so it keeps its state and is shown
                // again the next time its channel is selected.
                Fragment f = getSupportFragmentManager().findFragmentByTag(mLastTag);
                if (f != null) {
                    ft.hide(f);
                }
            }
            if (newTag != null) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(newTag);
                // On the first selection of a channel, its class comes from classMap and the
                // static mBundle is passed as the fragment's arguments. This is why pay() has to
                // fill mBundle before the screen opens.
                if (f == null) {  
                	f=Fragment.instantiate(this, classMap.get(newTag).getName(), mBundle);
                	// Adding the fragment with its tag lets findFragmentByTag find it on later
                	// selections and in init.
                	ft.add(getResIdByName(this,"sogou_game_sdk_pay_myframe"), f, newTag);
                } else {
            		ft.show(f);
                }
            }
            mLastTag = newTag;
            ft.commit();
            // Runs the commit at once instead of later, so a findFragmentByTag call that follows
            // sees the added or shown fragment.
            getSupportFragmentManager().executePendingTransactions();
        }
	}
    /**
     * Looks up views by id, so it must run after setContentViewByName has inflated the layout.
     */
    private void init() {

		TextView headText = (TextView) this
				.findViewById(getResIdByName(this,"sogou_game_sdk_logo_text"));
		headText.setText(getStringIdByName(this,"sogou_game_sdk_pay_head_title"));
		// The back button closes the screen first and then reports a cancel with ERROR_CANCEL. As
		// with the back key, this happens only if a listener is still set.
		this.findViewById(getResIdByName(this,"sogou_game_sdk_back_img_button")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				if (mPayCallbackListener != null) {
				    mPayCallbackListener.payFail(
				            Constants.ErrorCodes.ERROR_CANCEL,
				            null, appData);
				    cleanBundle();
				}
			}
		});
        
		//频道切换
        alipay = (TextView) findViewById(getResIdByName(this,
            "sogou_game_sdk_pay_left_side_1"));
        unicom = (TextView) findViewById(getResIdByName(this,
            "sogou_game_sdk_pay_left_side_2"));
        telcom = (TextView) findViewById(getResIdByName(this,
            "sogou_game_sdk_pay_left_side_3"));
        mobile = (TextView) findViewById(getResIdByName(this,
            "sogou_game_sdk_pay_left_side_4"));
        aliwap = (TextView) findViewById(getResIdByName(this,
            "sogou_game_sdk_pay_left_side_5"));
        record = (TextView) findViewById(getResIdByName(this,
                "sogou_game_sdk_pay_left_side_6"));


        // 初始化需要动态切换的Tag
        tags.add(alipay);
        tags.add(unicom);
        tags.add(telcom);
        tags.add(mobile);
        tags.add(aliwap);
        tags.add(record);

        // 将Tag和相应的Fragment关联起来
        classMap.put(alipay.getTag().toString(), AlipayFragment.class);
        classMap.put(unicom.getTag().toString(), UnicomFragment.class);
        classMap.put(telcom.getTag().toString(), TelcomFragment.class);
        classMap.put(mobile.getTag().toString(), MobileFragment.class);
        classMap.put(aliwap.getTag().toString(), AliwapFragment.class);
        classMap.put(record.getTag().toString(), RecordFragment.class);

        // 隐藏已存在且未分离的Fragment
        FragmentTransaction ft = null;
        // Fragments may already exist in the fragment manager when this runs. Each one that is
        // attached is hidden in its own transaction, so that only the channel selected below
        // becomes visible.
        for (TextView tv : tags) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(
                    tv.getTag().toString());
            if (f != null && !f.isDetached()) {
                ft = getSupportFragmentManager().beginTransaction();
                ft.hide(f);
                ft.commit();
            }
        }

        // The same file, mode and key that setPayChannel writes. When no channel
        // is stored, ALIPAY_TAG is selected. A stored value goes to leftNavigationBar unchanged,
        // so it must be one of the *_TAG values.
        String payChanel=getSharedPreferences("pay_info", Context.MODE_PRIVATE).getString("pay_chanel", "");
        Logger.d(TAG, "payChanel:"+payChanel);
        if("".equals(payChanel)){
        	leftNavigationBar(ALIPAY_TAG);
		} else {
				leftNavigationBar(payChanel);
			}
    }
    
    /**
     * Stores any string under "pay_chanel" and returns the result of the synchronous commit. The
     * next init passes that value to leftNavigationBar, so it should be one of the *_TAG
     * constants.
     */
    public static boolean setPayChannel(Context context,String channel){
     	  SharedPreferences pref = context.getSharedPreferences("pay_info", Context.MODE_PRIVATE);
     	  return pref.edit().putString("pay_chanel", channel)
     			  .commit();
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before init looks up its views.
        setContentViewByName("sogou_game_sdk_pay");
        init();
    }

    /**
     * 进入充值Activity的方法，如果充值成功，充值失败，游戏都可以收到通知
     * 
     * @param ctx
     *            当前Context上下文对象
     * @param param
     *            支付参数，可包含 product_name、currency、app_data、rate、amount、user
     * @param listener
     *            支付结果回调
     * @param amountEditable
     *            充值额度是否可编辑
     */
    public static void pay(Context ctx, Map<String, Object> param,
            PayCallbackListener listener, boolean amountEditable) {
        // Calling toString on param makes a non-null param a precondition.
        Logger.d(TAG, "pay params:" + param.toString());

        // This replaces any listener from an earlier call, and that earlier listener is never
        // notified.
        mPayCallbackListener = listener;
        // Clearing first means a key that is absent from this param cannot carry over a value from
        // the previous call.
        mBundle.clear();
        String product_name = null;
        // A key that is present but mapped to null throws a NullPointerException on toString. The
        // null check that follows only covers a key that is absent. The same pattern is used for
        // currency, app_data and user.
        if (param.containsKey("product_name"))
            product_name = param.get("product_name").toString();
        if (product_name != null)
            mBundle.putString("product_name", product_name);
        
        String currency = null;
        if (param.containsKey("currency"))
        	currency = param.get("currency").toString();
        if (currency != null){
        	mBundle.putString("currency", currency);
        }

        // Resetting appData means a cancel reports this call's app_data, or null, and never a
        // value left over from an earlier call.
        appData = null;
        if (param.containsKey("app_data"))
            appData = param.get("app_data").toString();
        if (appData != null) {
            mBundle.putString("app_data", appData);
        }

        // rate defaults to 0. The value is parsed from its string form: Integer 10 and "10" both
        // give 10, while "1.5" or "abc" throws a NumberFormatException out of pay(). The same
        // holds for amount.
        int rate = 0;
        if (param.containsKey("rate"))
            rate = Integer.parseInt(param.get("rate").toString());
        mBundle.putInt("rate", rate);

        int amount = 0;
        if (param.containsKey("amount"))
            amount = Integer.parseInt(param.get("amount").toString());
        mBundle.putInt("amount", amount);

        String userId = null;
        if (param.containsKey("user"))
            userId = param.get("user").toString();
        if (userId != null) {
            mBundle.putString("user", userId);
        }

        mBundle.putBoolean("amountEditable", amountEditable);
        // The intent carries no extras. Every parameter travels in the static fields set above.
        Intent intent = new Intent(ctx, SogouPayActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The result is forwarded, the shared state is cleared and the screen is closed, but only
     * while a listener is set. If no listener is set, the call does nothing and the activity stays
     * open.
     */
    public void paySuccess(String tradeNumber, String appData) {
        if (mPayCallbackListener != null) {
            mPayCallbackListener.paySuccess(tradeNumber, appData);
            cleanBundle();
            finish();
        }
    }

    /**
     * Same steps as paySuccess, forwarding the code and trade number unchanged.
     */
    public void payFail(int code, String tradeNumber, String appData) {
        if (mPayCallbackListener != null) {
            mPayCallbackListener.payFail(code, tradeNumber, appData);
            cleanBundle();
            finish();
        }
    }

    /**
     * Lets code that holds this activity send CLEAN_DATA_AND_CLOSE_ACTION to close it.
     */
    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Resets all the static state, so the next pay() starts with no leftover arguments, app data
     * or listener.
     */
    private void cleanBundle() {
        if (mBundle != null) {
            mBundle.clear();
        }
        appData = null;
        mPayCallbackListener = null;
        Logger.d(TAG, "cleanBundle !!!");
    }

    @Override
    protected void onDestroy() {
        // Nothing is cleared here. Closing through the handler therefore keeps the listener and
        // mBundle for a result that is reported later.
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }
}
