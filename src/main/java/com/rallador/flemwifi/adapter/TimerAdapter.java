/*
 * Binds a list of timers to list rows, showing each timer's start and stop time, its repeat days
 * and an on/off toggle or, in delete mode, a checkbox. The timer list is sorted in place whenever
 * it is supplied, so row positions match the sorted order. A parallel list of booleans holds the
 * checkbox state per position, and getRemoveList reads it back to collect the checked timers. Row
 * clicks, long presses, toggles and checkbox taps are all passed to the owning fragment, which is
 * cast to TimerFragment.
 */
package com.rallador.flemwifi.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.fragment.TimerFragment;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.rallador.rec.netlib.constants.NetworkLibConstants.TIME_NO_SET;

public class TimerAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied, so sorting and removals change the caller's list too.
	 */
	private List<Timer> timerList;
	/**
	 * True while in delete mode: rows then show the checkbox and hide the toggle.
	 */
	private boolean longPressedState = false;
	private Fragment mTimerFragment;
	/**
	 * Entry i is read as the checked state of the row at position i.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<>();

	/**
	 * The passed list is sorted in place by Collections.sort before any row is drawn.
	 */
	public TimerAdapter(List<Timer> timerList, Fragment tf,
			List<Boolean> checkedBoxStateList) {
		this.timerList = timerList;
		this.mTimerFragment = tf;
		this.checkedBoxStateList = checkedBoxStateList;
		// sort list objects by start time, then stop time
		sortList(timerList);
	}

	/**
	 * Replaces both lists, re-sorts the new timer list in place, then redraws all rows.
	 */
	public void changeTimerList(List<Timer> timerList,
			List<Boolean> checkedBoxStateList) {
		this.timerList = timerList;
		this.checkedBoxStateList = checkedBoxStateList;
		// sort list objects by start time, then stop time
		sortList(timerList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		return timerList != null && timerList.size() > 0 ? timerList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return timerList != null ? timerList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list is re-sorted or items are
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mTimerFragment.getActivity())
					.inflate(R.layout.layout_alarm_list_item, null);
			holder = new ViewHolder();
			holder.cb_delete = (CheckBox) convertView
					.findViewById(R.id.cb_delete);
			holder.tv_repeat_day = (TextView) convertView
					.findViewById(R.id.tv_repeat_day);
			holder.btn_active = (ImageView) convertView
					.findViewById(R.id.btn_active);
			holder.ll_times = (LinearLayout) convertView
					.findViewById(R.id.ll_times);
			holder.left_layout = (RelativeLayout) convertView
					.findViewById(R.id.left_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position beyond the list; such a row is returned without being rebound.
		if (position < timerList.size()) {
			final Timer t = timerList.get(position);
			holder.cb_delete.setVisibility(longPressedState ? View.VISIBLE
					: View.GONE);
			holder.btn_active.setVisibility(longPressedState ? View.GONE
					: View.VISIBLE);
			holder.btn_active
					.setImageResource(t.getbActivated() == 1 ? R.drawable.btn_on
							: R.drawable.btn_off);
			// Listeners are set on every bind because recycled rows would otherwise keep the
			// previous timer and position.
			holder.btn_active.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the flag between 1 and 0 and redraws so the on/off image updates
					// before the fragment is told.
					if (t.getbActivated() == 1) {
						t.setbActivated(0);
					} else {
						t.setbActivated(1);
					}
					notifyDataSetChanged();
					((TimerFragment) mTimerFragment).activateTimer(t);
				}
			});
			// If the state list is shorter than the timer list, the checkbox keeps whatever state
			// the recycled view had.
			if (position < checkedBoxStateList.size()) {
				holder.cb_delete.setChecked(checkedBoxStateList.get(position));
			}
			holder.cb_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TimerFragment) mTimerFragment)
							.onItemCheckBoxClickAction(
									((CheckBox) v).isChecked(), position);
				}
			});
			Resources resources = mTimerFragment.getResources();
			// 0xff marks an unset hour or minute
			if (t.getStartHour() != TIME_NO_SET && t.getStartMinute() != TIME_NO_SET) {
				((TextView) holder.ll_times.findViewById(R.id.tv_time))
						.setText(DateTimeUtil.getTimeStr(t.getStartHour(),
								t.getStartMinute()));
			} else {
				((TextView) holder.ll_times.findViewById(R.id.tv_time))
						.setText("--:--");
			}
			if (t.getStopHour() != TIME_NO_SET && t.getStopMinute() != TIME_NO_SET) {
				((TextView) holder.ll_times.findViewById(R.id.tv_stopTime))
						.setText(DateTimeUtil.getTimeStr(t.getStopHour(),
								t.getStopMinute()));
			} else {
				((TextView) holder.ll_times.findViewById(R.id.tv_stopTime))
						.setText("--:--");
			}
			String[] dayOfWeek = resources.getStringArray(R.array.day_of_week);
			// The repeat value is narrowed to a byte before formatting; an empty result hides the
			// repeat line.
			String repeatDays = DateTimeUtil.getRepeatDays(
					(byte) t.getRepeat(), dayOfWeek);
			if (StringUtil.isEmpty(repeatDays)) {
				holder.tv_repeat_day.setVisibility(View.GONE);
			} else {
				holder.tv_repeat_day.setVisibility(View.VISIBLE);
				holder.tv_repeat_day.setText(repeatDays);
			}
			holder.left_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TimerFragment) mTimerFragment)
							.itemClickAction(position);
				}
			});
			holder.left_layout.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					((TimerFragment) mTimerFragment).onLongClickAction();
					// Returning true consumes the long press, so no plain click follows it.
					return true;
				}});
		}
		return convertView;
	}

	// 长按进入删除模式
	public void setLongPressedState(boolean longPressed) {
		// Redrawing all rows switches every visible row between checkbox and toggle at once.
		this.longPressedState = longPressed;
		notifyDataSetChanged();
	}

	/**
	 * Returns null when there is no timer list; otherwise a new list of the timers whose checkbox
	 * entry is true.
	 */
	public ArrayList<Timer> getRemoveList() {
		ArrayList<Timer> pendingRemoveList = null;
		if (this.timerList == null) {
			return pendingRemoveList;
		}
		pendingRemoveList = new ArrayList<>();
		for (int i = 0; i < checkedBoxStateList.size(); i++) {
			if (checkedBoxStateList.get(i)) {
				pendingRemoveList.add(timerList.get(i));
			}
		}
		return pendingRemoveList;
	}

	/**
	 * Removal uses Timer equality; a null list does nothing and skips the redraw.
	 */
	public void removeItems(List<Timer> removeList) {
		if (removeList != null) {
			for (Timer t : removeList) {
				timerList.remove(t);
			}
			notifyDataSetChanged();
		}
	}

	public List<Timer> getTimerList() {
		return this.timerList;
	}

	private class ViewHolder {
		private CheckBox cb_delete;
		private TextView tv_repeat_day;
		private ImageView btn_active;
		private LinearLayout ll_times;
		private RelativeLayout left_layout;
	}

	private void sortList(List<Timer> tsList) {
		if (tsList != null && tsList.size() > 0) {
			Collections.sort(tsList, new Comparator<Timer>() {
				@Override
				public int compare(Timer timer1, Timer timer2) {
					// Set start times order by start hour, start minute, stop hour, stop minute.
					// Example: 07:30–08:00 versus 07:30–09:15 ties on start, then 8 − 9 = −1 puts
					// the first earlier. An unset first start against a set second start returns
					// 1, placing it later; when both starts are unset, only stop hour and minute
					// are compared.
					return timer1.getStartHour() != TIME_NO_SET
							&& timer2.getStartHour() != TIME_NO_SET ? (timer1
							.getStartHour() == timer2.getStartHour() ? (timer1
							.getStartMinute() == timer2.getStartMinute() ? (timer1
							.getStopHour() == timer2.getStopHour() ? (timer1
							.getStopMinute() - timer2.getStopMinute())
							: (timer1.getStopHour() - timer2.getStopHour()))
							: (timer1.getStartMinute() - timer2
									.getStartMinute()))
							: timer1.getStartHour() - timer2.getStartHour())
							: (timer1.getStartHour() != TIME_NO_SET
									&& timer2.getStartHour() == TIME_NO_SET ? (timer1
									.getStartHour() - timer2.getStartHour())
									: (timer1.getStartHour() == TIME_NO_SET
											&& timer2.getStartHour() != TIME_NO_SET ? 1
											: (timer1.getStopHour() == timer2
													.getStopHour() ? (timer1
													.getStopMinute() - timer2
													.getStopMinute())
													: (timer1.getStopHour() - timer2
															.getStopHour()))));
				}
			});
		}
	}
}
