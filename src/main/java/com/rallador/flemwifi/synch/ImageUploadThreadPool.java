/*
 * Lazily created, process-wide singleton holding one single-thread executor, so image uploads run
 * one at a time in the order they were submitted.
 */
package com.rallador.flemwifi.synch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUploadThreadPool {

    private static ImageUploadThreadPool manager;

    private ExecutorService service = Executors.newSingleThreadExecutor();

    private ImageUploadThreadPool() {
        super();

    }

    public static ImageUploadThreadPool getInstance() {
        if (null == manager) {
            manager = new ImageUploadThreadPool();
        }
        return manager;
    }

    public void addTask(Runnable runnable) {
        service.submit(runnable);
    }
}
