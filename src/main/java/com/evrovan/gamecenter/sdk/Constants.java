/*
 * Shared constants for the SDK: server bases, relative API paths, payment result codes, string
 * keys, page-view codes and a payment-method enum, all grouped in static nested types. Most
 * members are static final, but COMMA, DOWNLOAD_CACHE_PATH and amountMap are mutable static fields
 * shared by the whole process. The API paths start with a slash and carry no host, while the
 * server constants carry a scheme and host but no trailing slash. A server constant followed by a
 * path therefore reads as one address with a single slash between them, for example
 * SOGOU_API_SERVER + LOGIN_URL.
 */
package com.evrovan.gamecenter.sdk;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	
	
    /**
     * COMMA is the only separator here that is not final, so any code can reassign it and every
     * later reader sees the new value. The final String literals in this class are compile-time
     * constants, so they are copied into calling classes at compile time, and changing one means
     * recompiling its users.
     */
    public static String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String SOLON = ":";
    /**
     * This fullwidth colon is a different character from SOLON, so an exact comparison or split on
     * one never matches text that uses the other.
     */
    public static final String CHINESE_SOLON = "：";
    public static final String QU = "区";
    public static final String ACCOUNT_SUFFIX = "@gamecenter.example";
    public static final String ALIPAY_PLUGIN_NAME = "alipay-msp-3.5.4-pro-1000095-201306191628.apk";
    
	/**
	 * MAX_MONEY is a boxed Integer. Comparing it with == against another Integer compares
	 * references, and the Integer cache only covers -128..127, so two boxed 100000 values may
	 * compare unequal; use equals or intValue instead.
	 */
	public static final Integer MAX_MONEY = 100000;
	
	/**
	 * The debug base uses plain http and the release base uses https. Each has no trailing slash,
	 * so a relative path below can be appended to either one.
	 */
	public static final String SOGOU_API_SERVER_DEBUG_MODE = "http://dev.app.wan.gamecenter.example";
	public static final String SOGOU_API_SERVER = "https://api.app.wan.gamecenter.example";
	public static final String SOGOU_PV_SERVER = "http://pb.gamecenter.example/pv.gif";
	/**
	 * SOGOU_API_SERVER_ECOVER_PWD is a complete address, not a path, so it must not be prefixed
	 * with a server base.
	 */
	public static final String SOGOU_API_SERVER_ECOVER_PWD = "http://wan.gamecenter.example/u/findpass.do";
	
	/**
	 * These relative paths begin with '/' and are meant to follow one of the server bases above.
	 */
	public static final String ALI_PAY_URL = "/api/v1/payment/alipay";
	public static final String ALI_PAY_WAP_URL = "/api/v1/payment/alipay_wap";
	public static final String CARD_PAY_URL = "/api/v1/payment/recharge_card";
	public static final String LOGIN_URL = "/api/v1/login/passport";
	public static final String EXPRESS_RUL = "/api/v1/login/express";
	public static final String REGISTER_URL = "/api/v1/register/passport";
	public static final String CHECK_LOGIN = "/api/v1/account/info";
	public static final String RSA_PUB_URL = "/api/v1/app/rsa_pub";
	public static final String LOGIN_3RD_URL = "/api/v1/login/3rd";
	public static final String LOGIN_RECORD = "/api/v1/login/record";
	public static final String CHECK_UPDATE = "/api/v1/app/check_update";
	public static final String APP_CONFIG = "/api/v1/app/config";
	public static final String APP_CAPTCHA = "/api/v1/register/captcha";
	public static final String REGISTER_MOBILE_SMS = "/api/v1/register/sms";
	public static final String REGISTER_MOBILE_CAPTCHA = "/api/v1/register/sms/send_captcha";
	public static final String FEED_BACK = "/api/v1/feedback/submit";
	public static final String FEED_BACK_RECORD = "/api/v1/feedback/list";
	public static final String PAY_RECORD = "/api/v1/payment/history";    //充值记录
	
	/**
	 * server_url, like the two callback constants after it, is an absolute address rather than a
	 * relative path.
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
	public static final String SOGOU_ALI_BANK_CALLBACK_URL = "http://wan.gamecenter.example/payresult.do";
	public static final String SOGOU_ALI_BANK_CALLBACK_URL_API = "http://wan.gamecenter.example/api/peakResult.do";
	
	/**
	 * PAY_SUCCESS is 0, PAY_FAIL is -1, the small positive values are error states, and the
	 * 3001/3002 codes are separate from them. All seven values differ, so they can be used
	 * together as case labels in one switch.
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAIL = -1;
	public static final int PAY_PARAMS_ERROR = 1;
	public static final int PAY_SERVER_ERROR = 2;
	public static final int PAY_SOLVING = 3;
	public static final int PAY_ORDER_SUBMIT_ERROR = 3001;
    public static final int PAY_INVALID_CHANNEL = 3002;
	
	/**
	 * This value is computed once, when the class is initialised, from the external storage
	 * directory at that moment. It ends with '/', so a file name can be appended directly. Reading
	 * compile-time constants does not initialise the class, but touching a non-constant field such
	 * as this one or amountMap does.
	 */
	public static String DOWNLOAD_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() +"/sogougame/games/";
	
	/**
	 * amountMap starts empty and is a plain HashMap shared by the whole process. Writes from more
	 * than one thread need outside synchronization, and the String arrays stored in it stay
	 * mutable.
	 */
	public static Map<Integer,String[]> amountMap = new HashMap<Integer, String[]>();
	
	/**
	 * These codes sit in the 10001+ range, so they never collide with the payment codes above.
	 */
	public static class ErrorCodes {
		public static final int ERROR_NOT_LOGIN = 10001;
		public static final int ERROR_CANCEL = 10002;
		public static final int ERROR_USERS_TYPE = 10003;
	}
		
	/**
	 * Constant names and string values do not always match, for example UIDI is "udid",
	 * DOWNLOAD_ULR is "download_url", CURRENT_USER is "user" and PAGE_NUM is "page". Go by the
	 * value when matching keys.
	 */
	public static class Keys{
		public static final String UIDI = "udid";
		public static final String THRID_SINA = "sina";
		public static final String THRID_RENREN = "renren";
		public static final String THIRD_QQ = "qq";
		public static final String THRID_3RD = "3rd";
		public static final String MESSAGE = "message";
		public static final String URL = "url";
		public static final String SHOULD_UPDATE = "should_update";
		public static final String VERSION_CODE = "version_code";
		public static final String DOWNLOAD_ULR = "download_url";
		public static final String VERSION_NAME = "version_name";
		public static final String IS_FORCE_UPDATE = "is_force_update";
		public static final String PAGE_NUM = "page";
		public static final String CODE = "code";
		public static final String SID = "sid";
		public static final String GID = "gid";
		public static final String CID = "cid";
		public static final String UID = "uid";
		public static final String USER_NAME = "username";
		public static final String USER_ID = "user_id";
		public static final String PASSWORD = "password";
		public static final String CREATED_AT = "created_at";
		public static final String API_TOKEN = "api_token";
		public static final String MOBILE = "mobile";
		public static final String EMAIL = "email";
		public static final String BIND_UID = "bind_uid";
		public static final String NEED_CAPTCHA = "need_captcha";
		public static final String CAPTCHA = "captcha";
		public static final String CHECKSUM= "checksum";
		public static final String CAPTCHA_ID= "captcha_id";
		public static final String SESSION_KEY = "session_key";
		public static final String PAY_INFO = "pay_info";
		public static final String TYPE = "type";
		public static final String CURRENT_USER = "user";
		public static final String APP_DATA = "app_data";
		public static final String TOKEN = "token";
		public static final String CARD = "card";
		public static final String CARD_TYPE = "card_type";
		public static final String CARD_NO = "card_no";
		public static final String CARD_PASSWORD = "card_password";
		public static final String PRODUCT_NAME = "product_name";
		public static final String PAY_TYPE = "pay_type";
		public static final String CONTENT = "content";
		public static final String CONTACT = "contact";
		public static final String SOURCE = "source";
		public static final String TOKEN_PARAM = "token_param";
		public static final String UID_PARAM = "uid_param";
		public static final String EXPRESS_ACCOUNT = "express_account";
		public static final String LOGIN_ACOUNT_INFO = "login_account_info";
		public static final String ALIPAY_PARAM = "alipay_param";
		public static final String RESULT = "result";  //支付结果
		public static final String UPDATE_INFO = "update_info";
		public static final String PAY_CHANEL = "pay_chanel";
		public static final String AMOUNT = "amount";
		public static final String RATE = "rate";
		public static final String CURRENCY = "currency";
		public static final String ERROR = "error";
		public static final String EXTRAS = "extras";
		/**
		 * This value is camelCase while the other keys are snake_case. Key matching is
		 * case-sensitive, so the exact spelling matters.
		 */
		public static final String AMOUNT_EDITABLE = "amountEditable";
		public static final String ORDER_ID = "order_id";
	}
	
    /**
     * Page-view codes. The PCODE_ values name a page, and most MODULE_ values start with that page
     * code plus an underscore, for example "gnx" and "gnx_dl". The feedback codes do not follow
     * that prefix pattern.
     */
    public static class PV{
    	/**
    	 * CHECK_VERSION and MODULE_CHECK_VERSION hold the same string, so either one yields
    	 * "checkVersion". Editing one does not change the other.
    	 */
    	public static final String CHECK_VERSION = "checkVersion";
    	public static final String PCODE_FEEDBACK = "feedback_page";
    	public static final String MODULE_FEEDBACK = "feedback_list";
    	public static final String MODULE_FEEDBACK_SUBMIT = "feedback_submit";
    	public static final String PCODE_GNX = "gnx";
    	public static final String MODULE_GNX_DL = "gnx_dl";
    	public static final String MODULE_GNX_DLCG = "gnx_dlcg";
    	public static final String MODULE_GNX_DLSB = "gnx_dlsb";
    	public static final String MODULE_GNX_KZDL = "gnx_kzdl"; //快速登录
    	public static final String MODULE_GNX_KZDL_SB = "gnx_kzdl_sb"; //快速登录失败
    	public static final String MODULE_GNX_WYCG = "gnx_wycg";//微游
    	public static final String MODULE_GNX_QHZH = "gnx_qhzh";//切换账号
    	public static final String MODULE_GNX_QHZH_FC = "gnx_qhzh_fc";//切换账号页面，返回
    	public static final String MODULE_GNX_SQ_QHZH_FC = "gnx_sq_qhzh_fc";//授权切换返回，返回
    	public static final String MODULE_GNX_SDZCCG = "gnx_sdzccg";
    	public static final String MODULE_GNX_SJZCCG = "gnx_sjzccg";
    	public static final String MODULE_GNX_ZF = "gnx_zf";//支付
    	public static final String MODULE_GNX_ZFBCG = "gnx_zfbcg";//支付宝成功
    	public static final String MODULE_GNX_ZXZH = "gnx_zxzh";//注销账户
    	public static final String MODULE_GNX_ZXZH_DL = "gnx_zxzh_dl";//注销账户，登录
    	public static final String MODULE_GNX_LTCZCG = "gnx_ltczcg";//联通充值
    	public static final String MODULE_GNX_DXCZCG = "gnx_dxczcg";//电信充值
    	public static final String MODULE_GNX_YDCZCG = "gnx_ydczcg";//移动充值
    	public static final String MODULE_GNX_TZ_WTFK = "gnx_tz_wtfk";
    	public static final String MODULE_GNX_TZ_CZJL = "gnx_tz_czjl";
    	public static final String MODULE_GNX_ZDDL = "gnx_zddl";//自动登录
    	public static final String MODULE_GNX_ZDDL_KZCG = "gnx_zddl_kzcg";//自动登录失败，快速注册
    	public static final String MODULE_GNX_ZDDL_PTCG = "gnx_zddl_ptcg";//自动登录失败，普通注册
    	
    	public static final String PCODE_CZZX = "czzx";
    	public static final String MODULE_CZZX_CZJL = "czzx_czjl";
    	public static final String MODULE_CZZX_LTCZ = "czzx_ltcz";
    	public static final String MODULE_CZZX_DXCZ = "czzx_dxcz";
    	public static final String MODULE_CZZX_YDCZ = "czzx_ydcz";
    	public static final String MODULE_CZZX_ZFB = "czzx_zfb";
    	public static final String MODULE_CZZX_WTFK = "czzx_wtfk"; //问题反馈
    	
    	public static final String MODULE_CZZX_LTCZ_QRCZ = "czzx_ltcz_qrcz";
    	public static final String MODULE_CZZX_DXCZ_QRCZ = "czzx_dxcz_qrcz";
    	public static final String MODULE_CZZX_YDCZ_QRCZ = "czzx_ydcz_qrcz";
    	public static final String MODULE_CZZX_WYCZ_QRCZ = "czzx_wycz_qrcz";
    	public static final String MODULE_CZZX_ZFB_QRCZ = "czzx_zfb_qrcz";
    	public static final String MODULE_CZZX_WYCZ = "czzx_wycz";
    	
    	public static final String MODULE_DLZC_DL = "dlzc_dl"; //登录
    	public static final String PCODE_DLZC = "dlzc"; //登录
    	public static final String MODULE_DLZC_ZC = "dlzc_zc"; //注册
    	public static final String MODULE_DLZC_QQ = "dlzc_qq"; //QQ
    	public static final String MODULE_DLZC_RR = "dlzc_rr";//人人
    	public static final String MODULE_DLZC_XWB = "dlzc_xwb";//新浪微博
    	public static final String MODULE_DLZC_QHZH = "dlzc_qhzh";
    	public static final String MODULE_DLZC_FCQHZH = "dlzc_fcqhzh";
    	public static final String MODULE_DLZC_FKZHDL = "dlzc_fkzhdl";
    	public static final String MODULE_DLZC_SRZH = "dlzc_srzh";//输入账号
    	public static final String MODULE_DLZC_SRMM = "dlzc_srmm";//输入密码
    	
    	public static final String PCODE_KSZC = "kszc";
    	public static final String MODULE_KSZC_SJHZC = "kszc_sjhzc";//手机号注册
    	public static final String MODULE_KSZC_SJHZC_SRSJH = "kszc_sjhzc_srsjh";//手机号注册
    	public static final String MODULE_KSZC_SJHZC_YZM = "kszc_sjhzc_yzm";//手机号注册
    	public static final String MODULE_KSZC_SJHZC_SRMM = "kszc_sjhzc_srmm";//手机号注册
    	public static final String MODULE_KSZC_SJHZC_YZSJH = "kszc_sjhzc_yzsjh";//手机号注册
    	public static final String MODULE_KSZC_SJHZC_DL = "kszc_sjhzc_dl";//手机号注册
    	
    	public static final String MODULE_KSZC_YHMZC = "kszc_yhmzc";//用户名注册
    	public static final String MODULE_KSZC_YHMZC_YHM = "kszc_yhmzc_yhm";//用户名注册
    	public static final String MODULE_KSZC_YHMZC_MM = "kszc_yhmzc_mm";//用户名注册
    	public static final String MODULE_KSZC_YHMZC_ZC = "kszc_yhmzc_zc";//用户名注册
    	
    	
    	public static final String PCODE_XFCD = "xfcd";
    	public static final String MODULE_XFCD_WSZH = "xfcd_wszh";//未绑定手机
    	public static final String MODULE_XFCD_LT = "xfcd_lt";//论坛
    	public static final String MODULE_XFCD_KF = "xfcd_kf";//客服
    	
    	public static final String MODULE_CHECK_VERSION = "checkVersion";
    }  
    
    
    /**
     * Each payment method carries an int value from 1 to 6 and a tips string. Enum constants are
     * single process-wide instances, so setValue or setTips changes that constant for every user
     * until the process ends.
     */
    public enum PayMethod{
    	CHINAMOBILE_PAY(1,"chinamobile"),CHINAUINCOM_PAY(2,"chinaunicom"),
    	CHINATELECOM_PAY(3,"chinatelecom"),ALI_PAY(4,"alipay"),MESSAGE_PAY(5,"messagepay"),ALI_WAP(6, "aliwap");
    	
    	private int value;
    	private String tips;
    	public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}

		/**
		 * Enum constructors are implicitly private, so only the six declared constants ever exist.
		 */
		PayMethod(int value,String tips){
    		this.value = value;
    		this.tips = tips;
    	}

		/**
		 * getValue is not ordinal(). ordinal() is the 0-based declaration index while value starts
		 * at 1, so ALI_WAP has ordinal 5 and value 6, and CHINAMOBILE_PAY has ordinal 0 and value
		 * 1.
		 */
		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
    }
}
