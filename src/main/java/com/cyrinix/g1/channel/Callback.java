package com.cyrinix.g1.channel;

/**
 * Receives the outcome of a channel call.
 */
public interface Callback {
	public void callback(AsObject obj);
}
