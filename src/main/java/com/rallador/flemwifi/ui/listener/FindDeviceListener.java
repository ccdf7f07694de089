package com.rallador.flemwifi.ui.listener;

/**
 * Reports whether a device search found a device.
 */
public interface FindDeviceListener {
	public void onFindDevice(boolean isFind);

}
