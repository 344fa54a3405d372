/*
 * Stores key/value settings as JSON objects in SQLite. The table "config" has one row with _id 0
 * and one TEXT column per ConfigDBKeyName. Each helper instance is bound to one column. A put
 * reads that column's JSON, sets the key and writes the whole object back to row 0. A get parses
 * the column and uses the JSONObject opt methods, so a missing key, a missing column value or a
 * read failure all yield the default. The database handle is static, so the first constructor
 * opens it and every later instance shares it.
 */
package cn.xiaoneng.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.xiaoneng.dbcenter.DbCreatHelper;

import org.json.JSONObject;

public class NtConfigDbHelper {

	public static final String CONFIG_DB_NAME = "config";
	public static final String UPLOAD_PUSH_ENABLE = "UPLOAD_PUSH_ENABLE";

	private static volatile NtConfigDbHelper instance = null;
	private ConfigDBKeyName configDBKeyName;
	/**
	 * Shared by all instances. Once it is set, later constructors skip opening and seeding.
	 */
	private static SQLiteDatabase writableDatabase;

	public NtConfigDbHelper(final ConfigDBKeyName configDBKeyName) {
		this.configDBKeyName = configDBKeyName;

		if (writableDatabase != null) {
			return;
		}

		Cursor cursor = null;
		try {
			// Version 1 with the create SQL below. The table is created only if it does not
			// already exist.
			DbCreatHelper dbCreatHelper = new DbCreatHelper(CONFIG_DB_NAME, 1, getCreateConfigSql());
			writableDatabase = dbCreatHelper.getWritableDatabase();
			cursor = writableDatabase.query(CONFIG_DB_NAME, null, null, null, null,
					null, null);
			// 保证存在 _id = 0 的唯一配置行
			if (!cursor.moveToNext()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("_id", 0);
				writableDatabase.insert(CONFIG_DB_NAME, null, contentValues);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void putInt(String key, int value) {
		try {
			JSONObject json = getJson();
			json.put(key, value);

			ContentValues contentValues = new ContentValues();
			// The enum's toString is used as the column name, so it must match a column declared
			// in getCreateConfigSql.
			contentValues.put(configDBKeyName.toString(),
					json.toString());
			// Only row 0 is updated. If that row were absent, the update would change nothing.
			writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?",
					new String[] { "0" });

		} catch (Exception e) {
		}
	}

	public void putString(String key, String value) {

		try {
			JSONObject json = getJson();
			json.put(key, value);

			ContentValues contentValues = new ContentValues();
			contentValues.put(configDBKeyName.toString(),
					json.toString());
			int update = writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?",
					new String[] { "0" });
			NtLog.i_logic(update + "requestPermissions");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getInt(String key) {
		// optInt gives 0 when the key is missing or is not numeric.
		return getJson().optInt(key);
	}

	public int getInt(String key, int defValue) {
		return getJson().optInt(key, defValue);
	}

	public String getString(String key) {
		return getJson().optString(key);
	}

	public String getString(String key, String defValue) {
		return getJson().optString(key, defValue);
	}

	// 读取当前键名对应列中保存的 JSON，失败时返回空对象
	private JSONObject getJson() {
		Cursor cursor = null;
		try {
			try {
				cursor = writableDatabase.query(CONFIG_DB_NAME,
						new String[] { configDBKeyName.toString() }, null, null,
						null, null, null);
				// The result of moveToNext is not checked. With no row, or with a null column
				// value, getString or the JSONObject constructor throws and the catch returns an
				// empty object.
				cursor.moveToNext();
				String optString = cursor.getString(0);
				return new JSONObject(optString);
			} catch (Exception e) {
				return new JSONObject();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private static String getCreateConfigSql() {
		// Each ConfigDBKeyName value becomes a TEXT column. Because of "if not exists", a column
		// added here does not reach a database that was already created.
		return "create table if not exists config(_id integer primary key autoincrement,"
				+ ConfigDBKeyName.callback + " TEXT,"
				+ ConfigDBKeyName.token + " TEXT,"
				+ ConfigDBKeyName.ntid + " TEXT,"
				+ ConfigDBKeyName.app + " TEXT,"
				+ ConfigDBKeyName.localConfig + " TEXT,"
				+ ConfigDBKeyName.NMachineid + " TEXT,"
				+ ConfigDBKeyName.chatwindowsettings + " TEXT,"
				+ ConfigDBKeyName.saveServer + " TEXT,"
				+ ConfigDBKeyName.ntloginuserinfo + " TEXT,"
				+ ConfigDBKeyName.UPLOAD_PUSH + " TEXT)";
	}

	public void putBoolean(String key, boolean value) {
		try {
			JSONObject json = getJson();
			json.put(key, value);

			ContentValues contentValues = new ContentValues();
			contentValues.put(configDBKeyName.toString(),
					json.toString());
			int update = writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?",
					new String[] { "0" });
			// Logs how many rows the update touched, normally 1 for row 0.
			NtLog.i_logic(update + "requestPermissions");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getBoolean(String key, boolean value) {
		// value is the default returned when the key is missing or is not a boolean.
		return getJson().optBoolean(key, value);
	}
}
