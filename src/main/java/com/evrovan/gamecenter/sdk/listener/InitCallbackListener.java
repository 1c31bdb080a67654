package com.evrovan.gamecenter.sdk.listener;

public interface InitCallbackListener {
	
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_ERROR = 1;

	/**
	 * 初始化成功
	 */
    void initSuccess();
    
    /**
     * 初始化失败
     *@param code 错误码
     *@param msg 错误原因
     */
    void initFail(int code, String msg);

}
