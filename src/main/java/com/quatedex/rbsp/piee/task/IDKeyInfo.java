/*
 * Singleton counter: init creates the single instance once, and getNextKey must only be called
 * after init has run.
 */
package com.quatedex.rbsp.piee.task;

public class IDKeyInfo {
  private static IDKeyInfo idkeySelf = null ;

  private IDKeyInfo() {
  }

  //递增计数器
  private int iIDKey = 1000000;

  public static synchronized void init() {
    if( idkeySelf == null )
      idkeySelf = new IDKeyInfo();

    return ;
  }

  public static synchronized int getNextKey() {
    return idkeySelf.iIDKey++;
  }


}
