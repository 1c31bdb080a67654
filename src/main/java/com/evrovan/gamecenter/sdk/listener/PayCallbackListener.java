package com.evrovan.gamecenter.sdk.listener;

public interface PayCallbackListener {
    /**
     * 支付成功回调
     * @param orderId
     * @param extras
     */
    void paySuccess(String orderId, String extras);

    /**
     * 支付失败回调
     * @param code
     * @param msg
     * @param orderId
     */
    void payFail(int code,String msg,String orderId);
}
