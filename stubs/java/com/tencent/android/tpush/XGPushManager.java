/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry
 * serves. Only what the app calls is here, plus sendTextMessage, which plays the push server.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Registration keeps one token per app install in the preferences file "XGPushStandIn"; results
 * reach the app's XGPushBaseReceiver as broadcasts. Local notifications go to the callback set
 * with setNotifactionCallback, on the main thread.
 */
public class XGPushManager {
    private static final String PREFS = "XGPushStandIn";
    private static volatile XGPushNotifactionCallback notifactionCallback;
    private static int lastNotifyId;

    /** Gives the token (made on first use) to the receiver's onRegisterResult with code 0. */
    public static void registerPush(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(XGPushBaseReceiver.EXTRA_TOKEN, null);
        if (token == null) {
            // Unlike the real SDK, which gets its token from Tencent's push servers and can report
            // failure codes, this stub makes the token on the device from a random UUID with the
            // hyphens removed, keeps it until unregisterPush, and always reports error code 0 (see
            // feedback).
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(XGPushBaseReceiver.EXTRA_TOKEN, token).commit();
        }
        Intent intent = feedback(context, XGPushBaseReceiver.TYPE_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
        context.sendBroadcast(intent);
    }

    /** Drops the token; the receiver's onUnregisterResult gets code 0. */
    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(XGPushBaseReceiver.EXTRA_TOKEN).commit();
        context.sendBroadcast(feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER));
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /**
     * Hands the message as an XGNotifaction with a new id to the notification callback (nothing
     * is shown without one). Returns that id.
     */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        final int notifyId;
        synchronized (XGPushManager.class) {
            notifyId = ++lastNotifyId;
        }
        HashMap<Object, Object> custom = message.getCustomContent();
        String customContent = new JSONObject(custom == null ? new HashMap<Object, Object>() : custom)
                .toString();
        final XGNotifaction notifaction = new XGNotifaction(notifyId, message.getTitle(),
                message.getContent(), customContent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XGPushNotifactionCallback callback = notifactionCallback;
                if (callback != null) {
                    callback.handleNotify(notifaction);
                }
            }
        });
        return notifyId;
    }

    /**
     * Stand-in only: delivers a pass-through message to the app's receiver (onTextMessage), as
     * the push server would. Nothing is delivered while the app is not registered.
     */
    public static void sendTextMessage(Context context, String content, String customContent) {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(XGPushBaseReceiver.EXTRA_TOKEN, null) == null) {
            return;
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    private static Intent feedback(Context context, int type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        return intent;
    }
}
