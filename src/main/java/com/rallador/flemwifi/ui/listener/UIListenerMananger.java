/*
 * Process-wide registry holding ten listener lists, one per UI callback interface, reached through
 * the lazily created singleton. Register methods add a listener only if no equal entry is already
 * stored. Unregister methods match by runtime class rather than by instance, so they remove every
 * entry of that class. Getters hand out the live lists, so code that dispatches events iterates
 * the registry's own storage.
 */
package com.rallador.flemwifi.ui.listener;

import java.util.ArrayList;

public class UIListenerMananger {

	/**
	 * Created by the first getInstance call and never reset in this class.
	 */
	private static UIListenerMananger instance;

	private ArrayList<DeviceDataChangeUIListener> deviceDataChangeListeners;
	private ArrayList<PushRecordChangeUIListener> pushRecordListeners;
	private ArrayList<FindDeviceListener> findListeners;
	private ArrayList<DeviceResetFactorySettingListener> resetFactoryListeners;
	private ArrayList<AlarmDataChangeUIListener> alarmListeners;
	private ArrayList<CountDownDataChangeUIListener> countDownListeners;
	private ArrayList<AntiTheftDataChangeUIListener> antiTheftListeners;
	private ArrayList<PushFlagListener> pushListeners;
	private ArrayList<DeviceGetFirmwareVersionUIListener> firmwareVersionListeners;
	private ArrayList<DeviceFirmwareUpgradeUIListener> firmwareUpgradeListeners;

	/**
	 * Private so instances come only from getInstance; every list starts empty, so no getter ever
	 * returns null.
	 */
	private UIListenerMananger() {
		deviceDataChangeListeners = new ArrayList<DeviceDataChangeUIListener>();
		pushRecordListeners = new ArrayList<PushRecordChangeUIListener>();
		findListeners = new ArrayList<FindDeviceListener>();
		resetFactoryListeners = new ArrayList<DeviceResetFactorySettingListener>();
		alarmListeners = new ArrayList<AlarmDataChangeUIListener>();
		countDownListeners = new ArrayList<CountDownDataChangeUIListener>();
		antiTheftListeners = new ArrayList<AntiTheftDataChangeUIListener>();
		pushListeners = new ArrayList<PushFlagListener>();
		firmwareVersionListeners = new ArrayList<DeviceGetFirmwareVersionUIListener>();
		firmwareUpgradeListeners = new ArrayList<DeviceFirmwareUpgradeUIListener>();
	}

	/**
	 * The first call builds the instance; later calls return that same object.
	 */
	public static UIListenerMananger getInstance() {
		if (null == instance) {
			instance = new UIListenerMananger();
		}
		return instance;
	}

	public void registerPushRecordChangeListener(
			PushRecordChangeUIListener listener) {
		// contains uses equals, so registering the same listener twice stores it once.
		if (!pushRecordListeners.contains(listener)) {
			pushRecordListeners.add(listener);
		}
	}

	public void unRegisterPushRecordChangeListener(
			PushRecordChangeUIListener listener) {
		// Removes by class, not identity: any entry whose runtime class equals the argument's is
		// dropped, even a different instance. The index-- after remove keeps the next element from
		// being skipped: for [A1, A2, B], unregistering A1 removes A1 at 0, re-checks 0 and
		// removes A2, then keeps B. A null argument throws NullPointerException from getClass once
		// the list is non-empty.
		for (int index = 0; index < pushRecordListeners.size(); index++) {
			if (listener.getClass() == pushRecordListeners.get(index)
					.getClass()) {
				pushRecordListeners.remove(index--);
			}
		}
	}

	public void registerDeviceDataChangeListener(
			DeviceDataChangeUIListener listener) {
		if (!deviceDataChangeListeners.contains(listener)) {
			deviceDataChangeListeners.add(listener);
		}
	}

	public void unRegisterDeviceDataChangeListener(
			DeviceDataChangeUIListener listener) {
		// Same class-based removal as the push record variant; every registered instance of the
		// argument's class goes.
		for (int index = 0; index < deviceDataChangeListeners.size(); index++) {
			if (listener.getClass() == deviceDataChangeListeners.get(index)
					.getClass()) {
				deviceDataChangeListeners.remove(index--);
			}
		}
	}

	public void registerFindDeviceListener(FindDeviceListener listener) {
		if (!findListeners.contains(listener)) {
			findListeners.add(listener);
		}
	}

	public void unRegisterFindDeviceListener(FindDeviceListener listener) {
		// Class-based removal: one unregister call detaches every FindDeviceListener of that
		// runtime class.
		for (int index = 0; index < findListeners.size(); index++) {
			if (listener.getClass() == findListeners.get(index).getClass()) {
				findListeners.remove(index--);
			}
		}
	}

	public void registerResetFactoryListener(
			DeviceResetFactorySettingListener listener) {
		if (!resetFactoryListeners.contains(listener)) {
			resetFactoryListeners.add(listener);
		}
	}

