/*
 * Starts a local Java-WebSocket server, points the SocketManager singleton at it, and checks
 * frames in both directions. Every frame is a 16-byte header of four big-endian ints (total
 * length, command, then two zero ints) followed by a protobuf body. The server thread records each
 * frame in a shared map, and the test thread polls that map through await. The server answers the
 * enter-chat command with a pushed chat, which the client must hand to the main-looper Handler.
 * init must come first, because the pushed reply and the later chat both travel over the
 * connection it opens.
 */
package com.brinefen.sdk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;
import com.logic.proto.ChatProto;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ChatProto frames SocketManager writes and reads, against a chat server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    /** Keeps each frame's body by command, or "bad header"; answers enter-chat with a pushed chat. */
    static class ChatServer extends WebSocketServer {
        /**
         * This map is filled on the server's thread and read by the polling test thread, which is
         * why it is a concurrent map. A second frame with the same command replaces the first.
         */
        final Map<Integer, Object> frames = new ConcurrentHashMap<>();
        /**
         * Counted down in onStart; the test waits on it before connecting, so init never dials a
         * server that is not yet listening.
         */
        final CountDownLatch started = new CountDownLatch(1);

        ChatServer() {
            // Port 0 lets the system pick a free port, which the test reads back with getPort once
            // the server has started.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            // Absolute gets leave the position at 0, so remaining() is the whole frame. For
            // example, a 30-byte body gives a 46-byte frame, whose first int must then be 46.
            int cmd = bytes.getInt(4);
            boolean header = bytes.getInt(0) == bytes.remaining() && bytes.getInt(8) == 0 && bytes.getInt(12) == 0;
            byte[] body = new byte[bytes.remaining() - 16];
            bytes.position(16).get(body);
            // Storing a string instead of the body lets await fail with a message about the bad
            // header, rather than waiting for a frame that never counts.
            frames.put(cmd, header ? body : "bad header");
            if (cmd == 90002) {
                ChatProto.Chat chat = ChatProto.Chat.newBuilder().setSenderId(7).setMsgType(1).setContent("你好")
                        .setImgUrl("http://img/a.png").setCreateTime(1700000000L).build();
                byte[] reply = ChatProto.S2C_NotifyChat.newBuilder().setChat(chat).build().toByteArray();
                // flip sets the limit to the written length and rewinds the position to 0, so send
                // writes the whole frame from its header on.
                conn.send(ByteBuffer.allocate(16 + reply.length).putInt(16 + reply.length).putInt(90008).putInt(0).putInt(0).put(reply).flip());
            }
        }

        @Override public void onStart() { started.countDown(); }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
    }

    /** Waits until the server has a frame of cmd. */
    private static byte[] await(ChatServer server, int cmd) throws Exception {
        // Polls every 20 ms for up to 10 seconds. Once the deadline passes, the assertion inside
        // the loop fails the test with the command number.
        long end = System.currentTimeMillis() + 10000;
        while (!server.frames.containsKey(cmd)) {
            assertTrue("no frame " + cmd, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // A frame whose header failed the check arrives here as a string, and the message shows
        // the command together with that string.
        assertTrue(cmd + ": " + server.frames.get(cmd), server.frames.get(cmd) instanceof byte[]);
        return (byte[]) server.frames.get(cmd);
    }

    @Test
    public void enterChatAndChatFramesReachServerAndPushedChatReachesHandler() throws Exception {
        ChatServer server = new ChatServer();
        server.start();
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        // A one-element array lets the anonymous Handler store the chat, since a captured local
        // must stay effectively final.
        Chat[] pushed = new Chat[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only message 2 carries the pushed chat; any other message the manager posts is
                // ignored.
                if (msg.what == 2) {
                    pushed[0] = (Chat) msg.obj;
                }
            }
        };
        // ChatView's user and, for a player without role or server, its chat
        User user = new User(42L, "nick", "Pixel", "15", "1.0", "", 1001, "", "", 1, "2.0", 1);
        SocketManager socket = SocketManager.getInstance();
        try {
            socket.init("ws://127.0.0.1:" + server.getPort() + "/chat", handler, user);
            ChatProto.User sent = ChatProto.C2S_EnterChat.parseFrom(await(server, 90002)).getUser();
            assertEquals("42 nick 1001", sent.getId() + " " + sent.getNickName() + " " + sent.getGameId());
            // Robolectric's main looper runs queued messages only when idled. The loop therefore
            // idles it until the Handler has seen the chat or 10 seconds pass.
            for (long end = System.currentTimeMillis() + 10000; pushed[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no pushed chat", pushed[0] != null);
            assertEquals("7 1 你好 http://img/a.png 1700000000", pushed[0].getSenderId() + " " + pushed[0].getMsgType() + " "
                    + pushed[0].getContent() + " " + pushed[0].getImgUrl() + " " + pushed[0].getCreateTime());

            socket.chat(new Chat(42L, 7L, 0, "hello", null, null, null, null, 1, "", 1001, 0, "nick"));
            ChatProto.Chat chat = ChatProto.C2S_Chat.parseFrom(await(server, 90006)).getChat();
            assertEquals("42 7 hello 1", chat.getSenderId() + " " + chat.getReceiverId() + " " + chat.getContent() + " " + chat.getMsgType());
        } finally {
            // Clearing the singleton in finally keeps its connection from leaking into other tests
            // even when an assertion fails; stop waits up to 1000 ms.
            socket.clear();
            server.stop(1000);
        }
    }
}
