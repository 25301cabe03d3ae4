/*
 * Singleton that inserts strings into the ottdata table of a static SQLiteDatabase, each row keyed
 * by a new random UUID. saveOTTData2DB returns 0 on success and -1 for null or empty data, a null
 * mDBInstance, or any exception.
 */
package com.melrodor.ott.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.UUID;

public class DBHelper {
	
	private volatile static DBHelper mDBHelper;
	private volatile static SQLiteDatabase mDBInstance;

	private static volatile String mDbName = "ncc.ott";
	private static volatile int mDbVersion = 1;
	
	private static volatile String mDbTable = "ottdata";
	private static volatile String mDbTFieldID = "dataid";
	private static volatile String mDbTFieldData = "data";
	
	public static DBHelper getInstance() {
		if (mDBHelper == null) {
			synchronized (DBHelper.class) {
				if (mDBHelper == null) {
					mDBHelper = new DBHelper();
				}
			}
		}
		return mDBHelper;
	}
		
	
	/**
	 * 把ottdata插入到数据中相关表中
	 */
	public int saveOTTData2DB(final String data) {
		int ret = -1; // -1 failed; 0:successful;
		if (data == null || data.equals("") || mDBInstance == null) {
			return ret;
		}
		// The transaction wraps the insert; it commits only when setTransactionSuccessful was
		// called before endTransaction, and otherwise rolls back.
		mDBInstance.beginTransaction(); // begin transaction
		SQLiteStatement sls = null;
		try {
			// Table and column names are joined into the SQL text, while both values go through
			// placeholders.
			String sql = "insert into " + mDbTable + "(" + mDbTFieldID + "," + mDbTFieldData + ") values(?,?)";
			sls = mDBInstance.compileStatement(sql);
			// A fresh UUID per call means the same data saved twice becomes two rows.
			sls.bindString(1, UUID.randomUUID().toString());
			sls.bindString(2, data);
			sls.executeInsert();
			ret = 0;
		} catch (Exception e) {
			ret = -1;
		}
		finally{
			if (sls != null) {
				sls.close();
			}
			// Only reached as 0 when executeInsert returned without throwing.
			if (ret != -1) { // successful
				mDBInstance.setTransactionSuccessful();
			}
			mDBInstance.endTransaction(); // end transaction
		}
		return ret;
	}

}
