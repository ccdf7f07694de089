package com.rallador.flemwifi.entity;

import android.content.Context;

import com.rallador.flemwifi.R;

public class ResultCode {
    public static final int EXCEPTION = 1;
    public static final int USERNAME_EXIST = 10;
    public static final int EMAIL_NOT_EXIST = 11;
    public static final int USERNAME_OR_PASSWORD_ERROR = 12;
    public static final int AUTH_CODE_ERROR = 14;
    public static final int UPLOAD_IMAGE_ERROR = 15;
    public static final int USERNAME_OR_MAC_ERROR = 16;

    /**
     * Maps a server result code to a localized message. Any code not listed here, such as 13,
     * gives an empty string rather than null.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        String res = "";
        switch (errorCode) {
            // The case labels are the literal values of the constants above, so renumbering a
            // constant without changing its case breaks the match. EXCEPTION shows the
            // request-timeout text.
            case 1:
                res = context.getResources().getString(R.string.tip_request_timeout);
                break;
            case 10:
                res = context.getResources().getString(R.string.tip_username_exist);
                break;
            case 11:
                res = context.getResources().getString(R.string.tip_email_not_exist);
                break;
            case 12:
                res = context.getResources().getString(R.string.tip_username_or_password_error);
                break;
            case 14:
                res = context.getResources().getString(R.string.tip_auth_code_error);
                break;
            case 15:
                res = context.getResources().getString(R.string.tip_upload_img_error);
                break;
            case 16:
                res = context.getResources().getString(R.string.tip_username_or_mac_not_exist);
                break;
        }
        return res;
    }
}
