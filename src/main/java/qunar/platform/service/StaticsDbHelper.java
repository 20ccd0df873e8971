/*
 * Stores statistics strings in the SQLite table statics_info with their insert time and a MARK
 * flag, 0 when written and 1 once read for upload. Callers insert records, poll needsFlush, read a
 * batch with queryRecords(true) which marks what it returned, then call clearMarked to delete
 * those rows and reset the write counter. The constructor creates the table if needed, so every
 * instance can be used at once.
 */
package qunar.platform.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import qunar.platform.app.Logger;

public class StaticsDbHelper {
    SQLiteDatabase database;
    Context context;

    public StaticsDbHelper(Context context) {
        this.context = context;
        database = AppDatabase.getDatabase(context);
        createTable();
    }

    public void createTable() {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS statics_info (TIME INTEGER, INFO TEXT, MARK INTEGER);";
            database.execSQL(sql);
            Logger.verbose("StaticsDBHelp", "Create Table statics ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-memory only: counts insert attempts, including failed ones, since the last clearMarked
     * and is lost when the object is recreated.
     */
    private int writeCount = 0;

    public boolean insertRecord(String info) {
        boolean success = false;
        writeCount++;

        try {
            ContentValues values = new ContentValues();
            values.put("TIME", Long.valueOf(System.currentTimeMillis()));
            values.put("INFO", info);
            values.put("MARK", 0);
            long n = database.insert("statics_info", null, values);
            Logger.verbose("StaticsDBHelp", "insert Table t_user ok res=" + n);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("StaticsDBHelp", "insert Table t_user err ,sql: ");
        }
        return success;
    }

    /**
     * Reads rows in rowid order but inserts each at index 0, so the list comes back newest first;
     * the read stops at 500 rows.
     */
    public ArrayList queryRecords(boolean markReaded) {
        ArrayList res = new ArrayList();

        String[] columns = {"rowid", "TIME", "INFO"};
        String[] selectionArgs = null;
        String tableName = "statics_info";

        // No selection, so rows already marked but not yet deleted are returned again.
        String selection = null;
        String groupBy = null;
        String having = null;
        String orderBy = "rowid";

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);

        // Stays -1 when the table is empty, and rowid<=-1 then marks nothing.
        long lastRow = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                lastRow = cursor.getLong(0);
                LogEntry entry = new LogEntry(this);
                entry.time = cursor.getLong(cursor.getColumnIndex("TIME"));
                entry.content = cursor.getString(cursor.getColumnIndex("INFO"));
                res.add(0, entry);
                if (res.size() >= 500) break;
            }
            cursor.close();
        }

        if (markReaded) {
            ContentValues values = new ContentValues();
            values.put("MARK", 1);
            // Marks every row up to the last one read; rows beyond the 500-row cut keep MARK 0 for
            // the next batch.
            database.update(tableName, values, "rowid<=?", new String[]{String.valueOf(lastRow)});
        }

        return res;
    }

    public boolean needsFlush() {
        return writeCount >= 100;
    }

    /**
     * Resets the counter even when nothing is deleted; returns true only if at least one marked
     * row was removed.
     */
    public boolean clearMarked() {
        writeCount = 0;
        String where = "MARK=?";
        String[] whereArgs = {"1"};
        int n = database.delete("statics_info", where, whereArgs);
        return n > 0;
    }
}
