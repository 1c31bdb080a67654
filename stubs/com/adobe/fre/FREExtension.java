package com.adobe.fre;

/** Stand-in for the Adobe AIR runtime's extension entry type. */
public interface FREExtension {
	FREContext createContext(String type);

	void dispose();

	void initialize();
}
