/*
 * Shows the stored push records for one socket of one device, chosen by the "mac" and "index"
 * intent extras, under a list header that holds the device name, the formatted MAC and a push
 * on/off switch. onCreate reads the extras and builds the views. onResume loads the records from
 * PushRecordDao, cancels the notifications of unread records and marks them read. It also
 * registers the page with UIListenerMananger, so push-flag, push-record and device-data callbacks
 * reach it until onPause unregisters them. Those callbacks post to mHandler or use runOnUiThread,
 * so view updates run on the main thread. The title's right button enters a delete mode in which
 * records can be checked one by one or all at once and deleted after confirmation.
 */
package com.rallador.flemwifi.ui;

import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.PushRecordAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.PushRecord;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.PushFlagListener;
import com.rallador.flemwifi.ui.listener.PushRecordChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送记录列表
 */
public class PushRecordActivity extends BaseActivity implements View.OnClickListener, PushFlagListener, PushRecordChangeUIListener, DeviceDataChangeUIListener {

    /**
     * Posted 3000 ms after a push toggle to bring the button back if no reply arrives.
     */
    public final static int RESTORE_BTN_STATUS = 1;

    /**
     * Sent by setPush when a reply for this device's MAC arrives; its case also removes the
     * pending RESTORE_BTN_STATUS, because the reply has already ended the wait.
     */
    public final static int NOTIFY_PUSH_STATUS = 2;

    /**
     * Sent by notifyDeviceData for device-info, device-status and status-change updates; unlike
     * NOTIFY_PUSH_STATUS, its case leaves any pending RESTORE_BTN_STATUS in the queue.
     */
    public final static int NOTIFY_UPDATE_DEVICE_INFO = 3;

    public final static int EDIT_REQUEST = 0;

    /**
     * 指定推送服务显示的数量
     */
    public final static int PUSH_COUNT = 100;

    /**
     * Set only by showConfirmDeleteWindow, and each call replaces it with a new PopupWindow.
     */
    protected PopupWindow mConfirmDeleteWindow;

    /**
     * True while delete mode is shown; onKeyDown checks it so that Back leaves delete mode instead
     * of closing the page.
     */
    private boolean isLongPress = false;

    private LinearLayout headerLayout = null;

    private TextView tvDeviceName = null;

    private TextView tvDeviceMac = null;

    private ListView lv_record;

    private PushRecordAdapter pushAdapter;

    /**
     * Records for the current mac and socketIndex, reloaded from PushRecordDao in onResume and
     * notifyPushRecord; both loaders turn a null result into an empty list.
     */
    private List<PushRecord> recordList = null;

    private ImageView iv_delete;

    private CheckBox cb_select;

    /**
     * Looked up from DeviceCache by mac in initPushStatus; its getPushOpenState() array, indexed
     * by socketIndex, decides the switch image and the push state given to the adapter.
     */
    private Device item;

    private RelativeLayout ll_delete;

    private ImageView btn_push;

    private ProgressBar pb_wait;

    private String mac;

    /**
     * Read from the "index" extra with a default of 0, and 0 makes the header show getDeviceName()
     * rather than getDeviceName2().
     */
    private int socketIndex = 0;

    private boolean isBind = false;

    private TextView tv_empty;

    private PushRecordDao recordDao;

    /**
     * Used to cancel the system notification of each unread record by its push id when the list is
     * shown.
     */
    private NotificationManager notificationManager;

    protected static final int DISMISS_REFRESH_DIALOG = 0x00ffff;

