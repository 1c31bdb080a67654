package com.evrovan.gamecenter.sdk.http;

/**
 * 网络请求回调
 *
 */
public class HttpCallback {

	/**
	 * 成功时调用
	 * @param code	返回字段“code”的值
	 * @param msg	返回字段“msg”的值
	 * @param data	返回的数据
	 */
	public void onSuccess(int code,String msg,Object data){
		
	}
	
	
	/**
	 * 失败时调用
	 * @param code	错误码
	 * @param msg	错误信息
	 * @param data	返回的数据
	 */
	public void onFailure(int code,String msg,Object data){
		
	}
	

}
