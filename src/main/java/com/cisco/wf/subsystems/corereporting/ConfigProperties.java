/*
 * Adapts the shared configuration-properties class for this subsystem. It keeps its own reference
 * to the observable source so observers can be added or removed directly, and it routes the base
 * class's diagnostic messages into a subsystem log once one has been set.
 */
package com.cisco.wf.subsystems.corereporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.ObservableProperties;
import com.cisco.util.PropertiesObserver;

import java.util.Properties;

public class ConfigProperties extends com.cisco.util.ConfigProperties 
        implements Constants, LogLevels
{
    /**
     * Stays null until setLog is called, and until then log discards every message.
     */
    private Log log = null;

    private ObservableProperties properties;

    public ConfigProperties(
        ObservableProperties properties, 
        Properties defaultProperties)
    {
        super(properties, defaultProperties);
        // Holds the same ObservableProperties object given to the superclass, so observers
        // registered here watch the values the superclass reads.
        this.properties = properties;
    }

    public void addObserver(PropertiesObserver observer) 
            throws MonitoringNotSupportedException
    {
        properties.addObserver(observer);
    }

    public void removeObserver(PropertiesObserver observer)
    {
        properties.removeObserver(observer);
    }      
    
    public void setLog( Log newLog )
    {
        this.log = newLog;
    }

    /**
     * Every message goes out at DEBUG level whatever its cause, with the throwable attached only
     * when one is given.
     */
    protected void log(Object source, String message, Throwable throwable)
    {
        if( log != null )
        {
            if(throwable == null)
            {
                log.debug(DEBUG, message);
            }
            else
            {
                log.debug(DEBUG, message, throwable);
            }
        }        
    }
}
