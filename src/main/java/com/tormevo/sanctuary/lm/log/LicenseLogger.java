/*
 * Routes license log messages to one shared FileLogger, which LogManager creates and caches for
 * the LICENSE_LOG descriptor. Each write method fetches that logger lazily and writes only while
 * it is open. Messages sent before open() or after stop() are dropped without error. The expected
 * call order is open(), then start() and the write methods, then stop().
 */
package com.tormevo.sanctuary.lm.log;

public class LicenseLogger
{
    public static   final LogDescriptor LICENSE_LOG        = new LogDescriptor (
                                  LogManager.LICENSE_LOG_ID,
                                  LogManager.LICENSE_LOG_NAME,
                                  LogManager.LICENSE_LOG_FILE);

    public static final String  SEPARATOR = "-----------------------------";
    public static final String  KEY_VALUE_SEPARATOR = " = ";
    public static final String  DETAILS_HEADER = "License Details:";
    public static final String  EMPTY = "";
    public static final String  SPACE = " ";
    /**
     * Cached on the first getLogger call. If LogManager returns no logger, this stays null and the
     * lookup is repeated on the next call.
     */
    private static FileLogger     logger;

	public static void  info            (String message)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeInfo (message);
	}
	
	public static void  success            (String message)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeSuccess (message);
	}
	
	public static void  error           (String message)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeError (message);
	}

	/**
	 * Passes an empty message to error(String, Exception), so the exception goes to writeError;
	 * error(Exception) instead uses writeErrorWithTrace.
	 */
	public static void  errorWithoutTrace          (Exception e)
	{
		error (EMPTY, e);
	}

	public static void  error          (String message, Exception e)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeError (message, e);
	}
	
	public static void  error          (Exception e)
	{
		errorWithTrace (EMPTY, e);
	}
	
	public static void  errorWithTrace (String message, Exception e)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
		    log.writeErrorWithTrace (message, e);
	}
	
	public static void  warning         (String message)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeWarning (message);
	}
	
	public static boolean   isEnabled       ()
	{
		FileLogger log = getLogger ();
		if (log != null)
			return (log.isOpen ());
		
		return false;
	}
	
	public static void  start           ()
	{
        FileLogger log = getLogger ();
        if (log != null && log.isOpen())
            log.writeStart ();
	}
	
	/**
	 * Returns true only when a logger exists, is currently closed and its own open() succeeds. An
	 * already open log returns false.
	 */
	public static boolean   open            ()
	{
		FileLogger log = getLogger ();
		if (log != null && !log.isOpen())
			return (log.open());
		
		return false;
	}
	
	public static void  stop            ()
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.close ();
	}
	
	private static synchronized FileLogger getLogger()
	{
		if (logger == null)
			logger = LogManager.getOrCreateLogger (LICENSE_LOG);
		
		return logger;
	}
}
