package com.rallador.flemwifi.ui.listener;

/**
 * Notified with the device id and pin index when a push record changes.
 */
public interface PushRecordChangeUIListener {

	public void notifyPushRecord(String deviceId, int pinIndex);
}
