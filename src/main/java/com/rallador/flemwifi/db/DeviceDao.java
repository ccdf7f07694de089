/*
 * Reads and writes the current user's rows in t_device_info and records, for each device, which
 * change still has to be synchronised. Every query and update is limited to the username from
 * PreferenceUtil, and most also match on the MAC address. Local edits set is_synch to 0 and store
 * a create, update or delete operation type, and deletion only hides the row through is_deleted.
 * getUnsynchList collects the pending rows, and synchUpSuccess and synchDownSuccess then mark them
 * done; synchUpSuccess physically removes rows whose operation was a delete. DBHelper.newInstance
 * must have run before any method here.
 */
package com.rallador.flemwifi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Operation;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作SQLite中存储的设备数据
 *
 */
public class DeviceDao {
	/**
	 * Read on every call, so a change of logged-in user changes which rows each method sees.
	 */
	private PreferenceUtil ps;

	/**
	 * Values stored in is_synch: 0 means a local change is waiting for upload, 1 means the row
	 * matches the synchronised state.
	 */
	private final int UNSYNCH = 0;
	private final int SYNCHED = 1;

	/**
	 * Values stored in is_deleted; a row marked 1 stays in the table until its delete is uploaded.
	 */
	private final int UNDELETE = 0;
	private final int DELETED = 1;

	public DeviceDao() {
		MApplication app = MApplication.getInstance();
		ps = new PreferenceUtil(app);
	}

	/**
	 * When isNewSearchDevice is true the device gets the next order number and is queued for
	 * upload; when it is false the row is taken as already synchronised and keeps the device's own
	 * order number. Both cases store the create operation.
	 */
	public void addDevice(Device device, boolean isNewSearchDevice) {
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", device.getMacAddr());
		cv.put("name", device.getDeviceName());
		cv.put("name2", device.getDeviceName2());
		cv.put("image_name", device.getImageName());
		cv.put("image_name2", device.getImageName2());
		cv.put("device_type", device.getDeviceType());
		cv.put("auth_code", device.getAuthCode());
		cv.put("company_code", device.getCompanyCode());

		if (isNewSearchDevice) {
			int orderNumber = 0;

			// The max is taken over every user's rows. On an empty table it still returns one row
			// holding NULL, which getInt reads as 0, so the first device gets 1; with a current
			// max of 4 the new device gets 5.
			String sql = "SELECT max(order_number) FROM t_device_info";
			Cursor c = db.query(sql, null);
			if (c.moveToFirst()) {
				orderNumber = c.getInt(0) + 1;
			}
			c.close();

			// Written back so the caller's Device carries the same order number as the stored row.
			device.setOrderNumber(orderNumber);
			cv.put("order_number", orderNumber);

			cv.put("is_synch", UNSYNCH);
		} else { // 同步操作
			cv.put("order_number", device.getOrderNumber());
			cv.put("is_synch", SYNCHED);
		}

		cv.put("operation_type", Operation.TYPE_CREATE);
		cv.put("is_deleted", UNDELETE);

		db.insert("t_device_info", cv);
	}

	/**
	 * Returns null when no row matches; rows hidden by markDeviceDelete are still returned.
	 */
	public Device getByMac(String mac) {
		DBHelper db = DBHelper.getInstance();

		String sql = "SELECT * FROM t_device_info WHERE username=? AND mac=?";
		Cursor c = db.query(sql, new String[] { ps.getUsername(), mac });
		Device device = null;
		if (c.moveToFirst()) {
			device = fill(c);
		}
		c.close();

		return device;
	}

	/**
	 * 返回用户的全部可用设备
	 * 
	 * @return
	 */
	public List<Device> getValidList() {
		DBHelper db = DBHelper.getInstance();

		// Hidden rows are left out, and the result is sorted by ascending order_number, matching
		// the numbers assigned in addDevice.
		String sql = "SELECT * FROM t_device_info WHERE username=? AND is_deleted=0 ORDER BY order_number";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[] { ps.getUsername() });
		while (c.moveToNext()) {
			list.add(fill(c));
		}
		c.close();

