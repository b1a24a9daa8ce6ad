/*
 * Defines only the schema; the database name, version, cursor factory and error handler all come
 * from the caller.
 */
package com.galrero.pbmobile.push;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the push message database and creates its table hdpromsg: receive time, title, content,
 * read flag and the message key fields (msgid, typeid, mode, cut) that PbMsgDBHandler stores.
 */
public class PbMsgDBOpenHelper extends SQLiteOpenHelper {

    public PbMsgDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                             DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless when the table is already present, and
        // AUTOINCREMENT gives each stored message a row id that is never reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS hdpromsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "time TEXT, title TEXT, cont TEXT, readed INTEGER, "
                + "msgid INTEGER, typeid INTEGER, mode INTEGER, cut INTEGER)");
    }

    /**
     * Empty, so raising the version leaves the existing table and its rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
