/*
 * Home screen showing device categories in a grid, with a sliding side menu. onCreate builds the
 * views, registers the network-change receiver and registers for XG push under the saved username.
 * When started with a mac extra, it also opens the push record screen after a one-second delay.
 * onResume reloads the categories from DeviceCache into the adapter each time, and onDestroy
 * unregisters the receiver that initView registered.
 */
package com.rallador.flemwifi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.ClassificationAdapter;
import com.rallador.flemwifi.adapter.MenuAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Classification;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.tencent.android.tpush.XGPushManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends NoTitleBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listViewMenu;
	private GridView gridview;
	private ClassificationAdapter adapter;
	private SlidingPaneLayout mSlideLayout;
	private long mLastPressTime = 0;
	private ImageView btnLeft;
	private TextView title;
	/**
	 * Request code for the add-device screen; a RESULT_OK answer refreshes the grid.
	 */
	public final static int ADD_DEVICE = 1;
	private PreferenceUtil ps = null;
	private NetworkChangeReceiver networkChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_list);
		ps = new PreferenceUtil(this);
		initView();
		registerXG(this);

		// mac and index come from LoginActivity after an auto-login; the push record screen opens
		// 1000 ms later through a main-thread Handler.
		final String mac = getIntent().getStringExtra("mac");
		final int pinIndex = getIntent().getIntExtra("index", 0);
		if (!StringUtil.isEmpty(mac)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PageManager.startPushRecordAct(MainActivity.this, mac,
							pinIndex);
				}
			}, 1000);
		}
	}

	/**
	 * Registers only when the push flag is set. A Timer registers once more after 4000 ms if
	 * ps.getToken is still empty, so each call makes at most two registrations.
	 */
	public void registerXG(Context context) {
		if (ps.getPushFlag()) {
			XGPushManager.registerPush(context, ps.getUsername());
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					String token = ps.getToken();
					if (StringUtil.isEmpty(token)) {
						XGPushManager.registerPush(context, ps.getUsername());
					}
					timer.cancel(); // its one task is done, and with it the timer's thread
				}
			}, 4 * 1000);
		}
	}

	private void initView() {

		btnLeft = (ImageView) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnLeft.setImageResource(R.drawable.btn_menu_active);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_devices);

		listViewMenu = (ListView) findViewById(R.id.listview_menu);

		mSlideLayout = (SlidingPaneLayout) findViewById(R.id.sliding_panel_layout);
		// The pane starts closed; the null check covers findViewById finding no such view.
		if (mSlideLayout != null) {
			mSlideLayout.closePane();
		}

		adapter = new ClassificationAdapter(this);

		gridview = (GridView) findViewById(R.id.gridview);

		WindowManager wm = (WindowManager) MApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		// The grid fills its parent in both directions and replaces the layout's own params.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(param);

		gridview.setAdapter(adapter);

		String[] titles = getResources().getStringArray(R.array.menu_titles);
		// onItemClick matches menu rows by position, so the order of menu_titles must match its
		// cases 0 to 5.
		listViewMenu.setAdapter(new MenuAdapter(this, R.layout.layout_menu_item, titles));
		listViewMenu.setOnItemClickListener(this);
		
		 // Registered here and unregistered in onDestroy, so it lives as long as the activity.
		 registerNetworkChangeBroacast();
	}
	
	private void registerNetworkChangeBroacast(){
		// Each connectivity broadcast makes the receiver call NetLibApi.setNetworkIp.
		IntentFilter filter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver,filter);
	}
	
	private void unRegisterNetworkChangeBroacast(){
		if(networkChangeReceiver != null){
			unregisterReceiver(networkChangeReceiver);
		}
	}

	public void clickClassificationEvent(Classification classification) {
		if (classification != null) {
			// type 7 is the "add device" entry
			if (classification.getType() == 7) {
				PageManager.startAddDeviceAct(this, ADD_DEVICE);
			} else {
				// Marks the entry read, writes it back at its index in the shared classification
				// list, then opens the socket screen for its type.
				classification.setRead(true);
				int index=DeviceCache.getInstance().getClassificationList().indexOf(classification);
				DeviceCache.getInstance().getClassificationList().set(index, classification);
				PageManager.startSocketMainAct(this, classification.getType());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_DEVICE:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 only closes the pane; positions 1 to 5 open settings, help, about, buy and
		// feedback.
		switch (position) {
		case 0:
			mSlideLayout.closePane();
			break;
		case 1:
			PageManager.startSettingAct(MainActivity.this);
			break;
		case 2:
			PageManager.startHelpAct(MainActivity.this);
			break;
		case 3:
			PageManager.startAboutAct(MainActivity.this);
			break;
		case 4:
			PageManager.startBuyAct(MainActivity.this);
			break;
		case 5:
			PageManager.startFeedbackAct(MainActivity.this);
			break;
		default:
			break;
		}
	}

	private void openBrowser() {
		Uri uri = Uri.parse("http://www.vendor.example/m2/index.php");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			if (mSlideLayout.isOpen()) {
				mSlideLayout.closePane();
			} else {
				mSlideLayout.openPane();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes made on other screens show up on return.
		DeviceCache.getInstance().reloadClassfication();
		adapter.notifyList(DeviceCache.getInstance().getClassificationList());
	}

	@Override
	protected void onDestroy() {
		unRegisterNetworkChangeBroacast();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same two-press exit as the login screen: a press more than 2000 ms after the last
			// only shows the toast.
			if (System.currentTimeMillis() - mLastPressTime > 2000) {
				showShortToast(R.string.tip_exit);
				mLastPressTime = System.currentTimeMillis();
			} else {
				MApplication.getInstance().exitApp();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Non-static inner receiver, registered in initView and removed in onDestroy.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			NetLibApi.getInstance().setNetworkIp();
		}
	}
}
