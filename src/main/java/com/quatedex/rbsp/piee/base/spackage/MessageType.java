/*
 * Holds the four-character codes that fill SubMessage's four-wide command and message-type header
 * fields, so each code fits with no padding or truncation. The codes group by leading digits: 01xx
 * message kinds, 02xx notes, 03xx and 04xx acknowledgements, 05xx call notes and 10xx commands,
 * with each xx00 code carrying ALL in its name.
 */
package com.quatedex.rbsp.piee.base.spackage;

public class MessageType {

    final public static String MSG_ALL = "0100";

    final public static String MSG_REQUEST = "0101";

    final public static String MSG_RESPONSE = "0102";

    final public static String MSG_DATA = "0103";

    final public static String NOTE_ALL = "0200";

    final public static String NOTE_EXPIRE_MSG = "0201";

    final public static String NOTE_DEAD_MSG = "0202";

    final public static String NOTE_EXPIRE_SERIALIZE = "0203";

    final public static String NOTE_RETRY_FAILURE = "0204";

    final public static String ACK_REQUEST_RECEIVE = "0301";

    final public static String ACK_RESPONSE_RECEIVE = "0302";

    final public static String ACK_SYN_COMMUNICATE_SUCCESS = "0303";

    final public static String ACK_ASYN_COMMUNICATE_SUCCESS = "0304";

    final public static String ACK_RESULT_RECIEVE_FROM_CLIENT = "0401";

    final public static String ACK_REQUEST_RECEIVE_FROM_SERVER = "0402";

    final public static String NOTE_ALL_INCLUDE_CALL = "0500";
    
    final public static String NOTE_WEBSERVICES_CALL_FAILURE = "0501";

    final public static String COMMAND_SEND = "1001";

    final public static String COMMAND_RECEIVE = "1002";

    final public static String COMMAND_QUERY = "1003";
    
    /**
     * An int rather than a string code: 1024 * 50, that is 51200.
     */
    final public static int MESSAGE_LENGHT = 1024 * 50;

}
