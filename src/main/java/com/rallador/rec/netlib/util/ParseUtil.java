/*
 * Filters a JSON scan result of nearby WIFI devices in two ways. parseWIFIDevices builds
 * CmdAddDevicesChild objects, and filterWIFIDevices returns a trimmed JSON string. Both walk the
 * "list" array and keep only entries whose macAddress passes CommonUtils.isValidMac and whose
 * deviceType is not the RF type. Neither throws on malformed JSON: each prints the exception and
 * returns what it built up to that point.
 */
package com.rallador.rec.netlib.util;

import com.rallador.rec.netlib.constants.NetworkLibConstants;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiDeviceType;
import com.rallador.rec.netlib.param.CmdAddDevicesChild;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
    /**
     * 解析WIFI附近的设备
     * */
    public static List<CmdAddDevicesChild> parseWIFIDevices(String wifiList) {
        // Created first, so callers get an empty list rather than null when the input is empty or
        // cannot be parsed.
        List<CmdAddDevicesChild> wifiDevices = new ArrayList<>();
        try {
            if(!CommonUtils.isEmptyJson(wifiList)){
                JSONObject jBody = new JSONObject(wifiList);
                JSONArray jList = jBody.optJSONArray("list");
                if (jList != null) {
                    for(int i = 0;i<jList.length();i++) {
                        // getJSONObject throws if an element is not an object, which ends the loop
                        // and returns the devices collected before it.
                        JSONObject jo = jList.getJSONObject(i);
                        String macAddr = jo.optString("macAddress");
                        if (CommonUtils.isValidMac(macAddr)) {
                            // optString yields an empty string when deviceType is absent, so
                            // entries without a type are kept.
                            if (!ApiDeviceType.API_DEVICE_TYPE_RF.equals(jo.optString("deviceType"))) {
                                CmdAddDevicesChild device = new CmdAddDevicesChild();
                                device.setMacAddr(jo.optString("macAddress"));
                                // The company code is not read from the JSON; every device gets
                                // the library default.
                                device.setCompanyCode(NetworkLibConstants.DEFAULT_DEVICE_COMPANY_CODE);
                                device.setDeviceType(jo.optString("deviceType"));
                                device.setAuthCode(jo.optString("authCode"));
                                wifiDevices.add(device);
                            }

                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return wifiDevices;
    }


    /**
     * 解析WIFI附近的设备
     * */
    public static String filterWIFIDevices(String wifiList){
        boolean bSucess = false;
        int code = 0;
        JSONObject resultObj = new JSONObject();
        try {
            if(!CommonUtils.isEmptyJson(wifiList)) {
                JSONObject jBody = new JSONObject(wifiList);
                // optBoolean gives false when "success" is missing or not a boolean.
                bSucess = jBody.optBoolean("success");
                JSONArray jList = jBody.optJSONArray("list");
                if (jList != null) {
                    JSONArray listArr = new JSONArray();
                    for (int i = 0; i < jList.length(); i++) {
                        JSONObject jo = jList.getJSONObject(i);
                        String macAddr = jo.optString("macAddress");
                        if (CommonUtils.isValidMac(macAddr)) {
                            if (!ApiDeviceType.API_DEVICE_TYPE_RF.equals(jo.optString("deviceType"))) {
                                // The original entry is copied as-is, so all of its fields reach
                                // the output, not just the ones checked.
                                listArr.put(jo);
                            }

                        }
                    }
                    // The "list" key appears in the output only when the input had a "list" array.
                    resultObj.put("list",listArr);
                }
                    resultObj.put("success", bSucess);

                    // The has check keeps an absent code out of the output instead of writing
                    // optInt's default of 0.
                    if(jBody.has("code")){
                        code = jBody.optInt("code");
                        resultObj.put("code",code);
                    }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // When the input is empty, this returns "{}".
        return resultObj.toString();
    }
}
