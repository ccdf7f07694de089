/*
 * Shows one category of cached devices, chosen by the "flag" intent extra, in a pull-to-refresh,
 * drag-sortable list, and lets the user toggle single pins, switch every device on or off,
 * reorder, and delete devices. Device lists come from DeviceCache, and commands and status queries
 * go out through NetLibApi. While resumed, the activity is registered as a device-data listener,
 * and status callbacks post a message to mHandler, which reloads the cached list into the adapter.
 * Every switch command sets a per-pin wait flag on the Device and posts a delayed message that
 * clears it 3 s later. Edit mode swaps the add layout for the delete layout, disables
 * pull-to-refresh and enables dragging until it is left again.
 */
package com.rallador.flemwifi.ui;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.SocketDeviceAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.PushRecord;
import com.rallador.flemwifi.sdk.widget.drag.DragSortListView;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.constants.NetworkLibConstants.BrightLevel;

import java.util.List;

/**
 * socket列表界面<br>
 *
 */
public class SocketMainActivity extends BaseActivity implements DeviceDataChangeUIListener, PullToRefreshBase.OnRefreshListener, DragSortListView.DropListener, View.OnClickListener {

    /**
     * Message codes for mHandler; the handler is built without a looper argument, so it runs on
     * the thread that creates the activity, and all view and adapter updates go through it.
     */
    private final int MSG_CANCLE_BUTTON_WAIT_ANIMATION = 1;// 取消按钮等待动画
    private final int MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION = 2;// 取消所有控制按钮的等待动画
    private final int MSG_COMPLETE_REFRESH = 3; // 完成刷新
    private final int MSG_SET_BUTTON_ENABLE = 4;// 按钮可点击
    private final int MSG_FIND_DEVICE = 5; // 查找到设备
    private final int MSG_UPDATE_DEVICE_INFO = 6; // 更新设备信息
    private final int MSG_EXIT_LONG_PRESS_STATE = 7;// 退出长按状态


    private NotificationManager notificationManager;

