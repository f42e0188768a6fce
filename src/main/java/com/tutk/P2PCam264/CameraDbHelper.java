/*
 * Keeps the stored cameras in the SQLite file device.db at version 1. onCreate builds the single
 * table. addDevice inserts a row. Updates and deletes select rows by dev_uid, so every row with
 * the same UID changes together.
 */
package com.tutk.P2PCam264;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras: table device, one row a camera, dev_ip its LAN address when known.
 */
public class CameraDbHelper extends SQLiteOpenHelper {

	public CameraDbHelper(Context context) {
		super(context, "device.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// dev_ip defaults to '', so a row inserted by addDevice, which never sets it, reads as
		// empty until setLanAddress runs.
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT,"
				+ " dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, dev_ip TEXT DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		// SQLiteOpenHelper opens the database on first use and returns the same open instance
		// after that.
		return getWritableDatabase();
	}

	public long addDevice(String nickname, String uid, String name, String password, String viewAccount, String viewPassword) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", name);
		values.put("dev_pwd", password);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPassword);
		// Returns the new row id, or -1 if the insert failed.
		return getDatabase().insert("device", null, values);
	}

	private void update(String uid, ContentValues values) {
		// "=" on TEXT uses SQLite's default binary collation, so the UID must match exactly,
		// including case.
		getDatabase().update("device", values, "dev_uid = ?", new String[] { uid });
	}

	public void updateDevice(String uid, String nickname, String viewPassword) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("view_pwd", viewPassword);
		update(uid, values);
	}

	public void setLanAddress(String uid, String ip) {
		ContentValues values = new ContentValues();
		values.put("dev_ip", ip);
		update(uid, values);
	}

	public void removeDevice(String uid) {
		getDatabase().delete("device", "dev_uid = ?", new String[] { uid });
	}
}
