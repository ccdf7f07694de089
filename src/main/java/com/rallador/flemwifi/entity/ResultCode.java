/*
 * Maps numeric result codes from requests to localized error messages drawn from the app's string
 * resources.
 */
package com.rallador.flemwifi.entity;

import android.content.Context;

import com.rallador.flemwifi.R;

public class ResultCode {
    public static final int EXCEPTION = 1;
    /**
     * Codes are not contiguous: 13 has no constant, and none falls between 1 and 10.
     */
    public static final int USERNAME_EXIST = 10;
    public static final int EMAIL_NOT_EXIST = 11;
    public static final int USERNAME_OR_PASSWORD_ERROR = 12;
    public static final int AUTH_CODE_ERROR = 14;
    public static final int UPLOAD_IMAGE_ERROR = 15;
    public static final int USERNAME_OR_MAC_ERROR = 16;

    /**
     * Looks up the message for errorCode through the context's resources; any code without a case,
     * such as 13 or 0, gets no message text.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        // The empty default is what unmatched codes return, since no default branch replaces it.
        String res = "";
        switch (errorCode) {
            // EXCEPTION shows the request-timeout text.
            case EXCEPTION:
                res = context.getResources().getString(R.string.tip_request_timeout);
                break;
            case USERNAME_EXIST:
                res = context.getResources().getString(R.string.tip_username_exist);
                break;
            case EMAIL_NOT_EXIST:
                res = context.getResources().getString(R.string.tip_email_not_exist);
                break;
            case USERNAME_OR_PASSWORD_ERROR:
                res = context.getResources().getString(R.string.tip_username_or_password_error);
                break;
            case AUTH_CODE_ERROR:
                res = context.getResources().getString(R.string.tip_auth_code_error);
                break;
            case UPLOAD_IMAGE_ERROR:
                res = context.getResources().getString(R.string.tip_upload_img_error);
                break;
            case USERNAME_OR_MAC_ERROR:
                res = context.getResources().getString(R.string.tip_username_or_mac_not_exist);
                break;
        }
        return res;
    }
}
