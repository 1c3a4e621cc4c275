/*
 * Checked exception; PIEEPlusOperator also throws it for sender mismatches and App Stopped
 * replies.
 */
package com.quatedex.rbsp.piee.task;

/**
 * 应用方认证时若未通过，抛出该异常
 */

public class AuthenticationFailureException extends Exception {
  public AuthenticationFailureException(String message) {
    super(message);
  }
}
