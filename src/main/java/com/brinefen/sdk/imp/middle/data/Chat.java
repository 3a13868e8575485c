/*
 * Carries one live chat message between its protobuf form and the app. The ChatProto.Chat
 * constructor copies every field of a received message. The long constructors build a message to
 * send, and flush writes it into a ChatProto.Chat.Builder. Only the getters needed to read a
 * received message are present.
 */
package com.brinefen.sdk.imp.middle.data;

import com.google.protobuf.ByteString;
import com.logic.proto.ChatProto;

/**
 * Mirror of ChatProto.Chat, like User. msgType on the socket: 1 text, 2 picture, other: session
 * ended. createTime (seconds) and imgUrl are filled in by the server.
 */
public class Chat {
    private long senderId;

    private long receiverId;

    private int type;

    private String content;

    /**
     * Image bytes of a picture message; the text constructor leaves this null, so flush leaves pic
     * unset.
     */
    private ByteString pic;

    private String serverId;

    private String serverName;

    private String roleId;

    private String roleName;

    private int msgType;

    private String imgUrl;

    private int gameId;

    private long createTime;

    private String senderName;

    /**
     * Text form: delegates to the full constructor with a null pic.
     */
    public Chat(long senderId, long receiverId, int type, String content, String serverId, String serverName, String roleId, String roleName, int msgType, String imgUrl, int gameId, long createTime, String senderName) {
        this(senderId, receiverId, type, content, null, serverId, serverName, roleId, roleName, msgType, imgUrl, gameId, createTime, senderName);
    }

    /**
     * For a picture, content is the file name and pic the image bytes.
     */
    public Chat(long senderId, long receiverId, int type, String content, ByteString pic, String serverId, String serverName, String roleId, String roleName, int msgType, String imgUrl, int gameId, long createTime, String senderName) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.content = content;
        this.pic = pic;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.msgType = msgType;
        this.imgUrl = imgUrl;
        this.gameId = gameId;
        this.createTime = createTime;
        this.senderName = senderName;
    }

    /**
     * Protobuf getters never return null: unset strings come back empty and pic as an empty
     * ByteString, so a Chat built here has no null fields.
     */
    public Chat(ChatProto.Chat proto) {
        this.senderId = proto.getSenderId();
        this.receiverId = proto.getReceiverId();
        this.type = proto.getType();
        this.content = proto.getContent();
        this.pic = proto.getPic();
        this.serverId = proto.getServerId();
        this.serverName = proto.getServerName();
        this.roleId = proto.getRoleId();
        this.roleName = proto.getRoleName();
        this.msgType = proto.getMsgType();
        this.imgUrl = proto.getImgUrl();
        this.gameId = proto.getGameId();
        this.createTime = proto.getCreateTime();
        this.senderName = proto.getSenderName();
    }

    /**
     * Writes every field into the builder. Null fields (role and server can be missing from the
     * bundle) are left at the proto default, since proto setters refuse null.
     */
    public void flush(ChatProto.Chat.Builder proto) {
        // Non-null fields overwrite the builder, and null ones keep whatever it already held, so a
        // builder reused across messages can still carry values from an earlier one.
        proto.setSenderId(this.senderId);
        proto.setReceiverId(this.receiverId);
        proto.setType(this.type);
        if (this.content != null) proto.setContent(this.content);
        if (this.pic != null) proto.setPic(this.pic);
        if (this.serverId != null) proto.setServerId(this.serverId);
        if (this.serverName != null) proto.setServerName(this.serverName);
        if (this.roleId != null) proto.setRoleId(this.roleId);
        if (this.roleName != null) proto.setRoleName(this.roleName);
        // msgType, gameId and createTime are always written, even when they are 0.
        proto.setMsgType(this.msgType);
        if (this.imgUrl != null) proto.setImgUrl(this.imgUrl);
        proto.setGameId(this.gameId);
        proto.setCreateTime(this.createTime);
        if (this.senderName != null) proto.setSenderName(this.senderName);
    }

    public long getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public ByteString getPic() {
        return pic;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
