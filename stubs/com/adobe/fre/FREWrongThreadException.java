package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's FREWrongThreadException. */
public class FREWrongThreadException extends Exception {
}
