/*
 * Fixed-width padding helper for strings.
 */
package com.quatedex.commons.util;

public class StringUtils {
  /**
   * 按定长取值：不足位时用c补足（left为true时左补，否则右补），超长时截取前len位
   */
  public static String pad( String s , int len , char c , boolean left ) {
    if ( s.length() >= len )
      return s.substring( 0 , len );
    StringBuffer sb = new StringBuffer();
    for ( int i = s.length(); i < len; i++ )
      sb.append( c );
    // For example, pad("7", 3, '0', true) builds "00" and returns "007", while left=false returns
    // "700".
    return left ? sb.append( s ).toString() : sb.insert( 0 , s ).toString();
  }
}
