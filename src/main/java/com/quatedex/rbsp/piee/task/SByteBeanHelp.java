/*
 * Singleton that joins an app ID, the current millisecond time and a sequence number from
 * IDKeyInfo.
 */
package com.quatedex.rbsp.piee.task;

import java.text.DecimalFormat;

/**
 * 生成32位ID：12位应用方ID + 13位毫秒时间 + 7位递增序号
 */
public class SByteBeanHelp {
  private static SByteBeanHelp sByteBeanHelp = new SByteBeanHelp();

  private SByteBeanHelp() {
  }

  public static SByteBeanHelp getSByteBeanHelp() {
    return sByteBeanHelp;
  }

  public String getNextId( String strAppId ) {
    // Taking the key modulo 10000000 keeps its last seven digits, and the pattern zero-pads them.
    // Key 42 becomes "0000042", and 12345678 becomes "2345678".
    return strAppId + System.currentTimeMillis()
        + new DecimalFormat( "0000000" ).format( IDKeyInfo.getNextKey() % 10000000 );
  }
}
