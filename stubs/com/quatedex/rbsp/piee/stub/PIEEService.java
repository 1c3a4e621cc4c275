/*
 * Stand-in for the PIEE service: PIEE服务的替身，仅供测试和示例使用，不属于本库。
 * It listens on 127.0.0.1 at /piee/listen.dragon, keeps the sent messages in memory,
 * in one mailbox per receiver ID, and hands them over by each message's command:
 * 1001 keeps, 1002 hands over and removes (body "0": all, "1": of the request's type,
 * "2": the packs of the first task), 1003 answers the responses (0102) without removing.
 */
package com.quatedex.rbsp.piee.stub;

import com.quatedex.rbsp.piee.base.SendRec;
import com.quatedex.rbsp.piee.base.spackage.MessageType;
import com.quatedex.rbsp.piee.base.spackage.SpackMessage;
import com.quatedex.rbsp.piee.base.spackage.SubMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PIEEService implements HttpHandler {

    private HashMap mailboxes = new HashMap(); // 接收方ID -> 待取的消息
    private HttpServer server;

    public static PIEEService start(int port) throws IOException {
        PIEEService service = new PIEEService();
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.server.createContext("/piee/listen.dragon", service);
        service.server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        SpackMessage request = new SpackMessage(new SendRec(exchange.getRequestBody(), null).recieveByte());
        request.tranparse();
        SpackMessage answer = new SpackMessage();
        boolean sendOnly = true;
        for (Iterator it = request.getMsgList().iterator(); it.hasNext();) {
            SubMessage msg = (SubMessage) it.next();
            String command = msg.getCommand().trim();
            if (command.equals(MessageType.COMMAND_SEND)) {
                mailbox(msg.getReceiverID()).add(msg);
                continue;
            }
            sendOnly = false;
            List box = mailbox(msg.getSendID());
            List picked = new ArrayList();
            for (Iterator boxed = box.iterator(); boxed.hasNext();) {
                SubMessage waiting = (SubMessage) boxed.next();
                if (picks(msg, waiting, picked))
                    picked.add(waiting);
            }
            if (command.equals(MessageType.COMMAND_RECEIVE))
                box.removeAll(picked);
            for (int i = 0; i < picked.size(); i++)
                answer.add((SubMessage) picked.get(i));
        }
        byte[] bytes = sendOnly ? "OK".getBytes() : answer.transact();
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private List mailbox(String appId) {
        List box = (List) mailboxes.get(appId.trim());
        if (box == null) {
            box = new ArrayList();
            mailboxes.put(appId.trim(), box);
        }
        return box;
    }

    // 1003: responses (for the request's source task ID, when it gives one); 1002 by the request's body
    private boolean picks(SubMessage request, SubMessage waiting, List picked) {
        String body = request.getMessageBody().trim();
        if (request.getCommand().trim().equals(MessageType.COMMAND_QUERY)) {
            String srcTaskId = request.getSrcTaskId().trim();
            return waiting.getMessageType().equals(MessageType.MSG_RESPONSE)
                    && (srcTaskId.equals("") || waiting.getSrcTaskId().trim().equals(srcTaskId));
        }
        if (body.equals("1"))
            return request.getMessageType().trim().equals("") || waiting.getMessageType().equals(request.getMessageType());
        if (body.equals("2"))
            return picked.isEmpty() || waiting.getTaskId().equals(((SubMessage) picked.get(0)).getTaskId());
        return true;
    }

    public static void main(String[] args) throws IOException {
        PIEEService service = start(Integer.parseInt(args[0]));
        System.out.println("PIEE stand-in listening on http://127.0.0.1:" + service.getPort() + "/piee/listen.dragon");
    }
}
