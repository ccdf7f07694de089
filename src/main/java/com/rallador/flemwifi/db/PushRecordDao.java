/*
 * Stores push messages per device in t_push_record, keyed by MAC address plus a position number,
 * with a read flag and a push time. None of its queries filter by username, unlike the device
 * DAOs. New records always start unread, and every list comes back newest first by push_time.
 * Records are marked read or reset by _id, and they are removed one by one, per MAC address and
 * position, per device, or for a whole list of devices.
 */
package com.rallador.flemwifi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.PushRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送记录
 */
public class PushRecordDao {
    /**
     * Copies every column including _id, so records read here can be passed back to the id-based
     * update and delete methods.
     */
    private PushRecord fill(Cursor c) {
        PushRecord r = new PushRecord();
        r.setId(c.getInt(c.getColumnIndex("_id")));
        r.setPushId(c.getInt(c.getColumnIndex("push_id")));
        r.setMac(c.getString(c.getColumnIndex("mac")));
        r.setPosition(c.getInt(c.getColumnIndex("position")));
        r.setCmd(c.getInt(c.getColumnIndex("cmd")));
        r.setPushContent(c.getString(c.getColumnIndex("push_content")));
        r.setIsRead(c.getInt(c.getColumnIndex("is_read")));
        r.setPushTime(c.getLong(c.getColumnIndex("push_time")));
        return r;
    }

    public PushRecord getPushRecord(int id) {
        DBHelper db = DBHelper.getInstance();

        // The id is an int concatenated into the SQL, so no bound argument is needed; null is
        // returned when no row has that id.
        String sql = "SELECT * FROM t_push_record WHERE _id=" + id;
        Cursor c = db.query(sql, null);

        PushRecord r = null;
        if (c.moveToFirst()) {
            r = fill(c);
        }
        c.close();

        return r;
    }

    public PushRecord getPushRecord(String mac, int position, long time) {
        DBHelper db = DBHelper.getInstance();

        // Matches exact push_time as well as mac and position; when several rows match, only the
        // first is returned.
        String sql = "SELECT * FROM t_push_record WHERE mac=? AND position=" + position + " AND push_time=" + time;
        Cursor c = db.query(sql, new String[]{mac});

        PushRecord r = null;
        if (c.moveToFirst()) {
            r = fill(c);
        }
        c.close();

        return r;
    }

    public List<PushRecord> getPushList(String mac, int position) {
        DBHelper db = DBHelper.getInstance();

        // All records for one MAC address and position, read or not, newest first.
        String sql = "SELECT * FROM t_push_record WHERE  mac=? AND position=" + position + " ORDER BY push_time DESC";
        List<PushRecord> list = new ArrayList<>();
        Cursor c = db.query(sql, new String[]{mac});
        while (c.moveToNext()) {
            list.add(fill(c));
        }
        c.close();

        return list;
    }

    public List<PushRecord> getUnReadPushList(String mac, int position) {
        DBHelper db = DBHelper.getInstance();

        // Same filter as getPushList, restricted to records with is_read still 0.
        String sql = "SELECT * FROM t_push_record WHERE  mac=? AND position=" + position + " AND is_read=0" + " ORDER BY push_time DESC";
        List<PushRecord> list = new ArrayList<>();
        Cursor c = db.query(sql, new String[]{mac});
        while (c.moveToNext()) {
            list.add(fill(c));
        }
        c.close();

        return list;
    }

    public List<PushRecord> getUnReadPushList(String mac) {
        DBHelper db = DBHelper.getInstance();

        // Unread records for every position of one MAC address.
        String sql = "SELECT * FROM t_push_record WHERE  mac=? " + " AND is_read=0 ORDER BY push_time DESC";
        List<PushRecord> list = new ArrayList<>();
        Cursor c = db.query(sql, new String[]{mac});
        while (c.moveToNext()) {
            list.add(fill(c));
        }
        c.close();

        return list;
    }

    public List<PushRecord> getUnReadPushList() {
        DBHelper db = DBHelper.getInstance();

        // Unread records across all devices and positions.
        String sql = "SELECT * FROM t_push_record WHERE is_read=0 ORDER BY push_time DESC";
        List<PushRecord> list = new ArrayList<>();
        Cursor c = db.query(sql, null);
        while (c.moveToNext()) {
            list.add(fill(c));
        }
        c.close();

        return list;
    }

    /**
     * 将指定的推送记录设置为已读
     */
    public void markPushRecordRead(int id) {
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);

        // The id is bound as text, and the INTEGER affinity of _id converts it, so it still
        // matches the integer key.
        db.update("t_push_record", cv, "_id=?", new String[]{id + ""});
    }

    /**
     * 添加一条消息记录
     */
    public void addPushRecord(PushRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("mac", r.getMac());
        cv.put("push_id", r.getPushId());
        cv.put("position", r.getPosition());
        cv.put("cmd", r.getCmd());
        cv.put("push_content", r.getPushContent());
        cv.put("push_time", r.getPushTime());
        // A new record is always unread, whatever read state the PushRecord object holds.
        cv.put("is_read", 0);

        DBHelper db = DBHelper.getInstance();
        db.insert("t_push_record", cv);
    }

    /**
     * With reset true the record becomes unread again and takes the new cmd and push_id, while
     * mac, position, content and push_time stay unchanged.
     */
    public void updatePushRecord(PushRecord r, boolean reset) {
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        if (reset) {
            cv.put("is_read", 0);
            cv.put("cmd", r.getCmd());
            cv.put("push_id", r.getPushId());
        }
        db.update("t_push_record", cv, "_id=?", new String[]{r.getId() + ""});
    }


    /**
     * 删除单条消息记录
     */
    public void deletePushRecord(int id) {
        DBHelper db = DBHelper.getInstance();
        db.delete("t_push_record", "_id=?", new String[]{id + ""});
    }

    public void deletePushRecord(String mac, int position) {
        DBHelper db = DBHelper.getInstance();
        // Removes all records for one MAC address and position, with position concatenated into
        // the where clause.
        db.delete("t_push_record", "mac=? AND position = " + position, new String[]{mac});
    }

    public void deletePushRecord(Device d) {
        DBHelper db = DBHelper.getInstance();
        // Removes the device's records for every position.
        db.delete("t_push_record", "mac=?", new String[]{d.getMacAddr()});
    }

    public void deletedPushList(List<Device> list) {
        DBHelper db = DBHelper.getInstance();
        // Each delete commits on its own because the loop is not wrapped in beginTx and endTx, so
        // an exception partway leaves the earlier devices' records already removed.
        for (Device d : list) {
            db.delete("t_push_record", "mac=?", new String[]{d.getMacAddr()});
        }
    }
}
