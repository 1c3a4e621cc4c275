/*
 * Static sender check that PIEEPlusOperator calls before every send, receive or query.
 */
package com.quatedex.rbsp.piee.task;

public class AppAuthenticator {
  /**
   * 应用方认证，目前对任何应用方都返回通过。
   */
  public static boolean check(String appID) throws Exception {
    return true;
  }
  public AppAuthenticator() {
  }
}
