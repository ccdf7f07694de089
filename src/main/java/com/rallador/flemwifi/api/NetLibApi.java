/*
 * Wraps the device network library for the app so that callers work with app entities such as
 * Device, Timer and CountDown instead of the library's parameter classes. Each command method
 * builds one parameter object, stamps it with an API id and a description string, copies in the
 * target MAC address and other fields, hands it to the matching NetworkLibApi call and passes the
 * returned send result to LogSendResult. The single instance is created lazily by getInstance, and
 * its constructor installs NetLibCallbackImpl as the library callback, so that registration comes
 * before any command sent through this class. Methods that target a Device return without sending
 * when it is null, and the ones taking a MAC string return when StringUtil reports it empty. No
 * command method returns anything, so success or failure shows up only as a warning log under the
 * tag NetLibApi.
 */
package com.rallador.flemwifi.api;

import android.content.Context;
import android.util.Log;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.NetworkLibApi;
import com.rallador.rec.netlib.constants.NetworkLibConstants;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.param.CmdAnalysisPushMsgParameter;
import com.rallador.rec.netlib.param.CmdControlDeviceParameter;
import com.rallador.rec.netlib.param.CmdDeleteAlarmParameter;
import com.rallador.rec.netlib.param.CmdDeleteAntiTheftParameter;
import com.rallador.rec.netlib.param.CmdDeleteCountDownParameter;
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
import com.rallador.rec.netlib.param.CmdStopSearchDeviceParameter;
import com.rallador.rec.netlib.param.CmdUnlockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NetLibApi {
	/**
	 * Holds the one wrapper instance once getInstance has first run; nothing in this class sets it
	 * back to null.
	 */
	private static NetLibApi instance = null;

	private NetLibApi() {
		// Tying the callback registration to construction means the library receives
		// NetLibCallbackImpl exactly once per instance, the first time getInstance is called.
		NetworkLibApi.getInstance().setNetLibCallback(new NetLibCallbackImpl());
	}

	public static NetLibApi getInstance() {
		// Only the first call reaches the constructor; later calls return the stored instance, so
		// the callback is not registered again.
		if (instance == null) {
			instance = new NetLibApi();
		}
		return instance;
	}

	public void registerPush(Context context, String username) {
		// Pure pass-through: the username is forwarded unchanged to the library's push
		// registration.
		NetworkLibApi.getInstance().registerPush(context, username);
	}

	public void unRegisterPush(Context context) {
		// Pass-through to the library's push unregistration for the given context.
		NetworkLibApi.getInstance().unRegisterPush(context);
	}

	public void setPushNotifactionCallback(
			XGPushNotifactionCallback callback) {
		// The callback object is forwarded as-is to the library; this class keeps no reference to
		// it.
		NetworkLibApi.getInstance().setPushNotifactionCallback(
				callback);
	}

	/**
	 * 初始化函数
	 */
	public void init() {
		// Passes the fixed argument 0 to the library's init; that value is not configurable from
		// callers of this method.
		NetworkLibApi.getInstance().init(0);
	}

	/**
	 * 取消初始化函数
	 */
	public void deInit() {
		// Forwards to the library's deInit; this class does not clear its own instance or callback
		// afterwards.
		NetworkLibApi.getInstance().deInit();
	}

	/**
	 * 发送 CMD_NetLib_SearchDevice
	 */
	public void searchDevice() {
		// This overload sets only the API id and description, with no SSID, password or wait time,
		// unlike the overload that takes Wi-Fi credentials further down.
		CmdSearchDeviceParameter cmdParameter = new CmdSearchDeviceParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SEARCH_DEVICE);
		cmdParameter.setApiDescription("searchDevice");

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSearchDevice(cmdParameter);

		LogSendResult(result, "searchDevice");
	}

	/**
	 * 发送 CMD_NetLib_LockDevice
	 */
	public void lockDevice(Device device) {
		if (device == null) {
			return;
		}
		CmdLockDeviceParameter cmdParameter = new CmdLockDeviceParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_LOCK_DEVICE);
		cmdParameter.setApiDescription("deviceLock");
		// The device's MAC address is the only field that identifies which device to lock.
		cmdParameter.setMacAddr(device.getMacAddr());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdLockDevice(cmdParameter);

		LogSendResult(result, "deviceLock");
	}

	/**
	 * 发送 CMD_NetLib_ControlDevice
	 */
	public void controlDevice(Device device, int index, int brightLevel) {
		if (device == null) {
			return;
		}

		CmdControlDeviceParameter cmdParameter = new CmdControlDeviceParameter();
		// Brightness control uses the set-device-status command; restartRouter reuses this same
		// command and description with a fixed level.
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_DEVICE_STATUS);
		cmdParameter.setApiDescription("setBright");
		cmdParameter.setBrightLevel(brightLevel);
		cmdParameter.setMacAddr(device.getMacAddr());
		// The pin index selects the channel on the device; it is sent as given with no range
		// check.
		cmdParameter.setPinIndex(index);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdControlDevice(cmdParameter);

		LogSendResult(result, "setBright");
	}

	/**
	 * 发送 CMD_NetLib_GetDeviceInfo
	 */
	public void getDeviceInfo(Device device) {
		if (device == null) {
			return;
		}
		CmdGetDeviceInfoParameter cmdParameter = new CmdGetDeviceInfoParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_DEVICE_INFO);
		cmdParameter.setApiDescription("getDeviceInfo");
		cmdParameter.setMacAddr(device.getMacAddr());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetDeviceInfo(cmdParameter);

		LogSendResult(result, "getDeviceInfo");
	}

	/**
	 * 发送 CMD_NetLib_GetDeviceStatus
	 */
	public void getDeviceStatus(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdGetDeviceStatusParameter cmdParameter = new CmdGetDeviceStatusParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_DEVICE_STATUS);
		// The description is "getBright" although the API id is the device-status query; the same
		// string is used for the log line below.
		cmdParameter.setApiDescription("getBright");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetDeviceStatus(cmdParameter);

		LogSendResult(result, "getBright");
	}

	/**
	 * 发送 CMD_NetLib_GetOnlineStatus
	 */
	public void queryOnlineStatus(Device device, int fromDevice) {
		if (device == null) {
			return;
		}
		CmdGetOnlineStatusParameter cmdParameter = new CmdGetOnlineStatusParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_ONLINE_STATUS);
		cmdParameter.setApiDescription("getOnlineStatus");
		cmdParameter.setMacAddr(device.getMacAddr());

		// 1：是否从设备端查询 0：否 1：是
		cmdParameter.setFromDevice(fromDevice);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetOnlineStatus(cmdParameter);

		LogSendResult(result, "getOnlineStatus");
	}

	/**
	 * 发送 CMD_NetLib_GetDeviceIp
	 */
	public void queryDeviceIp(Device device) {
		if (device == null) {
			return;
		}
		CmdGetDeviceIpParameter cmdParameter = new CmdGetDeviceIpParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_IP_ADDR);
		cmdParameter.setApiDescription("getDeviceIp");
		cmdParameter.setMacAddr(device.getMacAddr());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetDeviceIp(cmdParameter);

		LogSendResult(result, "getDeviceIp");
	}

	/**
	 * 发送 CMD_NetLib_GetAlarm
	 */
	public void queryAlarm(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdGetAlarmParameter cmdParameter = new CmdGetAlarmParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_ALARM);
		cmdParameter.setApiDescription("getAlarm");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// The index field carries the query-all flag instead of one alarm's index, so every alarm
		// on the given pin is requested at once.
		cmdParameter.setIndex(NetworkLibConstants.Alarm.QUERY_ALL_ALARM_FLAG);

		CmdCommonSendResult result = NetworkLibApi.getInstance().cmdGetAlarm(
				cmdParameter);

		LogSendResult(result, "getAlarm");
	}

	/**
	 * 发送 CMD_NetLib_SetAlarm
	 */
	public void setAlarm(Device device, int index, Timer alarm, boolean isNew) {
		if (device == null) {
			return;
		}
		CmdSetAlarmParameter cmdParameter = new CmdSetAlarmParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_ALARM);
		cmdParameter.setApiDescription("setAlarm");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// isNew picks the alarm slot: true sends the library's new-alarm flag and ignores
		// alarm.getIndex(), false targets the alarm by its own index. Either way alarm must be
		// non-null, or the getters below throw a NullPointerException.
		if (isNew) {
			cmdParameter.setIndex(NetworkLibConstants.Alarm.SET_NEW_ALARM_FLAG);
		} else {
			cmdParameter.setIndex(alarm.getIndex());
		}
		// Repeat, activation and start and stop times are copied verbatim from the Timer with no
		// validation of hour or minute ranges.
		cmdParameter.setRepeat(alarm.getRepeat());
		cmdParameter.setbActivated(alarm.getbActivated());
		cmdParameter.setStartHour(alarm.getStartHour());
		cmdParameter.setStartMinute(alarm.getStartMinute());
		cmdParameter.setStopHour(alarm.getStopHour());
		cmdParameter.setStopMinute(alarm.getStopMinute());

		CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetAlarm(
				cmdParameter);

		LogSendResult(result, "setAlarm");
	}

	/**
	 * 发送 CMD_NetLib_DeleteAlarm
	 */
	public void deleteAlarm(Device device, int index, List<Integer> list) {
		if (device == null) {
			return;
		}
		CmdDeleteAlarmParameter cmdParameter = new CmdDeleteAlarmParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_DELETE_ALARM);
		cmdParameter.setApiDescription("deleteAlarm");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// The list of alarm indexes is handed over as given; an empty list still produces a send.
		cmdParameter.setIndex(list);

		CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteAlarm(
				cmdParameter);

		LogSendResult(result, "deleteAlarm");
	}

	/**
	 * 发送 CMD_NetLib_GetAntiTheft
	 */
	public void queryAntiTheft(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdGetAntiTheftParameter cmdParameter = new CmdGetAntiTheftParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_ANTI_THEFT);
		cmdParameter.setApiDescription("getAntiTheft");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// As with alarms, the query-all flag in the index field asks for every anti-theft entry on
		// the pin.
		cmdParameter.setIndex(NetworkLibConstants.AntiTheft.QUERY_ALL_ANTI_THIEF_FLAG);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetAntiTheft(cmdParameter);

		LogSendResult(result, "getAntiTheft");
	}

	/**
	 * 发送 CMD_NetLib_SetAntiTheft
	 */
	public void setAntiTheft(Device device, int index, Timer antiTheft,
			boolean isNew) {
		if (device == null) {
			return;
		}
		CmdSetAntiTheftParameter cmdParameter = new CmdSetAntiTheftParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_ANTI_THEFT);
		cmdParameter.setApiDescription("setAntiTheft");
		cmdParameter.setMacAddr(device.getMacAddr());
		// Same rule as setAlarm: a new entry uses the library's new-entry flag, otherwise the
		// Timer's own index; antiTheft must be non-null in both cases.
		if (isNew) {
			cmdParameter.setIndex(NetworkLibConstants.AntiTheft.SET_NEW_ANTI_THIEF_FLAG);
		} else {
			cmdParameter.setIndex(antiTheft.getIndex());
		}
		cmdParameter.setPinIndex(index);
		cmdParameter.setRepeat(antiTheft.getRepeat());
		cmdParameter.setbActivated(antiTheft.getbActivated());
		cmdParameter.setStartHour(antiTheft.getStartHour());
		cmdParameter.setStartMinute(antiTheft.getStartMinute());
		cmdParameter.setStopHour(antiTheft.getStopHour());
		cmdParameter.setStopMinute(antiTheft.getStopMinute());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSetAntiTheft(cmdParameter);

		LogSendResult(result, "setAntiTheft");
	}

	/**
	 * 发送 CMD_NetLib_DeleteAntiTheft
	 */
	public void deleteAntiTheft(Device device, int index, List<Integer> list) {
		if (device == null) {
			return;
		}
		CmdDeleteAntiTheftParameter cmdParameter = new CmdDeleteAntiTheftParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_DELETE_ANTI_THEFT);
		cmdParameter.setApiDescription("deleteAntiTheft");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// The index list is forwarded unchanged, so the caller decides which anti-theft entries
		// are removed.
		cmdParameter.setIndex(list);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdDeleteAntiTheft(cmdParameter);

		LogSendResult(result, "deleteAntiTheft");
	}

	/**
	 * 发送 CMD_NetLib_GetCountdown
	 */
	public void queryCountDown(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdGetCountDownParameter cmdParameter = new CmdGetCountDownParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_COUNTDOWN);
		cmdParameter.setApiDescription("getCountdown");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// The index field carries the query-all flag, so every countdown on the pin is requested.
		cmdParameter.setIndex(NetworkLibConstants.CountDown.QUERY_ALL_COUNT_DOWN_FLAG);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetCountDown(cmdParameter);

		LogSendResult(result, "getCountdown");
	}

	/**
	 * 发送 CMD_NetLib_SetCountdown
	 */
	public void setCountDown(Device device, int index, CountDown countdown) {
		if (device == null) {
			return;
		}
		CmdSetCountDownParameter cmdParameter = new CmdSetCountDownParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_COUNTDOWN);
		cmdParameter.setApiDescription("setCountdown");
		cmdParameter.setMacAddr(device.getMacAddr());
		// Activation, repeat and index are always fixed to the library's countdown defaults;
		// callers cannot change them through this method.
		cmdParameter.setbActivated(NetworkLibConstants.CountDown.DEFAULT_COUNT_DOWN_OPEN);
		cmdParameter.setPinIndex(index);
		cmdParameter.setRepeat(NetworkLibConstants.CountDown.DEFAULT_NO_REPEAT);
		cmdParameter.setIndex(NetworkLibConstants.CountDown.DEFAULT_INDEX);
		// The countdown's open state travels as the bright level and its stop time as the
		// countdown time; countdown must be non-null or these calls throw.
		cmdParameter.setBrightLevel(countdown.getOpenState());
		cmdParameter.setCountDownTime(countdown.getStopTime());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSetCountDown(cmdParameter);

		LogSendResult(result, "setCountdown");
	}

	/**
	 * 发送 CMD_NetLib_DeleteCountdown
	 */
	public void deleteCountDown(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdDeleteCountDownParameter cmdParameter = new CmdDeleteCountDownParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_DELETE_COUNTDOWN);
		cmdParameter.setApiDescription("deleteCountdown");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// Uses the same default index that setCountDown always writes, so this deletes the
		// countdown that setCountDown creates on that pin.
		cmdParameter.setIndex(NetworkLibConstants.CountDown.DEFAULT_INDEX);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdDeleteCountDown(cmdParameter);

		LogSendResult(result, "deleteCountdown");
	}

	/**
	 * 发送 CMD_NetLib_SetPushFlag
	 */
	public void setPushFlag(Device device, int index, int openState) {
		if (device == null) {
			return;
		}
		CmdSetPushFlagParameter cmdParameter = new CmdSetPushFlagParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_PUSH_MSG_FLAG);
		cmdParameter.setApiDescription("setPushMsgFlag");
		cmdParameter.setMacAddr(device.getMacAddr());
		cmdParameter.setPinIndex(index);
		// openState is sent as the push status exactly as passed in.
		cmdParameter.setPushStatus(openState);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSetPushFlag(cmdParameter);

		LogSendResult(result, "setPushMsgFlag");
	}

	/**
	 * 发送 CMD_NetLib_AnalysisPushMsg
	 */
	public void cmdAnalysisPushMsg(String pushData) {
		// No null or empty check here: pushData is forwarded as-is for the library to parse.
		CmdAnalysisPushMsgParameter cmdParameter = new CmdAnalysisPushMsgParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_CMD_ANALYSIS_PUSH_MSG_DATA);
		cmdParameter.setApiDescription("analysisPushMsg");
		cmdParameter.setPushData(pushData);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdAnalysisPushMsg(cmdParameter);

		LogSendResult(result, "analysisPushMsg");
	}

	/**
	 * 发送 CMD_NetLib_GetFirmwareVersion
	 */
	public void GetFirmwareVersion(String mac) {
		// Skips the request entirely when StringUtil reports the MAC empty; nothing is logged in
		// that case.
		if (StringUtil.isEmpty(mac)) {
			return;
		}
		CmdGetFirmwareVersionParameter cmdParameter = new CmdGetFirmwareVersionParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_GET_DEVICE_SW_VERSION);
		// The description string is kept exactly as written and reused in the log call, so log
		// searches must match this spelling.
		cmdParameter.setApiDescription("getDveiceSwVersion");
		cmdParameter.setMacAddr(mac);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdGetFirmwareVersion(cmdParameter);

		LogSendResult(result, "getDveiceSwVersion");
	}

	/**
	 * 发送 CMD_NetLib_FirmwareUpgrade
	 */
	public void firmwareUpgrade(String mac, String firmwareUpgradeUrl) {
		if (StringUtil.isEmpty(mac)) {
			return;
		}
		CmdFirmwareUpgradeParameter cmdParameter = new CmdFirmwareUpgradeParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_DEVICE_SW_UPGRADE);
		cmdParameter.setApiDescription("deviceSwUpgrade");
		cmdParameter.setMacAddr(mac);
		// The upgrade URL is not checked; only the MAC guards the send.
		cmdParameter.setSwUrl(firmwareUpgradeUrl);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdFirmwareUpgrade(cmdParameter);

		LogSendResult(result, "deviceSwUpgrade");
	}

	/**
	 * 发送 CMD_NetLib_SetLog
	 */
	public void setLog(int logLevel) {
		CmdSetLogParameter cmdParameter = new CmdSetLogParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_LOG_LEVEL);
		cmdParameter.setApiDescription("setLogLevel");
		// The log level is forwarded unchanged to the library's setLog.
		cmdParameter.setLogLevel(logLevel);

		CmdCommonSendResult result = NetworkLibApi.getInstance().setLog(
				cmdParameter);

		LogSendResult(result, "setLogLevel");
	}

	/**
	 * 发送 CMD_NetLib_SetServer
	 */
	public void setServer(int type) {
		CmdSetServerParameter cmdParameter = new CmdSetServerParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SELECT_SERVER_ADDR);
		cmdParameter.setApiDescription("selectServerAddr");
		// The server type number is passed through; this class does not map or validate it.
		cmdParameter.setServerType(type);

		CmdCommonSendResult result = NetworkLibApi.getInstance().setServer(
				cmdParameter);

		LogSendResult(result, "selectServerAddr");
	}

	/**
	 * 发送 CMD_NetLib_ResetFactorySetting
	 */
	public void resetFactorySetting(Device device) {
		if (device == null) {
			return;
		}
		CmdResetFactorySettingParameter cmdParameter = new CmdResetFactorySettingParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_RESET_FACTORY_SETTING);
		cmdParameter.setApiDescription("setFactorySetting");
		// Only the MAC is sent; the reset needs no other fields.
		cmdParameter.setMacAddr(device.getMacAddr());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdResetFactorySetting(cmdParameter);

		LogSendResult(result, "setFactorySetting");
	}

	/**
	 * 发送 CMD_NetLib_UnlockDevice
	 */
	public void unLockDevice(Device device) {
		if (device == null) {
			return;
		}
		CmdUnlockDeviceParameter cmdParameter = new CmdUnlockDeviceParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_UNLOCK_DEVICE);
		cmdParameter.setApiDescription("unlockDevice");
		cmdParameter.setMacAddr(device.getMacAddr());

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdUnlockDevice(cmdParameter);

		LogSendResult(result, "unlockDevice");
	}

	/**
	 * 发送 CMD_NetLib_SetNetworkIp
	 */
	public void setNetworkIp() {
		CmdSetNetworkIpParameter cmdParameter = new CmdSetNetworkIpParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_NETWORK_IP);
		// Unlike the other commands, the content here is computed from the phone's current
		// connectivity, read through the application instance.
		cmdParameter.setApiDescription("setPhoneIp");

		// 获取网络连接状态
		boolean hasNetwork = AppUtil.isNetworkConnected(MApplication.getInstance());
		// Three outcomes: connected over Wi-Fi sends type WIFI plus the phone's IP address;
		// connected by other means sends MOBILE with no IP set; no connection sends NO_NETWORK.
		// Only the Wi-Fi branch fills the phone IP.
		if (hasNetwork) {
			// 获取网络连接方式
			boolean isWIFI = AppUtil.isWifiConnected(MApplication.getInstance());
			// 如果是WIFI环境下
			if (isWIFI) {
				cmdParameter.setNetworkType(NetworkLibConstants.NetworkType.WIFI);
				cmdParameter.setPhoneIp(AppUtil.getPhoneIpAddress());
			} else {
				// 非WIFI环境
				cmdParameter.setNetworkType(NetworkLibConstants.NetworkType.MOBILE);
			}
		} else {
			// 无网络连接
			cmdParameter.setNetworkType(NetworkLibConstants.NetworkType.NO_NETWORK);
		}

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSetNetworkIp(cmdParameter);

		LogSendResult(result, "setPhoneIp");
	}

	/**
	 * 发送 CMD_NetLib_Y24A_SetPhoneSleep
	 */
	public void setPhoneSleep(int appPause) {
		CmdSetPhoneSleepParameter cmdParameter = new CmdSetPhoneSleepParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_PHONE_SLEEP);
		cmdParameter.setApiDescription("setSleepMode");

		// 0：APP正常唤醒 1：APP睡眠/挂后台
		cmdParameter.setAppPause(appPause);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdSetPhoneSleep(cmdParameter);

		LogSendResult(result, "setSleepMode");
	}

	/**
	 * 发送 CMD_NetLib_QueryCurrentEnergy
	 */
	public void queryDeviceCurrentEnergy(String mac) {
		// Empty MAC means no query and no log line.
		if (StringUtil.isEmpty(mac)) {
			return;
		}
		CmdQueryCurrentEnergyParameter cmdParameter = new CmdQueryCurrentEnergyParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_QUERY_CURRENT_ENERGY);
		cmdParameter.setApiDescription("QueryCurrentEnergy");
		cmdParameter.setMacAddr(mac);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdQueryDeviceCurrentEnergy(cmdParameter);

		LogSendResult(result, "QueryCurrentEnergy");
	}

	/**
	 * Sends the same set-device-status command as controlDevice, with the level fixed to OPEN
	 * instead of a caller-chosen brightness.
	 */
	public void restartRouter(Device device, int index) {
		if (device == null) {
			return;
		}
		CmdControlDeviceParameter cmdParameter = new CmdControlDeviceParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_SET_DEVICE_STATUS);
		cmdParameter.setApiDescription("setBright");
		cmdParameter.setMacAddr(device.getMacAddr());
		// This pin index is overwritten a few lines below, so the index argument does not reach
		// the library; for example, index 2 still goes out as pin 0.
		cmdParameter.setPinIndex(index);
		cmdParameter.setBrightLevel(NetworkLibConstants.BrightLevel.OPEN);
		// 通道参数一直为0
		cmdParameter.setPinIndex(0);

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdControlDevice(cmdParameter);

		// Logged as "setBright", so log lines from this method look the same as those from
		// controlDevice.
		LogSendResult(result, "setBright");
	}

	/**
	 * Logs both outcomes at warning level with the flag as prefix; on failure the exception from
	 * the result is appended by string concatenation, so a missing exception prints as "null".
	 */
	public void LogSendResult(CmdCommonSendResult result, String flag) {
		if (result.isResult()) {
			Log.w("NetLibApi", flag + " send Success");
		} else {
			Log.w("NetLibApi", flag + " send Failed:" + result.getException());
		}
	}

	/**
	 * Overload that carries Wi-Fi credentials and a wait time in seconds, all forwarded unchanged
	 * apart from the SSID conversion below.
	 */
	public void searchDevice(String ssid, String password, int time) {
		try {
			CmdSearchDeviceParameter cmdParameter = new CmdSearchDeviceParameter();
			cmdParameter.setApiID(ApiCmdID.API_ID_SEARCH_DEVICE);
			cmdParameter.setApiDescription("searchDevice");
			// The SSID is encoded with the platform default charset and then decoded as UTF-8
			// before being set; a null ssid throws a NullPointerException here, which the catch
			// below does not handle.
			cmdParameter.setUtf8OfSSID(new String(ssid.getBytes(), "utf-8"));
			cmdParameter.setPassword(password);
			cmdParameter.setWaitSeconds(time);

			CmdCommonSendResult result = NetworkLibApi.getInstance()
					.cmdSearchDevice(cmdParameter);
			LogSendResult(result, "searchDevice");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carries no fields beyond the API id and description, so it does not name which search to
	 * stop.
	 */
	public void stopSearchDevice() {
		CmdStopSearchDeviceParameter cmdParameter = new CmdStopSearchDeviceParameter();
		cmdParameter.setApiID(ApiCmdID.API_ID_STOP_SEARCH_DEVICE);
		cmdParameter.setApiDescription("stopSearchDevice");

		CmdCommonSendResult result = NetworkLibApi.getInstance()
				.cmdStopSearchDevice(cmdParameter);
		LogSendResult(result, "stopSearchDevice");
	}

}
