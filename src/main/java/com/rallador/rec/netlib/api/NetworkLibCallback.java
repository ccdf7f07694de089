/*
 * Declares the listener methods that deliver command results, unsolicited device reports and push
 * service events to the app. Most methods take one result type named after a command in
 * NetworkLibApi. The four Report methods carry status, online, exception and push-message data and
 * have no matching send method in NetworkLibApi. The last three take a Context and push library
 * types for registration, unregistration and text messages.
 */
package com.rallador.rec.netlib.api;

import android.content.Context;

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

public interface NetworkLibCallback {

	public void onCmdLockDeviceCallback(CmdLockDeviceResult result);

	/**
	 * Control replies use CmdDeviceStatusResult, the same type as status queries and status
	 * reports, so an implementation tells them apart only by which method is called.
	 */
	public void onCmdControlDeviceCallback(CmdDeviceStatusResult result);

	public void onCmdUnlockDeviceCallback(CmdUnlockDeviceResult result);

	public void onCmdGetDeviceInfoCallback(CmdDeviceInfoResult result);

	public void onCmdGetDeviceStatusCallback(CmdDeviceStatusResult result);

	/**
	 * Online-status query replies and onCmdOnlineStatusReport share the CmdOnlineStatusResult
	 * type.
	 */
	public void onCmdGetOnlineCallback(CmdOnlineStatusResult result);

	public void onCmdGetAlarmCallback(CmdGetAlarmResult result);

	public void onCmdSetAlarmCallback(CmdSetAlarmResult result);

	public void onCmdDeleteAlarmCallback(CmdDeleteAlarmResult result);

	public void onCmdGetAntiTheftCallback(CmdGetAntiTheftResult result);

	public void onCmdSetAntiTheftCallback(CmdSetAntiTheftResult result);

	public void onCmdDeleteAntiTheftCallback(CmdDeleteAntiTheftResult result);

	public void onCmdGetCountDownCallback(CmdGetCountDownResult result);

	public void onCmdSetCountDownCallback(CmdSetCountDownResult result);

	public void onCmdDeleteCountDownCallback(CmdDeleteCountDownResult result);

	public void onCmdSetPushMsgStatusCallback(CmdSetPushFlagResult result);

	/**
	 * Receives the result type for cmdAnalysisPushMsg, which is separate from the CmdPushMsgResult
	 * used by onCmdPushMsgReport.
	 */
	public void onCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result);
	
	public void onCmdGetFirmwareVersionCallback(CmdGetFirmwareVersionResult result);

	public void onCmdFirmwareUpgradeCallback(CmdFirmwareUpgradeResult result);
	
	public void onCmdGetDeviceIpCallback(CmdGetDeviceIpResult result);
	
	public void onCmdSearchDeviceCallback(CmdSearchDeviceResult result);
	
	public void onCmdResetFacotrySettingCallback(CmdResetFactorySettingResult result);
	
	public void onCmdQueryCurrentEnergyCallback(CmdQueryCurrentEnergyResult result);

	/**
	 * A report that arrives without a request but uses the same result type as status queries.
	 */
	public void onCmdDeviceStatusReport(CmdDeviceStatusResult result);
	
	public void onCmdOnlineStatusReport(CmdOnlineStatusResult result);
	
	public void onCmdExceptionReport(CmdExceptionResult result);
	
	public void onCmdPushMsgReport(CmdPushMsgResult result);
	
	/**
	 * Takes the XGPushRegisterResult type from the push library that NetworkLibApi.registerPush
	 * calls into, together with an error code.
	 */
	public void onPushRegisterResult(Context context, int errorCode, XGPushRegisterResult message);
	
	/**
	 * Unregistration receives only a context and an error code, with no result object.
	 */
	public void onPushUnregisterResult(Context context, int errorCode);

	/**
	 * Takes XGPushTextMessage from the push library, unlike the command and report methods, which
	 * use this library's own result types.
	 */
	public void onTextMessage(Context context, XGPushTextMessage message);
}
