package com.quatedex.rbsp.piee.base;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class LogHelper {
     private static Logger logger = null;
	
	private static void init()
	{
		BasicConfigurator.configure();
		logger = Logger.getLogger( logHelperClass == null
										? (logHelperClass = loadClass("com.quatedex.rbsp.piee.base.LogHelper"))
										: logHelperClass);
	}
	
	public static Logger getLogger()
	{
		if( null == logger )
			init();
		return logger;
	}
	
    static Class loadClass(String className) {
        try {
            return Class.forName(className );
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class logHelperClass;
}
