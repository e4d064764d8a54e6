/*
 * Mirrors LicenseLogger for the registration log: it lazily fetches the FileLogger that LogManager
 * caches for REGISTRATION_LOG and forwards each message only while that logger is open. Opening
 * goes through openAndRotate instead of a plain open. The empty message used by the exception
 * helpers comes from LicenseLogger.
 */
package com.tormevo.sanctuary.lm.log;

public class RegistrationLogger
{
    public static   final LogDescriptor REGISTRATION_LOG        = new LogDescriptor (
                                  LogManager.REGISTRATION_LOG_ID,
                                  LogManager.REGISTRATION_LOG_NAME,
                                  LogManager.REGISTRATION_LOG_FILE);

    /**
     * Cached after the first successful lookup. Any descriptor equal to REGISTRATION_LOG resolves
     * to this same FileLogger through LogManager.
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
	 * Routes to writeError with an empty message, whereas error(Exception) goes to
	 * writeErrorWithTrace.
	 */
	public static void  errorWithoutTrace          (Exception e)
	{
		error (LicenseLogger.EMPTY, e);
	}

	public static void  error          (String message, Exception e)
	{
		FileLogger log = getLogger ();
		if (log != null && log.isOpen())
			log.writeError (message, e);
	}
	
	public static void  error          (Exception e)
	{
		errorWithTrace (LicenseLogger.EMPTY, e);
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
	 * Opens through openWithRotation only if the log is currently closed. Returns false when no
	 * logger exists or it is already open.
	 */
	public static boolean   openAndRotate   ()
	{
		FileLogger log = getLogger ();
		if (log != null && !log.isOpen())
			return (log.openWithRotation ());
		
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
			logger = LogManager.getOrCreateLogger (REGISTRATION_LOG);
		
		return logger;
	}
}
