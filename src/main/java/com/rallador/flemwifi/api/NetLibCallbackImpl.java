/*
 * Receives every network-library callback and push-service event and forwards each one to the
 * object returned by NetLibResultHandler.getInstance(). That handler is looked up again on every
 * call and never cached here, so this class keeps no state and makes no decisions of its own. Most
 * callbacks pass their result object straight to one handler method. Some result types fan out to
 * different handlers depending on which callback delivered them. The three push-service methods
 * also pass along the Android Context they receive.
 */
package com.rallador.flemwifi.api;

import android.content.Context;

import com.rallador.rec.netlib.api.NetworkLibCallback;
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
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class NetLibCallbackImpl implements NetworkLibCallback{

	@Override
	public void onCmdExceptionReport(CmdExceptionResult result) {
		NetLibResultHandler.getInstance().handleExceptionResult(result);
	}

	@Override
	public void onCmdSearchDeviceCallback(CmdSearchDeviceResult result) {
		NetLibResultHandler.getInstance().handleSearchDevice(result);
	}

	@Override
	public void onCmdLockDeviceCallback(CmdLockDeviceResult result) {
		NetLibResultHandler.getInstance().handleLockDeviceResult(result);
	}

	/**
	 * Unsolicited online-status reports go to the same handler as replies to an explicit online
	 * query below. Because of that, the handler cannot tell the two apart by the method it was
	 * called from.
	 */
	@Override
	public void onCmdOnlineStatusReport(CmdOnlineStatusResult result) {
		NetLibResultHandler.getInstance().handleOnlineChangeReport(result);
	}

	/**
	 * A reply to an online-status query is routed to handleOnlineChangeReport, exactly like a
	 * pushed report.
	 */
	@Override
	public void onCmdGetOnlineCallback(CmdOnlineStatusResult result) {
		NetLibResultHandler.getInstance().handleOnlineChangeReport(result);

	}

	/**
	 * The same CmdDeviceStatusResult type arrives through three callbacks: a pushed report here, a
	 * query reply in onCmdGetDeviceStatusCallback and a control reply in
	 * onCmdControlDeviceCallback. Each has its own handler, so the callback, not the result type,
	 * decides how the status is processed.
	 */
	@Override
	public void onCmdDeviceStatusReport(CmdDeviceStatusResult result) {
		NetLibResultHandler.getInstance().handleDeviceStatusReport(result);
	}

	@Override
	public void onCmdGetDeviceStatusCallback(CmdDeviceStatusResult result) {
		NetLibResultHandler.getInstance().handleQueryDeviceStatus(result);
	}

	@Override
	public void onCmdGetDeviceIpCallback(CmdGetDeviceIpResult result) {
		NetLibResultHandler.getInstance().handleQueryDeviceIp(result);
	}

	@Override
	public void onCmdGetDeviceInfoCallback(CmdDeviceInfoResult result) {
		NetLibResultHandler.getInstance().handleQueryDeviceInfo(result);
	}

	/**
	 * A control command's reply carries a device-status result but goes to handleControlDevice,
	 * not to either status handler.
	 */
	@Override
	public void onCmdControlDeviceCallback(CmdDeviceStatusResult result) {
		NetLibResultHandler.getInstance().handleControlDevice(result);
	}

	@Override
	public void onCmdGetAlarmCallback(CmdGetAlarmResult result) {
		NetLibResultHandler.getInstance().handleQueryAlarm(result);
	}

	@Override
	public void onCmdSetAlarmCallback(CmdSetAlarmResult result) {
		NetLibResultHandler.getInstance().handleSetAlarm(result);
	}

	@Override
	public void onCmdDeleteAlarmCallback(CmdDeleteAlarmResult result) {

	}

	@Override
	public void onCmdGetAntiTheftCallback(CmdGetAntiTheftResult result) {
		NetLibResultHandler.getInstance().handleQueryAntiTheft(result);
	}

	@Override
	public void onCmdSetAntiTheftCallback(CmdSetAntiTheftResult result) {
		NetLibResultHandler.getInstance().handleSetAntiTheft(result);
	}

	@Override
	public void onCmdDeleteAntiTheftCallback(CmdDeleteAntiTheftResult result) {

	}

	@Override
	public void onCmdGetCountDownCallback(CmdGetCountDownResult result) {
		NetLibResultHandler.getInstance().handleQueryCountDown(result);
	}

	@Override
	public void onCmdSetCountDownCallback(CmdSetCountDownResult result) {
		NetLibResultHandler.getInstance().handleSetCountDownResult(result);
	}

	@Override
	public void onCmdDeleteCountDownCallback(CmdDeleteCountDownResult result) {

	}

	@Override
	public void onCmdSetPushMsgStatusCallback(CmdSetPushFlagResult result) {
		NetLibResultHandler.getInstance().handleSetPushFlag(result);
	}

	@Override
	public void onCmdResetFacotrySettingCallback(CmdResetFactorySettingResult result) {

		NetLibResultHandler.getInstance().handleResetFactorySettingResult(result);

	}

	@Override
	public void onCmdGetFirmwareVersionCallback(CmdGetFirmwareVersionResult result) {

		NetLibResultHandler.getInstance().handleGetFirmwareVersionResult(result);

	}

	@Override
	public void onCmdFirmwareUpgradeCallback(CmdFirmwareUpgradeResult result) {
		
		NetLibResultHandler.getInstance().handleFirmwareUpgradeResult(result);
		
	}

	@Override
	public void onCmdUnlockDeviceCallback(CmdUnlockDeviceResult result) {
		
	}

	@Override
	public void onCmdQueryCurrentEnergyCallback(CmdQueryCurrentEnergyResult result) {
		NetLibResultHandler.getInstance().handleCmdQueryEnergyResult(result);
	}

	/**
	 * Two separate push paths exist. A parsed push-message reply goes to
	 * handleCmdAnalysisPushMsgCallback, while an incoming push-message report goes to
	 * handleCmdPushMsgReport.
	 */
	@Override
	public void onCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result) {
		NetLibResultHandler.getInstance().handleCmdAnalysisPushMsgCallback(result);
	}

	@Override
	public void onCmdPushMsgReport(CmdPushMsgResult result) {
		NetLibResultHandler.getInstance().handleCmdPushMsgReport(result);
	}

	/**
	 * The push-service callbacks forward Context and errorCode unchanged, and interpreting
	 * errorCode is left to the handler.
	 */
	@Override
	public void onPushUnregisterResult(Context context, int errorCode) {
		NetLibResultHandler.getInstance().handlePushUnregisterResult(context,errorCode);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		NetLibResultHandler.getInstance().handleTextMessage(context,message);
	}

	/**
	 * The register result passes the XGPushRegisterResult on to the handler together with
	 * errorCode.
	 */
	@Override
	public void onPushRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		NetLibResultHandler.getInstance().handlePushRegisterResult(context,errorCode,message);
	}

}
