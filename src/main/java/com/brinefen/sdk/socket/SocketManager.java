/*
 * Keeps one shared WebSocket connection to a chat server and exchanges protobuf messages framed by
 * a 16-byte header of four ints: length, command, reserved and sequence. init clears any earlier
 * connection and connects on a single-thread executor. On open the client sends enter-chat, and an
 * incoming 90003 frame then requests the chat list and sends a keep-alive. Other frames are routed
 * by command to handlers that post results to the caller's Handler under what codes 1 to 6. An
 * error or abnormal close sets the status to 1 and starts a 2000 ms retry Timer that onOpen or
 * clear cancels.
 */
package com.brinefen.sdk.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.logic.proto.ChatProto;
import com.logic.proto.ProtoMessage;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class SocketManager {
    /**
     * The current client. The socket callbacks compare it with this, so a client that init or
     * clear has replaced or dropped starts no reconnect loop.
     */
    WebSocketClient mWebSocketClient;
    /**
     * Non-null while the reconnect loop runs. onClose and onError start a loop only when it is
     * null, so loops never stack; onOpen and clear cancel it.
     */
    Timer mTimer;
    /**
     * Runs the blocking connect off the caller's thread; each init makes a new one after clear has
     * shut the old one down.
     */
    ExecutorService mExecutorService;
    /**
     * Receives every result the handlers post; once clear sets it to null, the handlers and status
     * posts send nothing.
     */
    Handler mHandler;

    long mLastCheckTime = 0;
    long mReconnectTime = 0;

    String mIp;
    int mPort;
    String mWsUrl;
    User mUser;
    int socketManagerStatus; //聊天socket状态 0 正常 1 异常，去重连

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static SocketManager getInstance() {
        if (sharedSocketManager == null) {
            sharedSocketManager = new SocketManager();
        }

        return sharedSocketManager;
    }

    public int getSocketManagerStatus() {
        return socketManagerStatus;
    }

    public void setSocketManagerStatus(int socketManagerStatus) {
        this.socketManagerStatus = socketManagerStatus;
    }

    public void init(String address, Handler handler, User user) {
        // clear also sets mHandler to null, so the handler and user must be assigned after it, not
        // before.
        clear();

        mWsUrl = address;
        mUser = user;
        mHandler = handler;

        mExecutorService = Executors.newSingleThreadExecutor();

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // URI.create throws IllegalArgumentException for a malformed address; because this
                // runs on the executor thread, the caller of init never sees it and no client is
                // created.
                URI uri = URI.create(mWsUrl);

                mWebSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        // A successful open resets the status to 0 and stops any reconnect loop,
                        // then re-enters chat with the stored user, so every reconnect repeats the
                        // enter-chat request.
                        mReconnectTime = 0;
                        socketManagerStatus = 0;
                        if(mTimer != null){
                            mTimer.cancel();
                            mTimer = null;
                        }
                        enterChat(mUser);

                    }

                    @Override
                    public void onMessage(String message) {
                    }

                    @Override
                    public void onMessage(ByteBuffer bytes) {
                        // Any binary frame counts as a sign the link is working, even one that is
                        // then dropped below as too short.
                        socketManagerStatus = 0;
                        // Fewer than 16 bytes cannot hold the header, so such frames are ignored.
                        if (bytes.limit() < 16 || bytes.remaining() < 16) {
                            return;
                        }
                        // 包长
                        int packageSize = bytes.getInt(0);
                        // 命令字
                        int cmd = bytes.getInt(4);
                        // 0
                        int reserve = bytes.getInt(8);
                        // sequence
                        int sequence = bytes.getInt(12);
                        // head挪走
                        for (int i = 0; i < 16; i++) {
                            // The header was read with absolute getInt calls, which leave the
                            // position unchanged, so these 16 single-byte reads move the position
                            // past the header before the body is copied.
                            bytes.get();
                        }
                        // packageSize counts the header too, so the body is packageSize minus 16
                        // bytes and must fit in what remains. For example, packageSize 40 needs 24
                        // remaining bytes; with only 20 remaining, the frame is dropped. Bytes
                        // past packageSize are ignored.
                        if (packageSize < 16 || packageSize - 16 > bytes.remaining()) {
                            return;
                        }
                        byte[] body = new byte[packageSize - 16];
                        bytes.get(body, 0, packageSize - 16);
                        ProtoMessage message = new ProtoMessage(packageSize, cmd, reserve, sequence, body);

                        // Unlisted commands are ignored. Any exception thrown while parsing or
                        // handling a frame is only logged, so a bad frame does not escape this
                        // callback.
                        switch (message.getCmd()) {
                            case 90001:
                                try {
                                    handleS2CKeepAlive(message);
                                } catch (Exception e) {
                                    Log.e("yofisdk",e.toString());
                                }
                                break;
                            case 90003:
                                try {
                                    handleS2CEnterChat(message);
                                } catch (Exception e) {
                                    Log.e("yofisdk",e.toString());
                                }
                                break;
                            case 90007:
                                try {
                                    handleS2CChat(message);
                                } catch (Exception e) {
                                    Log.e("yofisdk",e.toString());
                                }

                                break;
                            case 90008:
                                try {
                                    handleS2CNotifyChat(message);
                                } catch (Exception e) {
                                    Log.e("yofisdk",e.toString());
                                }
                                break;
                            case 90010:
                                try {
                                    handleS2CChatList(message);
                                } catch (Exception e) {
                                    Log.e("yofisdk",e.toString());
                                }
                                break;
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        // The status becomes 1 on every close, but a reconnect starts only when
                        // the guards below pass.
                        socketManagerStatus = 1;
                        // Close code 1000 is a normal WebSocket closure, as from clear(), so it
                        // does not trigger a reconnect; nor does a client that init has replaced.
                        if (code != CloseFrame.NORMAL && mWebSocketClient == this){
                            if (mTimer == null) {
                                reConnect();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        socketManagerStatus = 1;
                        // Unlike onClose, this starts the loop after any error on the current
                        // client, whatever its cause, provided no loop is already running.
                        if (mTimer == null && mWebSocketClient == this) {
                            reConnect();
                        }
                    }
                };

                try {
                    // Blocks the executor thread until the handshake succeeds or fails; failures,
                    // including the interrupt from shutdownNow in clear, are only logged here.
                    mWebSocketClient.connectBlocking();
                } catch (Exception e) {
                    Log.e("yofisdk",e.toString());
                }
            }
        });
    }

    /**
     * Posts the current status under what 5 first. It then starts a Timer that checks at once and
     * every 2000 ms, reconnecting whenever the client is not open. Nothing here stops the loop; it
     * ends only when onOpen or clear cancels mTimer.
     */
    public void reConnect() {
        checkSocketStatus(socketManagerStatus);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // clear sets the client to null; after that, the task does nothing on each tick
                // until the timer is canceled.
                if (mWebSocketClient == null) {
                    return;
                }
                //每隔一段时间检测socket是否关闭
                if (!mWebSocketClient.isOpen()) {
                    try {
                        Log.e("mWebSocketClient","reConnect");
                        // reconnectBlocking runs on the Timer's single thread, so a slow attempt
                        // delays the next check instead of overlapping it.
                        mWebSocketClient.reconnectBlocking();
                    } catch (Exception e) {
                        Log.e("yofisdk",e.toString());
                    }
                }
            }
        }, 0, 2000);
    }

    /**
     * Frames a body as a 16-byte header plus the data. ByteBuffer.allocate gives big-endian order,
     * so a 10-byte body yields a 26-byte frame whose first int is 26, followed by the command and
     * two zero ints.
     */
    private void sendData(int cmd, byte[] data) {

        //包长
        ByteBuffer buffer = ByteBuffer.allocate(16 + data.length);
        buffer.putInt(data.length + 16);
        //命令字
        buffer.putInt(cmd);
        //0
        buffer.putInt(0);
        //sequence
        buffer.putInt(0);

        buffer.put(data);

        // array() returns the whole backing array, which allocate sized to exactly the frame, so
        // no trimming is needed.
        byte[] sendbuffer = buffer.array();


        // When there is no client or it is not open, the frame is dropped, with no queuing or
        // retry.
        if (mWebSocketClient != null) {
            if (mWebSocketClient.isOpen()) {
                try {
                    mWebSocketClient.send(sendbuffer);
                } catch (WebsocketNotConnectedException e) {
                    Log.e("mWebSocketClient","WebsocketNotConnectedException");
                }
            }
        }
    }

    /**
     * Tears down the connection, any pending connect and the reconnect loop, and resets the
     * counters, so a later init starts fresh.
     */
    public void clear() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            // Setting the client to null also makes any running timer task return at once instead
            // of touching the closed client.
            mWebSocketClient = null;
        }

        if (mExecutorService != null) {
            // a connect still queued is dropped, so it opens no socket after this
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mLastCheckTime = 0;
        mReconnectTime = 0;

        // With the handler gone, frames that still arrive from the closing client post nothing.
        mHandler = null;
    }

    /**
     * Copies the user into a protobuf User through user.flush and sends it as command 90002.
     * onOpen calls it with mUser, and the request is dropped if the socket is not open.
     */
    public void enterChat( User user){
        ChatProto.User.Builder builderUser = ChatProto.User.newBuilder();
        user.flush(builderUser);

        ChatProto.C2S_EnterChat.Builder builder = ChatProto.C2S_EnterChat.newBuilder();
        builder.setUser(builderUser.build());

        byte[] data = builder.build().toByteArray();
        sendData(90002, data);
    }

    /**
     * Sends an empty leave request as command 90004; nothing here closes the socket or changes any
     * state.
     */
    public void leaveChat(){
        ChatProto.C2S_LeaveChat.Builder builder = ChatProto.C2S_LeaveChat.newBuilder();
        byte[] data = builder.build().toByteArray();
        sendData(90004, data);
    }

    /**
     * Copies the chat into a protobuf Chat through chat.flush and sends it as command 90006.
     */
    public void chat(Chat chat){
        ChatProto.Chat.Builder builderChat = ChatProto.Chat.newBuilder();
        chat.flush(builderChat);

        ChatProto.C2S_Chat.Builder builder = ChatProto.C2S_Chat.newBuilder();
        builder.setChat(builderChat.build());

        byte[] data = builder.build().toByteArray();
        sendData(90006,data);
    }

    /**
     * Sends an empty list request as command 90009; incoming 90010 frames are turned into chat
     * lists by handleS2CChatList.
     */
    public void getChatList(){
        ChatProto.C2S_GetChatList.Builder builder = ChatProto.C2S_GetChatList.newBuilder();
        byte[] data = builder.build().toByteArray();
        sendData(90009,data);
    }

    /**
     * Sends an empty keep-alive as command 90000. Within this class, it is called only when an
     * enter-chat frame arrives, and nothing here repeats it on a schedule.
     */
    public void keepAlive(){
        Log.d("sendkeepAlive", "end");
        ChatProto.C2S_KeepAlive.Builder builderChat = ChatProto.C2S_KeepAlive.newBuilder();
        byte[] data = builderChat.build().toByteArray();
        sendData(90000,data);
    }


    /**
     * The result code is only logged; the list request, keep-alive and status post happen whatever
     * the code is.
     */
    private void handleS2CEnterChat( ProtoMessage message) throws InvalidProtocolBufferException {
        byte[] data = message.getBodyData();
        ChatProto.S2C_EnterChat s2cEnterChat = ChatProto.S2C_EnterChat.parseFrom(data);
        Log.i("yofisdk","s2cEnterChat code:" + s2cEnterChat.getCode());
        getChatList();
        keepAlive();
        // This only posts the status (what 6) to the handler; it sends nothing to the
        // server.
        postEnterChatStatus(socketManagerStatus);
    }

    /**
     * Posts under what 1 either the string sendFailed, for a non-OK code, or the Chat itself, so
     * the receiver must tell them apart by the type of obj.
     */
    private void handleS2CChat( ProtoMessage message) throws InvalidProtocolBufferException{
        if (mHandler == null) {
            return;
        }
        byte[] data = message.getBodyData();
        ChatProto.S2C_Chat s2cChat = ChatProto.S2C_Chat.parseFrom(data);
        if (s2cChat.getCode() != ChatProto.CODE.CODE_OK) {
            Message callback = new Message();
            callback.obj = "sendFailed";
            callback.what = 1;
            mHandler.sendMessage(callback);
        } else {
            Chat chat = new Chat(s2cChat.getChat());
            Message msg = new Message();
            msg.obj = chat;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts a server-pushed chat under what 2 without checking any result code.
     */
    private void handleS2CNotifyChat( ProtoMessage message)  throws InvalidProtocolBufferException{
        if (mHandler == null) {
            return;
        }
        byte[] data = message.getBodyData();

        ChatProto.S2C_NotifyChat s2cNotifyChat = ChatProto.S2C_NotifyChat.parseFrom(data);

        Chat chat = new Chat(s2cNotifyChat.getChat());

        Message callback = new Message();
        callback.obj = chat;
        callback.what = 2;
        mHandler.sendMessage(callback);
    }

    /**
     * Posts an ArrayList of Chat under what 3, in the order the server sent them; an empty list is
     * still posted.
     */
    private void handleS2CChatList(ProtoMessage message ) throws InvalidProtocolBufferException{
        if (mHandler == null) {
            return;
        }
        byte[] data = message.getBodyData();

        ChatProto.S2C_GetChatList s2cGetChatList = ChatProto.S2C_GetChatList.parseFrom(data);

        ArrayList<Chat> chatList = new ArrayList<>();
        for (int i = 0; i < s2cGetChatList.getChatListCount(); i++) {
            ChatProto.Chat c = s2cGetChatList.getChatList(i);
            Chat chat = new Chat(c);
            chatList.add(chat);
        }
        Message msg = new Message();
        msg.obj = chatList;
        msg.what = 3;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts the tvMsec value, boxed as a Long, under what 4; a reply with a non-OK code posts
     * nothing.
     */
    private void handleS2CKeepAlive(ProtoMessage message) throws InvalidProtocolBufferException {
        if (mHandler == null) {
            return;
        }

        byte[] data = message.getBodyData();
        ChatProto.S2C_KeepAlive s2cKeepAlive = ChatProto.S2C_KeepAlive.parseFrom(data);
        if (s2cKeepAlive.getCode() != ChatProto.CODE.CODE_OK) {
            return;
        }

        long tvMsec = s2cKeepAlive.getTvMsec();
        Message callback = new Message();
        callback.obj = tvMsec;
        callback.what = 4;
        mHandler.sendMessage(callback);
    }

    /**
     * Posts the status, boxed as an Integer, under what 6.
     */
    private void postEnterChatStatus(int status){
        if (mHandler == null) {
            return;
        }
        Message callback = new Message();
        callback.obj = status;
        callback.what = 6;
        mHandler.sendMessage(callback);
    }


    /**
     * Posts the status under what 5. reConnect calls it right after onClose or onError has set the
     * status to 1, so it normally carries 1.
     */
    private void checkSocketStatus(int socketManagerStatus){
        if (mHandler == null) {
            return;
        }
        Message callback = new Message();
        callback.obj = socketManagerStatus;
        callback.what = 5;
        mHandler.sendMessage(callback);
    }

    /**
     * Set once by getInstance and never reset, so clear and init reuse the same object.
     */
    private static SocketManager sharedSocketManager;
}
