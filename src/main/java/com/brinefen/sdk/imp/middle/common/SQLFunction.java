/*
 * Wraps the SQL for the customer-service tables in static methods. Writers pass positional values
 * that must match the placeholders in order. Readers turn single results into longs, with 0 for a
 * missing row or NULL. content is the shared current session, which callers set and read between
 * these calls.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 客服消息的本地数据库操作. chat1 holds the live chat, message1 the ticket messages, content1 the
 * sessions. Each call opens its own DBManager and closes it.
 */
public class SQLFunction {
    /**
     * One column list for both message tables, so insert and insertChat take their values in the
     * same order.
     */
    private static final String MESSAGE_COLUMNS = "id, uuid, content_id, content, data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, uploaded";

    // 当前会话
    public static Content content;

    public static void initTable(Context context) {
        DBManager dbManager = new DBManager(context);
        dbManager.createMessage();
        dbManager.close();
    }

    /**
     * args: id, uuid, content_id, content, data, path, type, msg_type, sender_id, receiver_id,
     * create_time, flag, msg_id, uploaded
     */
    public static void insert(Context context, Object[] args) {
        write(context, "INSERT INTO message1(" + MESSAGE_COLUMNS + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
    }

    /**
     * The same values as insert, plus imgUrl. Without it imgUrl stays NULL.
     */
    public static void insertChat(Context context, Object[] args) {
        // Arrays.copyOf pads or cuts the values to 15: with 14 values imgUrl stays NULL, a 15th
        // value fills it, and anything past the 15th is dropped.
        write(context, "INSERT INTO chat1(" + MESSAGE_COLUMNS + ", imgUrl) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Arrays.copyOf(args, 15));
    }

    /**
     * args: id, flag, uuid
     */
    public static void insertContent(Context context, Object[] args) {
        // INSERT OR REPLACE: a row that clashes with an existing primary or unique key replaces it
        // instead of failing.
        write(context, "INSERT OR REPLACE INTO content1(id, flag, uuid) VALUES(?,?,?)", args);
    }

    /**
     * args: create_time, id
     */
    public static void updateCreateTime(Context context, Object[] args) {
        write(context, "UPDATE message1 SET create_time=? WHERE id=?", args);
    }

    /**
     * args: content_id, flag, uploaded, id
     */
    public static void update(Context context, Object[] args) {
        write(context, "UPDATE chat1 SET content_id=?, flag=?, uploaded=? WHERE id=?", args);
    }

    /**
     * args: id
     */
    public static void deleteChat(Context context, Object[] args) {
        write(context, "DELETE FROM chat1 WHERE id=?", args);
    }

    /**
     * The latest session of the logged-in user, 0 when there is none.
     */
    public static long getContentId(Context context) {
        // MAX over no rows yields NULL, and parseLong turns null or empty text into 0.
        return queryLong(context, "SELECT MAX(id) AS v FROM content1 WHERE uuid=?", YoFiSdkImp.instance().getUuid());
    }

    public static long getMaxMsgId(Context context) {
        // The same scheme for the highest msg_id stored for the current uuid; 0 when there is
        // none.
        return queryLong(context, "SELECT MAX(msg_id) AS v FROM message1 WHERE uuid=?", YoFiSdkImp.instance().getUuid());
    }

    /**
     * The agent of the user's last chat row; 0 when there is none or the session has ended.
     */
    public static long getReceiveId(Context context, String uuid) {
        DBManager dbManager = new DBManager(context);
        // Takes the newest row by create_time, with id breaking ties between rows from the same
        // second.
        ArrayList<HashMap<String, String>> rows = dbManager.querySQLite("SELECT receiver_id, msg_type FROM chat1 WHERE uuid=? ORDER BY create_time DESC, id DESC LIMIT 1", new String[]{uuid});
        dbManager.close();
        // msg_type is compared as text against the END value, because query rows hold strings.
        if (rows.isEmpty() || String.valueOf(Constants.MESSAGE_CONTENT_TYPE.END.getValue()).equals(rows.get(0).get("msg_type"))) {
            return 0;
        }
        return parseLong(rows.get(0).get("receiver_id"));
    }

    /**
     * Newest first: rows start .. start+count-1 of the user's chat.
     */
    public static ArrayList<Message> queryChatPage(Context context, String uuid, int start, int count) {
        DBManager dbManager = new DBManager(context);
        // LIMIT offset,count: start 20 and count 20 give rows 21 to 40 of the newest-first order.
        ArrayList<Message> list = dbManager.queryAllChat("SELECT * FROM chat1 WHERE uuid=? ORDER BY create_time DESC, id DESC LIMIT ?,?", new String[]{uuid, String.valueOf(start), String.valueOf(count)});
        dbManager.close();
        return list;
    }

    private static void write(Context context, String sql, Object[] args) {
        DBManager dbManager = new DBManager(context);
        dbManager.updateSQLite(sql, args);
        dbManager.close();
    }

    private static long queryLong(Context context, String sql, String arg) {
        DBManager dbManager = new DBManager(context);
        ArrayList<HashMap<String, String>> rows = dbManager.querySQLite(sql, new String[]{arg});
        dbManager.close();
        return rows.isEmpty() ? 0 : parseLong(rows.get(0).get("v"));
    }

    private static long parseLong(String value) {
        // Non-numeric text makes Long.parseLong throw NumberFormatException.
        return value == null || value.length() == 0 ? 0 : Long.parseLong(value);
    }
}
