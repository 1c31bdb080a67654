package com.evrovan.gamecenter.sdk.listener;

/**
 * 浮动菜单控制按钮监听器
 */
public interface FloatMenuIconListener {
	/**
	 * 浮动菜单图标moving回调函数
	 */
	void onMove();
	
	/**
	 * 浮动菜单图标点击回调函数
	 * @param x 浮动图标坐标x
	 * @param y 浮动图标坐标y
	 */
	void onClick(float x, float y);
}
