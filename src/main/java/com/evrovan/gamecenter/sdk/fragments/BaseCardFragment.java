/*
 * Builds the card-recharge pay screen that card-specific subclasses share, with each subclass
 * supplying its card type, icon, log tag and channel tag. onCreate copies the order parameters
 * from the arguments, and onCreateView lists the denominations for the card type and collects the
 * card number and password. pay() checks the input and requests a public key. mPubKeyHttpCallback
 * encrypts the card with that key and posts the order to mCardPayCallback. Both callbacks report
 * to the host activity's PayCallbackListener and post codes to mHandler, which shows toasts and
 * makes the pay button clickable again after pay() disabled it.
 */
package com.evrovan.gamecenter.sdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.Constants;
import com.evrovan.gamecenter.sdk.SogouFeedBackActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.SogouPayActivity;
import com.evrovan.gamecenter.sdk.alipay.Rsa;
import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.bean.UserInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.AppConfigTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PayNewTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PubKeyTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.listener.PayCallbackListener;
import com.evrovan.gamecenter.sdk.service.UserService;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值卡基本Fragment
 * 
 */
public abstract class BaseCardFragment extends Fragment {

    /**
     * Assigned during construction, before subclass fields are set, so logTag() must not rely on
     * instance state.
     */
    protected String TAG = logTag();

    /**
     * Order parameters copied from the arguments in onCreate; amountEditable is only logged here.
     */
    private String productName;
    private String currency;
    private String appData;
    private String user;
    private int rate;
    private int amount;
    private boolean amountEditable;

    /**
     * The three format strings are loaded in onCreateView; cardMmount holds the chosen
     * denomination as text and stays null until a spinner pick passes the MAX_MONEY check, which
     * pay() tests first.
     */
    private String userFormat;
    private String amountFormat;
    private String productNameFormat;
    private String cardNumber;
    private String cardPassward;
    private String cardMmount;
    /**
     * Cached from getCardType() in onCreate; selects the denomination list, the card_type request
     * value and the statistics events.
     */
    private int cardType;

    /**
     * The fragment manager tag from Fragment.getTag(), not the abstract tag(); passed to
     * setPayChannel on each payment.
     */
    private String tag;

    /**
     * 充值金额
     */
    private Spinner mSelectCard;
    /**
     * 用户名
     */
    private TextView tvUser;

    private Button btPay;

    /**
     * 充值金额
     */
    private TextView tvMoney;

    /**
     * 商品名称
     */
    private TextView tvGoods;

    /**
     * 卡号
     */
    private EditText etCardNumber;
    /**
     * 密码
     */
    private EditText etCardPassward;

    private Context mContext;

    private ImageView ivCardIcon;

    /**
     * 卡支付的金额
     */
    private String[] mounts;

    /**
     * The host activity, cast in onAttach; receives paySuccess and payFail and is handed to the
     * account-completion flow.
     */
    private PayCallbackListener mListener;

