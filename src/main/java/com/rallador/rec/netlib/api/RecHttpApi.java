/*
 * Wraps a cloud HTTP account, feedback and device service. Each method builds a parameter map with
 * the shared access key and, for most calls, the remembered username and MD5-hashed password, then
 * hands it to this instance's HttpUtils as a GET, POST, upload or download. login and
 * changePassword store credentials in instance fields only after the server's JSON reports
 * success, and push them to NetworkLibApi. Methods that read those fields therefore need a
 * successful login earlier on the same instance. getWIFIDeviceList and deleteDevice likewise
 * mirror a successful server result into NetworkLibApi before calling back.
 */
package com.rallador.rec.netlib.api;

import android.util.Log;

import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiDescription;
import com.rallador.rec.netlib.param.CmdAddDevicesChild;
import com.rallador.rec.netlib.param.CmdAddDevicesParameter;
import com.rallador.rec.netlib.param.CmdDeleteDeviceParameter;
import com.rallador.rec.netlib.param.CmdSetUseramePasswordParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.util.CommonUtils;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.netlib.util.HttpUtils.DownLoadFileCallback;
import com.rallador.rec.netlib.util.HttpUtils.HttpCallback;
import com.rallador.rec.netlib.util.ParseUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http接口（登录、注册、获取设备列表、设备重命名、修改设备图片、删除设备、下载App文件，上下传图片等）
 */

public final class RecHttpApi {
    private static final String TAG = "RecHttpApi";
    private static RecHttpApi instance;
    /**
     * Read once, when the class loads, from the system property "rec.http.domain", falling back to
     * the built-in default; every endpoint path begins with "/", so the domain should carry no
     * trailing slash.
     */
    private static String HTTP_DOMAIN = System.getProperty("rec.http.domain", "https://cloud.example");
    /**
     * Sent as "accessKey" by every request that builds a parameter map; checkAppVersion and the
     * two download methods send no key.
     */
    private final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    /**
     * Sent only by login, as "appType".
     */
    private final int APP_TYPE = 1;
    /**
     * Stays null until a login succeeds on this instance; every later authenticated call reads it
     * as "username".
     */
    private String currentUsername;
    /**
     * Holds the plain password as the caller typed it; each request hashes it again with encodeMD5
     * rather than storing the hash.
     */
    private String currentPassword;

    private HttpUtils httpUtils;

    /**
     * Each instance owns its own HttpUtils and credential fields, so an instance built here does
     * not see credentials set through the getInstance one.
     */
    public RecHttpApi() {
        httpUtils = new HttpUtils();
    }

