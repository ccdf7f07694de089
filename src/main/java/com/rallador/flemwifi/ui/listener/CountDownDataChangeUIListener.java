/*
 * Callback pair for querying a device countdown and reporting an integer set result.
 */
package com.rallador.flemwifi.ui.listener;

public interface CountDownDataChangeUIListener {
	public void queryCountDown();

	public void setCountDown(String deviceId, int result);

}