    /**
     * Created on the main thread, so every case runs there. Each case hides the progress bar and
     * shows the switch again, and the two notify cases also redraw the header and the list from
     * the cached device.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RESTORE_BTN_STATUS: {
                pb_wait.setVisibility(View.GONE);
                btn_push.setVisibility(View.VISIBLE);
                break;
            }
            case NOTIFY_PUSH_STATUS:
                mHandler.removeMessages(RESTORE_BTN_STATUS);
                pb_wait.setVisibility(View.GONE);
                btn_push.setVisibility(View.VISIBLE);
                // Called with the stored fields, so this simply refreshes the header and list from
                // the device now held in DeviceCache.
                initPushStatus(mac, socketIndex);
                break;
            case NOTIFY_UPDATE_DEVICE_INFO:
                pb_wait.setVisibility(View.GONE);
                btn_push.setVisibility(View.VISIBLE);
                initPushStatus(mac, socketIndex);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_push_record_list);
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        mac = getIntent().getStringExtra("mac");
        socketIndex = getIntent().getIntExtra("index", 0);
        recordDao = new PushRecordDao();
        // initView ends with initPushStatus, which reads mac and socketIndex, so both must be set
        // before this call.
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_pushlist);
        setRightDrawables(R.drawable.btn_rubbish_bg);
        this.setRightBtnVisible(View.VISIBLE);

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);

        lv_record = (ListView) findViewById(R.id.lv_record);

        // The device info, the push switch and the empty-list text all sit in a list header, so
        // they scroll with the records and stay visible when there are none.
        headerLayout = (LinearLayout) LayoutInflater.from(PushRecordActivity.this).inflate(R.layout.layout_push_record_list_header, null);
        tvDeviceName = (TextView) headerLayout.findViewById(R.id.device_name);
        tvDeviceMac = (TextView) headerLayout.findViewById(R.id.device_mac);
        btn_push = (ImageView) headerLayout.findViewById(R.id.btn_push);
        pb_wait = (ProgressBar) headerLayout.findViewById(R.id.pb_wait);
        pb_wait.setVisibility(View.GONE);
        tv_empty = (TextView) headerLayout.findViewById(R.id.tv_empty);
        btn_push.setOnClickListener(this);
        // The header is added here, before onResume sets the adapter.
        lv_record.addHeaderView(headerLayout);

        cb_select = (CheckBox) findViewById(R.id.cb_selectAll);
        cb_select.setOnClickListener(this);
        ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);

        // pushAdapter is still null at this point, so this only fills the header; the list itself
        // is filled in onResume.
        initPushStatus(mac, socketIndex);
    }

    @Override
    public void onLeftClick() {
        goBack();
    }

    @Override
    public void onRightClick() {
        // The title's right button (the rubbish-bin drawable) only enters delete mode; deletion
        // happens through iv_delete.
        onLongClickAction();
    }

    /**
     * Stores mac and socketIndex, looks the device up in DeviceCache and redraws the header, plus
     * the list's push state once the adapter exists. For example, with socketIndex 1 the header
     * shows getDeviceName2() and the switch follows getPushOpenState()[1].
     */
    public void initPushStatus(String mac, int socketIndex) {
        this.mac = mac;
        this.socketIndex = socketIndex;
        if (StringUtil.isEmpty(mac)) {
            this.finish();
        }

        item = DeviceCache.getInstance().getDevice(mac);
        // An unknown device closes the page.
        if (item == null) {
            this.finish();
        } else {
            if(socketIndex == 0) {
                tvDeviceName.setText(item.getDeviceName());
            } else {
                tvDeviceName.setText(item.getDeviceName2());
            }
            tvDeviceMac.setText(StringUtil.formatMac(item.getMacAddr()));
            if (item.getPushOpenState()[socketIndex] == true) {
                btn_push.setBackgroundResource(R.drawable.btn_on);
            } else {
                btn_push.setBackgroundResource(R.drawable.btn_off);
            }
            if (pushAdapter != null) {
                // recordList is passed back as it is; only the push-open flag handed to the
                // adapter may have changed.
                pushAdapter.notifyRecordList(recordList, item.getPushOpenState()[socketIndex]);
            }
        }
    }

