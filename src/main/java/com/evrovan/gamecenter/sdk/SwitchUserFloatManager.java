/*
 * Keeps a single floating button window whose tap opens the user-switch flow through
 * SogouLoginActivity. create adds the view to the window manager only when none is attached,
 * building layout params on first use; remove detaches and clears the view so a later create can
 * add it again. isShowing reports whether a view is attached, and the window manager is looked up
 * from the first context passed in and reused.
 */
package com.evrovan.gamecenter.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.evrovan.gamecenter.sdk.listener.SwitchUserListener;
import com.evrovan.gamecenter.sdk.views.FloatSwitchView;

public class SwitchUserFloatManager {

    private WindowManager mWindowManager;

    private FloatSwitchView smallWindow;

    private LayoutParams smallWindowParams;

    private Context mContext;

    private static class SwitchUserFloatManagerHolder {

        /**
         * Built when getInstance first touches the holder class; class initialization makes it
         * happen once.
         */
        private static SwitchUserFloatManager instance = new SwitchUserFloatManager();
    }

    private SwitchUserFloatManager() {

    }

    public static SwitchUserFloatManager getInstance() {
        return SwitchUserFloatManagerHolder.instance;
    }

    public void create(final Context context, final SwitchUserListener switchUserListener) {
        mContext = context;

        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // A repeat call while the view is attached does nothing and keeps the earlier listener.
        if (smallWindow == null) {
            smallWindow = new FloatSwitchView(context);
            smallWindow.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_switch"))
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SogouLoginActivity.switchUserFloat(context, switchUserListener);

                        }
                    });

            // The params are built once and reused by later creates.
            if (smallWindowParams == null) {
                smallWindowParams = new LayoutParams();
                smallWindowParams.type = LayoutParams.TYPE_PHONE;
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // The window is a phone-type overlay; touches outside it pass through and it never
                // takes focus.
                smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = FloatSwitchView.viewWidth;
                smallWindowParams.height = FloatSwitchView.viewHeight;
                // Anchored top-left, so x lies 183 pixels left of the right edge: on a
                // 1080-pixel-wide screen x is 897, with y 45 from the top.
                smallWindowParams.x = screenWidth - 150 - 33;
                smallWindowParams.y = 45;
            }
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    public void remove() {
        // Does nothing if create never ran or the view is already removed.
        if (mContext != null && smallWindow != null) {
            WindowManager windowManager = getWindowManager(mContext);
            windowManager.removeView(smallWindow);
            smallWindow = null;
        }
    }

    public boolean isShowing() {
        return smallWindow != null;
    }

    private WindowManager getWindowManager(Context context) {
        // Cached from the first context seen; later contexts are ignored.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
