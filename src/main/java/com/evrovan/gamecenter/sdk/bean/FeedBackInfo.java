/*
 * Public fields with no accessors, read and written directly.
 */
package com.evrovan.gamecenter.sdk.bean;

/**
 * 一条反馈记录：用户的问题和客服回复（没有回复时为 null）。
 */
public class FeedBackInfo {

	public String issuesContent;
	public String feedBackContent;
}
