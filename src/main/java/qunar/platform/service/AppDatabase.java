/*
 * Gives the whole process one shared SQLite database.
 */
package qunar.platform.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AppDatabase {
    private static SQLiteDatabase database = null;

    /**
     * The first call opens or creates "qplatform.db" through the application context in mode 0
     * (private) and turns off locking. Later calls return the cached handle and ignore their
     * context.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            context = context.getApplicationContext();

            try {
                database = context.openOrCreateDatabase("qplatform.db", 0, null);
            } catch (Exception exception) {
                exception.printStackTrace();

            }

            database.setLockingEnabled(false);
        }

        return database;
    }

    /**
     * Protected, so callers use the static accessor instead of creating instances.
     */
    protected AppDatabase() {
    }
}
