/*
 * Opens the app's SQLite file cc.db at schema version 7 and defines its tables. A new file gets
 * all eight tables from onCreate, while a file from an older version goes through onUpgrade, which
 * adds columns in place. The static getWritableDatabase keeps one writable handle for the process;
 * getReadableDatabase opens a fresh one on each call.
 */
package com.allenex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on files stored at a lower version; new
	 * files go straight to onCreate and never see onUpgrade.
	 */
	private static final int VERSION = 7;  //version of your database
    private static final String DATABASENAME = "cc.db";//name of your database
    /**
     * Set by the first getWritableDatabase call and returned from then on, whatever Context later
     * callers pass.
     */
    private static SQLiteDatabase sqlDB = null;
    
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
    	super(context, name, factory, version);
    }
    
    public DBHelper(Context context, String name, int version){
    	this(context, name, null, version);
    }
    
    public DBHelper(Context context, String name){
    	this(context, name, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs only when the file has no schema yet; no foreign keys are declared, so rows relate
    	// only through shared userid, year, reclassid, cwid and area code values.
    	String CreateSql = "create table user" +
				"(userid int,idcard char(18),realName char(20)," +
				"username char(100),password char(200));";
		db.execSQL(CreateSql);
		CreateSql = "create table area(areaname char(100)," +
						"areacode char(100),parentcode char(100)," +
						"logintype int);";
		db.execSQL(CreateSql);
		CreateSql = "create table localcourse" +
				"(id integer primary key " +
				" autoincrement,reclassid int" +
				",cwid int,videourl char(200),cwurl char(200)," +
				"picurl char(200),userid int,year char(4),areacode char(20)," +
				"percentage int,filenum int);";
		db.execSQL(CreateSql);
		CreateSql = "create table reclass" +
				"(reclassId int,cwNum int," +
				"cwTotalMinutes int," +
				"reclassName varchar(200),type int," +
				"typeName varDate," +
				"teacherName varDate," +
				"year char(4)," +
				"areacode int," +
				"userid int," +
				"listenedMinutes int);";
		db.execSQL(CreateSql);

		CreateSql = "create table courseware" +
				"(cwID int,cwName varchar(200)," +
				"cwUrl varchar(200)," +
				"cwVideoUrl varchar(200),totalMinutes int," +
				"reclassId int ," +
				"userid int," +
				"listenedMinutes int," +
				"year char(100)," +
				"areaCode char(100))";
	
		db.execSQL(CreateSql);

		CreateSql = "create table studylog" +
				"(id integer primary key " +
				"autoincrement,reclassid int,year int," +
				"cwid int,userid int,createdTime Date," +
				"lastUpdateTime Date,listenedPos int," +
				"sync int)";
	
		db.execSQL(CreateSql);

		CreateSql = "create table listenhistory" +
				"(id integer primary key autoincrement,userid int," +
				"cwid int,lastListenTime char(20),listenedMillisecond int," +
				"areaCode char(20),year char(4),reclassid int)";
	
		db.execSQL(CreateSql);

		// One row per byte range of a download: thread number, first and last byte, bytes done so
		// far, the URL and the user, year, class and courseware keys that scope it.
		CreateSql = "create table download_info" +
				"(_id integer PRIMARY KEY AUTOINCREMENT," +
				" thread_id integer, "
				+ "start_pos integer, end_pos integer, " +
				"compelete_size integer,url char,userid int,year int,reclassid int,cwid int)";
	
		db.execSQL(CreateSql);

	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.i("update_db", "");
    	// listenhistory gets its reclassid column on an upgrade from a version before 5.
    	if(oldVersion < 5){
    		 // No existence check here; SQLite rejects ADD COLUMN for a column that already
    		 // exists, which would abort the upgrade.
    		 String addSql = "ALTER TABLE listenhistory ADD COLUMN reclassid int;" ;
      	    db.execSQL(addSql);
    	}
    	 // These two courseware columns are added only where the courseware table lacks them.
    	 Cursor cursor = db.rawQuery("select * from courseware limit 0", null);
    	 boolean hasYear = cursor.getColumnIndex("year") != -1;
    	 boolean hasAreaCode = cursor.getColumnIndex("areaCode") != -1;
    	 cursor.close();
    	 String addSql = "ALTER TABLE courseware ADD COLUMN year char;" ;
	     if (!hasYear)
	    	 db.execSQL(addSql);
	     addSql = "ALTER TABLE courseware ADD COLUMN areaCode char;" ;
	     if (!hasAreaCode)
	    	 db.execSQL(addSql);
      	
    }
    
    public static SQLiteDatabase getWritableDatabase(Context context) {
	    if (sqlDB == null) {
		    DBHelper mHelper = new DBHelper(context, DATABASENAME);
		    sqlDB = mHelper.getWritableDatabase();
	    }
	    return sqlDB;
    }
    
    /**
     * Not cached: each call builds a new helper and handle, and the local sqlDB hides the static
     * field.
     */
    public static SQLiteDatabase getReadableDatabase(Context context) {
    	    DBHelper mHelper = new DBHelper(context, DATABASENAME);
    	    SQLiteDatabase sqlDB = mHelper.getReadableDatabase();
    	    return sqlDB;
     }
}
