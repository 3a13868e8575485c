/*
 * Opens the app's chat.db SQLite database at schema version 1. When the file is first created, it
 * builds four tables: chat1 and message1 for chat messages, content1, and order_info. chat1 and
 * message1 share the same message columns, and chat1 adds imgUrl. createMessage repeats the
 * message1 definition for callers that pass in an open database, and onUpgrade has no steps.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("TAG:", "创建message数据库表！");
        // IF NOT EXISTS makes each statement do nothing when its table already exists. An id
        // INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert without an id gets the
        // next number.
        String sql = "CREATE TABLE IF NOT EXISTS chat1("+
                "id INTEGER PRIMARY KEY,"+
                "uuid TEXT, " +
                "content_id INTEGER, " +
                "content TEXT, " +
                "data BLOB, " +
                "path TEXT, "+
                "type INTEGER, "+
                "msg_type INTEGER, "+
                "sender_id INTEGER, " +
                "receiver_id INTEGER, " +
                "create_time INTEGER, " +
                "flag INTEGER, "+
                "msg_id INTEGER, "+
                "uploaded INTEGER, "+
                "imgUrl TEXT" +
                ")";
        db.execSQL(sql);

        String sql1 = "CREATE TABLE IF NOT EXISTS message1("+
                "id INTEGER PRIMARY KEY,"+
                "uuid TEXT, " +
                "content_id INTEGER, " +
                "content TEXT, " +
                "data BLOB, " +
                "path TEXT, "+
                "type INTEGER, "+
                "msg_type INTEGER, "+
                "sender_id INTEGER, " +
                "receiver_id INTEGER, " +
                "create_time INTEGER, " +
                "flag INTEGER, "+
                "msg_id INTEGER, "+
                "uploaded INTEGER"+
                ")";
        db.execSQL(sql1);

        String sql2 = "CREATE TABLE IF NOT EXISTS content1("+
                "id INTEGER PRIMARY KEY,"+
                "uuid TEXT, " +
                "flag INTEGER"+
                ")";
        db.execSQL(sql2);

        // order_id is a text primary key, so inserting a second row with the same order id fails
        // under SQLite's default conflict handling.
        String sql3 = "CREATE TABLE IF NOT EXISTS order_info("+
                "order_id TEXT PRIMARY KEY, "+
                "sku TEXT, "+
                "pay_type TEXT, "+
                "cp_order_id TEXT" +
                ")";
        db.execSQL(sql3);
    }

    /**
     * This must match message1 in onCreate column for column, because whichever runs first fixes
     * the table's shape and the other then does nothing.
     */
    public void createMessage(SQLiteDatabase db) {
        String sql1 = "CREATE TABLE IF NOT EXISTS message1("+
                "id INTEGER PRIMARY KEY,"+
                "uuid TEXT, " +
                "content_id INTEGER, " +
                "content TEXT, " +
                "data BLOB, " +
                "path TEXT, "+
                "type INTEGER, "+
                "msg_type INTEGER, "+
                "sender_id INTEGER, " +
                "receiver_id INTEGER, " +
                "create_time INTEGER, " +
                "flag INTEGER, "+
                "msg_id INTEGER, "+
                "uploaded INTEGER"+
                ")";
        db.execSQL(sql1);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * With DATABASE_VERSION at 1 this is never called. If the version is raised, this empty body
     * runs and leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
