/*
 * Keeps one SQLite table of download records, each row holding a generated DID, a file name and a
 * reference id. Inserts and deletes each open the writable database and close it afterwards.
 * getDownloadDetails returns every row as a cursor.
 */
package com.map.musicdownloaderapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.map.musicdownloaderapp.downloadprogress.DPItems;

public class DBHelper extends SQLiteOpenHelper {

	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "videodownloader";

	public static final String KEY_NAME = "filename";
	public static final String KEY_REF_ID = "refrenceid";
	public static final String KEY_DID = "DID";
	public static final String DB_TABLE = "mydownloads";
	
	private Context context = null;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DID is an AUTOINCREMENT integer key, so SQLite assigns it on insert, and
		// removeDownloadDetail deletes by matching it.
		String CREATE_DOWNLOAD_TABLE = "CREATE TABLE " + DB_TABLE + " ("
				+ KEY_DID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME
				+ " VARCHAR(200)," + KEY_REF_ID + " VARCHAR(100)" + ")";
		
		try {
			db.execSQL(CREATE_DOWNLOAD_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Cabbage", "Exception While Creating database");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored download rows do not
		// survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
		Log.d("Cabbage", DB_TABLE + " Table Sucessfully Droped.");
	}

	public void addDownloadDetail(String fileName, String fileRefID) {

		Log.e("Cabbage", "Adding DownLoad");
		// The two values are bound to the placeholders rather than joined into the text, so a name
		// containing quotes is stored as written.
		String query = "INSERT INTO " + DB_TABLE + " (" + KEY_NAME + ","
				+ KEY_REF_ID + ")" + " VALUES(?,?)";

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(query, new Object[]{fileName, fileRefID});
			Log.e("Cabbage", "Added Download Record");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Cabbage", "Exception While Insertin Donwload Record to database");
		}

		db.close();
	}

	public void removeDownloadDetail(DPItems download) {

		Log.e("Cabbage", "Adding DownLoad");
		String query = "DELETE FROM " + DB_TABLE + " WHERE " + KEY_DID + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL(query, new Object[]{download.getFileDID()});
			Log.e("Cabbage", "Deleted Download Record");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Cabbage", "Exception While Deleting Donwload Record from database");
		}

		db.close();
	}

	public Cursor getDownloadDetails() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + DB_TABLE;
		Cursor c = db.rawQuery(query, null);
		// An empty table gives null instead of an empty cursor, so callers must check for null. A
		// returned cursor belongs to the caller to close, and the database stays open here because
		// the cursor still reads from it.
		if (c != null && c.getCount() > 0) {
			return c;
		}
		if (c != null) {
			c.close();
		}
		return null;
	}
}
