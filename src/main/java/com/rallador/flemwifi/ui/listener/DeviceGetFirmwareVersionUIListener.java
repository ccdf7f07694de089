package com.rallador.flemwifi.ui.listener;

/**
 * Delivers the firmware and hardware version strings read from a device.
 */
public interface DeviceGetFirmwareVersionUIListener {
	public void onGetFirmwareVersion(String deviceId, String flemVersion,
			String flemHardwareVersion);
}