	public void unRegisterResetFactoryListener(
			DeviceResetFactorySettingListener listener) {
		for (int index = 0; index < resetFactoryListeners.size(); index++) {
			if (listener.getClass() == resetFactoryListeners.get(index)
					.getClass()) {
				resetFactoryListeners.remove(index--);
			}
		}
	}

	public void registerAlarmListener(AlarmDataChangeUIListener listener) {
		if (!alarmListeners.contains(listener)) {
			alarmListeners.add(listener);
		}
	}

	public void unRegisterAlarmListener(AlarmDataChangeUIListener listener) {
		// Class-based removal, as in the other unregister methods.
		for (int index = 0; index < alarmListeners.size(); index++) {
			if (listener.getClass() == alarmListeners.get(index).getClass()) {
				alarmListeners.remove(index--);
			}
		}
	}

	public void registerCountDownListener(CountDownDataChangeUIListener listener) {
		if (!countDownListeners.contains(listener)) {
			countDownListeners.add(listener);
		}
	}

	public void unRegisterCountDownListener(
			CountDownDataChangeUIListener listener) {
		for (int index = 0; index < countDownListeners.size(); index++) {
			if (listener.getClass() == countDownListeners.get(index).getClass()) {
				countDownListeners.remove(index--);
			}
		}
	}

	public void registerAntiTheftListener(AntiTheftDataChangeUIListener listener) {
		if (!antiTheftListeners.contains(listener)) {
			antiTheftListeners.add(listener);
		}
	}

	public void unRegisterAntiTheftListener(
			AntiTheftDataChangeUIListener listener) {
		for (int index = 0; index < antiTheftListeners.size(); index++) {
			if (listener.getClass() == antiTheftListeners.get(index).getClass()) {
				antiTheftListeners.remove(index--);
			}
		}
	}

	public void registerPushListener(PushFlagListener listener) {
		if (!pushListeners.contains(listener)) {
			pushListeners.add(listener);
		}
	}

	public void unRegisterPushListener(PushFlagListener listener) {
		for (int index = 0; index < pushListeners.size(); index++) {
			if (listener.getClass() == pushListeners.get(index).getClass()) {
				pushListeners.remove(index--);
			}
		}
	}

	public void registerGetFirmwareVersionListener(
			DeviceGetFirmwareVersionUIListener listener) {
		if (!firmwareVersionListeners.contains(listener)) {
			firmwareVersionListeners.add(listener);
		}
	}

	public void unRegisterGetFirmwareVersionListener(
			DeviceGetFirmwareVersionUIListener listener) {
		// Class-based removal with the index-- step so consecutive matches are all removed.
		for (int index = 0; index < firmwareVersionListeners.size(); index++) {
			if (listener.getClass() == firmwareVersionListeners.get(index)
					.getClass()) {
				firmwareVersionListeners.remove(index--);
			}
		}
	}

	public void registerFirmwareUpgradeListener(
			DeviceFirmwareUpgradeUIListener listener) {
		if (!firmwareUpgradeListeners.contains(listener)) {
			firmwareUpgradeListeners.add(listener);
		}
	}

	public void unRegisterFirmwareUpgradeListener(
			DeviceFirmwareUpgradeUIListener listener) {
		// Class-based removal; an empty list leaves the loop untouched and the argument is never
		// dereferenced.
		for (int index = 0; index < firmwareUpgradeListeners.size(); index++) {
			if (listener.getClass() == firmwareUpgradeListeners.get(index)
					.getClass()) {
				firmwareUpgradeListeners.remove(index--);
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so anything added or removed through it changes
	 * the registry directly.
	 */
	public ArrayList<PushRecordChangeUIListener> getPushRecordListeners() {
		return pushRecordListeners;
	}

	public ArrayList<DeviceDataChangeUIListener> getDeviceDataChangeListeners() {
		return deviceDataChangeListeners;
	}

	public ArrayList<FindDeviceListener> getFindListeners() {
		return findListeners;
	}

	public ArrayList<DeviceResetFactorySettingListener> getResetFactoryListeners() {
		return resetFactoryListeners;
	}

	public ArrayList<AlarmDataChangeUIListener> getAlarmListeners() {
		return alarmListeners;
	}

	public ArrayList<CountDownDataChangeUIListener> getCountDownListeners() {
		return countDownListeners;
	}

	public ArrayList<AntiTheftDataChangeUIListener> getAntiTheftListeners() {
		return antiTheftListeners;
	}

	public ArrayList<PushFlagListener> getPushListeners() {
		return pushListeners;
	}

	public ArrayList<DeviceGetFirmwareVersionUIListener> getFirmwareVersionListeners() {
		return firmwareVersionListeners;
	}

	public ArrayList<DeviceFirmwareUpgradeUIListener> getFirmwareUpgradeListeners() {
		return firmwareUpgradeListeners;
	}

}
