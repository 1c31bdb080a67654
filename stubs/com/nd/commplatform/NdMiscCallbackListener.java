package com.nd.commplatform;

/** Stand-in for the 91 SDK's login callback types. */
public class NdMiscCallbackListener {

	public static abstract class OnLoginProcessListener {
		public abstract void finishLoginProcess(int code);
	}
}
