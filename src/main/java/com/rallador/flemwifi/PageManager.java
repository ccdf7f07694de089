/*
 * Static helpers that build explicit Intents for the app's screens and start them from the calling
 * Activity. Three private builders keep the shared extras the same everywhere: pushIntent adds a
 * mac and pin index, deviceIntent adds a Device and pin index, and timerIntent adds an int
 * operation type to a deviceIntent aimed at EditTimerActivity. Methods that take a requestCode use
 * startActivityForResult, so the result reaches the caller's onActivityResult with that same code.
 */
package com.rallador.flemwifi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.ui.AboutUsActivity;
import com.rallador.flemwifi.ui.AddDeviceActivity;
import com.rallador.flemwifi.ui.AddFeedbackActivity;
import com.rallador.flemwifi.ui.BuyActivity;
import com.rallador.flemwifi.ui.CropImageActivity;
import com.rallador.flemwifi.ui.EditCountDownActivity;
import com.rallador.flemwifi.ui.EditSocketActivity;
import com.rallador.flemwifi.ui.EditTimerActivity;
import com.rallador.flemwifi.ui.EnergyMainActivity;
import com.rallador.flemwifi.ui.FeedbackActivity;
import com.rallador.flemwifi.ui.ForgetPasswordActivity;
import com.rallador.flemwifi.ui.HelpActivity;
import com.rallador.flemwifi.ui.LoginActivity;
import com.rallador.flemwifi.ui.MainActivity;
import com.rallador.flemwifi.ui.ModifyPasswordActivity;
import com.rallador.flemwifi.ui.PushRecordActivity;
import com.rallador.flemwifi.ui.ResetPasswordByMacActivity;
import com.rallador.flemwifi.ui.RouterDetailActivity;
import com.rallador.flemwifi.ui.SettingActivity;
import com.rallador.flemwifi.ui.SignupActivity;
import com.rallador.flemwifi.ui.SocketDetailActivity;
import com.rallador.flemwifi.ui.SocketMainActivity;

import static com.rallador.flemwifi.Constant.INTENT_EXTRA_KEY.*;

/**
 * Opens the screens of the app. Each method puts exactly the extras its target reads, under the
 * keys of Constant.INTENT_EXTRA_KEY. Note that "flag" is an int for SocketMain and EditTimer but a
 * boolean for EditCountDown.
 */
public final class PageManager {

    /**
     * No extras are sent, so the logout flag that logoutLoginAct sets is absent here.
     */
    public static void startLoginAct(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Built by pushIntent, so LoginActivity reads the mac and pin index under the same keys as
     * MainActivity and PushRecordActivity.
     */
    public static void startLoginActWithParam(Activity activity, String mac, int pinIndex) {
        activity.startActivity(pushIntent(activity, LoginActivity.class, mac, pinIndex));
    }

    /**
     * Opens login without auto-login and closes every other screen of the task, so Back does not
     * return to the logged-out pages.
     */
    public static void logoutLoginAct(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Stored as a boolean true, so the receiver must read it with getBooleanExtra.
        intent.putExtra(PARAM_KEY_LOGOUT_FLAG, true);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which
        // is why both flags are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void startMainAct(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * MainActivity opens the push records of this pin once it is shown.
     */
    public static void startMainActWithParam(Activity activity, String mac, int pinIndex) {
        activity.startActivity(pushIntent(activity, MainActivity.class, mac, pinIndex));
    }

    public static void startSignupAct(Activity activity) {
        activity.startActivity(new Intent(activity, SignupActivity.class));
    }

    /**
     * The result carries the username under "user".
     */
    public static void startForgetPasswordAct(Activity activity, int requestCode) {
        // The requestCode is handed back unchanged in onActivityResult, so the caller can tell
        // this result apart from the others it starts.
        activity.startActivityForResult(new Intent(activity, ForgetPasswordActivity.class), requestCode);
    }

    /**
     * The result carries a boolean "flag" (true when reset) and the username under "user".
     */
    public static void startChangePasswordByMacAct(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ResetPasswordByMacActivity.class), requestCode);
    }

    public static void startChangePasswordAct(Activity activity) {
        activity.startActivity(new Intent(activity, ModifyPasswordActivity.class));
    }