    private PullToRefreshDragListView listview;
    private DeviceDao deviceDao;
    private PushRecordDao recordDao;
    private SocketDeviceAdapter mAdapter;
    private CheckBox checkBox; // 全选按钮
    private RelativeLayout deleteLayout; // 删除布局
    private RelativeLayout addLayout; // 添加布局
    private TextView btnAllOpen; // 全开
    private TextView btnAllClose; // 全关
    private ImageView btnDelete; // 删除按钮
    private ImageView btnEdit;// 编辑按钮
    private int pinIndex; // 按钮下标
    /**
     * Checked by the back key and the left title button, which leave edit mode instead of closing
     * the screen while it is true.
     */
    private boolean isLongPress = false; // 长按事件标记，true则表示已进入长按状态
    /**
     * Set by handleParam: 1 socket, 2 switch, 3 america socket, 4 router, as mapped in setTitle
     * and getCurrentClassificationDeviceList; any other value gives a null device list.
     */
    private int classification = 1; // 智能设备种类
    /**
     * 处理界面刷新及按钮状态恢复的消息
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCLE_BUTTON_WAIT_ANIMATION:
                    Device waitSwitchDevice = (Device) msg.obj;
                    // Removes every other pending cancel message queued with this same Device
                    // object, whatever pin it carries in arg1.
                    mHandler.removeMessages(MSG_CANCLE_BUTTON_WAIT_ANIMATION, waitSwitchDevice);
                    if (waitSwitchDevice != null) {
                        boolean[] isWaitForSwitch = waitSwitchDevice.getIsWaitForSwitch();
                        // arg1 holds the pin index that switchControl put into the message.
                        isWaitForSwitch[msg.arg1] = false;
                        waitSwitchDevice.setIsWaitForSwitch(isWaitForSwitch);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION:
                    // Drops any later all-cancel message still queued, so a second all-open or
                    // all-close press within 3 s is cleared by the first press's message.
                    mHandler.removeMessages(MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION);
                    List<Device> list = (List<Device>) msg.obj;
                    cancelAllSwitchButtonWaitAnima(list);
                    break;
                case MSG_COMPLETE_REFRESH:
                    // btnEdit is assigned after listview in initView, so a non-null btnEdit means
                    // listview exists too.
                    if (btnEdit != null) { // 刷新提示结束
                        listview.onRefreshComplete();
                    }
                    break;
                case MSG_SET_BUTTON_ENABLE: // 重置按钮可点击
                    mHandler.removeMessages(MSG_SET_BUTTON_ENABLE);
                    // obj is the boxed view id from controlAllSwitch; the opposite button,
                    // disabled in onClick, becomes clickable again, e.g. pressing all-open
                    // re-enables all-close 500 ms later.
                    int viewId = (Integer) msg.obj;
                    if (viewId == R.id.btn_all_open) {
                        btnAllClose.setClickable(true);
                    } else if (viewId == R.id.btn_all_close) {
                        btnAllOpen.setClickable(true);
                    }

                    break;
                case MSG_FIND_DEVICE: // 查找设备完毕
                case MSG_UPDATE_DEVICE_INFO: // 更新设备信息
                    // Re-reads the cache so that devices added, removed or changed there appear in
                    // the adapter.
                    List<Device> deviceList = getCurrentClassificationDeviceList();
                    mAdapter.changeDeviceList(deviceList);

                    break;
                case MSG_EXIT_LONG_PRESS_STATE: // 退出长按编辑状态
                    exitLongPressState();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 取消列表中所有设备开关按钮的等待状态
     *
     */
    private void cancelAllSwitchButtonWaitAnima(List<Device> list) {
        for (int i = 0; i < list.size(); i++) {
            Device d = list.get(i);
            // D2 devices have two pins, 0 and 1; every other type has only pin 0.
            if ("D2".equals(d.getDeviceType())) {
                if (d != null) {
                    boolean[] isWaitForSwitch = d.getIsWaitForSwitch();
                    isWaitForSwitch[0] = false;
                    d.setIsWaitForSwitch(isWaitForSwitch);
                }
                if (d != null) {
                    boolean[] isWaitForSwitch = d.getIsWaitForSwitch();
                    isWaitForSwitch[1] = false;
                    d.setIsWaitForSwitch(isWaitForSwitch);
                }
            } else {
                if (d != null) {
                    boolean[] isWaitForSwitch = d.getIsWaitForSwitch();
                    isWaitForSwitch[0] = false;
                    d.setIsWaitForSwitch(isWaitForSwitch);
                }
            }
        }
        // Hands the same list back to the adapter so the cleared wait flags are redrawn.
        mAdapter.changeDeviceList(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_socket_list);
        deviceDao = new DeviceDao();
        recordDao = new PushRecordDao();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        // Must run before initView, because the title, the add layout's visibility and the
        // adapter's list all depend on classification.
        handleParam();
        initView();
    }

    private void handleParam() {
        classification = getIntent().getIntExtra("flag", 1);
    }

    @Override
    public void onLeftClick() {
        // && binds tighter than ||, so edit mode is left when the delete layout is visible or
        // isLongPress is set; otherwise the screen closes.
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE || isLongPress) {
            exitLongPressState();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick() {
        listview.setRefreshing();
    }

    @Override
    public void initView() {
        setTitle();
        setRightDrawables(R.drawable.btn_refresh_selector);
        setRightBtnVisible(View.VISIBLE);
        listview = (PullToRefreshDragListView) findViewById(R.id.listview);
        // Dragging stays off outside edit mode; onLongClickAction turns it on and
        // exitLongPressState turns it off.
        listview.setDragEnabled(false);
        listview.setOnRefreshListener(this);
        listview.setDropListener(this);
        // The adapter gets the cached list itself, so later changeDeviceList calls with that list
        // reflect changes made directly to the Device objects.
        mAdapter = new SocketDeviceAdapter(this, getCurrentClassificationDeviceList());
        listview.setAdapter(mAdapter);

        btnDelete = (ImageView) findViewById(R.id.btn_delete); // 删除按钮
        btnDelete.setOnClickListener(this);

        btnEdit = (ImageView) findViewById(R.id.btn_edit); // 编辑按钮
        btnEdit.setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.checkbox); // 全选按钮
        checkBox.setOnClickListener(this);

        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout); // 删除布局

        addLayout = (RelativeLayout) findViewById(R.id.add_layout); // 添加布局
        // Routers have no add layout; exitLongPressState keeps that rule when it restores the
        // layout.
        if (classification == 4) {
            addLayout.setVisibility(View.GONE); // 路由器不显示添加布局
        }

