/*
 * Wraps one SQLite database handle, opened through DBHelper when the manager is built, and offers
 * raw-SQL helpers over it: table creation, statements with or without bind arguments, and queries
 * that turn each cursor row into either a string map or a Message. Every method shares the
 * sqLiteDatabase field, so close() must come last. The query helpers walk the cursor once, close
 * it, and return a fresh list that is empty when no row matches. createMessage() sets up the
 * chat1, message1 and content1 tables, whose column names match the ones the Message mappers look
 * for; only chat1 carries the imgUrl column that queryAllChat maps.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinefen.sdk.imp.middle.common.DBHelper;
import com.brinefen.sdk.imp.middle.data.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {
    /**
     * Handle opened once in the constructor and reused by every method until close().
     */
    SQLiteDatabase sqLiteDatabase;
    DBHelper helper;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        // The database is opened right here, so building a DBManager does disk work and any
        // failure to open surfaces from the constructor.
        sqLiteDatabase = helper.getReadableDatabase();
    }

    /**
     * Runs any statement without bind arguments; exceptions are caught and discarded, so the
     * caller cannot tell whether the statement ran.
     */
    public void delSQLite(String sql) {
        try {
            sqLiteDatabase.execSQL(sql);
        } catch (Exception ex) {
        }
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless: existing tables and their rows are left as they
     * are, and a table created earlier with different columns is not altered.
     */
    public void createMessage() {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS chat1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER, imgUrl TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message1(id INTEGER PRIMARY KEY,uuid TEXT, content_id INTEGER, content TEXT, data BLOB, path TEXT, type INTEGER, msg_type INTEGER, sender_id INTEGER, receiver_id INTEGER, create_time INTEGER, flag INTEGER, msg_id INTEGER, uploaded INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS content1(id INTEGER PRIMARY KEY,uuid TEXT, flag INTEGER)");
    }

    /**
     * Runs a parameterised statement, with bindArgs filling the ? placeholders in order, and
     * returns the outcome: true only when execSQL returned without throwing, false after the stack
     * trace is printed.
     */
    public boolean updateSQLite(String sql, Object[] bindArgs) {
        boolean flag = false;
        try {
            sqLiteDatabase.execSQL(sql, bindArgs);
            flag = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            // Logged in finally so the outcome is recorded on both the success and the failure
            // path.
            Log.i("TAG:", "数据插入数据库中状态：" + flag);
        }
        return flag;
    }

    /**
     * Returns one map per row, keyed by column name, with every value read as text. For example, a
     * row with id 7 and a NULL path comes back as {"id"="7","path"=""}, because NULL values are
     * replaced by the empty string. Columns that share a name collapse into one map entry.
     */
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] bindArgs) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        while (cursor.moveToNext()) {
            Log.i("TAG:", "进入到while循环中");
            //往hashmap中装入数据
            HashMap<String, String> map = new HashMap<>();
            //获取每个查询列对应的列名和列值
            for (int i = 0; i < clos_len; i++) {
                //通过游标获取列名和列值
                String clos_name = cursor.getColumnName(i);
                String clos_value = cursor.getString(cursor
                        .getColumnIndex(clos_name));
                // After this step, callers cannot tell a NULL apart from an empty text value.
                if (clos_value == null) {
                    clos_value = "";
                }
                Log.i("TAG:", "while循环下面的for循环拿到的数据clos_value为：" + cursor.getString(cursor
                        .getColumnIndex(clos_name)));
                map.put(clos_name, clos_value);
            }
            //将每一个hashmap存储到ArrayList中
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Maps rows to Message objects by column name, so the SQL may select columns in any order.
     * Unknown columns, including imgUrl, are skipped, and a field whose column is not selected
     * keeps whatever the Message constructor gave it.
     */
    public ArrayList<Message> queryAll(String sql, String[] bindArgs) {
        ArrayList<Message> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        while (cursor.moveToNext()) {
            Log.i("TAG:", "进入到while循环中");
            //往Message中装入数据
            Message message = new Message();
            //获取每个查询列对应的列名和列值
            for (int i = 0; i < clos_len; i++) {
                //通过游标获取列名和列值
                String clos_name = cursor.getColumnName(i);
                if (clos_name.equals("id")) {
                    // Numeric columns are read as text and then parsed, so each selected numeric
                    // column must hold integer text. For example, a create_time of 1500 becomes
                    // the long 1500, while a NULL or non-numeric value makes the parse throw.
                    message.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(clos_name))));
                } else if (clos_name.equals("content_id")) {
                    message.setContentId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("content")) {
                    message.setContent(cursor.getString(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("data")) {
                    // The blob is read directly with getBlob; it is the one column not fetched as
                    // text.
                    message.setData(cursor.getBlob(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("path")) {
                    message.setPath(cursor.getString(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("type")) {
                    message.setType(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("msg_type")) {
                    message.setMsgType(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("sender_id")) {
                    message.setSenderId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("receiver_id")) {
                    message.setReceiverId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("create_time")) {
                    message.setCreateTime(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("flag")) {
                    message.setFlag(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("msg_id")) {
                    message.setMsgId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("uploaded")) {
                    message.setUploaded(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                }
            }
            //将每一个Message存储到ArrayList中
            list.add(message);
        }
        // The cursor is closed only after every row has been mapped.
        cursor.close();
        return list;
    }

    /**
     * Same mapping as queryAll, plus the imgUrl column, which only the chat1 table defines.
     */
    public ArrayList<Message> queryAllChat(String sql, String[] bindArgs) {
        ArrayList<Message> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        while (cursor.moveToNext()) {
            Log.i("TAG:", "进入到while循环中");
            //往Message中装入数据
            Message message = new Message();
            //获取每个查询列对应的列名和列值
            for (int i = 0; i < clos_len; i++) {
                //通过游标获取列名和列值
                String clos_name = cursor.getColumnName(i);
                if (clos_name.equals("id")) {
                    message.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(clos_name))));
                } else if (clos_name.equals("content_id")) {
                    message.setContentId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("content")) {
                    message.setContent(cursor.getString(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("data")) {
                    message.setData(cursor.getBlob(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("path")) {
                    message.setPath(cursor.getString(cursor
                            .getColumnIndex(clos_name)));
                } else if (clos_name.equals("type")) {
                    message.setType(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("msg_type")) {
                    message.setMsgType(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("sender_id")) {
                    message.setSenderId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("receiver_id")) {
                    message.setReceiverId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("create_time")) {
                    message.setCreateTime(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("flag")) {
                    message.setFlag(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("msg_id")) {
                    message.setMsgId(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("uploaded")) {
                    message.setUploaded(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(clos_name))));
                } else if (clos_name.equals("imgUrl")) {
                    // imgUrl is copied as text with no parsing, so a NULL stays null here, unlike
                    // in querySQLite.
                    message.setImgUrl(cursor.getString(cursor
                            .getColumnIndex(clos_name)));
                }
            }
            //将每一个Message存储到ArrayList中
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * After this call the handle is closed and every other method on this manager can no longer be
     * used.
     */
    public void close() {
        if (sqLiteDatabase != null)
            sqLiteDatabase.close();
    }
}
