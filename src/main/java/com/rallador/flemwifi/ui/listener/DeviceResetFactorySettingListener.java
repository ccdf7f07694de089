/*
 * Single callback reporting a device's factory-reset outcome as an integer result.
 */
package com.rallador.flemwifi.ui.listener;

public interface DeviceResetFactorySettingListener {
	public void onResetFactorySetting(String deviceId, int result);
}
