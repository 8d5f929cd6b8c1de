/*
 * Builds the code 3 ESD event for a deleted ESD. It passes the top-level list and the MRDs to
 * delete on to EsdEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.ESD;

import java.util.Hashtable;

public class EsdDeletedEvent extends EsdEvent {
    public EsdDeletedEvent(ESD src, String[] topELList, Hashtable mrdToBeDeleted ) {
    	super(src, 3, topELList, mrdToBeDeleted);
    }
    
}
