/*
 * Stores download tasks in the SQLite table downapp_info, with a unique index allowing one row per
 * package name. The constructor creates the tables, insertTask replaces a row by deleting before
 * inserting, updateTask rewrites the row matched on PACKGNAME, and loadAllTasks rebuilds
 * DownloadTaskItem objects with a progress estimate from the saved file size.
 */
package qunar.platform.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import qunar.platform.app.Logger;

public class DownloadTaskDbHelper {
	Context context;
	SQLiteDatabase database;

	public DownloadTaskDbHelper(Context ctx) {
		context = ctx;
		database = AppDatabase.getDatabase(ctx);
		createTables();
	}

	public void beginTransaction() {
		if (database != null) {
			database.beginTransaction();
		}
	}

	/**
	 * Marks the transaction successful before ending it, so everything since beginTransaction
	 * commits; the two calls must be paired.
	 */
	public void endTransaction() {
		if (database != null) {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public void createTables()
    {
		 // IF NOT EXISTS lets this run on every start; any error here is ignored.
		 try{
	    	 database.execSQL("CREATE TABLE IF NOT EXISTS downapp_info (ID INTEGER PRIMARY KEY autoincrement,NAME TEXT, " +
	    	 		"PACKGNAME TEXT , VERCODE TEXT, VERNAME TEXT, APKURL TEXT, " +
					 "ICONURL TEXT, MD5 TEXT, STATE INTEGER, APPFILE TEXT, " +
					 "APPSIZE INTEGER, ICONFILE TEXT, ICONPATH TEXT, " +
					 "FOLDER_BKURL TEXT, APPINTRO TEXT, APPSCORE TEXT, APPTYPE TEXT, " +
					 "DELFLAG INTEGER " +
					 ");");
	         Logger.verbose("AppDownDBHelp", "Create Table down_table ok");
	     }catch(Exception e){
	     }
		 // This statement has no IF NOT EXISTS, so it throws once the index exists, and the catch
		 // lets later starts continue.
		 try{
		     database.execSQL("CREATE UNIQUE INDEX index_pkgname ON downapp_info (PACKGNAME);");
		     Logger.verbose("AppDownDBHelp", "Create Table down_table index ok");
	     }catch(Exception e){
	     }
    }

	/**
	 * Deleting first keeps the unique index from rejecting a package that already has a row.
	 * Returns false only when an exception is thrown; the row id is just logged.
	 */
	public boolean insertTask(DownloadTaskItem task) {
		Logger.verbose("AppDownDBHelp", "insertTask:" + task.label);
		boolean result = true;
		
		deleteTask(task.packageName);
		try {
			ContentValues updateValues = new ContentValues();
			updateValues.put("NAME", task.label);
			updateValues.put("PACKGNAME", task.packageName);
			updateValues.put("VERCODE", task.versionCode);
			updateValues.put("VERNAME", task.versionName);
			updateValues.put("APKURL", task.apkUrl);
			updateValues.put("MD5", task.md5);
			updateValues.put("ICONURL", task.iconUrl);
			// Stored as the enum ordinal and mapped back by DownloadState.values(), so the order
			// of the constants must not change.
			updateValues.put("STATE", task.state.ordinal());
			updateValues.put("APPFILE", task.savePath);
			updateValues.put("ICONFILE", task.targetPath);
			updateValues.put("ICONPATH", task.iconPath);
			updateValues.put("FOLDER_BKURL", task.folderUrl);
			updateValues.put("APPSIZE", task.appSize);
			updateValues.put("APPINTRO", task.description);
			updateValues.put("APPSCORE", task.rating);
			updateValues.put("APPTYPE", task.title);
			
			long res = this.database.insert("downapp_info", null, updateValues);
			Logger.verbose("AppDownDBHelp", "insert Table t_user ok res=" + res);
		 }catch(Exception e){
				Logger.verbose("AppDownDBHelp", "insert Table t_user err ,sql: ");
			
			result = false;
		 }
		return result;
	}
	
	/**
	 * Each row is prepended, so the list is in reverse of the order the rows are read.
	 */
	public ArrayList loadAllTasks() {
	    Cursor cursor = database.query("downapp_info", null, null, null, null, null, null);
	    ArrayList list = new ArrayList();
	    if(cursor!=null){
	        while(cursor.moveToNext())
	        {
	        	DownloadTaskItem task = new DownloadTaskItem();
				task.label = cursor.getString(cursor.getColumnIndex("NAME"));
				task.packageName = cursor.getString(cursor.getColumnIndex("PACKGNAME"));
				task.versionCode = cursor.getInt(cursor.getColumnIndex("VERCODE"));
				task.versionName = cursor.getString(cursor.getColumnIndex("VERNAME"));
				task.apkUrl = cursor.getString(cursor.getColumnIndex("APKURL"));
				task.md5 = cursor.getString(cursor.getColumnIndex("MD5"));
				task.iconUrl = cursor.getString(cursor.getColumnIndex("ICONURL"));
				task.setState(DownloadState.values()[ cursor.getInt(cursor.getColumnIndex("STATE")) ]);
				task.savePath = cursor.getString(cursor.getColumnIndex("APPFILE"));
				task.targetPath = cursor.getString(cursor.getColumnIndex("ICONFILE"));
				task.iconPath = cursor.getString(cursor.getColumnIndex("ICONPATH"));				
				task.folderUrl = cursor.getString(cursor.getColumnIndex("FOLDER_BKURL"));
				
				task.appSize = cursor.getInt(cursor.getColumnIndex("APPSIZE"));
				task.description = cursor.getString(cursor.getColumnIndex("APPINTRO"));
				task.rating = cursor.getFloat(cursor.getColumnIndex("APPSCORE"));
				task.title = cursor.getString(cursor.getColumnIndex("APPTYPE"));
				
				// Percent of the expected size already on disk: 3,000,000 bytes of 12,000,000
				// gives 25. It is skipped when the size is 0 or the path is null.
				if(task.appSize>0 && task.savePath != null)
					task.progress = (int)(100L*(new File(task.savePath)).length()/ task.appSize);
				
	        	list.add(0, task);
	        	Logger.verbose("AppDownDBHelp", "LoadAll:" + task.label);
	        }
	        cursor.close();
	    }
		return list;
	}
	
	/**
	 * Returns false when no row matched or the delete threw.
	 */
	public boolean deleteTask(String packgname) {
		boolean result = true;
		String[] cond = new String[]{packgname};
        try{
        	if(this.database.delete("downapp_info", "PACKGNAME=?", cond) <=0 )
        		result = false;
         }catch(Exception e1){
			 e1.printStackTrace();
			 result = false;
         }
		return result;
	}
	
	/**
	 * Rewrites every column of the row matching PACKGNAME and never inserts; it returns false when
	 * no row matched.
	 */
	public boolean updateTask(DownloadTaskItem task) {
		boolean result = true;
		Logger.verbose("AppDownDBHelp", "UpdateTaskStat:" + task.label);
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("NAME", task.label);
		updateValues.put("PACKGNAME", task.packageName);
		updateValues.put("VERCODE", task.versionCode);
		updateValues.put("VERNAME", task.versionName);
		updateValues.put("APKURL", task.apkUrl);
		updateValues.put("MD5", task.md5);
		updateValues.put("ICONURL", task.iconUrl);
		updateValues.put("STATE", task.getState().ordinal());
		updateValues.put("APPFILE", task.savePath);
		updateValues.put("ICONFILE", task.targetPath);
		updateValues.put("ICONPATH", task.iconPath);
		
		updateValues.put("FOLDER_BKURL", task.folderUrl);
		updateValues.put("APPSIZE", task.appSize);
		updateValues.put("APPINTRO", task.description);
		updateValues.put("APPSCORE", task.rating);
		updateValues.put("APPTYPE", task.title);
		
		String[] whereArgs = {task.packageName};
		int res = this.database.update("downapp_info", updateValues, "PACKGNAME=?", whereArgs);

		if(res <=0)
		{
			result = false;
		}
		return result;
	}
}
