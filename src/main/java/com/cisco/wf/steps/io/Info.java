package com.cisco.wf.steps.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Information on a file being cached. Currently, the only field is the last
 * modified time.
 */
class Info implements Serializable
{

    /**
     * Serial version UID
     */
    static final long serialVersionUID = -2233923238324450321L;

    /**
     * Version number for next Serialization
     */
    private static final int CURRENT_VERSION = 1;
    
    /**
     * Time that the file was last modified
     */
    private long lastModified;
    
    /**
     * Get the version ID. Bump this number each time a field which
     * requires a custom serialization format is added
     */
    private static int getVersionID()
    {
        return CURRENT_VERSION;
    }

    /**
     * Contructor
     */
    Info(long lastModified)
    {
        this.lastModified = lastModified;
    }

    /**
     * Bean accessor
     */
    public long getLastModified()
    {
        return lastModified;
    }
    
    /**  
     * Serialization method
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {        
        // The stream holds an int version followed by lastModified as a long. This version is an
        // int, unlike the long used by GetXMLDocValueStep.
        int version = in.readInt();
        
        if(version == getVersionID()) {
            readObjectCurrentVersion(in);
        } 
        else {
            readObjectIncompatibleVersion(version, in);
        }
    }
    
    /**
     * Serialization method
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The version must be written before the fields, because readObject reads it first to
        // choose a reader.
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Methods readObjectCurrentVersion and writeObjectCurrentVersion should
     * access all of the persistent fields defined by this object's class.
     * Fields should be written in a fixed order *and never changed*.
     */
    private void readObjectCurrentVersion (ObjectInputStream in) throws IOException, ClassNotFoundException
    {        
        // Must read in the same order and with the same types as writeObjectCurrentVersion.
        lastModified = in.readLong();
    }
    
    /**
     * Methods readObjectCurrentVersion and writeObjectCurrentVersion should 
     * access all of the persistent fields defined by this object's class. 
     * Fields should be written in a fixed order *and never changed*.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream out) 
                                            throws IOException
    {
        out.writeLong(lastModified);
    }

    
    /**  
     * Method readObjectIncompatibleVersion is called if the persisted object version
     * does not match the current version.
     */
    private void readObjectIncompatibleVersion(int Version, ObjectInputStream in)
                                                throws IOException, ClassNotFoundException
    {
        // Only version 1 is readable. Any other version fails the whole read, for example
        // "unsupported version format: 2".
        throw new IOException("unsupported version format: " + Version);
    }

}
