/*
 * Drives the customer-service chat through the real activities. The player logs in via the H5
 * login page's JS bridge and opens the chat from the game's contact button. The test then checks
 * what the server's session records, what the chat list shows and what the local database keeps.
 * logIn must run first, because it sets game and waits for the socket URL that openChat needs.
 * Every chat built through chat is destroyed after the test and the SocketManager singleton is
 * cleared, so no connection or timer outlives its test. The picture tests register Gallery under
 * the media authority, so a picked image resolves to a file the test wrote.
 */
package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.imp.middle.manager.DBManager;
import com.brinefen.sdk.socket.SocketManager;
import com.logic.proto.ChatProto;
import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ChatServer;

/** The customer-service chat on channel 1, opened as the game opens it, against the chat server stand-in. */
public class ChatJobsTest extends ProgramTest {

    /**
     * Set by logIn and used by openChat, so each test logs in before it opens a chat.
     */
    private AppActivity game;
    /** The chats a test opened: closed after it, so that no heartbeat of theirs reaches the next test's socket. */
    private final List<ActivityController<VerticalContainerActivity>> chats = new ArrayList<>();

    /**
     * Runs after every test, even a failed one. The activities are destroyed before the singleton
     * is cleared, so both their timers and the shared socket stop.
     */
    @After
    public void leaveChat() {
        for (ActivityController<VerticalContainerActivity> chat : chats) {
            chat.destroy();
        }
        SocketManager.getInstance().clear();
    }

    Activity chat(Intent intent) {
        // setup takes the activity through create, start and resume, so the chat connects as a
        // shown screen does.
        chats.add(Robolectric.buildActivity(VerticalContainerActivity.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    /** Logs in through the YoFi login page and its JS bridge, as the H5 page does. */
    void logIn(String name) throws Exception {
        game = (AppActivity) launch(new Intent(app, AppActivity.class));
        // sdk_init reaching 2 marks a finished init, and login is called only after that.
        waitFor(() -> game.sdk_init == 2);
        game.login();
        Activity page = launch(nextStarted(game));
        // The login page's WebView exposes its bridge under "SDKBridge"; calling loginSuccess
        // directly does what the page's script would do.
        YouFeiWebViewActivity bridge = (YouFeiWebViewActivity) shadowOf((android.webkit.WebView) page.findViewById(R.id.wv))
                .getJavascriptInterface("SDKBridge");
        bridge.loginSuccess(server.h5Login(name, "pw"));
        // The socket URL comes with the login answer, and waiting for it keeps openChat from
        // starting a chat with no address.
        waitFor(() -> game.sdk_login == 2 && YoFiSdkImp.instance().getSocketUrl() != null);
    }

    /** The game's contact button: the chat opens and enters. */
    Activity openChat() throws Exception {
        game.sdkShowContact("r1", "韩立", "s1", "一区");
        Intent intent = nextStarted(game);
        // FUNCTION_CODE 20 selects the chat screen inside VerticalContainerActivity.
        assertEquals(20, intent.getIntExtra("FUNCTION_CODE", 0));
        Activity chat = chat(intent);
        // Returns only once the server has taken the enter-chat, so later sends and pushes find an
        // open session.
        waitFor(() -> server.chat.inChat(userId()));
        return chat;
    }

    static String userId() {
        return YoFiSdkImp.instance().getUserId();
    }

    ChatServer.Session session() {
        return server.chat.session(userId());
    }

    static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.edit_content)).setText(text);
        // The text is set before the click, because the send button reads the edit field when
        // pressed.
        chat.findViewById(R.id.btn_send).performClick();
    }

    static List<Message> rows(Activity chat) {
        // Idling runs the main-thread messages queued by the socket, so pushed chats reach the
        // adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.findViewById(R.id.lv_chat);
        List<Message> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Message) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static List<String> texts(Activity chat) {
        List<String> texts = new ArrayList<>();
        for (Message m : rows(chat)) {
            texts.add(m.getContent());
        }
        return texts;
    }

