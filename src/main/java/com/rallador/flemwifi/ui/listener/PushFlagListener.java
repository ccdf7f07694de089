package com.rallador.flemwifi.ui.listener;

/**
 * Receives the device id when a device's push setting changes.
 */
public interface PushFlagListener {

	public void setPush(String deviceId);
}
