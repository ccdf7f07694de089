/*
 * Receives result objects from the device network library and applies them to the in-memory device
 * cache, the local database and the UI. Most handlers share one pattern: find the cached Device by
 * MAC address, copy the TCP/UDP online flags and lock status, merge the command-specific data,
 * write the device back with DeviceCache.updateDevice, then call every listener of the matching
 * kind held by UIListenerMananger. A search result goes further: it creates and stores unknown
 * devices and issues follow-up lock, info and status requests through NetLibApi, whose replies
 * return to the other handlers here. Device event pushes become PushRecord rows, and local ones
 * also raise a system notification. A single shared instance holds the DAOs, the preference helper
 * and a counter for notification request codes.
 */
package com.rallador.flemwifi.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.EnergyParameter;
import com.rallador.flemwifi.entity.Operation;
import com.rallador.flemwifi.entity.PushRecord;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.ui.listener.AlarmDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.CountDownDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.flemwifi.ui.listener.DeviceResetFactorySettingListener;
import com.rallador.flemwifi.ui.listener.FindDeviceListener;
import com.rallador.flemwifi.ui.listener.PushFlagListener;
import com.rallador.flemwifi.ui.listener.PushRecordChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.result.CmdAnalysisPushMsgResult;
import com.rallador.rec.netlib.result.CmdCommonResult;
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
import com.rallador.rec.netlib.result.CmdSetCountDownResult;
import com.rallador.rec.netlib.result.CmdSetPushFlagResult;
import com.rallador.rec.netlib.result.DeviceAlarmInfo;
import com.rallador.rec.netlib.result.DeviceAntiTheftInfo;
import com.rallador.rec.netlib.result.DeviceCountDownInfo;
import com.rallador.rec.netlib.result.PushStatus;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：NetLibResultHandler<br>
 * 功能：SDK结果处理类
 */
public class NetLibResultHandler {
    /**
     * Incremented for each notification built in handleCmdAnalysisPushMsgCallback so that every
     * PendingIntent gets its own request code; otherwise Android would treat intents with the same
     * action as one PendingIntent and FLAG_UPDATE_CURRENT would overwrite the mac and index extras
     * of earlier notifications.
     */
    private int requestCode = 0;

    /**
     * DAOs are created once per handler and reused by every call; handleQueryDeviceInfo is the
     * only place that builds its own DeviceDao instead.
     */
    private DeviceDao deviceDao = new DeviceDao();
    private DeviceImageDao imageDao = new DeviceImageDao();
    private PushRecordDao pushRecordDao = new PushRecordDao();

    /**
     * Preference helper read for the push on/off flag that gates all three push-message handlers,
     * and written with the push token on register and unregister.
     */
    private PreferenceUtil ps;

    private static NetLibResultHandler instance;

    /**
     * Lazily creates the shared handler on first call with no synchronization, so the first call
     * must come after MApplication has an instance, because the constructor reads its context.
     */
    public static NetLibResultHandler getInstance() {
        if (instance == null) {
            instance = new NetLibResultHandler();
        }
        return instance;
    }

    /**
     * Private so the single instance from getInstance is the only one; the preferences are bound
     * to the application context, not to any caller's context.
     */
    private NetLibResultHandler() {
        ps = new PreferenceUtil(MApplication.getInstance()
                .getApplicationContext());
    }

