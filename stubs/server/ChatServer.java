/*
 * Stand-in for the YoFi customer-service chat server: a websocket server on 127.0.0.1 and a free
 * port, started by SdkServer, whose gameConfig/init hands its address to the app as wsUrl. It speaks
 * the chat's protocol: binary frames of a 16-byte header (four big-endian ints: packageSize, cmd,
 * reserve 0, sequence 0) and a ChatProto body. The player is the SdkServer session named by the
 * accessToken in the ws URL query. It keeps each player's session, answers the player's chats
 * (S2C_Chat), keeps supporter messages the player has not read for the chat list, answers
 * keep-alives with its own time, and lets a test or run push a supporter's message or end a session.
 */
package server;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.logic.proto.ChatProto;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class ChatServer extends WebSocketServer {

    /** The supporter who takes every session. */
    public static final long SUPPORTER_ID = 90001;
    /** msgType of the chat that ends a session (1 text and 2 picture are the others). */
    public static final int END = 99;

    /** One player's chat: every message both ways, the supporter's unread ones, the socket in chat. */
    public static class Session {
        public final String userId;
        public final List<ChatProto.Chat> chats = new CopyOnWriteArrayList<>();
        final List<ChatProto.Chat> unread = new ArrayList<>();
        /** The gameId of the player's last ws URL, and the user the player entered the chat as. */
        public volatile String gameId;
        public volatile ChatProto.User user;
        public volatile int keepAlives;
        volatile WebSocket inChat;

        Session(String userId) {
            this.userId = userId;
        }
    }

    private final SdkServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    /** Sessions by the player's user id. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();

    ChatServer(SdkServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound. */
    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    public Session session(String userId) {
        return sessions.computeIfAbsent(userId, Session::new);
    }

    /** Whether the player has entered the chat and is still in it. */
    public boolean inChat(String userId) {
        WebSocket conn = session(userId).inChat;
        return conn != null && conn.isOpen();
    }

    /** A supporter's text for the player. */
    public void push(String userId, String text) {
        notify(session(userId), chat(userId).setMsgType(1).setContent(text).build());
    }

    /** A supporter's picture for the player: the bytes, and the address the server keeps them at. */
    public void pushPicture(String userId, byte[] picture) {
        String url = server.saveUpload(picture);
        notify(session(userId), chat(userId).setMsgType(2).setContent(url.substring(url.lastIndexOf('/') + 1))
                .setPic(ByteString.copyFrom(picture)).setImgUrl(url).build());
    }

    /** The supporter ends the player's session. */
    public void end(String userId) {
        notify(session(userId), chat(userId).setMsgType(END).build());
    }

    private ChatProto.Chat.Builder chat(String userId) {
        return ChatProto.Chat.newBuilder().setSenderId(SUPPORTER_ID).setReceiverId(Long.parseLong(userId))
                .setCreateTime(System.currentTimeMillis() / 1000).setSenderName("客服" + SUPPORTER_ID);
    }

    /** Sends the chat to a player in the chat; otherwise it waits, unread, for the chat list. */
    private void notify(Session session, ChatProto.Chat chat) {
        session.chats.add(chat);
        synchronized (session) {
            WebSocket conn = session.inChat;
            if (conn != null && conn.isOpen()) {
                send(conn, 90008, ChatProto.S2C_NotifyChat.newBuilder().setChat(chat).build());
                return;
            }
            session.unread.add(chat);
            server.unread.add(session.userId);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = new HashMap<>();
        String raw = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String name = server.sessions.get(query.getOrDefault("accessToken", ""));
        if (name == null) {
            conn.close(4001, "登录过期，请重新登录");
            return;
        }
        Session session = session(SdkServer.userId(name));
        session.gameId = query.get("gameId");
        conn.setAttachment(session);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        Session session = conn.getAttachment();
        if (session == null || frame.remaining() < 16 || frame.getInt(0) < 16 || frame.getInt(0) > frame.remaining()) {
            return;
        }
        int cmd = frame.getInt(4);
        byte[] body = new byte[frame.getInt(0) - 16];
        frame.position(16);
        frame.get(body);
        try {
            switch (cmd) {
                case 90000: {
                    session.keepAlives++;
                    long now = System.currentTimeMillis();
                    send(conn, 90001, ChatProto.S2C_KeepAlive.newBuilder().setCode(ChatProto.CODE.CODE_OK)
                            .setTvSec(now / 1000).setTvMsec(now).build());
                    break;
                }
                case 90002: {
                    ChatProto.User user = ChatProto.C2S_EnterChat.parseFrom(body).getUser();
                    boolean self = String.valueOf(user.getId()).equals(session.userId);
                    if (self) {
                        session.user = user;
                        synchronized (session) {
                            session.inChat = conn;
                        }
                    }
                    send(conn, 90003, ChatProto.S2C_EnterChat.newBuilder()
                            .setCode(self ? ChatProto.CODE.CODE_OK : ChatProto.CODE.CODE_FAILED).build());
                    break;
                }
                case 90004:
                    synchronized (session) {
                        if (session.inChat == conn) {
                            session.inChat = null;
                        }
                    }
                    break;
                case 90006: {
                    ChatProto.Chat.Builder chat = ChatProto.C2S_Chat.parseFrom(body).getChat().toBuilder()
                            .setReceiverId(SUPPORTER_ID).setCreateTime(System.currentTimeMillis() / 1000);
                    boolean ok = session.inChat == conn && String.valueOf(chat.getSenderId()).equals(session.userId);
                    if (ok && !chat.getPic().isEmpty()) {
                        chat.setImgUrl(server.saveUpload(chat.getPic().toByteArray()));
                    }
                    if (ok) {
                        session.chats.add(chat.build());
                    }
                    send(conn, 90007, ChatProto.S2C_Chat.newBuilder()
                            .setCode(ok ? ChatProto.CODE.CODE_OK : ChatProto.CODE.CODE_FAILED).setChat(chat).build());
                    break;
                }
                case 90009: {
                    ChatProto.S2C_GetChatList.Builder list = ChatProto.S2C_GetChatList.newBuilder();
                    synchronized (session) {
                        list.addAllChatList(session.unread);
                        session.unread.clear();
                        server.unread.remove(session.userId);
                    }
                    send(conn, 90010, list.build());
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            onError(conn, e);
        }
    }

    private static void send(WebSocket conn, int cmd, MessageLite message) {
        byte[] body = message.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        frame.putInt(16 + body.length).putInt(cmd).putInt(0).putInt(0).put(body).flip();
        conn.send(frame);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session session = conn.getAttachment();
        if (session != null) {
            synchronized (session) {
                if (session.inChat == conn) {
                    session.inChat = null;
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("ChatServer: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
