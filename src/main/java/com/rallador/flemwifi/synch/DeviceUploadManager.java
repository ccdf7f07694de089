/*
 * Queue of device upload tasks. addTask puts a new task at the front or overwrites an equal one in
 * place. start runs every queued task in list order, newest first, and then empties the list.
 */
package com.rallador.flemwifi.synch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：同步设备（包括本地删除和更改）的效核
 */
public class DeviceUploadManager {

    /**
     * The synchronized wrapper locks each single call, such as add, get or clear, against the
     * others.
     */
    private final List<DeviceUploadTask> uploadTaskList = Collections.synchronizedList(new ArrayList<DeviceUploadTask>());

    public void start() {
        // 上传更改
        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                DeviceUploadTask task = uploadTaskList.get(i);
                task.start();
            }
            uploadTaskList.clear();
        }
    }

    public boolean addTask(DeviceUploadTask task) {
        boolean suc = true;

        int indexOf = this.uploadTaskList.indexOf(task);//the position of the first occurrence of the 
        // specified object in this List
        if (indexOf == -1) {
            this.uploadTaskList.add(0, task);
        } else {
            this.uploadTaskList.set(indexOf, task);
        }
        return suc;
    }
}
