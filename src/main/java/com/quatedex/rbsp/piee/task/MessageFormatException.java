/*
 * Thrown by sendTasks when a request or response body fails the format check.
 */
package com.quatedex.rbsp.piee.task;

public class MessageFormatException extends Exception {
  public MessageFormatException(String message) {
    super(message);
  }
}
