/*
 * Accepts a message only if dom4j can parse it as an XML document. A DocumentException yields
 * false. A SAXException from setting the reader features propagates to the caller.
 */
package com.quatedex.rbsp.piee.task;

import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 请求、响应任务报文的格式校验：报文须为格式良好的XML文档
 */
public class MessageFormatChecker {
  public boolean check( String message , String taskType ) throws SAXException {
    SAXReader read = new SAXReader();
    // 不解析外部实体和外部DTD
    read.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    read.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    read.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
    try {
      read.read( new StringReader( message ) );
      return true;
    }
    catch ( DocumentException e ) {
      return false;
    }
  }
}
