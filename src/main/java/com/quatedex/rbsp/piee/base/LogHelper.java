/*
 * Lazily configures log4j with BasicConfigurator on first request and hands out one shared logger
 * named after this class.
 */
package com.quatedex.rbsp.piee.base;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class LogHelper {
     private static Logger logger = null;
	
	private static void init()
	{
		BasicConfigurator.configure();
		logger = Logger.getLogger( LogHelper.class );
	}
	
	public static Logger getLogger()
	{
		if( null == logger )
			init();
		return logger;
	}
}
