/*
 * Stores user-defined app folders and their package memberships in two SQLite tables on the shared
 * AppDatabase handle. The constructor creates both tables if they are absent, so the other methods
 * can rely on them existing. appfolder_info holds one row per folder with an autoincrement ID.
 * app2folder_info maps that ID, carried in UpdateGroup.position, to package names, and the pair
 * forms its primary key. listFolders rebuilds UpdateGroup objects from both tables.
 * beginTransaction and endTransaction bracket batched writes.
 */
package qunar.platform.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import qunar.platform.app.Logger;

public class AppFolderDbHelper {

    SQLiteDatabase db;

    Context context = null;

    public AppFolderDbHelper(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
        createFolderTable();
        createFolderAppTable();
    }

    public void createFolderAppTable() {
        try {
            // The composite primary key rejects a second mapping of the same package to the same
            // folder; SQLiteDatabase.insert reports that by returning -1 rather than throwing.
            String sqlStr = "CREATE TABLE IF NOT EXISTS app2folder_info (FOLDER_ID INTEGER, PACKGNAME TEXT, primary key (FOLDER_ID,PACKGNAME) );";

            db.execSQL(sqlStr);
            Logger.verbose("AppMineDBHelp", "Create Table Folder2App ok");
        } catch (Exception e) {
        }

    }

    public void createFolderTable() {
        try {
            String sqlStr = "CREATE TABLE IF NOT EXISTS appfolder_info (ID INTEGER PRIMARY KEY autoincrement,NAME TEXT, INTRO TEXT, ICONFILE TEXT, BKBMP_PATH TEXT, HINT_SHORTCUT INTEGER, CREATE_TIME INTEGER);";

            db.execSQL(sqlStr);
            Logger.verbose("AppMineDBHelp", "Create Table folder ok");
        } catch (Exception e) {
        }

    }

    public long insertFolder(UpdateGroup group) {
        long ret;
        try {
            // Deleting any folder with the same name first makes NAME behave as unique. The
            // replacement row gets a new autoincrement ID, so app2folder_info rows keyed on the
            // old ID no longer match it.
            db.delete("appfolder_info", "NAME=?", new String[]{
                    String.valueOf(group.title)
            });
        } catch (Exception e) {
            Logger.verbose("AppMineDBHelp", "delete Table folder err ,sql: ");
        }

        try {
            ContentValues values = new ContentValues();
            values.put("NAME", group.title);
            values.put("INTRO", group.category);
            values.put("ICONFILE", group.iconKey);
            values.put("BKBMP_PATH", group.iconPath);
            // The boolean is stored as 0 or 1; listFolders maps any positive value back to true.
            values.put("HINT_SHORTCUT", group.enabled);
            values.put("CREATE_TIME", group.createTime);
            ret = db.insert("appfolder_info", null, values);
            Logger.verbose("AppMineDBHelp", "insert Table folder ok res=" + ret);
        } catch (Exception e) {
            Logger.verbose("AppMineDBHelp", "insert Table folder err ,sql: ");
            ret = -1;
        }

        // Returns the new row ID, which listFolders later reads back as position, or -1 when the
        // insert fails.
        return ret;
    }

    public boolean insertFolderApp(UpdateGroup group, String packageName) {
        boolean ret;
        try {
            ContentValues values = new ContentValues();
            // group.position must already hold the folder's row ID from appfolder_info, or
            // listFolders will not attach this mapping to the folder.
            values.put("FOLDER_ID", group.position);
            values.put("PACKGNAME", packageName);
            long res = db.insert("app2folder_info", null, values);

            Logger.verbose("AppMineDBHelp", "insert Table folder2App ok res=" + res);
            ret = true;
        } catch (Exception e) {
            Logger.verbose("AppMineDBHelp", "insert Table folder err ,sql: ");
            ret = false;
        }

        return ret;
    }

    public ArrayList listFolders() {
        Cursor cursor;

        // The capacity of 4 is only a sizing hint; the list grows as needed.
        ArrayList folders = new ArrayList(4);
        cursor = db.query("appfolder_info", null, null, null
                , null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpdateGroup group = new UpdateGroup();
                group.position = cursor.getInt(cursor
                        .getColumnIndex("ID"));
                group.title = cursor.getString(cursor
                        .getColumnIndex("NAME"));
                group.category = cursor.getString(cursor
                        .getColumnIndex("INTRO"));
                group.iconKey = cursor.getString(cursor
                        .getColumnIndex("ICONFILE"));
                group.iconPath = cursor.getString(cursor
                        .getColumnIndex("BKBMP_PATH"));
                group.enabled = (cursor.getInt(cursor
                        .getColumnIndex("HINT_SHORTCUT")) > 0);
                group.createTime = cursor.getLong(cursor
                        .getColumnIndex("CREATE_TIME"));
                folders.add(group);
            }
            cursor.close();
        }

        // In the second pass, each mapping row is matched by ID against the folders loaded above,
        // with a linear scan per row. Mappings whose folder no longer exists are dropped without
        // notice.
        cursor = db.query("app2folder_info", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int folderId = cursor
                        .getInt(cursor
                                .getColumnIndex("FOLDER_ID"));
                String packageName = cursor.getString(cursor
                        .getColumnIndex("PACKGNAME"));
                for (Iterator it = folders.iterator();
                        it.hasNext(); ) {
                    UpdateGroup group = (UpdateGroup) it.next();
                    if (group.position == folderId) {
                        group.addPackage(packageName);
                        break;
                    }
                }
            }
            cursor.close();
        }

        return folders;
    }

    /**
     * Clears the hint for the folder whose ID equals group.position and returns false when no row
     * matches.
     */
    public boolean resetShortcutHint(UpdateGroup group) {
        String folderId = String.valueOf(group.position);
        ContentValues values = new ContentValues();
        values.put("HINT_SHORTCUT", 0);
        int count = db.update("appfolder_info", values, "ID=?", new String[]{
                folderId});
        return count > 0;
    }

    public boolean updateBackgroundPath(UpdateGroup group, String path) {
        String folderId = String.valueOf(group.position);
        ContentValues values = new ContentValues();
        values.put("BKBMP_PATH", path);
        int count = db.update("appfolder_info", values, "ID=?", new String[]{
                folderId});

        return count > 0;
    }

    /**
     * The filter is on PACKGNAME only, so this removes the package from every folder at once.
     */
    public boolean deleteAppMappings(String pkgName) {
        int count = db.delete("app2folder_info", "PACKGNAME=?", new String[]{
                String.valueOf(pkgName)
        });
        return count > 0;
    }

    public void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    /**
     * Marks the transaction successful unconditionally before ending it, so writes inside the
     * bracket commit even if one of them failed. Each beginTransaction call must be paired with
     * this one.
     */
    public void endTransaction() {
        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
