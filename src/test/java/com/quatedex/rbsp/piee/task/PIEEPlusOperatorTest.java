/*
 * Each test starts a PIEEService on a free local port, then sends and receives tasks through it
 * with PIEEPlusOperator and stops it afterwards. The tests cover bodies that come back whole,
 * receiving by type, one task at a time, finding the responses to a sent task, and the checks that
 * make sendTasks refuse a batch. The last test swaps in a small HttpServer whose fixed text
 * answers must turn into exceptions.
 */
package com.quatedex.rbsp.piee.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quatedex.rbsp.piee.base.SendRec;
import com.quatedex.rbsp.piee.stub.PIEEService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PIEEPlusOperatorTest {

    private PIEEService service;
    private String port;
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own operator.
     */
    private PIEEPlusOperator operator = new PIEEPlusOperator();

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port, and getPort reads the port actually bound.
        service = PIEEService.start(0);
        // Kept as a String because the operator takes the port in that form.
        port = "" + service.getPort();
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static SubTask task(String sender, String receiver, String type, String name, byte[] body) {
        SubTask task = new SubTask();
        task.setSenderID(sender);
        ArrayList receivers = new ArrayList();
        receivers.add(receiver);
        task.setReceiverIDList(receivers);
        task.setTaskType(type);
        task.setTaskName(name);
        task.setTaskBody(body);
        return task;
    }

    /**
     * The app whose tasks are wanted goes in the sender slot; an empty type asks for tasks of any
     * type.
     */
    private static SubTask condition(String appId, String type) {
        return task(appId, "", type, "", new byte[0]);
    }

    /**
     * Passing null for b gives a one-task list.
     */
    private static List list(SubTask a, SubTask b) {
        List list = new ArrayList();
        list.add(a);
        if (b != null)
            list.add(b);
        return list;
    }

    /**
     * Pads with 21-character Row elements until the text is at least size long, so it can run one
     * row past size. For size 10 the 31-character prefix is already longer, so the result is only
     * the prefix plus the closing tag, 38 bytes.
     */
    private static byte[] xml(String sender, int size) {
        StringBuffer sb = new StringBuffer("<Task><SenderID>" + sender + "</SenderID>");
        while (sb.length() < size)
            sb.append("<Row>0123456789</Row>");
        return sb.append("</Task>").toString().getBytes();
    }

    @Test
    public void sentTasksAreReceivedWhole() throws Exception {
        // This 120 KB task of type 0103 is accepted, while the test of refusals below expects a 51
        // KB task of type 0101 to be refused as too large.
        byte[] big = xml("APPA", 120 * 1024);
        List ids = operator.sendTasks(list(task("APPA", "APPB", "0103", "bulk", big), null), "127.0.0.1", port);
        assertEquals(1, ids.size());
        assertEquals(32, ((String) ids.get(0)).length());

        List got = operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true);
        assertEquals(1, got.size());
        SubTask t = (SubTask) got.get(0);
        assertArrayEquals(big, t.getTaskBody());
        assertEquals("APPA", t.getSenderID().trim());
        assertEquals("bulk", t.getTaskName().trim());
        // The receiver sees the same 32-character ID that sendTasks returned to the sender.
        assertEquals(ids.get(0), t.getTaskID());
        // Receiving again finds nothing, because the service removes tasks once it has handed them
        // over.
        assertEquals(0, operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true).size());
    }

    @Test
    public void receiveTasksNotFullTakesOnlyTheConditionsType() throws Exception {
        operator.sendTasks(list(task("APPA", "APPB", "0101", "request", xml("APPA", 10)),
                task("APPA", "APPB", "0103", "data", xml("APPA", 10))), "127.0.0.1", port);
        // With false, only tasks of the condition's type 0103 are handed over, and the 0101
        // request stays with the service.
        List data = operator.receiveTasks(condition("APPB", "0103"), "127.0.0.1", port, false);
        assertEquals(1, data.size());
        assertEquals("data", ((SubTask) data.get(0)).getTaskName().trim());
        // With true, the condition's type no longer filters, so the 0101 request left behind comes
        // back.
        List rest = operator.receiveTasks(condition("APPB", "0103"), "127.0.0.1", port, true);
        assertEquals(1, rest.size());
        assertEquals("0101", ((SubTask) rest.get(0)).getTaskType());
    }

    @Test
    public void requestGoesWithDataThatIsNotXml() throws Exception {
        // The 0101 request must be XML (see the refusals test), but the 0103 data sent with it may
        // be plain text.
        operator.sendTasks(list(task("APPA", "APPB", "0101", "request", xml("APPA", 10)),
                task("APPA", "APPB", "0103", "data", "plain text".getBytes())), "127.0.0.1", port);
        assertEquals(2, operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true).size());
    }

    @Test
    public void receiveUniqueTaskGivesOneTaskAtATimeThenNull() throws Exception {
        byte[] big = xml("APPA", 60 * 1024);
        operator.sendTasks(list(task("APPA", "APPB", "0103", "first", big),
                task("APPA", "APPB", "0103", "second", xml("APPA", 10))), "127.0.0.1", port);
        // Each call yields one whole task, even the 60 KB one, and null once none are left.
        SubTask first = operator.receiveUniqueTask(condition("APPB", ""), "127.0.0.1", port);
        assertEquals("first", first.getTaskName().trim());
        assertArrayEquals(big, first.getTaskBody());
        assertEquals("second", operator.receiveUniqueTask(condition("APPB", ""), "127.0.0.1", port).getTaskName().trim());
        assertNull(operator.receiveUniqueTask(condition("APPB", ""), "127.0.0.1", port));
    }

    @Test
    public void returnedTasksInfoGivesTheResponsesToASentTask() throws Exception {
        // APPA sends a request and APPB takes it. APPB then answers with a 0102 task whose source
        // ID is the request's ID, and sends a second 0102 task that has no source ID.
        List ids = operator.sendTasks(list(task("APPA", "APPB", "0101", "request", xml("APPA", 10)), null), "127.0.0.1", port);
        SubTask request = (SubTask) operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true).get(0);
        SubTask response = task("APPB", "APPA", "0102", "response", xml("APPB", 10));
        response.setSrcTaskID(request.getTaskID());
        operator.sendTasks(list(response, null), "127.0.0.1", port);
        operator.sendTasks(list(task("APPB", "APPA", "0102", "other", xml("APPB", 10)), null), "127.0.0.1", port);

        SubTask query = condition("APPA", "");
        // Asking with the request's ID as source ID must return only the matching response and
        // skip "other".
        query.setSrcTaskID((String) ids.get(0));
        List back = operator.getReturnedTasksInfo(query, "127.0.0.1", port);
        assertEquals(1, back.size());
        SubTask t = (SubTask) back.get(0);
        assertEquals("response", t.getTaskName().trim());
        assertEquals(ids.get(0), t.getSrcTaskID());
        assertEquals("APPB", t.getSenderID().trim());
    }

    /**
     * The exception's class must match exactly, so a subclass fails. The AssertionError is not an
     * Exception and so passes through the catch.
     */
    private void assertRefused(List tasks, Class refusal) throws Exception {
        try {
            operator.sendTasks(tasks, "127.0.0.1", port);
            throw new AssertionError("sent, expected " + refusal.getName());
        } catch (Exception e) {
            assertEquals(refusal, e.getClass());
        }
    }

    @Test
    public void sendTasksRefusesWhatFailsItsChecks() throws Exception {
        // One byte over taskBodyLimit.
        assertRefused(list(task("APPA", "APPB", "0103", "huge", new byte[PIEEPlusOperator.taskBodyLimit + 1]), null),
                MessageTooLargeException.class);
        assertRefused(list(task("APPA", "APPB", "0101", "long", xml("APPA", 51 * 1024)), null),
                MessageTooLargeException.class);
        // A 0101 request whose body is not XML is refused as badly formatted.
        assertRefused(list(task("APPA", "APPB", "0101", "text", "not xml".getBytes()), null),
                MessageFormatException.class);
        // Two tasks in one batch from different senders are refused.
        assertRefused(list(task("APPA", "APPB", "0103", "one", xml("APPA", 10)), task("APPC", "APPB", "0103", "two", xml("APPC", 10))),
                AuthenticationFailureException.class);
        // The task's sender APPA differs from the SenderID inside its XML, APPC.
        assertRefused(list(task("APPA", "APPB", "0101", "forged", xml("APPC", 10)), null),
                AuthenticationFailureException.class);
        // None of the refused batches reached the service, so APPB's mailbox is empty.
        assertEquals(0, operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true).size());
    }

    @Test
    public void serviceLimitAnswersBecomeExceptions() throws Exception {
        // A one-element array lets the anonymous handler read the answer that the loop changes; a
        // local captured by it must be final.
        final String[] answer = new String[1];
        HttpServer limits = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        limits.createContext("/piee/listen.dragon", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    // Reads the whole request before answering.
                    new SendRec(exchange.getRequestBody(), null).recieveByte();
                    // A response length of 0 makes HttpServer use chunked encoding, so the answer
                    // can be written later.
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = exchange.getResponseBody();
                    out.flush();
                    Thread.sleep(100); // the headers and the answer arrive apart
                    out.write(answer[0].getBytes());
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        limits.start();
        // Points the operator at this server. The PIEEService started in @Before is still stopped
        // in @After.
        port = "" + limits.getAddress().getPort();
        try {
            String[] answers = { "Flux Limit", "Stress Limit", "App Stopped" };
            // Both "Flux Limit" and "Stress Limit" must become FluxLimitException, and "App
            // Stopped" must become AuthenticationFailureException, for sending and for receiving
            // alike.
            Class[] refusals = { FluxLimitException.class, FluxLimitException.class, AuthenticationFailureException.class };
            for (int i = 0; i < answers.length; i++) {
                answer[0] = answers[i];
                assertRefused(list(task("APPA", "APPB", "0103", "data", xml("APPA", 10)), null), refusals[i]);
                try {
                    operator.receiveTasks(condition("APPB", ""), "127.0.0.1", port, true);
                    throw new AssertionError("received, expected " + refusals[i].getName());
                } catch (Exception e) {
                    assertEquals(refusals[i], e.getClass());
                }
            }
        } finally {
            limits.stop(0);
        }
    }
}