    static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.lv_chat);
        // A null convertView makes the adapter inflate a fresh row, whose views can then be
        // clicked even though the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    ArrayList<Message> chatDb() {
        return SQLFunction.queryChatPage(app, YoFiSdkImp.instance().getUuid(), 0, 100);
    }

    static byte[] png(int color) {
        // A 40 by 40 bitmap of one color keeps the file small; PNG is lossless, so the quality of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The gallery: one picture, its file path in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query ignores its uri and selection and returns the same single row, so whatever
         * image id the picker hands back resolves to path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void chatEntersSendsAndReceives() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        // the socket URL carries the game id and the player's token
        assertEquals(YoFiSdkImp.instance().getAppId(), session().gameId);
        assertEquals(Long.parseLong(userId()), session().user.getId());

        send(chat, "我的灵石没到账");
        waitFor(() -> !session().chats.isEmpty());
        ChatProto.Chat sent = session().chats.get(0);
        assertEquals("我的灵石没到账", sent.getContent());
        assertEquals("韩立", sent.getRoleName());
        assertEquals("一区", sent.getServerName());
        assertEquals(1, sent.getMsgType());
        // The edit field is emptied once the message has gone out.
        assertEquals("", ((TextView) chat.findViewById(R.id.edit_content)).getText().toString());

        server.chat.push(userId(), "您好，请稍等");
        waitFor(() -> texts(chat).contains("您好，请稍等"));
        assertEquals(List.of("我的灵石没到账", "您好，请稍等"), texts(chat));
        assertEquals(ChatServer.SUPPORTER_ID, rows(chat).get(1).getReceiverId());
        // Both the sent message and the received one are stored locally, which gives a count of 2.
        assertEquals(2, chatDb().size());
    }

    @Test
    public void emptyMessageShowsToastAndSendsNothing() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        // Text of spaces only counts as empty: the toast appears, and neither the list nor the
        // database gains a row.
        send(chat, "   ");
        assertEquals(app.getString(R.string.content_empty), xToast(chat));
        assertTrue(rows(chat).isEmpty());
        assertTrue(chatDb().isEmpty());
        send(chat, "在吗");
        waitFor(() -> !session().chats.isEmpty());
        // Exactly one chat on the server shows that the blank attempt was never sent.
        assertEquals(1, session().chats.size());
    }

    @Test
    public void historyIsShownAgainOnReopenWithWhatCameWhileAway() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        send(chat, "第一句");
        server.chat.push(userId(), "客服回复");
        waitFor(() -> texts(chat).contains("客服回复"));
        chat.findViewById(R.id.btn_back).performClick();
        assertTrue(chat.isFinishing());
        // Back finishes the chat and leaves it on the server, so the next push is kept as unread
        // rather than delivered.
        waitFor(() -> !server.chat.inChat(userId()));

        server.chat.push(userId(), "离开后的消息");
        assertTrue(server.unread.contains(userId()));
        Activity again = openChat();
        waitFor(() -> texts(again).contains("离开后的消息"));
        // The reopened chat shows the two stored messages from local history and then the one sent
        // while away, in that order. Entering again clears the unread mark.
        assertEquals(List.of("第一句", "客服回复", "离开后的消息"), texts(again));
        assertFalse(server.unread.contains(userId()));
        assertEquals(3, chatDb().size());
    }

    @Test
    public void pullToRefreshShowsOlderMessages() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        // Twelve sends put more messages in local history than the first page shows.
        for (int i = 1; i <= 12; i++) {
            send(chat, "消息" + i);
        }
        chat.findViewById(R.id.btn_back).performClick();
        Activity again = openChat();
        // The reopened chat shows the newest 10, so 消息1 and 消息2 stay back and the list starts at
        // 消息3.
        assertEquals(10, rows(again).size());
        assertEquals("消息3", texts(again).get(0));
        SwipeRefreshLayout swipe = again.findViewById(R.id.chat_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field and has no public
        // way to fire it. The test reads it by reflection and calls it as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh puts the 2 older messages on top, giving 12 rows that start at 消息1.
        assertEquals(12, rows(again).size());
        assertEquals(List.of("消息1", "消息2", "消息3"), texts(again).subList(0, 3));
    }

    @Test
    public void keepAliveRunsOnTheServersTime() throws Exception {
        logIn("hanli");
        openChat();
        // one keep-alive on entering; the heartbeat timer sends more while the server's time is recent
        waitFor(() -> session().keepAlives >= 2);
    }

    @Test
    public void systemBackClosesTheChatAndEndsItsHeartbeat() throws Exception {
        // A 1-second heartbeat lets several keep-alives arrive within a few seconds.
        server.wsHeartbeatIntervalSecond = 1;
        logIn("hanli");
        game.sdkShowContact("r1", "韩立", "s1", "一区");
        // Built directly rather than through chat, so leaveChat does not destroy it a second time
        // after this test has done so.
        ActivityController<VerticalContainerActivity> chat = Robolectric.buildActivity(VerticalContainerActivity.class, nextStarted(game)).setup();
        waitFor(() -> server.chat.inChat(userId()) && session().keepAlives >= 2);
        // The down and up events together make a complete back press.
        chat.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.get().isFinishing());
        // Taking the activity through pause, stop and destroy runs its teardown, which must end
        // the heartbeat.
        chat.pause().stop().destroy();
        // This first sleep lets a keep-alive already in flight arrive. The later 2.5-second sleep
        // spans more than two 1-second intervals, so a timer still running would raise the count.
        Thread.sleep(300);
        int sent = session().keepAlives;
        Thread.sleep(2500);
        assertEquals(sent, session().keepAlives);
    }

    @Test
    public void pictureFromThePickerIsSent() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        File file = new File(app.getCacheDir(), "sword.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED));
        }
        Gallery.path = file.getPath();
        // "media" is the authority that MediaStore uris use, so the chat's query on the picked uri
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With read permission already granted, the picker opens at once without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        chat.findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The id 7 in the returned uri has no meaning, because Gallery answers every query with
        // the same row.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        waitFor(() -> !session().chats.isEmpty());
        ChatProto.Chat sent = session().chats.get(0);
        // Type 2 marks a picture. Its content is the file name, its bytes go out in pic, and its
        // url points into the server's upload path.
        assertEquals(2, sent.getMsgType());
        assertEquals("sword.png", sent.getContent());
        assertFalse(sent.getPic().isEmpty());
        assertTrue(sent.getImgUrl().startsWith(server.url() + "upload/"));
        // Both the list row and the stored row keep the picked file's path.
        assertEquals(file.getPath(), rows(chat).get(0).getPath());
        assertEquals(file.getPath(), chatDb().get(0).getPath());
    }

    @Test
    public void supportersPictureOpensFullScreen() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        server.chat.pushPicture(userId(), png(Color.BLUE));
        waitFor(() -> rows(chat).size() == 1);
        // The url is read before the click so it can be matched against the intent's path extra.
        String url = rows(chat).get(0).getImgUrl();
        row(chat, 0).findViewById(R.id.iv_receive).performClick();

        Intent intent = nextStarted(chat);
        // FUNCTION_CODE 21 opens the full-screen picture page, with the url as its path extra.
        assertEquals(21, intent.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(url, intent.getStringExtra("path"));
        Activity pop = launch(intent);
        ImageView picture = pop.findViewById(R.id.iv_pop);
        waitFor(() -> picture.getDrawable() != null);
        // The server received a request for the url's path, so the page fetched the picture from
        // the server.
        assertFalse(server.received(url.substring(server.url().length())).isEmpty());
        picture.performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void endedSessionIsRated() throws Exception {
        logIn("hanli");
        Activity chat = openChat();
        server.chat.end(userId());
        waitFor(() -> rows(chat).size() == 1);
        // The session's first chat is the end notice, and its createTime is what the evaluation
        // must send back as closeTime.
        long closeTime = session().chats.get(0).getCreateTime();
        TextView end = row(chat, 0).findViewById(R.id.tv_receive);
        assertEquals(app.getString(R.string.service_btn), end.getText().toString());
        ((Spanned) end.getText()).getSpans(0, end.length(), ClickableSpan.class)[0].onClick(end);

        ShadowActivity.IntentForResult rate = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(22, rate.intent.getIntExtra("FUNCTION_CODE", 0));
        Activity appraise = launch(rate.intent);
        // Commit stays disabled until a score is chosen.
        assertFalse(appraise.findViewById(R.id.btn_commit).isEnabled());
        // radio_3 and rb_yes become score 3 and isOk 1 in the evaluate request.
        appraise.findViewById(R.id.radio_3).performClick();
        appraise.findViewById(R.id.rb_yes).performClick();
        ((TextView) appraise.findViewById(R.id.et_content)).setText("很快解决了");
        appraise.findViewById(R.id.btn_commit).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServiceDialog);
        Map<String, String> evaluation = server.received("sdk/api/v1/playerCenter/chat/evaluate").get(0);
        assertEquals(String.valueOf(closeTime), evaluation.get("closeTime"));
        assertEquals("3", evaluation.get("score"));
        assertEquals("1", evaluation.get("isOk"));
        assertEquals("很快解决了", evaluation.get("message"));
        Dialog thanks = ShadowDialog.getLatestDialog();
        thanks.findViewById(R.id.btn_commit).performClick();
        // Closing the thanks dialog ends the rating page with result code 101.
        assertEquals(101, shadowOf(appraise).getResultCode());
        assertTrue(appraise.isFinishing());

        // the rated end row leaves the chat
        shadowOf(chat).receiveResult(rate.intent, 101, null);
        assertTrue(chat.isFinishing());
        assertTrue(chatDb().isEmpty());
    }

    @Test
    public void newContactFormCreatesATicketAndOpensTheChat() throws Exception {
        logIn("hanli");
        // FUNCTION_CODE 19 opens the contact form with the player's role and server as extras.
        Activity contact = launch(new Intent(app, VerticalContainerActivity.class).putExtra("FUNCTION_CODE", 19)
                .putExtra("roleId", "r1").putExtra("roleName", "韩立").putExtra("serverId", "s1"));
        contact.findViewById(R.id.btn_add_1).performClick();
        // The first add button starts the image picker on the external images uri; no picture is
        // picked here.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(contact).getNextStartedActivityForResult().intent.getData());
        ((TextView) contact.findViewById(R.id.edit_content)).setText("充值后没有到账");
        ((TextView) contact.findViewById(R.id.edit_name)).setText("韩立");
        ((TextView) contact.findViewById(R.id.edit_mail)).setText("hanli@example.com");
        contact.findViewById(R.id.btn_send).performClick();

        waitFor(contact::isFinishing);
        // The form finishes with result 100 after the ticket has been sent.
        assertEquals(100, shadowOf(contact).getResultCode());
        Map<String, String> ticket = server.received("sdk/api/v1/playerCenter/message/personalData").get(0);
        assertEquals("充值后没有到账", ticket.get("content"));
        assertEquals("hanli@example.com", ticket.get("mail"));
        assertEquals("1", ticket.get("problemType"));
        assertEquals("r1", ticket.get("roleId"));
        DBManager db = new DBManager(app);
        // The ticket is stored as a row of the message1 table under the current uuid.
        ArrayList<Message> saved = db.queryAll("SELECT * FROM message1 WHERE uuid=?", new String[]{YoFiSdkImp.instance().getUuid()});
        db.close();
        assertEquals("充值后没有到账", saved.get(0).getContent());
        // The stored row takes its content id from SQLFunction.content and carries a positive
        // msgId.
        assertEquals(SQLFunction.content.getId(), saved.get(0).getContentId());
        assertTrue(saved.get(0).getMsgId() > 0);
        // the server's createTime (epoch seconds) replaced the local one
        assertTrue(Math.abs(saved.get(0).getCreateTime() - System.currentTimeMillis() / 1000) < 60);

        // After the ticket the form starts the chat (code 20), which enters just as one opened
        // from the game does.
        Intent toChat = nextStarted(contact);
        assertEquals(20, toChat.getIntExtra("FUNCTION_CODE", 0));
        chat(toChat);
        waitFor(() -> server.chat.inChat(userId()));
    }

    /** The text of the newest XToast the SDK shows in the activity's window. */
    static String xToast(Activity activity) {
        // Idling first lets a toast shown by a queued message be attached before the windows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Walking back from the last view finds the newest toast first. Views without message_text
        // are skipped, and null means no toast is showing.
        for (int i = views.size() - 1; i >= 0; i--) {
            TextView text = views.get(i).findViewById(R.id.message_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }
}