    /**
     * Throws ClassCastException when the host does not implement PayCallbackListener, so the
     * callbacks below can call mListener without a check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (PayCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement PayCallbackListener");
        }
    }

    /**
     * Arguments are read with Bundle defaults, so a missing int becomes 0 and a missing string
     * null; with no arguments every field keeps that default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration changes, so the fields read here
        // survive a rotation while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productName = bundle.getString("product_name");
            currency = bundle.getString("currency");
            appData = bundle.getString("app_data");
            user = bundle.getString("user");
            rate = bundle.getInt("rate");
            amount = bundle.getInt("amount");
            amountEditable = bundle.getBoolean("amountEditable");
            Logger.d(TAG, "Receive parameters:" + "productName:"
                    + productName + "currency:" + currency + "appData:"
                    + appData + "rate:" + rate + "amount:" + amount
                    + " amountEditable:" + amountEditable);
        }
        this.mContext = getActivity();
        this.cardType = this.getCardType();
        this.tag = this.getTag();
    }

    /**
     * Inflates the landscape or portrait layout by resource name and fills the header texts. It
     * then wires the spinner, the password Go action, the pay button and the feedback link, and
     * every view field must be set here before the handler or callbacks touch it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The retained instance outlives its activity, so the context is taken from each new one.
        this.mContext = getActivity();
        View v = null;
        if (BaseActivity.isLandscape()) {
            int id = BaseActivity.getResIdByName(getActivity(), "layout",
                    "sogou_game_sdk_pay_card_land");
            v = inflater.inflate(id, container, false);
        } else {
            int id = BaseActivity.getResIdByName(getActivity(), "layout",
                    "sogou_game_sdk_pay_card");
            v = inflater.inflate(id, container, false);
        }
        ivCardIcon = (ImageView) v.findViewById(BaseActivity.getResIdByName(getActivity(), "sogou_game_sdk_card_icon"));
        ivCardIcon.setBackgroundResource(getCardIconResource());
        userFormat = getResources()
                .getString(
                        BaseActivity.getStringIdByName(mContext,
                                "sogou_game_sdk_pay_alipay_user"));
        amountFormat = getResources()
                .getString(
                        BaseActivity.getStringIdByName(mContext,
                                "sogou_game_sdk_pay_alipay_money"));
        productNameFormat = getResources().getString(
                BaseActivity.getStringIdByName(mContext,
                        "sogou_game_sdk_pay_alipay_goods"));

        tvUser = (TextView) v.findViewById(BaseActivity.getResIdByName(mContext,
                "sogou_game_sdk_pay_user"));
        tvUser.setText(String.format(userFormat, user));

        tvMoney = (TextView) v.findViewById(BaseActivity.getResIdByName(getActivity(),
                "sogou_game_sdk_pay_card_money"));
        // Starts with the argument amount in plain text; selectCardChanged later replaces it with
        // the chosen denomination in red HTML.
        tvMoney.setText(String.format(amountFormat, amount));

        tvGoods = (TextView) v.findViewById(BaseActivity.getResIdByName(getActivity(),
                "sogou_game_sdk_pay_card_goods"));
        // The goods line shows amount times rate, e.g. amount 10 and rate 100 give 1000 followed
        // by the currency.
        tvGoods.setText(String.format(productNameFormat, amount * rate,
                currency));

        mSelectCard = (Spinner) v.findViewById(BaseActivity.getResIdByName(getActivity(), "sogou_game_sdk_pay_spinner_field_item_content"));

        mSelectCard.setPrompt("请选择充值金额");

        ArrayAdapter<String> mountsAdapter = new ArrayAdapter<String>(mContext, BaseActivity.getResIdByName(getActivity(), "layout", "sogou_game_sdk_pay_simple_spinner_item"));
        // Denominations come from a shared map keyed by card type; when none are stored, the
        // app-config request is started without a callback and the user is told to re-enter,
        // leaving the spinner empty for this view.
        mounts = Constants.amountMap.get(cardType);
        if (mounts == null) {
            new AppConfigTranscation(
                    SogouGamePlatform.getInstance().isDevelopMode(), null).get();

            Toast.makeText(mContext, "抱歉没有获取到充值卡金额，请重新进入！", Toast.LENGTH_LONG).show();
        }
        if (mounts != null) {
            for (int i = 0; i < mounts.length; i++) {
                // Entries keep the order of mounts, so a spinner position indexes straight into
                // mounts; "50" is shown as "50元".
                mountsAdapter.add(mounts[i] + "元");
            }
        }
        mountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSelectCard.setAdapter(mountsAdapter);
        mSelectCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                Logger.d(TAG, "onItemSelected");
                // parseInt throws NumberFormatException on a non-numeric entry; an amount above
                // MAX_MONEY returns early, so cardMmount keeps its previous value.
                Integer mount = Integer.parseInt(mounts[position]);
                if (mount > Constants.MAX_MONEY) {
                    Toast.makeText(mContext, "请输入1-100000内的金额！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    return;
                }
                cardMmount = String.valueOf(mount);
                // Replaces the money and goods lines with values for the chosen denomination.
                selectCardChanged(mount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.d(TAG, "onNothingSelected");
            }
        });

        etCardNumber = (EditText) v.findViewById(BaseActivity.getResIdByName(getActivity(),
                "sogou_game_sdk_card_number"));

        etCardPassward = (EditText) v.findViewById(BaseActivity.getResIdByName(getActivity(),
                "sogou_game_sdk_card_pwd"));

        etCardPassward.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean handled = false;
                // The Go action on the password field submits just like the pay button, and is
                // ignored like the button while a payment is pending.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (btPay.isClickable()) {
                        pay();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        btPay = (Button) v.findViewById(BaseActivity.getResIdByName(getActivity(),
                "sogou_game_sdk_card_pay_ok"));
        // Clicks call pay(), which makes the button unclickable at once, so further taps are
        // ignored until mHandler makes it clickable again.
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        
        
        TextView tvLinks = (TextView)v.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_links_feedback"));
        GameUtil.linksFeedbackPage(mContext, tvLinks, getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_feedback")),
                new GameUtil.FeedbackListener() {

                    @Override
                    public void onClick(View widget) {
                        Logger.d(TAG, "links feedback page");
                        SogouFeedBackActivity.actionActivity(mContext);
                    }
                });
        
        
        return v;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    protected abstract String tag();

    protected abstract String logTag();

    /**
     * Must match the keys of Constants.amountMap and the PayMethod values, since it picks the
     * denominations and is sent as card_type.
     */
    protected abstract int getCardType();

