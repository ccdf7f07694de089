package com.rallador.rec.netlib.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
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

    private static final SparseArray<Class<?>> RESULT_CLASSES = new SparseArray<Class<?>>();

    static {
        RESULT_CLASSES.put(2, CmdSearchDeviceResult.class);
        RESULT_CLASSES.put(6, CmdOnlineStatusResult.class);
        RESULT_CLASSES.put(7, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(8, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(9, CmdDeviceStatusResult.class);
        RESULT_CLASSES.put(10, CmdLockDeviceResult.class);
        RESULT_CLASSES.put(11, CmdDeviceInfoResult.class);
        RESULT_CLASSES.put(12, CmdOnlineStatusResult.class);
        RESULT_CLASSES.put(13, CmdSetAlarmResult.class);
        RESULT_CLASSES.put(14, CmdGetAlarmResult.class);
        RESULT_CLASSES.put(15, CmdDeleteAlarmResult.class);
        RESULT_CLASSES.put(16, CmdSetAntiTheftResult.class);
        RESULT_CLASSES.put(17, CmdGetAntiTheftResult.class);
        RESULT_CLASSES.put(18, CmdDeleteAntiTheftResult.class);
        RESULT_CLASSES.put(19, CmdSetCountDownResult.class);
        RESULT_CLASSES.put(20, CmdGetCountDownResult.class);
        RESULT_CLASSES.put(21, CmdDeleteCountDownResult.class);
        RESULT_CLASSES.put(22, CmdSetPushFlagResult.class);
        RESULT_CLASSES.put(24, CmdUnlockDeviceResult.class);
        RESULT_CLASSES.put(25, CmdResetFactorySettingResult.class);
        RESULT_CLASSES.put(28, CmdGetDeviceIpResult.class);
        RESULT_CLASSES.put(30, CmdExceptionResult.class);
        RESULT_CLASSES.put(31, CmdQueryCurrentEnergyResult.class);
        RESULT_CLASSES.put(32, CmdFirmwareUpgradeResult.class);
        RESULT_CLASSES.put(33, CmdGetFirmwareVersionResult.class);
        RESULT_CLASSES.put(34, CmdPushMsgResult.class);
        RESULT_CLASSES.put(35, CmdAnalysisPushMsgResult.class);
    }

    // Static, so that the push receiver and an instance made after deInit reach the same callback.
    private static volatile NetworkLibCallback netLibCallback;

    private final HandlerThread thread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Handler messageReceivedHandler;

    protected NetworkLibHandler() {
        thread = new HandlerThread("NetworkLibHandler");
        thread.start();
        messageReceivedHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int appTag = msg.what;
                Class<?> resultClass = RESULT_CLASSES.get(appTag);
                if (resultClass == null) {
                    return;
                }
                final Object result;
                try {
                    result = JSON.parseObject((String) msg.obj, resultClass);
                } catch (RuntimeException e) {
                    Log.w(TAG, "dropped appTag " + appTag + ": " + e.getMessage());
                    return;
                }
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(appTag, result);
                        }
                    });
                }
            }
        };
    }

    public void setNetLibCallback(NetworkLibCallback callback) {
        netLibCallback = callback;
    }

    public static NetworkLibCallback getNetLibCallback() {
        return netLibCallback;
    }

    protected void releaseThread() {
        thread.quit();
    }

    private static void dispatch(int appTag, Object result) {
        NetworkLibCallback cb = netLibCallback;
        if (cb == null) {
            return;
        }
        switch (appTag) {
            case 2: cb.onCmdSearchDeviceCallback((CmdSearchDeviceResult) result); break;
            case 6: cb.onCmdOnlineStatusReport((CmdOnlineStatusResult) result); break;
            case 7: cb.onCmdControlDeviceCallback((CmdDeviceStatusResult) result); break;
            case 8: cb.onCmdGetDeviceStatusCallback((CmdDeviceStatusResult) result); break;
            case 9: cb.onCmdDeviceStatusReport((CmdDeviceStatusResult) result); break;
            case 10: cb.onCmdLockDeviceCallback((CmdLockDeviceResult) result); break;
            case 11: cb.onCmdGetDeviceInfoCallback((CmdDeviceInfoResult) result); break;
            case 12: cb.onCmdGetOnlineCallback((CmdOnlineStatusResult) result); break;
            case 13: cb.onCmdSetAlarmCallback((CmdSetAlarmResult) result); break;
            case 14: cb.onCmdGetAlarmCallback((CmdGetAlarmResult) result); break;
            case 15: cb.onCmdDeleteAlarmCallback((CmdDeleteAlarmResult) result); break;
            case 16: cb.onCmdSetAntiTheftCallback((CmdSetAntiTheftResult) result); break;
            case 17: cb.onCmdGetAntiTheftCallback((CmdGetAntiTheftResult) result); break;
            case 18: cb.onCmdDeleteAntiTheftCallback((CmdDeleteAntiTheftResult) result); break;
            case 19: cb.onCmdSetCountDownCallback((CmdSetCountDownResult) result); break;
            case 20: cb.onCmdGetCountDownCallback((CmdGetCountDownResult) result); break;
            case 21: cb.onCmdDeleteCountDownCallback((CmdDeleteCountDownResult) result); break;
            case 22: cb.onCmdSetPushMsgStatusCallback((CmdSetPushFlagResult) result); break;
            case 24: cb.onCmdUnlockDeviceCallback((CmdUnlockDeviceResult) result); break;
            case 25: cb.onCmdResetFacotrySettingCallback((CmdResetFactorySettingResult) result); break;
            case 28: cb.onCmdGetDeviceIpCallback((CmdGetDeviceIpResult) result); break;
            case 30: cb.onCmdExceptionReport((CmdExceptionResult) result); break;
            case 31: cb.onCmdQueryCurrentEnergyCallback((CmdQueryCurrentEnergyResult) result); break;
            case 32: cb.onCmdFirmwareUpgradeCallback((CmdFirmwareUpgradeResult) result); break;
            case 33: cb.onCmdGetFirmwareVersionCallback((CmdGetFirmwareVersionResult) result); break;
            case 34: cb.onCmdPushMsgReport((CmdPushMsgResult) result); break;
            case 35: cb.onCmdAnalysisPushMsgCallback((CmdAnalysisPushMsgResult) result); break;
            default: break;
        }
    }
}