    /**
     * Lazily creates one shared instance on first call and returns that same object afterwards.
     */
    public static RecHttpApi getInstance() {
        if (instance == null) {
            instance = new RecHttpApi();
        }
        return instance;
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @param country
     * @param appVersion
     */
    public void login(final String username, final String password, String country, String appVersion, String appName, final HttpCallback callback) {

        // Only the password is hashed before sending; the stored fields are not touched until the
        // server answers with success.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        param.put("password",CommonUtils.encodeMD5(password));
        param.put("appType", APP_TYPE);
        param.put("appName", appName);
        param.put("appVersion", appVersion);
        param.put("country", country);
        // Always sent as an empty string on login.
        param.put("token", "");
        // The wrapper callback lets this class inspect the reply and update state before the
        // caller's callback sees it.
        httpUtils.post(HTTP_DOMAIN + "/api/account/login", param,new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty reply skips all state updates, but the caller still receives it
                    // through onSuccess below.
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject =new JSONObject(data);
                        boolean success =jsonObject.optBoolean("success");
                        if(success){
                            // The fields are set before the parameter object is built, because the
                            // next lines read them back.
                            currentUsername = username;
                            currentPassword = password;
                            //设置用户名，密码
                            CmdSetUseramePasswordParameter param =new CmdSetUseramePasswordParameter();
                            param.setApiID(ApiCmdID.API_ID_CMD_SET_USERNAME_PASSWORD);
                            param.setApiDescription(ApiDescription.API_ID_CMD_SET_USERNAME_PASSWORD);
                            param.setUserName(currentUsername);
                            param.setPassword(CommonUtils.encodeMD5(currentPassword));
                            // The result is only logged; a failed push to NetworkLibApi changes
                            // neither the stored credentials nor what the caller receives.
                            CmdCommonSendResult result= NetworkLibApi.getInstance().cmdSetUsernamePassword(param);
                            if(result.isResult()){
                                Log.w(TAG,"setUserNamePassword send Success");
                            }else{
                                Log.w(TAG,"setUserNamePassword send Failed:"+result.getException());
                            }
                        }
                    }
                }catch (JSONException e){
                    // A malformed reply is only printed, and control still falls through to
                    // onSuccess.
                    e.printStackTrace();;
                }
                // The caller always gets the raw reply on success, whether or not the server
                // reported success, so the caller must check the "success" flag itself.
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     */
    public void register(final String username, final String password, String email, HttpCallback callback) {

        // Registration leaves currentUsername and currentPassword untouched, so a separate login
        // is still needed before authenticated calls.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        param.put("password", CommonUtils.encodeMD5(password));
        param.put("email", email);
        httpUtils.post(HTTP_DOMAIN + "/api/account/signup", param, callback);
    }

    /**
     * 忘记密码,请求密码重置
     *
     * @param username
     * @param callback
     */
    public void forgetPassword(String username, HttpCallback callback) {

        // Only the username is sent; no stored credentials are needed.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/forget", param, callback);

    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public void changePassword(String oldPassword, final String newPassword, final HttpCallback callback) {

        // The username comes from the stored field, so this call needs an earlier successful
        // login; the password keys here use underscores, unlike "newPassword" in resetPassword.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("old_password", CommonUtils.encodeMD5(oldPassword));
        param.put("new_password", CommonUtils.encodeMD5(newPassword));
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/change", param, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject =new JSONObject(data);
                        boolean success =jsonObject.optBoolean("success");
                        if(success){
                            // Only the password field changes; the username pushed to
                            // NetworkLibApi is the one stored at login.
                            currentPassword = newPassword;
                            //设置用户名，密码
                            CmdSetUseramePasswordParameter param =new CmdSetUseramePasswordParameter();
                            param.setApiID(ApiCmdID.API_ID_CMD_SET_USERNAME_PASSWORD);
                            param.setApiDescription(ApiDescription.API_ID_CMD_SET_USERNAME_PASSWORD);
                            param.setUserName(currentUsername);
                            param.setPassword(CommonUtils.encodeMD5(currentPassword));
                            CmdCommonSendResult result= NetworkLibApi.getInstance().cmdSetUsernamePassword(param);
                            if(result.isResult()){
                                Log.w(TAG,"setUserNamePassword send Success");
                            }else{
                                Log.w(TAG,"setUserNamePassword send Failed:"+result.getException());
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * 重制密码
     *
     * @param macAddr
     * @param resetPassword
     * @param callback
     */
    public void resetPassword(String macAddr, String username, String resetPassword, HttpCallback callback) {

        // The username is passed in rather than read from the stored field, so this works without
        // a login.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        // A non-empty address loses its colons and is upper-cased, so "aa:bb:cc:dd:ee:0f" is sent
        // as "AABBCCDDEE0F"; an empty value is sent as given.
        param.put("macAddress", CommonUtils.isEmpty(macAddr) ? macAddr : macAddr.replaceAll(":", "").toUpperCase());
        param.put("newPassword", CommonUtils.encodeMD5(resetPassword));
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/reset", param, callback);

    }

    /**
     * 添加反馈记录
     *
     * @param feedback
     */
    public void addFeedback(String feedback, HttpCallback callback) {

        // Authenticated with the stored credentials; before a login succeeds, the username is
        // null.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("content", feedback);
        httpUtils.post(HTTP_DOMAIN + "/api/feedback/add", param, callback);

    }

    /**
     * 删除反馈记录
     *
     * @param id
     */
    public void deleteFeedback(String id, HttpCallback callback) {

        // The feedback id is sent as the string the caller gives.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("id", id);
        httpUtils.post(HTTP_DOMAIN + "/api/feedback/delete", param, callback);

    }

    /**
     * 获取反馈记录
     */
    public void getFeedback(HttpCallback callback) {

        // Uses GET, with the same credential set as the feedback POST calls.
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        httpUtils.get(HTTP_DOMAIN + "/api/feedback/list", param, callback);

    }

    /**
     * 获取设备列表
     *
     * @param callback
     */
    public void getWIFIDeviceList(final HttpCallback callback) {

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        // The wrapper both syncs the device list into NetworkLibApi and replaces the reply the
        // caller sees.
        httpUtils.get(HTTP_DOMAIN + "/api/device/wifi/list", param, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject =new JSONObject(data);
                        boolean success =jsonObject.optBoolean("success");
                        if(success){
                          // The full reply is parsed into device entries, which are pushed with
                          // cmdAddDevices before the caller is notified.
                          List<CmdAddDevicesChild>  childList =ParseUtil.parseWIFIDevices(data);
                            //添加设备数据
                          CmdAddDevicesParameter param =new CmdAddDevicesParameter();
                            param.setApiID(ApiCmdID.API_ID_CMD_ADD_DEVICES);
                            param.setApiDescription(ApiDescription.API_ID_CMD_ADD_DEVICES);
                            param.setList(childList);
                            CmdCommonSendResult result=NetworkLibApi.getInstance().cmdAddDevices(param);
                            if(result.isResult()){
                                Log.w(TAG,"AddDevices send Success");
                            }else{
                                Log.w(TAG,"AddDevices send Failed:"+result.getException());
                            }

                            //过滤出的Json
                            String finalJson =ParseUtil.filterWIFIDevices(data);
                            callback.onSuccess(finalJson);
                        }else{
                            // A reply whose "success" flag is false is passed through unchanged,
                            // without syncing any devices.
                            callback.onSuccess(data);
                        }
                    } else {
                        callback.onSuccess(data);
                    }
                }catch (JSONException e){
                    e.printStackTrace();;
                    // Unlike login and deleteDevice, a parse failure here is reported through
                    // onError instead of onSuccess.
                    callback.onError(e.getMessage());
                }

            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });

    }

    /**
     * 更新设备
     */
    public void editDevice(final String macAddr, String deviceType, String companyCode, String authCode, String deviceName,
                           String deviceName2, String imageName, String imageName2, int orderNumber, long lastOperation, int type, HttpCallback callback) {

        // The optional name and image arguments are sent as empty strings when empty, so those
        // keys are always present; the MAC address is sent exactly as given, without the
        // normalisation used in resetPassword.
        Map<String, Object> param = new HashMap<>();

        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("companyCode", companyCode);
        param.put("authCode", authCode);
        param.put("deviceType", deviceType);
        param.put("deviceName", CommonUtils.isEmpty(deviceName) ? "" : deviceName);
        param.put("deviceName2", CommonUtils.isEmpty(deviceName2) ? "" : deviceName2);
        param.put("imageName", CommonUtils.isEmpty(imageName) ? "" : imageName);
        param.put("imageName2", CommonUtils.isEmpty(imageName2) ? "" : imageName2);
        param.put("orderNumber", orderNumber);
        param.put("lastOperation", lastOperation);
        param.put("type", type);
        httpUtils.post(HTTP_DOMAIN + "/api/device/wifi/edit", param, callback);
    }

    /**
     * 删除设备
     *
     * @param macAddr
     * @param companyCode
     * @param lastOperation
     * @param callback
     */
    public void deleteDevice(final String macAddr, String companyCode, long lastOperation, HttpCallback callback) {

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("companyCode", companyCode);
        param.put("lastOperation", lastOperation);
        // macAddr is final so the wrapper can tell NetworkLibApi which device to drop after the
        // server confirms.
        httpUtils.post(HTTP_DOMAIN + "/api/device/wifi/delete", param, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject =new JSONObject(data);
                        boolean success =jsonObject.optBoolean("success");
                        // NetworkLibApi is told to delete the device only after the server's reply
                        // says success.
                        if(success){
                          CmdDeleteDeviceParameter param =new CmdDeleteDeviceParameter();
                            param.setApiID(ApiCmdID.API_ID_CMD_DELETE_DEVICE);
                            param.setApiDescription(ApiDescription.API_ID_CMD_DELETE_DEVICE);
                            param.setMacAddr(macAddr);
                            CmdCommonSendResult result=NetworkLibApi.getInstance().cmdDeleteDevice(param);
                            if(result.isResult()){
                                Log.w(TAG,"deleteDevice send Success");
                            }else{
                                Log.w(TAG,"deleteDevice send Failed:"+result.getException());
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();;
                }
                // The raw reply always reaches the caller, even when the JSON could not be parsed.
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });

    }

    /**
     * 下载图片
     *
     * @param imageName
     * @param filePath
     */
    public void downloadImage(String imageName, String filePath, HttpCallback callback) {

        // A zero-length file is treated as a leftover and deleted, so it is downloaded again.
        File file = new File(filePath, imageName);
        if (file.exists()) {
            if (file.length() == 0) {
                file.delete();
            }
        }
        // When a non-empty file already exists, no request is made and the callback is never
        // invoked.
        if (!file.exists()) {
            httpUtils.downLoadImage(HTTP_DOMAIN + "/UploadedFile/" + imageName, file, callback);
        }

    }

    /**
     * 上传图片
     *
     * @param imageName
     * @param filePath
     */
    public void uploadImage(String imageName, String filePath, HttpCallback callback) {

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("imageName", imageName);
        // The upload runs only when the name is non-empty and the file exists; otherwise the
        // caller gets onError with the name in the message.
        if (!CommonUtils.isEmpty(imageName)) {
            File file = new File(filePath, imageName);
            if (file.exists()) {
                // return keeps the onError below from also firing after a started upload.
                httpUtils.uploadImage(HTTP_DOMAIN + "/device/image/upload", param, imageName, file, callback);
                return;
            }
        }
        callback.onError("No image file: " + imageName);
    }

    /**
     * 获取最新24小时能源使用情况
     *
     * @param macAddr
     * @param callback
     */
    public void getLatest24HoursEnergy(String macAddr, HttpCallback callback) {

        // getOffset is taken at the current instant, so daylight saving is included; dividing
        // milliseconds by 60000 gives minutes, for example -12600000 ms gives -210.
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        int offsetMinutes = timeZone.getOffset(new Date().getTime()) / (1000 * 60);
        // Integer division truncates toward zero, so -210 minutes gives -3 hours and a remainder
        // of -30; Math.abs below turns that into "GMT-3:30".
        int offset = offsetMinutes / 60;
        // Whole hours as "GMT+2"; a zone with minutes keeps them, as "GMT+5:30".
        String offsetInfo = "GMT" + (offset >= 0 ? "+" + offset : offset)
                + (offsetMinutes % 60 != 0 ? ":" + Math.abs(offsetMinutes % 60) : "");

        Map<String, Object> param = new HashMap<>();

        // Credentials come from the stored fields, so a login must have succeeded first.
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("timeZone", offsetInfo);
        httpUtils.get(HTTP_DOMAIN + "/api/device/watt", param, callback);

    }

    /**
     * 获取最新30天能源使用情况
     *
     * @param macAddr
     * @param callback
     */
    public void getLatest30DaysEnergy(String macAddr, HttpCallback callback) {

        // Same offset calculation as the 24-hour query; a zone of UTC-8 gives -480 minutes, -8
        // hours and no remainder, so "GMT-8".
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        int offsetMinutes = timeZone.getOffset(new Date().getTime()) / (1000 * 60);
        int offset = offsetMinutes / 60;
        // Whole hours as "GMT+2"; a zone with minutes keeps them, as "GMT+5:30".
        String offsetInfo = "GMT" + (offset >= 0 ? "+" + offset : offset)
                + (offsetMinutes % 60 != 0 ? ":" + Math.abs(offsetMinutes % 60) : "");

        Map<String, Object> param = new HashMap<>();

        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("timeZone", offsetInfo);
        // The day count is fixed at 30 and sent as an integer.
        param.put("days",30);
        httpUtils.get(HTTP_DOMAIN + "/api/device/energy/day", param, callback);

    }

    /**
     * 获取最新12个月能源使用情况
     *
     * @param macAddr
     * @param callback
     */
    public void getLatestOneYearEnergy(String macAddr, HttpCallback callback) {

        // Same offset text as the other energy queries; only the endpoint differs, and no day
        // count is sent.
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        int offsetMinutes = timeZone.getOffset(new Date().getTime()) / (1000 * 60);
        int offset = offsetMinutes / 60;
        // Whole hours as "GMT+2"; a zone with minutes keeps them, as "GMT+5:30".
        String offsetInfo = "GMT" + (offset >= 0 ? "+" + offset : offset)
                + (offsetMinutes % 60 != 0 ? ":" + Math.abs(offsetMinutes % 60) : "");

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("timeZone", offsetInfo);
        httpUtils.get(HTTP_DOMAIN + "/api/device/energy/month", param, callback);
    }

    /**
     * 获取App最新版本信息
     *
     * @param appName
     * @param callback
     */
    public void checkAppVersion(String appName, HttpCallback callback) {
        // No parameters and no credentials are sent; an appName of "rec" requests
        // "/files/rec-version.json".
        httpUtils.get(HTTP_DOMAIN + "/files/" + appName + "-version.json", null, callback);
    }

    /**
     * 下载App文件
     *
     * @param appName
     * @param appVersion
     * @param callback
     */
    public void downloadAppFile(String appName, String appVersion, String newFileName, String savePath, DownLoadFileCallback callback) {

        // An appName of "rec" with appVersion "1.2" downloads "/files/rec-1.2.apk".
        String downloadUrl = HTTP_DOMAIN + "/files/" + appName + "-" + appVersion + ".apk";
        File file = new File(savePath);
        if (!file.exists()) {
            // The target directory is created first, so the download has somewhere to write.
            file.mkdirs();
        }
        // Without a new name, the name is taken from the URL by CommonUtils.getFilename.
        String saveName = CommonUtils.isEmpty(newFileName) ? CommonUtils.getFilename(downloadUrl) : newFileName;
        File saveFile = new File(savePath + "/" + saveName);
        if (saveFile.exists()) {
            // Any earlier file of that name is removed before the download starts, so old content
            // is never mixed with the new file.
            saveFile.delete();
        }

        httpUtils.downloadFile(downloadUrl, saveFile, callback);

    }

}
