package com.dratetia.garbageclassification.repository

import android.database.sqlite.SQLiteDatabase
import com.dratetia.garbageclassification.app.CustomApplication
import com.dratetia.garbageclassification.model.DBGarbageModel

/**
 * Reads garbage.db (installed by GarbageDbInstaller); call off the main thread.
 */
object GarbageRepository {

    /**
     * Each query opens garbage.db read-only and closes it after the block, so nothing stays open
     * between calls.
     */
    private fun <T> read(block: (SQLiteDatabase) -> T): T {
        // Throws until CustomApplication.onCreate has set appContext.
        val path = CustomApplication.appContext.getDatabasePath("garbage.db").path
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use(block)
    }

    private fun list(sql: String, vararg args: String): List<DBGarbageModel> = read { db ->
        db.rawQuery(sql, args).use { cursor ->
            val items = ArrayList<DBGarbageModel>()
            while (cursor.moveToNext()) {
                // Column 0 is the name and column 1 the type, so each SELECT must keep that order.
                items.add(DBGarbageModel(cursor.getString(0), cursor.getInt(1)))
            }
            items
        }
    }

    /**
     * Rows come in _id order, the same order on every call.
     */
    fun getGarbageByBaseType(baseType: Int): List<DBGarbageModel> =
        list("SELECT name, type FROM garbage WHERE type = ? ORDER BY _id", baseType.toString())

    /**
     * The type of the garbage with exactly this name, 0 when there is none.
     */
    fun getTypeByName(name: String): Int = read { db ->
        db.rawQuery("SELECT type FROM garbage WHERE name = ? LIMIT 1", arrayOf(name)).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        }
    }

    /**
     * Garbage whose name contains the given one, without the exact name.
     */
    fun getGarbageList(name: String): List<DBGarbageModel> =
        list("SELECT name, type FROM garbage WHERE name LIKE '%' || ? || '%' AND name <> ? ORDER BY _id", name, name)
}
