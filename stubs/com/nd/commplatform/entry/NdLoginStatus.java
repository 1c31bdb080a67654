package com.nd.commplatform.entry;

/** Stand-in for the 91 SDK's login states. */
public enum NdLoginStatus {
	UnLogin, AccountLogin, GuestLogin
}
