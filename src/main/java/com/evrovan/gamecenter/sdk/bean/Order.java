/*
 * Bean shared by order placement and recharge records. Every field starts as null, and toString
 * prints all eight of them, which AlipayFragment logs after paying.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 订单：下单结果（订单号、wap 地址、支付宝参数）或一条充值记录。
 */
public class Order {

	private String orderId;
	private String wapUrl;
	private String otherParam;
	private String appData;
	private String amount;
	private String server;
	/**
	 * Boxed, so an unset status stays null; setStatus takes a plain int, which is autoboxed.
	 */
	private Integer status;
	private String payDate;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getOtherParam() {
		return otherParam;
	}

	public void setOtherParam(String otherParam) {
		this.otherParam = otherParam;
	}

	/**
	 * appData has no getter; it can only be read through toString.
	 */
	public void setAppData(String appData) {
		this.appData = appData;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/** 40/45 成功，10/20 处理中，30 失败；未设置时为 null。 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	@Override
	public String toString() {
		// Fields that were never set print as the word null.
		return "Order [orderId=" + orderId + ", wapUrl=" + wapUrl + ", otherParam=" + otherParam
				+ ", appData=" + appData + ", amount=" + amount + ", server=" + server
				+ ", status=" + status + ", payDate=" + payDate + "]";
	}
}