        btnAllOpen = (TextView) findViewById(R.id.btn_all_open); // 全开
        btnAllOpen.setOnClickListener(this);

        btnAllClose = (TextView) findViewById(R.id.btn_all_close); // 全关
        btnAllClose.setOnClickListener(this);
    }

    private void setTitle() {
        if (classification == 1) {
            setTitleText(R.string.label_socket);
        } else if (classification == 2) {
            setTitleText(R.string.label_switch);
        } else if (classification == 3) {
            setTitleText(R.string.label_america);
        } else if (classification == 4) {
            setTitleText(R.string.label_router);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration in onResume is paired with removal in onPause, so status callbacks reach
        // the list only while it is on screen.
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        // Marks the current category as read in the cache.
        if (classification == 1) {
            DeviceCache.getInstance().setSocketRead(true);
        } else if (classification == 2) {
            DeviceCache.getInstance().setSwitchRead(true);
        } else if (classification == 3) {
            DeviceCache.getInstance().setAmericaSocketRead(true);
        } else if (classification == 4) {
            DeviceCache.getInstance().setRouterRead(true);
        }
        // Passes 0 as fromDevice, whereas a pull refresh passes 1; the value is only forwarded to
        // queryOnlineStatus.
        refreshDeviceListInfo(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    /**
     * 退出长按编辑状态
     */
    private void exitLongPressState() {
        // Closes the progress dialog that the delete confirmation opens before posting
        // MSG_EXIT_LONG_PRESS_STATE.
        dismissProgressDialog();
        deleteLayout.setVisibility(View.GONE);
        if (classification != 4) {
            addLayout.setVisibility(View.VISIBLE);
        }
        listview.setDragEnabled(false);
        mAdapter.setLongPressedState(false);
        isLongPress = false;
        // Restores pull-to-refresh, which onLongClickAction set to DISABLED.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        List<Device> list = mAdapter.getDeviceList();
        // Clears every checkbox so the next edit session starts with nothing selected.
        if (list != null && !list.isEmpty()) { // 恢复未选中状态
            for (int i = 0; i < list.size(); i++) {
                Device item = list.get(i);
                item.setCheckBoxChecked(false);
            }
        }
        mAdapter.changeDeviceList(list);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed while in edit mode and only leaves that mode; otherwise the base class
        // handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isLongPress) {
            exitLongPressState();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void notifyDeviceData(int apiID) {
        // Only these three API ids reload the list; posting to mHandler keeps the adapter update
        // on the handler's thread whatever thread calls this.
        if (apiID == ApiCmdID.API_ID_GET_DEVICE_STATUS
                || apiID == ApiCmdID.API_ID_REPORT_STATUS_CHANGE
                || apiID == ApiCmdID.API_ID_GET_IP_ADDR) {
            mHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_INFO);
        }
    }

    /**
     * 获取当前种类的设备列表
     */
    private List<Device> getCurrentClassificationDeviceList() {
        // Stays null for a classification outside 1 to 4; refreshDeviceListInfo treats null as
        // empty and finishes the screen.
        List<Device> deviceList = null;
        switch (classification) {
            case 1:
                deviceList = DeviceCache.getInstance().getSocketList();
                break;
            case 2:
                deviceList = DeviceCache.getInstance().getSwitchList();
                break;
            case 3:
                deviceList = DeviceCache.getInstance().getAmericaSocketList();
                break;
            case 4:
                deviceList = DeviceCache.getInstance().getRouterList();
                break;
            default:
                break;
        }
        return deviceList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // gives the new state.
                if (checkBox.isChecked()) {
                    selectAll(true);
                } else {
                    selectAll(false);
                }
                break;
            case R.id.btn_delete: // 删除按钮
                showDeleteDialog();
                break;
            case R.id.btn_all_open: // 全开
                // Disabling the opposite button keeps all-open and all-close from being sent
                // together; MSG_SET_BUTTON_ENABLE re-enables it after 500 ms.
                btnAllClose.setClickable(false);
                controlAllSwitch(v, BrightLevel.OPEN);
                break;
            case R.id.btn_all_close: // 全关
                btnAllOpen.setClickable(false);
                controlAllSwitch(v, BrightLevel.CLOSE);
                break;
            case R.id.btn_edit:
                onLongClickAction();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Nothing is deleted and no dialog is shown when the adapter's removal list is null or
        // empty.
        final List<Device> removeList = mAdapter.getRemoveList();
        if (removeList == null || removeList.isEmpty()) {
            showShortToast(R.string.tip_nothing_selected);
            return;
        }

        showConfirmDeleteDialog(deleteLayout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissConfirmDeleteWindow();
                // After deletion a progress dialog is shown, and edit mode is left 1 s later by
                // the handler, which also dismisses that dialog.
                deleteDeviceList(removeList);
                showProgressDialog(R.string.tip_refresh);
                mHandler.sendEmptyMessageDelayed(MSG_EXIT_LONG_PRESS_STATE, 1000);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling deletes nothing and only leaves edit mode.
                dismissConfirmDeleteWindow();
                exitLongPressState();
            }
        });
    }

    /**
     * 删除所有待删除的设备
     */
    private void deleteDeviceList(List<Device> removeList) {
        for (Device d : removeList) {
            if (d != null) {
                // Per device: unlock through the network library, mark the device deleted in the
                // database, cancel notifications for its unread pushes and mark them read, delete
                // its push records, then drop it from the cache.
                NetLibApi.getInstance().unLockDevice(d);
                deviceDao.markDeviceDelete(d);
                // Unread records are read before deletePushRecord runs, while their push ids are
                // still available for cancelling the notifications.
                List<PushRecord> unReadRecord = recordDao.getUnReadPushList(d.getMacAddr());
                if (unReadRecord != null) {
                    for (PushRecord record : unReadRecord) {
                        notificationManager.cancel(record.getPushId());
                        recordDao.markPushRecordRead(record.getId());
                    }
                }

                recordDao.deletePushRecord(d);
                DeviceCache.getInstance().removeDevice(d);
            }
        }
        // If no device remains after removal, the screen closes instead of showing an empty list.
        mAdapter.removeList(removeList);
        List<Device> deviceList = mAdapter.getDeviceList();
        if (deviceList == null || deviceList.size() == 0) {
            finish();
        } else {
            mAdapter.changeDeviceList(deviceList);
        }
    }

    /**
     * 控制所有开关按钮
     */
    public void controlAllSwitch(View v, int openState) {
        // Re-enables the opposite button after 500 ms; the view id travels in obj so the handler
        // knows which button was pressed.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_BUTTON_ENABLE, v.getId()), 500);
        List<Device> list = getCurrentClassificationDeviceList();
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                Device d = list.get(i);
                // Each device's wait flags are set before its control commands are sent.
                boolean[] isWaitForSwitch = d.getIsWaitForSwitch();

                // A D2 device gets a command for both pins, and every other device only for pin 0.
                if ("D2".equals(d.getDeviceType())) {
                    isWaitForSwitch[0] = true;
                    isWaitForSwitch[1] = true;
                    d.setIsWaitForSwitch(isWaitForSwitch);
                    NetLibApi.getInstance().controlDevice(d, 0, openState);
                    NetLibApi.getInstance().controlDevice(d, 1, openState);
                } else {
                    isWaitForSwitch[0] = true;
                    d.setIsWaitForSwitch(isWaitForSwitch);
                    NetLibApi.getInstance().controlDevice(d, 0, openState);
                }
            }
            mAdapter.changeDeviceList(list);
            if (mHandler != null) {
                // Clears all wait flags on this list after 3 s.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCLE_ALL_BUTTON_WAIT_ANIMATION, list), 3000);
            }
        }

    }

    /**
     * 选中/取消选中所有智能设备
     *
     * @param selected true选中所有设备
     */
    private void selectAll(boolean selected) {
        List<Device> list = mAdapter.getDeviceList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Device item = list.get(i);
                item.setCheckBoxChecked(selected);
            }
        }
        mAdapter.changeDeviceList(list);
    }

    /**
     * 改变全选按钮的状态<br>
     */
    public void changeCheckboxSelectedState() {
        // Holds the index of the first unchecked device, or -1 if none is unchecked; for example,
        // with three devices and the second unchecked it becomes 1 and the box is cleared, while
        // an empty or null list leaves -1 and ticks the box.
        int index = -1;
        List<Device> list = mAdapter.getDeviceList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Device item = list.get(i);
                if (!item.isCheckBoxChecked()) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull refresh sends status queries with fromDevice 1.
        refreshDeviceListInfo(1);
        // The refresh header is closed after a fixed 1 s, not when replies arrive.
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 1000);
    }

    /**
     * 刷新设备信息<br>
     *
     */
    private void refreshDeviceListInfo(int fromDevice) {
        List<Device> deviceList = getCurrentClassificationDeviceList();
        // A null or empty list finishes the screen, for example when the last device of this
        // category was removed elsewhere and onResume runs again.
        if (deviceList != null && deviceList.size() > 0) {
            for (Device device : deviceList) {
                if (device != null) { // 状态
                    if ("D2".equals(device.getDeviceType())) {
                        NetLibApi.getInstance().getDeviceStatus(device, 0);
                        NetLibApi.getInstance().getDeviceStatus(device, 1);
                    } else {
                        NetLibApi.getInstance().getDeviceStatus(device, 0);
                    }// 在线状态
                    // Online status is queried for every device, while the IP is queried only when
                    // the device has none yet.
                    NetLibApi.getInstance().queryOnlineStatus(device, fromDevice);
                    // IP
                    if (StringUtil.isEmpty(device.getIp())) {
                        NetLibApi.getInstance().queryDeviceIp(device);
                    }
                }

            }
            mAdapter.changeDeviceList(deviceList);
        } else {
            finish();
        }
    }

    @Override
    public void drop(int from, int to) {
        // from and to are adapter positions; after the move, every device's orderNumber is
        // rewritten to its new index and saved, e.g. dragging position 2 to 0 gives that device 0
        // and shifts the former 0 and 1 to 1 and 2.
        Device item = (Device) mAdapter.getItem(from);
        mAdapter.moveItem(item, to);
        List<Device> deviceList = mAdapter.getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            device.setOrderNumber(i);
            deviceDao.updateDevice(device);
        }
        mAdapter.changeDeviceList(deviceList);
    }

    public void onLongClickAction() {
        // Enters edit mode: pull-to-refresh is off, dragging is on, the delete layout replaces the
        // add layout, and select-all starts unchecked.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        listview.setDragEnabled(true);
        deleteLayout.setVisibility(View.VISIBLE);
        checkBox.setChecked(false);
        addLayout.setVisibility(View.GONE);
        mAdapter.setLongPressedState(true);
        isLongPress = true;
    }

    public void itemClickAction(int pinIndex,int position) {
        // Item clicks do nothing while the delete layout is visible, that is, during edit mode.
        if (deleteLayout == null || deleteLayout.getVisibility() != View.VISIBLE) {
            // 普通状态下
            Device item = (Device) mAdapter.getItem(position);
            // Offline devices show a toast; "CF" devices open the router detail screen, and all
            // others open the socket detail screen for the given pin.
            if (item.isUdpOnline() || item.isTcpOnline()) {

                if("CF".equals(item.getDeviceType())){
                    PageManager.startRouterDetailAct(this,item);
                }else{
                    PageManager.startSocketDetailAct(this, item,pinIndex);
                }
            } else {
                showShortToast(R.string.tip_device_offline);
            }
        }
    }

    /**
     * 设备开关控制
     */
    public void switchControl(Device device,int pinIndex) {
        // Toggles the pin: if openState[pinIndex] is true, CLOSE is sent, otherwise OPEN; for
        // example, an open pin 1 gets CLOSE.
        if (device.isUdpOnline() || device.isTcpOnline()) {
            boolean[] openState = device.getOpenState();
            int switchState = 0;
            if (openState[pinIndex]) {
                switchState = BrightLevel.CLOSE;
            } else {// 关
                switchState = BrightLevel.OPEN;
            }

            NetLibApi.getInstance().controlDevice(device, pinIndex, switchState);
            boolean[] isWaitForSwitch = device.getIsWaitForSwitch();
            // Only the pin just commanded shows the waiting state, and the adapter redraws it at
            // once.
            isWaitForSwitch[pinIndex] = true;
            device.setIsWaitForSwitch(isWaitForSwitch);
            mAdapter.notifyDataSetChanged();
            if (mHandler != null) {
                // After 3 s the handler clears this pin's flag, reading the pin from arg1 and the
                // device from obj, and removes any other pending cancel messages for the same
                // device.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCLE_BUTTON_WAIT_ANIMATION, pinIndex, 0, device), 3000);
            }

        } else {
            showShortToast(R.string.tip_device_offline);
        }
    }
}
