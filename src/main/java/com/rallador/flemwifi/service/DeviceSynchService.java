/*
 * Background service that, once created, runs two timers that fire at once and then every five
 * seconds. Each run reads unsynchronised devices or device images from its DAO, wraps each record
 * in an upload task, queues the task on the matching upload manager and then starts that manager.
 * onDestroy clears the manager fields before it cancels the timers, and every run copies its
 * manager into a local first. A run that overlaps destruction either returns early or finishes
 * with the manager it began with. The service cannot be bound and asks not to be restarted after
 * the system kills it.
 */
package com.rallador.flemwifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.DeviceImage;
import com.rallador.flemwifi.synch.DeviceUploadManager;
import com.rallador.flemwifi.synch.DeviceUploadTask;
import com.rallador.flemwifi.synch.ImageUploadManager;
import com.rallador.flemwifi.synch.ImageUploadTask;
import com.rallador.flemwifi.utils.PreferenceUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：同步设备到服务器，以及图片同步
 */
public class DeviceSynchService extends Service {
	private PreferenceUtil ps;
	private DeviceDao deviceDao;
	private DeviceImageDao deviceImageDao;

    /**
     * Each Timer has one thread, so device and image polls run apart and a slow run delays only
     * its own timer. schedule with a period is fixed-delay: each run is timed from when the last
     * one actually began.
     */
    private Timer uploadDeviceTimer;
    private Timer uploadImageTimer;

    /**
     * Set in onCreate and set to null in onDestroy; the timer tasks read null as the service being
     * gone.
     */
    private DeviceUploadManager mDeviceUploadManager;
    private ImageUploadManager mImageUploadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		ps = new PreferenceUtil(this);
		deviceDao = new DeviceDao();
		deviceImageDao = new DeviceImageDao();

        mDeviceUploadManager = new DeviceUploadManager();
        mImageUploadManager = new ImageUploadManager();

        // Timers are started here, not in onStartCommand, so repeated startService calls never add
        // further timers.
        startUploadDeviceTimer();
        startUploadImageTimer();
	}

    /** 同步更改信息到服务器 */
    private void startUploadDeviceTimer() {
        uploadDeviceTimer = new Timer();
        uploadDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // onDestroy may drop the manager while this runs: keep the one this run started with
                DeviceUploadManager manager = mDeviceUploadManager;
                if (manager == null) {
                    return;
                }
                // 本地处理更改操作
                if(deviceDao != null){
                    List<Device> deviceList = deviceDao.getUnsynchList();
                    // With a null or empty list nothing is queued; manager.start() below still
                    // runs and returns at once when its queue is empty.
                    if(deviceList != null && deviceList.size() > 0){
                        for (Device device:deviceList){
                            DeviceUploadTask task = new DeviceUploadTask(device);
                            // Each task is a new object and DeviceUploadTask keeps identity
                            // equality, so addTask always inserts it at the front of the queue.
                            manager.addTask(task);
                        }
                    }
                }
                // start runs every queued task and clears the queue; each task only submits its
                // network call to a single-thread pool, so this run ends quickly.
                manager.start();
            }
        }, 0, 5 * 1000);
    }

    /** 上传图片到服务器 */
    private void startUploadImageTimer() {
        uploadImageTimer = new Timer();
        uploadImageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // onDestroy may drop the manager while this runs: keep the one this run started with
                ImageUploadManager manager = mImageUploadManager;
                if (manager == null) {
                    return;
                }
                // 本地处理更改操作
                if(deviceImageDao != null){
                   List<DeviceImage> imageList = deviceImageDao.getUnsynchList();
                    if(imageList != null && imageList.size() > 0){
                        for (DeviceImage deviceImage:imageList){
                            ImageUploadTask task = new ImageUploadTask(deviceImage);
                            // Same as the device timer: new ImageUploadTask objects never equal a
                            // queued one, so each goes to the front of the queue.
                            manager.addTask(task);
                        }
                    }
                }
                manager.start();
            }
        }, 0, 5 * 1000);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the system kills the service, it is not recreated until something
		// starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        mDeviceUploadManager = null;
        mImageUploadManager = null;

		if (uploadDeviceTimer != null){
            // cancel stops future runs but does not interrupt a run already in progress; that run
            // keeps working with its local manager reference.
            uploadDeviceTimer.cancel();
            uploadDeviceTimer = null;
        }

        if (uploadImageTimer != null){
            uploadImageTimer.cancel();
            uploadImageTimer = null;
        }
	}
}
