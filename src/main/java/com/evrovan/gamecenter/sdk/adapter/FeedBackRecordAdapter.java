/*
 * Feeds a ListView with one row per FeedBackInfo. Each row shows the issue text. When a reply
 * exists, it also shows a reply block whose text starts with a red-formatted heading from string
 * resources. Layout and view ids are looked up by name through BaseActivity. The list is held by
 * reference, so the caller's later changes to it appear after notifyDataSetChanged.
 */
package com.evrovan.gamecenter.sdk.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.FeedBackInfo;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.transcation.FeedBackRecordTranscation;
import com.evrovan.gamecenter.sdk.util.GameUtil;

import java.util.List;

public class FeedBackRecordAdapter extends BaseAdapter{
	
	private List<FeedBackInfo> feedbakInfos;
	
	private Activity activity;

	private LayoutInflater mInflater;
	
	public FeedBackRecordAdapter(Activity activity, List<FeedBackInfo> feedbakInfos) {
		mInflater = LayoutInflater.from(activity);
		this.feedbakInfos = feedbakInfos;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the view shows no rows instead of failing.
		return feedbakInfos != null ? feedbakInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is handed in; a recycled row still carries the
		// previous row's text and visibility, so every field below is set on each call.
		if (convertView == null)
			convertView = mInflater.inflate(BaseActivity.getResIdByName(activity, "layout", "sogou_game_sdk_feed_back_record_item"), null);
		FeedBackInfo info = feedbakInfos.get(position);
		TextView issuesLabel = (TextView)convertView.findViewById(BaseActivity.getResIdByName(activity,  "sogou_game_sdk_feed_back_record_item_issues_content"));
		issuesLabel.setText(info.issuesContent);
		
		LinearLayout contentLayout = (LinearLayout)convertView.findViewById(BaseActivity.getResIdByName(activity,  "sogou_game_sdk_feed_back_record_item_feed_linearlayout"));
		// Rows without a reply hide the whole reply block; setting GONE matters because a recycled
		// row may still show an earlier row's reply.
		if(info.feedBackContent != null){
			TextView feedbackContentLabel = (TextView)convertView.findViewById(BaseActivity.getResIdByName(activity,  "sogou_game_sdk_feed_back_record_item_feed_content"));
			String feedStr = activity.getString(BaseActivity.getStringIdByName(activity,  "sogou_game_sdk_feed_back_record_item_feed_content_text"));
			// The resource heading goes through GameUtil.redFontString and the reply is appended
			// after it; the combined string is parsed as HTML, so any markup in the reply text is
			// rendered rather than shown literally.
			feedbackContentLabel.setText(Html.fromHtml(GameUtil.redFontString(feedStr) + info.feedBackContent));
			contentLayout.setVisibility(View.VISIBLE);
		}else{
			contentLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private void moreDataView() {
		new FeedBackRecordTranscation(SogouGamePlatform.getInstance()
					.isDevelopMode(), httpCallback);
	}
	
	private HttpCallback httpCallback = new HttpCallback() {
		public void onSuccess(int code, String result, Object obj) {
			super.onSuccess(code, result, obj);
			if (obj != null) {
				// A null result leaves the list and the display as they were.
				notifyDataSetChanged();
			}
		}
	
		public void onFailure(int code, String result, Object obj) {
			super.onFailure(code, result, obj);
		}
	};
}
