/*
 * Turns JSON messages from the native library into typed results and hands them to one shared
 * NetworkLibCallback. The constructor starts a HandlerThread whose Handler looks up msg.what in
 * RESULT_CLASSES and parses msg.obj with fastjson. It then posts the object to a main-looper
 * Handler, where dispatch casts it and calls the method for that appTag. The callback lives in a
 * static volatile field that setNetLibCallback writes and that dispatch and the push receiver
 * read. releaseThread stops the worker thread, and messages still queued on it are discarded.
 */
package com.rallador.rec.netlib.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.result.CmdAnalysisPushMsgResult;
import com.rallador.rec.netlib.result.CmdDeleteAlarmResult;
import com.rallador.rec.netlib.result.CmdDeleteAntiTheftResult;
import com.rallador.rec.netlib.result.CmdDeleteCountDownResult;
import com.rallador.rec.netlib.result.CmdDeviceInfoResult;
import com.rallador.rec.netlib.result.CmdDeviceStatusResult;
import com.rallador.rec.netlib.result.CmdExceptionResult;
import com.rallador.rec.netlib.result.CmdFirmwareUpgradeResult;
import com.rallador.rec.netlib.result.CmdGetAlarmResult;
import com.rallador.rec.netlib.result.CmdGetAntiTheftResult;
import com.rallador.rec.netlib.result.CmdGetCountDownResult;
import com.rallador.rec.netlib.result.CmdGetDeviceIpResult;
import com.rallador.rec.netlib.result.CmdGetFirmwareVersionResult;
import com.rallador.rec.netlib.result.CmdLockDeviceResult;
import com.rallador.rec.netlib.result.CmdOnlineStatusResult;
import com.rallador.rec.netlib.result.CmdPushMsgResult;
import com.rallador.rec.netlib.result.CmdQueryCurrentEnergyResult;
import com.rallador.rec.netlib.result.CmdResetFactorySettingResult;
import com.rallador.rec.netlib.result.CmdSearchDeviceResult;
import com.rallador.rec.netlib.result.CmdSetAlarmResult;
import com.rallador.rec.netlib.result.CmdSetAntiTheftResult;
import com.rallador.rec.netlib.result.CmdSetCountDownResult;
import com.rallador.rec.netlib.result.CmdSetPushFlagResult;
import com.rallador.rec.netlib.result.CmdUnlockDeviceResult;

/**
 * Base of NetworkLibApi. Messages from the native library arrive on messageReceivedHandler with
 * the appTag (the ApiCmdID of the command or report) as Message.what and the JSON text as
 * Message.obj. They are parsed on the handler's own thread into the result class of their appTag,
 * and the matching NetworkLibCallback method is then called on the main thread. A message that
 * does not parse, or whose appTag has no callback, is dropped.
 */
public class NetworkLibHandler {
    private static final String TAG = NetworkLibHandler.class.getSimpleName();

    /**
     * Each entry must agree with the cast in dispatch for the same appTag; a mismatch would throw
     * ClassCastException on the main thread rather than be dropped.
     */
    private static final SparseArray<Class<?>> RESULT_CLASSES = new SparseArray<Class<?>>();