    /** 处理扫描设备 */
    public void handleSearchDevice(CmdSearchDeviceResult result) {
        // A null result returns before any listener runs, so neither device-data nor find
        // listeners hear about it.
        if (result == null) {
            return;
        }

        // On a timeout no device is touched, but both listener loops below still run, which lets
        // find listeners end a search through onFindDevice(true).
        if (!result.isTimeout()) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            // An unknown MAC gets a new Device with default names chosen by type code, is marked
            // new and as a create operation, and is written to the database before any other field
            // is filled.
            if (device == null) {
                device = new Device();
                device.setDeviceType(result.getDeviceType());
                // Type code "CF" takes the router default name only; every other type gets both
                // socket default names, the second one used by the second outlet.
                if("CF".equals(device.getDeviceType())) {
                    // 路由器
                    device.setDeviceName(MApplication.getInstance().getString(
                            R.string.label_default_router_name));
                } else {
                    // 插座
                    device.setDeviceName(MApplication.getInstance().getString(
                            R.string.label_default_socket_name));
                    // Stored separately so two-pin devices can show a name for each pin.
                    device.setDeviceName2(MApplication.getInstance().getString(
                            R.string.label_default_socket_name2));
                }
                device.setMacAddr(result.getMacAddr());
                // 1 marks a device first seen in this search; the block below relies on it to
                // decide whether to add the device to the cache.
                device.setIsNewDevice(1);
                device.setOperationType(Operation.TYPE_CREATE);

                // 保存到数据库
                deviceDao.synchUpSuccess(device);
            } else {
                // A known device is reset to 0 unless it is still flagged 1, so a device found as
                // new in an earlier search keeps that flag until something else clears it.
                if (device.getIsNewDevice() != 1) {
                    device.setIsNewDevice(0);
                }
            }
            // These fields are refreshed on every non-timeout result, for new and known devices
            // alike, and the type is set again because the result is taken as current.
            device.setCompanyCode(result.getCompanyCode());
            device.setAuthCode(result.getAuthCode());
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            device.setDeviceType(result.getDeviceType());

            // Only devices flagged new are added to the cache; known ones are already there since
            // getDevice found them.
            if (device.getIsNewDevice() == 1) {
                DeviceCache.getInstance().addDevice(device);
            }

            // 锁定设备
            NetLibApi.getInstance().lockDevice(device);
            // 获取设备信息
            NetLibApi.getInstance().getDeviceInfo(device);
            // Type "D2" has its status queried for pin 0 and pin 1; every other type only for pin
            // 0. The requests go out after the lock and info requests, and their replies arrive in
            // handleQueryDeviceStatus.
            if("D2".equals(device.getDeviceType())) {
                // 查询状态
                NetLibApi.getInstance().getDeviceStatus(device, 0);
                NetLibApi.getInstance().getDeviceStatus(device, 1);
            } else {
                // 查询状态
                NetLibApi.getInstance().getDeviceStatus(device, 0);
            }
        }

        // Device-data listeners are told a search result came in even when it was a timeout, so
        // lists redraw from the cache.
        for (DeviceDataChangeUIListener l : UIListenerMananger.getInstance()
                .getDeviceDataChangeListeners()) {
            l.notifyDeviceData(ApiCmdID.API_ID_SEARCH_DEVICE);
        }

