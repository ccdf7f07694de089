/*
 * Lazily created, process-wide singleton that owns one single-thread executor, so device uploads
 * run one at a time, in submission order, on a single worker.
 */
package com.rallador.flemwifi.synch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：同步删除和更改设备的线程池（单线程，按提交顺序执行）
 */
public class DeviceUploadThreadPool {

    private static DeviceUploadThreadPool manager;

    private ExecutorService service = Executors.newSingleThreadExecutor();

    private DeviceUploadThreadPool() {
        super();

    }

    public static DeviceUploadThreadPool getInstance() {
        if (null == manager) {
            manager = new DeviceUploadThreadPool();
        }
        return manager;
    }

    public void addTask(Runnable runnable) {
        service.submit(runnable);
    }
}
