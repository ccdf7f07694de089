/*
 * Passes device commands from the app to a native library and hands the library's later replies to
 * a message handler. Loading the class loads the "networkLib" native library, and one shared
 * instance is created on demand. init starts the native side with an app type; deInit shuts it
 * down, releases the handler thread and drops the shared instance. Each command method checks that
 * its parameter object carries the API ID for that command, serializes the object to JSON with
 * fastjson and sends it through sendMessage, which returns the native layer's immediate reply.
 * Replies that come later arrive through lum_nativeSendJsonToApp, which queues them on
 * messageReceivedHandler inherited from NetworkLibHandler.
 */
package com.rallador.rec.netlib.api;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.param.CmdAddDevicesParameter;
import com.rallador.rec.netlib.param.CmdAnalysisPushMsgParameter;
import com.rallador.rec.netlib.param.CmdControlDeviceParameter;
import com.rallador.rec.netlib.param.CmdDeleteAlarmParameter;
import com.rallador.rec.netlib.param.CmdDeleteAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdDeleteCountDownParameter;
import com.rallador.rec.netlib.param.CmdDeleteDeviceParameter;
import com.rallador.rec.netlib.param.CmdFirmwareUpgradeParameter;
import com.rallador.rec.netlib.param.CmdGetAlarmParameter;
import com.rallador.rec.netlib.param.CmdGetAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdGetCountDownParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceInfoParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceIpParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceStatusParameter;
import com.rallador.rec.netlib.param.CmdGetFirmwareVersionParameter;
import com.rallador.rec.netlib.param.CmdGetOnlineStatusParameter;
import com.rallador.rec.netlib.param.CmdLockDeviceParameter;
import com.rallador.rec.netlib.param.CmdQueryCurrentEnergyParameter;
import com.rallador.rec.netlib.param.CmdResetFactorySettingParameter;
import com.rallador.rec.netlib.param.CmdSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdSetAlarmParameter;
import com.rallador.rec.netlib.param.CmdSetAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdSetCountDownParameter;
import com.rallador.rec.netlib.param.CmdSetLogParameter;
import com.rallador.rec.netlib.param.CmdSetNetworkIpParameter;
import com.rallador.rec.netlib.param.CmdSetPhoneSleepParameter;
import com.rallador.rec.netlib.param.CmdSetPushFlagParameter;
import com.rallador.rec.netlib.param.CmdSetServerParameter;
import com.rallador.rec.netlib.param.CmdSetUseramePasswordParameter;
import com.rallador.rec.netlib.param.CmdStopSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdUnlockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.util.CommonUtils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

