/*
 * On any broadcast it receives, posts a message to a handler that takes the current activity from
 * AppManager, flags WelcomeActivity as port-bound and shows a confirm dialog with the
 * port_is_bound text whose click exits the app. The Intent content is never read.
 */
package com.rallador.flemwifi.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.ui.NoTitleBaseActivity;
import com.rallador.flemwifi.ui.WelcomeActivity;
import com.rallador.flemwifi.utils.AppManager;

public class PortBindExceptionReceiver extends BroadcastReceiver {

	private final static int EXIT_APP = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this receiver, so
	 * handleMessage runs there after onReceive returns.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT_APP:
				// Assumes the current activity is a NoTitleBaseActivity; any other type makes this
				// cast throw ClassCastException.
				NoTitleBaseActivity activity = (NoTitleBaseActivity) AppManager
						.getInstance().currentActivity();
				// With no current activity nothing is shown and the app keeps running.
				if (activity != null) {
					if (activity instanceof WelcomeActivity) {
						((WelcomeActivity) activity).setBindPort(true);
					}
					activity.showConfirmDialog(R.string.port_is_bound,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MApplication.getInstance().exitApp();
								}
							});
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		mHandler.sendEmptyMessage(EXIT_APP);
	}

}
