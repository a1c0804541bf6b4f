/*
 * Keeps the login in a one-row SQLite table of phone and state, where state 1 means logged in.
 * Each method opens its own helper and closes the database before returning. insertLoginMsg
 * replaces the row, deleteLogin only sets the state to 0, ifLogin looks for a row with state 1,
 * and getUser_phone returns the newest phone whatever its state.
 */
package com.bm.student.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 登录信息，保存在数据库中：登录的手机号码和登录状态（1 已登录，0 未登录）
 */
public class LoginMsgManager {

	private static final String DB_NAME = "login.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "login";

	static class LoginDBHelper extends SQLiteOpenHelper {

		public LoginDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("create table " + TABLE
					+ " (_id integer primary key autoincrement, phone text, state integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 保存登录的手机号码和状态，只保留最后一条
	 */
	public static void insertLoginMsg(Context context, String phone, int state) {
		LoginDBHelper helper = new LoginDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting all rows first keeps at most one row in the table.
		db.delete(TABLE, null, null);
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("state", state);
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * 取保存的手机号码，没有时为null
	 */
	public static String getUser_phone(Context context) {
		String phone = null;
		LoginDBHelper helper = new LoginDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "phone" }, null, null,
				null, null, "_id desc", "1");
		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return phone;
	}

	/**
	 * 退出登录：状态改为0，手机号码保留
	 */
	public static void deleteLogin(Context context) {
		LoginDBHelper helper = new LoginDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", 0);
		// Only rows in state 1 change, and the phone stays, so getUser_phone still returns it
		// after logout.
		db.update(TABLE, values, "state = ?", new String[] { "1" });
		db.close();
	}

	/**
	 * 是否已登录
	 */
	public static boolean ifLogin(Context context) {
		LoginDBHelper helper = new LoginDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, "state = ?",
				new String[] { "1" }, null, null, null);
		// Any row in state 1 counts as logged in.
		boolean login = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return login;
	}
}
