/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry
 * serves. Only what the app calls is here.
 */
package com.tencent.android.tpush;

/**
 * Receives every notification before it is shown.
 */
public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
