/*
 * Keeps download records in one SQLite table, filestatus, keyed by url, behind a single shared
 * helper. getInstance ties that helper to the application context. Each query or write reopens the
 * database through getReadableDatabase or getWritableDatabase, and each cursor is closed before
 * the method returns. The table holds at most one row per URL, so insert leaves an existing row as
 * it is and only updateFileDownStatus changes progress.
 */
package factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import entity.FileStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的数据库，每个应用一个实例
 */
public class Dao extends SQLiteOpenHelper {
	/**
	 * Replaced whenever a different application context asks, such as a new Application in a later
	 * test run.
	 */
	private static Dao dao;
	private Context context;

	private Dao(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising this number alone would keep the
		// old table unchanged.
		super(context, "download.db", null, 1);
		this.context = context;
	}

	public static synchronized Dao getInstance(Context context) {
		// Keeping the application context rather than an Activity means the cached helper never
		// holds on to a screen.
		Context app = context.getApplicationContext();
		if (dao == null || dao.context != app) {
			dao = new Dao(app);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so a second insert for the same URL is rejected rather than
		// duplicated.
		db.execSQL("create table filestatus(url text primary key, name text,"
				+ " status integer, complete_size integer, file_size integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Cursor indexes 0 to 4 follow the select's column order, which is the FileStatus
	 * constructor's argument order.
	 */
	public List<FileStatus> getFileStatus() {
		List<FileStatus> list = new ArrayList<FileStatus>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select name, url, status, complete_size, file_size from filestatus", null);
		while (cursor.moveToNext()) {
			list.add(new FileStatus(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
		return list;
	}

	public boolean isExist(String url) {
		// Relies on getFileName returning "" when no row matches.
		return !getFileName(url).equals("");
	}

	public void insertFileStatus(FileStatus fileStatus) {
		ContentValues values = new ContentValues();
		values.put("url", fileStatus.getUrl());
		values.put("name", fileStatus.getName());
		values.put("status", fileStatus.getStatus());
		values.put("complete_size", fileStatus.getCompleteSize());
		values.put("file_size", fileStatus.getFileSize());
		// SQLiteDatabase.insert reports a constraint conflict by returning -1, which is ignored
		// here.
		getWritableDatabase().insert("filestatus", null, values);
	}

	public String getFileName(String url) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select name from filestatus where url = ?", new String[] { url });
		// No matching row gives "".
		String name = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return name;
	}

	public void deleteFile(String url) {
		getWritableDatabase().delete("filestatus", "url = ?", new String[] { url });
	}

	/**
	 * Only complete_size and status change; name and file_size stay as inserted, and an unknown
	 * url updates nothing.
	 */
	public void updateFileDownStatus(int completeSize, int status, String url) {
		ContentValues values = new ContentValues();
		values.put("complete_size", completeSize);
		values.put("status", status);
		getWritableDatabase().update("filestatus", values, "url = ?", new String[] { url });
	}
}
