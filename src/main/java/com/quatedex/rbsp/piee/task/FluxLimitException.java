/*
 * PIEEPlusOperator raises this when a server error mentions Flux Limit or Stress Limit.
 */
package com.quatedex.rbsp.piee.task;

/**
 * 通信超出在线应用方数量或并发数限制时，抛出该异常
 */

public class FluxLimitException extends Exception {
  public FluxLimitException(String message) {
        super(message);
    }
}
