/*
 * Opens one writable SQLite database, named after the application, and wraps its insert, update,
 * delete, raw query and transaction calls so the DAO classes can reach it through a static
 * instance. newInstance must run before any DAO call, since getInstance only returns what
 * newInstance stored. closeDB drops both the connection and the instance, so later getInstance
 * calls return null until newInstance runs again. The schema is three tables created together, and
 * any version change drops and recreates all of them.
 */
package com.rallador.flemwifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallador.flemwifi.MApplication;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which erases
	 * every stored row.
	 */
	private static final int DB_VERSION = 102;
	
	/**
	 * Shared by every DAO; each newInstance call replaces it.
	 */
	private static DBHelper instance;
	private SQLiteDatabase sqlite;
	
	private DBHelper(Context context) {
		super(context, MApplication.getInstance().getApplicationName(), null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade during construction, so the tables exist before
		// any DAO query.
		sqlite = getWritableDatabase();
	}
	public static void newInstance(Context mContext) {
		instance = new DBHelper(mContext);
	}

	public static DBHelper getInstance() {
		return instance;
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		sqlite.delete(table, whereClause, whereArgs);
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		sqlite.update(table, values, whereClause, whereArgs);
	}

	public void insert(String table, ContentValues cv) {
		sqlite.insert(table, null, cv);

	}

	/**
	 * The caller owns the returned Cursor and must close it; every DAO method here closes it after
	 * reading.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		return sqlite.rawQuery(sql, selectionArgs);
	}

	/**
	 * Transactions need beginTx, then submitTx on success, then endTx in a finally block; endTx
	 * without submitTx rolls back everything since beginTx.
	 */
	public void beginTx() {
		sqlite.beginTransaction();
	}

	public void submitTx() {
		sqlite.setTransactionSuccessful();
	}

	public void endTx() {
		sqlite.endTransaction();
	}

	/**
	 * After this, getInstance returns null, so the DAOs fail until newInstance is called again.
	 */
	public void closeDB() {
		if (sqlite != null) {
			sqlite.close();
			sqlite = null;
		}
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Holds one row per device per user; DAO queries locate a row by username and mac, and the
		// last three columns track the change still waiting to be synchronised.
		StringBuilder create_device_sql = new StringBuilder();
		create_device_sql.append("CREATE TABLE t_device_info (");
		create_device_sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		create_device_sql.append("username TEXT NOT NULL,");
		create_device_sql.append("mac TEXT NOT NULL,");
		create_device_sql.append("name TEXT,"); //设备名称
		create_device_sql.append("name2 TEXT,"); //设备别名
		create_device_sql.append("image_name TEXT,"); // 图片名称
		create_device_sql.append("image_name2 TEXT,"); //图片名称2
		create_device_sql.append("device_type TEXT,"); // 设备类型
		create_device_sql.append("company_code TEXT,"); //设备厂商
		create_device_sql.append("auth_code TEXT,"); //设备授权码
		create_device_sql.append("order_number INTEGER DEFAULT 0,");
		create_device_sql.append("operation_type INTEGER DEFAULT 0,");// 1添加 2修改 3删除
		create_device_sql.append("is_synch INTEGER DEFAULT 0,");// 0未同步 1已同步
		create_device_sql.append("is_deleted INTEGER DEFAULT 0");// 0展示 1隐藏
		create_device_sql.append(");");
		db.execSQL(create_device_sql.toString());
		
		// Holds image names waiting for upload, ordered by operation_time when read back.
		StringBuilder create_image_sql = new StringBuilder();
		create_image_sql.append("CREATE TABLE t_device_image (");
		create_image_sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		create_image_sql.append("username TEXT NOT NULL,");
		create_image_sql.append("image_name TEXT,");
		create_image_sql.append("image_name2 TEXT,");
		create_image_sql.append("operation_time BIGINT");
		create_image_sql.append(");");
		db.execSQL(create_image_sql.toString());
		
		// 消息推送记录
					StringBuilder create_pushRecord_sql = new StringBuilder();
					// Holds push messages, looked up by mac together with position and push_time.
					create_pushRecord_sql.append("CREATE TABLE t_push_record (");
					create_pushRecord_sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
					create_pushRecord_sql.append("mac TEXT NOT NULL,");
					create_pushRecord_sql.append("push_id INTEGER DEFAULT 0,");
					create_pushRecord_sql.append("position INTEGER DEFAULT 0,");
					create_pushRecord_sql.append("cmd INTEGER DEFAULT 0,");
					create_pushRecord_sql.append("push_content TEXT,");
					create_pushRecord_sql.append("is_read INTEGER DEFAULT 0,");
					create_pushRecord_sql.append("push_time BIGINT DEFAULT 0");
					create_pushRecord_sql.append(");");
					db.execSQL(create_pushRecord_sql.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Every table is dropped whatever oldVersion is, so rows not yet synchronised are lost in
		// an upgrade.
		db.execSQL("drop table if exists t_device_info");
		db.execSQL("drop table if exists t_device_image");
		db.execSQL("drop table if exists t_push_record");
		
		onCreate(db);
		
	}

}
