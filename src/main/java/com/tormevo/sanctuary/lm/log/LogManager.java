/*
 * Keeps one process-wide registry that maps each log descriptor to its FileLogger and creates
 * loggers on demand for the two known log ids. The static getOrCreateLogger is the only entry
 * point. It is synchronized so concurrent callers share a single logger per descriptor, and it
 * relies on LogDescriptor equality to find one created earlier.
 */
package com.tormevo.sanctuary.lm.log;

import java.io.File;
import java.util.HashMap;

public class LogManager
{
	/**
	 * Keys are LogDescriptor objects and values are FileLogger objects. Only getOrCreateLogger
	 * reaches this map, and it does so under its class lock.
	 */
	private HashMap loggers = new HashMap (2);
	private static LogManager instance;
	
	public static final int     LICENSE_LOG_ID      = 1;
	public static final String  LICENSE_LOG_NAME    = "License Manager Loader Log";
	public static final String  LICENSE_LOG_FILE    = "sanct.log";
	public static final int     REGISTRATION_LOG_ID      = 2;
    public static final String  REGISTRATION_LOG_NAME    = "Registration Wizard Log";
    public static final String  REGISTRATION_LOG_FILE    = "regwizard.log";
	
	private LogManager ()
	{
	}
	
	private static synchronized LogManager getInstance()
	{
		if (instance == null)
			instance = new LogManager ();
		
		return (instance);
	}
	
	private void    register (LogDescriptor descriptor, FileLogger logger)
	{
		if (logger == null)
			return;

        loggers.put (descriptor, logger);
	}
	
	private FileLogger  lookup   (LogDescriptor descriptor)
	{
		return (FileLogger)loggers.get (descriptor);
	}

    /**
     * Returns null when the user.home property is unset or empty.
     */
    public static File  getHomeDirectory ()
    {
        String home = System.getProperty ("user.home");
        File result = null;
        if (home != null && !home.equals(""))
            result = new File (home);
        
        return result;
    }

    public static synchronized FileLogger   getOrCreateLogger (LogDescriptor descriptor)
    {
        FileLogger result = null;

        if (descriptor == null)
            return null;

        final LogManager manager   = getInstance ();
        
        result = manager.lookup (descriptor);
        
        if (result == null)
        {
            // Any id other than the license or registration id leaves the result null, so callers
            // must handle a missing logger.
            switch (descriptor.getId())
            {
                case LICENSE_LOG_ID:
                {
                    result = new FileLogger (descriptor);
                    manager.register (descriptor, result);
                    break;
                }
                case REGISTRATION_LOG_ID:
                {
                    result = new FileLogger (descriptor);
                    manager.register (descriptor, result);
                    break;
                }
                default: break;
            }
        }
        
        return (result);
    }
}
