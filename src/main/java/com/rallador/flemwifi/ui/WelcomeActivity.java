package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.os.Handler;

import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.utils.StringUtil;

/**
 * 进入登录界面前的过渡界面<br>
 *
 */
public class WelcomeActivity extends NoTitleBaseActivity {

    private String mac; // 设备mac

    private int pinIndex; // 设备pin下标

    private boolean isBindPort = false;// 为true时不自动跳转登录界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome);
        mac = getIntent().getStringExtra("mac");
        pinIndex = getIntent().getIntExtra("index", 0);

        startLoginAct(); // 登陆
    }


    /**
     * 延时2秒后进入登录界面
     */
    private void startLoginAct() {
        // Navigation waits 2000 ms after onCreate.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isBindPort is read when the runnable fires, not when it is posted, so
                // setBindPort(true) within the 2 s keeps this screen open; a screen that the user
                // left opens nothing.
                if (!isBindPort && !isFinishing()) {
                    // With a mac extra, the login page gets the mac and the pin index, which
                    // defaults to 0.
                    if (!StringUtil.isEmpty(mac)) {
                        PageManager.startLoginActWithParam(WelcomeActivity.this, mac, pinIndex);
                    } else {
                        PageManager.startLoginAct(WelcomeActivity.this);
                    }

                    finish();
                }
            }
        }, 2000);
    }

    public boolean isBindPort() {
        return isBindPort;
    }

    public void setBindPort(boolean isBindPort) {
        this.isBindPort = isBindPort;
    }
}
