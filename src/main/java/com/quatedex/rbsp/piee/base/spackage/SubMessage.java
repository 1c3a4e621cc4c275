/*
 * Represents one packet: a fixed 246-character text header of seventeen fields, followed by a
 * free-form body. Every header field passes through StringWork in both its setter and its getter,
 * so getters always return exactly the width the layout expects. transact writes a 20-byte prefix
 * of two 10-wide numbers, header-plus-body length then header length, before the header and body;
 * tranparse reverses this on bytes given to the constructor and hands the header text to
 * parseMsgHeader.
 */
package com.quatedex.rbsp.piee.base.spackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SubMessage implements Message, Cloneable {
    public SubMessage() {
    }

    public SubMessage(byte[] messagebyte) {
        this.btMessage = messagebyte;
    }

    /**
     * Input for tranparse, set only by the byte-array constructor; when null, tranparse leaves
     * every field as it is.
     */
    byte[] btMessage;

    byte[] getMessageByte() {
        return btMessage;
    }

    ArrayList list = new ArrayList();

    /**
     * Header-plus-body byte count, with the header count kept in iDataMessageLength; transact and
     * tranparse both set these before use, replacing the initial 12.
     */
    int iDataPackLength = 12;

    public void setDataPackLength(int iNum) {
        iDataPackLength = iNum;
    }

    public int getDataPackLength() {
        return iDataPackLength;
    }

    int iDataMessageLength = 12;

    public void setDataMessageLength(int iNum) {
        iDataMessageLength = iNum;
    }

    public int getDataMessageLength() {
        return iDataMessageLength;
    }

    /**
     * Fixes a value to iLength characters: null becomes empty, surrounding whitespace is trimmed,
     * shorter text is left-padded with spaces and longer text keeps its first iLength characters.
     * For width 4, "12" becomes "  12" and "123456" becomes "1234".
     */
    private String StringWork(String strTemp, int iLength) {

        StringBuffer sbCommand = new StringBuffer();

        if (strTemp == null) {
            strTemp = "";
        }

        // Because of the trim, padded values read back from a header round-trip to the same padded
        // text, but deliberate leading or trailing spaces are lost.
        strTemp = strTemp.trim();

        if (strTemp.length() < iLength) {
            for (int j = 0; j < iLength - strTemp.length(); j++) {
                sbCommand.append(" ");
            }
            for (int i = 0; i < strTemp.length(); i++) {
                sbCommand.append(strTemp.charAt(i));
            }
        } else if (strTemp.length() > iLength) {
            sbCommand.append(strTemp.substring(0, iLength));
        } else if (strTemp.length() == iLength) {
            sbCommand.append(strTemp);
        }
        return sbCommand.toString();

    }

    /**
     * Empty fields still serialize at full width, because each getter reapplies StringWork and
     * turns "" into spaces.
     */
    String strCommand = "";

    public void setCommand(String Command) {
        strCommand = StringWork(Command, 4);
    }

    public String getCommand() {
        return StringWork(strCommand, 4);
    }

    String strMessageType = "";

    public void setMessageType(String MessageType) {
        strMessageType = StringWork(MessageType, 4);
    }

    public String getMessageType() {
        return StringWork(strMessageType, 4);
    }

    // 源消息ID-回复，转发是的消息ID号
    String SrcMessageId = "";

    public void setSrcMessageID(String SrcMessageId) {
        this.SrcMessageId = StringWork(SrcMessageId, 32);
    }

    public String getSrcMessageID() {
        return StringWork(this.SrcMessageId, 32);
    }

    // 消息ID
    String MessageId = "";

    public void setMessageId(String MessageId) {
        this.MessageId = StringWork(MessageId, 32);
    }

    public String getMessageId() {
        return StringWork(this.MessageId, 32);
    }

    // 消息子分包的数目
    String MessagePackNum = "0001";

    /**
     * Defaults to "0001", already four wide, so a single-packet message needs no call here;
     * MessageSeq starts the same way.
     */
    public void setMessagePackNum(String PackNum) {
        MessagePackNum = StringWork(PackNum, 4);
    }

    public String getMessagePackNum() {
        return StringWork(this.MessagePackNum, 4);
    }

    // 子分包的序号
    String MessageSeq = "0001";

    public void setMessageSeq(String MessageSeq) {
        this.MessageSeq = StringWork(MessageSeq, 4);
    }

    public String getMessageSeq() {
        return StringWork(this.MessageSeq, 4);
    }

    // 申请者ID
    String SrcRequestId = "";

    public void setRequestId(String strRequestId) {
        SrcRequestId = StringWork(strRequestId, 12);
    }

    public String getRequestId() {
        return StringWork(SrcRequestId, 12);
    }

    // 发送者ID
    String strSendID = "";

    public void setSendID(String strSendID) {
        this.strSendID = StringWork(strSendID, 12);
    }

    public String getSendID() {
        return StringWork(strSendID, 12);
    }

    // 接收者ID
    String strReceiverID = "";

    public void setReceiverID(String strReceiverID) {
        this.strReceiverID = StringWork(strReceiverID, 12);
    }

    public String getReceiverID() {
        return StringWork(strReceiverID, 12);
    }

    // 优先级，1位
    String strPriority = "";

    /**
     * One character wide: longer input keeps only its first character, so "10" is stored as "1".
     */
    public void setPriority(String strPriority) {
        this.strPriority = StringWork(strPriority, 1);
    }

    public String getPriority() {
        return StringWork(strPriority, 1);
    }

    // 是否应答，1位
    String IsACKRequired = "";

    /**
     * Stored as text, not boolean; an unset value is sent as a single space.
     */
    public void setIsACKRequired(String strIsACKRequired) {
        IsACKRequired = StringWork(strIsACKRequired, 1);
    }

    public String getIsACKRequired() {
        return StringWork(IsACKRequired, 1);
    }

    // 发送时间
    String strSendTime = "";

    public void setSendTime(String strSendTime) {
        this.strSendTime = StringWork(strSendTime, 14);

    }

    public String getSendTime() {
        return StringWork(this.strSendTime, 14);
    }

    // 失效时间
    String strInvalidationTime = "";

    /**
     * Both times are 14-character text with no format check; the header carries the invalidation
     * time before the send time.
     */
    public void setInvalidation(String strInvalidaTime) {
        strInvalidationTime = StringWork(strInvalidaTime, 14);
    }

    public String getInvalidation() {
        return StringWork(strInvalidationTime, 14);
    }

    // 服务名称
    String strTaskId = "";

    public void setTaskId(String strTaskId) {
        this.strTaskId = StringWork(strTaskId, 32);
    }

    public String getTaskId() {
        return StringWork(strTaskId, 32);
    }

    // 服务别名
    String strTaskInfo = "";

    public void setTaskInfo(String strTaskInfo) {
        this.strTaskInfo = StringWork(strTaskInfo, 32);

    }

    public String getTaskInfo() {
        return StringWork(strTaskInfo, 32);
    }

    // 源请求任务Id
    String strSrcTaskId = "";

    public void setSrcTaskId(String strSrcTaskId) {
        this.strSrcTaskId = StringWork(strSrcTaskId, 32);
    }

    public String getSrcTaskId() {
        return StringWork(strSrcTaskId, 32);
    }

    // 任务消息序号，4位
    String strTaskMessNum = "";

    public void setTaskMessNum(String strTaskMessNum) {
        this.strTaskMessNum = StringWork(strTaskMessNum, 4);
    }

    public String getTaskMessNum() {
        return StringWork(strTaskMessNum, 4);
    }

    // 消息体字符串
    String strMessageBody = "";

    /**
     * The text is encoded with the platform default charset and decoded back by the byte setter,
     * so strMessageBody ends up holding the round-tripped text.
     */
    public void setMessageBody(String strMessage) {
        strMessageBody = strMessage;

        setMessageBody(strMessageBody.getBytes());
    }

    public String getMessageBody() {
        return this.strMessageBody;
    }

    // 消息包字节数据
    private byte[] btMessageBody = null;

    /**
     * Keeps the given array itself and derives the text form from it with the default charset;
     * text and bytes stay in step only through these two setters.
     */
    public void setMessageBody(byte[] btBody) {
        btMessageBody = btBody;
        strMessageBody = new String(btBody);
    }

    /**
     * Replaces a null body with an empty array, so transact writes a header-only packet when no
     * body was set.
     */
    public byte[] getByteMessageBody() {
        if (btMessageBody == null) {
            btMessageBody = "".getBytes();
        }
        return btMessageBody;
    }

    public byte[] transact() throws IOException {
        SByte sByte = new SByte();
        StringBuffer sbMessage = new StringBuffer();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // 组包头字符串
        sbMessage.append(this.getCommand());
        sbMessage.append(this.getMessageType());
        sbMessage.append(this.getMessageId());
        sbMessage.append(this.getSrcMessageID());
        sbMessage.append(this.getMessagePackNum());
        sbMessage.append(this.getMessageSeq());
        sbMessage.append(this.getRequestId());
        sbMessage.append(this.getSendID());
        sbMessage.append(this.getReceiverID());
        sbMessage.append(this.getPriority());
        sbMessage.append(this.getIsACKRequired());
        sbMessage.append(this.getInvalidation());
        sbMessage.append(this.getSendTime());
        sbMessage.append(this.getTaskId());
        sbMessage.append(this.getTaskInfo());
        sbMessage.append(this.getSrcTaskId());
        sbMessage.append(this.getTaskMessNum());
        String strTempMessagePack = sbMessage.toString();

        // 包头和包体结合后总数据包
        ByteArrayOutputStream byteMessageStream = new ByteArrayOutputStream();
        byteMessageStream.write(strTempMessagePack.getBytes());
        byteMessageStream.write(getByteMessageBody());
        byte[] byteMessage = byteMessageStream.toByteArray();
        // For a 246-byte header and a 10-byte body the two fields become 256 and 246; lengths
        // count bytes in the default charset, not characters.
        setDataPackLength(byteMessage.length);
        setDataMessageLength(strTempMessagePack.getBytes().length);
        // The 20-byte prefix is counted in neither length, which is why readers add 20 to step
        // past a packet.
        byteOut.write(sByte.StrWork("" + this.getDataPackLength(), 10, "0")
                .getBytes());
        byteOut.write(sByte.StrWork("" + getDataMessageLength(), 10, "0")
                .getBytes());

        byteOut.write(byteMessage);

        byteMessage = byteOut.toByteArray();
        byteOut.close();
        byteMessageStream.close();

        return byteMessage;
    }

    public void tranparse() throws IOException {
        byte[] btMessageByte = this.getMessageByte();
        SByte sByte = new SByte();
        if (btMessageByte != null) {
            // The full 20-byte prefix is needed before either length can be read.
            if (btMessageByte.length < 20) {
                throw new IOException("Invalid message length: " + btMessageByte.length);
            }
            int iMessLength = sByte.Str2Int(sByte.Byte2String(
                    btMessageByte, 0, 10));
            int iPackLength = sByte.Str2Int(sByte.Byte2String(
                    btMessageByte, 10, 10));
            // The first field is the header-plus-body length, which must fit after the prefix; any
            // bytes beyond it are ignored.
            if (iMessLength < 0 || iMessLength > btMessageByte.length - 20) {
                throw new IOException("Invalid message length: " + iMessLength);
            }
            // The header length may not exceed the whole, but it is not checked against 246, so a
            // shorter header fails in parseMsgHeader with a StringIndexOutOfBoundsException rather
            // than an IOException.
            if (iPackLength < 0 || iPackLength > iMessLength) {
                throw new IOException("Invalid message head length: " + iPackLength);
            }

            this.setDataPackLength(iMessLength);
            this.setDataMessageLength(iPackLength);
            // From here offsets are relative to the data after the prefix: the first iPackLength
            // bytes are header, the rest body.
            btMessageByte = sByte.BreakByte(btMessageByte, 20, iMessLength);

            byte[] btPackByte = sByte.BreakByte(btMessageByte, 0, iPackLength);
            byte[] btMessageBody = sByte.BreakByte(btMessageByte,
                    iPackLength, iMessLength - iPackLength);
            this.setMessageBody(btMessageBody);

            String strMessagePack = new String(btPackByte);
            parseMsgHeader(strMessagePack);
        }
    }

    /**
     * Slices the header at fixed character offsets and passes each slice through its setter, so
     * values are trimmed and re-padded; 118 to 132 is the invalidation time and 132 to 146 the
     * send time, matching transact's order.
     */
    private void parseMsgHeader(String msgHead) {
        this.setCommand(msgHead.substring(0, 4));
        this.setMessageType(msgHead.substring(4, 8));
        this.setMessageId(msgHead.substring(8, 40));
        this.setSrcMessageID(msgHead.substring(40, 72));
        this.setMessagePackNum(msgHead.substring(72, 76));
        this.setMessageSeq(msgHead.substring(76, 80));
        this.setRequestId(msgHead.substring(80, 92));
        this.setSendID(msgHead.substring(92, 104));
        this.setReceiverID(msgHead.substring(104, 116));
        this.setPriority(msgHead.substring(116, 117));
        this.setIsACKRequired(msgHead.substring(117, 118));
        this.setInvalidation(msgHead.substring(118, 132));
        this.setSendTime(msgHead.substring(132, 146));
        this.setTaskId(msgHead.substring(146, 178));
        this.setTaskInfo(msgHead.substring(178, 210));
        this.setSrcTaskId(msgHead.substring(210, 242));
        this.setTaskMessNum(msgHead.substring(242, 246));
    }

    /**
     * Children stored here are never written by transact or read by tranparse.
     */
    public void add(Message o) {
        list.add(o);
    }

    public void remove(Message o) {
        list.remove(o);
    }

    public Message getChild(int i) {
        return (Message) list.get(i);
    }

    /**
     * Shallow copy from Object.clone: the byte arrays and the child list are shared with the
     * original, so changes to them show through both. Because the class implements Cloneable,
     * super.clone does not throw here.
     */
    public Object clone() {
        SubMessage o = null;
        try {
            o = (SubMessage) super.clone();
        } catch (Exception e) {
            throw (new IllegalStateException("Clone 出错!" + e.toString()));
        }

        return o;
    }
}
