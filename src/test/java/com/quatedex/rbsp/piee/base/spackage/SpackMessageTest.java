/*
 * Builds a package of two SubMessages with SpackMessage.transact, checks its header, then parses
 * the bytes with tranparse and compares the fields. A second test cuts or corrupts a package and
 * expects tranparse to throw IOException each time.
 */
package com.quatedex.rbsp.piee.base.spackage;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

public class SpackMessageTest {

    /**
     * Fills every field the round trip compares, using taskId to keep the two messages apart.
     */
    private SubMessage message(String taskId, String body) {
        SubMessage m = new SubMessage();
        m.setCommand("1001");
        m.setMessageType("0101");
        m.setMessageId("ID" + taskId);
        m.setSendID("APPA");
        m.setReceiverID("APPB");
        m.setTaskId(taskId);
        m.setTaskInfo("name" + taskId);
        m.setMessageBody(body);
        return m;
    }

    @Test
    public void packsAndUnpacksTwoMessages() throws IOException {
        SpackMessage out = new SpackMessage();
        // The Chinese body checks that multi-byte text survives, and the empty body of the second
        // message checks the zero-length case.
        out.add(message("T1", "<a>中文</a>"));
        out.add(message("T2", ""));
        byte[] bytes = out.transact();
        // The first 10 characters give the length of the whole package as decimal digits, and the
        // next 10 give the message count, zero-padded.
        assertEquals(bytes.length, Integer.parseInt(new String(bytes, 0, 10)));
        assertEquals("0000000002", new String(bytes, 10, 10));

        SpackMessage in = new SpackMessage(bytes);
        in.tranparse();
        ArrayList list = in.getMsgList();
        assertEquals(2, list.size());
        SubMessage first = (SubMessage) list.get(0);
        assertEquals("1001", first.getCommand());
        // These fields are compared after trim, while command and body must match exactly.
        assertEquals("T1", first.getTaskId().trim());
        assertEquals("APPB", first.getReceiverID().trim());
        assertEquals("nameT1", first.getTaskInfo().trim());
        assertEquals("<a>中文</a>", first.getMessageBody());
        assertEquals("", ((SubMessage) list.get(1)).getMessageBody());
    }

    @Test
    public void refusesCutOrBrokenPackages() throws IOException {
        SpackMessage out = new SpackMessage();
        out.add(message("T1", "body"));
        byte[] bytes = out.transact();
        // Three broken inputs: the package one byte short, only its first 15 bytes, and the length
        // header replaced by ten non-digits.
        byte[][] broken = {
            new SByte().BreakByte(bytes, 0, bytes.length - 1),
            new SByte().BreakByte(bytes, 0, 15),
            ("XXXXXXXXXX" + new String(bytes, 10, bytes.length - 10)).getBytes(),
        };
        for (int i = 0; i < broken.length; i++) {
            try {
                new SpackMessage(broken[i]).tranparse();
                // Only IOException is caught, so this AssertionError, or a parse failure of any
                // other type, fails the test.
                throw new AssertionError("accepted package " + i);
            } catch (IOException expected) {
            }
        }
    }
}
