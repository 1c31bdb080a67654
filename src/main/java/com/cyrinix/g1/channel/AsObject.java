package com.cyrinix.g1.channel;

/**
 * An object handed to native code; native code receives its toString() form.
 */
public interface AsObject {
}
