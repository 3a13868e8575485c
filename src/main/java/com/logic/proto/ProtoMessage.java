/*
 * Holds one decoded frame in final fields; callers read the command and the raw protobuf body
 * through the two getters. The body array is kept as passed, not copied.
 */
package com.logic.proto;

/**
 * One chat frame as read from the socket: the four header ints (big-endian on the wire: total
 * length including the 16 header bytes, command, reserve, sequence) and the protobuf body.
 */
public class ProtoMessage {
    private final int packageSize;
    private final int cmd;
    private final int reserve;
    private final int sequence;
    private final byte[] bodyData;

    public ProtoMessage(int packageSize, int cmd, int reserve, int sequence, byte[] bodyData) {
        this.packageSize = packageSize;
        this.cmd = cmd;
        this.reserve = reserve;
        this.sequence = sequence;
        this.bodyData = bodyData;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBodyData() {
        return bodyData;
    }
}
