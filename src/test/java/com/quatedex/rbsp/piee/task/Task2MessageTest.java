/*
 * Splits a task into SubMessages with Task2Message and merges them back, checking that the body
 * and fields survive even when the messages arrive out of order. It also checks that a task with a
 * missing message is dropped rather than built with a short body, and that IDGenerator gives
 * distinct 32-character IDs.
 */
package com.quatedex.rbsp.piee.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.quatedex.rbsp.piee.base.spackage.SubMessage;

public class Task2MessageTest {

    private static SubTask task(byte[] body) {
        SubTask task = new SubTask();
        task.setSenderID("APPA");
        task.setTaskType("0103");
        task.setTaskName("big");
        task.setTaskBody(body);
        ArrayList receivers = new ArrayList();
        receivers.add("APPB");
        task.setReceiverIDList(receivers);
        return task;
    }

    @Test
    public void splitsLargeBodyIntoPacksAndMergesItBack() {
        // Two full units plus 100 bytes give three messages, and the last one carries the 100
        // leftover bytes.
        byte[] body = new byte[Task2Message.unitSize * 2 + 100];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) ('a' + i % 26);

        Task2Message t2m = new Task2Message();
        List messages = t2m.task2Message(task(body));
        assertEquals(3, messages.size());
        SubMessage last = (SubMessage) messages.get(2);
        // Packs are numbered from 1, so the third has pack number 3.
        assertEquals("3", last.getMessagePackNum().trim());
        assertEquals(100, last.getByteMessageBody().length);

        // Putting the last pack first shows that the merge follows pack numbers, not list order.
        ArrayList shuffled = new ArrayList();
        shuffled.add(messages.get(2));
        shuffled.add(messages.get(0));
        shuffled.add(messages.get(1));
        List tasks = t2m.message2Task(shuffled);
        assertEquals(1, tasks.size());
        SubTask back = (SubTask) tasks.get(0);
        assertArrayEquals(body, back.getTaskBody());
        assertEquals("APPA", back.getSenderID().trim());
        assertEquals("big", back.getTaskName().trim());
        assertEquals("0103", back.getTaskType());
    }

    @Test
    public void binaryBodyComesBackByteForByte() {
        // (byte) i covers all 256 byte values, negative ones included, so the body only comes back
        // equal if it is carried as raw bytes and not as text.
        byte[] body = new byte[Task2Message.unitSize + 10];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        Task2Message t2m = new Task2Message();
        List tasks = t2m.message2Task(t2m.task2Message(task(body)));
        assertArrayEquals(body, ((SubTask) tasks.get(0)).getTaskBody());
    }

    @Test
    public void taskMissingAPackIsNotMadeWithAShortBody() {
        Task2Message t2m = new Task2Message();
        List messages = t2m.task2Message(task(new byte[Task2Message.unitSize * 2 + 100]));
        // Drops the third pack, so the task can no longer be completed and no task is returned.
        messages.remove(2);
        assertEquals(0, t2m.message2Task(messages).size());
    }

    @Test
    public void idsAreDistinct32CharactersStartingWithAppId() {
        HashSet ids = new HashSet();
        for (int i = 0; i < 1000; i++) {
            // getInstance is called on every pass, and the 1000 IDs must still all differ. Each
            // starts with APP1 followed by eight zeros.
            String id = IDGenerator.getInstance("APP1").getNextId();
            assertEquals(32, id.length());
            assertTrue(id, id.startsWith("APP100000000"));
            ids.add(id);
        }
        assertEquals(1000, ids.size());
    }
}
