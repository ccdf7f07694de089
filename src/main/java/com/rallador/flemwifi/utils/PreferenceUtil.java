/*
 * Stores the app's login details and settings in Android SharedPreferences, opening files through
 * the Context given to the constructor. Most values go to a file named after the application name
 * from MApplication. Energy settings go to a file called "energy_setting", and the token goes to a
 * file called "FLEMWIFI". Every setter opens its file, edits one or two keys and commits right
 * away. Every getter reopens the file and supplies a fixed default, so an instance caches no
 * values and separate instances see the same data.
 */
package com.rallador.flemwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallador.flemwifi.MApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtil {

    /**
     * Used only to open preference files, and kept for the object's whole life.
     */
    private Context context;

    public PreferenceUtil(Context context) {
        this.context = context;
    }

    public void setAutoLogin(boolean b) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("autoLogin", b);
        // commit writes synchronously and its boolean result is ignored, so a failed write is not
        // reported to the caller.
        editor.commit();
    }

    public boolean getAutoLogin() {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        // Defaults to true, so auto-login counts as on until false has been stored.
        return sp.getBoolean("autoLogin", true);
    }

    public void setPushFlag(boolean openStatus) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pushStatus", openStatus);
        editor.commit();
    }

    public boolean getPushFlag() {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        // Unlike autoLogin, the push flag defaults to false when it has never been set.
        return sp.getBoolean("pushStatus", false);
    }

    public void setUsername(String username) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Passing null removes the key, because SharedPreferences treats a null string as a
        // removal; getUsername then returns null again.
        editor.putString("username", username);
        editor.commit();
    }

    public String getUsername() {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        return sp.getString("username", null);
    }

    /**
     * Stores the names as a JSON array of objects, each holding one "username" field, so
     * ["amy","bo"] becomes [{"username":"amy"},{"username":"bo"}]. A null or empty list writes
     * nothing, which leaves any previously saved list in place; this method cannot clear it.
     */
    public void setUsernameList(ArrayList<String> userList) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (userList != null && userList.size() > 0) {
            JSONArray json = new JSONArray();
            for (String name: userList) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("username", name);
                } catch (JSONException e) {
                    // The exception is only printed and the object is still appended, so the array
                    // keeps one entry per name.
                    e.printStackTrace();
                }
                json.put(jo);
            }
            editor.putString("username_list", json.toString());
            editor.commit();
        }
    }

    public ArrayList<String> getUsernameList() {
        ArrayList<String> userList = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        String jsonstr = sp.getString("username_list", null);
        // If no list is stored, or the stored string is empty, the result is an empty list rather
        // than null.
        if (!StringUtil.isEmpty(jsonstr)) {
            try {
                JSONArray arr = new JSONArray(jsonstr);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // optString gives an empty string for an element with no "username" field.
                        // An element that is not an object makes getJSONObject throw, which ends
                        // the loop and keeps the names read so far.
                        userList.add(arr.getJSONObject(i).optString("username"));
                    }
                }
            } catch (JSONException e) {
                // Malformed stored JSON is only logged, and the caller receives whatever names
                // were added before the failure.
                e.printStackTrace();
            }
        }
        return userList;
    }

    public void setPassword(String password) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public String getPassword() {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        return sp.getString("password", null);
    }

    public void setSsidPassword(String ssid, String ssidPassword) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The SSID itself is the key, in the same file as "username", "password", "autoLogin" and
        // "pushStatus". An SSID equal to one of those names therefore reads and overwrites that
        // entry.
        editor.putString(ssid, ssidPassword);
        editor.commit();
    }

    public String getSsidPassword(String ssid) {
        SharedPreferences sp = context.getSharedPreferences(
                MApplication.getInstance().getApplicationName(),
                Context.MODE_PRIVATE);
        // Returns null for an SSID that has never been saved.
        return sp.getString(ssid, null);
    }

    public void setEnergyPrice(float energyPrice, int unitPosition) {
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettingPreferences.edit();
        // Price and unit are written in a single commit, so through this method the two values
        // change together.
        editor.putFloat("energyPrice", energyPrice);
        editor.putInt("energyUnit", unitPosition);
        editor.commit();
    }

    public float getEnergyPrice() {
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting",
                Context.MODE_PRIVATE);
        // Both energy values default to 0 when they have never been set.
        return mSettingPreferences.getFloat("energyPrice", 0);
    }

    public int getEnergyUnit() {
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting",
                Context.MODE_PRIVATE);
        return mSettingPreferences.getInt("energyUnit", 0);
    }

    public void setToken(String token) {
        // Uses a fixed file name instead of the application name, so the token is stored apart
        // from the other account values and is read back only by getToken.
        SharedPreferences sp = context.getSharedPreferences("FLEMWIFI",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken() {
        SharedPreferences sp = context.getSharedPreferences("FLEMWIFI",
                Context.MODE_PRIVATE);
        return sp.getString("token", null);
    }
}