    /**
     * Drawable resource id set as the background of the card icon.
     */
    protected abstract int getCardIconResource();

    /**
     * Checks amount, card number and password in that order and sends only the first failing code
     * (0, 1 or 2), so one toast shows and the button comes back. Blank or whitespace-only text
     * counts as missing, e.g. a number of "  " sends code 1. Number and password are kept in
     * fields because the public-key callback reads them later.
     */
    private void pay() {
        Logger.d(TAG, "Start pay..." + "\ntag:" + tag);
        btPay.setClickable(false);

        // Runs before validation, so the channel is recorded even for attempts that fail the
        // checks.
        SogouPayActivity.setPayChannel(mContext, tag);
        // 从EditText里面取值，转换成String类型
        cardNumber = etCardNumber.getEditableText().toString();
        cardPassward = etCardPassward.getEditableText().toString();

        if (null == cardMmount || "".equals(cardMmount.trim())) {
            mHandler.sendEmptyMessage(0);
        } else if (null == cardNumber || "".equals(cardNumber.trim())) {
            mHandler.sendEmptyMessage(1);
        } else if (null == cardPassward || "".equals(cardPassward.trim())) {
            mHandler.sendEmptyMessage(2);
        } else {
            new PubKeyTranscation(SogouGamePlatform.getInstance().isDevelopMode(), mPubKeyHttpCallback).get();
        }
    }

    /**
     * Code 6 makes the button clickable without a toast; sending it through mHandler runs that on
     * the handler's looper, not on the thread of the HTTP callback.
     */
    private void setPayClickable() {
        // 再次提交更改button的状态
        mHandler.sendEmptyMessage(6);
    }

    /**
     * 选择充值卡的金额改变
     */
    private void selectCardChanged(int selectedAmount) {

        // 充值金额
        tvMoney.setText(Html.fromHtml(String.format(amountFormat,
                GameUtil.redFontString(selectedAmount))));
        // 商品名称
        tvGoods.setText(Html.fromHtml(String.format(
                productNameFormat, GameUtil.redFontString(rate * selectedAmount),
                currency)));

    }

