/*
 * Exposes the SDK to an Adobe AIR native extension. getFunctions maps each name ActionScript can
 * call to a FREFunction that forwards to SogouGamePlatform or UserService. Results of the
 * asynchronous calls come back as status events dispatched on the context, not as return values.
 */
package com.evrovan.gamecenter.sdk.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidSougouAneContext extends FREContext {
	public static final String FUNCTION_LOGIN = "login";
	public static final String FUNCTION_LOGOUT = "logout";
	public static final String FUNCTION_PAY = "pay";
	public static final String FUNCTION_INIT = "init";
	public static final String FUNCTION_SET_SID = "setSid";
	public static final String FUNCTION_SET_DEBUG_MODE = "setDebugMode";
	public static final String CHECK_VERSION = "checkVersion";

	@Override
	public void dispose() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function objects are built on every call; each key is the name the
		// ActionScript side passes when it calls a function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put(FUNCTION_PAY, new AndroidSougouPayFun());
		functionMap.put(FUNCTION_LOGIN, new AndroidSougouLoginFun());
		functionMap.put(FUNCTION_LOGOUT, new AndroidSougouLogoutFun());
		functionMap.put(FUNCTION_INIT, new AndroidSougouInitFun());
		functionMap.put(FUNCTION_SET_SID, new AndroidSougouSetSidFun());
		functionMap.put(FUNCTION_SET_DEBUG_MODE, new AndroidSougouSetDebugModeFun());
		functionMap.put(CHECK_VERSION, new AndroidSougouCheckVersionFun());
		
		return functionMap;
	}

}
