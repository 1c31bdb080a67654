/*
 * Shows the payment record list as a screen of its own, using the same RecordFragment and
 * RECORD_TAG as the payment screen. If the platform reports no current user and no login, the
 * screen shows a toast and closes at once. Otherwise it passes the user id, when there is one, as
 * the fragment argument and then adds or shows the fragment in the container.
 */
package com.evrovan.gamecenter.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.fragments.RecordFragment;

public class SogouPayRecordActivity extends BaseActivity {

    private SogouGamePlatform mGamePlatform = SogouGamePlatform.getInstance();
    private String mLastTag;
    /**
     * Per-instance arguments for RecordFragment. Unlike the payment screen's static bundle, this
     * one holds only "user", and only when a user is known.
     */
    private Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = mGamePlatform.getCurrentUser();
        // The screen closes only when both checks fail. A logged-in platform with no current user
        // still opens, and its fragment gets no "user" argument.
        if (user == null && !mGamePlatform.isLogin()) {
            Toast.makeText(this, "请先登录账号！", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (user != null)
                mBundle.putString("user", user);

            // Hide an already existing record fragment
            Fragment f = getSupportFragmentManager().findFragmentByTag(SogouPayActivity.RECORD_TAG);
            if (f != null && !f.isDetached()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.hide(f);
                ft.commit();
            }

            // The layout must be inflated before init adds the fragment to its container and
            // before the title view is looked up.
            setContentViewByName("sogou_game_sdk_pay_record_main");
            init(SogouPayActivity.RECORD_TAG);
            
    		TextView headText = (TextView) this
    				.findViewById(getResIdByName(this,"sogou_game_sdk_logo_text"));
    		headText.setText(getStringIdByName(this,"sogou_game_sdk_pay_record_title"));
    		backButton=this.findViewById(getResIdByName(this,"sogou_game_sdk_back_img_button"));
    		backButton.setOnClickListener(backImgOnClickListener);
        }
    }

    private void init(String newTag) {
        // Same switching logic as the payment screen's leftNavigationBar, but it always uses
        // RecordFragment. For a top-level class, getCanonicalName returns the same name as
        // getName.
        if (mLastTag != newTag) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mLastTag != null) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(mLastTag);
                if (f != null) {
                    ft.hide(f);
                }
            }
            if (newTag != null) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(newTag);
                if (f == null) {
                    f = Fragment.instantiate(this, RecordFragment.class.getCanonicalName(), mBundle);
                    ft.add(getResIdByName(this,"sogou_game_sdk_pay_myframe"), f, newTag);
                } else {
                    ft.show(f);
                }
            }
            mLastTag = newTag;
            ft.commit();
            // Runs the pending hide, add or show at once, so the fragment is in place by the time
            // onCreate continues.
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
