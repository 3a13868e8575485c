/*
 * Holds the id and flag of the current session, kept in SQLFunction.content. flag stays 0 until
 * setFlag is called; getContentId returns 0 when content1 has no row for the user.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * The current customer-service session, a row of content1 (id, uuid, flag).
 */
public class Content {
    private long id;
    private int flag;

    public Content(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
