/*
 * Builds and parses the outer package that wraps a list of SubMessage packets. The byte form is a
 * 20-byte header of two 10-wide numeric text fields, total length then packet count, followed by
 * each child's own transact output back to back. transact recomputes both header values from the
 * current children; tranparse works on bytes given to the byte-array constructor, clearing the
 * list and refilling it with parsed SubMessage objects.
 */
package com.quatedex.rbsp.piee.base.spackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SpackMessage implements Message {
    public SpackMessage() {
    }

    public SpackMessage(byte[] messagebyte) {
        this.btMessage = messagebyte;

    }

    /**
     * Input for tranparse, set only by the constructor; the no-argument constructor leaves it
     * null, and tranparse then does nothing.
     */
    byte[] btMessage;

    byte[] getMessageByte() {
        return btMessage;
    }

    /**
     * Children in write order; transact serializes them, tranparse replaces them.
     */
    ArrayList list = new ArrayList();

    int iPackNum = 1;

    public void setPackNum(int iNum) {
        iPackNum = iNum;
    }

    public int getPackNum() {
        return iPackNum;
    }

    int iPackLength = 12;

    public void setPackLength(int iLength) {
        iPackLength = iLength;
    }

    public int getPackLength() {
        return iPackLength;
    }

    public byte[] transact() throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        SByte sByte = new SByte();
        // Count and length are recomputed on every call, so earlier setPackNum or setPackLength
        // values are overwritten.
        this.setPackNum(list.size());
        for (int i = 0; i < list.size(); i++) {
            Message message = (Message) list.get(i);
            byteOut.write(message.transact());
        }
        byte[] byTemp = byteOut.toByteArray();
        this.setPackLength(byTemp.length);
        byteOut.close();

        byteOut = new ByteArrayOutputStream();
        // The total includes the 20 header bytes: two children of 276 bytes each give 552 + 20 =
        // 572.
        byteOut.write(sByte.StrWork("" + (getPackLength() + 20), 10, "0")
                .getBytes());// 固定包长度
        byteOut.write(sByte.StrWork("" + getPackNum(), 10, "0").getBytes());// 固定包数目
        byteOut.write(byTemp);
        byte[] byAllTemp = byteOut.toByteArray();
        byteOut.close();
        return byAllTemp;
    }

    public void tranparse() throws IOException {
        byte[] btMessage = this.getMessageByte();
        SByte sByte = new SByte();
        if (btMessage != null) {
            //包头的各个长度部分
            int iAllLength = -1;
            int iMessageNum = -1;
            list.clear();

            if (btMessage.length < 20) {
                throw new IOException("Invalid package length: " + btMessage.length);
            }
            iAllLength = sByte.Str2Int(sByte.Byte2String(btMessage, 0, 10));
            iMessageNum = sByte.Str2Int(sByte.Byte2String(btMessage, 10, 10));
            // The declared total must cover its own header and fit the buffer; any bytes beyond it
            // are ignored.
            if (iAllLength < 20 || iAllLength > btMessage.length) {
                throw new IOException("Invalid package length: " + iAllLength);
            }
            if (iMessageNum < 0) {
                throw new IOException("Invalid package number: " + iMessageNum);
            }


            byte[] byMessagePack = sByte.BreakByte(btMessage, 20, iAllLength-20);
            int byMessagePackLength = 0;
            for (int num = 1; num <= iMessageNum ; num ++) {
                if (byMessagePack == null || byMessagePack.length < 20) {
                    throw new IOException("Invalid sub package data");
                }
                // A child's first field counts its data after its own 20-byte prefix, so the child
                // occupies that value plus 20 bytes: 256 means 276.
                byMessagePackLength = sByte.Str2Int(sByte.Byte2String(byMessagePack, 0, 10));
                if (byMessagePackLength < 0
                        || byMessagePackLength > byMessagePack.length - 20) {
                    throw new IOException("Invalid sub package length: " + byMessagePackLength);
                }
                byte[] byteSubMess = sByte.BreakByte(byMessagePack, 0,
                                                     byMessagePackLength + 20);
                SubMessage subMsg = new SubMessage(byteSubMess);
                subMsg.tranparse();
                list.add(subMsg);
                // Steps past the consumed child; once iMessageNum children are read, leftover
                // bytes are dropped, and a count of zero leaves the list empty.
                byMessagePack = sByte.BreakByte(byMessagePack, byMessagePackLength+20, byMessagePack.length-20-byMessagePackLength);
            }
        }
    }

    public ArrayList getMsgList() {
        // Shallow copy: adding or removing through it leaves this package's list untouched, but
        // the child objects are shared.
        return (ArrayList) list.clone();
    }

    public void add(Message o) {
        list.add(o);
    }

    public void remove(Message o) {
        list.remove(o);
    }

    public Message getChild(int i) {
        return (Message) list.get(i);
    }
}
