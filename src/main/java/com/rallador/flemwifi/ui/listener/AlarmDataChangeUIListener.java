package com.rallador.flemwifi.ui.listener;

/**
 * Callbacks for querying and setting a device's alarm data.
 */
public interface AlarmDataChangeUIListener {

	public void queryAlarm();

	/**
	 * The meaning of result is defined by the callers.
	 */
	public void setAlarm(String deviceId, int result);

}
