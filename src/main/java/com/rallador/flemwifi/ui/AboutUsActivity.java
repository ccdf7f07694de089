/*
 * Shows the installed version and, on request, asks the remote API for the newest version of this
 * app. A reply is compared with the installed app by version code. A higher remote code opens a
 * confirm dialog whose accept button starts DownloadApkService with the remote version name;
 * otherwise a no-update toast appears. The remote name waits in a field between the reply and the
 * dialog click, because the dialog callback runs later.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.service.DownloadApkService;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private Button btnCheckUpdate;

    /**
     * Version name from the last update reply. It is read when the download service starts, so it
     * must be set before the confirm dialog is accepted.
     */
    private String remoteVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_about_us);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_about_us);

        versionText = (TextView) findViewById(R.id.version);
        btnCheckUpdate = (Button) findViewById(R.id.btn_check_update);
        btnCheckUpdate.setOnClickListener(this);
        // The label text is followed by the installed version name, joined by plain concatenation.
        versionText.setText(getString(R.string.label_version_format) + MApplication.getInstance().getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_update:
                showProgressDialog(R.string.app_check_update);
                // Cleared before each check so that a name from an earlier reply is not reused if
                // this reply fails.
                remoteVersionName = null;
                RecHttpApi.getInstance().checkAppVersion("FLEMWIFI", new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            dismissProgressDialog();
                            // An empty reply only closes the progress dialog; no toast is shown.
                            if (!StringUtil.isEmptyJson(data)) {
                                JSONObject jo = new JSONObject(data);
                                // optInt gives 0 when the key is missing, so such a reply never
                                // counts as newer. For example, an installed code of 3 compared
                                // with 0 shows the no-update toast.
                                int versionCode = jo.optInt("versionCode");
                                remoteVersionName = jo.optString("versionName");
                                if (MApplication.getInstance().getVersionCode() < versionCode) {
                                    showConfirmDialog();
                                } else {
                                    showShortToast(R.string.app_version_no_new);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        dismissProgressDialog();
                        showShortToast(R.string.tip_request_timeout);
                    }
                });
                break;
        }
    }

    private void showConfirmDialog() {
        // The "next time" choice gets a null listener, so declining only closes the dialog.
        showSelectDialog(R.string.app_version_found_new, R.string.app_version_upgrade_now,
                R.string.app_version_next_time, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startDownloadApkService();
                    }

                }, null);
    }

    private void startDownloadApkService() {
        Intent serviceIntent = new Intent(AboutUsActivity.this, DownloadApkService.class);
        // The remote version name is carried to the service in the "obj" extra.
        serviceIntent.putExtra("obj", remoteVersionName);
        startService(serviceIntent);
    }

}
