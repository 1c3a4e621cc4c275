/*
 * Groups three two-character string codes, one per MOM type.
 */
package com.quatedex.rbsp.piee.base.spackage;

public class MOMType
{
    final public static String MOM_TLQ = "01";
    final public static String MOM_MQ = "02";
    final public static String MOM_GASJJHPT = "03";
    
 
}
