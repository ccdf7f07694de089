package com.rallador.flemwifi.ui.listener;

/**
 * Callbacks for querying and setting a device's anti-theft data.
 */
public interface AntiTheftDataChangeUIListener {

	public void queryAntiTheft();

	/**
	 * The meaning of result is defined by the callers.
	 */
	public void setAntiTheft(String deviceId, int result);

}
