/*
 * Sends batches of SubMessage objects to a stored URL over HTTP and turns the reply into a result
 * list. connect only records the URL, and each write or read call opens its own connection. Each
 * call stamps every message, packs them into one SpackMessage body, streams it in chunks of up to
 * 4096 bytes, then reads the whole response. write returns the generated message IDs, while read
 * parses the response back into messages. The connection and stream fields hold state only for one
 * call and are reset to null in finally.
 */
package com.quatedex.rbsp.piee.api;

import com.quatedex.rbsp.piee.base.DataFormat;
import com.quatedex.rbsp.piee.base.LogHelper;
import com.quatedex.rbsp.piee.base.SendRec;
import com.quatedex.rbsp.piee.base.spackage.SpackMessage;
import com.quatedex.rbsp.piee.base.spackage.SubMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class HttpPIEEOperator implements PIEEOperator{

	/**
	 * Width that the sender ID is padded or cut to at the start of each message ID.
	 */
	private static final int MAX_APP_CODE = 12; //最大应用编码12位；
	private static Logger logger = LogHelper.getLogger();
	private String url;

	private HttpURLConnection remoteConn;
	private OutputStream out;
	private DataInputStream in;

	

	/**
	 * Only records the URL; no network traffic happens until write or read.
	 */
	public void connect(String url) 
	{
		this.url = url;
	}

	/**
	 * After this, write or read fails when building a URL from null.
	 */
	public void disconnect() 
	{
		this.url = null;
	}

	/**
	 * Returns one generated ID per input message, in input order; an empty list returns at once
	 * without opening a connection. Throws if the response text contains one of the three limit or
	 * stop markers.
	 */
	public List write(List msgUnits) throws Exception 
	{
		List returnList = new ArrayList();
		if( msgUnits.size() == 0 )
			return returnList;
		SpackMessage spackMsg = new SpackMessage();
		try {

			remoteConn = (HttpURLConnection)new URL(this.url).openConnection();

			remoteConn.setDoOutput(true);  //设置允许输出
			out = remoteConn.getOutputStream();

			Iterator it = msgUnits.iterator();
			while( it.hasNext() )
			{
				SubMessage subMsg = (SubMessage)it.next();
				// The ID is only returned to the caller; nothing here sets it on the message.
				String msgID = createMsgID(subMsg.getSendID());
				// A fresh DataFormat per message captures the current time as yyyyMMddHHmmss.
				subMsg.setSendTime(new DataFormat().getNowDataTime());
				spackMsg.add(subMsg);
				returnList.add(msgID);
			}

			byte[] tmpArray = spackMsg.transact();
			int length = tmpArray.length;
			int start = 0;
			// Chunked write: with 10000 bytes the loop writes 4096, 4096, then 1808 and stops when
			// start reaches length; an empty body writes zero bytes once.
			int offset = (length >= 4096)?4096:(length);
			do
			{
				out.write(tmpArray, start, offset);
				start+=offset;
				offset = length-start;
				offset = (offset>4096)?4096:offset;

			}while(length>start);
			out.flush();

			// Closing the output ends the request body before the response stream is requested.
			out.close();
			//再读取远端返回的响应
			in = new DataInputStream(remoteConn.getInputStream());
			// Reads the response to end of stream; its content is only scanned for the markers
			// below and otherwise discarded.
			byte[] bytes_in = new SendRec(in, null).recieveByte();
			in.close();
			spackMsg = null;
			// Marker text is matched anywhere in the body decoded with the platform charset, and
			// the first match decides the exception message.
			if( new String(bytes_in).indexOf("Flux Limit") > -1)
				throw new Exception("Flux Limit");
			else if( new String(bytes_in).indexOf("Stress Limit") > -1)
				throw new Exception("Stress Limit");
			else if( new String(bytes_in).indexOf("App Stopped") > -1)
				throw new Exception("App Stopped");
		}
		catch( IOException ex )
		{
			throw ex;
		}
		finally
		{
			// On the normal path out is already closed, so any IOException from repeating flush
			// and close is only logged.
			if( null != out )
			{
				try { out.flush();out.close(); } catch(IOException ex1){ logger.warn("关闭远端连接异常", ex1); }

				out = null;
			}

			if( null != in )
			{
				try { in.close(); } catch(IOException ex2){ logger.warn("关闭远端连接异常", ex2); }

				in = null;
			}

			if( null != remoteConn )
			{
				remoteConn.disconnect();
				remoteConn = null;
			}

		}

		return returnList;
	}

	/**
	 * Same request path as write, but the response is buffered, checked for the same markers and
	 * parsed by SpackMessage. The generated IDs are built, yet the parsed message list is returned
	 * instead. An empty input returns an empty list.
	 */
	public List read(List msgUnits) throws Exception 
	{
		List returnList = new ArrayList();
		if( msgUnits.size() == 0 )
			return returnList;
		SpackMessage spackMsg = new SpackMessage();
		try {

			remoteConn = (HttpURLConnection)new URL(this.url).openConnection();
			remoteConn.setDoInput(true);
			remoteConn.setDoOutput(true);
			out = remoteConn.getOutputStream();

			Iterator it = msgUnits.iterator();
			while( it.hasNext() )
			{
				SubMessage subMsg = (SubMessage)it.next();
				String msgID = createMsgID(subMsg.getSendID());
				subMsg.setSendTime(new DataFormat().getNowDataTime());
				spackMsg.add(subMsg);
				returnList.add(msgID);
			}

			byte[] tmpArray = spackMsg.transact();
			int length = tmpArray.length;
			int start = 0;
			int offset = (length >= 4096)?4096:(length);
			do
			{
				out.write(tmpArray, start, offset);
				start+=offset;
				offset = length-start;
				offset = (offset>4096)?4096:offset;

			}while(length>start);
			out.flush();

			out.close();
			//再读取远端返回的响应
			in = new DataInputStream(remoteConn.getInputStream());
			byte[] array=new byte[4096];
			int count=-1;
			ByteArrayOutputStream barray=new ByteArrayOutputStream();
			// Collects the whole response in 4096-byte reads until end of stream.
			while(-1!=(count=in.read(array)))
			{
		      barray.write(array,0,count);
			}
			byte[] data=barray.toByteArray();
			if( new String(data).indexOf("Flux Limit") > -1)
				throw new Exception("Flux Limit");
			else if( new String(data).indexOf("Stress Limit") > -1)
				throw new Exception("Stress Limit");
			else if( new String(data).indexOf("App Stopped") > -1)
				throw new Exception("App Stopped");
                        barray.close();
			spackMsg = new SpackMessage(data); //收到响应后，解包==>填充响应的请求
			
			// Unpacks the response bytes; the list returned below is taken from this parsed
			// SpackMessage.
			spackMsg.tranparse();
			
		}
		catch( IOException ex )
		{
			throw ex;
		}
		finally
		{
			if( null != out )
			{
				try { out.flush();out.close(); } catch(IOException ex1){ logger.warn("关闭流异常", ex1); }

				out = null;
			}

			if( null != in )
			{
				try { in.close(); } catch(IOException ex2){ logger.warn("关闭流异常", ex2); }

				in = null;
			}

			if( null != remoteConn )
			{
				remoteConn.disconnect();
				remoteConn = null;
			}

		}

		return spackMsg.getMsgList();
	}

	/**
	 * Builds an ID from 12 characters of sender ID, the current epoch milliseconds, then a counter
	 * padded to at least seven digits. Example: the ASCII code "APP1" (4 bytes) gives eight spaces
	 * plus "APP1", then the millisecond value, then "0000042" for count 42. Longer codes are cut
	 * to their first 12 characters.
	 */
	protected String createMsgID(String appCode)
	{
		StringBuffer strBuf = new StringBuffer(32);
		int len = appCode.getBytes().length;
		if( len > MAX_APP_CODE )
		{
			strBuf.append(appCode.substring(0, MAX_APP_CODE));
		}
		else
		{
			// 左侧补空格至固定长度
			for( int i = 0; i < MAX_APP_CODE - len; i++ )
				strBuf.append(" ");
			strBuf.append(appCode);
		}

		strBuf.append(System.currentTimeMillis());
		String countStr = new DecimalFormat("0000000").format(CycleCounter.getNextCount());
		strBuf.append(countStr);
		return strBuf.toString();
	}


	/**
	 * Prints and consumes one counter value, advancing the shared sequence that createMsgID draws
	 * from.
	 */
	public static void testCodeGenerator()
	{
		System.out.println(CycleCounter.getNextCount());
	}

	/**
	 * 为了保证同一毫秒内生成的消息编码唯一性，生成一个循环的长整型数
	 */
	private static class CycleCounter
	{
		/**
		 * Shared by every instance in the JVM and guarded by innerLock.
		 */
		private static long count = 0L;

		private static Object innerLock = new Object();

		static long getNextCount()
		{
			synchronized(innerLock)
			{
				// Post-increment under the lock gives each caller a distinct value; the modulo
				// wraps results into 0 to 99999999.
				return (count++)%100000000;
			}

		}
	}


}