    static {
        // Filled once when the class loads and only read afterwards, from the worker thread.
        RESULT_CLASSES.put(ApiCmdID.API_ID_SEARCH_DEVICE, CmdSearchDeviceResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_REPORT_ONLINE_CHANGE, CmdOnlineStatusResult.class);
        // The set, get and report status tags share CmdDeviceStatusResult, as two tags share
        // CmdOnlineStatusResult; dispatch still tells them apart by appTag.
        RESULT_CLASSES.put(ApiCmdID.API_ID_SET_DEVICE_STATUS, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_DEVICE_STATUS, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_REPORT_STATUS_CHANGE, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_LOCK_DEVICE, CmdLockDeviceResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_DEVICE_INFO, CmdDeviceInfoResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_ONLINE_STATUS, CmdOnlineStatusResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_SET_ALARM, CmdSetAlarmResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_ALARM, CmdGetAlarmResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_DELETE_ALARM, CmdDeleteAlarmResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_SET_ANTI_THEFT, CmdSetAntiTheftResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_ANTI_THEFT, CmdGetAntiTheftResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_DELETE_ANTI_THEFT, CmdDeleteAntiTheftResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_SET_COUNTDOWN, CmdSetCountDownResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_COUNTDOWN, CmdGetCountDownResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_DELETE_COUNTDOWN, CmdDeleteCountDownResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_SET_PUSH_MSG_FLAG, CmdSetPushFlagResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_UNLOCK_DEVICE, CmdUnlockDeviceResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_RESET_FACTORY_SETTING, CmdResetFactorySettingResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_IP_ADDR, CmdGetDeviceIpResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_SEND_EXCEPTION, CmdExceptionResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_QUERY_CURRENT_ENERGY, CmdQueryCurrentEnergyResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_DEVICE_SW_UPGRADE, CmdFirmwareUpgradeResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_GET_DEVICE_SW_VERSION, CmdGetFirmwareVersionResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_CMD_PEPORT_PUSH_MSG, CmdPushMsgResult.class);
        RESULT_CLASSES.put(ApiCmdID.API_ID_CMD_ANALYSIS_PUSH_MSG_DATA, CmdAnalysisPushMsgResult.class);
    }

    // Static, so that the push receiver and an instance made after deInit reach the same callback.
    private static volatile NetworkLibCallback netLibCallback;

    private final HandlerThread thread;
    /**
     * Posting through this handler makes every callback method run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Subclasses send library messages here; what must be an appTag and obj the JSON String.
     */
    protected Handler messageReceivedHandler;

