/*
 * Lists either the alarm timers or the anti-theft entries for one pin of one device; the "flag"
 * argument picks which. lazyLoadData queries the device through NetLibApi only once the view
 * exists and the page is visible. The alarm and anti-theft listener callbacks, registered only
 * while resumed, post MSG_COMPLETE_REFRESH. The handler then stops the pull-to-refresh spinner and
 * reloads the list from DeviceCache. A long press enters a delete mode in which
 * checkedBoxStateList holds one selection flag per row, shared with TimerAdapter. Add, delete and
 * activate send commands and queue a re-query 1.5 s later.
 */
package com.rallador.flemwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.TimerAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.flemwifi.ui.SocketDetailActivity;
import com.rallador.flemwifi.ui.listener.AlarmDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TimerFragment extends Fragment implements AlarmDataChangeUIListener, AntiTheftDataChangeUIListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * These two values are the ones expected in the "flag" argument, and they select which list
     * and which NetLibApi calls are used.
     */
    public final static int PAGE_ALARM = 1;// 定时
    public final static int PAGE_ANTITHEFT = 2;// 防盗
    /**
     * These are the handler message codes: one triggers a query, the other ends the refresh and
     * redraws the list.
     */
    private final int MSG_QUERY_TIMER_LIST = 3;
    private final int MSG_COMPLETE_REFRESH = 4;
    /**
     * The pin number, from the "index" argument, is sent with every query and command.
     */
    private int pinIndex;
    private Device item;
    private TimerAdapter mAdapter;
    private PullToRefreshDragListView listView;
    private RelativeLayout deleteLayout;
    private CheckBox checkBox;
    private ImageView btnAdd;
    private ImageView btnDelete;
    /**
     * Entry i is the selection state of row i. Every rebuild refills it with one false per timer
     * so that positions stay aligned with the adapter's list.
     */
    private List<Boolean> checkedBoxStateList = new ArrayList<>();
    private int currentPage = PAGE_ALARM;// 当前页面状态 定时/防盗
    /**
     * A query needs both this flag and fragmentViewInit, which lets setUserVisibleHint and
     * onCreateView arrive in either order.
     */
    private boolean fragmentVisible = false;//标识fragment是否可见
    private boolean fragmentViewInit = false;//标识fragment布局控件是否初始化

    /**
     * Messages run on the Looper of the thread that created the fragment. This is how delayed
     * re-queries and listener callbacks reach the views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_TIMER_LIST:
                    lazyLoadData(); // 重新查询列表
                    break;
                case MSG_COMPLETE_REFRESH:
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    showTimerList();
                    break;
            }
        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.fragmentVisible = isVisibleToUser;
        // Called on every visibility change; a query is sent only if the view is already built.
        lazyLoadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null and the page stays PAGE_ALARM. getCurrentTimerList
        // then returns an empty list.
        if (getArguments() != null) {
            item = getArguments().getParcelable("obj");
            pinIndex = getArguments().getInt("index");
            currentPage = getArguments().getInt("flag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alarm_list, container, false);
        initView(view);
        // The flag is set before lazyLoadData so that a page that is already visible queries at
        // once.
        fragmentViewInit = true;
        lazyLoadData();
        return view;
    }

    private void initView(View view) {
        btnAdd = (ImageView) view.findViewById(R.id.btn_add);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
        btnDelete = (ImageView) view.findViewById(R.id.btn_delete);
        listView = (PullToRefreshDragListView) view.findViewById(R.id.listview);

        listView.setOnRefreshListener(this);
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        // The device list getters may return null, which is why the loop below checks for it.
        List<Timer> timerList = getCurrentTimerList();
        // One flag per timer already listed, so selecting works before the first query reply.
        checkedBoxStateList.clear();
        for (int i = 0; timerList != null && i < timerList.size(); i++) {
            checkedBoxStateList.add(false);
        }
        mAdapter = new TimerAdapter(timerList, this, checkedBoxStateList);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The header checkbox selects or clears every row at once.
            case R.id.checkbox:
                if (checkBox.isChecked()) {
                    selectAll(true);
                } else {
                    selectAll(false);
                }
                break;

            case R.id.btn_delete:
                confirmDeleteTimer();
                break;

            case R.id.btn_add:
                addTimer();
                break;

            default:
                break;
        }
    }

    /**
     * 添加定时器
     */
    private void addTimer() {
        if (currentPage == PAGE_ALARM) {
            // The limit is exactly 32 alarms. If the pin already has anti-theft entries, a confirm
            // dialog is shown first, with launching the add page passed as its listener.
            if (item.getAlarmList() != null && item.getAlarmList().size() == 32) {
                // 定时器最上限
                ((SocketDetailActivity) getActivity())
                        .showConfirmDialog(R.string.tip_timer_limit, null);
            } else if (item.getAntiTheftList() != null && item.getAntiTheftList().size() > 0) {
                // 与防盗冲突
                ((SocketDetailActivity) getActivity())
                        .showSelectDialog(R.string.tip_timer, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PageManager.startAddAlarmAct(getActivity(), item, pinIndex);
                            }
                        }, null);
            } else {
                // 未达到最上限 且 与防盗不冲突
                PageManager.startAddAlarmAct(getActivity(), item, pinIndex);
            }
        } else if (currentPage == PAGE_ANTITHEFT) {
            // Anti-theft entries are capped at 10. Existing alarms or countdowns cause a warning
            // dialog before the add page opens.
            if (item.getAntiTheftList() != null && item.getAntiTheftList().size() == 10) {
                // 防盗器最上限
                ((SocketDetailActivity) getActivity()).showConfirmDialog(
                        R.string.tip_anti_thief_limit, null);
            } else if ((item.getAlarmList() != null && item.getAlarmList().size() > 0)
                    || (item.getCountDownList() != null && item.getCountDownList().size() > 0)) {
                // 与定时/倒计时冲突
                ((SocketDetailActivity) getActivity()).showSelectDialog(
                        R.string.tip_anti_thief, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PageManager.startAddAntiTheftAct(getActivity(), item, pinIndex);
                            }
                        }, null);
            } else {
                // 未达到最上限 且 与定时/倒计时不冲突
                PageManager.startAddAntiTheftAct(getActivity(), item, pinIndex);
            }
        }
    }

    /**
     * 删除定时器弹框，如果未选择元素则报错
     */
    private void confirmDeleteTimer() {
        // The list is captured when the dialog opens, so the confirm action deletes what was
        // selected at that moment.
        final ArrayList<Timer> removeList = mAdapter.getRemoveList();
        if (removeList == null || removeList.isEmpty()) {
            ((SocketDetailActivity) getActivity()).showShortToast(R.string.tip_nothing_selected);
        } else {
            ((SocketDetailActivity) getActivity()).showConfirmDeleteDialog(deleteLayout,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 删除
                            mAdapter.removeItems(removeList);
                            // 集合 ts 内的数据与模块数据同步
                            removeTimeSwitchItem(removeList);
                            exitLongPressState();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SocketDetailActivity) getActivity()).dismissConfirmDeleteWindow();
                            exitLongPressState();
                        }
                    });
        }
    }

    /**
     * 删除列表中的轮询项
     */
    private void removeTimeSwitchItem(ArrayList<Timer> tsList) {
        // Collects each selected timer's device-side index. For example, timers with indexes 3 and
        // 7 give [3, 7]. Null entries are skipped.
        List<Integer> indexList = null;
        if (tsList != null) {
            indexList = new ArrayList<>();
            for (Timer ts : tsList) {
                if (ts != null) {
                    indexList.add(ts.getIndex());
                }
            }
        }
        if (indexList != null) {
            if (currentPage == PAGE_ALARM) {
                NetLibApi.getInstance().deleteAlarm(item, pinIndex, indexList);
            } else if (currentPage == PAGE_ANTITHEFT) {
                NetLibApi.getInstance().deleteAntiTheft(item, pinIndex, indexList);
            }
        }
        // The re-query is scheduled even when no delete was sent, and it gives the device time to
        // apply the change.
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
    }

    /**
     * 全选或全不选
     *
     */
    private void selectAll(boolean selected) {
        // This relies on checkedBoxStateList having at least one flag per timer, as kept by
        // initView, showTimerList and exitLongPressState.
        List<Timer> list = mAdapter.getTimerList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.set(i, selected);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 根据checkbox状态改变全选图标的状态
     */
    public void changeCheckboxSelectedState() {
        // Finds the first unchecked row. With no rows, index stays -1 and the header box ends up
        // checked.
        int index = -1;
        List<Timer> list = mAdapter.getTimerList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (!checkedBoxStateList.get(i)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {// 有时间轮询项未选中
            checkBox.setChecked(false);
        } else {// 全选
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered only while resumed. Replies that arrive while paused do not
        // reach this fragment.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
    }

    /**
     * 退出长按状态
     */
    private void exitLongPressState() {
        // Does nothing unless delete mode is showing, which makes it safe to call from both dialog
        // buttons and from back.
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            ((SocketDetailActivity) getActivity()).dismissConfirmDeleteWindow();
            deleteLayout.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            mAdapter.setLongPressedState(false);
            // Pull-to-refresh, disabled in onLongClickAction, is turned back on here.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            List<Timer> list = mAdapter.getTimerList();
            // Both the flag list and each Timer's own checked field are cleared, so no selection
            // survives into the next delete mode.
            checkedBoxStateList.clear();
            for (int i = 0; i < list.size(); i++) {
                checkedBoxStateList.add(false);
            }
            if (list != null && !list.isEmpty()) {
                for (Timer ts : list) {
                    if (ts != null) {
                        ts.setChecked(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 重新显示时间轮询列表
     */
    private void showTimerList() {
        // Skipped in delete mode so that rows and their selection flags do not shift while the
        // user is choosing.
        if (deleteLayout == null || deleteLayout.getVisibility() != View.VISIBLE) {// 不在删除状态时才能刷新
            // The cached copy for this device replaces item, so the fragment shows what the latest
            // query stored.
            item = DeviceCache.getInstance().getLatest(item);
            List<Timer> timerList = getCurrentTimerList();
            if (timerList != null) {
                checkedBoxStateList.clear();
                for (int i = 0; i < timerList.size(); i++) {
                    checkedBoxStateList.add(false);
                }
                // A null list leaves the adapter showing its previous rows.
                mAdapter.changeTimerList(timerList, checkedBoxStateList);
            }
        }
    }

    /**
     * 激活或者失效定时器
     */
    public void activateTimer(Timer time) {
        if (currentPage == PAGE_ALARM) {
            // Sends the timer back to the device and re-reads the list 1.5 s later.
            NetLibApi.getInstance().setAlarm(item, pinIndex, time, false);
        } else if (currentPage == PAGE_ANTITHEFT) {
            NetLibApi.getInstance().setAntiTheft(item, pinIndex, time, false);
        }
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMER_LIST, 1500);
    }

    public void itemClickAction(int position) {
        if (deleteLayout == null || deleteLayout.getVisibility() != View.VISIBLE) {// 不在删除状态时才能触发
            Timer ts = (Timer) mAdapter.getItem(position);
            // The timer's device-side index, not the row position, identifies it to the edit page.
            int useNum = ts.getIndex();
            // Editing needs a device MAC, so a device with an empty MAC opens nothing.
            if (!StringUtil.isEmpty(item.getMacAddr())) {
                if (currentPage == PAGE_ALARM) {
                    PageManager.startEditAlarmAct(getActivity(), item, pinIndex, useNum, ts);
                } else if (currentPage == PAGE_ANTITHEFT) {
                    PageManager.startEditAntiTheftAct(getActivity(), item, pinIndex, useNum, ts);
                }
            }
        }
    }

    public void onLongClickAction() {
        // Entering delete mode turns off pull-to-refresh and hides the add button.
        // exitLongPressState restores both.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        deleteLayout.setVisibility(View.VISIBLE);
        checkBox.setChecked(false);
        btnAdd.setVisibility(View.GONE);
        mAdapter.setLongPressedState(true);
    }

    public void onItemCheckBoxClickAction(boolean isChecked, int position) {
        // Positions beyond the flag list are ignored.
        if (position < checkedBoxStateList.size()) {
            checkedBoxStateList.set(position, isChecked);
            mAdapter.notifyDataSetChanged();

            // 改变全选状态
            changeCheckboxSelectedState();
        }
    }

    /**
     * 根据不同的界面看不同的定时列表
     *
     * @return 返回当前界面对应的定时列表
     */
    private List<Timer> getCurrentTimerList() {
        // Starts from an empty list, so a null item or unknown page gives an empty list rather
        // than null.
        List<Timer> timerList = new ArrayList<Timer>();
        if (item != null) {
            if (currentPage == PAGE_ALARM) {
                timerList = item.getAlarmList();
            } else if (currentPage == PAGE_ANTITHEFT) {
                timerList = item.getAntiTheftList();
            }
        }
        return timerList;
    }

    public boolean onBackEvent() {
        // Returns true to consume the back key when it only closes delete mode.
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            exitLongPressState();
            return true;
        }
        return false;
    }

    /**
     * 时间轮询设置回调
     *
     */
    @Override
    public void setAlarm(String mac, int result) {
        // Only replies for this fragment's device trigger a refresh.
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
        }
    }

    @Override
    public void queryAlarm() {
        // 当从Alarm数据列表变动 停止刷新后 UI要相对应的更新
        mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
    }

    /**
     * 防盗设置回调
     *
     */
    @Override
    public void setAntiTheft(String mac, int result) {
        // 当从AntiTheft数据列表变动 停止刷新后 UI要相对应的更新
        mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);

    }

    @Override
    public void queryAntiTheft() {
        // 当从AntiTheft数据列表变动 停止刷新后 UI要相对应的更新
        mHandler.sendEmptyMessage(MSG_COMPLETE_REFRESH);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // 刷新数据 进行查询列表操作
        mHandler.sendEmptyMessage(MSG_QUERY_TIMER_LIST);
        // 刷新结束消息 并重新加数据
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 2000);
    }

    /**
     * fragment布局已初始化且可见时才加载数据
     */
    public void lazyLoadData() {
        // The view must exist and the page must be visible. The list redraws only when a callback
        // posts MSG_COMPLETE_REFRESH.
        if (fragmentViewInit && fragmentVisible) {
            if (currentPage == PAGE_ALARM) {
                NetLibApi.getInstance().queryAlarm(item, pinIndex);
            } else if (currentPage == PAGE_ANTITHEFT) {
                NetLibApi.getInstance().queryAntiTheft(item, pinIndex);
            }
        }
    }
}
