package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's native function type. */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
