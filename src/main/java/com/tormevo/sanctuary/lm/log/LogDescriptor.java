/*
 * Identifies a log by id, display name and file name, and serves as the key under which LogManager
 * caches each FileLogger.
 */
package com.tormevo.sanctuary.lm.log;

public class LogDescriptor
{
	private String      name;
	private String      fileName;
	private int         id;
	/**
	 * Stays -1 when the name or file name is null. Otherwise it is the id plus both string hash
	 * codes, computed once because the fields are set only by the constructor.
	 */
	private int         hash = -1;
	
    public LogDescriptor (int id, String name, String fileName)
    {
        initialize (id, name, fileName);
    }

    private void    initialize (int id, String name, String fileName)
    {
        this.id         = id;
    	this.name       = name;
    	this.fileName   = fileName;

        if (this.name != null && this.fileName != null)
            this.hash = this.id + this.name.hashCode() + this.fileName.hashCode();
    }
    
    public int    getId   ()
    {
        return (id);
    }

    public String   getName ()
    {
        return (this.name);
    }

    public String   getFileName ()
    {
        return (this.fileName);
    }

    public int  hashCode()
    {
        return this.hash;
    }

    /**
     * Descriptors with a null name or file name on either side compare unequal. Otherwise all
     * three fields must match, which keeps equal descriptors on the same hash.
     */
    public boolean  equals  (Object other)
    {
        if (other == null)
            return (false);

        if (other instanceof LogDescriptor)
        {
            LogDescriptor descriptor = (LogDescriptor) other;

            // check validity
            if (descriptor.name == null || descriptor.fileName == null ||
                this.name == null || this.fileName == null)
                return false;

            // check descriptor equality
            return (descriptor.id == this.id &&
                    descriptor.name.equals (this.name) && descriptor.fileName.equals (this.fileName));
        }

        return (false);
    }
}
