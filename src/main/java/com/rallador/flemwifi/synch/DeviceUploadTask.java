/*
 * Sends one changed device to the server. start picks the request from the device's operation
 * type: create and update go to editDevice, delete goes to deleteDevice, and other types do
 * nothing. Each request is wrapped in a Runnable and queued on the shared single-thread
 * DeviceUploadThreadPool, so start returns before any network work. Only a JSON response whose
 * "success" field is true makes the DAO mark the device synchronised. Any other response, a parse
 * error or a reported error leaves the record untouched.
 */
package com.rallador.flemwifi.synch;

import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Operation;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：本地设备删除和更改同步到服务器
 */
public class DeviceUploadTask {

    private Device device = null;
    /**
     * Each task makes its own DeviceDao; the callbacks use it on whatever thread delivers the
     * response.
     */
    private DeviceDao deviceDao;

    public DeviceUploadTask(Device device) {
        this.device = device;
        deviceDao = new DeviceDao();
    }

    public void start() {
        // device must be non-null here, or reading its operation type throws.
        switch (device.getOperationType()) {
            case Operation.TYPE_CREATE:
                // Create and update send the same full edit request with all device fields.
                synchEditDevice(device);
                break;
            case Operation.TYPE_UPDATE:
                synchEditDevice(device);
                break;
            case Operation.TYPE_DELETE:
                synchDeleteDevice(device);
                break;
            default:
                break;
        }
    }

    /**
     * 更新设备信息到服务器
     * @param device
     */
    private void synchEditDevice(final Device device) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RecHttpApi.getInstance().editDevice(device.getMacAddr(), device.getDeviceType(), device.getCompanyCode(), device.getAuthCode(), device.getDeviceName(),
                        device.getDeviceName2(), device.getImageName(), device.getImageName2(), device.getOrderNumber(), 0L, 0, new  HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // Responses that StringUtil.isEmptyJson treats as empty are
                                    // ignored. optBoolean gives false when "success" is missing or
                                    // not true, so only an explicit true marks the device
                                    // synchronised.
                                    if (!StringUtil.isEmptyJson(response)) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        boolean isSyncSuccess = jsonObject.optBoolean("success");
                                        if (isSyncSuccess) {
                                            if (device != null){
                                                deviceDao.synchUpSuccess(device);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // Only the base handling runs; the device is not marked, so a
                                // failed edit leaves the DAO unchanged.
                                super.onError(msg);
                            }
                        });
            }
        };
        // The request is queued, not run here; requests from all tasks run one after another in
        // the order they were submitted.
        DeviceUploadThreadPool.getInstance().addTask(runnable);
    }

    /**
     * 删除设备信息到服务器
     * @param device
     */
    private void synchDeleteDevice(final Device device) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The delete request sends only the MAC address and company code. No onError is
                // overridden, so a failure runs only HttpCallback's own handling.
                RecHttpApi.getInstance().deleteDevice(device.getMacAddr(), device.getCompanyCode(), 0L, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (!StringUtil.isEmptyJson(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean isSyncSuccess = jsonObject.optBoolean("success");
                                if (isSyncSuccess) {
                                    if(device != null){
                                        // Deletes use the same synchUpSuccess call as edits.
                                        deviceDao.synchUpSuccess(device);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        DeviceUploadThreadPool.getInstance().addTask(runnable);
    }
}
