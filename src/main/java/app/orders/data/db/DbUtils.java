/*
 * Wraps SQLiteDatabase.query so callers get null instead of an exception when the query fails.
 */
package app.orders.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DbUtils {
    private DbUtils() {
    }

    /** The rows of the table that match the selection, or null when the query fails. */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] args, String orderBy) {
        try {
            // Passes no grouping or having; SQLiteException is a RuntimeException, so it lands in
            // the catch below.
            return db.query(table, columns, selection, args, null, null, orderBy);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
