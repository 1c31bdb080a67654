/*
 * Lets the user send a problem description with an optional contact, and opens the list of earlier
 * feedback. onCreate finds the views, adds a record button to the title bar and wires the
 * listeners. The submit button and the Enter key in the issues box both call sendFeedBack, which
 * rejects a blank description, posts the feedback, shows a loading dialog and logs a page-view
 * event. The HTTP callback closes the screen on success; on failure it keeps the screen open and
 * dismisses the dialog.
 */
package com.evrovan.gamecenter.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.FeedBackTranscation;
import com.evrovan.gamecenter.sdk.http.transcation.PvTranscation;
import com.evrovan.gamecenter.sdk.util.GameUtil;

public class SogouFeedBackActivity extends BaseActivity {

	private TextView tvHead;
	private EditText contactInputText;
	private EditText issuesInputText;
	private Button recordBtn;
	private Button submitBtn;
	
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewByName("sogou_game_sdk_feed_back");
		tvHead = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
		tvHead.setText(getStringIdByName(this, "sogou_game_sdk_feed_back_head_title"));
		contactInputText = (EditText)findViewById(getResIdByName(this, "sogou_game_sdk_feed_back_contact_input"));
		issuesInputText = (EditText)findViewById(getResIdByName(this, "sogou_game_sdk_feed_back_issues_input"));
		submitBtn = (Button)findViewById(getResIdByName(this, "sogou_game_sdk_feed_back_submitBtn"));

		backButton = findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button"));
		backButton.setOnClickListener(backImgOnClickListener);
		/**
		 * 在标题栏放置一个按钮
		 */
		LinearLayout btnContainer = (LinearLayout) findViewById(getResIdByName(this, "sogou_game_sdk_head_button_container"));
		// The record button is built in code rather than in the layout and appended to the title
		// bar's button container.
		recordBtn = new Button(this);
		recordBtn.setBackgroundResource(getDrawbleIdByName(this,"sogou_game_sdk_bt_red"));
		recordBtn.setText(getStringIdByName(this, "sogou_game_sdk_feed_back_recordBtn_label"));
		// Width 70 and height 50 pass through GameUtil.dip2px before use.
		recordBtn.setWidth(GameUtil.dip2px(this, 70));
		recordBtn.setHeight(GameUtil.dip2px(this, 50));
		recordBtn.setTextSize(13);
		// 0xFFFFFFFF is opaque white in ARGB.
		recordBtn.setTextColor(0xFFFFFFFF);
		btnContainer.addView(recordBtn);
		
		initListeners();
	}
	
	private void initListeners() {
		contactInputText.addTextChangedListener(contactInputTextWatcher);
		issuesInputText.addTextChangedListener(issuesInputTextWatcher);
		recordBtn.setOnClickListener(recordClickListener);
		issuesInputText.setOnKeyListener(onKeyListener);
		submitBtn.setOnClickListener(submitClickListener);
	}
	
	private void sendFeedBack() {
		// Both empty text and text of only spaces are rejected, for example "   " trims to "", so
		// no request is sent and only a toast appears.
		if(issuesInputText.length() <= 0 || "".equals(issuesInputText.getText().toString().trim())){
			Toast.makeText(this, "请填写问题描述", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The contact text is sent as typed and may be empty; only the description is required.
		new FeedBackTranscation(SogouGamePlatform.getInstance().isDevelopMode(),
				feedBackHttpCallback,
				1, 
				contactInputText.getText().toString(),
				issuesInputText.getText().toString()).post();

		// The dialog is assigned after post(), so the null checks in the callback cover a response
		// that arrives before this line runs.
		loadingDialog = createLoadingDiaLog(SogouFeedBackActivity.this, "提交中...");
		loadingDialog.show();
		
		// The submit page-view is logged after the request is sent, and only for input that passed
		// the check above.
		new PvTranscation(null, this, "feedback_page", "feedback_submit").get();
	}
	
	private TextWatcher issuesInputTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher contactInputTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sendFeedBack();
		}
	};
	
	private View.OnClickListener recordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opening the record list also logs a separate page-view event with its own tag.
			SogouFeedBackRecordActivity.actionActivity(SogouFeedBackActivity.this);
			new PvTranscation(null, SogouFeedBackActivity.this, "feedback_page", "feedback_list").get();
		}
	};
	
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter sends, so one press submits once instead of on both down
			// and up; returning true keeps Enter from adding a new line.
			if (keyCode == KeyEvent.KEYCODE_ENTER 
					&& event.getAction() == KeyEvent.ACTION_UP) {

				sendFeedBack();
				return true;
			}
			return false;
		}
	};
	
	private HttpCallback feedBackHttpCallback = new HttpCallback() {
		@Override
		public void onSuccess(int code, String msg, Object data) {
			super.onSuccess(code, msg, data);
			Toast.makeText(SogouFeedBackActivity.this, "反馈提交成功", Toast.LENGTH_LONG).show();
			// On success the screen finishes first and the dialog is dismissed afterwards.
			SogouFeedBackActivity.this.finish();
			if(loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
		}
		
		@Override
		public void onFailure(int code, String msg, Object data) {
			super.onFailure(code, msg, data);
			// 允许重发
			submitBtn.setClickable(true);
			if(loadingDialog != null) {
				dismissDialog(loadingDialog);
			}
		}
	};
	
	public static void actionActivity(Context ctx) {
		// The page-view event is logged before the activity starts, on every entry through this
		// method.
		new PvTranscation(null, ctx, "czzx", "czzx_wtfk").get();
		Intent intent = new Intent(ctx, SogouFeedBackActivity.class);
		ctx.startActivity(intent);
	}

}
