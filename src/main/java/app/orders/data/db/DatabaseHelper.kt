/*
 * Keeps one newspapers row per title and account. refresh writes the rows through saveNewspaper,
 * and findIssue and getNewspaper read them back one row at a time.
 */
package app.orders.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.orders.ServiceManager
import app.orders.model.Newspaper
import app.reader.android.core.content.issues.IssueRecord
import com.evsanor.pressreader.android.core.Service

/** The app's database: table newspapers holds the titles of each account (service_id) and whether it may read them. */
class DatabaseHelper(context: Context, @JvmField val services: ServiceManager) : SQLiteOpenHelper(context, "orders.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // The composite key lets the same cid appear once for each account.
        db.execSQL("CREATE TABLE newspapers (cid TEXT NOT NULL, service_id INTEGER NOT NULL, title TEXT, has_access INTEGER NOT NULL, PRIMARY KEY (cid, service_id))")
    }

    /**
     * The helper opens at version 1, so onUpgrade has no step to run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun saveNewspaper(service: Service, cid: String, title: String, hasAccess: Boolean) {
        val row = ContentValues()
        row.put("cid", cid)
        row.put("service_id", service.id)
        row.put("title", title)
        row.put("has_access", hasAccess)
        // Saving a title again replaces its row, updating its name and access instead of failing
        // on the key.
        writableDatabase.insertWithOnConflict("newspapers", null, row, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Whether the account may read the title; null when the title is not in its library. */
    fun findIssue(service: Service?, cid: String?): IssueRecord? =
        row(service, cid) { IssueRecord(it.getInt(it.getColumnIndexOrThrow("has_access")) == 1) }

    fun getNewspaper(service: Service?, cid: String?): Newspaper? =
        row(service, cid) { Newspaper(it.getString(it.getColumnIndexOrThrow("title"))) }

    /**
     * Returns read's result for the first matching row, or null when nothing matches or the query
     * fails; use closes the cursor either way. A null service binds the text "null", which matches
     * no integer id.
     */
    private fun <T> row(service: Service?, cid: String?, read: (Cursor) -> T): T? =
        DbUtils.query(readableDatabase, "newspapers", null, "cid=? AND service_id=?", arrayOf(cid, service?.id.toString()), null)
            ?.use { if (it.moveToFirst()) read(it) else null }
}
