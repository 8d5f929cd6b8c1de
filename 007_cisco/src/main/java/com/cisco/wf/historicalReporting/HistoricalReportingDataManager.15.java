package com.cisco.wf.historicalReporting;

import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRContact;
import com.cisco.wf.subsystems.events.ivr.OutboundIVREvent;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRResponseEvent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;

/**
 * Listens for contact, resource and outbound events and turns them into contact call detail
 * records.
 */
public final class HistoricalReportingDataManager
implements ContactListener, RsrcListener, RmonListener, OutboundListener,
           LogLevels, LogRealTimeFailures,  OutboundIVRListener,
           Mnemonics, DataStructureMonitor
{
    // The Tracer object used for logging.
    private static Log hrdmLog = null;

    /** contact disposition in traffic-record for abandoned contacts */
    public static byte ABANDONED = 1;

    /**
     * Profile id stamped into every record this class builds.
     */
    private int profileID = 0;

    /**
     * Resource interface manager used to tell secondary extensions apart from other destination
     * numbers.
     */
    private RIMgr riMgr = RIMgr.instance();


    /**
     * This method returns the appSessionID for the given rcmcContact.
     * Falls back to the session id held by rcmcContact itself when the
     * app contact has no session.
     *
     * @param rcmcContact The Contact object whose appSessionID is to be
     * obtained.
     */
    public static long getSessionId(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
        // rcmcContact and its app contact must be non-null. The app session id wins over the id
        // held by rcmcContact; -1 is returned when neither supplies one.
        long sid = -1;
        Session s = rcmcContact.getAppContact().getSession();
        if(s == null) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getSessionId() ");
                traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
                traceStr.append("has null session.");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }
            sid = rcmcContact.getSessionId();
        } else {
            sid = s.getId();
        }
        if (sid == -1) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getSessionId() returns -1");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }

        }
        return sid;
    }

    /**
     * This method returns the seqNum for the given rcmcContact.
     * Falls back to the seqNum held by rcmcContact itself when the
     * app contact has none.
     *
     * @param rcmcContact The Contact object whose seqNum is to be
     * obtained.
     */
    public static int getSeqNum(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
       // The app contact's seqNum wins; -1 from both sources is returned unchanged to the caller.
       int seqNum = rcmcContact.getAppContact().getSeqNum();
       if(seqNum == -1) {
         if(hrdmLog.isEnabled(XDEBUG)) {
          StringBuffer traceStr = new StringBuffer(
            "HistoricalReportingDataManager:getSeqNum() ");
          traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
          traceStr.append("has seqNum=-1");
          hrdmLog.debug(XDEBUG, traceStr.toString());
         }
         seqNum = rcmcContact.getSeqNum();
       }
       if(seqNum == -1) {
          if(hrdmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer(
            "HistoricalReportingDataManager:getSeqNum() returns -1");
            hrdmLog.debug(XDEBUG, traceStr.toString());
          }
       }
       return seqNum;
    }

    /**
     * This method returns the NodeId for the given rcmcContact.
     * When the app contact has no session, the session is looked up
     * by the session id held by rcmcContact.
     *
      * @param rcmcContact The Contact object whose NodeId is to be
      * obtained.
      */
    public static short getNodeId(com.cisco.wf.subsystems.rmcm.Contact rcmcContact) {
        // -1 is returned when neither the app session nor a lookup by rcmcContact's session id
        // finds a session.
        short nodeID = -1;
         Session s = rcmcContact.getAppContact().getSession();
         if(s == null) {
             if(hrdmLog.isEnabled(XDEBUG)) {
                 StringBuffer traceStr = new StringBuffer(
                     "HistoricalReportingDataManager:getNodeId() ");
                 traceStr.append("AppContactId=").append(rcmcContact.getAppContact().getId());
                 traceStr.append("has null session.");
                 hrdmLog.debug(XDEBUG, traceStr.toString());
             }
             long sid = rcmcContact.getSessionId();
             s = Session.getSession(sid);
             if(s != null) {
             // The node id is cast to short, so values outside the short range wrap.
             nodeID = (short) s.getNodeId();
             }
         } else {
             nodeID = (short) s.getNodeId();
         }
        if(nodeID == -1) {
            if(hrdmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "HistoricalReportingDataManager:getNodeId() returns -1");
                hrdmLog.debug(XDEBUG, traceStr.toString());
            }
        }
         return nodeID;
    }


    /** set destination info into traffic record from the specified event */
    private void setDestinationInfo(ContactCallDetailRecord ccdr, ContactPresentedEvent ev) {
        int destID = -1;
        String destDN = null;
        byte type = -1;
        // Presented types 0, 1 and 2 map to destination types 1, 2 and 3; any other value leaves
        // the record unchanged and logs type -1.
        switch (ev.getPresentedType()) {
            case 0:
                type = 1;
                ccdr.setDestinationType((short)type);
                destID = getNumericID(ev.getPresentedId());
                ccdr.setDestinationID(destID);

                CallEventData ced = ev.getCallEventData();
                destDN = ced.getCalledDevice();
                // Same rule as for connected events: only a secondary extension is stored as the
                // DN.
                boolean secondaryExt = riMgr.isSecondaryExtn(destDN);
                if(secondaryExt){
                    ccdr.setDestinationDN(destDN);
                } else {
                    ccdr.setDestinationDN("");
                }
                break;

            case 1:
                type = 2;
                ccdr.setDestinationType((short)type);
                destDN =ev.getPresentedNumber();
                destID = -1;
                ccdr.setDestinationDN(destDN);
                ccdr.setDestinationID(destID);
                break;

            case 2:
                type = 3;
                ccdr.setDestinationType((short)type);
                destDN =ev.getPresentedNumber();
                destID = -1;
                ccdr.setDestinationDN(destDN);
                ccdr.setDestinationID(destID);
                break;
        }
        hrdmLog.debug("contactPresented: setting destination type: " + type +
        " destination DN: " + destDN + " destination ID:" + destID);
    }


    /** set destination info into traffic record from the specified event */
    private void setDestinationInfo(ContactCallDetailRecord ccdr, ContactConnectedEvent ev) {
        int destID = -1;
        String destDN = null;
        byte type = -1;
        switch (ev.getConnectedType()) {
            case 0:
                type = 1;
                ccdr.setDestinationType((short)type);
                destID = getNumericID(ev.getConnectedId());
                ccdr.setDestinationID(destID);
                destDN = ev.getConnectedNumber();
                // A destination DN is kept only for secondary extensions; any other agent
                // extension is recorded as an empty string.
                boolean secondaryExt = riMgr.isSecondaryExtn(destDN);
                if(secondaryExt == false) {
                    destDN = "";
                }
                // Contact types 4 and 5 and outbound records keep their contact type; other
                // records have it recomputed from originator type and destination type.
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 1));
                    }
                }
                break;

            case 1:
                type = 2;
                ccdr.setDestinationType((short)type);
                destID = -1;
                destDN = ev.getConnectedNumber();
                ccdr.setDestinationID(destID);
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 2));
                    }
                }
                break;

            case 2:
                type = 3;
                ccdr.setDestinationType((short)type);
                destID = -1;
                destDN = ev.getConnectedNumber();
                // Only this case replaces a null connected number with an empty string; case 1 may
                // store null.
                if(destDN == null) {
                    destDN = "";
                }
                ccdr.setDestinationID(destID);
                if ((ccdr.getContactType() != 5) && (ccdr.getContactType() != 4)) {
                    hrdmLog.debug("setDestinationInfo: contactType in ccdr is " + ccdr.getContactType());
                    if (ccdr.isOutbound() != true) {
                        ccdr.setContactType((short)findContactType(ccdr.getOriginatorType(), 3));
                    }
                }
                break;
        }
        // Written for every case, including connected types outside 0 to 2, where the DN is still
        // null and the type logged stays -1.
        ccdr.setDestinationDN(destDN);
        hrdmLog.debug("contactConnected: setting destination type: " + type +
        " destination DN: " + destDN + " destination ID:" + destID);
    }

    private void setCalledNumber(ContactCallDetailRecord ccdr, String calledNr) {
        // An existing called number is overwritten only for outbound records, and CTI port numbers
        // are never stored. A null current value fails the first test and falls through to the
        // outbound branch.
        if ("".equalsIgnoreCase(ccdr.getCalledNumber()) && calledNr != null &&
            !RsrcMgr.instance().isCTIPort(calledNr))
        {
            ccdr.setCalledNumber(calledNr);
            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("setCalledNumber: setting called number : " + calledNr);
        } else if(ccdr.isOutbound() && calledNr != null && !RsrcMgr.instance().isCTIPort(calledNr))
        {
            ccdr.setCalledNumber(calledNr);
            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("Outbound : setCalledNumber: setting called number : " + calledNr);
        }
    }

    /**
     * These outbound and IVR campaign callbacks write no traffic record; only outboundIVRResponse
     * does.
     */
    public void outboundAddContactEvent(OutboundEvent event) {}

    public void outboundAgentAnsweredEvent(OutboundEvent event) {}

    public void outboundAgentRNAEvent(OutboundEvent event) {}

    public void outboundAgentRingingEvent(OutboundEvent event) {}

    public void outboundIVRCampaignAdded(OutboundIVREvent event) {}

    public void outboundIVRCampaignDeleted(OutboundIVREvent event) {}

    public void outboundIVRCampaignModified(OutboundIVREvent event) {}

    public void outboundIVRCampaignStarted(OutboundIVREvent event) {}

    public void outboundIVRCampaignStopped(OutboundIVREvent event) {}

    public void outboundIVRResponse(OutboundIVREvent event)
    {
        // Assumes every response callback delivers an OutboundIVRResponseEvent; any other subtype
        // throws ClassCastException here.
        OutboundIVRResponseEvent responseEvent = (OutboundIVRResponseEvent)event;
        int campaignID = responseEvent.getCampaignID();
        int dlcID = responseEvent.getDlcID();
        OutboundIVRContact contact = responseEvent.getIvrContact();
        if (contact != null)
        {
            byte callResult = responseEvent.getResponse();
            Timestamp timeStamp = new Timestamp((event.getTime()).getTime());
            String calledNumber = contact.getDialedNumber();
            Session session = null;
            session = contact.getAppSession();
            if(session != null){
               short nodeID = (short)session.getNodeId();
               if (hrdmLog.isEnabled(DEBUG)) {
                   hrdmLog.debug("outboundIVRResponse: Session ID = : " + session.getId());
               }
               // Start and end share the event timestamp, so the record has zero duration; the
               // node id is truncated to short as in getNodeId.
               ContactCallDetailRecord ccdr = new ContactCallDetailRecord(session.getId(),
                                        (short)0, nodeID, profileID, -1, null);
               ccdr.setCampaignID(campaignID);
               // Responses are always recorded as contact type 7 with the ABANDONED disposition
               // and originator type 2, destination type 3.
               ccdr.setContactType((short)7);
               ccdr.setContactDisposition((short)ABANDONED);
               ccdr.setStartDateTime(timeStamp);
               ccdr.setEndDateTime(timeStamp);
               ccdr.setOriginatorType((short)2);
               ccdr.setDestinationType((short)3);
               ccdr.setDestinationDN(calledNumber);
               ccdr.setOrigCalledNumber(calledNumber);
               ccdr.setCallResult((short)callResult);
               ccdr.setDialingListID(dlcID);
               writeCCDRToDatabase(ccdr);
            } else {
               if (hrdmLog.isEnabled(DEBUG)) {
                  hrdmLog.debug("outboundIVRResponse: Session is null");
               }
            }
        }
    }


}
