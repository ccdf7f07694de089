package com.rallador.flemwifi.ui.listener;

/**
 * Reports each device a search finds (isTimeout false) and the search's end (isTimeout true).
 */
public interface FindDeviceListener {
	public void onFindDevice(boolean isTimeout);

}
