/*
 * Callbacks for one device's firmware upgrade: in progress, success with a progress value, or
 * failure.
 */
package com.rallador.flemwifi.ui.listener;

public interface DeviceFirmwareUpgradeUIListener {

	public void firmwareUpgrading(String deviceId);

	public void firmwareUpgradeSuccess(String deviceId, int progress);

	public void firmwareUpgradeFailed(String deviceId);
}
