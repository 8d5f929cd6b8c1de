/*
 * Keeps real-time talk and hold durations for contacts by reacting to held and talking events.
 * Each synchronized handler works out a resource ID and an ICD contact ID from the event, drops
 * events it does not handle, and then updates state at two levels. The first is the contact's
 * ContactIAQStats, which holds its set of talking resources and its talk timers. The second is the
 * ContactConnected entry in the resource's ResourceIAQStats, which holds that resource's own
 * talking/held flags and durations. contactTalking forwards outbound events to
 * outboundContactTalking; outbound handlers read contact stats from CampaignIAQStats, while all
 * handlers share resourceIAQTable.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Hashtable;

public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
    private static Log rtdmLog = Log.getLog("ICD_RTDM");
    
    /**
     * Resource stats keyed by the resource ID string (rsrcStr). The handlers call
     * getContactConnected on the lookup result directly, so a resource with no entry raises an
     * exception that the handler's catch logs.
     */
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * Contact stats keyed by Integer ICD contact ID, used only by contactTalking; the outbound
     * handlers declare a local of the same name that shadows this field.
     */
    private Hashtable contactIAQTable  = new Hashtable();

    /**
     * Ends one resource's talking on an outbound contact. When no talking resource remains it
     * closes the contact's talk interval, then marks that resource's connection as held.
     */
    public synchronized void outboundContactHeld(ContactEvent ev)
    {
        try {
        long               currentTime;
        String             rsrcStr;
        Contact            c;
        int                contactId;
        int                contactType;
        boolean            isRsrcCTIPort;
        ResourceIAQStats   rIAQStats;
        ContactConnected   cc;
        ContactHeldEvent   chEv;
        
        // Event timestamp, so every duration below is measured between event times.
        currentTime = ev.getTime().getTime();
        
        chEv        = (ContactHeldEvent) ev;
        c           = chEv.getContact();
        contactType = chEv.getContactType();
        
        contactId   = c.getICDContactID();
        isRsrcCTIPort = isResourceCTIPort(ev);
        // A CTI port event carries its resource as a String, and any other event carries a
        // Resource whose ID is used. Either way rsrcStr is the key for resourceIAQTable and for
        // the contact's talking-resource set.
        rsrcStr= isRsrcCTIPort 
        ? (String) chEv.getResource() 
        : ((Resource) chEv.getResource()).getID();


            // The cast expects an rmcm CallContact; any other contact type ends in the catch. Only
            // outbound call type 17 goes on, and all other types are logged and ignored.
            com.cisco.wf.subsystems.rmcm.CallContact cct= (com.cisco.wf.subsystems.rmcm.CallContact)c; 
            int acmiContactType= cct.getOutboundCallType();
            if (acmiContactType != 17)
            {
                rtdmLog.debug("Ignoring outboundContactHeld"
                                   + "- contact: " + contactId
                                   + ", Contact Type:" + getContactClass(contactType)
                                   + ", Resource: " + rsrcStr
                                   + " because contact call type is not applicable"
                     );
                return;
            }


        rtdmLog.debug("outboundContactHeld"
                           + " - contact: " + contactId
                           + ", resource: " + rsrcStr
                           + " Contact Type:" + getContactClass(ev.getContactType())
                  );

            // Outbound contacts are looked up in the campaign's table, which shadows the field for
            // the rest of this method.
            Hashtable contactIAQTable= CampaignIAQStats.getContactIAQTable();
        if (isRsrcCTIPort)
        {
            rtdmLog.debug("Ignoring outboundContactHeld"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(chEv.getContactType())
                               + " because resource is a CTI port"
                         );
            return;
        }

        Resource r = (Resource) chEv.getResource();
        // Only contact type 0 is handled here.
        if(chEv.getContactType() != 0)
        {
            rtdmLog.debug("Ignoring outboundContactHeld"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact type is not applicable"
                         );
            return;
        }
        
        ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
        if (cIAQStats == null)
        {
            rtdmLog.debug("Ignoring outboundContactHeld"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact is not in table"
                         );
            return;
        }

        // Talk time ends when the last talking resource goes on hold
        if (cIAQStats.removeTalkingResource(rsrcStr) && cIAQStats.isTalkingResourcesEmpty())
       {
           // Contact-level talk time runs from when the first resource started talking until the
           // last one is held. Example: A talks at 1000 and sets lastTalkTime=1000, B talks at
           // 3000, A held at 5000 leaves B talking so nothing is added, B held at 8000 empties the
           // set and adds 8000-1000=7000.
           long timeElapsed =  currentTime - cIAQStats.getLastTalkTime();
           // A contact flagged as transferred or conferenced to an RP always gets inbound talk
           // time. For any other contact, an ESD handling value other than -1 or a non-null
           // handling agent means inbound, and anything else means outbound.
           if ((cIAQStats.getIsTranfToRPContact() == false) && (cIAQStats.getIsConfToRPContact() == false))
           {
               // Inbound talk time when an ESD or an agent handles the contact, outbound talk time otherwise
               if ((cIAQStats.getEsdHandling() != -1) || (cIAQStats.getAgentHandling() != null))
               {            		
            	   cIAQStats.increaseTalkDuration(timeElapsed);				                           
            	   rtdmLog.debug(XDEBUG, "outboundContactHeld -- contact: " + contactId + " increasing IB talk time by: " + timeElapsed);           
               }
               else
               {
            	   cIAQStats.increaseOutboundTalkDuration(timeElapsed);				                           
            	   rtdmLog.debug(XDEBUG, "outboundContactHeld -- contact: " + contactId + " increasing OB talk time by: " + timeElapsed);           
               }
           }
           else
           {
            	   cIAQStats.increaseTalkDuration(timeElapsed);				                           
            	   rtdmLog.debug(XDEBUG, "outboundContactHeld -- contact: " + contactId + " increasing IB talk time by: " + timeElapsed);           
           }
        }

        // Get this resource's stats and update the data recorded for this contact.
        rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);
        // Resource-level bookkeeping is separate from the contact-level interval above, and it
        // runs even when other resources are still talking.
        cc = rIAQStats.getContactConnected(contactId);
        if (cc != null)
        {
            // The resource's own talk time grows only if it was talking, e.g. last talked 2000 and
            // held at 5000 adds 3000. The hold start is then recorded for the next talking event.
            if (cc.getIsTalking()) cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
            cc.setLastTimeHeld(currentTime);
            cc.setIsTalking(false);
            cc.setIsHeld(true);
        }


        }
        catch (Exception e)
        {
            // Failures are logged at debug level only; updates made before the exception stay in
            // place and nothing is rethrown.
            rtdmLog.debug("outboundContactHeld - exception while processing event", e);
        }


    }

    /**
     * Handles a resource starting or resuming talk on a non-outbound contact. It opens the
     * contact's talk interval when it is the first talker, and closes the resource's hold
     * interval.
     */
    @Override
    public synchronized void contactTalking(ContactEvent ev)
    {
        // This check runs outside the try block, so an exception from it reaches the caller;
        // outbound events never reach the code below.
        if (isOBContactEvent(ev))
        {
            outboundContactTalking(ev);
            return;
        }

        try {
        long               currentTime;
        String             rsrcStr;
        Contact            c;
        int                contactId;
        boolean            isRsrcCTIPort;
        ResourceIAQStats   rIAQStats;
        ContactConnected   cc;
        ContactTalkingEvent ctEv;
        
        currentTime = ev.getTime().getTime();
        
        ctEv   = (ContactTalkingEvent) ev;
        c      = ctEv.getContact();
        contactId = c.getICDContactID();
        isRsrcCTIPort = isResourceCTIPort(ev);
        rsrcStr= isRsrcCTIPort 
        ? (String) ctEv.getResource() 
        : ((Resource) ctEv.getResource()).getID();

        rtdmLog.debug("contactTalking"
                           + " - contact: " + contactId
                           + ", resource: " + rsrcStr
                           + " Contact Type:" + getContactClass(ev.getContactType())
                  );
        
        // CTI ports are excluded after rsrcStr is derived, so the log can name the port.
        if (isResourceCTIPort(ev)) 
        {
            rtdmLog.debug("Ignoring contactTalking"
                + " - contact: " + contactId
                + ", resource: " + rsrcStr
                + " Contact Type:" + getContactClass(ctEv.getContactType())
                + " because resource is a CTI port"
         );
            return;
        }

        Resource r = (Resource) ctEv.getResource();
        // Only contact type 0 is handled.
        if(ctEv.getContactType() != 0)
        {
            rtdmLog.debug("Ignoring contactTalking"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact type is not applicable"
                         );
            return;
        }
        
        ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
        if (cIAQStats == null)
        {
            rtdmLog.debug("Ignoring contactTalking"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact is not in table"
                         );
            return;
        }

        // A consult contact conferenced to this resource gets the event instead
        Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
        // When a consult contact conferenced to this resource is found, a new event for that
        // contact is built and fed back through this method. The original contact's stats are left
        // untouched. The synchronized lock is reentrant, so the nested call does not block.
        if (consultCt != null)
        {
            rtdmLog.debug("Manually posting contactTalking - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
            ContactTalkingEvent newEv = new ContactTalkingEvent(consultCt, r, ctEv.getContactType());
            contactTalking(newEv);
            return;
        }
        
        // The resource is already talking on this contact: ignore the repeated event.
        if (cIAQStats.isTalkingResource(rsrcStr))
        {
            rtdmLog.debug("contactTalking event being ignored by ICD_RTDM");
            return;
        }

        // Talk time starts only when the set is empty, so a second resource joining does not move
        // lastTalkTime.
        if (cIAQStats.isTalkingResourcesEmpty())
        {
            // The first resource talking represents start of talk time
            cIAQStats.setLastTalkTime(currentTime);
        }
            
        // Added after the empty check so that check sees the set as it was before this resource
        // joined.
        cIAQStats.addTalkingResource(rsrcStr);

        // Get this resource's stats and update the data recorded for this contact.
        rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);
        // A null ContactConnected means the resource has no record of this contact, so only the
        // contact-level set is updated.
        cc = rIAQStats.getContactConnected(contactId);
        if (cc != null)
        {
            // Hold time grows only if the resource was held, e.g. held at 5000 and talking at 9000
            // adds 4000, before the talk start is reset.
            if (cc.getIsHeld()) cc.increaseHoldDuration(currentTime - cc.getLastTimeHeld());
            cc.setLastTimeTalked(currentTime);
            cc.setIsHeld(false);
            cc.setIsTalking(true);
        }
        }
        catch (Exception e)
        {
            rtdmLog.debug("contactTalking - exception while processing event", e);
        }
        
    }

    /**
     * Outbound version of contactTalking. It filters by outbound call type, reads stats from the
     * campaign table, and has no consult-contact redirection. It is reached by delegation from
     * contactTalking and can also be called directly.
     */
    public synchronized void outboundContactTalking(ContactEvent ev)
    {
        try {
        long               currentTime;
        String             rsrcStr;
        Contact            c;
        int                contactId;
        int                contactType;
        boolean            isRsrcCTIPort;
        ResourceIAQStats   rIAQStats;
        ContactConnected   cc;
        ContactTalkingEvent ctEv;
        
        currentTime = ev.getTime().getTime();
        
        ctEv   = (ContactTalkingEvent) ev;
        c      = ctEv.getContact();
        contactId = c.getICDContactID();
        contactType= ctEv.getContactType();
        isRsrcCTIPort = isResourceCTIPort(ev);
        rsrcStr= isRsrcCTIPort 
        ? (String) ctEv.getResource() 
        : ((Resource) ctEv.getResource()).getID();


            com.cisco.wf.subsystems.rmcm.CallContact cct= (com.cisco.wf.subsystems.rmcm.CallContact)c; 
            int acmiContactType= cct.getOutboundCallType();
            // Only outbound call type 17 is tracked; a contact that is not an rmcm CallContact
            // fails the cast above and ends in the catch.
            if (acmiContactType != 17)
            {
                rtdmLog.debug("Ignoring OutboundContactTalking"
                                   + "- contact: " + contactId
                                   + ", Contact Type:" + getContactClass(contactType)
                                   + ", Resource: " + rsrcStr
                                   + " because contact acmi type is not applicable"
                     );
                return;
            }       

        
        rtdmLog.debug("outboundContactTalking"
                           + " - contact: " + contactId
                           + ", resource: " + rsrcStr
                           + " Contact Type:" + getContactClass(ev.getContactType())
                  );

            // Campaign table for outbound contacts; it shadows the field below.
            Hashtable contactIAQTable= CampaignIAQStats.getContactIAQTable();
        if (isResourceCTIPort(ev))
        {
            rtdmLog.debug("Ignoring outboundContactTalking"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ctEv.getContactType())
                               + " because resource is a CTI port"
                         );
            return;
        }

        Resource r = (Resource) ctEv.getResource();
        // Only contact type 0 is handled.
        if(ctEv.getContactType() != 0)
        {
            rtdmLog.debug("Ignoring outboundContactTalking"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact type is not applicable"
                         );
            return;
        }
        
        ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
        if (cIAQStats == null)
        {
            rtdmLog.debug("Ignoring outboundContactTalking"
                               + " - contact: " + contactId
                               + ", resource: " + rsrcStr
                               + " Contact Type:" + getContactClass(ev.getContactType())
                               + " because contact is not in table"
                         );
            return;
        }

        // The resource is already talking on this contact: ignore the repeated event.
        if (cIAQStats.isTalkingResource(rsrcStr))
        {
            rtdmLog.debug("outboundContactTalking event being ignored by ICD_RTDM");
            return;
        }

        //is the resource an outbound conferenced RP, and is it the first rp to converse with the customer to begin talk time
        if (cIAQStats.isTalkingResourcesEmpty())
        {
            // A resource for which isOutboundConfRPc2 holds starts a separate timer as well as the
            // contact's main talk timer.
            if(cIAQStats.isOutboundConfRPc2(rsrcStr) == true)
            {
            	// When the first talker satisfies isOutboundConfRPc2, a second timer starts at the
            	// same event time as the main talk timer. If such a resource joins while others
            	// are already talking, neither timer is set.
            	cIAQStats.setOBConfRPc2lastTalkTime(currentTime);    // The first resource talking represents start of talk time
            	cIAQStats.setLastTalkTime(currentTime);
            }
            else
            	cIAQStats.setLastTalkTime(currentTime);    // The first resource talking represents start of talk time
        }
            
        // Added after the empty check so the first-talker test sees the set without this resource.
        cIAQStats.addTalkingResource(rsrcStr);

        // Get this resource's stats and update the data recorded for this contact.
        rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);
        cc = rIAQStats.getContactConnected(contactId);
        if (cc != null)
        {
            // The resource's own hold time is closed out at this event's time before it is marked
            // talking.
            if (cc.getIsHeld()) cc.increaseHoldDuration(currentTime - cc.getLastTimeHeld());
            cc.setLastTimeTalked(currentTime);
            cc.setIsHeld(false);
            cc.setIsTalking(true);
        }
        }
        catch (Exception e)
        {
            // Errors are only logged at debug level, and changes made before the failure are kept.
            rtdmLog.debug("outboundContactTalking - exception while processing event", e);
        }
        
    }


    
}
