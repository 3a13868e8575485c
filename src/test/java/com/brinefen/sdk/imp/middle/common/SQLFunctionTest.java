/*
 * Robolectric tests of SQLFunction's static helpers over the chat database. init sets a uuid on a
 * fresh YoFiSdkImp, and later calls that take no uuid argument, such as getContentId and
 * getMaxMsgId, follow it, so the uuid lives in state shared across instances. Rows are built from
 * Message objects into argument arrays in the column order SQLFunction expects, then read back
 * through its query helpers and through DBManager directly.
 */
package com.brinefen.sdk.imp.middle.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chat DB (chat.db through DBHelper/DBManager) as the chat, ticket and login screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLFunctionTest {
    // Constants.MESSAGE_TYPE / MESSAGE_CONTENT_TYPE
    private static final int SEND = 0, RECEIVE = 1, TEXT = 0, PIC = 1, END = 99;

    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // The uuid must be set before the tables are used, because some helpers read it rather
        // than take it as an argument.
        new YoFiSdkImp().setUuid("user-1");
        SQLFunction.initTable(app);
    }

    /** The arguments ChatView builds: 15 with imgUrl, 14 where it leaves imgUrl out. */
    private static Object[] args(Message m, String uuid, boolean withImgUrl) {
        // The order must match the columns SQLFunction writes. The 14-element form drops imgUrl,
        // which then reads back as null.
        Object[] a = {m.getId(), uuid, m.getContentId(), m.getContent(), m.getData(), m.getPath(), m.getType(), m.getMsgType(),
                m.getSenderId(), m.getReceiverId(), m.getCreateTime(), m.getFlag(), m.getMsgId(), m.getUploaded(), m.getImgUrl()};
        return withImgUrl ? a : Arrays.copyOf(a, 14);
    }

    @Test
    public void chatRowsComeBackNewestFirstPerUserAndFollowUpdatesAndDeletes() {
        Message text = new Message("hello", RECEIVE, TEXT, 0, 7, 100);
        text.setContentId(5);
        Message pic = new Message("", RECEIVE, PIC, 0, 7, 200, "", "http://img/1.png");
        pic.setContentId(5);
        pic.setData(new byte[]{1, 2, 3});
        pic.setFlag(1);
        Message mine = new Message("mine", SEND, TEXT, 0, 7, 300, "", "");
        Message other = new Message("not mine", RECEIVE, TEXT, 0, 9, 400);
        // Three rows go to user-1 and one to user-2 with receiver 9. The user-2 row must not
        // appear in user-1's page.
        SQLFunction.insertChat(app, args(text, "user-1", false));
        SQLFunction.insertChat(app, args(pic, "user-1", true));
        SQLFunction.insertChat(app, args(mine, "user-1", true));
        SQLFunction.insertChat(app, args(other, "user-2", false));

        ArrayList<Message> page = SQLFunction.queryChatPage(app, "user-1", 0, 10);
        assertEquals(3, page.size());
        // Rows come back newest first by createTime, so the one at 300 leads.
        assertEquals(mine.getId(), page.get(0).getId());
        Message p = page.get(1);
        // One string checks several fields of the picture row: contentId 5, type and msgType 1/1
        // (RECEIVE and PIC), receiver 7, createTime 200, flag 1 and the image URL.
        assertEquals(pic.getId() + " 5 1/1 7 200 1 http://img/1.png", p.getId() + " " + p.getContentId() + " "
                + p.getType() + "/" + p.getMsgType() + " " + p.getReceiverId() + " " + p.getCreateTime() + " " + p.getFlag() + " " + p.getImgUrl());
        assertArrayEquals(new byte[]{1, 2, 3}, p.getData());
        assertEquals("hello", page.get(2).getContent());
        assertNull(page.get(2).getImgUrl());
        // paging as the pull-to-refresh asks for older rows
        assertEquals(pic.getId(), SQLFunction.queryChatPage(app, "user-1", 1, 1).get(0).getId());
        // The receive id is the receiver of the newest rows, 7.
        assertEquals(7, SQLFunction.getReceiveId(app, "user-1"));

        // ChatView's upload result, then a failed send removed
        SQLFunction.update(app, new Object[]{6, 2, 1, mine.getId()});
        Message updated = SQLFunction.queryChatPage(app, "user-1", 0, 1).get(0);
        assertEquals("6 2 1", updated.getContentId() + " " + updated.getFlag() + " " + updated.getUploaded());
        // Deleting by id leaves two of user-1's three rows.
        SQLFunction.deleteChat(app, new Object[]{text.getId()});
        assertEquals(2, SQLFunction.queryChatPage(app, "user-1", 0, 10).size());

        // a session-end row as the newest one means no agent to reply to
        Message end = new Message("end", END, END, 0, 7, 500);
        SQLFunction.insertChat(app, args(end, "user-1", false));
        assertEquals(0, SQLFunction.getReceiveId(app, "user-1"));
    }

    @Test
    public void ticketMessageAndSessionAreFoundAgainAtLogin() {
        // NewContactView after a sent ticket
        Message msg = new Message("ticket", SEND, TEXT, 0, 0, 100);
        msg.setContentId(42);
        msg.setMsgId(900);
        // The ticket uses insert with the 14-argument form, not insertChat.
        SQLFunction.insert(app, args(msg, "user-1", false));
        // Content rows are id, flag and uuid. user-2's id 77 must not come back for user-1.
        SQLFunction.insertContent(app, new Object[]{42L, 0, "user-1"});
        SQLFunction.insertContent(app, new Object[]{77L, 0, "user-2"});
        // The arguments are the new create time as a string, then the row id.
        SQLFunction.updateCreateTime(app, new Object[]{"1700000000", msg.getId()});

        // YouFeiWebViewActivity after login
        assertEquals(42, SQLFunction.getContentId(app));
        assertEquals(900, SQLFunction.getMaxMsgId(app));
        DBManager db = new DBManager(app);
        // Reading through DBManager directly shows the create time stored exactly as the string
        // given.
        assertEquals("1700000000", db.querySQLite("SELECT create_time FROM message1 WHERE id=?",
                new String[]{String.valueOf(msg.getId())}).get(0).get("create_time"));
        db.close();

        // Switching to a uuid that has no rows makes both lookups return 0.
        new YoFiSdkImp().setUuid("user-3");
        assertEquals(0, SQLFunction.getContentId(app));
        assertEquals(0, SQLFunction.getMaxMsgId(app));
    }

    @Test
    public void aDBManagerStaysOpenAfterAWriteUntilClosed() {
        DBManager db = new DBManager(app);
        // INSERT OR REPLACE keys on id. querySQLite returns each row as a map of column values
        // read as strings, so id comes back as "8".
        db.updateSQLite("INSERT OR REPLACE INTO content1(id, flag, uuid) VALUES(?,?,?)", new Object[]{8L, 0, "user-1"});
        assertEquals("8", db.querySQLite("SELECT id FROM content1 WHERE uuid=?", new String[]{"user-1"}).get(0).get("id"));
        db.close();
    }
}
