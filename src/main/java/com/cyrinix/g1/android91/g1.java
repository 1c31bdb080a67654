/*
 * Android activity for this channel that starts the NdCommplatform SDK on create, shows the SDK
 * pause page when the game comes back to the front, and sends quit requests to the SDK exit page.
 * sdkHasInit gates both SDK calls. isIgnorResume lets ChannelAndroid91Util skip one resume after
 * it opens an SDK screen.
 */
package com.cyrinix.g1.android91;

import android.os.Bundle;

import com.cyrinix.g1.channel.AsObject;
import com.cyrinix.g1.channel.Callback;
import com.cyrinix.g1.channel.ChannelAndroid91Util;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdPageCallbackListener;

public class g1 extends com.cyrinix.g1.g1 {

	boolean sdkHasInit = false;
	/**
	 * Starts true, so the first onResume seen after init completes only clears the flag and does
	 * not open the pause page.
	 */
	boolean isIgnorResume = true;
	public void ignorResumeOnce(){
		isIgnorResume = true;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ChannelAndroid91Util.sharedUtil().init(new Callback() {

			@Override
			public void callback(AsObject obj) {
				sdkHasInit = true;
			}
		});
        
        
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Until the init callback sets sdkHasInit, resumes neither open the pause page nor touch
		// isIgnorResume.
		if (sdkHasInit) {
			if (isIgnorResume) {
				isIgnorResume = false;
			}
			else {
				NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(this) {
					
					@Override
					public void onComplete() {
						
					}
				});
			}
		}
	}
	
	@Override
	public boolean askQuit() {
		// Returns true even before init, so dispatchKeyEvent consumes the back key either way; the
		// activity finishes only when the SDK exit page completes.
		if(sdkHasInit)
		{
			NdCommplatform.getInstance().ndExit(new NdPageCallbackListener.OnExitCompleteListener(this) {
				
				@Override
				public void onComplete() {
					g1.this.finish();
				}
			});
		}
		return true;
	}
	
	@Override
    protected void onDestroy() {
        // Released before super.onDestroy(), which ends the process.
        ChannelAndroid91Util.sharedUtil().destroy();
        super.onDestroy();
    }
}