    /**
     * Message codes: 0 to 2 are validation errors, 3 is out of range, 4 is order accepted, 5 is
     * pay error, 6 only re-enables the button, and 7 is express-user success, which finishes the
     * activity if it is still attached. Messages run on the looper of the thread that built the
     * fragment.
     */
    private Handler mHandler = new Handler() {

        // The switch runs before super.dispatchMessage, which passes the message on to the default
        // handleMessage.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "请选择充值卡金额！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 1:
                    Toast.makeText(mContext, "请输入充值卡卡号！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 2:
                    Toast.makeText(mContext, "请输入充值卡密码！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 3:
                    Toast.makeText(mContext, "请输入1-100000内的金额！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 4:
                    Toast.makeText(mContext, "恭喜你，订单已经受理，请耐心等待！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 5:
                    Toast.makeText(mContext, "支付出错了，请重试！", Toast.LENGTH_LONG).show();
                    btPay.setClickable(true);
                    break;
                case 6:
                    btPay.setClickable(true);
                    break;
                // Leaves the button unclickable because the activity is being finished.
                case 7:
                    Toast.makeText(mContext, "支付成功，请及时完善账号！", Toast.LENGTH_LONG).show();
                    // No activity when the pay screen was already left.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * On success data holds the public key text; it is turned into a String with + "" before use.
     * The request map is built from the platform session, the stored card fields and the order
     * arguments, posted, and followed by one page-view event for the card type.
     */
    private HttpCallback mPubKeyHttpCallback = new HttpCallback() {
        @Override
        public void onSuccess(int status, String message, Object data) {
            super.onSuccess(status, message, data);

            Map<String, String> dataMap = new HashMap<String, String>();
            // Numeric ids are concatenated with "" so every map value is a String.
            dataMap.put("sid", SogouGamePlatform.getInstance()
                    .getSid() + "");
            dataMap.put("gid", SogouGamePlatform.getInstance()
                    .getAppInfo().getGid()
                    + "");

            dataMap.put("session_key", SogouGamePlatform.getInstance()
                    .getUserInfo().getSessionKey());
            dataMap.put("user_id", SogouGamePlatform.getInstance()
                    .getUserInfo().getUserId()
                    + "");

            // Number and password are joined with a colon before encryption, e.g. "1234" and
            // "5678" become "1234:5678".
            String encryptedCard = Rsa.encrypt(cardNumber + ":" +cardPassward ,
                    data + "");

            dataMap.put("card", encryptedCard);
            dataMap.put("product_name", productName);
            // The selected denomination, not the amount from the arguments.
            dataMap.put("amount", cardMmount);
            dataMap.put("card_type", getCardType() + "");
            dataMap.put("app_data", appData);
            Logger.d(TAG, "Recharge request params:" + dataMap);

            // Sent asynchronously; the result arrives in mCardPayCallback.
            new PayNewTranscation(
                    SogouGamePlatform.getInstance().isDevelopMode(), dataMap,
                    mCardPayCallback).post();
            // Only the three PayMethod values checked here send a confirm event; any other card
            // type sends none.
            if (cardType == Constants.PayMethod.CHINAMOBILE_PAY.getValue()) {
                new PvTranscation(null, mContext, "czzx", "czzx_ydcz_qrcz")
                        .get();
            } else if (cardType == Constants.PayMethod.CHINATELECOM_PAY.getValue()) {
                new PvTranscation(null, mContext, "czzx", "czzx_dxcz_qrcz")
                        .get();
            }
            if (cardType == Constants.PayMethod.CHINAUINCOM_PAY.getValue()) {
                new PvTranscation(null, mContext, "czzx", "czzx_ltcz_qrcz")
                        .get();
            }
        }

        @Override
        public void onFailure(int status, String message, Object data) {
            // The listener gets 2 (PAY_SERVER_ERROR) and no order id, as for a failed card pay.
            super.onFailure(status, message, data);
            Logger.e(TAG, "Get public key error!");
            setPayClickable();
            mListener.payFail(Constants.PAY_SERVER_ERROR, null, appData);
        }

    };

    private HttpCallback mCardPayCallback = new HttpCallback() {
        // The last successful order's id; a failure reports no order id.
        String orderId;

        // data is cast to Order, so a different object throws ClassCastException. Express users
        // are handed to UserService.perfectAccount with the listener, and code 7 closes the
        // screen. Other users get paySuccess here and code 4, which keeps the screen open. A
        // success event for the card type follows in both cases.
        @Override
        public void onSuccess(int status, String message, Object data) {
            super.onSuccess(status, message, data);
            Order order = (Order) data;
            orderId = String.valueOf(order.getOrderId());
            Logger.d(TAG, "Success code:" + status + " orderId:" + orderId);
            UserInfo userInfo = SogouGamePlatform.getInstance().getUserInfo();
            if (null != userInfo && userInfo.isExpressUser()) {
                UserService.getInstance().perfectAccount(mContext, orderId,
                        appData, mListener);
                mHandler.sendEmptyMessage(7);
            } else {
                mListener.paySuccess(orderId, appData);
                mHandler.sendEmptyMessage(4);
            }
            // 数据上报
            if (cardType == Constants.PayMethod.CHINAMOBILE_PAY.getValue()) {
                new PvTranscation(null, mContext, "gnx", "gnx_ydczcg").get();
            } else if (cardType == Constants.PayMethod.CHINATELECOM_PAY.getValue()) {
                new PvTranscation(null, mContext, "gnx", "gnx_dxczcg").get();
            }
            if (cardType == Constants.PayMethod.CHINAUINCOM_PAY.getValue()) {
                new PvTranscation(null, mContext, "gnx", "gnx_ltczcg").get();
            }
        }

        // The listener is told of the failure before the toast and the re-enabled button appear.
        @Override
        public void onFailure(int status, String message, Object data) {
            super.onFailure(status, message, data);
            mListener.payFail(Constants.PAY_SERVER_ERROR, null, appData);
            mHandler.sendEmptyMessage(5);
            Logger.e(TAG, "Recharge error!");
        }

    };

}
