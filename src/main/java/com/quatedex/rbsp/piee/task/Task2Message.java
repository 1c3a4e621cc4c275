/*
 * Splits a task body into numbered packs for each receiver and reassembles packs back into tasks.
 * task2Message gives every receiver its own message ID from an IDGenerator bound to the sender,
 * and slices the body into packs no larger than unitSize. message2Task runs two steps in order.
 * First, messageUnit chains packs that share an ID in sequence order into one growing message.
 * Then map2Task keeps only the messages whose last merged sequence equals their pack count and
 * maps each one back to a SubTask.
 */
package com.quatedex.rbsp.piee.task;

import com.quatedex.rbsp.piee.base.LogHelper;
import com.quatedex.rbsp.piee.base.spackage.MessageType;
import com.quatedex.rbsp.piee.base.spackage.SubMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Task 2-MESSAGE  类
 */                                                               
public class Task2Message {

	/**
	 * Maximum body bytes carried by one pack; task2Message and the merge logic both rely on every
	 * non-final pack being exactly this long.
	 */
	public static final int unitSize = MessageType.MESSAGE_LENGHT;//分包大小:50K
	
    /**
     * SUBTASK to SUBMESSAGE
     * @param subTask SubTask
     * @return List<SubMessage>
     */
    public List task2Message(SubTask subTask) {
    	ArrayList messageList = new ArrayList();
    	ArrayList receiverIDList = subTask.getReceiverIDList();

    	// With no receivers, one empty receiver ID is added so the task still yields one set of
    	// messages.
    	if(receiverIDList.size() ==0){
    		receiverIDList.add("");
    	}
    	
        String senderID = subTask.getSenderID();
        String messageID=null;
        SubMessage subMessage = null;
        String receiverID  = null;
		IDGenerator idGenerator = IDGenerator.getInstance(senderID);
        for(int i=0 ; i<receiverIDList.size() ;i++){
        	receiverID = (String) receiverIDList.get(i);
        	// A body of exactly unitSize bytes still fits in one pack, so the check uses <= rather
        	// than <.
        	if(subTask.getTaskBody().length <= unitSize){//当前子任务小于分包的基数，无需分包
        		subMessage = createNewMessage(subTask);
        		messageID =idGenerator.getNextId();
                subMessage.setMessageId(messageID);
                subMessage.setReceiverID(receiverID);
                subMessage.setMessagePackNum("1");
                subMessage.setMessageSeq("1");	
				// Every pack carries the receiver count, so a receiver can tell how many copies
				// the task fanned out into.
				subMessage.setTaskMessNum(receiverIDList.size()+"");
		        subMessage.setMessageBody(subTask.getTaskBody());
		        messageList.add(subMessage);
        	}else{//当前子任务大于分包的基数，需要分包
        		// One ID is shared by all packs of this receiver, which is the key messageUnit
        		// groups them by when reassembling.
        		messageID = idGenerator.getNextId();
        		// For example, a body 2.5 units long gives 2 + 1 = 3 packs.
        		int packNumber = subTask.getTaskBody().length / unitSize + 1;
        		byte[] messageBody=null;
	        	for(int j=1 ;j<=packNumber;j++){
	        		subMessage = createNewMessage(subTask);
	        		subMessage.setMessageId(messageID);
	                subMessage.setReceiverID(receiverID);
	        		subMessage.setMessagePackNum(packNumber+"");
	                subMessage.setMessageSeq(j+"");	
					subMessage.setTaskMessNum(receiverIDList.size()+"");
					
					//区分最后一包和其它，最后一包的大小等于子任务数据的大小减去其它包的大小，得到真正的最后一包数据块的大小
					if(j<packNumber){
						messageBody = new byte[unitSize];
					}else{
						// The last pack takes the remainder: in the 2.5-unit example, length -
						// 2*unitSize = 0.5 units.
						messageBody = new byte[subTask.getTaskBody().length - unitSize * (packNumber-1)];
					}
					// Pack j starts at offset unitSize*(j-1), so the packs tile the body in order
					// with no gaps.
					System.arraycopy(subTask.getTaskBody(), unitSize*(j-1), messageBody, 0, messageBody.length);
	
			        subMessage.setMessageBody(messageBody);
			        messageList.add(subMessage);
	            }
	        	messageBody = null;
        	}
        	
        }
        
        return messageList;
    }

    /**
     * SUBMESSAGE to  SUBTASK
     * @param subMessageList
     * @return List<SubTask>
     */
    public List message2Task(List subMessageList) {
    	// messageUnit removes entries from the caller's list as it merges them, so the list passed
    	// in is consumed.
    	HashMap subMessageMap = messageUnit(subMessageList);
    	List subTaskList = map2Task(subMessageMap);
        return subTaskList;
    }
    
    /**
     * 创建新MESSAGE
     * @param subTask
     * @return SubMessage
     */
    private SubMessage createNewMessage(SubTask subTask){
    	SubMessage subMessage = new SubMessage();
    	subMessage.setCommand(subTask.getCommand());
    	subMessage.setMessageType(subTask.getTaskType());
        subMessage.setSrcTaskId(subTask.getSrcTaskID());
        // Outgoing packs start with an empty source message ID.
        subMessage.setSrcMessageID("");
        subMessage.setRequestId(subTask.getSrcRequesterID());
        subMessage.setSendID(subTask.getSenderID());
        subMessage.setPriority(subTask.getPriority());
        subMessage.setIsACKRequired(subTask.getIsACK());
        subMessage.setInvalidation(subTask.getInvalidation());
        subMessage.setSendTime(subTask.getSentTime());
        subMessage.setTaskId(subTask.getTaskID());
        subMessage.setTaskInfo(subTask.getTaskName());
    	return subMessage;
    }
    