		return list;
	}

	/**
	 * 返回未同步的列表：包含本地还未完成同步的的记录
	 * 
	 * @return
	 */
	public List<Device> getUnsynchList() {
		DBHelper db = DBHelper.getInstance();

		// Hidden rows are included, so pending deletes are uploaded along with creates and
		// updates.
		String sql = "SELECT * FROM t_device_info WHERE username=? AND is_synch=0";
		List<Device> list = new ArrayList<Device>();
		Cursor c = db.query(sql, new String[] { ps.getUsername() });
		while (c.moveToNext()) {
			list.add(fill(c));
		}
		c.close();

		return list;
	}

	/**
	 * Soft delete: the row stays with operation type delete so the removal can be uploaded, and
	 * synchUpSuccess erases it afterwards.
	 */
	public void markDeviceDelete(Device device) {
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("operation_type", Operation.TYPE_DELETE);
		cv.put("is_synch", UNSYNCH);
		cv.put("is_deleted", DELETED);

		db.update("t_device_info", cv, "username=? AND mac=?", new String[] {
				ps.getUsername(), device.getMacAddr() });
	}

	/**
	 * Queues a delete upload again for every hidden row of the user, whatever operation type or
	 * sync flag it had.
	 */
	public void synchAllDeletedDevice() {
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("operation_type", Operation.TYPE_DELETE);
		cv.put("is_synch", UNSYNCH);

		db.update("t_device_info", cv, "username=? AND is_deleted = 1",
                new String[]{ps.getUsername()});
	}

	/**
	 * A device with an empty MAC address is ignored. Otherwise every editable column is
	 * overwritten and the row is queued for upload as an update.
	 */
	public void updateDevice(Device device) {
		if (StringUtil.isEmpty(device.getMacAddr())) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("name", device.getDeviceName());
		cv.put("name2", device.getDeviceName2());
		cv.put("image_name", device.getImageName());
		cv.put("image_name2", device.getImageName2());
		cv.put("device_type", device.getDeviceType());
		cv.put("company_code", device.getCompanyCode());
		cv.put("auth_code", device.getAuthCode());
		cv.put("order_number", device.getOrderNumber());
		cv.put("operation_type", Operation.TYPE_UPDATE);
		cv.put("is_synch", UNSYNCH);

		DBHelper db = DBHelper.getInstance();
		db.update("t_device_info", cv, "username=? AND mac=?", new String[] {ps.getUsername(), device.getMacAddr()});
	}

	/**
	 * 所有设备的同步位初始化为0
	 */
	public void initAllDeviceUnSynch() {
		// Leaves operation_type and is_deleted as they are and only clears the sync flag.
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("is_synch", UNSYNCH);

		db.update("t_device_info", cv, "username=?", new String[] { ps.getUsername() });
	}

	/**
	 * 同步上传成功的处理：删除操作的记录直接删除，其余标记为已同步
	 * 
	 * @param device
	 */
	public void synchUpSuccess(Device device) {
		DBHelper db = DBHelper.getInstance();

		// The choice depends on the operation type held by the Device object, as read through
		// fill, not on the current row.
		if (device.getOperationType() == Operation.TYPE_DELETE) {
			// Concatenating with "" turns a null MAC address into the text "null" rather than
			// passing null as an argument.
			db.delete("t_device_info", "username=? AND mac==?", new String[] { ps.getUsername(), "" + device.getMacAddr() });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", SYNCHED);
			// Writes back the operation type the device carried when it was read.
			cv.put("operation_type", device.getOperationType());
			db.update("t_device_info", cv, "username=? AND mac==?", new String[] { ps.getUsername(), "" + device.getMacAddr() });
		}
	}

	/**
	 * 同步下载成功的处理
	 * 
	 * @param device
	 */
	public void synchDownSuccess(Device device) {
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("is_synch", SYNCHED);
		// Only the sync flag changes; the downloaded field values are not written here.
		db.update("t_device_info", cv, "username=? AND mac=? ", new String[] { ps.getUsername(), device.getMacAddr() });
	}

	/**
	 * Removes every row of the user still flagged 0. If initAllDeviceUnSynch ran first and
	 * synchDownSuccess then marked each downloaded device, the rows removed are the ones the
	 * download did not include.
	 */
	public void deleteLocalExtraDevice() {
		DBHelper db = DBHelper.getInstance();

		db.delete("t_device_info", "username=? AND is_synch=0", new String[] { ps.getUsername() });
	}

	/**
	 * Columns are looked up by name, so this works with any SELECT * result from t_device_info.
	 * _id and username are not copied.
	 */
	private Device fill(Cursor c) {
		Device device = new Device();
		device.setMacAddr(c.getString(c.getColumnIndex("mac")));
		device.setDeviceName(c.getString(c.getColumnIndex("name")));
		device.setDeviceName2(c.getString(c.getColumnIndex("name2")));
		device.setImageName(c.getString(c.getColumnIndex("image_name")));
		device.setImageName2(c.getString(c.getColumnIndex("image_name2")));
		device.setDeviceType(c.getString(c.getColumnIndex("device_type")));
		device.setCompanyCode(c.getString(c.getColumnIndex("company_code")));
		device.setAuthCode(c.getString(c.getColumnIndex("auth_code")));
		device.setOrderNumber(c.getInt(c.getColumnIndex("order_number")));
		device.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
		device.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
		device.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
		return device;
	}

}
