/*
 * Feeds a list view with push-notification records, showing each as a time split into hour and
 * date parts, a message chosen by the record's command code, and a delete checkbox. The adapter
 * keeps the caller's list by reference: moveItem and removeList change it in place without
 * redrawing, so the view updates only after notifyDataSetChanged or notifyRecordList. Checkbox
 * state is stored on each PushRecord, not on the row view, so it survives view recycling, and
 * getRemoveList collects the checked records. When the context is a PushRecordActivity, the first
 * row is styled by the push-enabled flag and checkbox taps call back into that activity.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.PushRecord;
import com.rallador.flemwifi.ui.PushRecordActivity;
import com.rallador.flemwifi.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PushRecordAdapter extends BaseAdapter {

	private List<PushRecord> recordList;
	private Context mContext;
	/**
	 * Push-enabled flag; it changes only the styling of row 0 (green when true, gray when false).
	 */
	private boolean pushState;
	/**
	 * True hides every row's delete checkbox; rows start with it hidden.
	 */
	private boolean isHideDeleteArea = true;
	
	public PushRecordAdapter(Context context, List<PushRecord> list, boolean pushOpenStatus) {
		mContext = context;
		recordList = list;
		this.pushState = pushOpenStatus;
	}
	
	public void notifyRecordList(List<PushRecord> list, boolean pushOpenStatus) {
		recordList = list;
		this.pushState = pushOpenStatus;
		notifyDataSetChanged();
	}
	
	public List<PushRecord> getRecordList() {
		return recordList;
	}
	
	/**
	 * Returns the checked records in list order. It returns null when the backing list is null or
	 * empty, but an empty list when there are records and none is checked.
	 */
	public List<PushRecord> getRemoveList() {
		List<PushRecord> removeList = new ArrayList<PushRecord>();
		List<PushRecord> mList = getRecordList();
		if (mList != null && !mList.isEmpty()) {
			for (PushRecord item:mList) {
				if (item.isCheckBoxChecked()) {
					removeList.add(item);
				}
			}
		}else{
			removeList = null;
		}
		return removeList;
	}
	
	/**
	 * The item is matched by equals, removed, then reinserted, so toPosition counts positions
	 * after the removal. In a list of 5, moving the item at index 1 to 3 leaves it at index 3.
	 * Valid targets are 0 to the original size minus one.
	 */
	public void moveItem(PushRecord item, int toPosition) {
		if (recordList != null && recordList.contains(item)) {
			recordList.remove(item);
			recordList.add(toPosition, item);
		}
	}
	
	/**
	 * Removes each given record by equals without redrawing; recordList must be non-null whenever
	 * removeList has entries.
	 */
	public void removeList(List<PushRecord> removeList) {
		if (removeList != null && !removeList.isEmpty()) {
			for (PushRecord device: removeList) {
				recordList.remove(device);
			}
		}
	}
	
	/**
	 * Returns null for an out-of-range position instead of throwing, but it still needs recordList
	 * to be non-null.
	 */
	public PushRecord getItemByIndex(int position) {
		PushRecord item = null;
		if (position >= 0 && position < recordList.size()) {
			item = recordList.get(position);
		}
		return item;
	}
	
	/**
	 * 是否隐藏删除区域(默认隐藏)
	 * @param flag
	 *        TRUE: 隐藏删除区域
	 * 		  FALSE: 显示删除区域
	 */
	public void setHideDeleteArea(boolean flag) {
		this.isHideDeleteArea = flag;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return recordList != null && recordList.size() >0 ? recordList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return recordList != null ? recordList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushRecord device = recordList.get(position);
		ViewHolder holder = null;
		// A new row caches its child views in a ViewHolder stored as the view's tag; a recycled
		// row reads the holder back, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_push_record_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time_hour = (TextView) convertView.findViewById(R.id.time_hour);
			holder.time_year = (TextView) convertView.findViewById(R.id.time_year);
			holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
			holder.diver = (ImageView) convertView.findViewById(R.id.diver);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView != null) {
			notifyItemContent(holder, device, position);
		}
		return convertView;
	}

	private void notifyItemContent(ViewHolder holder,final PushRecord record, int position) {
		holder.cb_delete.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		// The push time is multiplied by 1000 to get milliseconds. The substrings need the first
		// 10 characters to be the date and the text from index 11 on to be the time, as in a
		// "yyyy-MM-dd HH:mm:ss" layout.
		String timeStr = DateTimeUtil.utc2Local(record.getPushTime() * 1000L);
		holder.time_hour.setText(timeStr.substring(11, timeStr.length()));
		holder.time_year.setText(timeStr.substring(0, 10));
		// 提示消息内容
		String content = "";
		// A command with no case leaves content empty, which also clears text left over from a
		// recycled row.
		switch(record.getCmd()){
			case PushRecord.EVENT_TIMER_OPEN:
				content = mContext.getResources().getString(R.string.tip_push_timer_open);
				break;
			case PushRecord.EVENT_TIMER_CLOSE:
				content = mContext.getResources().getString(R.string.tip_push_timer_close);
				break;
			case PushRecord.EVENT_COUNT_DOWN_OPEN:
				content = mContext.getResources().getString(R.string.tip_push_countdown_open);
				break;
			case PushRecord.EVENT_COUNT_DOWN_CLOSE:
				content = mContext.getResources().getString(R.string.tip_push_countdown_close);
				break;
			case PushRecord.EVENT_ANTI_THIEF_OPEN:
				content = mContext.getResources().getString(R.string.tip_push_anti_theft_open);
				break;
			case PushRecord.EVENT_ANTI_THIEF_CLOSE:
				content = mContext.getResources().getString(R.string.tip_push_anti_theft_close);
				break;
			case PushRecord.EVENT_DEVICE_OPEN:
				content = mContext.getResources().getString(R.string.tip_push_device_open);
				break;
			case PushRecord.EVENT_DEVICE_CLOSE:
				content = mContext.getResources().getString(R.string.tip_push_device_close);
				break;
			case PushRecord.EVENT_DEVICE_ONLINE:
				content = mContext.getResources().getString(R.string.tip_push_device_online);
				break;
			case PushRecord.EVENT_DEVICE_OFFLINE:
				content = mContext.getResources().getString(R.string.tip_push_device_offline);
				break;
			case PushRecord.EVENT_FIRMWARE_UPDATE_SUCCESS:
				content = mContext.getResources().getString(R.string.tip_push_firmware_update_success);
				break;
			case PushRecord.EVENT_FIRMWARE_UPDATE_FAIL:
				content = mContext.getResources().getString(R.string.tip_push_firmware_update_failed);
				break;
		}
		holder.content.setText(content);
		// Outside a PushRecordActivity no divider image or colors are set here, so rows keep the
		// layout's defaults or what the reused view last had.
		if (mContext instanceof PushRecordActivity) {
			// Row 0 alone reflects pushState; every other row gets the gray old-history divider.
			if (position == 0) {
				if (pushState) {
					holder.diver.setImageResource(R.drawable.icon_newhistory_line_active);
					holder.time_hour.setTextColor(mContext.getResources()
							.getColor(R.color.green));
					holder.time_year.setTextColor(mContext.getResources()
							.getColor(R.color.green));
					holder.content.setTextColor(mContext.getResources()
							.getColor(R.color.green));
					
				} else {// 推送关闭的状态
					holder.diver.setImageResource(R.drawable.icon_newhistory_line_normal);
					holder.time_hour.setTextColor(mContext.getResources()
							.getColor(R.color.color_gray));
					holder.time_year.setTextColor(mContext.getResources()
							.getColor(R.color.color_gray));
					holder.content.setTextColor(mContext.getResources()
							.getColor(R.color.color_gray));
				}
			} else {
				holder.diver.setImageResource(R.drawable.icon_oldhistory_line);
				holder.time_hour.setTextColor(mContext.getResources()
						.getColor(R.color.color_gray));
				holder.time_year.setTextColor(mContext.getResources()
						.getColor(R.color.color_gray));
				holder.content.setTextColor(mContext.getResources()
						.getColor(R.color.color_gray));

			}
		}
			
		if (isHideDeleteArea) {
			holder.cb_delete.setVisibility(View.GONE);
		} else {
			holder.cb_delete.setVisibility(View.VISIBLE);
		}
		// Removing the checked-change listener before setChecked stops the bind from firing a
		// listener left on a recycled view. State flows from record to box on bind and from box to
		// record on tap.
		holder.cb_delete.setOnCheckedChangeListener(null);
		holder.cb_delete.setChecked(record.isCheckBoxChecked());

		// The listener casts mContext to PushRecordActivity without checking, so checkbox taps
		// need that activity as the context.
		holder.cb_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox) v;
				record.setCheckBoxChecked(b.isChecked());
				((PushRecordActivity)mContext).changeSelectAllState();
			}
		});
	}
	
	private class ViewHolder {
		TextView content, time_hour, time_year;
		ImageView diver;
		CheckBox cb_delete;
	}
}
