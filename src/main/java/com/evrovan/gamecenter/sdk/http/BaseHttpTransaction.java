/*
 * Base class for HTTP requests. The constructor picks a production or development URL through
 * abstract methods and configures the AsyncHttpClient instance; get() and post() rebuild params
 * through prepareRequest() and then send them. Subclasses supply the URLs, add their parameters in
 * prepareRequestOther(), and turn the response body into a ResponseEntity in parseData(). The
 * response handler passes code 0 to callback.onSuccess and any other code to onFailure. Transport
 * errors become -5 for an unknown host and -4 otherwise, and exceptions thrown while sending
 * become -2.
 */
package com.evrovan.gamecenter.sdk.http;

import com.evrovan.gamecenter.sdk.http.asynchttpclient.AsyncHttpClient;
import com.evrovan.gamecenter.sdk.http.asynchttpclient.AsyncHttpResponseHandler;
import com.evrovan.gamecenter.sdk.http.asynchttpclient.RequestParams;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.io.InputStream;
import java.net.UnknownHostException;

public abstract class BaseHttpTransaction {

	protected RequestParams params;

	protected String url;

	protected HttpCallback callback;
	protected AsyncHttpClient asyncHttpClient;
	

	/**
	 * getDevelopUrl() and getBasicUrl() run here, before subclass field initializers, so they must
	 * not depend on subclass instance fields.
	 */
	public BaseHttpTransaction(boolean developMode, HttpCallback cb) {
		if (developMode) {
			url = getDevelopUrl();
		} else {
			url = getBasicUrl();
		}
		callback = cb;
		// A failure to obtain the client is reported as code -2 during construction, before any
		// request is made.
		try {
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.setTimeout(Constants.HTTP_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(-2,
						e.getMessage(), null);
			}
		}
	}

	public void addHeader(String key,String value){
		asyncHttpClient.addHeader(key, value);
	}
	
	/**
	 * The abstract logTag() runs while the base part is being built, before subclass field
	 * initializers.
	 */
	String TAG = logTag();

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onStart() {
			// Initiated the request
		}

		public void onFinish() {
			// Completed the request (either success or failure)
		}

		public void onSuccess(String content) {
			ResponseEntity entity = parseData(content);

			if (callback != null) {
				// Only code 0 counts as success; parseData must return a non-null entity because
				// its code is read directly.
				if(entity.getCode() == 0){
					callback.onSuccess(entity.getCode(), entity.getMsg(),
						entity.getData());
				}else{
					callback.onFailure(entity.getCode(), entity.getMsg(),
							entity.getData());
				}
			}
		}

		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			if (callback != null) {
				if (error instanceof UnknownHostException) {
					callback.onFailure(
							-5,
							HttpErrorUtil
									.getErrorMsg(
											-5,
											""), null);
				} else {
					callback.onFailure(-4,
							HttpErrorUtil.getErrorMsg(
									-4, ""),
							null);
				}
			}
		}
	};

	/**
	 * 发起post请求
	 */
	public void post() {
		// prepareRequest() replaces params with a fresh RequestParams, so values set before post()
		// or get() are lost unless prepareRequestOther() sets them.
		prepareRequest();
		Logger.d(TAG, "Post url:" + url + "\nparams:" + params);
		try {
			asyncHttpClient.post(url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			
			if (e instanceof UnknownHostException) {
				if (callback != null) {
					// An unknown host while posting reports code -2 together with the message
					// mapped for -5.
					callback.onFailure(
							-2,
							HttpErrorUtil
									.getErrorMsg(
											-5,
											""), null);
				}
			} else {
				if (callback != null) {
					callback.onFailure(-2,
							HttpErrorUtil.getErrorMsg(
									-4, ""),
							null);
				}
			}
		}
	}
	/**
	 * 发起get请求
	 */
	public void get() {
		prepareRequest();

		try {
			Logger.d(TAG, "Get url:" + url + "\nparams:" + params);
			asyncHttpClient.get(url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(-2,
						e.getMessage(), null);
			}
		}
	}

	/**
	 * 做一些参数的准备工作
	 */
	public void prepareRequest() {
		initParams();
		prepareRequestOther();
	}

	/**
	 * 初始化参数列表
	 */
	private void initParams() {

		params = new RequestParams();

	}

	/**
	 * 添加参数
	 * 
	 * @param param
	 * @param value
	 */
	protected void setParam(String param, String value) {
		// The null check allows setParam before prepareRequest(); removeParam requires params to
		// exist already.
		if (params == null) {
			initParams();
		}
		params.put(param, value);
	}

	protected  void setParam(String param,InputStream ins){
		if (params == null) {
			initParams();
		}
		params.put(param, ins);
	}

	protected  void setParam(String param,InputStream ins,String name){
		if (params == null) {
			initParams();
		}
		params.put(param, ins,name);
	}

	protected  void setParam(String param,InputStream ins,String name,String type){
		if (params == null) {
			initParams();
		}
		params.put(param, ins,name,type);
	}

	protected void removeParam(String param) {

		params.remove(param);

	}

	public abstract void prepareRequestOther();

	/**
	 * 返回线上接口的服务器域名
	 * 
	 * @return
	 */
	public abstract String getBasicUrl();

	/**
	 * 返回测试接口的服务器域名
	 * 
	 * @return
	 */
	public abstract String getDevelopUrl();

	/**
	 * 用于请求统一的返回格式来解析，根据具体得到的内容，组装成固定的返回格式
	 * 
	 * @param responseMsg
	 * @return
	 */
	public abstract ResponseEntity parseData(String responseMsg);

	/**
	 * 指定TAG
	 * 
	 * @return
	 */
	public abstract String logTag();
	

}
