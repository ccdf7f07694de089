package com.rallador.flemwifi.ui.listener;

/**
 * Notified with a data type code when device data changes.
 */
public interface DeviceDataChangeUIListener {
	public void notifyDeviceData(int dataType);
}
