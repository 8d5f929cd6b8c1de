package com.cisco.wf.steps.ivr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class DaysConnectionData implements Serializable {

	private static final long serialVersionUID = -5835197757158450458L;

    /**
     * The Label of group
     */
	private String label;
	
	/**
	 * The vector contains the days as Integer values
	 */
    private Vector days = null;
    
    /**
     * Initial capacity of the days storage
     */
    final static int INITIAL_DAYS_VECTOR_SIZE = 3;
    
    /**
     * The current version of object
     */
    private static final int CURRENT_VERSION = 1;
    
    /**
     * Constructor
     * @param label - name of entity
     */
    public DaysConnectionData(String label) {
    	this.label = label;
    	this.days = new Vector(INITIAL_DAYS_VECTOR_SIZE);
    }

    public void setLabel(String label) {
    	this.label = label;
    }
    
    public String getLabel() {
    	return label;
    }

    // a day is only added once
    public void addDay(int aDay)
    {
        Integer dayInt = Integer.valueOf(aDay);

        // Vector.indexOf compares with equals, so a day already stored by value is not added
        // again.
        if (days.indexOf(dayInt) == -1)
        {
            days.addElement(dayInt);
        }
    }
    
    public int getDay(int index)
    {
        // An index outside 0..numberOfDays()-1 throws ArrayIndexOutOfBoundsException.
        return ((Integer)days.elementAt(index)).intValue();
    }
        
    /**
     * Returns the stored vector itself, so elements added through it skip the duplicate check in
     * addDay.
     */
    public Vector getDays() {
    		return days;
    }
        
        

    public boolean removeDay(int aDay)
    {
        Integer dayInt = Integer.valueOf(aDay);
        // Because addDay keeps days unique, at most one element is removed. Returns false if the
        // day is absent.
        return days.removeElement(dayInt);
    }

    public boolean isDay(int day)
    {
        Integer dayInt = Integer.valueOf(day);

        if (days.indexOf(dayInt) == -1)
        {
            return false;
        }

        return true;
    }
    
    public int numberOfDays()
    {
    		return days.size();
    }

     
    /**
     * Reads a version of object from a passed stream
     * @param in data input stream to read from
     * @exception IOException IO error occurred
     * @exception ClassNotFoundException class of a serialized object not found
     */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version number comes first in the stream, ahead of label and days, so it must be
        // read before any field.
        int objectVersion = in.readInt ();
        if (objectVersion == this.getVersionID ()) {
            readObjectCurrentVersion (in);
        } else {
            // Any version other than the current one comes here. Version 1 is read like the
            // current layout, and any other version reads no fields, so label and days stay null.
            readObjectIncompatibleVersion (objectVersion, in);
        }
    }

    /**
     * Writes version of object into a passed stream
     * @param out data output stream to write into
     * @exception IOException IO error occurred
     */
    private void writeObject (ObjectOutputStream out) throws IOException 
    {
        int version = this.getVersionID ();
        out.writeInt (version);
        writeObjectCurrentVersion (out);
    }


    /**
     * Reads a part of object with actual version from a passed stream
     * @param in passed stream to read from
     * @exception IOException IO error occurred
     * @exception ClassNotFoundException class of a serialized object not found
     */
    private void readObjectCurrentVersion (ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
        label = (String) in.readObject();
        days = (Vector) in.readObject();
    }

    /**
     * Writes part of object with actual version into a passed stream
     * @param out passed stream to write into
     * @exception IOException IO error occurred
     */
    private void writeObjectCurrentVersion (ObjectOutputStream out) throws IOException 
    {
        out.writeObject(label);
        // This order (label, then days) must match the read order in readObjectCurrentVersion.
        out.writeObject(days);
    }

    /**
     * Reads a part of object with incompatible version from a passed stream
     * @param version object's version
     * @param in data input stream to read from
     * @exception IOException IO error occurred
     * @exception ClassNotFoundException class of a serialized object not found
     */
    private void readObjectIncompatibleVersion (int version, ObjectInputStream in) throws IOException, ClassNotFoundException {
        switch (version) {
            case 1:
                readObjectCurrentVersion (in);
                break;
            default:
        }
    }

    /**
     * Returns the current version of object
     * @return current version of object
     */
    private int getVersionID () {
        return CURRENT_VERSION;
    }

}
