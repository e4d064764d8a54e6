/*
 * Keeps one append-mode text log open for writing, adds start/stop banners and timestamped
 * entries, and can move an oversized log aside before opening. A caller first calls open or
 * openWithRotation, which builds the file path from the descriptor's file name inside LogManager's
 * home directory; after that the write methods format lines through shared MessageFormat patterns
 * and flush after each one. The writer, the open flag and a single reused Date are shared by every
 * method. Writes made before a successful open, or after close, are dropped silently because the
 * writer is null.
 */
package com.tormevo.sanctuary.lm.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;

/**
 *  Writes data to a rotating text file.
 */

public class FileLogger
{
    /**
     * Supplies the file name used by open and the name shown in the start and stop banners; when
     * it is null, open always returns false.
     */
    private LogDescriptor   descriptor;
    private PrintWriter     writer;
    /**
     * One Date instance is reset to the current time before each write instead of allocating a new
     * one per entry.
     */
    private Date            date;
    private boolean         open;
    /**
     * Only openWithRotation sets this and nothing clears it, so every later open call on the same
     * logger also checks the size.
     */
    private boolean         rotate = false;
    
    final static public Boolean APPEND_MODE = true;
    
    /**
     * Size limit in bytes, compared with the existing file length before opening.
     */
    final long      MAX_SIZE       = 1048576L;   //  1MB
    final String    BACKUP_SUFFIX  = ".bak";

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final MessageFormat START_FORMAT = new MessageFormat("Acme {0} Logger started: {1}" + LINE_SEPARATOR + LINE_SEPARATOR);
    private static final MessageFormat STOP_FORMAT  = new MessageFormat(LINE_SEPARATOR + "Acme {0} Logger stopped: {1}" + LINE_SEPARATOR);
    /**
     * Entry and error lines pass the Date object itself, so MessageFormat renders it as a short
     * locale date-time, while the banners use Date.toString(); an empty level, as writeInfo
     * passes, yields "[<date>   ] msg".
     */
    private static final MessageFormat ENTRY_FORMAT = new MessageFormat("[{0}  {1} ] {2}" + LINE_SEPARATOR);
    private static final MessageFormat ERROR_FORMAT = new MessageFormat("[{0} {1}] {2} {3}" + LINE_SEPARATOR);
    
    protected FileLogger  (LogDescriptor  descriptor)
    {
        date = new Date ();
        this.descriptor = descriptor;
    }

    protected boolean openWithRotation   ()
    {
        rotate = true;
        
        return open ();
    }
    
    /**
     * Returns true only when a new writer was created; a missing descriptor or file name, a
     * missing home directory, an already-open logger or a failed FileWriter all give false without
     * throwing.
     */
    protected boolean   open            ()
    {
      	if (this.descriptor != null && this.isOpen() == false)
      	{
            final String fileName = this.descriptor.getFileName ();
            if (fileName == null)
               return (false);
            
            final File homeDir = LogManager.getHomeDirectory ();
            if (homeDir == null || !homeDir.exists ())
               return (false);
            
            // Rotation runs before the File is created, so the writer opens a fresh file under the
            // old name rather than the one just renamed.
            if (rotate)
                rotateIfTooLarge (homeDir, fileName);
            
        	final File  file = new File (homeDir, fileName);
  
            // Opens the file for appending
            try
            {
                this.writer = new PrintWriter (new BufferedWriter (new FileWriter (file, APPEND_MODE.booleanValue())));
                this.open = true;
                return (true);
            }
            catch (IOException ex)
            {
                this.open = false;
            }
      	}
      	return (false);
    }
    
