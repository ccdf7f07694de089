/*
 * Shows the user's feedback entries in a pull-to-refresh list and lets them add or delete entries.
 * The list is fetched from the server on every resume and every pull, parsed by fromJson, and
 * handed through mHandler to the adapter. A delete is sent to the server first; on success the
 * entry is dropped from mList and the same list goes through the same handler message. mList is
 * shared by the network callbacks and the handler.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.FeedbackListAdapter;
import com.rallador.flemwifi.entity.FeedbackInfo;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener{
	
	/**
	 * Message code whose obj carries the complete List<FeedbackInfo> that replaces the adapter's
	 * contents.
	 */
	private static final int MSG_UPDATE_FEEDBACK_LIST=0;
	
	private ImageView btnAdd;
	
	private PullToRefreshDragListView mListView;
	
	private FeedbackListAdapter mAdapter;
	
	private PreferenceUtil ps;
	
	/**
	 * Entries currently shown by the adapter; a successful query replaces it wholesale, while a
	 * successful delete edits it in place.
	 */
	private List<FeedbackInfo> mList=null;
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main thread's looper and the adapter updates it performs run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_UPDATE_FEEDBACK_LIST:
            	@SuppressWarnings("unchecked")
				List<FeedbackInfo> list=(List<FeedbackInfo>) msg.obj;
            	mList=list;
            	mListView.onRefreshComplete();
            	mAdapter.changeFeedbackList(mList);
            	break;
            }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMContentView(R.layout.layout_feedback_list);
		ps=new PreferenceUtil(this);
		initView();
	}
	
	@Override
	public void initView() {
		setTitleText(R.string.label_feedback);
		
		btnAdd = (ImageView) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		
		mListView=(PullToRefreshDragListView) findViewById(R.id.listview);
		// Starts empty so the adapter already has a list before the first query returns.
		mList=new ArrayList<FeedbackInfo>();
		mAdapter = new FeedbackListAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Querying here rather than in onCreate reloads the list every time the screen comes back
		// to the front, for example after returning from the add-feedback screen.
		queryFeedbackList();
	}
	
	private void queryFeedbackList(){
		RecHttpApi.getInstance().getFeedback(new HttpUtils.HttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				try {
					// The dialog and the pull-to-refresh indicator are closed before parsing, so a
					// JSONException, a failure code or an empty answer closes them too.
					dismissProgressDialog();
					mListView.onRefreshComplete();
					if (!StringUtil.isEmptyJson(data)) {
						JSONObject jo = new JSONObject(data);
						// When success is false, the numeric code is turned into a message through
						// ResultCode and the shown list is left unchanged.
						if (jo.optBoolean("success")) {
							// mList is assigned here and then again by the handler, with the same
							// list object.
							mList=fromJson(data);
							mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FEEDBACK_LIST, mList));
						}else{
							int code = jo.optInt("code");
							showShortToast(ResultCode.getErrorMsg(FeedbackActivity.this, code));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast(R.string.tip_request_timeout);
				}
			}
			
			@Override
			public void onError(String msg) {
				super.onError(msg);
				dismissProgressDialog();
				mListView.onRefreshComplete();
				showShortToast(R.string.tip_request_timeout);
			}
		});
	}
	
	private void deleteFeedback(final String feedbackId){
		RecHttpApi.getInstance().deleteFeedback(feedbackId, new HttpUtils.HttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				try {
					dismissProgressDialog();
					if (!StringUtil.isEmptyJson(data)) {
						JSONObject jo = new JSONObject(data);
						if (jo.optBoolean("success")) {
							if(mList!=null && mList.size()>0){
								// Only the first entry whose id equals feedbackId is removed; if
								// none matches, the unchanged list is still posted to the handler.
								for(int i=0;i<mList.size();i++){
									if(mList.get(i).getId().equals(feedbackId)){
										mList.remove(mList.get(i));
										break;
									}
								}
							}
							mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FEEDBACK_LIST, mList));
						}else{
							int code = jo.optInt("code");
							showShortToast(ResultCode.getErrorMsg(FeedbackActivity.this, code));
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged and no toast is shown, unlike the query
					// path; the progress dialog was already dismissed above.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String msg) {
				super.onError(msg);
				dismissProgressDialog();
				showShortToast(R.string.tip_request_timeout);
			}
		});
	}
	
	public void onItemLongClickAction(final FeedbackInfo feedback) {
		showSelectDialog(R.string.tip_delete, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.tip_delete_feedback);
				if (feedback != null) {
					deleteFeedback(feedback.getId());
				}
			}
		}, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add://增加反馈
			PageManager.startAddFeedbackAct(this);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		queryFeedbackList();
	}
	
	/**
	 * Builds entries from the top-level "list" array; an empty reply or a missing array gives an
	 * empty list. A missing string field becomes an empty string and a missing time becomes 0
	 * through the opt getters, while an array element that is not an object throws JSONException.
	 */
	private List<FeedbackInfo> fromJson(String json) throws JSONException {
		List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
		if (!StringUtil.isEmptyJson(json)) {
			JSONArray arr = new JSONObject(json).optJSONArray("list");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo = arr.getJSONObject(i);
					FeedbackInfo feedbackInfo = new FeedbackInfo();
					feedbackInfo.setId(jo.optString("id"));
					feedbackInfo.setContent(jo.optString("content"));
					feedbackInfo.setFeedbackTime(jo.optLong("feedbackTime"));
					feedbackInfo.setReply(jo.optString("reply"));
					feedbackInfo.setReplyTime(jo.optLong("replyTime"));
					list.add(feedbackInfo);
				}
			}
		}
		return list;
	}
	
	
}
