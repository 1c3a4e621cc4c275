/*
 * Helpers for fixed-length message fields: left and right padding, lenient integer parsing, and
 * byte decoding and slicing.
 */
package com.quatedex.rbsp.piee.base.spackage;

/**
 * 定长报文的字段处理：定长补位、数字解析、字节截取
 */
public class SByte {
    public SByte() {
    }

    // 左补fill至定长len，如长度、数目字段"0000000266"
    public String StrWork(String s, int len, String fill) {
        StringBuffer sb = new StringBuffer();
        // This never truncates, and a multi-character fill can overshoot. With s="12", len 5 and
        // fill "00", the lengths go 2, then 4, then 6, giving "000012".
        while (sb.length() + s.length() < len) {
            sb.append(fill);
        }
        return sb.append(s).toString();
    }

    // 右补fill至定长len，超长时截取前len位
    public static String stringRightFil(String s, int len, String fill) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < len) {
            sb.append(fill);
        }
        // Cutting to len removes both fill overshoot and over-long input.
        return sb.substring(0, len);
    }

    // 字符串中的数字，不是数字时返回-1
    public int Str2Int(String s) {
        try {
            // Trimming lets space-padded fields such as " 266" parse. A null s throws
            // NullPointerException, which is not caught.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String Byte2String(byte[] b, int start, int len) {
        return new String(b, start, len);
    }

    // 从start起截取len个字节，len可为0
    public byte[] BreakByte(byte[] b, int start, int len) {
        byte[] bt = new byte[len];
        // If start+len runs past b, this throws IndexOutOfBoundsException.
        System.arraycopy(b, start, bt, 0, len);
        return bt;
    }
}
