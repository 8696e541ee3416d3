/*
 * Stores app package names in a SQLite table and offers insert, list and delete over one writable
 * connection. A lazily created shared instance, built from the application context, opens the
 * database through a nested SQLiteOpenHelper whose onCreate makes the table with an autoincrement
 * key and a unique package-name column. Inserts report their outcome through a callback rather
 * than a return value, telling apart a new row, an already stored package and a failed insert.
 * Reads return every row as DTOs in a list, and deletes match by package name and return how many
 * rows went.
 */
package com.github.shadowsocks.wpdnjs.activity.select.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.comm.Dlog

import java.io.IOException

class FaviconDatabase (private val m_Context: Context) {

    /**
     * SQLiteDatabase returns -1 as the row id when an insert fails, so insertFaviconInfo compares
     * its result against this value.
     */
    private val DEF_DB_ERROR_CODE_FAIL_INSERT = -1L

    private val m_dbHelper: DBHelper = DBHelper(this, m_Context)
    /**
     * The connection is opened once, at construction, so DBHelper.onCreate runs on the first
     * construction and all methods then share this one handle.
     */
    private val m_db: SQLiteDatabase = m_dbHelper.getWritableDatabase()


    /**
     * Callback for insertFaviconInfo, where extra always receives the DTO that was passed in.
     */
    interface InsertListener {
        fun result(status: InsertStatus, extra: Any)

        enum class InsertStatus {
            success,
            fail,
            unique
        }
    }

    /**
     * Only packageName is written, and SQLite assigns idx. A repeated package breaks the UNIQUE
     * column and is reported as unique. A constraint error whose message lacks "UNIQUE" returns
     * without calling the listener.
     */
    fun insertFaviconInfo(faviconInfoDTO: FaviconInfoDTO, insertListener: InsertListener) {
        val values = ContentValues()
        values.put(DEF_TB_FAVICON_MANAGE_COLUMN_NAME_PACKAGE_NAME, faviconInfoDTO.packageName)
        val rowId: Long
        rowId = try {
            m_db.insertOrThrow(DEF_TABLE_NAME_TB_FAVICON_MANAGE, null, values)
        } catch (e: SQLiteConstraintException) {
            if (e.message!!.contains("UNIQUE")) {
                insertListener.result(
                    InsertListener.InsertStatus.unique,
                    faviconInfoDTO
                )
            }
            return
        }
        if (rowId != DEF_DB_ERROR_CODE_FAIL_INSERT) {
            Dlog.i("success insert : $faviconInfoDTO")
            insertListener.result(InsertListener.InsertStatus.success, faviconInfoDTO)
        } else {
            insertListener.result(InsertListener.InsertStatus.fail, faviconInfoDTO)
        }
    }

    fun selectFaviconInfoList( ): ArrayList<FaviconInfoDTO> {
        Dlog.i("selectAlarmInfo_all ")
        // All columns, with no filter or ordering, so rows come back in whatever order SQLite
        // yields.
        val cursor = m_db.query(DEF_TABLE_NAME_TB_FAVICON_MANAGE, null, null, null, null, null, null)
        val faviconInfoDTOArrayList: ArrayList<FaviconInfoDTO> = ArrayList<FaviconInfoDTO>()
        while (cursor.moveToNext()) {
            // Columns are looked up by name for each row, so the code does not depend on the
            // column order in the table.
            val idx: Int = cursor.getInt(
                cursor.getColumnIndex(
                    DEF_TB_FAVICON_MANAGE_COLUMN_NAME_IDX
                )
            )

            val packageName: String? = cursor.getString(
                cursor.getColumnIndex(
                    DEF_TB_FAVICON_MANAGE_COLUMN_NAME_PACKAGE_NAME
                )
            )

            val faviconInfoDTO = FaviconInfoDTO(
               idx, packageName)

            Dlog.i("success insert : $faviconInfoDTO")
            faviconInfoDTOArrayList.add(faviconInfoDTO)
        }
        // The cursor is closed after the loop. The list it filled holds plain objects and stays
        // usable.
        cursor.close()
        return faviconInfoDTOArrayList
    }

    fun deleteFaviconInfo(faviconInfoDTO: FaviconInfoDTO): Int {
        Dlog.i("deleteAlarmInfo : $faviconInfoDTO")
        // Matches on package_name, which is UNIQUE, so the count is 0 or 1. A null packageName
        // becomes the text "null" through the string concatenation.
        val rowsAffected = m_db.delete(
            DEF_TABLE_NAME_TB_FAVICON_MANAGE,
            "$DEF_TB_FAVICON_MANAGE_COLUMN_NAME_PACKAGE_NAME=?", arrayOf(faviconInfoDTO.packageName + ""))

        return rowsAffected
    }

    /**
     * Schema version 1. onCreate runs only when the database file does not exist yet.
     */
    class DBHelper(outer: FaviconDatabase, context: Context) :
        SQLiteOpenHelper(context, DB_NAME, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            try {
                val sql =
                    "CREATE TABLE `tb_favicon_manage` (\n\t`idx`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n\t`package_name`\tTEXT UNIQUE\n);"

                Dlog.i("strAssetData : $sql")
                db.execSQL(sql)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        var DB_NAME = "safeVisit.db"
        private var DEF_TABLE_NAME_TB_FAVICON_MANAGE = "tb_favicon_manage"
        private var DEF_TB_FAVICON_MANAGE_COLUMN_NAME_IDX = "idx"
        private var DEF_TB_FAVICON_MANAGE_COLUMN_NAME_PACKAGE_NAME = "package_name"
        private var cachedInstance: FaviconDatabase? = null
        /**
         * The instance is built on first access from CommFunc.application and then reused, so
         * every caller shares the same connection.
         */
        val instance: FaviconDatabase
            get() {
                if (cachedInstance == null) {
                    cachedInstance = FaviconDatabase(CommFunc.application)
                }
                return cachedInstance!!
            }
    }
}