    /**
     * 全选反选
     * 
     * @param isChecked
     */
    private void selectAll(boolean isChecked) {
        // Sets the check flag on every record the adapter holds, then redraws; a null or empty
        // list only triggers the redraw.
        List<PushRecord> list = pushAdapter.getRecordList();
        if (list == null || list.isEmpty()) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                PushRecord item = list.get(i);
                item.setCheckBoxChecked(isChecked);
            }
        }
        pushAdapter.notifyDataSetChanged();
    }

    /**
     * 更改全选按钮状态
     */
    public void changeSelectAllState() {
        // Looks for the first unchecked record, and index stays -1 when all records are checked or
        // the list is empty, so an empty list leaves the select-all box checked. For example,
        // flags [true, false, true] give index 1 and clear the box.
        List<PushRecord> list = pushAdapter.getRecordList();
        int index = -1;
        if (list == null || list.isEmpty()) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                PushRecord item = list.get(i);
                if (item.isCheckBoxChecked() == false) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            // 存在未选中的项，全选按钮不选中
            cb_select.setChecked(false);
        } else {
            // 没有未选中的项，全选按钮选中
            cb_select.setChecked(true);
        }
    }

    /**
     * Shows the delete bar with select-all cleared and tells the adapter to show its per-row
     * delete area; setViewNormal reverses each of these steps.
     */
    private void onLongClickAction() {
        ll_delete.setVisibility(View.VISIBLE);
        cb_select.setChecked(false);
        pushAdapter.setHideDeleteArea(false);
        isLongPress = true;
    }

    private void showConfirmDelete(final List<PushRecord> removeList) {
        // Confirming deletes removeList and cancelling only leaves delete mode; both paths end in
        // setViewNormal, which also dismisses the confirmation window.
        showConfirmDeleteDialog(ll_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStep(removeList);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewNormal();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When initPushStatus has already finished the page, item may be null, so registration and
        // loading are skipped.
        if (isFinishing()) {
            return;
        }
        // Registered here and unregistered in onPause, so callbacks reach the page only while it
        // is resumed.
        UIListenerMananger.getInstance().registerPushListener(PushRecordActivity.this);
        UIListenerMananger.getInstance().registerPushRecordChangeListener(PushRecordActivity.this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(PushRecordActivity.this);

        // Reloaded on every resume so that records stored while the page was paused appear.
        recordList = recordDao.getPushList(item.getMacAddr(), socketIndex);
        if (recordList == null) {
            recordList = new ArrayList<PushRecord>();
        }
        if (recordList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
            // Opening the list counts as reading it: each unread record's notification is
            // cancelled by its push id and the record is marked read.
            List<PushRecord> unReadRecord = recordDao.getUnReadPushList(item.getMacAddr(), socketIndex);
            if(unReadRecord != null) {
                for(PushRecord record : unReadRecord) {
                    notificationManager.cancel(record.getPushId());
                    recordDao.markPushRecordRead(record.getId());
                }
            }
        }

        // The adapter is created once, on the first resume; after that it only receives the new
        // list and push state.
        if (pushAdapter == null) {
            pushAdapter = new PushRecordAdapter(PushRecordActivity.this, recordList, item.getPushOpenState()[socketIndex]);
            lv_record.setAdapter(pushAdapter);
        } else {
            pushAdapter.notifyRecordList(recordList, item.getPushOpenState()[socketIndex]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterPushListener(PushRecordActivity.this);
        UIListenerMananger.getInstance().unRegisterPushRecordChangeListener(PushRecordActivity.this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(PushRecordActivity.this);
    }

    /**
     * Deletes each chosen record from the database, removes the same records from the adapter,
     * refreshes the adapter with what remains and the current push state, then leaves delete mode.
     */
    private void deleteStep(final List<PushRecord> removeList) {
        for(PushRecord d : removeList) {
            recordDao.deletePushRecord(d.getId());
        }
        pushAdapter.removeList(removeList);
        List<PushRecord> recordList = pushAdapter.getRecordList();
        // A null list from the adapter becomes an empty one, so notifyRecordList never receives
        // null.
        if(recordList == null) {
            recordList = new ArrayList<PushRecord>();
        }
        pushAdapter.notifyRecordList(recordList, item.getPushOpenState()[socketIndex]);
        
        setViewNormal();
    }

    /**
     * Leaves delete mode: dismisses the confirmation window, hides the delete bar and the row
     * delete areas, clears isLongPress and unchecks every record, so the next delete mode starts
     * with nothing selected.
     */
    private void setViewNormal() {

        // 删除选择框不显示，恢复成正常状态
        dismissConfirmDeleteWindow();
        ll_delete.setVisibility(View.GONE);
        pushAdapter.setHideDeleteArea(true);
        isLongPress = false;

        // 列表中的checkBox被选中项恢复成未选中的状态
        List<PushRecord> list = pushAdapter.getRecordList();
        if (list == null || list.isEmpty()) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                PushRecord item = list.get(i);
                item.setCheckBoxChecked(false);
            }
        }
        pushAdapter.notifyDataSetChanged();
    }

    public void goBack() {
        // The title's back button first leaves delete mode, and only a later press with the bar
        // hidden closes the page; the null check covers a call made before initView.
        if (ll_delete != null && ll_delete.getVisibility() == View.VISIBLE) {
            setViewNormal();
        } else {
            this.finish();
        }
    }

    /**
     * Builds a new focusable popup on each call and shows it at the bottom of parentView's window;
     * nothing is shown once the activity is finishing.
     */
    protected void showConfirmDeleteWindow(View view, View parentView) {
        if (!isFinishing()) {
            mConfirmDeleteWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mConfirmDeleteWindow.setBackgroundDrawable(new BitmapDrawable());
            mConfirmDeleteWindow.setFocusable(true);
            mConfirmDeleteWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cb_selectAll:
            if (cb_select.isChecked()) {
                selectAll(true);
            } else {
                selectAll(false);
            }
            break;
        case R.id.iv_delete: {
            // Deletion is refused without a network connection, before the selection is even
            // checked.
            if (!AppUtil.isNetworkConnected(this)) {
                Toast.makeText(this, getResources().getString(R.string.tip_enable_network), Toast.LENGTH_LONG).show();
            } else {
                final List<PushRecord> removeList = pushAdapter.getRemoveList();
                if (removeList == null || removeList.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_LONG).show();
                } else {
                    showConfirmDelete(removeList);
                }
            }
            break;
        }
        case R.id.btn_push: {
            // Requests the opposite of the cached state: 0 when push is on, 1 when it is off. The
            // cache is not changed here, so the switch image changes only when a later callback
            // redraws the header.
            int status = item.getPushOpenState()[socketIndex] ? 0 : 1;
            NetLibApi.getInstance().setPushFlag(item, socketIndex, status);
            btn_push.setVisibility(View.GONE);
            pb_wait.setVisibility(View.VISIBLE);
            if (mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(RESTORE_BTN_STATUS, item), 3000);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware Back leaves delete mode without closing the page; in every other case the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLongPress) {
            setViewNormal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyDeviceData(int apiID) {
        // Only these three API ids refresh the header; all other device-data notices are ignored.
        if (apiID == ApiCmdID.API_ID_GET_DEVICE_INFO || apiID == ApiCmdID.API_ID_GET_DEVICE_STATUS
                || apiID == ApiCmdID.API_ID_REPORT_STATUS_CHANGE) {
            mHandler.sendEmptyMessage(NOTIFY_UPDATE_DEVICE_INFO);
        }
    }

    @Override
    public void setPush(String mac) {
        // Replies for other MACs are ignored, and the socket index is not compared, so any reply
        // for this MAC ends the wait.
        if (mac.equals(item.getMacAddr())) {
            mHandler.sendEmptyMessage(NOTIFY_PUSH_STATUS);
        }
    }

    @Override
    public void notifyPushRecord(final String lastMac, final int lastSocketIndex) {
        // The reload touches views and the adapter, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a change for the MAC and socket shown on this page reloads the list.
                if(mac.equals(lastMac) && lastSocketIndex == socketIndex) {
                    recordList = recordDao.getPushList(mac, socketIndex);
                    if (recordList == null) {
                        recordList = new ArrayList<PushRecord>();
                    }
                    if (recordList.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                        List<PushRecord> unReadRecord = recordDao.getUnReadPushList(mac, socketIndex);
                        if(unReadRecord != null) {
                            for(PushRecord record : unReadRecord) {
                                notificationManager.cancel(record.getPushId());
                                recordDao.markPushRecordRead(record.getId());
                            }
                        }
                    }
                    // Keeps only the first PUSH_COUNT records and deletes the rest from the
                    // database and from the list. For example, with 103 records, indices 100 to
                    // 102 are deleted and subList(100, 103).clear() cuts the list to 100.
                    if(recordList.size() > PUSH_COUNT) {
                        for(int i = PUSH_COUNT; i < recordList.size(); i++) {
                            PushRecord record = recordList.get(i);
                            recordDao.deletePushRecord(record.getId());
                        }
                        recordList.subList(PUSH_COUNT, recordList.size()).clear();
                    }
                    pushAdapter.notifyRecordList(recordList, item.getPushOpenState()[socketIndex]);
                }
            }
        });
    }
}
