/*
 * run asks the IDGenerator instance for "test" for one ID and writes it to standard output.
 */
package com.quatedex.rbsp.piee.task;

/**
 * IDGenerator.main 所用：每次运行取下一个ID并打印
 */
public class Test {
  public void run() {
    System.out.println( IDGenerator.getInstance( "test" ).getNextId() );
  }
}
