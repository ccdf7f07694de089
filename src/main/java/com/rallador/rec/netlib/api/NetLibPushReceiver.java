/*
 * Forwards each push-service result to whichever callback NetworkLibHandler holds at that moment.
 * The Context and result objects are passed on unchanged. Each method reads the static field once
 * into a local, so the null check and the call always use the same reference even if
 * setNetLibCallback replaces it in between.
 */
package com.rallador.rec.netlib.api;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Push receiver (declared in the manifest) that hands the push service's register, unregister
 * and text-message results on to the NetworkLibCallback set on NetworkLibApi. Results that arrive
 * while no callback is set are dropped.
 */
public class NetLibPushReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        NetworkLibCallback callback = NetworkLibHandler.getNetLibCallback();
        if (callback != null) {
            callback.onPushRegisterResult(context, errorCode, message);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        NetworkLibCallback callback = NetworkLibHandler.getNetLibCallback();
        if (callback != null) {
            callback.onPushUnregisterResult(context, errorCode);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        NetworkLibCallback callback = NetworkLibHandler.getNetLibCallback();
        if (callback != null) {
            callback.onTextMessage(context, message);
        }
    }
}
