/*
 * Displays a user's payment records in three tabs (success, failed and in progress), which map to
 * categories 1, 2 and 3. Creating the view or clicking a tab highlights that tab in red, stores
 * its category and calls loadPayRecord for page 1. That call shows a loading dialog and starts a
 * GET transaction that reports to mPayRecordCallback. The callback dismisses the dialog, then
 * either toggles the no-record label and installs an adapter built with the current category, or
 * shows the failure message in a toast. The fields tvCurrentSelect, currentCat and loadingDialog
 * carry state between these steps.
 */
package com.evrovan.gamecenter.sdk.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.adapter.PayRecordAdapter;
import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.PayRecordTranscation;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.util.List;

public class RecordFragment extends Fragment {

	private static final String TAG = RecordFragment.class.getSimpleName();
	private Context mContext;
	private TextView tvUser;
	private TextView tvSuccess;
	private TextView tvFailed;
	private TextView tvSolving;
	private TextView tvNoRecord;

	private ListView mListView;

	private TextView tvCurrentSelect;
	private String userFormat;
	private String user;

	/**
	 * Holds the dialog from the most recent load; both callback branches dismiss whatever is
	 * stored here.
	 */
	private Dialog loadingDialog;
	/**
	 * Category of the selected tab: 1 success, 2 failed, 3 in progress; it is passed both to the
	 * request and to the adapter.
	 */
	private int currentCat = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Keeps the fragment across configuration changes, so onCreate is not rerun and user keeps
		// its value when the view is rebuilt.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			user = bundle.getString("user");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained instance outlives its activity, so the context is taken from each new one.
		mContext = getActivity();

		View view;
		// The layout is chosen by orientation; both variants are inflated without attaching, so
		// the container only supplies layout parameters.
		if (BaseActivity.isLandscape()) {
			int id = BaseActivity.getResIdByName(getActivity(), "layout",
					"sogou_game_sdk_pay_record_land");
			view = inflater.inflate(id, container, false);
		} else {
			int id = BaseActivity.getResIdByName(getActivity(), "layout",
					"sogou_game_sdk_pay_record");
			view = inflater.inflate(id, container, false);
		}
		userFormat = getResources().getString(
				BaseActivity.getStringIdByName(mContext,
						"sogou_game_sdk_pay_alipay_user"));
		tvSuccess = (TextView) view.findViewById(BaseActivity
				.getResIdByName(mContext,
						"sogou_game_sdk_pay_record_success_label"));
		tvSuccess.setClickable(true);
		tvSuccess.setOnClickListener(mClickTabHandler);

		tvFailed = (TextView) view.findViewById(BaseActivity
				.getResIdByName(mContext,
						"sogou_game_sdk_pay_record_solveFail_label"));
		tvFailed.setClickable(true);
		tvFailed.setOnClickListener(mClickTabHandler);

		tvSolving = (TextView) view.findViewById(BaseActivity
				.getResIdByName(mContext,
						"sogou_game_sdk_pay_record_solving_label"));
		tvSolving.setClickable(true);
		tvSolving.setOnClickListener(mClickTabHandler);

		tvNoRecord = (TextView) view.findViewById(BaseActivity.getResIdByName(
				mContext, "sogou_game_sdk_pay_record_norecord_label"));
		tvUser = (TextView) view.findViewById(BaseActivity.getResIdByName(
				mContext, "sogou_game_sdk_pay_record_account_label"));

		// userFormat is a format string resource; if no arguments were given, user is still null
		// here.
		tvUser.setText(String.format(userFormat, user));

		mListView = (ListView) view.findViewById(BaseActivity.getResIdByName(
				mContext, "sogou_game_sdk_pay_record_list"));

		// Every view creation resets the selection to the success tab and category 1, even on a
		// retained instance that had another tab selected.
		tvCurrentSelect = tvSuccess;
		setTextRed(tvCurrentSelect);
		currentCat = 1;

		loadPayRecord(1, currentCat);

		return view;
	}

	private View.OnClickListener mClickTabHandler = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			// The previous tab's color is restored before the new one turns red, so clicking the
			// already selected tab simply reloads it.
			setTextNormal(tvCurrentSelect);
			tvCurrentSelect = (TextView) clickedView;
			setTextRed(tvCurrentSelect);
			// Only these three views use this listener, so one branch always sets the category.
			if (clickedView == tvSuccess) {
				// 成功
				currentCat = 1;
			} else if (clickedView == tvFailed) {
				// 失败
				currentCat = 2;
			} else if (clickedView == tvSolving) {
				// 处理中
				currentCat = 3;
			}
			loadPayRecord(1, currentCat);
		}
	};

	private HttpCallback mPayRecordCallback = new HttpCallback() {

		@Override
		public void onSuccess(int code, String msg, Object data) {
			// The dialog is created only in loadPayRecord, so it may not exist yet.
			if(loadingDialog != null){
				BaseActivity.dismissDialog(loadingDialog);
			}
			
			super.onSuccess(code, msg, data);
			// The pay-record transaction is expected to deliver a List<Order> as data.
			List<Order> orders = (List<Order>) data;
			Logger.d(TAG, "onSuccess order:" + orders);
			if (orders.size() > 0) {
				tvNoRecord.setVisibility(View.GONE);
			} else {
				tvNoRecord.setVisibility(View.VISIBLE);
			}
			showRecords(orders);

		}
		
		@Override
		public void onFailure(int code, String msg, Object data) {
			if(loadingDialog != null){
				BaseActivity.dismissDialog(loadingDialog);
			}
			
			super.onFailure(code, msg, data);
			// A toast appears only when the server or error mapping supplied a message.
			if(msg != null)
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	};

	private void loadPayRecord(int page, int cat) {
		Logger.d(TAG, "loadPayRecord:" + page + " cat:" + cat);
		// The dialog is shown before the request starts, and each callback path dismisses it.
		loadingDialog = BaseActivity.createLoadingDiaLog(mContext, "查询中...");
		loadingDialog.show();
		// The develop-mode flag makes the base constructor choose the test or production URL, and
		// get() sends the request asynchronously.
		new PayRecordTranscation(SogouGamePlatform.getInstance()
				.isDevelopMode(), mPayRecordCallback, cat, page).get();
	}

	private void setTextNormal(TextView t) {
		// The color is looked up by resource name on each call, so the named color must exist in
		// the host app's resources.
		ColorStateList cls = getResources().getColorStateList(
				BaseActivity.getResIdByName(mContext, "color",
						"sogou_game_sdk_main_font_color"));
		t.setTextColor(cls);
	}

	private void setTextRed(TextView t) {
		ColorStateList cls = getResources().getColorStateList(
				BaseActivity.getResIdByName(mContext, "color",
						"sogou_game_sdk_font_red"));
		t.setTextColor(cls);

	}

	private void showRecords(List<Order> data) {
		// A null list leaves the previous adapter in place; otherwise a new adapter with
		// currentCat replaces it, so rows match the selected tab.
		if (data != null) {
			mListView.setAdapter(new PayRecordAdapter(mContext, data,
					currentCat));
		}

	}
}
