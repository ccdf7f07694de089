/*
 * Keeps a per-user queue of image names waiting for upload in t_device_image. addImage and
 * addImage2 each insert a row that fills only one of the two name columns and stamps it with the
 * current time. getUnsynchList hands back the oldest queued row, and finishSynchUp deletes that
 * row by _id after its upload, so the next call returns the next oldest.
 */
package com.rallador.flemwifi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.entity.DeviceImage;
import com.rallador.flemwifi.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceImageDao {
    /**
     * Supplies the username that limits inserts and reads to the current user.
     */
    private PreferenceUtil ps;

    public DeviceImageDao() {
        MApplication app = MApplication.getInstance();
        ps = new PreferenceUtil(app);
    }

    /**
     * 返回未同步的图片记录中最早的一条
     */
    public List<DeviceImage> getUnsynchList() {
        DBHelper db = DBHelper.getInstance();

        // Ascending operation_time puts the oldest entry first, and only that row is read, so the
        // list holds either zero or one element.
        String sql = "SELECT * FROM t_device_image WHERE username=? ORDER BY operation_time";
        Cursor c = db.query(sql, new String[]{ps.getUsername()});

        List<DeviceImage> list = new ArrayList<>();

        if (c.moveToFirst()) {
            DeviceImage deviceImage = new DeviceImage();
            // _id is kept so finishSynchUp can delete exactly this row.
            deviceImage.setId(c.getInt(c.getColumnIndex("_id")));
            deviceImage.setImageName(c.getString(c.getColumnIndex("image_name")));
            deviceImage.setImageName2(c.getString(c.getColumnIndex("image_name2")));
            deviceImage.setOperationTime(c.getLong(c.getColumnIndex("operation_time")));
            list.add(deviceImage);
        }
        c.close();

        return list;
    }

    /**
     * 添加本地未同步上传的图片的临时记录
     *
     * @param item
     */
    public void addImage(DeviceImage item) {
        // image_name2 is left NULL, so each row carries one name only.
        ContentValues cv = new ContentValues();
        cv.put("username", ps.getUsername());
        cv.put("image_name", item.getImageName());
        // Millisecond wall-clock time sets the queue order; rows inserted within the same
        // millisecond come back in no defined order relative to each other.
        cv.put("operation_time", System.currentTimeMillis());

        DBHelper db = DBHelper.getInstance();
        db.insert("t_device_image", cv);
    }

    /**
     * Same as addImage, but fills image_name2 and leaves image_name NULL.
     */
    public void addImage2(DeviceImage item) {
        ContentValues cv = new ContentValues();
        cv.put("username", ps.getUsername());
        cv.put("image_name2", item.getImageName2());
        cv.put("operation_time", System.currentTimeMillis());

        DBHelper db = DBHelper.getInstance();
        db.insert("t_device_image", cv);
    }

    /**
     * 同步上传完成后删除临时记录
     *
     * @param imageId
     */
    public void finishSynchUp(int imageId) {
        DBHelper db = DBHelper.getInstance();
        // Matches on _id alone, without the username filter the reads use.
        db.delete("t_device_image", "_id=?", new String[]{"" + imageId});
    }
}
