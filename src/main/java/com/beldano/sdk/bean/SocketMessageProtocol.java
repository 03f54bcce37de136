/*
 * Message record for socket reporting, made of a short type, an int sequence, an int command id
 * and a raw byte payload. The three-argument constructor sets cmdid to 0. getMsgId returns
 * sequence, so a message's id and its sequence are always the same number.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Socket 上报的一条消息：类型、序号（即消息id）、命令号与消息体。
 * 未收到回执的消息以 JSON 保存在本地，所以保留无参构造与 getter/setter。
 */
public class SocketMessageProtocol implements Serializable {

    private short type;
    private int sequence;
    private int cmdid;
    private byte[] data;

    /**
     * Lets saved JSON be rebuilt into an object, with the setters filling its fields afterwards.
     */
    public SocketMessageProtocol() {
    }

    public SocketMessageProtocol(short type, int sequence, byte[] data) {
        this(type, sequence, 0, data);
    }

    public SocketMessageProtocol(short type, int sequence, int cmdid, byte[] data) {
        this.type = type;
        this.sequence = sequence;
        this.cmdid = cmdid;
        this.data = data;
    }

    /**
     * 消息id，即发送序号
     */
    public int getMsgId() {
        return sequence;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getCmdid() {
        return cmdid;
    }

    public void setCmdid(int cmdid) {
        this.cmdid = cmdid;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the array reference it is given, so later changes to that array show up here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