    protected NetworkLibHandler() {
        thread = new HandlerThread("NetworkLibHandler");
        // The thread must be started before getLooper, which otherwise returns null instead of
        // waiting for the looper.
        thread.start();
        messageReceivedHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int appTag = msg.what;
                // SparseArray.get gives null for an unregistered appTag, so such messages are
                // never parsed.
                Class<?> resultClass = RESULT_CLASSES.get(appTag);
                if (resultClass == null) {
                    return;
                }
                final Object result;
                try {
                    // A non-String obj fails the cast with ClassCastException, which the catch
                    // below also handles.
                    result = JSON.parseObject((String) msg.obj, resultClass);
                } catch (RuntimeException e) {
                    Log.w(TAG, "dropped appTag " + appTag + ": " + e.getMessage());
                    return;
                }
                // A null result is never posted, so dispatch always receives an object.
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // appTag and result are final locals so the Runnable can capture them.
                            dispatch(appTag, result);
                        }
                    });
                }
            }
        };
    }

    public void setNetLibCallback(NetworkLibCallback callback) {
        // dispatch reads this field when the posted Runnable runs, not when the message was
        // parsed, so a new callback also receives results already waiting on the main thread. With
        // null, results are still parsed and then dropped.
        netLibCallback = callback;
    }

    public static NetworkLibCallback getNetLibCallback() {
        return netLibCallback;
    }

    protected void releaseThread() {
        // After quit, messages already queued are discarded and new sends to
        // messageReceivedHandler fail; the thread cannot be started again.
        thread.quit();
    }

    private static void dispatch(int appTag, Object result) {
        // Read once into a local so a callback cleared between the check and the call cannot cause
        // a NullPointerException.
        NetworkLibCallback cb = netLibCallback;
        if (cb == null) {
            return;
        }
        switch (appTag) {
            // Each case casts to the class registered for the same appTag in RESULT_CLASSES.
            case ApiCmdID.API_ID_SEARCH_DEVICE: cb.onCmdSearchDeviceCallback((CmdSearchDeviceResult) result); break;
            case ApiCmdID.API_ID_REPORT_ONLINE_CHANGE: cb.onCmdOnlineStatusReport((CmdOnlineStatusResult) result); break;
            case ApiCmdID.API_ID_SET_DEVICE_STATUS: cb.onCmdControlDeviceCallback((CmdDeviceStatusResult) result); break;
            case ApiCmdID.API_ID_GET_DEVICE_STATUS: cb.onCmdGetDeviceStatusCallback((CmdDeviceStatusResult) result); break;
            case ApiCmdID.API_ID_REPORT_STATUS_CHANGE: cb.onCmdDeviceStatusReport((CmdDeviceStatusResult) result); break;
            case ApiCmdID.API_ID_LOCK_DEVICE: cb.onCmdLockDeviceCallback((CmdLockDeviceResult) result); break;
            case ApiCmdID.API_ID_GET_DEVICE_INFO: cb.onCmdGetDeviceInfoCallback((CmdDeviceInfoResult) result); break;
            case ApiCmdID.API_ID_GET_ONLINE_STATUS: cb.onCmdGetOnlineCallback((CmdOnlineStatusResult) result); break;
            case ApiCmdID.API_ID_SET_ALARM: cb.onCmdSetAlarmCallback((CmdSetAlarmResult) result); break;
            case ApiCmdID.API_ID_GET_ALARM: cb.onCmdGetAlarmCallback((CmdGetAlarmResult) result); break;
            case ApiCmdID.API_ID_DELETE_ALARM: cb.onCmdDeleteAlarmCallback((CmdDeleteAlarmResult) result); break;
            case ApiCmdID.API_ID_SET_ANTI_THEFT: cb.onCmdSetAntiTheftCallback((CmdSetAntiTheftResult) result); break;
            case ApiCmdID.API_ID_GET_ANTI_THEFT: cb.onCmdGetAntiTheftCallback((CmdGetAntiTheftResult) result); break;
            case ApiCmdID.API_ID_DELETE_ANTI_THEFT: cb.onCmdDeleteAntiTheftCallback((CmdDeleteAntiTheftResult) result); break;
            case ApiCmdID.API_ID_SET_COUNTDOWN: cb.onCmdSetCountDownCallback((CmdSetCountDownResult) result); break;
            case ApiCmdID.API_ID_GET_COUNTDOWN: cb.onCmdGetCountDownCallback((CmdGetCountDownResult) result); break;
            case ApiCmdID.API_ID_DELETE_COUNTDOWN: cb.onCmdDeleteCountDownCallback((CmdDeleteCountDownResult) result); break;
            case ApiCmdID.API_ID_SET_PUSH_MSG_FLAG: cb.onCmdSetPushMsgStatusCallback((CmdSetPushFlagResult) result); break;
            case ApiCmdID.API_ID_UNLOCK_DEVICE: cb.onCmdUnlockDeviceCallback((CmdUnlockDeviceResult) result); break;
            case ApiCmdID.API_ID_RESET_FACTORY_SETTING: cb.onCmdResetFacotrySettingCallback((CmdResetFactorySettingResult) result); break;
            case ApiCmdID.API_ID_GET_IP_ADDR: cb.onCmdGetDeviceIpCallback((CmdGetDeviceIpResult) result); break;
            case ApiCmdID.API_ID_SEND_EXCEPTION: cb.onCmdExceptionReport((CmdExceptionResult) result); break;
            case ApiCmdID.API_ID_QUERY_CURRENT_ENERGY: cb.onCmdQueryCurrentEnergyCallback((CmdQueryCurrentEnergyResult) result); break;
            case ApiCmdID.API_ID_DEVICE_SW_UPGRADE: cb.onCmdFirmwareUpgradeCallback((CmdFirmwareUpgradeResult) result); break;
            case ApiCmdID.API_ID_GET_DEVICE_SW_VERSION: cb.onCmdGetFirmwareVersionCallback((CmdGetFirmwareVersionResult) result); break;
            case ApiCmdID.API_ID_CMD_PEPORT_PUSH_MSG: cb.onCmdPushMsgReport((CmdPushMsgResult) result); break;
            case ApiCmdID.API_ID_CMD_ANALYSIS_PUSH_MSG_DATA: cb.onCmdAnalysisPushMsgCallback((CmdAnalysisPushMsgResult) result); break;
            // Reached only for an appTag registered in RESULT_CLASSES without a case here; the
            // result is then ignored.
            default: break;
        }
    }
}
