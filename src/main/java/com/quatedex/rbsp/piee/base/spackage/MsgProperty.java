/*
 * Mutable bean grouping one message's properties: its type, expiry time, priority, whether an
 * acknowledgement is required, the initial requester and message IDs, and an int inOut value. Each
 * field is read and written only through its paired accessor, with no checking or conversion, so
 * any format, such as that of expireTime, is left to callers. String fields start null, inOut
 * starts at 0 and the ACK flag at false.
 */
package com.quatedex.rbsp.piee.base.spackage;

public class MsgProperty {

    private String messageType;

    private String expireTime;

    private String priority;

    private boolean isACKRequired;

    private String initialRequesterID;

    private int inOut;

    private String initialMsgID;

    public String getExpireTime()
    {
        return expireTime;
    }

    public String getInitialMsgID()
    {
        return initialMsgID;
    }

    public String getInitialRequesterID()
    {
        return initialRequesterID;
    }

    public int getInOut()
    {
        return inOut;
    }

    public boolean isIsACKRequired()
    {
        return isACKRequired;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setExpireTime(String expireTime)
    {
        this.expireTime = expireTime;
    }

    public void setInitialMsgID(String initialMsgID)
    {
        this.initialMsgID = initialMsgID;
    }

    public void setInitialRequesterID(String initialRequesterID)
    {
        this.initialRequesterID = initialRequesterID;
    }

    public void setInOut(int inOut)
    {
        this.inOut = inOut;
    }

    public void setIsACKRequired(boolean isACKRequired)
    {
        this.isACKRequired = isACKRequired;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

}
