package com.duoku.platform;

/** Stand-in for the DuoKu SDK's callback types. */
public class DkProCallbackListener {

	public interface OnLoginProcessListener {
		void onLoginProcess(int loginState);
	}

	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	/** Told when the player leaves the charge centre, and whether the order was paid. */
	public interface OnExitChargeCenterListener {
		void onExitChargeCenter(boolean paid);
	}
}