    /**
     * 把合并后的MAP转换为SUBTask列表
     * @param subMessageMap
     * @return List<SubTask>
     */
    private List map2Task(HashMap subMessageMap){
    	ArrayList subTaskList = new ArrayList();
    	SubTask subTask = new SubTask();
    	SubMessage subMsg=null;
    	String msgID="";
    	
    	Set set = subMessageMap.keySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            msgID = (String) itr.next();
            subMsg =(SubMessage) subMessageMap.get(msgID);
            // Unfinished chains, whose highest merged sequence is short of the pack count, are
            // dropped. HashMap iteration order means output order need not follow input order.
            if (!subMsg.getMessageSeq().trim().equals(subMsg.getMessagePackNum().trim())) continue;//分包不全的消息不转换为任务
            subTask =subMessageToTask(subMsg);
            subTaskList.add(subTask);
        }
        return subTaskList;
    }
    
    /**
     * 把子MESSAGE列表合并,转换为MAP存储
     * @param subMessageList
     * @return HashMap
     */
    private HashMap messageUnit(List subMessageList){
    	HashMap map = new HashMap();
        SubMessage subMsg = null;
        SubMessage subMsgTmp =null;
        int count = 0;
        int listNum = subMessageList.size();
        //分包不连续的包将一直不执行remove动作,只能靠计数跳出循环
        while (subMessageList.isEmpty() == false) {
        	for (int i = 0; i < subMessageList.size(); i++) {
        		subMsg = (SubMessage) subMessageList.get(i);
        		String msgId =subMsg.getMessageId();
        		if(msgId !=null && msgId.trim().equals("")==false){
        			// Only a pack with sequence 1 can start an entry. Any other pack for an unseen
        			// ID waits in the list for a later pass.
        			if (map.get(msgId) == null) {// map中无消息
                        if (Integer.parseInt(subMsg.getMessageSeq().trim()) == 1) {
                            map.put(subMsg.getMessageId(), subMsg);
                            // Removing at i shifts the next element into slot i, which this pass
                            // then skips; a later pass picks it up.
                            subMessageList.remove(i);
                        }
                    } else {
                        subMsgTmp = (SubMessage) map.get(msgId);
                        // A pack is appended only if it is the next sequence after the stored one.
                        // Duplicates and gaps stay in the list until the pass limit. A non-numeric
                        // sequence makes parseInt throw NumberFormatException.
                        if (Integer.parseInt(subMsg.getMessageSeq().trim()) == Integer
                                        .parseInt(subMsgTmp.getMessageSeq().trim()) + 1) {
                            byte[] newbyte = new byte[subMsgTmp.getByteMessageBody().length + subMsg.getByteMessageBody().length];
                            System.arraycopy(subMsgTmp.getByteMessageBody(), 0,newbyte, 0, subMsgTmp.getByteMessageBody().length);
                            System.arraycopy(subMsg.getByteMessageBody(),0, newbyte, subMsgTmp.getByteMessageBody().length,subMsg.getByteMessageBody().length);
                            // The stored first pack is changed in place. Its sequence becomes the
                            // last merged sequence, which map2Task compares with the pack count.
                            subMsgTmp.setMessageSeq(subMsg.getMessageSeq());
                            subMsgTmp.setMessageBody(newbyte);
                            map.put(subMsgTmp.getMessageId(), subMsgTmp);
                            subMessageList.remove(i);
                        }
                    }
        		}else{
        			// Packs with no usable ID get a synthetic key built by string concatenation,
        			// e.g. count 0 and i 3 give "msg03".
        			map.put("msg"+count+i, subMsg);
        			subMessageList.remove(i);
        		}
        	}
        	// At most listNum + 1 passes run, so packs that can never be merged cannot loop
        	// forever.
        	if(++count>listNum){
        		LogHelper.getLogger().error("并包不有完成,有不能合并的包--------------");
        		break;//并包不有完成,有不能合并的包
        	}
        		
        }
        
        return map;
    }
    

    /**
     * SubMessage to SubTask
     * @param subMessage
     * @return SubTask
     */
    private SubTask subMessageToTask(SubMessage subMessage) {
    	SubTask subTask = new SubTask();
    	subTask.setCommand(subMessage.getCommand());
    	subTask.setTaskType(subMessage.getMessageType());//消息类型
        subTask.setTaskID(subMessage.getTaskId());//任务ID     
        subTask.setSrcTaskID(subMessage.getSrcTaskId());//源任务ID
        subTask.setSrcRequesterID(subMessage.getRequestId());//源申请人
        subTask.setSenderID(subMessage.getSendID());//发送方
        ArrayList list = new ArrayList();
        list.add(subMessage.getReceiverID());
        // A rebuilt task lists only the one receiver its pack was addressed to.
        subTask.setReceiverIDList(list); //多接收者
        subTask.setPriority(subMessage.getPriority());
        subTask.setIsACK(subMessage.getIsACKRequired()); //确认与否
        subTask.setInvalidation(subMessage.getInvalidation());
        subTask.setSentTime(subMessage.getSendTime());
        subTask.setTaskName(subMessage.getTaskInfo());//任务名称
        subTask.setTaskBody(subMessage.getByteMessageBody());
    	return subTask;
    }
}
