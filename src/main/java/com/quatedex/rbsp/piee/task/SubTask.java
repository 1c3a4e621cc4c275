/*
 * Holds one task's header fields and raw body, which Task2Message converts to and from messages.
 * Getters return each field padded to a fixed width: command and type 4, task IDs 32, sender and
 * requester IDs 12, priority and ACK flag 1, times 14, and name 64. Setters store the value
 * exactly as passed, so padding is applied only on read. clone is shallow, so copies share the
 * receiver list and body array.
 */
package com.quatedex.rbsp.piee.task;

import com.quatedex.commons.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SubTask implements Cloneable {
  public SubTask() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Fields start as empty strings, except taskBody, which stays null until setTaskBody runs.
   */
  String command = "";
  String taskType = "";
  String taskID = "";
  String srcTaskID = "";
  String srcRequesterID = "";
  String senderID = "";
  /**
   * setReceiverIDList appends to this list rather than replacing it, and getReceiverIDList returns
   * this live list.
   */
  ArrayList receiverIDList = new ArrayList();
  String priority = "";
  String isACK = "";
  String invalidation = "";
  String sentTime = "";
  String taskName = "";

  byte[] taskBody;

  public void SubTask( byte[] subtask ) throws IOException {
  }

  // 各字段按定长取值，不足位右补空格
  public void setCommand( String strCommand ) {
    StringUtils.pad( strCommand , 4 , ' ' , false );
    command = strCommand;
  }

  public String getCommand() {
    return StringUtils.pad( command , 4 , ' ' , false );
  }

  public void setTaskType( String strTaskType ) {
    StringUtils.pad( strTaskType , 4 , ' ' , false );
    taskType = strTaskType;
  }

  /**
   * PIEEPlusOperator compares this padded value with MessageType constants. A 3-character type
   * reads back with one trailing space.
   */
  public String getTaskType() {
    return StringUtils.pad( taskType , 4 , ' ' , false );
  }

  public void setTaskID( String strTaskID ) {
    StringUtils.pad( strTaskID , 32 , ' ' , false );
    taskID = strTaskID;
  }

  public String getTaskID() {
    return StringUtils.pad( taskID , 32 , ' ' , false );
  }

  public void setSrcTaskID( String strSrcTaskID ) {
    StringUtils.pad( strSrcTaskID , 32 , ' ' , false );
    srcTaskID = strSrcTaskID;
  }

  public String getSrcTaskID() {
    return StringUtils.pad( srcTaskID , 32 , ' ' , false );
  }

  public void setSrcRequesterID( String strSrcRequesterID ) {
    StringUtils.pad( strSrcRequesterID , 12 , ' ' , false );
    srcRequesterID = strSrcRequesterID;
  }

  public String getSrcRequesterID() {
    return StringUtils.pad( srcRequesterID , 12 , ' ' , false );
  }

  public void setSenderID( String strSenderID ) {
    StringUtils.pad( strSenderID , 12 , ' ' , false );
    senderID = strSenderID;
  }

  /**
   * PIEEPlusOperator compares this padded value case-insensitively across a batch and trims it
   * before matching XML SenderID text.
   */
  public String getSenderID() {
    return StringUtils.pad( senderID , 12 , ' ' , false );
  }

  public void setReceiverIDList( ArrayList strReceiverIDList ) {

    String strReceiverID = "";

    // A null list throws NullPointerException, and any non-String element throws
    // ClassCastException. Calling this twice accumulates both lists.
    for ( int i = 0; i < strReceiverIDList.size(); i++ ) {
      strReceiverID = (String) strReceiverIDList.get( i );
      StringUtils.pad( strReceiverID , 12 , ' ' , false );
      receiverIDList.add( strReceiverID );
    }
  }

  public ArrayList getReceiverIDList() {
    return receiverIDList;
  }

  public void setPriority( String strPriority ) {
    StringUtils.pad( strPriority , 1 , ' ' , false );
    priority = strPriority;
  }

  public String getPriority() {
    return StringUtils.pad( priority , 1 , ' ' , false );
  }

  public void setIsACK( String strIsACK ) {
    StringUtils.pad( strIsACK , 1 , ' ' , false );
    isACK = strIsACK;
  }

  public String getIsACK() {
    return StringUtils.pad( isACK , 1 , ' ' , false );
  }

  public void setInvalidation( String strInvalidation ) {
    StringUtils.pad( strInvalidation , 14 , ' ' , false );
    invalidation = strInvalidation;
  }

  public String getInvalidation() {
    return StringUtils.pad( invalidation , 14 , ' ' , false );
  }

  public void setSentTime( String strSentTime ) {
    StringUtils.pad( strSentTime , 14 , ' ' , false );
    sentTime = strSentTime;
  }

  public String getSentTime() {
    return StringUtils.pad( sentTime , 14 , ' ' , false );
  }

  public void setTaskName( String strTaskName ) {
    StringUtils.pad( strTaskName , 64 , ' ' , false );
    taskName = strTaskName;
  }

  public String getTaskName() {
    return StringUtils.pad( taskName , 64 , ' ' , false );
  }

  /**
   * The array is stored without copying and getTaskBody returns the same array, so later changes
   * by either side show through.
   */
  public void setTaskBody( byte[] bTaskBody ) {
    taskBody = bTaskBody;
  }

  public byte[] getTaskBody() {
    return taskBody;
  }

  /**
   * Copies rec[start] up to rec[end - 1]. For example, start 2 and end 5 give 3 bytes. If end is
   * less than start, the length is negative and NegativeArraySizeException is thrown; if end
   * exceeds rec.length, ArrayIndexOutOfBoundsException is thrown.
   */
  private byte[] getNewByte( byte[] rec , int start , int end ) {

    int length = end - start;

    byte[] b = new byte[ length ];

    for ( int i = 0; i < length; i++ ) {
      b[ i ] = rec[ start + i ];
    }
    return b;
  }

  public static void main( String[] argv ) {
    new SubTask();
  }

  private void jbInit() throws Exception {
  }

  /**
   * super.clone copies fields shallowly, so the clone shares receiverIDList and taskBody with the
   * original. Mutating either one affects both.
   */
  public Object clone() {
    SubTask o = null;

    try {

      o = (SubTask) super.clone();

      return o;
    } catch ( Exception e ) {
      throw new IllegalStateException( "Clone 出错!" + e.toString() );
    }

  }

}
