/*
 * Moves raw bytes over caller-supplied streams: recieveByte drains the input stream to its end,
 * and SendByte writes a whole array to the output. Streams come from the two-argument constructor
 * or the setters and must be set before the matching call.
 */
package com.quatedex.rbsp.piee.base;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendRec {
	public SendRec() {
    }
    private InputStream  input=null;
    private OutputStream output=null;

    /**
      *构造方法
     */
    public SendRec(InputStream input, OutputStream output) {
        this.input=input;
        this.output=output;
    }

    /**
    *设置输入流
    */
    public void setInputStream(InputStream input)
    {
         this.input=input;
    }

    /**
    *设置输出流
    */
    public void setOutputStream(OutputStream output)
    {
         this.output=output;
    }
    /**
      *　接收字节
      */
    public byte[] recieveByte() throws java.io.IOException
    {
        byte[] recieve=null;

	ByteArrayOutputStream barray=new ByteArrayOutputStream();
            DataInputStream dataInput = new DataInputStream(input);

            byte[] buffer = new byte[100];
            int ch;
            
           
            // Reads in 100-byte chunks and returns only at end of stream; an empty stream yields
            // an empty array.
            while ((ch = dataInput.read(buffer, 0, 100)) != -1)
            { 
	      barray.write(buffer,0,ch);	
            }
           
	recieve=barray.toByteArray();
	barray.close();
        return recieve;

    }
    /**
     * 发送二进制字节包
     * @param btSend
     * @return
     */
    public boolean SendByte(byte[] btSend)
    {
        // Returns false for a null array or any IOException, which is logged; returns true once
        // the bytes are written and flushed.
        boolean blSend = false;
        try
        {
         if (btSend == null)
             return blSend;

            DataOutputStream dataOut = new DataOutputStream(output);
            dataOut.write(btSend);
            dataOut.flush();
            blSend = true;
        }
        catch (IOException ex)
        {
			LogHelper.getLogger().error("发送数据出错！出错信息："+ex.toString());
            blSend = false;
        }
        return blSend;
    }

    public void Close()
    {
        try
        {
            // Closes input before output; a failure is logged rather than thrown.
            input.close();
            output.close();
        }
        catch(Exception ex)
        {
			LogHelper.getLogger().error("关闭输入、输出流出错! 出错信息:" + ex.toString());
        }
    }

}