        // The boolean tells find listeners whether this result was the search timing out rather
        // than a found device.
        for (FindDeviceListener l : UIListenerMananger.getInstance()
                .getFindListeners()) {
            l.onFindDevice(result.isTimeout());
        }
    }

    /** 处理加锁设备 */
    public void handleLockDeviceResult(CmdLockDeviceResult result) {
        // Results for MACs not in the cache are ignored, and no listener is notified for a lock
        // reply.
        if (result == null) {
            return;
        }

        // Only the connection and lock fields change here.
        Device device = DeviceCache.getInstance()
                .getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);

            DeviceCache.getInstance().updateDevice(device);
        }
    }

    /** 控制设备 */
    public void handleControlDevice(CmdDeviceStatusResult result) {
        // Control replies carry the same status layout as a status query, so the same cache update
        // and GET_DEVICE_STATUS notification are used.
        handleQueryDeviceStatus(result);
    }

    /** 查询设备状态 */
    public void handleQueryDeviceStatus(CmdDeviceStatusResult result) {
        // A null result returns without notifying listeners; an unknown MAC still notifies them.
        if (result == null) {
            return;
        }

        Device device = DeviceCache.getInstance()
                .getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);

            // Index of the outlet the status belongs to; it is checked against both per-pin arrays
            // before being used.
            int pinIndex = result.getPinIndex();
            // Defaults to off; for types other than "D8" a brightness level equal to neither CLOSE
            // nor OPEN leaves the pin reported as off.
            boolean openState = false;

            // 设置开关开关
            if ("D8".equals(device.getDeviceType())) {
                // 当前亮度
                int duty = result.getBrightLevel();
                // 开关
                int open = duty & 0x80;
                // For "D8" the brightness byte packs the on/off flag in bit 7 and the level in
                // bits 0-6: 0xC5 (197) gives open = 0x80, so on, and progress 0x45 = 69; 0x32 (50)
                // gives off with progress 50.
                openState = (open == 0) ? false : true;
                // 当前进度
                int dutyProgress = duty & 0x7F;
                // 保存亮度进度
                device.setDimmerProgress(dutyProgress);
            } else {
                // Other types report a plain level that is compared with the library's CLOSE and
                // OPEN constants.
                if (result.getBrightLevel() == NetworkLibConstants.BrightLevel.CLOSE) {
                    openState = false;
                } else if (result.getBrightLevel() == NetworkLibConstants.BrightLevel.OPEN) {
                    openState = true;
                }
            }

            // 设置开关状态
            if (pinIndex >= 0 && pinIndex < device.getOpenState().length) {
                // Writes into the device's own array, so the change is visible before
                // updateDevice; an out-of-range pin index changes nothing.
                device.getOpenState()[pinIndex] = openState;
            }

            // 更新为false
            if (pinIndex >= 0 && pinIndex < device.getIsWaitForSwitch().length) {
                // Clears the pending-switch flag for that pin, since a status reply is taken as
                // the end of a switch in progress.
                device.getIsWaitForSwitch()[pinIndex] = false;
            }

            // Writes the changed device back to the cache after both arrays are updated.
            DeviceCache.getInstance().updateDevice(device);
        }

        // Listeners are told GET_DEVICE_STATUS for queries, control replies and status reports
        // alike, because all three come through here.
        for (DeviceDataChangeUIListener l : UIListenerMananger.getInstance()
                .getDeviceDataChangeListeners()) {
            l.notifyDeviceData(ApiCmdID.API_ID_GET_DEVICE_STATUS);
        }
    }

    /** 设备状态变化上报 */
    public void handleDeviceStatusReport(CmdDeviceStatusResult result) {
        // 状态变化上报，与查询设备状态的处理是一致的
        handleQueryDeviceStatus(result);
    }

    /** 查询设备IP */
    public void handleQueryDeviceIp(CmdGetDeviceIpResult result) {
        // A null result returns silently; an unknown MAC still notifies listeners.
        if (result == null) {
            return;
        }

        Device device = DeviceCache.getInstance()
                .getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);
            // The raw address from the result is converted with AppUtil.formatIp before it is
            // stored.
            device.setIp(AppUtil.formatIp(result.getIpAddr()));

            DeviceCache.getInstance().updateDevice(device);
        }

        for (DeviceDataChangeUIListener l : UIListenerMananger.getInstance()
                .getDeviceDataChangeListeners()) {
            l.notifyDeviceData(ApiCmdID.API_ID_GET_IP_ADDR);
        }
    }

    /** 在线状态变化上报 */
    public void handleOnlineChangeReport(CmdOnlineStatusResult result) {
        // A null result returns silently; otherwise listeners run even when the MAC is not cached.
        if (result == null) {
            return;
        }

        Device device = DeviceCache.getInstance()
                .getDevice(result.getMacAddr());
        // Updates connection and lock fields only.
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);

            DeviceCache.getInstance().updateDevice(device);
        }

        for (DeviceDataChangeUIListener l : UIListenerMananger.getInstance()
                .getDeviceDataChangeListeners()) {
            l.notifyDeviceData(ApiCmdID.API_ID_REPORT_ONLINE_CHANGE);
        }
    }

    /** 查询设备信息 */
    public void handleQueryDeviceInfo(CmdDeviceInfoResult result) {
        // A null result returns without notifying listeners.
        if (result == null) {
            return;
        }

        Device device = DeviceCache.getInstance()
                .getDevice(result.getMacAddr());
        if (device != null) {
            device.setTcpOnline(result.isTcpOnline());
            device.setUdpOnline(result.isUdpOnline());
            device.setLockStatus(result.isbLocked() ? 1 : 0);

            // 设置当前固件版本号
            device.setCurrentVersion(result.getSwVersion());

            // Each entry carries its own pin index; entries whose pin is outside the device's
            // pushOpenState array are skipped, and pins missing from the list keep their old
            // state.
            List<PushStatus> statusList = result.getPushFlag();
            if (statusList != null && statusList.size() > 0) {
                boolean[] pushOpenState = device.getPushOpenState();
                for (int i = 0; i < statusList.size(); i++) {
                    int statusPin = statusList.get(i).getPinIndex();
                    // Guards against pins the device array has no slot for, e.g. pin 2 on a
                    // two-slot array.
                    if (statusPin < 0 || statusPin >= pushOpenState.length) {
                        continue;
                    }
                    pushOpenState[statusPin] = (statusList
                            .get(i).getPushStatus() == NetworkLibConstants.PushStatus.OPEN);
                }
                // The array was changed in place, but setting it again keeps the cached object
                // consistent.
                device.setPushOpenState(pushOpenState);
            }

            String name = result.getDeviceName();
            // The reported name is taken only when no name is set yet, so a name chosen by the
            // user or the search defaults is never overwritten; e.g. "Plug" gives "Plug" and
            // "Plug2".
            if (StringUtil.isEmpty(device.getDeviceName())) {
                device.setDeviceName(name);
                device.setDeviceName2(name + "2");
                // Persists the new names right away, because the cache update below does not write
                // to the database.
                new DeviceDao().updateDevice(device);
            }

            DeviceCache.getInstance().updateDevice(device);
        }

        // Listeners are notified even when the MAC is not cached.
        for (DeviceDataChangeUIListener l : UIListenerMananger.getInstance()
                .getDeviceDataChangeListeners()) {
            l.notifyDeviceData(ApiCmdID.API_ID_GET_DEVICE_INFO);
        }

    }

    /** 查询定时器结果 */
    public void handleQueryAlarm(CmdGetAlarmResult result) {
        // The alarm listeners below run whether or not the result is null.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                // Built fresh, so the device's alarm list is always replaced, with an empty list
                // when the result has no data.
                List<Timer> tList = new ArrayList<Timer>();

                int pinIndex = result.getPinIndex();
                List<DeviceAlarmInfo> alarmList = result.getData();
                if (alarmList != null && alarmList.size() > 0) {
                    for (DeviceAlarmInfo alarmResult : alarmList) {
                        if (alarmResult != null) {
                            Timer t = new Timer();

                            t.setIndex(alarmResult.getIndex());
                            // Every timer takes the pin index of the whole result, since one reply
                            // covers one pin.
                            t.setPinIndex(pinIndex);
                            t.setRepeat(alarmResult.getRepeat());
                            t.setbActivated(alarmResult.getbActivated());
                            t.setStartHour(alarmResult.getStartHour());
                            t.setStartMinute(alarmResult.getStartMinute());
                            t.setStopHour(alarmResult.getStopHour());
                            t.setStopMinute(alarmResult.getStopMinute());
                            tList.add(t);
                        }
                    }
                }

                // Replaces any earlier list for all pins, not just for this pin.
                device.setAlarmList(tList);

                DeviceCache.getInstance().updateDevice(device);
            }
        }

        // queryAlarm carries no data; listeners read the refreshed list from the cache.
        for (AlarmDataChangeUIListener l : UIListenerMananger.getInstance()
                .getAlarmListeners()) {
            l.queryAlarm();
        }
    }

    /** 设置定时器结果 */
    public void handleSetAlarm(CmdSetAlarmResult result) {
        // Unlike the query handler, listeners run only for a non-null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                DeviceCache.getInstance().updateDevice(device);
            }

            // Passes the MAC and the library's result code so each listener can match its own
            // request.
            for (AlarmDataChangeUIListener l : UIListenerMananger.getInstance()
                    .getAlarmListeners()) {
                l.setAlarm(result.getMacAddr(), result.getResult());
            }
        }
    }

    /** 处理查询防盗结果 */
    public void handleQueryAntiTheft(CmdGetAntiTheftResult result) {
        // The anti-theft listeners below run even for a null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                // Anti-theft entries are held as Timer objects, the same type the alarm list uses.
                List<Timer> asList = new ArrayList<Timer>();

                int pinIndex = result.getPinIndex();
                List<DeviceAntiTheftInfo> antiTheftList = result.getData();
                if (antiTheftList != null && antiTheftList.size() > 0) {
                    for (DeviceAntiTheftInfo antiTheftResult : antiTheftList) {
                        if (antiTheftResult != null) {
                            Timer at = new Timer();

                            at.setIndex(antiTheftResult.getIndex());
                            // All entries take the pin index of the whole result.
                            at.setPinIndex(pinIndex);
                            at.setRepeat(antiTheftResult.getRepeat());
                            at.setbActivated(antiTheftResult.getbActivated());
                            at.setStartHour(antiTheftResult.getStartHour());
                            at.setStartMinute(antiTheftResult.getStartMinute());
                            at.setStopHour(antiTheftResult.getStopHour());
                            at.setStopMinute(antiTheftResult.getStopMinute());
                            asList.add(at);
                        }
                    }
                }

                device.setAntiTheftList(asList);

                DeviceCache.getInstance().updateDevice(device);
            }
        }

        // Listeners read the new list from the cache.
        for (AntiTheftDataChangeUIListener l : UIListenerMananger
                .getInstance().getAntiTheftListeners()) {
            l.queryAntiTheft();
        }
    }

    /** 处理设置防盗结果 */
    public void handleSetAntiTheft(CmdCommonResult result) {
        // Listeners run only for a non-null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                DeviceCache.getInstance().updateDevice(device);
            }

            // Passes MAC and result code to every anti-theft listener.
            for (AntiTheftDataChangeUIListener l : UIListenerMananger
                    .getInstance().getAntiTheftListeners()) {
                l.setAntiTheft(result.getMacAddr(), result.getResult());
            }
        }
    }

    /** 处理查询延时结果 */
    public void handleQueryCountDown(CmdGetCountDownResult result) {
        // Count-down listeners below run even for a null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                // Fresh list, so the device's count-down list is replaced, and emptied when there
                // is no data.
                List<CountDown> cdList = new ArrayList<CountDown>();

                int pinIndex = result.getPinIndex();
                List<DeviceCountDownInfo> countDownList = result.getData();
                if (countDownList != null && countDownList.size() > 0) {
                    for (DeviceCountDownInfo countDownResult : countDownList) {
                        if (countDownResult != null) {
                            CountDown cd = new CountDown();

                            // The index is narrowed to a byte, so only values from -128 to 127
                            // survive unchanged.
                            cd.setNum((byte) countDownResult.getIndex());
                            cd.setRepeat(countDownResult.getRepeat());
                            cd.setActivated(countDownResult.getbActivated());
                            cd.setStopTime(countDownResult.getCountdownTime());
                            // The brightness level reported for the entry is stored as the state
                            // the count-down will set.
                            cd.setOpenState(countDownResult.getBrightLevel());
                            cd.setPinIndex(pinIndex);

                            cdList.add(cd);
                        }
                    }
                }

                // Replaces the whole list, as in the alarm handler.
                device.setCountDownList(cdList);

                DeviceCache.getInstance().updateDevice(device);
            }
        }

        // queryCountDown carries no data; listeners read from the cache.
        for (CountDownDataChangeUIListener l : UIListenerMananger
                .getInstance().getCountDownListeners()) {
            l.queryCountDown();
        }
    }

    /** 处理设置延时器结果 */
    public void handleSetCountDownResult(CmdSetCountDownResult result) {
        // Listeners run only for a non-null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                DeviceCache.getInstance().updateDevice(device);
            }

            // Passes MAC and result code to every count-down listener.
            for (CountDownDataChangeUIListener l : UIListenerMananger
                    .getInstance().getCountDownListeners()) {
                l.setCountDown(result.getMacAddr(), result.getResult());
            }
        }
    }

    /** 处理设置推送状态结果 */
    public void handleSetPushFlag(CmdSetPushFlagResult result) {
        // Listeners run only for a non-null result, and even when the MAC is not cached.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                boolean[] pushOpenState = device.getPushOpenState();
                // Any status other than the library's OPEN constant counts as off.
                boolean status = (result.getPushStatus() == NetworkLibConstants.PushStatus.OPEN) ? true : false;
                int pushPin = result.getPinIndex();
                // An out-of-range pin leaves the array unchanged, but the device is still written
                // back below.
                if (pushPin >= 0 && pushPin < pushOpenState.length) {
                    pushOpenState[pushPin] = status;
                }
                device.setPushOpenState(pushOpenState);

                DeviceCache.getInstance().updateDevice(device);
            }
            // Only the MAC is passed; listeners read the new flags from the cache.
            for (PushFlagListener l : UIListenerMananger.getInstance()
                    .getPushListeners()) {
                l.setPush(result.getMacAddr());
            }
        }
    }

    /** 处理恢复出厂设置结果 */
    public void handleResetFactorySettingResult(
            CmdResetFactorySettingResult result) {
        // Listeners run only for a non-null result; an unknown MAC still reaches them.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                DeviceCache.getInstance().updateDevice(device);
            }
            // Passes MAC and result code; nothing here removes the device from cache or database.
            for (DeviceResetFactorySettingListener l : UIListenerMananger
                    .getInstance().getResetFactoryListeners()) {
                l.onResetFactorySetting(result.getMacAddr(), result.getResult());
            }
        }
    }

    /** 处理固件版本获取结果 */
    public void handleGetFirmwareVersionResult(
            CmdGetFirmwareVersionResult result) {
        // Nothing in the cache changes; the version and download URL go straight to listeners.
        if (result != null) {
            String mac = result.getMacAddr();
            String latestFirmwareVersion = result.getSwVersion();
            String firmwareUrl = result.getSwUrl();

            // Each listener receives the MAC, the latest version string and the firmware URL from
            // the result.
            for (DeviceGetFirmwareVersionUIListener l : UIListenerMananger
                    .getInstance().getFirmwareVersionListeners()) {
                l.onGetFirmwareVersion(mac, latestFirmwareVersion, firmwareUrl);
            }
        }
    }

    /** 处理固件升级结果 */
    public void handleFirmwareUpgradeResult(CmdFirmwareUpgradeResult result) {
        // A null result reaches no listener.
        if (result != null) {
            for (DeviceFirmwareUpgradeUIListener l : UIListenerMananger
                    .getInstance().getFirmwareUpgradeListeners()) {
                // Result SUCCESSED reports success with the progress value;
                // RESULT_FIRMWARE_UPGRADING is split by progress into failed or still upgrading;
                // any other result code reaches no listener.
                if (result.getResult() == NetworkLibConstants.ResultCode.RESULT_SUCCESSED) {
                    // 升级成功
                    l.firmwareUpgradeSuccess(result.getMacAddr(),
                            result.getProcess());
                } else if (result.getResult() == NetworkLibConstants.FirmwareUpgrade.RESULT_FIRMWARE_UPGRADING) {
                    // 升级失败
                    if (result.getProcess() == NetworkLibConstants.FirmwareUpgrade.PROGRESS_FIRMWARE_FAILED) {
                        // A failure is signalled as an upgrading result whose progress equals
                        // PROGRESS_FIRMWARE_FAILED.
                        l.firmwareUpgradeFailed(result.getMacAddr());
                    } else {
                        // 升级过程中
                        l.firmwareUpgrading(result.getMacAddr());
                    }
                }
            }
        }
    }

    /** 通知绑定端口异常 */
    public void handleExceptionResult(CmdExceptionResult result) {
        // Only the PORT_BOUND exception is acted on; every other exception ID is ignored.
        if (result != null && result.getExceptionId() == NetworkLibConstants.ExceptionCode.PORT_BOUND) {
            // 发送广播，通知绑定端口
            Intent intent = new Intent(
                    "com.rallador.rec.sdk.demo.ui.receiver.action.PORT_BIND");
            // A broadcast with this action lets any registered receiver react to the port problem.
            MApplication.getInstance().sendBroadcast(intent);
        }
    }

    /** 处理读取能耗信息命令响应结果 */
    public void handleCmdQueryEnergyResult(CmdQueryCurrentEnergyResult result) {
        // Listeners run only for a non-null result.
        if (result != null) {
            Device device = DeviceCache.getInstance().getDevice(
                    result.getMacAddr());
            if (device != null) {
                device.setTcpOnline(result.isTcpOnline());
                device.setUdpOnline(result.isUdpOnline());
                device.setLockStatus(result.isbLocked() ? 1 : 0);

                // A new EnergyParameter replaces the old one, so no field is carried over from an
                // earlier reading.
                EnergyParameter energy = new EnergyParameter();
                energy.setCurrent(result.getCurrent());
                energy.setEnergy(result.getEnergy());
                energy.setFrequent(result.getFrequent());
                energy.setPF(result.getPF());
                energy.setPower(result.getPower());
                energy.setVoltage(result.getVoltage());

                device.setEnergy(energy);

                DeviceCache.getInstance().updateDevice(device);
            }

            // Listeners read the reading from the cache after being told QUERY_CURRENT_ENERGY.
            for (DeviceDataChangeUIListener l : UIListenerMananger
                    .getInstance().getDeviceDataChangeListeners()) {
                l.notifyDeviceData(ApiCmdID.API_ID_QUERY_CURRENT_ENERGY);
            }
        }
    }

    /** 处理本地设备推送消息 */
    public void handleCmdAnalysisPushMsgCallback(CmdAnalysisPushMsgResult result) {
        // With push turned off in preferences the message is dropped with no record and no
        // notification.
        if (ps.getPushFlag()) {
            String mac = result.getMacAddr();
            if (StringUtil.isEmpty(mac)) {
                return;
            }

            // Turns the event type and first data value into a PushRecord event code; see
            // parseEventType.
            int type = parseEventType(result.getEventType(),
                    result.getEventData1());

            // The event flag is used as the pin index of the record and of the notification
            // intent.
            int pinIndex = result.getEventFlag();

            NotificationManager mManager = (NotificationManager) MApplication
                    .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            XGNotifaction xGNotifaction = MApplication.getInstance()
                    .getxGNotifaction();
            // The same ID serves as the system notification ID and as the record's push ID;
            // Android replaces a shown notification that has the same ID.
            int pushId = xGNotifaction.getNotifyId();
            Notification notification = null;

            if (!StringUtil.isEmpty(mac)) {
                // The device is looked up in the database, not the cache, so events for devices
                // not stored produce no record and no notification.
                Device device = deviceDao.getByMac(mac);
                if (device != null) {
                    long time = result.getEventTime();

                    PushRecord record = new PushRecord();
                    record.setMac(mac);
                    record.setCmd(type);
                    record.setPushTime(time);
                    record.setPushId(pushId);
                    record.setPosition(pinIndex);
                    // Records are keyed by MAC, pin and event time; a repeat of the same event
                    // updates the stored row instead of adding a second one.
                    PushRecord r = pushRecordDao.getPushRecord(mac, pinIndex,
                            time);
                    // A first-seen event is inserted with the notification ID set above.
                    if (r == null) {
                        pushRecordDao.addPushRecord(record);
                    } else {
                        // For a repeat only type and push ID change; the updatePushRecord flag is
                        // passed as true.
                        r.setCmd(type);
                        r.setPushId(pushId);

                        pushRecordDao.updatePushRecord(r, true);
                    }

                    // Tapping the notification broadcasts this action with the device MAC and pin
                    // as extras.
                    Intent intent = new Intent(
                            "com.qq.xg.receiver.action.PUSH");
                    intent.putExtra("mac", mac);
                    intent.putExtra("index", pinIndex);

                    // requestCode++ gives each PendingIntent a distinct code so the extras of one
                    // notification are not replaced by a later one.
                    PendingIntent pIntent = PendingIntent.getBroadcast(
                            MApplication.getInstance().getApplicationContext(),
                            requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // The builder uses the application as context, so no activity has to be alive.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            MApplication.getInstance());

                    // Title is the app name and text comes from MApplication.getNotifyContent;
                    // Color.alpha(0) evaluates to 0 for the accent colour.
                    notification = builder
                            .setContentTitle(
                                    MApplication.getInstance().getResources()
                                            .getString(R.string.app_name))
                            .setContentText(MApplication.getInstance().getNotifyContent())
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setSmallIcon(R.drawable.small_icon)
                            .setColor(Color.alpha(0))
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(MApplication
                                            .getInstance().getResources(),
                                            R.drawable.icon))
                            .setContentIntent(pIntent).build();
                }

                // 通过通知管理器来发起通知
                if (notification != null) {
                    // Skipped when the device is not in the database, because no notification was
                    // built.
                    mManager.notify(pushId, notification);
                }

                // Push-record listeners are told about the MAC and pin whether or not the device
                // is stored.
                for (PushRecordChangeUIListener l : UIListenerMananger
                        .getInstance().getPushRecordListeners()) {
                    l.notifyPushRecord(mac, pinIndex);
                }
            }
        }
    }

    /** 处理云端消息推送消息 */
    public void handleCmdPushMsgReport(CmdPushMsgResult result) {
        // Same push on/off gate and MAC check as the local handler.
        if (ps.getPushFlag()) {
            String mac = result.getMacAddr();
            if (StringUtil.isEmpty(mac)) {
                return;
            }

            int type = parseEventType(result.getEventType(),
                    result.getEventData1());

            int pinIndex = result.getEventFlag();

            // Cloud events for devices not in the database are dropped, and listeners are not
            // notified.
            Device device = deviceDao.getByMac(mac);
            if (device != null) {
                long time = result.getEventTime();

                PushRecord record = new PushRecord();
                record.setMac(mac);
                record.setCmd(type);
                record.setPushTime(time);
                // -1 marks a record that has no system notification of its own.
                record.setPushId(-1);
                record.setPosition(pinIndex);
                // Same MAC, pin and time key as the local handler.
                PushRecord r = pushRecordDao
                        .getPushRecord(mac, pinIndex, time);
                // An existing row is left as is, so a local notification ID already stored there
                // is kept.
                if (r == null) {
                    pushRecordDao.addPushRecord(record);
                }

                // Listeners are notified for new and repeated events alike.
                for (PushRecordChangeUIListener l : UIListenerMananger
                        .getInstance().getPushRecordListeners()) {
                    l.notifyPushRecord(mac, pinIndex);
                }
            }
        }
    }

    /** 处理云端推送反注册结果 */
    public void handlePushUnregisterResult(Context context, int errorCode) {
        // A null context returns before the token is touched.
        if (context == null) {
            return;
        }

        String text = "";
        // Error code 0 means success; only then is the stored token cleared.
        if (errorCode == 0) {
            text = "反注册成功";
            // Clearing the token lets later code tell that no registration is active.
            ps.setToken(null);
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.w("MessageReceiver", text);
    }

    /** 处理云端推送注册结果 */
    public void handlePushRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        // A null context or message returns before any token is stored.
        String text = "";
        if (context == null || message == null) {
            return;
        }
        // Error code 0 means the registration succeeded.
        if (errorCode == 0) {
            text = message + "注册成功";

            // 记录Token
            String token = message.getToken();
            // Token写入缓存中
            if (!StringUtil.isEmpty(token)) {
                // An empty token leaves the previously stored token in place.
                ps.setToken(token);
            }

            Log.w("MessageReceiver", "Token:" + token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }

    }

    /** 处理云端推送消息 */
    public void handleTextMessage(Context context, XGPushTextMessage message) {
        // 获取消息内容
        if (ps.getPushFlag()) {
            // The custom content must be JSON text; a parse failure is caught below and no
            // notification is shown.
            String customContent = message.getCustomContent();
            try {
                JSONObject jo = new JSONObject(customContent);
                // optString returns an empty string when the "data" key is missing, so a message
                // without it still produces a notification.
                String str = jo.optString("data");

                // The incoming message is shown again as a local notification titled with the app
                // name.
                XGLocalMessage l = new XGLocalMessage();
                l.setContent(message.getContent());
                l.setTitle(context.getString(R.string.app_name));
                // The custom content carries the "data" value and the message body, for whatever
                // opens the notification.
                HashMap hashMap = new HashMap();
                hashMap.put("data", str);
                hashMap.put("content", message.getContent());
                l.setCustomContent(hashMap);
                // Hands the notification to the push library to display.
                XGPushManager.addLocalNotification(context, l);
            } catch (JSONException e) {
                // Logged only; the message is dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析设备上报数据类型
     */
    private int parseEventType(int eventType, int eventValue) {
        // Returns 0 for any pair not matched below, e.g. event type 6, or type 4 with value 2.
        int type = 0;
        // Each event type maps value 1 and value 0 to an open/close pair; e.g. (1, 1) gives
        // EVENT_TIMER_OPEN and (4, 0) gives EVENT_DEVICE_CLOSE.
        if (eventType == 1) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_TIMER_OPEN;
            }
            if (eventValue == 0) {
                type = PushRecord.EVENT_TIMER_CLOSE;
            }
        }

        if (eventType == 2) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_COUNT_DOWN_OPEN;
            }
            if (eventValue == 0) {
                type = PushRecord.EVENT_COUNT_DOWN_CLOSE;
            }
        }

        if (eventType == 3) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_ANTI_THIEF_OPEN;
            }
            if (eventValue == 0) {
                type = PushRecord.EVENT_ANTI_THIEF_CLOSE;
            }
        }

        if (eventType == 4) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_DEVICE_OPEN;
            }
            if (eventValue == 0) {
                type = PushRecord.EVENT_DEVICE_CLOSE;
            }
        }

        if (eventType == 5) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_DEVICE_ONLINE;
            }
            if (eventValue == 0) {
                type = PushRecord.EVENT_DEVICE_OFFLINE;
            }
        }

        // Firmware events use 1 for success and 255 for failure, so (7, 0) falls through to 0.
        if (eventType == 7) {
            if (eventValue == 1) {
                type = PushRecord.EVENT_FIRMWARE_UPDATE_SUCCESS;
            }
            if (eventValue == 255) {
                type = PushRecord.EVENT_FIRMWARE_UPDATE_FAIL;
            }
        }
        // The checks never overlap, so at most one assignment takes effect.
        return type;
    }
}
