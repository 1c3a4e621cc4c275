/*
 * Hands out task IDs for one application. Constructing a generator makes sure the shared IDKeyInfo
 * counter exists. getNextId then passes the stored padded app ID to SByteBeanHelp while holding
 * the instance lock. getInstance builds a fresh generator on every call and only overwrites the
 * static field.
 */
package com.quatedex.rbsp.piee.task;

import com.quatedex.rbsp.piee.base.spackage.SByte;

public class IDGenerator {
  private IDGenerator( String strAppId ) {
    // 应用方ID不足12位时右补0
    this.strAppId = SByte.stringRightFil( strAppId , 12 , "0" );
    IDKeyInfo.init();
  }

  private static IDGenerator idgener = null ;
  private String strAppId = "";

  public static IDGenerator getInstance( String strAppId ) {
    idgener = new IDGenerator(strAppId);
    return idgener ;
  }

  public synchronized String getNextId() {

    return SByteBeanHelp.getSByteBeanHelp().getNextId( strAppId );

  }

  // for test only
  public static void main( String[] args ) {
    for ( int i=0; i<20; i++ ) {
      Test t = new Test();
      t.run();
    }
  }
}