    private void    rotateIfTooLarge (final File homeDir, final String logFileName)
    {
        final String backupLogFileName = logFileName + BACKUP_SUFFIX;
        final File logFile = new File (homeDir, logFileName);
        
        // File.length gives 0 for a file that does not exist, so a first run never rotates; a file
        // of exactly 1048576 bytes is rotated, while one of 1048575 is not.
        long size = logFile.length ();
        
        if (size < MAX_SIZE)
            return;
        
        final File backupLogFile = new File (homeDir, backupLogFileName);
        // Existence is captured before delete because delete returns false both when there was
        // nothing to delete and when deletion failed.
        boolean didntExist = !(backupLogFile.exists ());
        boolean deleted = backupLogFile.delete ();

        // We can't rotate if there was a backup file that couldn't be deleted. 
        // If the backup file was there but we successfully deleted it then we now can rotate
        if (didntExist || deleted)
        {
            logFile.renameTo (backupLogFile);
        }
    }
    
    /**
     * The stop banner is written only when a writer exists and the descriptor has a name, and
     * PrintWriter.close flushes it out.
     */
    public void    close ()
    {
      	//need to close the output stream, it also flushes the output buffer.
      	this.date.setTime (System.currentTimeMillis ());

  		if (this.writer != null)
  		{
            if (this.descriptor != null)
            {
                final String    name = this.descriptor.getName ();
                if (name != null)
                  this.writer.write (STOP_FORMAT.format (new Object[]{name, date.toString()}));
            }
		  	this.writer.close ();
		  	this.writer = null;
	    }
		// Cleared even when no writer existed, so a later open can try again.
		this.open = false;
    }
    
	protected boolean   isOpen ()
	{
	  	return (this.open);
	}
    
    protected void  writeStart ()
    {
        String  name = null;
        // The name is fetched inside the condition, so the banner is skipped when the logger is
        // not open or has no name.
        if (this.descriptor == null || !this.isOpen() || (name = this.descriptor.getName ()) ==  null)
            return;

    	try
    	{
            this.date.setTime (System.currentTimeMillis ());
            if (this.writer != null)
            {
                this.writer.write (START_FORMAT.format(new Object[]{name, this.date.toString()}));
                this.writer.flush ();
            }
        }
    	catch (Throwable t)
    	{
            // ignored
    	}
    }
    
    protected void   writeEntry       (String  level, String msg)
    {
    	try
    	{
            this.date.setTime (System.currentTimeMillis ());
            if (this.writer != null)
            {
                this.writer.write (ENTRY_FORMAT.format (new Object[]{this.date, level, msg}));
                this.writer.flush ();
            }
        }
    	catch (Throwable t)
    	{
            // ignored
    	}
    }
    
    protected void   writeInfo        (String  msg)
    {
        writeEntry ("", msg);
    }

    protected void   writeSuccess        (String  msg)
    {
        writeEntry ("(Success)", msg);
    }

    protected void   writeWarning     (String  msg)
    {
    	writeEntry ("(Warning)", msg);
    }
    
    /**
     * Goes through writeError(String, Exception) and so logs only the exception's toString,
     * whereas writeError(Exception) also adds the stack trace.
     */
    protected void   writeException   (Exception  e)
    {
    	writeError ("", e);
    }

    protected void   writeError          (String  msg)
    {
        writeEntry ("(Error)", msg);
    }

    protected void   writeError        (String  msg, Exception  e)
    {
    	try
    	{
            // A null exception falls back to a plain "(Error)" entry built from the message.
            if (e == null)
            {
                writeError (msg);
                return;
            }

            this.date.setTime (System.currentTimeMillis ());
            if (this.writer != null)
            {
                this.writer.write (ERROR_FORMAT.format(new Object[]{this.date, "(Error)", msg, e.toString()}));
                this.writer.flush ();
            }
        }
    	catch (Throwable t)
    	{
            // ignored
    	}
    }
    
    protected void   writeError        (Exception  e)
    {
    	writeErrorWithTrace ("", e);
    }
    
    protected void   writeErrorWithTrace (String  msg, Exception  e)
    {
        if (e == null)
        {
            writeError (msg);
            return;
        }
        
        this.date.setTime (System.currentTimeMillis ());
        if (this.writer != null)
        {
            this.writer.write (ERROR_FORMAT.format (new Object[]{this.date, "(Error)", msg, e.toString()}));
            // The stack trace goes to the same writer right after the header line, and the flush
            // follows both.
            e.printStackTrace (this.writer);
            this.writer.flush ();
        }
    }
}
