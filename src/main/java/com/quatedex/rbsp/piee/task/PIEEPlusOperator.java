/*
 * Client-side operations that let an application exchange tasks with a PIEE service over HTTP.
 * Each public method first passes the sender ID to AppAuthenticator and then sets command and body
 * fields on the SubTask. It converts the SubTask into SubMessages with Task2Message and exchanges
 * them with HttpPIEEOperator at /piee/listen.dragon on the given ip and optional port. Transport
 * errors whose message contains Flux Limit, Stress Limit or App Stopped become FluxLimitException
 * or AuthenticationFailureException; every other error propagates unchanged. Before any network
 * call, sendTasks also checks body size, format and sender consistency, and only then assigns task
 * IDs.
 */
package com.quatedex.rbsp.piee.task;

import com.quatedex.rbsp.piee.api.HttpPIEEOperator;
import com.quatedex.rbsp.piee.base.spackage.MessageType;
import com.quatedex.rbsp.piee.base.spackage.SubMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PIEEPlusOperator{
  /**
   * Upper bound in bytes on any task body: 2097152 = 2 × 1024 × 1024. Request-type bodies are
   * further capped by MessageType.MESSAGE_LENGHT.
   */
  public static final int taskBodyLimit = 2097152;
	public PIEEPlusOperator() {
	}
	/**
	 * 功能：应用方用此方法向PIEE服务发送任务
	 * 参数：subTaskList: 待发送的任务列表
	 * 		  ip: PIEE服务的IP
	 * 		  port: PIEE服务的端口，为空时不指定端口
	 * 返回：该方法执行正常的情况下返回所生成的任务ID列表
	 * 例外：任务报文超出大小限制时产生	MessageTooLargeException
	 * 			请求报文格式未通过时产生	MessageFormatException
	 * 			应用方身份认证未通过时产生	AuthenticationFailureException
	 * 			在线应用方数量或并发数超出限制时产生	FluxLimitException
	 */
   public List sendTasks( List subTaskList, String ip, String port ) throws AuthenticationFailureException, MessageFormatException, MessageTooLargeException, FluxLimitException, Exception {
		  // The first task's padded sender ID becomes the expected sender for the whole batch. An
		  // empty list fails here with IndexOutOfBoundsException before any check runs.
		  String senderID = ((SubTask)subTaskList.get(0)).getSenderID();
		  boolean flag = false;
	
		  // 在发送数据之前先进行任务报文大小校验
		  flag = true;
		  SubTask subTask = null;
		  // The loop stops at the first oversized task and the whole batch is rejected. For
		  // example, a 3000000-byte body exceeds 2097152, so nothing is sent.
		  for ( int i=0; i<subTaskList.size(); i++ ) {
		  	subTask = (SubTask)subTaskList.get(i);
		    if( subTask.getTaskBody().length > taskBodyLimit ) {
		    	flag = false;
		    	break;
		    }
		    // Request tasks must also fit the smaller request limit; response and other types are
		    // only held to taskBodyLimit.
		    if( subTask.getTaskType().equals( MessageType.MSG_REQUEST ) && subTask.getTaskBody().length > MessageType.MESSAGE_LENGHT ) {
		    	flag = false;
		    	break;
		    }
		  }
		  // A size failure aborts the call before the format, sender, authentication and network
		  // steps run.
		  if ( ! flag ) throw new MessageTooLargeException("任务报文尺寸超标，最大任务报文限制为2M字节，方法调用请求任务报文限制为50K字节！");
		  else{
		  	try{
		  		SubTask st = null;
		  		// Only request and response bodies are format-checked. They are decoded with the
		  		// platform default charset, while checkTaskMessageSenderID later parses the same
		  		// bytes as GBK.
		  		for( int i=0; i<subTaskList.size(); i++ ){
		  			st = (SubTask)subTaskList.get(i);
		  			if(st.getTaskType().equals(MessageType.MSG_REQUEST) || st.getTaskType().equals(MessageType.MSG_RESPONSE) )
		  				if( ! new MessageFormatChecker().check( new String(st.getTaskBody()) ,st.getTaskType() ))
		  					throw new MessageFormatException( "应用方ID为" + senderID + "的应用方在发送任务时请求报文格式未通过！" );
		  		}
		  	}
		  	catch( Exception e ){
		  		throw e;
		  	}
		  }

		  // 发送数据之前先检测senderID的一致性
		  flag = checkTaskSenderID( subTaskList , senderID );
		  if( !flag ) throw new AuthenticationFailureException("发送任务时应用方身份不一致！");

		  // 发送数据之前先检测任务报文中的senderID的一致性
		  try{
		  	SubTask st = null;
		  	for( int i=0; i<subTaskList.size(); i++ ){
		  		st = (SubTask)subTaskList.get(i);
		  		if(st.getTaskType().equals(MessageType.MSG_REQUEST) || st.getTaskType().equals(MessageType.MSG_RESPONSE) ){
		  			// Passing a one-element view means only request and response bodies are parsed
		  			// as XML. Other task types skip the embedded SenderID check.
		  			flag = checkTaskMessageSenderID( subTaskList.subList( i, i+1 ) , senderID );
		  			if( !flag ) throw new AuthenticationFailureException("任务报文中的应用方身份和发送方身份不一致！");
		  		}
		  	}
		  }
		  catch( Exception e ){
		  	throw e;
		  }

		  // 对发送方进行认证
		  try{
			  // Authentication runs only after all local checks have passed, so malformed batches
			  // never reach it.
			  if (!AppAuthenticator.check( senderID ))
			    throw new AuthenticationFailureException( "应用方ID为" + senderID + "的应用方在发送任务时身份认证未通过！" );
		  }
		  catch( Exception e ){
		  	throw e;
		  }

		  ArrayList subMessageList = new ArrayList();
		  ArrayList tempList = null;
		  subTask = null;
		  String taskID = null;
		  Task2Message t2m = new Task2Message();
		  ArrayList taskIDList = new ArrayList();

		  //为每一份subTask产生一个taskID
		  IDGenerator idGenerator = IDGenerator.getInstance( ((SubTask)subTaskList.get(0)).getSenderID() );
		  for ( int i=0; i<subTaskList.size(); i++ ) {
		    subTask = (SubTask)subTaskList.get(i);
		    taskID = idGenerator.getNextId();
		    subTask.setTaskID( taskID );
		    // trim is needed because the getter pads to 32 characters, so an unset source ID reads
		    // as blanks rather than an empty string.
		    if( subTask.getSrcTaskID().trim().equals("") ) subTask.setSrcTaskID(taskID); //如果没有源任务号则将本次任务号作为源任务号
		    subTask.setCommand( MessageType.COMMAND_SEND );
		    taskIDList.add( taskID );
		    // One task may expand into several SubMessages. All of them are collected before any
		    // network call, so a conversion failure sends nothing.
		    tempList = (ArrayList)t2m.task2Message( subTask );
		    for ( int j=0; j<tempList.size(); j++ )
		      subMessageList.add( tempList.get(j) );
		  }

		  ArrayList messageList = null;
		  SubMessage subMessage = null;
            		  	HttpPIEEOperator httpPIEEOperator = new HttpPIEEOperator();
		  try {
		  	// Each SubMessage goes through its own connect, write and disconnect cycle. If one
		  	// fails partway, the earlier messages have already been written and the ID list is not
		  	// returned.
		  	for ( int i=0; i<subMessageList.size(); i++ ) {
		      subMessage = (SubMessage)subMessageList.get(i);
		      messageList = new ArrayList();
		      messageList.add( subMessage );
            		      if( port.trim().equals("") )
            			  httpPIEEOperator.connect( "http://" + ip + "/piee/listen.dragon" );
            		      else
		          httpPIEEOperator.connect( "http://" + ip + ":" + port + "/piee/listen.dragon" );
		      httpPIEEOperator.write( messageList );
		      httpPIEEOperator.disconnect();
		  	}
		  	return taskIDList;
		  }
		  catch( Exception e ) {
            	  // Server conditions are recognised only by substring in the exception message.
            	  // The null checks let message-less exceptions fall through to the final rethrow.
            	  // The three receive and query methods repeat this mapping.
            	  if( e.getMessage() != null && e.getMessage().indexOf("Flux Limit") > -1 ) {
                              	throw new FluxLimitException("同时在线的应用方数量限制");
            	  }
            	  else if( e.getMessage() != null && e.getMessage().indexOf("Stress Limit") > -1 ) {
                    throw new FluxLimitException("并发数限制");
                }
            	  else if( e.getMessage() != null && e.getMessage().indexOf("App Stopped") > -1 ) {
                    throw new AuthenticationFailureException("应用已被取消资格");
                }
            	  else
                      throw e;
		  }
	}
	/**
	 * 功能：应用方用此方法从PIEE服务接收任务
	 * 参数：subTask: 以subTask的形式给出条件
	 * 		  ip: PIEE服务的IP
	 * 		  port: PIEE服务的端口，为空时不指定端口
	 * 		  full: 请求类型标志，为true时任务体为"0"，否则为"1"
	 * 返回：该方法执行正常的情况下返回接收到的任务列表
	 * 例外：应用方身份认证未通过时产生	AuthenticationFailureException
	 * 			在线应用方数量或并发数超出限制时产生	FluxLimitException
	 */
   public List receiveTasks( SubTask subTask , String ip , String port , boolean full ) throws AuthenticationFailureException, FluxLimitException, Exception {

	  // A null subTask throws NullPointerException here, before authentication.
	  String senderID = subTask.getSenderID();
	  try{
		  if (!AppAuthenticator.check( senderID ))
		    throw new AuthenticationFailureException( "应用方ID为" + senderID + "的应用方在接收任务时身份认证未通过！" );
	  }
	  catch( Exception e ){
	  	throw e;
	  }
		  ArrayList subMessageList = new ArrayList();
		  Task2Message t2m = new Task2Message();
		  // These setters change the caller's SubTask in place. Clearing the task ID makes the
		  // request carry a blank 32-character ID.
		  subTask.setTaskID("");
		  subTask.setCommand( MessageType.COMMAND_RECEIVE );
	  // The body is a one-byte mode flag: "0" when full is true, "1" otherwise. receiveUniqueTask
	  // uses "2".
	  if( full )
	      subTask.setTaskBody( "0".getBytes() );
	  else
	      subTask.setTaskBody( "1".getBytes() );
		  subMessageList = (ArrayList)t2m.task2Message( subTask );
		  HttpPIEEOperator httpPIEEOperator = new HttpPIEEOperator();
		  ArrayList taskList = null;
		  ArrayList messageList = null;
		  try {
          if( port.trim().equals("") )
              httpPIEEOperator.connect( "http://" + ip + "/piee/listen.dragon" );
          else
		      httpPIEEOperator.connect( "http://" + ip + ":" + port + "/piee/listen.dragon" );
		      // The reply messages returned by read are converted back into SubTasks only after
		      // disconnect succeeds.
		      messageList = (ArrayList)httpPIEEOperator.read( subMessageList );
		      httpPIEEOperator.disconnect();
		  }
		  catch( Exception e ) {
		  	  if( e.getMessage() != null && e.getMessage().indexOf("Flux Limit") > -1 ) {
                                throw new FluxLimitException("同时在线的应用方数量限制");  
          	  }
          	  else if( e.getMessage() != null && e.getMessage().indexOf("Stress Limit") > -1 )
                  throw new FluxLimitException("并发数限制");
          	  else if( e.getMessage() != null && e.getMessage().indexOf("App Stopped") > -1 )
                  throw new AuthenticationFailureException("应用已被取消资格");
          	  else
                  throw e;
		  }
		  taskList = (ArrayList)t2m.message2Task( messageList );
		  return taskList;
		}
	/**
	 * 功能：应用方用此方法从PIEE服务接收一份送给本应用的任务
	 * 参数：subTask: 以subTask的形式给出条件
	 * 		  ip: PIEE服务的IP
	 * 		  port: PIEE服务的端口，为空时不指定端口
	 * 返回：该方法执行正常的情况下返回接收到的一份任务，没有任务时返回null
	 * 例外：应用方身份认证未通过时产生	AuthenticationFailureException
	 * 			在线应用方数量或并发数超出限制时产生	FluxLimitException
	 */
   public SubTask receiveUniqueTask( SubTask subTask , String ip , String port ) throws AuthenticationFailureException, FluxLimitException, Exception {

       // Receives like receiveTasks, but the body flag is "2" and only one result is returned.
       String senderID = subTask.getSenderID();
       try{
           if (!AppAuthenticator.check( senderID ))
             throw new AuthenticationFailureException( "应用方ID为" + senderID + "的应用方在接收任务时身份认证未通过！" );
       }
       catch( Exception e ){
        throw e;
       }
           ArrayList subMessageList = new ArrayList();
           Task2Message t2m = new Task2Message();
           // Unlike receiveTasks, the caller's task ID is not cleared, so whatever ID it holds
           // goes into the request.
           subTask.setCommand( MessageType.COMMAND_RECEIVE );
       subTask.setTaskBody( "2".getBytes() );
           subMessageList = (ArrayList)t2m.task2Message( subTask );
           HttpPIEEOperator httpPIEEOperator = new HttpPIEEOperator();
           ArrayList taskList = null;
           ArrayList messageList = null;
           try {
          if( port.trim().equals("") )
              httpPIEEOperator.connect( "http://" + ip + "/piee/listen.dragon" );
          else
              httpPIEEOperator.connect( "http://" + ip + ":" + port + "/piee/listen.dragon" );
              messageList = (ArrayList)httpPIEEOperator.read( subMessageList );
              httpPIEEOperator.disconnect();
           }
           catch( Exception e ) {
                if( e.getMessage() != null && e.getMessage().indexOf("Flux Limit") > -1 ) {
                                throw new FluxLimitException("同时在线的应用方数量限制");  
                      }
                      else if( e.getMessage() != null && e.getMessage().indexOf("Stress Limit") > -1 )
                  throw new FluxLimitException("并发数限制");
                      else if( e.getMessage() != null && e.getMessage().indexOf("App Stopped") > -1 )
                  throw new AuthenticationFailureException("应用已被取消资格");
                      else
                  throw e;
           }
           taskList = (ArrayList)t2m.message2Task( messageList );
      // Only the first converted task is returned. An empty reply yields null rather than an
      // exception.
      if( taskList.size() > 0 )
          return (SubTask)taskList.get(0);
      else
          return null;
    }
/**
	 * 功能：应用方用此方法向PIEE服务查询已发送任务的返回情况
	 * 参数：subTask: 以subTask的形式给出条件
	 * 		  ip: PIEE服务的IP
	 * 		  port: PIEE服务的端口，为空时不指定端口
	 * 返回：该方法执行正常的情况下返回接收到的任务列表
	 * 例外：应用方身份认证未通过时产生	AuthenticationFailureException
	 * 			在线应用方数量或并发数超出限制时产生	FluxLimitException
	 */
      public List getReturnedTasksInfo( SubTask subTask , String ip , String port ) throws AuthenticationFailureException, FluxLimitException, Exception {
          try{
              // The authentication check is the same as in the other operations, but here senderID
              // is scoped inside the try block.
              String senderID = subTask.getSenderID();
              if (!AppAuthenticator.check( senderID ))
                  throw new AuthenticationFailureException( "应用方ID为" + senderID + "的应用方在查询任务时身份认证未通过！" );
          }
          catch( Exception e ){
              throw e;
          }
          ArrayList subMessageList = new ArrayList();
          Task2Message t2m = new Task2Message();
          subTask.setTaskID("");
          // Query requests carry a single-space body, so they still have a non-empty payload to
          // convert.
          subTask.setCommand( MessageType.COMMAND_QUERY );
          subTask.setTaskBody( " ".getBytes() );
          subMessageList = (ArrayList)t2m.task2Message( subTask );
      HttpPIEEOperator httpPIEEOperator = new HttpPIEEOperator();
          ArrayList taskList = null;
          ArrayList messageList = null;
          try {
              if( port.trim().equals("") )
            httpPIEEOperator.connect( "http://" + ip + "/piee/listen.dragon" );
          else
              httpPIEEOperator.connect( "http://" + ip + ":" + port + "/piee/listen.dragon" );
      messageList = (ArrayList)httpPIEEOperator.read( subMessageList );
              httpPIEEOperator.disconnect();
          }
          catch( Exception e ) {
              if( e.getMessage() != null && e.getMessage().indexOf("Flux Limit") > -1 ) {
                                    throw new FluxLimitException("同时在线的应用方数量限制");  
                        }
                else if( e.getMessage() != null && e.getMessage().indexOf("Stress Limit") > -1 )
                    throw new FluxLimitException("并发数限制");
                else if( e.getMessage() != null && e.getMessage().indexOf("App Stopped") > -1 )
                    throw new AuthenticationFailureException("应用已被取消资格");
                else
                  throw e;
          }
          // The reply is converted exactly as in receiveTasks, so callers get a List of SubTask.
          taskList = (ArrayList)t2m.message2Task( messageList );
          return taskList;
      }
	/**
	 * 功能：判断任务列表中每份任务的senderID是否相同
	 * 参数：subTaskList，任务列表
	 * 		  senderID: 应用方标识
         * 返回：若相同则返回true，否则返回false
	 */
	private boolean checkTaskSenderID( List subTaskList, String senderID ){
		// Compares padded IDs without regard to case. An empty list returns true.
		boolean flag = true;
		for ( int i=0; i<subTaskList.size(); i++ ) {
		    if( ! ((SubTask)subTaskList.get(i)).getSenderID().equalsIgnoreCase( senderID ) ){
		    	flag = false;
		    	break;
		    }
		}
		return flag;
	}
	/**
	 * 功能：判断任务列表中每份任务的报文中所包含的发送方senderID是否与实际请求任务的发送方相同
         * 参数：subTaskList，任务列表
	 * 		  senderID: 实际请求任务的发送方标识
	 * 返回：若相同则返回true，否则返回false
	 */
	private boolean checkTaskMessageSenderID( List subTaskList, String senderID )throws Exception{
		// Each body must be XML. A body that cannot be parsed makes read throw, and that exception
		// propagates out of sendTasks.
		boolean flag = true;
		SubTask subTask = null;
		byte[] message = null;
		for ( int i=0; i<subTaskList.size(); i++ ) {
		    subTask = (SubTask)subTaskList.get(i);
                    message = subTask.getTaskBody();

                    InputStream in = new ByteArrayInputStream( message );
                    SAXReader read = new SAXReader();
                    // 不解析外部实体和外部DTD
                    read.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                    read.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                    read.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
                    // Bodies are decoded as GBK here, independent of the platform charset used by
                    // the format check.
                    read.setEncoding( "GBK" );
                    Document doc = read.read( in ); 

                    Element element = null;
                    // Only direct SenderID children of the root are examined; nested ones are
                    // ignored. A body with no SenderID child passes.
                    List list = doc.getRootElement().elements( "SenderID" );
                    for( Iterator iterator = list.listIterator(); iterator.hasNext(); ) {
                        element = (Element)iterator.next();
                        // Both sides are trimmed because senderID arrives padded to 12 characters.
                        // For example, padded "APP1" followed by eight spaces matches element text
                        // "app1".
                        if ( ! element.getText().trim().equalsIgnoreCase( senderID.trim() ) ) {
                        	flag = false;
                        	break;
                    	}
                    }
                    // The first mismatch in any body ends the whole scan with false.
                    if ( ! flag ) break;
		}
		return flag;
	}
}
