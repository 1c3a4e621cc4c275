/*
 * Thrown by sendTasks when a task body exceeds either size limit.
 */
package com.quatedex.rbsp.piee.task;

public class MessageTooLargeException extends Exception {
  public MessageTooLargeException(String message) {
    super(message);
  }
}
