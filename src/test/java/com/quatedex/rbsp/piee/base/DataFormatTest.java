/*
 * Checks that DataFormat turns 14-digit yyyyMMddHHmmss text into a calendar and a display string,
 * and that it refuses other lengths with an exception whose message gives the actual digit count.
 * It also checks that bytes written by SendRec to one stream come back whole when a second SendRec
 * reads them.
 */
package com.quatedex.rbsp.piee.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DataFormatTest {

    @Test
    public void parsesYyyyMMddHHmmssAndRefusesWrongLength() throws Exception {
        DataFormat df = new DataFormat();
        GregorianCalendar cal = df.getGregorianCalendar("20051109212730");
        // The GregorianCalendar constructor counts months from zero, so the expected value uses
        // Calendar.NOVEMBER rather than 11.
        assertEquals(new GregorianCalendar(2005, Calendar.NOVEMBER, 9, 21, 27, 30), cal);
        assertEquals("2005-11-09 21:27:30", df.getNewDateStr("20051109212730"));
        assertEquals(14, df.getNowDataTime().length());
        try {
            df.getGregorianCalendar("200511092127");
            // AssertionError is an Error, not an Exception, so the catch below does not swallow it
            // and the test fails.
            throw new AssertionError("accepted 12 digits");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("实际为12位") > -1);
        }
    }

    @Test
    public void sendRecCarriesBytesOverStreams() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new SendRec(null, out).SendByte(data));
        // The reader gets only the bytes the writer produced, so this passes only if recieveByte
        // reads back exactly what SendByte framed; each side gets null for the stream it does not
        // use.
        assertArrayEquals(data, new SendRec(new ByteArrayInputStream(out.toByteArray()), null).recieveByte());
    }
}
