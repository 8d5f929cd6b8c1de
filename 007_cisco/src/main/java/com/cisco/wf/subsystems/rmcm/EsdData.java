package com.cisco.wf.subsystems.rmcm;

import com.cisco.wf.admin.iaq.EsdResourceInfo;
import com.cisco.wf.admin.iaq.EventServiceDeskData;

/**
 * An simple object to hold the EventServiceDeskData and
 * esdResourceInfo
 */
public class EsdData {
    
    /** object that holds all of the csq data */
    private EventServiceDeskData csqData;
    /** this object holds the resource info for this csq */
    private EsdResourceInfo csqInfo;
    
    /**
     * constructor for EsdData
     * @param csqData the object which holds information from 
     * the admin data base regarding a csq
     * @param csqInfo the object which holds informatio about the 
     * resource
     */
    public EsdData ( EventServiceDeskData csqData, EsdResourceInfo csqInfo) {
        // Both values are stored as given, null included; with no setters the pair is fixed after
        // construction.
        this.csqData = csqData;
        this.csqInfo = csqInfo;
    } 
    
    /**
     * return all the csqData
     * @return the csqData
     */    
    public EventServiceDeskData getCSQData() {
        // Returns the held reference, so changes made through it are seen by every holder of this
        // EsdData.
        return csqData;
    }
    
    /**
     * return all the csqInfo
     * @return the csqInfo
     */    
    public EsdResourceInfo  getCSQInfo() {
        return csqInfo;
    }


}
