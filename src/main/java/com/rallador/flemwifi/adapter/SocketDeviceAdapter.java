/*
 * Feeds a list of socket devices, where each row shows one or two outlets ("pins"). Each pin has
 * an icon that is grayed when off or unreachable, an online badge, a power switch with a waiting
 * spinner, and an edit-mode checkbox and drag handle. getView binds through loadListItemLayout,
 * which picks one pin or two by device type; each pin is drawn in three steps: image, switch
 * state, and event wiring. longPressedState is the edit-mode flag shared by all these steps.
 * Switch, info-area, long-press and checkbox actions are forwarded to the hosting
 * SocketMainActivity, so the context must be that activity. Checkbox state lives on each Device,
 * and getRemoveList, removeList and moveItem work on the caller's list by reference.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.sdk.widget.CircleImageView;
import com.rallador.flemwifi.ui.SocketMainActivity;
import com.rallador.flemwifi.utils.BitmapUtil;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SocketDeviceAdapter extends BaseAdapter {

	private List<Device> deviceList;
	/**
	 * Edit mode. While true, switches and the "CF" right icon are hidden and checkboxes and drag
	 * handles are shown.
	 */
	private boolean longPressedState = false;

	private Context mContext;
	public SocketDeviceAdapter(Context ctx, List<Device> list) {
		mContext = ctx;
		deviceList = list;
	}

	@Override
	public int getCount() {
		return deviceList != null && deviceList.size() > 0 ? deviceList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked lookup that returns null out of range, unlike getView, which indexes
		// deviceList directly.
		return deviceList != null && position >= 0
				&& position < deviceList.size() ? deviceList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Device device = deviceList.get(position);
		ViewHolder holder = null;
		// A new row caches its many child views in the ViewHolder tag; a recycled row reuses them,
		// so each bind must overwrite every property the previous device set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_socket_list_item, null);
			holder = new ViewHolder();
			holder.mDeviceImage1 = (CircleImageView) convertView
					.findViewById(R.id.mDeviceImage1);
			holder.mEnergyMark1 = (ImageView) convertView
					.findViewById(R.id.mEnergyMark1);
			holder.mOnlineState1 = (ImageView) convertView
					.findViewById(R.id.mOnlineState1);
			holder.mDeviceName1 = (TextView) convertView
					.findViewById(R.id.mDeviceName1);
			holder.mDeviceMac1 = (TextView) convertView
					.findViewById(R.id.mDeviceMac1);
			holder.mSwitch1 = (ImageView) convertView
					.findViewById(R.id.mSwitch1);
			holder.mWait1 = (ProgressBar) convertView.findViewById(R.id.mWait1);
			holder.mSwitchItem1 = (RelativeLayout) convertView
					.findViewById(R.id.mSwitchItem1);
			holder.mDeviceInfoItem1 = (RelativeLayout) convertView
					.findViewById(R.id.mDeviceInfoItem1);
			holder.mDeviceItem1 = (RelativeLayout) convertView
					.findViewById(R.id.mDeviceItem1);
			holder.mRightIcon = (ImageView) convertView
					.findViewById(R.id.mRightIcon);
			holder.mDeviceImage2 = (CircleImageView) convertView
					.findViewById(R.id.mDeviceImage2);
			holder.mEnergyMark2 = (ImageView) convertView
					.findViewById(R.id.mEnergyMark2);
			holder.mOnlineState2 = (ImageView) convertView
					.findViewById(R.id.mOnlineState2);
			holder.mDeviceName2 = (TextView) convertView
					.findViewById(R.id.mDeviceName2);
			holder.mDeviceMac2 = (TextView) convertView
					.findViewById(R.id.mDeviceMac2);
			holder.mSwitch2 = (ImageView) convertView
					.findViewById(R.id.mSwitch2);
			holder.mWait2 = (ProgressBar) convertView.findViewById(R.id.mWait2);
			holder.mSwitchItem2 = (RelativeLayout) convertView
					.findViewById(R.id.mSwitchItem2);
			holder.mDeviceInfoItem2 = (RelativeLayout) convertView
					.findViewById(R.id.mDeviceInfoItem2);
			holder.mDeviceItem2 = (RelativeLayout) convertView
					.findViewById(R.id.mDeviceItem2);
			holder.mDragImage = (ImageView) convertView
					.findViewById(R.id.mDragImage);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.mCheckBox);
			holder.line = convertView.findViewById(R.id.line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView != null) {
			loadListItemLayout(holder, device, position);
		}
		return convertView;
	}

	/**
	 * 加载列表项布局
	 * @param holder
	 * @param device
	 * @param position
	 */
	private void loadListItemLayout(ViewHolder holder, final Device device, final int position) {
		// Visibility and clickability are reset on every bind because recycled rows carry the
		// previous device's state.
		holder.mCheckBox.setVisibility(longPressedState ? View.VISIBLE : View.GONE);
		holder.mDragImage.setVisibility(longPressedState ? View.VISIBLE : View.GONE);// 长按时，显示拖动标志
		
		// Both switch areas start clickable here; the switch-state steps then disable a pin while
		// its switch change is pending.
		holder.mSwitchItem1.setClickable(true);
		holder.mSwitchItem2.setClickable(true);
		
		// Clearing the checked-change listener keeps setChecked from firing a stale listener; only
		// the click listener below writes back to the Device.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(device.isCheckBoxChecked());
		// 长按时显示CheckBox, 让用户进行选择操作
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox) v;
				// 记录选中状态
				device.setCheckBoxChecked(b.isChecked());
				// 改变全选状态
				((SocketMainActivity)mContext).changeCheckboxSelectedState();
			}
		});
		
		// For a one-pin device the second energy mark sits in the second slot, which
		// loadFirstPinLayout hides anyway.
		if ("DE".equals(device.getDeviceType())) {
			holder.mEnergyMark1.setVisibility(View.VISIBLE);
			holder.mEnergyMark2.setVisibility(View.VISIBLE);
		}else{
			holder.mEnergyMark1.setVisibility(View.GONE);
			holder.mEnergyMark2.setVisibility(View.GONE);
		}
		// The call order matters: loadFirstPinLayout hides the second slot and divider, and
		// loadSecondPinLayout then shows them again, so a "D2" row ends with both visible.
		// Swapping the calls would leave only the first pin.
		if ("D2".equals(device.getDeviceType())) {// 如果为二路插座
			// 绘制二路插座第一路
			loadFirstPinLayout(holder, device, position);
			// 绘制二路插座第二路
			loadSecondPinLayout(holder, device, position);
		}else{
			// 绘制一路插座第一路或三键开关
			loadFirstPinLayout(holder, device, position);
		}
	}

	/**
	 * 绘制一路插座第一路或三键开关
	 * @param holder
	 * @param device
	 * @param position
	 */
	private void loadFirstPinLayout(ViewHolder holder, final Device device,final int position) {
		// Hiding the second slot and divider makes a recycled two-pin row render as a single pin.
		holder.mDeviceItem1.setVisibility(View.VISIBLE);
		holder.mDeviceItem2.setVisibility(View.GONE);
		holder.line.setVisibility(View.GONE);
		
		// 加载第一路图标(灰色和彩图)
		loadFirstPinImage(holder, device);
		// 加载第一路开关状态
		loadFirstPinOpenState(holder, device);		
		
		// The switch image takes no clicks itself; taps are handled by the enclosing mSwitchItem1
		// container wired in setFirstPinLayoutEvent.
		holder.mSwitch1.setOnClickListener(null);// 去掉该事件
		holder.mSwitch1.setClickable(false);
		holder.mDeviceName1.setText(device.getDeviceName());
		holder.mDeviceMac1.setText(StringUtil.formatMac(device.getMacAddr()));
		// 设置该Layout事件
		setFirstPinLayoutEvent(holder, device, position);
	}
	
	/**
	 * 绘制二路插座第二路
	 * @param holder
	 * @param device
	 * @param position
	 */
	private void loadSecondPinLayout(ViewHolder holder, final Device device, final int position) {
		holder.mDeviceItem1.setVisibility(View.VISIBLE);
		holder.mDeviceItem2.setVisibility(View.VISIBLE);
		holder.line.setVisibility(View.VISIBLE);// 分隔线显隐
		
		// 加载第二路图标(灰色和彩图)
		loadSecondPinImage(holder, device);
		// 加载第二路开关状态
		loadSecondPinOpenState(holder, device);
		
		holder.mSwitch2.setOnClickListener(null);
		holder.mSwitch2.setClickable(false);
		// Without a second name the first name gets "2" appended, so "Lamp" becomes "Lamp2"; a
		// non-empty getDeviceName2 replaces it.
		String deviceName = device.getDeviceName() + "2";
		if (!StringUtil.isEmpty(device.getDeviceName2())) {
			deviceName = device.getDeviceName2();
		}
		holder.mDeviceName2.setText(deviceName);
		// Both pins show the same MAC because they belong to one device.
		holder.mDeviceMac2.setText(StringUtil.formatMac(device.getMacAddr()));
		setSecondPinLayoutEvent(holder, device, position);
	}
	/**
	 * 加载第一路图标(灰色和彩图)
	 * @param holder
	 * @param device
	 */
	private void loadFirstPinImage(ViewHolder holder, final Device device) {
		// The colored icon is shown only when the device is reachable over UDP or TCP and pin 0 is
		// on; otherwise a gray copy is shown. Index 0 of getOpenState is the first pin, and index
		// 1 is the second.
		Bitmap bitmap = BitmapUtil.getBitmapIcon(mContext, device.getImageName(), 0);
		if((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[0]){
			holder.mDeviceImage1.setImageBitmap(bitmap);
		}else{
			Bitmap grayImg = BitmapUtil.convertGrayImage(bitmap, device.getImageName());
			holder.mDeviceImage1.setImageBitmap(grayImg);
		}
		// 设置在线状态图标(局域网在线优先以局域网在线为主)
		if (device.isTcpOnline() && device.isUdpOnline()) {
			holder.mOnlineState1.setBackgroundResource(R.drawable.udp_online);
		} else if (device.isUdpOnline()) {
			holder.mOnlineState1.setBackgroundResource(R.drawable.udp_online);
		} else if (device.isTcpOnline()){
			holder.mOnlineState1.setBackgroundResource(R.drawable.tcp_online);
		} else {
			holder.mOnlineState1.setBackgroundResource(R.drawable.udp_not_online);
		}
	}

	/**
	 * 加载第一路开关的状态(等待、开、关)
	 * @param holder
	 * @param device
	 */
	private void loadFirstPinOpenState(ViewHolder holder, final Device device) {
		//根据不同类型的设备显示不同的右边按键
		if("CF".equals(device.getDeviceType())){// 如果是三键开关
			holder.mSwitchItem1.setVisibility(View.GONE);
			holder.mRightIcon.setVisibility(longPressedState ? View.GONE : View.VISIBLE);
		}else{
			holder.mRightIcon.setVisibility(View.GONE);// 去掉三键开关右边的图标
			// There are three cases. A reachable device outside edit mode shows its real on/off
			// image and wait state. In edit mode, the switch and spinner are hidden. An
			// unreachable device outside edit mode shows a fixed power_off switch.
			if((device.isUdpOnline() || device.isTcpOnline()) && !longPressedState){// 设备在局域网在线或云端在线且不是在编辑状态, 则显示开关
				holder.mSwitchItem1.setVisibility(View.VISIBLE);
				if (device.getOpenState()[0]) {// 打开状态
					holder.mSwitch1.setImageResource(R.drawable.power_on);
				} else {// 关闭状态
					holder.mSwitch1.setImageResource(R.drawable.power_off);
				}
				// 等待状态更改
				if (device.getIsWaitForSwitch()[0]) {// 设备正在等待状态更改
					holder.mSwitchItem1.setClickable(false);
					holder.mWait1.setVisibility(View.VISIBLE);
				} else {
					holder.mSwitchItem1.setClickable(true);
					holder.mWait1.setVisibility(View.GONE);
				}
			}else if(longPressedState){
				holder.mWait1.setVisibility(View.GONE);
				holder.mSwitchItem1.setVisibility(View.GONE);
			} else {
				// This branch keeps the clickable state set in loadListItemLayout, so taps on an
				// unreachable device's switch still reach switchControl.
				holder.mSwitchItem1.setVisibility(View.VISIBLE);
				holder.mWait1.setVisibility(View.GONE);
				holder.mSwitch1.setImageResource(R.drawable.power_off);
			}
		}
	}

	/**
	 * 设置第一路Layout事件
	 * @param holder
	 * @param device
	 * @param position
	 */
	private void setFirstPinLayoutEvent(ViewHolder holder, final Device device, final int position){
		// Listeners are reattached on every bind so they capture this row's device and position,
		// not those of the view's previous occupant. Pin index 0 is passed to the activity.
		holder.mSwitchItem1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SocketMainActivity)mContext).switchControl(device,0);
			}
		});
		holder.mDeviceInfoItem1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SocketMainActivity)mContext).itemClickAction(0, position);
			}
		});
		holder.mDeviceInfoItem1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((SocketMainActivity)mContext).onLongClickAction();
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
	}
	
	/**
	 * 加载第二路图标(灰色和彩图)
	 * @param holder
	 * @param device
	 */
	private void loadSecondPinImage(ViewHolder holder, final Device device) {
		// Mirrors loadFirstPinImage using index 1 of the open state and the second image name; the
		// badge logic is the same.
		Bitmap bitmap2 = BitmapUtil.getBitmapIcon(mContext, device.getImageName2(), 0);
		if((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[1]){
			holder.mDeviceImage2.setImageBitmap(bitmap2);
		}else{
			Bitmap grayImg2 = BitmapUtil.convertGrayImage(bitmap2, device.getImageName2());
			holder.mDeviceImage2.setImageBitmap(grayImg2);
		}
		// 设置在线状态图标(局域网在线优先以局域网在线为主)
		if (device.isTcpOnline() && device.isUdpOnline()) {
			holder.mOnlineState2.setBackgroundResource(R.drawable.udp_online);
		} else if (device.isUdpOnline()) {
			holder.mOnlineState2.setBackgroundResource(R.drawable.udp_online);
		} else if (device.isTcpOnline()){
			holder.mOnlineState2.setBackgroundResource(R.drawable.tcp_online);
		} else {
			holder.mOnlineState2.setBackgroundResource(R.drawable.udp_not_online);
		}
	}
	/**
	 * 加载第二路开关的状态(等待、开、关)
	 * @param holder
	 * @param device
	 */
	private void loadSecondPinOpenState(ViewHolder holder, final Device device) {
		// Same three cases as loadFirstPinOpenState without the "CF" branch, since only "D2"
		// devices reach this method.
		if((device.isUdpOnline() || device.isTcpOnline()) && !longPressedState){// 设备在局域网在线或云端在线且不是在编辑状态, 则显示开关
			holder.mSwitchItem2.setVisibility(View.VISIBLE);
			if (device.getOpenState()[1]) {// 打开的状态
				holder.mSwitch2.setImageResource(R.drawable.power_on);
			} else {// 关闭的状态
				holder.mSwitch2.setImageResource(R.drawable.power_off);
			}
			// 等待状态改变
			if (device.getIsWaitForSwitch()[1]) {// 设备正在等待状态
				holder.mSwitchItem2.setClickable(false);
				holder.mWait2.setVisibility(View.VISIBLE);
			} else {
				holder.mSwitchItem2.setClickable(true);
				holder.mWait2.setVisibility(View.GONE);
			}
		}else if(longPressedState){
			holder.mWait2.setVisibility(View.GONE);
			holder.mSwitchItem2.setVisibility(View.GONE);
		} else {
			holder.mSwitchItem2.setVisibility(View.VISIBLE);
			holder.mWait2.setVisibility(View.GONE);
			holder.mSwitch2.setImageResource(R.drawable.power_off);
		}
	}
	/**
	 * 设置第二路Layout事件
	 * @param holder
	 * @param device
	 * @param position
	 */
	private void setSecondPinLayoutEvent(ViewHolder holder, final Device device, final int position){
		// Pin index 1 tells the activity that the second outlet was tapped.
		holder.mDeviceInfoItem2
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SocketMainActivity) mContext).itemClickAction(1,
								position);
					}
				});
		holder.mDeviceInfoItem2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((SocketMainActivity)mContext).onLongClickAction();
				return true;
			}
		});
		holder.mSwitchItem2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SocketMainActivity) mContext).switchControl(device, 1);
			}
		});
	}
	
	/**
	 * Replaces the held reference and redraws; later changes the caller makes to this list show up
	 * on the next redraw.
	 */
	public void changeDeviceList(List<Device> list){
		deviceList = list;
		notifyDataSetChanged();
	}
	
	public List<Device> getDeviceList(){
		return deviceList;
	}
	
	/**
	 * 获取已经选中需要删除的设备
	 * @return
	 */
	public List<Device> getRemoveList() {
		List<Device> removeList = new ArrayList<Device>();
		List<Device> mList = getDeviceList();
		if (mList != null && !mList.isEmpty()) {
			for (Device item:mList) {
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
	 * 列表中删除列表
	 * @param removeList
	 */
	public void removeList(List<Device> removeList){
		if (removeList != null && !removeList.isEmpty()) {
			for (Device device: removeList) {
				deviceList.remove(device);
			}
		}
	}
	/**
	 * The item is removed first, so toPosition counts positions after removal; valid values are 0
	 * to the original size minus one. No redraw is triggered.
	 */
	public void moveItem(Device item, int toPosition) {
		if (deviceList != null && deviceList.contains(item)) {
			deviceList.remove(item);
			deviceList.add(toPosition, item);
		}
	}
	/**
	 * Redrawing after the toggle makes every row flip its checkbox, drag handle and switch
	 * visibility together.
	 */
	public void setLongPressedState(boolean longPress){
		longPressedState = longPress;
		notifyDataSetChanged();
	}
	
	/**
	 * Fields ending in 1 belong to the first pin and fields ending in 2 to the second; line is the
	 * divider, shown only for two-pin rows.
	 */
	private class ViewHolder {
		public CircleImageView mDeviceImage1, mDeviceImage2;
		public ImageView mEnergyMark1, mEnergyMark2;
		public ImageView mOnlineState1, mOnlineState2;
		public TextView mDeviceName1, mDeviceName2;
		public TextView mDeviceMac1, mDeviceMac2;
		public ImageView mSwitch1, mSwitch2;
		public RelativeLayout mSwitchItem1, mDeviceInfoItem1;
		public RelativeLayout mSwitchItem2, mDeviceInfoItem2;
		public ProgressBar mWait1, mWait2;
		public RelativeLayout mDeviceItem1, mDeviceItem2;
		public ImageView mRightIcon;
		public ImageView mDragImage;
		public CheckBox mCheckBox;
		public View line;
	}
}
