package com.rallador.flemwifi.ui.listener;

/**
 * Delivers the latest firmware version for a device and the URL to fetch it from.
 */
public interface DeviceGetFirmwareVersionUIListener {
	public void onGetFirmwareVersion(String deviceId, String latestFirmwareVersion,
			String firmwareUrl);
}
