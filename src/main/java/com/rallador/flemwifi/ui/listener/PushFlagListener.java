package com.rallador.flemwifi.ui.listener;

/**
 * Receives a push type string when the push setting changes.
 */
public interface PushFlagListener {

	public void setPush(String pushType);
}
