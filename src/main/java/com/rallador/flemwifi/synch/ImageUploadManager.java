/*
 * Same queue as DeviceUploadManager but for image uploads: addTask puts new tasks at the front or
 * overwrites an equal one, and start runs them in list order, newest first, then clears the list.
 */
package com.rallador.flemwifi.synch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageUploadManager {

    private final List<ImageUploadTask> uploadTaskList = Collections.synchronizedList(new ArrayList<ImageUploadTask>());

    public void start() {
        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                ImageUploadTask task = uploadTaskList.get(i);
                task.start();
            }
            uploadTaskList.clear();
        }
    }

    public boolean addTask(ImageUploadTask task) {
        boolean suc = true;

        int indexOf = this.uploadTaskList.indexOf(task);
        // ImageUploadTask keeps identity equality, so only re-adding the same instance overwrites
        // in place.
        if (indexOf == -1) {
            this.uploadTaskList.add(0, task);
        } else {
            this.uploadTaskList.set(indexOf, task);
        }
        return suc;
    }

}