public final class NetworkLibApi extends NetworkLibHandler {
    private static final String TAG = NetworkLibApi.class.getSimpleName();

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded this
        // throws UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("networkLib");
    }

    /**
     * The shared instance: null before the first getInstance call, and null again after deInit.
     */
    private static NetworkLibApi manager;

    private NetworkLibApi() {
    }

    public static NetworkLibApi getInstance() {
        // Created on the first call, and again on the first call after deInit has cleared the
        // reference.
        if (manager == null) {
            manager = new NetworkLibApi();
        }
        return manager;
    }

    public CmdCommonSendResult cmdLockDevice(CmdLockDeviceParameter param) {
        // A null param throws NullPointerException here, before any check. The same holds for
        // every command method in this class.
        int apiId = param.getApiID();
        CmdCommonSendResult res;
        // The same ID check the other command methods make, written inline; the failure result
        // matches the one buildApiIdErrorResult builds.
        if (apiId != ApiCmdID.API_ID_LOCK_DEVICE) {
            res = new CmdCommonSendResult();
            res.setResult(false);
            res.setException("apiID error");
            Log.w("TAG", res.getException());
        } else {
            // fastjson builds the JSON keys from the parameter class's getters, so renaming a
            // getter changes what the native layer receives.
            res = sendMessage(JSON.toJSONString(param));
        }
        return res;
    }

    public CmdCommonSendResult cmdControlDevice(CmdControlDeviceParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The ID accepted for a control command is API_ID_SET_DEVICE_STATUS.
            case ApiCmdID.API_ID_SET_DEVICE_STATUS:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdUnlockDevice(CmdUnlockDeviceParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // A parameter built with another command's ID, such as the lock ID, is refused here
            // and never reaches native code.
            case ApiCmdID.API_ID_UNLOCK_DEVICE:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetPhoneSleep(CmdSetPhoneSleepParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_PHONE_SLEEP:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetDeviceInfo(CmdGetDeviceInfoParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_GET_DEVICE_INFO:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetDeviceStatus(CmdGetDeviceStatusParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // A status query and a control command use different IDs, although the callback
            // interface delivers both as CmdDeviceStatusResult.
            case ApiCmdID.API_ID_GET_DEVICE_STATUS:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetNetworkIp(CmdSetNetworkIpParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_NETWORK_IP:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetOnlineStatus(CmdGetOnlineStatusParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The returned value is only the immediate send result; the callback interface has a
            // separate CmdOnlineStatusResult type.
            case ApiCmdID.API_ID_GET_ONLINE_STATUS:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetAlarm(CmdGetAlarmParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // Alarm, anti-theft and countdown commands each come in get, set and delete forms,
            // each with its own ID, so a get parameter passed to the set method is refused.
            case ApiCmdID.API_ID_GET_ALARM:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetAlarm(CmdSetAlarmParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_ALARM:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdDeleteAlarm(CmdDeleteAlarmParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_DELETE_ALARM:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetAntiTheft(CmdGetAntiTheftParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_GET_ANTI_THEFT:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetAntiTheft(CmdSetAntiTheftParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_ANTI_THEFT:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdDeleteAntiTheft(CmdDeleteAntiTheftParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_DELETE_ANTI_THEFT:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetCountDown(CmdGetCountDownParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_GET_COUNTDOWN:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetCountDown(CmdSetCountDownParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_COUNTDOWN:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdDeleteCountDown(CmdDeleteCountDownParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_DELETE_COUNTDOWN:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetPushFlag(CmdSetPushFlagParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The accepted ID is API_ID_SET_PUSH_MSG_FLAG. This method only sends the flag to
            // native code and does not update the pushStatus value kept by PreferenceUtil.
            case ApiCmdID.API_ID_SET_PUSH_MSG_FLAG:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdAnalysisPushMsg(CmdAnalysisPushMsgParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The accepted ID is API_ID_CMD_ANALYSIS_PUSH_MSG_DATA. The parameter goes to native
            // code like any other command, and no message parsing happens in Java.
            case ApiCmdID.API_ID_CMD_ANALYSIS_PUSH_MSG_DATA:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetFirmwareVersion(CmdGetFirmwareVersionParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // Firmware commands map to API_ID_GET_DEVICE_SW_VERSION here and to
            // API_ID_DEVICE_SW_UPGRADE in cmdFirmwareUpgrade.
            case ApiCmdID.API_ID_GET_DEVICE_SW_VERSION:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdFirmwareUpgrade(CmdFirmwareUpgradeParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_DEVICE_SW_UPGRADE:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    /**
     * setLog and setServer lack the cmd prefix but follow the same check-and-send path, with IDs
     * API_ID_SET_LOG_LEVEL and API_ID_SELECT_SERVER_ADDR.
     */
    public CmdCommonSendResult setLog(CmdSetLogParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SET_LOG_LEVEL:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult setServer(CmdSetServerParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_SELECT_SERVER_ADDR:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdGetDeviceIp(CmdGetDeviceIpParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The accepted ID is API_ID_GET_IP_ADDR.
            case ApiCmdID.API_ID_GET_IP_ADDR:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdResetFactorySetting(CmdResetFactorySettingParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_RESET_FACTORY_SETTING:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdQueryDeviceCurrentEnergy(CmdQueryCurrentEnergyParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_QUERY_CURRENT_ENERGY:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSearchDevice(CmdSearchDeviceParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // Search and stop-search use separate IDs. The return value is the immediate send
            // result, while the callback interface takes a separate CmdSearchDeviceResult.
            case ApiCmdID.API_ID_SEARCH_DEVICE:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdStopSearchDevice(CmdStopSearchDeviceParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_STOP_SEARCH_DEVICE:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }

    public CmdCommonSendResult cmdSetUsernamePassword(CmdSetUseramePasswordParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // The accepted ID is API_ID_CMD_SET_USERNAME_PASSWORD.
            case ApiCmdID.API_ID_CMD_SET_USERNAME_PASSWORD:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }
    
    public CmdCommonSendResult cmdAddDevices(CmdAddDevicesParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            case ApiCmdID.API_ID_CMD_ADD_DEVICES:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }
    
    public CmdCommonSendResult cmdDeleteDevice(CmdDeleteDeviceParameter param) {
        CmdCommonSendResult res = null;
        int apiId = param.getApiID();
        switch (apiId) {
            // Adding and deleting devices use API_ID_CMD_ADD_DEVICES and API_ID_CMD_DELETE_DEVICE,
            // and each is sent only after its ID check passes.
            case ApiCmdID.API_ID_CMD_DELETE_DEVICE:
                res = sendMessage(JSON.toJSONString(param));
                break;
            default:
                res = buildApiIdErrorResult();
                break;
        }
        return res;
    }
    
    /**
     * Makes one synchronous native call and turns its string reply into a CmdCommonSendResult. The
     * two failure paths checked here build a result with result false and a message, rather than
     * returning null.
     */
    private CmdCommonSendResult sendMessage(String json) {
        CmdCommonSendResult response = null;
        // An empty JSON string fails with "Param json is null", and no native code is called.
        if (CommonUtils.isEmpty(json)) {
            response = new CmdCommonSendResult();
            response.setResult(false);
            response.setException("Param json is null");
        } else {
            // Blocks the calling thread until the native side returns its reply string.
            String result = lum_nativePushMsgToSdk(json);
            // A reply that CommonUtils.isEmptyJson rejects becomes "Response json is illegal".
            // Otherwise fastjson maps the reply's fields onto CmdCommonSendResult, and any parse
            // exception from parseObject is not caught here.
            if (!CommonUtils.isEmptyJson(result)) {
                response = JSON.parseObject(result, CmdCommonSendResult.class);
            } else {
                response = new CmdCommonSendResult();
                response.setResult(false);
                response.setException("Response json is illegal");
            }
        }
        return response;
    }

    /**
     * The shared failure result for a parameter whose API ID does not match the method it was
     * passed to; it logs a warning every time it is built.
     */
    private CmdCommonSendResult buildApiIdErrorResult() {
        CmdCommonSendResult res;
        res = new CmdCommonSendResult();
        res.setResult(false);
        res.setException("apiID error");
        Log.w("TAG", res.getException());
        return res;
    }

    public void registerPush(Context activity, String account) {
        // Passes the context and account straight to XGPushManager; no native call is made.
        XGPushManager.registerPush(activity, account);
    }

    public void unRegisterPush(Context activity) {
        XGPushManager.unregisterPush(activity);
    }

    /**
     * Sets the callback through the static XGPushManager call rather than on this instance, and
     * deInit does not clear it.
     */
    public void setPushNotifactionCallback(XGPushNotifactionCallback notifactionCallback) {
        XGPushManager.setNotifactionCallback(notifactionCallback);
    }

    public void init(int appType) {
        // Passes appType to the native initializer unchanged; nothing is recorded on the Java
        // side.
        lum_nativeInit(appType);
    }

    public void deInit() {
        // The native shutdown runs first, then the inherited handler thread is released, and
        // finally the shared reference is cleared so that the next getInstance builds a new
        // object.
        lum_nativeDeinit();
        releaseThread();
        manager = null;
    }

    private native void lum_nativeInit(int appType);

    private native void lum_nativeDeinit();

    /**
     * Synchronous: returns the native layer's immediate reply as a JSON string, which sendMessage
     * then parses.
     */
    private native String lum_nativePushMsgToSdk(String message);

    // Called from native code with a JSON message for the app
    private void lum_nativeSendJsonToApp(int appTag, String message) {
        // Messages that CommonUtils.isMessyCode flags are dropped without notice and never reach
        // the handler.
        if (!CommonUtils.isMessyCode(message)) {
            // appTag becomes the Message's what code and the JSON string its obj. sendMessage
            // queues the Message, so it is handled on the handler's thread rather than on the
            // native calling thread.
            Message msg = messageReceivedHandler.obtainMessage(appTag, message);
            messageReceivedHandler.sendMessage(msg);
        }
    }
}