    public static void startSettingAct(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static void startPushRecordAct(Activity activity, String mac, int pinIndex) {
        activity.startActivity(pushIntent(activity, PushRecordActivity.class, mac, pinIndex));
    }

    public static void startHelpAct(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    public static void startAboutAct(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    public static void startBuyAct(Activity activity) {
        activity.startActivity(new Intent(activity, BuyActivity.class));
    }

    public static void startFeedbackAct(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * No extras go out; the caller matches the returning result by requestCode.
     */
    public static void startAddDeviceAct(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddDeviceActivity.class), requestCode);
    }

    public static void startAddFeedbackAct(Activity activity) {
        activity.startActivity(new Intent(activity, AddFeedbackActivity.class));
    }

    /**
     * classificationType: 1 socket, 2 switch, 3 America socket, 4 router.
     */
    public static void startSocketMainAct(Activity activity, int classificationType) {
        Intent intent = new Intent(activity, SocketMainActivity.class);
        // Stored as an int, so a receiver reading it with getBooleanExtra would get only its
        // default value.
        intent.putExtra(PARAM_KEY_FLAG, classificationType);
        activity.startActivity(intent);
    }

    /**
     * Opens on the first tab; SocketDetailActivity's int "flag" is left out.
     */
    public static void startSocketDetailAct(Activity activity, Device device, int pinIndex) {
        activity.startActivity(deviceIntent(activity, SocketDetailActivity.class, device, pinIndex));
    }

    public static void startRouterDetailAct(Activity activity, Device device) {
        // Only the Device is sent, with no pin index, because this screen handles the router as a
        // whole.
        activity.startActivity(new Intent(activity, RouterDetailActivity.class).putExtra(PARAM_KEY_OBJ, device));
    }

    public static void startEditSocketAct(Activity activity, Device device, int pinIndex) {
        activity.startActivity(deviceIntent(activity, EditSocketActivity.class, device, pinIndex));
    }

    public static void startEnergyMainAct(Activity activity, Device device) {
        activity.startActivity(new Intent(activity, EnergyMainActivity.class).putExtra(PARAM_KEY_OBJ, device));
    }

    /**
     * The result holds a Bundle under "obj" with the cropped square Bitmap under "bitmap".
     */
    public static void startCropImageAct(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        // A Uri is Parcelable, so it travels as an extra as it is.
        intent.putExtra(PARAM_KEY_URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAddAlarmAct(Activity activity, Device device, int pinIndex) {
        // The add and edit timer methods differ only in the operation type passed to timerIntent
        // and, for edit, in the slot and Timer extras.
        activity.startActivity(timerIntent(activity, device, pinIndex, EditTimerActivity.ADD_ALARM));
    }

    public static void startAddAntiTheftAct(Activity activity, Device device, int pinIndex) {
        activity.startActivity(timerIntent(activity, device, pinIndex, EditTimerActivity.ADD_ANTITHEFT));
    }

    /**
     * useNum is the device's slot index of the timer.
     */
    public static void startEditAlarmAct(Activity activity, Device device, int pinIndex, int useNum, Timer timer) {
        // An edit intent is the add intent plus the slot index and the Timer being changed.
        Intent intent = timerIntent(activity, device, pinIndex, EditTimerActivity.EDIT_ALARM);
        intent.putExtra(PARAM_KEY_USE_NUM, useNum);
        intent.putExtra(PARAM_KEY_TIMER, timer);
        activity.startActivity(intent);
    }

    public static void startEditAntiTheftAct(Activity activity, Device device, int pinIndex, int useNum, Timer timer) {
        Intent intent = timerIntent(activity, device, pinIndex, EditTimerActivity.EDIT_ANTITHEFT);
        intent.putExtra(PARAM_KEY_USE_NUM, useNum);
        intent.putExtra(PARAM_KEY_TIMER, timer);
        activity.startActivity(intent);
    }

    public static void startAddCountDownAct(Activity activity, Device device, int pinIndex) {
        Intent intent = deviceIntent(activity, EditCountDownActivity.class, device, pinIndex);
        // true selects adding a new countdown; startEditCountDownAct sends false and the existing
        // CountDown instead.
        intent.putExtra(PARAM_KEY_FLAG, true);
        activity.startActivity(intent);
    }

    /**
     * useNum is not read by EditCountDownActivity (a pin has one countdown), so it is not sent.
     */
    public static void startEditCountDownAct(Activity activity, Device device, int pinIndex, int useNum,
            CountDown countDown) {
        Intent intent = deviceIntent(activity, EditCountDownActivity.class, device, pinIndex);
        intent.putExtra(PARAM_KEY_FLAG, false);
        // The CountDown goes under the timer key, the same key EditTimerActivity reads its Timer
        // from.
        intent.putExtra(PARAM_KEY_TIMER, countDown);
        activity.startActivity(intent);
    }

    /**
     * Shared by login, main and push-record so all three receive the mac and pin index in one
     * layout.
     */
    private static Intent pushIntent(Activity activity, Class<?> target, String mac, int pinIndex) {
        Intent intent = new Intent(activity, target);
        intent.putExtra(PARAM_KEY_MAC, mac);
        intent.putExtra(PARAM_KEY_PIN_INDEX, pinIndex);
        return intent;
    }

    /**
     * Base intent for every screen that works on one pin of a device; timerIntent builds on it.
     */
    private static Intent deviceIntent(Activity activity, Class<?> target, Device device, int pinIndex) {
        Intent intent = new Intent(activity, target);
        intent.putExtra(PARAM_KEY_OBJ, device);
        intent.putExtra(PARAM_KEY_PIN_INDEX, pinIndex);
        return intent;
    }

    /**
     * operationType is one of EditTimerActivity's ADD_ALARM, ADD_ANTITHEFT, EDIT_ALARM or
     * EDIT_ANTITHEFT constants, sent under the int flag key.
     */
    private static Intent timerIntent(Activity activity, Device device, int pinIndex, int operationType) {
        Intent intent = deviceIntent(activity, EditTimerActivity.class, device, pinIndex);
        intent.putExtra(PARAM_KEY_FLAG, operationType);
        return intent;
    }
}
