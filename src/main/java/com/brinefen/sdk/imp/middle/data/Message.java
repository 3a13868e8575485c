/*
 * Holds one chat or ticket message, whether built by the app or read back from the tables. New
 * messages get their id from nextId, which hands out unique, rising millisecond values across
 * threads. compareTo orders by createTime and then by id, so messages from the same second keep
 * their creation order. getFormatCreateTime turns the seconds value into local date text for
 * display.
 */
package com.brinefen.sdk.imp.middle.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One row of chat1 / message1. type is Constants.MESSAGE_TYPE (0 send, 1 receive, 99 end),
 * msgType is Constants.MESSAGE_CONTENT_TYPE (0 text, 1 pic, 99 end), createTime is in seconds.
 * Sorting is oldest first.
 */
public class Message implements Comparable<Message> {
    // ids are the rows' primary keys: milliseconds, bumped so two messages never share one
    private static final AtomicLong lastId = new AtomicLong();

    /**
     * Primary key in chat1 or message1; a Message made with the empty constructor keeps 0 until
     * setId is called.
     */
    private long id;
    private long contentId;
    private String content;
    /**
     * Kept by reference; the getter and setter neither copy nor check it.
     */
    private byte[] data;
    private String path;
    private int type;
    private int msgType;
    private long senderId;
    private long receiverId;
    private long createTime;
    private int flag;
    private long msgId;
    private int uploaded;
    private String imgUrl;

    public Message() {
    }

    /**
     * Assigns a fresh id; contentId, flag, msgId and uploaded start at 0, and data, path and
     * imgUrl start at null.
     */
    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime) {
        this.id = nextId();
        this.content = content;
        this.type = type;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createTime = createTime;
    }

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime, String path, String imgUrl) {
        this(content, type, msgType, senderId, receiverId, createTime);
        this.path = path;
        this.imgUrl = imgUrl;
    }

    /**
     * Compare-and-set loop: with last at 1000 and the clock at 1000 it returns 1001; with the
     * clock at 1005 it returns 1005. A thread whose swap fails rereads last and tries again, so
     * two threads never get the same id. A clock that goes back still yields last + 1.
     */
    private static long nextId() {
        while (true) {
            long last = lastId.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (lastId.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public String getFormatCreateTime() {
        // createTime is in seconds, so multiplying by 1000 gives the milliseconds Date expects; 90
        // becomes 90,000 ms. A new SimpleDateFormat is made per call because the class is not
        // thread-safe, and the text follows the device locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(createTime * 1000));
    }

    @Override
    public int compareTo(Message o) {
        if (createTime != o.createTime) {
            // An explicit comparison rather than subtraction, so large values can't overflow the
            // int result.
            return createTime < o.createTime ? -1 : 1;
        }
        // Within the same second the larger id, made later by nextId, sorts later.
        return Long.compare(id, o.id);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
