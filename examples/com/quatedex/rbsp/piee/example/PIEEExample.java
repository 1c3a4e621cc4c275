/*
 * Runs one round trip against the service whose IP and optional port come from the arguments. APPA
 * sends a small request task and a large data task to APPB. APPB then receives its tasks and
 * answers each task of type "0101" with a "0102" task that points back to it through the source
 * task ID. Finally APPA asks for the tasks returned against the first ID from its send. The helper
 * task builds a SubTask with exactly one receiver, and print writes out selected fields of each
 * task.
 */
package com.quatedex.rbsp.piee.example;

import com.quatedex.rbsp.piee.task.PIEEPlusOperator;
import com.quatedex.rbsp.piee.task.SubTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例：应用方A向B发送一份请求任务和一份超过50K的数据任务，B接收后对请求任务作出响应，
 * A再查询已发送任务的返回情况。参数：PIEE服务的IP [端口]
 */
public class PIEEExample {

    private static SubTask task(String sender, String receiver, String type, String name, String body) {
        SubTask task = new SubTask();
        task.setSenderID(sender);
        ArrayList receivers = new ArrayList();
        receivers.add(receiver);
        task.setReceiverIDList(receivers);
        task.setTaskType(type);
        task.setTaskName(name);
        // The body is encoded with the platform default charset.
        task.setTaskBody(body.getBytes());
        return task;
    }

    private static void print(String title, List tasks) {
        System.out.println(title + ": " + tasks.size() + " task(s)");
        for (int i = 0; i < tasks.size(); i++) {
            SubTask t = (SubTask) tasks.get(i);
            System.out.println("  name=" + t.getTaskName().trim() + " type=" + t.getTaskType()
                    + " from=" + t.getSenderID().trim() + " body=" + t.getTaskBody().length + " bytes"
                    + " srcTaskID=" + t.getSrcTaskID().trim());
        }
    }

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        // A missing port is passed on as an empty string.
        String port = args.length > 1 ? args[1] : "";
        PIEEPlusOperator operator = new PIEEPlusOperator();

        StringBuffer rows = new StringBuffer("<Data><SenderID>APPA</SenderID>");
        // Rows are added until the buffer exceeds 60*1024 = 61440 characters. The content is all
        // ASCII, so the data body is also over 61440 bytes, which is above the 50K the scenario
        // needs.
        for (int i = 0; rows.length() <= 60 * 1024; i++)
            rows.append("<Row no=\"" + i + "\">person " + i + "</Row>");
        List sent = new ArrayList();
        // The request task is added first, and the return query later reads element 0 of the ID
        // list sendTasks returns.
        sent.add(task("APPA", "APPB", "0101", "query",
                "<Request><SenderID>APPA</SenderID><Query>person 7</Query></Request>"));
        sent.add(task("APPA", "APPB", "0103", "data", rows.append("</Data>").toString()));
        List taskIDs = operator.sendTasks(sent, ip, port);
        System.out.println("A sent task IDs " + taskIDs);

        // The probe task only carries APPB as sender; the receiver, type, name and body are empty.
        List received = operator.receiveTasks(task("APPB", "", "", "", ""), ip, port, true);
        print("B received", received);
        for (int i = 0; i < received.size(); i++) {
            SubTask request = (SubTask) received.get(i);
            // Only request tasks get an answer, so the "0103" data task is skipped here.
            if (!request.getTaskType().equals("0101"))
                continue;
            SubTask response = task("APPB", "APPA", "0102", "answer",
                    "<Response><SenderID>APPB</SenderID><Result>found</Result></Response>");
            // This links the answer to the received request through its task ID.
            response.setSrcTaskID(request.getTaskID());
            List answer = new ArrayList();
            answer.add(response);
            operator.sendTasks(answer, ip, port);
        }

        SubTask query = task("APPA", "", "", "", "");
        // The cast assumes sendTasks returned a list of Strings.
        query.setSrcTaskID((String) taskIDs.get(0));
        print("A got back", operator.getReturnedTasksInfo(query, ip, port));
    }
}
