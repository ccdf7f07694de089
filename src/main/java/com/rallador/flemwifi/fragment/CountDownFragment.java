/*
 * Shows the countdown entries of one device pin in a pull-to-refresh list and keeps them in step
 * with the device. A query is sent through lazyLoadData only once the view exists and the page is
 * visible. It is sent again on a 60 s timer, on pull-down and after a delete. Results come back
 * through the registered listener callbacks, which post MSG_COMPLETE_QUERY_COUNT_DOWN so the list
 * is reloaded from DeviceCache. Timer ticks, callbacks and delays all become messages on mHandler,
 * so list and view changes run on the handler's thread. A long press enters a delete mode that
 * hides the add button, disables pull-down and pauses list reloads until it is left.
 */
package com.rallador.flemwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.CountDownAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshScrollView;
import com.rallador.flemwifi.ui.SocketDetailActivity;
import com.rallador.flemwifi.ui.listener.CountDownDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownFragment extends Fragment implements CountDownDataChangeUIListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener {

    /**
     * Starts a device query through lazyLoadData, so it does nothing until the view exists and the
     * page is visible.
     */
    private final int MSG_QUERY_COUNT_DOWN_LIST = 0x01;
    /**
     * Ends the pull-down spinner and reloads the list from DeviceCache; it is sent by the device
     * callbacks and 2000 ms after a pull-down.
     */
    private final int MSG_COMPLETE_QUERY_COUNT_DOWN = 0x02;
    
    private Timer timer;
    private ListView listView;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ImageView deleteBtn;
    private ImageView addBtn;
    private LinearLayout deleteLayout;
    /**
     * Device handed in under "obj"; initView and most handlers dereference it, and
     * showCountDownList swaps it for the cached copy with the same MAC.
     */
    private Device item;
    private CountDownAdapter mAdapter;
    private int pinIndex;
    /**
     * lazyLoadData queries only when both flags are true, whichever of setUserVisibleHint and
     * onCreateView comes last.
     */
    private boolean fragmentVisible = false;
    private boolean fragmentViewInit = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentVisible = isVisibleToUser;
        // The hint can arrive before onCreateView; then this call does nothing, and the call in
        // onCreateView sends the query.
        lazyLoadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = getArguments().getParcelable("obj");
            pinIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_count_down_list, container, false);
        initView(view);
        fragmentViewInit = true;
        lazyLoadData();
        // A new view gets a new timer, so an earlier view's timer is cancelled; the last one is
        // cancelled in onDestroy.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes 60 s after the view is created, then one every 60 s.
        timer.scheduleAtFixedRate(new CountDownTask(), 60000L, 60000L);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so setCountDown and queryCountDown reach this page only
        // in that span.
        UIListenerMananger.getInstance().registerCountDownListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterCountDownListener(this);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
        deleteBtn = (ImageView) view.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);
        addBtn = (ImageView) view.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // The adapter starts with the list from the arguments; later reloads replace it through
        // changeCountDownList.
        mAdapter = new CountDownAdapter(item.getCountDownList(), getActivity());
        listView.setAdapter(mAdapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete: {
                confirmDeleteTimer();
                break;
            }
            case R.id.btn_add: {
            	// Only one countdown is allowed: when exactly one is present, the limit dialog is
            	// shown and nothing is added.
            	if (item.getCountDownList()!=null && item.getCountDownList().size()==1) {
            		((SocketDetailActivity) getActivity()).showConfirmDialog(R.string.tip_count_down_limit, null);
            		break;
            	}                
                // When anti-theft entries are present, the add page opens only after the user
                // confirms the select dialog.
                if (item.getAntiTheftList()!=null && item.getAntiTheftList().size()>0) {
                    ((SocketDetailActivity) getActivity()).showSelectDialog(R.string.tip_countdown, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageManager.startAddCountDownAct(getActivity(), item, pinIndex);
                        }
                    }, null);
                } else {
                    PageManager.startAddCountDownAct(getActivity(), item, pinIndex);
                }
                break;
            }
        }
    }

    private void confirmDeleteTimer() {
        final ArrayList<CountDown> removeList = mAdapter.getRemoveList();
        // The selection comes from the adapter's checked rows; when none are checked, only a toast
        // is shown.
        if (removeList == null || removeList.isEmpty()) {
            ((SocketDetailActivity) getActivity()).showShortToast(R.string.tip_nothing_selected);
            return;
        }
        ((SocketDetailActivity) getActivity()).showConfirmDeleteDialog(deleteLayout,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Rows leave the adapter at once, before the device has answered; the
                        // requery in removeCountDownItem later replaces them with the device's own
                        // list.
                        mAdapter.removeItems(removeList);
                        removeCountDownItem(removeList);
                        exitLongPressState();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        exitLongPressState();
                    }
                });
    }

    private void removeCountDownItem(ArrayList<CountDown> list) {
        // The delete request names only the device and the pin; the list is queried again 1500 ms
        // later through MSG_QUERY_COUNT_DOWN_LIST.
        NetLibApi.getInstance().deleteCountDown(item, pinIndex);
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_COUNT_DOWN_LIST, 1500);
    }

    private void exitLongPressState() {
        ((SocketDetailActivity) getActivity()).dismissConfirmDeleteWindow();
        deleteLayout.setVisibility(View.GONE);
        addBtn.setVisibility(View.VISIBLE);
        mAdapter.setLongPressedState(false);
        // Pull-down was disabled on entering delete mode and is turned back on here.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        List<CountDown> list = mAdapter.getCountDownList();
        if (list != null && !list.isEmpty()) {
            // Checks are cleared on the CountDown objects, so the next delete mode starts with
            // nothing selected.
            for (CountDown cd : list) {
                cd.setChecked(false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showCountDownList() {
        // Reloads are skipped while delete mode is shown, so the user's checked rows are not
        // replaced under them.
        if (deleteLayout == null || deleteLayout.getVisibility() != View.VISIBLE) {
            Device device = DeviceCache.getInstance().getDevice(item.getMacAddr());
            List<CountDown> countDownList = null;
            if (device != null) {
                item = device;
                countDownList = item.getCountDownList();
            }
            // If the MAC is not in DeviceCache, item and the shown rows stay as they were.
            if (countDownList != null) {
                mAdapter.changeCountDownList(countDownList);
            }
        }
    }

    /**
     * Returns true only when the back press was used to leave delete mode.
     */
    public boolean onBackEvent() {
        boolean handled = false;
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            exitLongPressState();
            handled = true;
        }
        return handled;
    }

    public void setCountDown(String mac, int result) {
        // Callbacks for other devices are ignored; they are matched by MAC.
        if (item.getMacAddr().equals(mac)) {
            mHandler.sendEmptyMessage(MSG_COMPLETE_QUERY_COUNT_DOWN);
        }
    }

    public void queryCountDown() {
        mHandler.sendEmptyMessage(MSG_COMPLETE_QUERY_COUNT_DOWN);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CountDown t = (CountDown) mAdapter.getItem(position);
        int useNum = t.getNum();
        // The edit page opens only when the device has a non-empty MAC, and the tapped entry's
        // number is passed along.
        if(!StringUtil.isEmpty(item.getMacAddr())){
            PageManager.startEditCountDownAct(getActivity(), item, pinIndex, useNum, t);
        }
    }

    /**
     * Enters delete mode; pull-down is disabled so a refresh cannot start while rows are being
     * checked.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        deleteLayout.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.GONE);
        mAdapter.setLongPressedState(true);
        // Returning true consumes the long press, so the tap does not also open the edit page.
        return true;
    }

    public void onRefresh(PullToRefreshBase refreshView) {
        // The spinner closes after a fixed 2000 ms whether or not the device has answered, and the
        // list is then read from DeviceCache.
        mHandler.sendEmptyMessage(MSG_QUERY_COUNT_DOWN_LIST);
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_QUERY_COUNT_DOWN, 2000);
    }

    public void lazyLoadData() {
        if (fragmentViewInit && fragmentVisible) {
            NetLibApi.getInstance().queryCountDown(item, pinIndex);
        }
    }

    /**
     * Handler bound to the looper of the thread that builds the fragment; the Timer thread and the
     * delayed sends only post messages here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_COUNT_DOWN_LIST: {
                    lazyLoadData();
                    break;
                }
                case MSG_COMPLETE_QUERY_COUNT_DOWN: {
                    if (mPullToRefreshScrollView != null) {
                        mPullToRefreshScrollView.onRefreshComplete();
                    }
                    showCountDownList();
                    break;
                }
            }
        };
    };

    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message instead of touching
            // views.
            mHandler.sendEmptyMessage(MSG_QUERY_COUNT_DOWN_LIST);
        }
    }
    
    @Override
    public void onDestroy() {
        // Stops the periodic queries; otherwise the Timer thread would keep posting to mHandler
        // after the page is gone.
        if (timer!=null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    
}
