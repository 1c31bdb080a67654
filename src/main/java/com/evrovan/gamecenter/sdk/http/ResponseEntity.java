/*
 * Mutable holder for one parsed server reply: a result code, a message and an untyped payload that
 * each caller must cast to the type its own interface returns.
 */
package com.evrovan.gamecenter.sdk.http;

/**
 * 统一的解析结果：code 为 0 表示成功，msg 为提示信息，data 为各接口自己的数据。
 */
public class ResponseEntity {

	private int code;
	private String msg;
	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
