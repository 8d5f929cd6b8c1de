package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * Informs that service has been initiated for a contact.
 */
public class ContactServiceInitiatedEvent extends ContactEvent {
    /**
     * appId and esdId stay -1 when they cannot be found.
     */
    protected Object  rsrc;
    protected int     appId  = -1;
    protected int     esdId  = -1;

    /**
     * @param src   source of the event.
     * @param rsrc resource to which service is initiated for this contact
     */
    public ContactServiceInitiatedEvent(Contact src, Object rsrc,int acmiCallType,Date time) {
        // Passes no call event data.
        this(src,rsrc,acmiCallType, time, null);
    }
    public ContactServiceInitiatedEvent(Contact src, Object rsrc,int acmiCallType,Date time, CallEventData cedData) {
        super(src, 13, acmiCallType, time,cedData);
        this.rsrc = rsrc;

        // esdId is filled only for a Queuable contact with a selected ESD; getCSQId returns it.
        if (src instanceof com.cisco.wf.subsystems.rmcm.Queuable) {
            ESD esd = ((com.cisco.wf.subsystems.rmcm.Queuable)src).getSelectedEsd();
            if (esd != null) {
            	    esdId = esd.getID();
            }
        }
        // appId is read only when both the app contact and its application exist.
        com.cisco.contact.Contact appct = src.getAppContact();
        if (appct != null) {
            com.cisco.app.Application app = appct.getApplication();
            if (app != null) {
                 appId = app.getCfg().getId();
            }
        }
    }

    // Get the resource that the contact is serviced to.
    public Object getResource() { return rsrc; }

    //Get the Appplication Id of the Contact
    public int getAppId() { return appId; }
    
  //Get the CSQ Id of the Contact
    public int getCSQId() { return esdId; }  
}
