/*
 * Fetches the user's earlier feedback and shows it in a list with a count label. onCreate sets the
 * header and back button, posts the record request and shows a loading dialog. On success the
 * callback dismisses the dialog and, when data is not null, casts it to a list of FeedBackInfo,
 * fills the list adapter and updates the count. On failure it only dismisses the dialog, and
 * onPause dismisses it too.
 */
package com.evrovan.gamecenter.sdk;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.adapter.FeedBackRecordAdapter;
import com.evrovan.gamecenter.sdk.bean.FeedBackInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.FeedBackRecordTranscation;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.util.List;

public class SogouFeedBackRecordActivity extends BaseListActivity {
	private TextView feedCountText;
	private Dialog loadingDialog;
	private ListActivity listActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByName("sogou_game_sdk_feed_back_record");
		TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
		headText.setText(getStringIdByName(this, "sogou_game_sdk_feed_back_recordBtn_label"));
		backButton = findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button"));
		backButton.setOnClickListener(backImgOnClickListener);
		
		feedCountText = (TextView)findViewById(getResIdByName(this, "sogou_game_sdk_feed_back_record_count_label"));
		
		// Kept in a field so showRecords can set the adapter through it.
		listActivity = this;
		new FeedBackRecordTranscation(SogouGamePlatform.getInstance().isDevelopMode(), httpCallback).post();
		loadingDialog = createLoadingDiaLog(this, "查询中...");
		loadingDialog.show();
	}
	
	private HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void onSuccess(int code, String msg, Object data) {
			super.onSuccess(code, msg, data);
			if(loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			// With null data neither the list nor the count label changes, so the label keeps its
			// layout text.
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<FeedBackInfo> list = (List<FeedBackInfo>)data;
				showRecords(list);
				updateFeedBackCount(list.size());
			}
		}
		@Override
		public void onFailure(int code, String msg, Object data) {
			if(loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
			super.onFailure(code, msg, data);
		}
	};
	
	private void showRecords(List<FeedBackInfo> data) {
		if (data != null) {
			listActivity.setListAdapter(new FeedBackRecordAdapter(listActivity, data));
		}
	}
	
	private void updateFeedBackCount(int count) {
		String countStr;
		// Counts of 10 or more show as "10+", for example 12 gives "10+" and 7 gives "7";
		// redFontString wraps the text for red display in HTML.
		if (count >= 10) {
			countStr = GameUtil.redFontString("10+");
		} else {
			countStr = GameUtil.redFontString(count+"");
		}
		// The template string is split on "0" and the count goes between the first two pieces; it
		// must contain a "0" followed by more text, because split drops trailing empty parts and
		// cstr[1] would then be missing.
		String[] cstr = getString(getStringIdByName(this, "sogou_game_sdk_feed_back_record_count_text")).split("0");
		feedCountText.setText(Html.fromHtml(cstr[0] + countStr + cstr[1]));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause closes the dialog even when the user leaves before the response
		// arrives.
		if(loadingDialog != null) {
			dismissDialog(loadingDialog);
		}
	}

	public static void actionActivity(Context ctx) {
		Intent intent = new Intent(ctx, SogouFeedBackRecordActivity.class);
		ctx.startActivity(intent);
	}
}
