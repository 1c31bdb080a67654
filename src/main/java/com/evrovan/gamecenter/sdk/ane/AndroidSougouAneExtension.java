/*
 * Entry point of the native extension: it lazily creates one AndroidSougouAneContext and hands
 * back that same context for every type string.
 */
package com.evrovan.gamecenter.sdk.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidSougouAneExtension implements FREExtension {

	private FREContext context;

	@Override
	public FREContext createContext(String type) {
		if (context == null) {
			context = new AndroidSougouAneContext();
		}

		return context;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		

	}


}
