/*
 * Holds one message row. Of its five fields, only body can be read back, through getBody.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 从短信库读到的一条短信。
 */
public class MessageItem {

	private int id;
	private int type;
	private String phone;
	private String body;
	private int protocol;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
}
