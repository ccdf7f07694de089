package com.rallador.flemwifi.ui.listener;

/**
 * Notified with the ApiCmdID of the reply when device data changes.
 */
public interface DeviceDataChangeUIListener {
	public void notifyDeviceData(int apiId);
}
