/*
 * Shows FeedbackInfo rows in a ListView, reusing row views through a ViewHolder kept as the tag.
 * changeFeedbackList swaps in a new list and redraws; a null list shows no rows. Each bind sets
 * the reply lines' visibility from the current item and attaches a long-press listener bound to
 * that item, so recycled rows never keep another item's reply or callback.
 */
package com.rallador.flemwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.FeedbackInfo;
import com.rallador.flemwifi.ui.FeedbackActivity;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.List;

/**
 * The user's feedback with its reply, if any. A long press on a row goes to
 * FeedbackActivity.onItemLongClickAction, which offers to delete it. Times are epoch milliseconds.
 */
public class FeedbackListAdapter extends BaseAdapter {

    private FeedbackActivity mActivity;
    private List<FeedbackInfo> feedbackList;

    public FeedbackListAdapter(FeedbackActivity activity, List<FeedbackInfo> feedbackList) {
        this.mActivity = activity;
        this.feedbackList = feedbackList;
    }

    /**
     * The list is kept by reference and not copied.
     */
    public void changeFeedbackList(List<FeedbackInfo> feedbackList) {
        this.feedbackList = feedbackList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feedbackList != null ? feedbackList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_feedback_list, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.replyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FeedbackInfo info = feedbackList.get(position);
        holder.content.setText(info.getContent());
        // utc2Local turns the stored time into the local text shown.
        holder.time.setText(DateTimeUtil.utc2Local(info.getFeedbackTime()));
        // The reply lines are shown only once the feedback has been answered.
        boolean replied = !StringUtil.isEmpty(info.getReply());
        // Visibility is set on every bind so a row recycled from an answered item hides the reply
        // when the new item has none.
        holder.reply.setVisibility(replied ? View.VISIBLE : View.GONE);
        holder.replyTime.setVisibility(replied ? View.VISIBLE : View.GONE);
        // Text is only written when there is a reply; hidden views may keep old text, which is
        // never shown.
        if (replied) {
            // The reply text is put into the format_feedback_reply string.
            holder.reply.setText(mActivity.getString(R.string.format_feedback_reply, info.getReply()));
            holder.replyTime.setText(DateTimeUtil.utc2Local(info.getReplyTime()));
        }
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.onItemLongClickAction(info);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView content, time, reply, replyTime;
    }
}
