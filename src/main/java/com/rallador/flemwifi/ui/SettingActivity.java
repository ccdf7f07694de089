/*
 * Shows the logged-in account name and offers a password change, logout, and a switch for push
 * notifications. The push checkbox is set from the stored flag before its listener is attached, so
 * that first setChecked does not register or unregister push. Logging out clears the saved
 * password, cancels all notifications, marks every unread push record read and unregisters push
 * before handing over to PageManager.logoutLoginAct.
 */
package com.rallador.flemwifi.ui;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.entity.PushRecord;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView btnChangePassword;

    private TextView tvAccount;

    private TextView tvLogout;

    private CheckBox pushCheckBox;

    /**
     * Supplies the username and push flag shown here, and logout clears the password stored in it.
     */
    private PreferenceUtil ps;

    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_setting);
        ps = new PreferenceUtil(this);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_setting);

        tvAccount = (TextView) findViewById(R.id.account);

        tvAccount.setText(ps.getUsername());

        btnChangePassword = (TextView) findViewById(R.id.label_change_password);
        btnChangePassword.setOnClickListener(this);

        tvLogout = (TextView) findViewById(R.id.tv_logout);
        tvLogout.setOnClickListener(this);

        pushCheckBox = (CheckBox) findViewById(R.id.pushCheckBox);
        if(ps.getPushFlag()) {
            pushCheckBox.setChecked(true);
        } else {
            pushCheckBox.setChecked(false);
        }
        pushCheckBox.setOnCheckedChangeListener(this);
    }

    private void confirmLogout() {
        // The positive button dismisses the dialog and then logs out; the negative button only
        // dismisses it.
        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_logout));
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                logout();
            }
        });

        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void logout() {
        // Only the password is cleared; the stored username and push flag are left as they are.
        ps.setPassword(null);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
        PushRecordDao recordDao = new PushRecordDao();
        // This no-argument query covers every device, unlike the per-socket query used on the
        // record list page.
        List<PushRecord> unReadRecord = recordDao.getUnReadPushList();
        if(unReadRecord != null) {
            for(PushRecord record : unReadRecord) {
                recordDao.markPushRecordRead(record.getId());
            }
        }
        // Push is unregistered on logout whatever the stored push flag says, and the flag itself
        // is left unchanged.
        XGPushManager.unregisterPush(this);
        PageManager.logoutLoginAct(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.label_change_password:
            PageManager.startChangePasswordAct(this);
            break;
        case R.id.tv_logout:
            confirmLogout();
            break;
        default:
            break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Offline, the change is undone by restoring the stored flag. That setChecked calls this
        // method again, which again finds no network and sets the value the box already has, so it
        // stops there and the stored flag never changes.
        if (!AppUtil.isNetworkConnected(this)) {
            showShortToast(getString(R.string.tip_enable_network));
            pushCheckBox.setChecked(ps.getPushFlag());
        } else {
            // Online, the flag is saved first, then push is registered under the stored username
            // or unregistered to match.
            ps.setPushFlag(isChecked);
            if (isChecked) {
                XGPushManager.registerPush(SettingActivity.this, ps.getUsername());
            } else {
                XGPushManager.unregisterPush(SettingActivity.this);
            }
        }
    }
}
