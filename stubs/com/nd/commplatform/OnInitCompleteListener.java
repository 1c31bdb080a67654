package com.nd.commplatform;

/** Stand-in for the 91 SDK's init callback; once destroyed it is no longer called. */
public abstract class OnInitCompleteListener {

	private boolean destroyed;

	protected abstract void onComplete(int code);

	void complete(int code) {
		if (!destroyed) {
			onComplete(code);
		}
	}

	public void destroy() {
		destroyed = true;
	}
}
