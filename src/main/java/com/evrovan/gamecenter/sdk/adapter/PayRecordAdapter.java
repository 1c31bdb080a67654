/*
 * Lists pay orders and loads further pages on demand. When getView draws the last row of a list
 * longer than five, it asks PayRecordTranscation for the next page; the callback appends that page
 * to the same list and refreshes. The requesting flag, pageNum and lastLength are shared by
 * getView, moreDataView and the callback: they keep one request in flight and stop re-asking once
 * a page adds nothing. A loading dialog is shown while a request runs and is dismissed on either
 * outcome.
 */
package com.evrovan.gamecenter.sdk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.Order;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.PayRecordTranscation;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Order> orders;
	/**
	 * Page the adapter last asked for; it starts at 1, so the first request this adapter makes is
	 * for page 2.
	 */
	private Integer pageNum = 1;
	private Boolean requesting = false;
	/**
	 * List size when the last page request was made; getView won't request again while the size
	 * still equals it, and -1 lets any size through.
	 */
	private Integer lastLength = -1;
	private Dialog loadingDialog;
	/**
	 * Passed unchanged to each PayRecordTranscation.
	 */
	private Integer cat;

	private HttpCallback httpCallback = new HttpCallback() {
		public void onSuccess(int code, String result, Object obj) {

			super.onSuccess(code, result, obj);
			// Cleared before anything else so the next draw of the last row can start a new
			// request.
			requesting = false;
			if (loadingDialog != null) {
				BaseActivity.dismissDialog(loadingDialog);
			}
			if (obj != null) {
				List<Order> list = (List<Order>) obj;
				// Appends to the list given to the constructor; an empty page leaves the size
				// equal to lastLength, which stops further requests.
				orders.addAll(list);
				notifyDataSetChanged();
			}
		}

		public void onFailure(int code, String result, Object obj) {
			requesting = false;
			if (loadingDialog != null) {
				BaseActivity.dismissDialog(loadingDialog);
			}
			// The failed page is asked for again the next time the last row is drawn.
			pageNum = pageNum - 1;
			lastLength = -1;
			super.onFailure(code, result, obj);
		}
	};

	public PayRecordAdapter(Context context, List<Order> orders, Integer cat) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.orders = orders;
		this.cat = cat;
	}

	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int count = orders.size();
		Log.i("msg", count + "," + position);
		// Example: with 10 orders, drawing position 9 while idle moves pageNum from 1 to 2 and
		// sets lastLength to 10. Redrawing row 9 then does nothing until a page arrives, and 10
		// more orders let row 19 ask for page 3. Lists of five or fewer orders never page.
		if ((count > 5) && (position == orders.size() - 1)
				&& (!requesting)
				&& (lastLength != count)) {
			pageNum = pageNum + 1;
			moreDataView();
			lastLength = count;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(BaseActivity.getResIdByName(
					mContext, "layout", "sogou_game_sdk_pay_record_item"), null);
		}
		TextView orderLabel = (TextView) convertView.findViewById(BaseActivity
				.getResIdByName(mContext, "sogou_game_sdk_pay_record_order"));
		// Each label is a fixed Chinese prefix (order number, amount in yuan, server, status)
		// joined to the order field.
		orderLabel.setText("订单号：" + orders.get(position).getOrderId());
		TextView amountT = (TextView) convertView.findViewById(BaseActivity
				.getResIdByName(mContext, "sogou_game_sdk_pay_record_amount"));
		amountT.setText("金额：" + orders.get(position).getAmount() + "元");
		TextView serverT = (TextView) convertView.findViewById(BaseActivity
				.getResIdByName(mContext, "sogou_game_sdk_pay_record_server"));
		serverT.setText("区服：" + orders.get(position).getServer());
		TextView statusT = (TextView) convertView.findViewById(BaseActivity
				.getResIdByName(mContext, "sogou_game_sdk_pay_record_status"));
		Integer status = orders.get(position).getStatus();
		String statusStr = "";
		// Codes 40 and 45 show as success, 10 and 20 as processing, 30 as failed; any other code
		// leaves the status text empty.
		switch (status) {
		case 40:
		case 45:
			statusStr = "成功";
			break;
		case 10:
		case 20:
			statusStr = "处理中";
			break;
		case 30:
			statusStr = "失败";
		}
		statusT.setText("状态：" + statusStr);
		TextView timeT = (TextView) convertView.findViewById(BaseActivity
				.getResIdByName(mContext, "sogou_game_sdk_pay_record_date"));
		timeT.setText(orders.get(position).getPayDate());
		return convertView;
	}

	private void moreDataView() {
		Log.i("msg", "moreDataView");
		// Set before the request goes out, so a redraw of the last row during the request cannot
		// start a second one.
		requesting = true;
		// Kept in a field so the callback can dismiss it; the text means querying.
		loadingDialog = BaseActivity.createLoadingDiaLog(mContext, "查询中...");
		loadingDialog.show();
		new PayRecordTranscation(SogouGamePlatform.getInstance().isDevelopMode(),
				httpCallback, cat, pageNum).get();
	}

}
