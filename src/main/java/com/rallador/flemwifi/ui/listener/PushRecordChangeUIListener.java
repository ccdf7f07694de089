package com.rallador.flemwifi.ui.listener;

/**
 * Notified with a command and its state when a push record changes.
 */
public interface PushRecordChangeUIListener {

	public void notifyPushRecord(String cmd, int state);
}
