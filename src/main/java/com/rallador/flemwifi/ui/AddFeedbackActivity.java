/*
 * Sends feedback text typed by the user to the remote API and closes the screen once the server
 * reports success. Empty text is refused with a toast before any request is made. A reply with
 * success false shows the message that ResultCode maps from its code, and a failed request shows a
 * timeout toast. The progress dialog opened before the request is closed in both callbacks.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText editContent;
    private Button btnAdd;
    private PreferenceUtil ps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_add_feedback);

        ps = new PreferenceUtil(this);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_add_feedback);

        editContent = (EditText) findViewById(R.id.edit_content);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                String content = editContent.getText().toString();
                // A blank field never reaches the network; the user sees a toast instead.
                if (!StringUtil.isEmpty(content)) {
                    addFeedback(content);
                } else {
                    showShortToast(R.string.tip_empty_feedback_content);
                }
                break;
        }
    }

    private void addFeedback(String content) {
        showProgressDialog(R.string.tip_add_feedback);
        RecHttpApi.getInstance().addFeedback(content, new HttpUtils.HttpCallback() {

            public void onSuccess(String data) {
                // Closed first so that it is gone in every reply branch, including a reply that
                // cannot be parsed.
                dismissProgressDialog();
                try {
                    // An empty reply only closes the dialog and keeps the screen open with the
                    // text still in place.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            finish();
                        } else {
                            // A missing code comes out of optInt as 0, which is passed to
                            // ResultCode unchanged.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(AddFeedbackActivity.this, code));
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
    }

}
