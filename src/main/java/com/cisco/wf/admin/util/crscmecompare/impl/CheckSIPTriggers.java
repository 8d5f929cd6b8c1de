package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.NoRecordFoundAXLException;
import com.cisco.config.axl.cme.AXLVoiceRegisterDN;
import com.cisco.config.axl.cme.AXLVoiceRegisterPool;
import com.cisco.config.axl.cme.CMEVoiceRegDNSOAPAdmin;
import com.cisco.config.axl.cme.CMEVoiceRegPoolSOAPAdmin;
import com.cisco.crs.sip.SIPTriggerConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.io.IOException;
import java.util.Map;

/**
 * This class is used to compare the IP Phone triggers that are provisioned on
 * the Cisco Unified CCX with the configuration on the Unified CME
 */
public class CheckSIPTriggers implements Constants, Mnemonics, LogLevels,
        CRSCMEConstants {

    // member variables

    // area for the logging variables
    static Log log = null;

    /** constructor */
    public CheckSIPTriggers() {
        // log is static and is set only by the first constructor call. The static log(String)
        // below needs an instance to have been built first; otherwise log is still null.
        if (log == null) {
            log = AppAdminLog.getLog();
        }
    }

    public static void log(String msg) {
        if (log.isEnabled(LogLevels.DEBUG))
            log.debug(msg);
    }

    /**
     * This method is used to compare the Voice Pool Register by tag that is
     * associated with VoiceDN on CME.
     * 
     * @param SIPTrigger
     *            The SIPTriggerConfig object which is got from the CRS
     * @param AXLVRGPool
     *            The VoiceRegisterPool object which is retrieved from the CME
     *            on the basis of the trigger's pooltag
     * @param AXLTriggerDN
     *            The Trigger's Voice Register DN on the CME
     * @return boolean The return value could be two: TRUE: The VoiceRegPool tag
     *         of the VoiceRegisterDN associated with the trigger on the CCX and
     *         on the CME are the same. FALSE: The VoiceRegPool tag of the
     *         VoiceRegisterDN associated with the trigger on the CCX and on the
     *         CME are different.
     */
    private final boolean comparePoolTag(SIPTriggerConfig SIPTrigger,
            AXLVoiceRegisterPool AXLVRGPool, AXLVoiceRegisterDN AXLTriggerDN) {
        log.log("Beginning of the CheckSIPTriggers.comparePoolTag");
        // tagInPool is always overwritten, either by the containment test or with false on any
        // exception, including one from a null pool or map. Only the values of the pool's map are
        // searched, so the check passes when the trigger's DN tag is any DN tag mapped in this
        // pool.
        boolean tagInPool = true;

        try {
            Map mapDNToVRP = AXLVRGPool.getDNTagMap();
            log.log("CheckSIPTriggers.comparePoolTag() - Map ====== "
                    + mapDNToVRP);
            tagInPool = mapDNToVRP.containsValue(SIPTrigger.getDNTag());
        } catch (NumberFormatException nfe) {
            // A NumberFormatException is logged apart, but it ends the same way as any other
            // failure: false.
            if (nfe.getMessage() != null && nfe.getMessage().length() != 0)
                log.log("CheckSIPTriggers.comparePoolTag() - NumberFormatException occured"
                        + nfe.getMessage());
            else
                log
                        .log("CheckSIPTriggers.comparePoolTag() - NumberFormatException occured");

            tagInPool = false;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().length() != 0)
                log
                        .log("CheckSIPTriggers.comparePoolTag() - Exception occured"
                                + e.getMessage());
            else
                log
                        .log("CheckSIPTriggers.comparePoolTag() - Exception occured");

            tagInPool = false;
        }
        return tagInPool;
    }

    /**
     * This method is used to compare the DN tag for the trigger on CME and the
     * Cisco Unified CCX
     * 
     * @param SIPTrigger
     *            The SIP Trigger object that was retrieved from the CCX
     * @param AXLTriggerDN
     *            The AXL Trigger DN that was retrieved from the CME
     * @return boolean The DN tag's for the VoiceDN's associated with the
     *         triggers are the same Or not
     */
    private boolean compareDNTag(SIPTriggerConfig SIPTrigger,
            AXLVoiceRegisterDN AXLTriggerDN) {

        log.log("Beginning of the CheckSIPTriggers.compareDNTag method");
        boolean b = true;

        // Any exception, including one from a null AXLTriggerDN, returns false, so callers treat
        // it as a mismatch.
        try {

            b = (AXLTriggerDN.getDNTag() == SIPTrigger.getDNTag());

        } catch (NumberFormatException nfe) {
            if (nfe.getMessage() != null && nfe.getMessage().length() != 0)
                log
                        .log("CheckSIPTriggers.compareDNTag() - NumberFormatException occured"
                                + nfe.getMessage());
            else
                log
                        .log("CheckSIPTriggers.compareDNTag() - NumberFormatException occured");

            return false;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().length() != 0)
                log
                        .log("CheckSIPTriggers.compareDNTag() - Exception occured"
                                + e.getMessage());
            else
                log
                        .log("CheckSIPTriggers.compareDNTag() - Exception occured");

            log.log("Exception in CheckSIPTriggers " + e);
            return false;
        }
        log.log("End of the CheckSIPTrigger.compareDNTag method");
        return b;
    }

    /**
     * This method is used to compare the Trigger's DN between the CME and the
     * Cisco Unified CCX
     * 
     * @param SIPTrigger
     *            The SIP Trigger's reference to the Trigger record on the CCX
     * @param AXLTriggerDN
     *            The SIP Trigger's reference to the DN on the CME
     * @return boolean The trigger on the CCX and on the CME are the same or not
     */
    private boolean compareDN(SIPTriggerConfig SIPTrigger,
            AXLVoiceRegisterDN AXLTriggerDN) {
        log.log("Beginning of the checkSIPTriggers.compareDN method");
        boolean b = true;

        // A null AXLTriggerDN, or a null DN on it, throws inside the try and yields false.
        try {
            b = (AXLTriggerDN.getDN()).equals(SIPTrigger.getDN());
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().length() != 0)
                log.log("CheckSIPTriggers.compareDN() - Exception occured"
                        + e.getMessage());
            else
                log.log("CheckSIPTriggers.compareDN() - Exception occured");

            return false;
        }
        log.log("End of the CheckSIPTriggers.compareDN method");
        return b;
    }

    /**
     * This method checks the SIP Trigger information that has been provisioned
     * on the Cisco Unified CCX with the configuration on the CME.
     * 
     * @return INT Returns the health of the overall SIP triggers. Can return
     *         three values: 1. No SIP triggers were found on the Cisco Unified
     *         CCX server or they could not be read. 2. One or more SIP
     *         triggers could not be matched with the configuration on the
     *         Unified CME. 3. All SIP triggers match between the Cisco Unified
     *         CCX and the CME.
     */
    public int checkTriggers() {

        log.log("Beginning of the CheckSIPTriggers.checkTriggers method");

        // area for the phone related AXL variables

        CMEVoiceRegDNSOAPAdmin AXLTriggerDNSOAP = null;
        AXLVoiceRegisterDN AXLTriggerDN = null;

        CMEVoiceRegPoolSOAPAdmin AXLVoiceRegPoolSOAP = null;
        AXLVoiceRegisterPool AXLVRGPool = null;

        // store the config as a generic CCX object. 
        // Type cast them to SIP Trigger config objects when using them
        Config[] triggers = null;

        // determines if the SIP Trigger compare was valid
        boolean same = true;

        try {
            // Any failure to read the triggers, checked or not, gives result 1, the same as
            // finding none.
            triggers = SIPTriggerConfig.getAllSIPTriggers();
        }

        // catch all the exceptions generated 
        catch (ConfigException ce) {
            if (log.isEnabled(LogLevels.DEBUG))

            {
                if (ce.getMessage() != null && ce.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured"
                                    + ce.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured");
            }

            same = false;
            return 1;
        } catch (IOException ie) {
            if (log.isEnabled(LogLevels.DEBUG))

            {
                if (ie.getMessage() != null && ie.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - IOException ocured"
                                    + ie.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - IOException ocured");
            }

            same = false;
            return 1;
        } catch (ClassNotFoundException cnfe) {
            if (log.isEnabled(LogLevels.DEBUG))

            {
                if (cnfe.getMessage() != null && cnfe.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - ClassNotFoundException ocured"
                                    + cnfe.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkTriggers() - ClassNotFoundException ocured");
            }

            same = false;
            return 1;
        } catch (Exception e) {

            if (e.getMessage() != null && e.getMessage().length() != 0)
                log
                        .log("CheckSIPTriggers.checkTriggers() - IOException ocured"
                                + e.getMessage());
            else
                log
                        .log("CheckSIPTriggers.checkTriggers() - IOException ocured");

            log.log("Exception in CheckSIPTriggers " + e);
            same = false;
            return 1;
        }
        // finish catching all the exceptions

        // there were no SIP triggers found on the Cisco Unified CCX
        if (triggers == null || triggers.length == 0) {
            {
                // An empty or null list also gives result 1, the same as a read failure.
                log
                        .log("CheckSIPTriggers.checkTriggers() - No SIP Triggers found");
                same = false;
                return 1;
            }
        }

        // now create handles to talk to the voice register DNs and pools
        // on the CME. This handle is used later in the code

        AXLTriggerDNSOAP = CMEVoiceRegDNSOAPAdmin.getHandle();
        // These handles are fetched once and reused for every trigger in the loop.
        AXLVoiceRegPoolSOAP = CMEVoiceRegPoolSOAPAdmin.getHandle();

        // true while no problem with the trigger has been found;
        // it is set again for each trigger
        boolean triggerUsable = true;

        // iterate through the list of SIP triggers
        for (int i = 0; i < triggers.length; i++) {

            // get the SIP Trigger from the list of SIP Triggers
            // pass it as a reference to the phone on the CCX
            SIPTriggerConfig SIPTrigger = (SIPTriggerConfig) triggers[i];
            triggerUsable = true;

            // get the DN assoicated with the trigger
            String triggerDN = SIPTrigger.getDN();

            // get the pool tag associated with this trigger 
            // on the Unified CCX
            int pooltagCRS = SIPTrigger.getVoiceRegPoolTag();

            log.log("The value of the DN tag for the trigger in CFRS = " + triggerDN
                    + " and the value of the voice register pool = "
                    + pooltagCRS);

            // get the DN's of the SIP Trigger and the VoiceRegisterPoolTag's 
            // on the CRS
            {

                if (triggerDN == null) {
                    triggerUsable = false;
                    log
                            .log("CheckSIPTriggers.checkTriggers() - Null extension for a trigger found");
                }
                // A pool tag of zero or below is handled like a null DN: the trigger is not looked
                // up on the CME.
                if (pooltagCRS <= 0) {
                    triggerUsable = false;
                    log
                            .log("CheckSIPTriggers.checkTriggers()- Pool Tag less than or equal to zero. Value of pool tag is: "
                                    + pooltagCRS);
                }
            }

            // Lookups and comparisons run only while triggerUsable holds, and it is set back to
            // true for each trigger. A trigger with a null DN or a pool tag of zero or below skips
            // comparison and only makes same false. Example: with triggers A (valid), B (pool
            // tag 0) and C (valid), A and C are compared, B is not, and the result is 2.
            if (triggerUsable) {
                AXLTriggerDN = null;
                AXLVRGPool = null;
                try {
                    // The trigger's DN serves as the extension key for the CME lookup.
                    AXLTriggerDN = AXLTriggerDNSOAP.getVoiceRegDNByExtn(triggerDN);

                    // get the VRGPool associated with the corresponding DN
                    // on the CME
                    AXLVRGPool = AXLVoiceRegPoolSOAP
                            .getVoiceRegPoolByTag(pooltagCRS);
                } catch (AXLException ae) {
                    // An AXL failure makes the result 2 but does not stop the comparisons below.
                    // The compare methods answer false on a null DN or pool object instead of
                    // throwing.
                    same = false;
                    if (ae.getMessage() != null && ae.getMessage().length() != 0)
                        log
                                .log("CheckSIPTriggers.checkTriggers() - AXLException ocured"
                                        + ae.getMessage());
                    else
                        log
                                .log("CheckSIPTriggers.checkTriggers() - AXLException ocured");
                }

                // compare the triggeres on the CCX and the CME. 
                // found the associated trigger whose Voice Register Pool tag 
                // or voice regsiter DN tag or trigger's DN cannot be matched 
                // between the Cisco Unified CCX and CME.
                // mark the trigger as invalid and store it in the database
                if ((!compareDN(SIPTrigger, AXLTriggerDN))
                        || (!compareDNTag(SIPTrigger, AXLTriggerDN))
                        || (!comparePoolTag(SIPTrigger, AXLVRGPool,
                                AXLTriggerDN))) {
                    // The || chain stops at the first failing comparison, in the order DN, DN tag,
                    // pool tag. A mismatching trigger is marked invalid and written back. A failed
                    // write is only logged, and the loop goes on to the next trigger.
                    same = false;
                    SIPTrigger.setCMEDeviceInvalid(true);
                    try {
                        SIPTrigger.replace();
                    } catch (ConfigException ce) {
                        if (log.isEnabled(LogLevels.DEBUG))

                        {
                            if (ce.getMessage() != null
                                    && ce.getMessage().length() != 0)
                                log
                                        .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured"
                                                + ce.getMessage());
                            else
                                log
                                        .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured");
                        }

                    } catch (IOException ie) {
                        if (log.isEnabled(LogLevels.DEBUG))

                        {
                            if (ie.getMessage() != null
                                    && ie.getMessage().length() != 0)
                                log
                                        .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured"
                                                + ie.getMessage());
                            else
                                log
                                        .debug("CheckSIPTriggers.checkTriggers() - ConfigException ocured");
                        }

                    }
                } else {
                    // A matching trigger has its invalid mark cleared on the object.
                    SIPTrigger.setCMEDeviceInvalid(false);
                }

            }

            // there was some problem with the CRS trigger which makes 
            // current comparison between the trigger on the CME and the CRS
            // not possible.
            else
                same = false;
        }// end of the for loop for iterating through the list of SIP triggers
        // end of comparing between the triggers on the CME and the CRS

        if (same)
            return 3;
        else
            return 2;

    }// end of checkTriggers()

    /**
     * This method returns only the triggers which are mismatched
     * 
     * @return String This String is appended in the JSP to notify the
     *         administrator about the problems
     */
    public String checkEachTrigger() {
        // Besides building the report, this method writes the trigger's invalid mark and reason
        // back through replace() on each path. count is the number of table rows written so far
        // and decides their shading.
        int count = 0;
        String msg = "";

        SIPTriggerConfig trigger = null;
        Config[] triggers = null;

        CMEVoiceRegDNSOAPAdmin AXLTriggerDNSOAP = null;
        AXLVoiceRegisterDN AXLTriggerDN = null;

        CMEVoiceRegPoolSOAPAdmin AXLVoiceRegPoolSOAP = null;
        AXLVoiceRegisterPool AXLVRGPool = null;

        try {
            triggers = SIPTriggerConfig.getAllSIPTriggers();
        } catch (ConfigException ce) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                if (ce.getMessage() != null && ce.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - ConfigException ocured"
                                    + ce.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - ConfigException ocured");
            }

            // Any failure to read the triggers returns a short heading instead of a table, so the
            // caller always receives HTML text.
            return "<h3 style = \"font-weight:bold;color:brown\">The Unified CME Telephony Trigger check could not be instantiated. Check the logs for more information </h3><br/>";
        } catch (IOException ie) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                if (ie.getMessage() != null && ie.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - IOException ocured"
                                    + ie.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - IOException ocured");
            }

            return "<h3 style = \"font-weight:bold;color:brown\">The Unified CME Telephony Trigger check could not be instantiated. Check the logs for more information. </h3><br/>";
        } catch (ClassNotFoundException cnfe) {
            if (log.isEnabled(LogLevels.DEBUG)) {
                if (cnfe.getMessage() != null && cnfe.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - ClassNotFoundException ocured"
                                    + cnfe.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - ClassNotFoundException ocured");
            }

            return "<h3 style = \"font-weight:bold;color:brown\">The Unified CME Telephony Trigger check could not be instantiated. Check the logs for more information. </h3><br/>";
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().length() != 0)
                log
                        .debug("CheckSIPTriggers.checkEachTrigger() - Exception ocured"
                                + e.getMessage());
            else
                log
                        .debug("CheckSIPTriggers.checkEachTrigger() - Exception ocured");

            return "<h3 style = \"font-weight:bold;color:brown\">The Unified CME Telephony Trigger check could not be instantiated. Check the logs for more information. </h3><br/>";
        }

        if (triggers == null || triggers.length == 0) {
            {
                log
                        .log("CheckSIPTriggers.checkEachTrigger() - No Unified CME Telephony Triggers found");
                // An empty or null trigger list also returns a heading and no table.
                return "<h3 style = \"font-weight:bold;color:brown\">The Unified CME Telephony Trigger check could not be instantiated. No Unified CME Telephony trigges were found in the Cisco Unified CCX. </h3><br/>";
            }
        }

        // build the table header
        msg = msg.concat("<p>");
        // The header has three columns: DN, pool tag on the CCX, and the reason. Every row below
        // must supply three cells to line up.
        msg = msg.concat("<br />");
        msg = msg.concat("<table>");

        msg = msg
                .concat("<tr class='tableHeading'> <th align = 'center'> Trigger's DN </th> ");

        msg = msg
                .concat("<th align = 'center'> Trigger's Voice Register Pool On Cisco Unified CCX</th>");
        msg = msg.concat("<th align = 'center'> Reason for Difference: </th></tr>");

        for (int i = 0; i < triggers.length; i++) {
            trigger = (SIPTriggerConfig) triggers[i];
            boolean triggerFound = true;
            // This is the text shown in the table for this trigger. It starts empty on every
            // iteration and holds only this run's differences, unlike the stored reason, which can
            // carry text from earlier runs.
            String reason = "";

            // Fresh handles are fetched on every iteration here, whereas checkTriggers fetches
            // them once before its loop.
            AXLTriggerDNSOAP = CMEVoiceRegDNSOAPAdmin.getHandle();
            AXLVoiceRegPoolSOAP = CMEVoiceRegPoolSOAPAdmin.getHandle();

            String triggerDN = trigger.getDN();
            // get the pool tag associated with this trigger 
            // on the Unified CCX
            int pooltagCRS = trigger.getVoiceRegPoolTag();

            if (triggerDN == null) {
                triggerFound = false;
                log
                        .log("CheckSIPTriggers.checkEachTrigger() - Null extension for a trigger found");
            }

            if (pooltagCRS <= 0) {
                triggerFound = false;
                log
                        .log("CheckSIPTriggers.checkEachTrigger() - Pool Tag less than or equal to zero. Value of pool tag is: "
                                + pooltagCRS);
            }

            // The CME DN is looked up even when triggerFound is already false. Only a
            // NoRecordFoundAXLException clears triggerFound, and it is caught ahead of the general
            // AXLException. Other AXL or general failures leave triggerFound set, so the trigger
            // goes on to the pool lookup and the comparisons, where compareDN answers false if
            // AXLTriggerDN is null.
            AXLTriggerDN = null;
            try {
                AXLTriggerDN = AXLTriggerDNSOAP.getVoiceRegDNByExtn(triggerDN);
                log.log("The AXLTriggerDN object = "
                        + AXLTriggerDN.toString());
            } catch (NoRecordFoundAXLException nrfe) {
                triggerFound = false;
                if (log.isEnabled(LogLevels.DEBUG)) {
                    if (nrfe.getMessage() != null
                            && nrfe.getMessage().length() != 0)
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger() - NoRecordFoundAXLException ocured"
                                        + nrfe.getMessage());
                    else
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger() - NoRecordFoundAXLException ocured");
                }
            } catch (AXLException ae) {
                if (log.isEnabled(LogLevels.DEBUG)) {
                    if (ae.getMessage() != null && ae.getMessage().length() != 0)
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger() - AXLException ocured"
                                        + ae.getMessage());
                    else
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger() - AXLException ocured");
                }
            } catch (Exception e) {
                log.log("Exception in CheckSIPTriggers " + e);
                if (e.getMessage() != null && e.getMessage().length() != 0)
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - Exception ocured"
                                    + e.getMessage());
                else
                    log
                            .debug("CheckSIPTriggers.checkEachTrigger() - Exception ocured");
            }

            // Three causes land here: a null DN, a pool tag of zero or below, or no DN record on
            // the CME. All three produce the same "does not exist" row and reason, and the pool
            // lookup and comparisons are skipped.
            if (!triggerFound) {

                // Rows alternate between plain and 'tableContrast' according to the count of rows
                // already written. This count is shared with the mismatch rows further down.
                // Example: the first row (count 0) is plain, the second (count 1) is shaded, the
                // third (count 2) is plain again.
                if (count % 2 == 0) {
                    msg = msg.concat("<tr>");
                    log.log("CheckSIPTriggers.checkEachTrigger - count = "
                            + count);
                } else {
                    log.log("adding contrast");
                    msg = msg.concat("<tr class='tableContrast'>");
                    log.log("message = " + msg);
                }
                count++;

                msg = msg.concat("<td align = 'center'>");
                // String.valueOf renders a null DN as the text "null" instead of failing. This
                // path is also taken when the DN is null.
                msg = msg.concat(String.valueOf(trigger.getDN()));

                msg = msg.concat("</td><td align = 'center'>");
                msg = msg.concat((new Integer(trigger.getVoiceRegPoolTag()))
                        .toString());
                msg = msg.concat("</td>");
                
                msg = msg
                        .concat(" <td align = \"center\" style = 'color:brown'> <p> The trigger does not exist on the Unified CME. </p> Click on the UPDATE button on the Unified CME Telephony Trigger page [Subsystem > Unified CME Telephony > Cisco Unified CME Telephony Trigger Configuration > Directoy Number = "
                                + trigger.getDN()
                                + "] to fix the problem </td></tr>");

                // The reason stored on the trigger builds up across checks and runs. A null or
                // empty reason is replaced. Otherwise this text is appended after a space, and
                // only if it is not already there. The containment test leaves off the final
                // period, so an earlier copy ending in ". " still matches. Example: a stored "X. "
                // becomes "X.  The trigger does not exist on the Unified CME. ", with two spaces
                // between the messages.
                if (trigger.getCMEDeviceInvalidReason() == null) {
                    trigger
                            .setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                } else if (trigger.getCMEDeviceInvalidReason().length() == 0) {
                    trigger
                            .setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                } else {
                    String reasonString = trigger.getCMEDeviceInvalidReason();
                    reasonString = reasonString.concat(" ");
                    if (!reasonString
                            .contains("The trigger does not exist on the Unified CME")) {
                        reasonString = reasonString
                                .concat("The trigger does not exist on the Unified CME. ");
                        trigger.setCMEDeviceInvalidReason(reasonString);
                    }
                }
                try {
                    trigger.replace();
                } catch (ConfigException ce) {
                    if (ce.getMessage() != null
                            && ce.getMessage().length() != 0)
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured"
                                        + ce.getMessage());
                    else
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured");
                } catch (IOException ie) {
                    if (ie.getMessage() != null
                            && ie.getMessage().length() != 0)
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - IOException occured"
                                        + ie.getMessage());
                    else
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - IOException occured");
                }
            }// end of trigger not found
            else {

                // exceptison generated is only for the VRG pool
                // catch the exceptions below and the continue checking
                // also check if the VoiceDN is behind the trigger or not

                // cleared as soon as any difference is found for the trigger;
                // a cleared value adds a row for the trigger to the table
                boolean triggerMatches = true;

                // poolFound determines whether the VRP exists on the CME or not
                boolean poolFound = true;

                // catch the exception here

                try {
                    // get the VRGPool associated with the corresponding DN
                    // on the CME
                    AXLVRGPool = AXLVoiceRegPoolSOAP
                            .getVoiceRegPoolByTag(pooltagCRS);

                    log
                            .log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Unified CCX trigger = "
                                    + pooltagCRS);
                } catch (IllegalArgumentException iae) {
                    // VRP does not exist on Cisco Unified CME
                    log
                            .log("~~~~~~~~~~~~~~~~~ The VRP on the Cisco Unified CCX = "
                                    + pooltagCRS);
                    // Every catch in this chain, including the catch-all, treats the pool as
                    // absent on the CME by clearing both triggerMatches and poolFound. The
                    // comparisons are then skipped and the "does not exist" pool reason is used.
                    triggerMatches = false;
                    poolFound = false;
                    log.log("flag = " + triggerFound);
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        if (iae.getMessage() != null
                                && iae.getMessage().length() != 0)
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - IllegalArgumentException found "
                                            + iae.getMessage());
                        else
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - IllegalArgumentException found");
                    }
                } catch (NoRecordFoundAXLException nrfe) {

                    // VRP does not exist on Cisco Unified CME
                    log
                            .log("~~~~~~~~~~~~~~~~~ The VRP on the Cisco Unified CCX = "
                                    + pooltagCRS);
                    triggerMatches = false;
                    poolFound = false;
                    log.log("flag = " + triggerFound);
                    if (log.isEnabled(LogLevels.DEBUG)) {
                        if (nrfe.getMessage() != null
                                && nrfe.getMessage().length() != 0)
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - NoRecordFoundAXLException found"
                                            + nrfe.getMessage());
                        else
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - NoRecordFoundAXLException found");
                    }
                } catch (AXLException ae) {
                    // probably did not find the VRP with the specified tag

                    // VRP does not exist on Cisco Unified CME
                    triggerMatches = false;
                    poolFound = false;
                    log.log("flag = " + triggerFound);
                    log
                            .log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = "
                                    + pooltagCRS);

                    if (log.isEnabled(LogLevels.DEBUG)) {
                        if (ae.getMessage() != null
                                && ae.getMessage().length() != 0)
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger -AXLException found"
                                            + ae.getMessage());
                        else
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger -AXLException found");
                    }
                } catch (Exception e) {

                    // VRP does not exist on Cisco Unified CME
                    triggerMatches = false;
                    poolFound = false;
                    log
                            .log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = "
                                    + pooltagCRS);
                    log.log("flag = " + triggerFound);
                    if (e.getMessage() != null && e.getMessage().length() != 0)
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - Exception found"
                                        + e.getMessage());
                    else
                        log
                                .debug("CheckSIPTriggers.checkEachTrigger - Exception found");
                } // end of catching the exceptions

                log
                        .log("Comparing the trigger's values on the Cisco Unified CCX and CME");
                log.log("The DN of the trigger:");
                log.log("On CME = "
                        + (AXLTriggerDN != null ? AXLTriggerDN.getDN() : null));
                log.log("On Cisco Unified CCX = " + trigger.getDN());
                if (poolFound) {
                    log.log("Inside the comparison");
                    try {
                        // All three comparisons pass only for a fully matching trigger. In that
                        // case both the stored invalid mark and the stored reason are cleared and
                        // written back, so a trigger now matching on the CME loses its old
                        // reasons. Each comparison then runs again below on its own, so every
                        // failing one adds its reason and one row can list several.
                        if ((compareDN(trigger, AXLTriggerDN))
                                && (compareDNTag(trigger, AXLTriggerDN))
                                && (comparePoolTag(trigger, AXLVRGPool,
                                        AXLTriggerDN))) {
                            log
                                    .log("The trigger data is the same between Cisco Unified CCX and CME");
                            trigger.setCMEDeviceInvalid(false);
                            trigger.setCMEDeviceInvalidReason("");
                            trigger.replace();
                        }
                        // This runs even after the all-match branch. For a matching trigger all
                        // three re-checks return true and nothing more is written. The compare
                        // methods trap their own exceptions and answer false, so a null object
                        // shows up here as a mismatch rather than an exception.
                        if (!compareDN(trigger, AXLTriggerDN)) {
                            log
                                    .log("The directory numbers do not match between Cisco Unified CCX and CME ");
                            reason = reason
                                    .concat("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                            trigger.setCMEDeviceInvalid(true);

                            // Same accumulation rule as the other reasons: set when the stored
                            // reason is null or empty, otherwise appended once after a space. The
                            // containment test omits the final period, so repeated runs do not
                            // stack copies.
                            if (trigger.getCMEDeviceInvalidReason() == null) {
                                trigger
                                        .setCMEDeviceInvalidReason("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                            } else if (trigger.getCMEDeviceInvalidReason().length() == 0) {
                                trigger
                                        .setCMEDeviceInvalidReason("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                            } else {
                                String reasonString = trigger
                                        .getCMEDeviceInvalidReason();
                                reasonString = reasonString.concat(" ");
                                if (!reasonString
                                        .contains("The directory number for the trigger is different between Cisco Unified CCX and Unified CME")) {
                                    reasonString = reasonString
                                            .concat("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                                    trigger
                                            .setCMEDeviceInvalidReason(reasonString);
                                }
                            }

                            // triggerMatches is cleared before replace() is called. If the write throws,
                            // control jumps to the catch below, the remaining comparisons are
                            // skipped, and the row is still added for this trigger.
                            triggerMatches = false;
                            trigger.replace();
                        }
                        if (!compareDNTag(trigger, AXLTriggerDN)) {
                            log
                                    .log("The voice register DN tags do not match between Cisco Unified CCX and CME ");
                            reason = reason
                                    .concat("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                            trigger.setCMEDeviceInvalid(true);

                            // Same accumulation rule: set on a null or empty reason, otherwise
                            // appended once after a space.
                            if (trigger.getCMEDeviceInvalidReason() == null) {
                                trigger
                                        .setCMEDeviceInvalidReason("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                            } else if (trigger.getCMEDeviceInvalidReason().length() == 0) {
                                trigger
                                        .setCMEDeviceInvalidReason("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                            } else {
                                String reasonString = trigger
                                        .getCMEDeviceInvalidReason();
                                reasonString = reasonString.concat(" ");
                                if (!reasonString
                                        .contains("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME")) {
                                    reasonString = reasonString
                                            .concat("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                                    trigger
                                            .setCMEDeviceInvalidReason(reasonString);
                                }
                            }

                            triggerMatches = false;
                            trigger.replace();
                        }
                        if (!comparePoolTag(trigger, AXLVRGPool, AXLTriggerDN)) {
                            log
                                    .log("The voice register pool tags do not match between Cisco Unified CCX and CME");
                            reason = reason
                                    .concat("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                            trigger.setCMEDeviceInvalid(true);

                            // Same accumulation rule: set on a null or empty reason, otherwise
                            // appended once after a space.
                            if (trigger.getCMEDeviceInvalidReason() == null) {
                                trigger
                                        .setCMEDeviceInvalidReason("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                            } else if (trigger.getCMEDeviceInvalidReason().length() == 0) {
                                trigger
                                        .setCMEDeviceInvalidReason("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                            } else {
                                String reasonString = trigger
                                        .getCMEDeviceInvalidReason();
                                reasonString = reasonString.concat(" ");
                                if (!reasonString
                                        .contains("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME")) {
                                    reasonString = reasonString
                                            .concat("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                                    trigger
                                            .setCMEDeviceInvalidReason(reasonString);
                                }
                            }

                            triggerMatches = false;
                            trigger.replace();
                        }
                    } catch (ConfigException ce) {

                        if (log.isEnabled(LogLevels.DEBUG))

                        {
                            if (ce.getMessage() != null
                                    && ce.getMessage().length() != 0)
                                log
                                        .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured"
                                                + ce.getMessage());
                            else
                                log
                                        .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured");
                        }
                    } catch (IOException ie) {

                        if (log.isEnabled(LogLevels.DEBUG))

                        {
                            if (ie.getMessage() != null
                                    && ie.getMessage().length() != 0)
                                log
                                        .debug("CheckSIPTriggers.checkEachTrigger - IOException occured"
                                                + ie.getMessage());
                            else
                                log
                                        .debug("CheckSIPTriggers.checkEachTrigger - IOException occured");
                        }
                    }

                }// end of second if condition again catching the exception
                // VRP does not exist on the CME
                else {
                    log
                            .log("The Voice register pool associated with the trigger in the Cisco Unified CCX does not exist in the CME");
                    reason = reason
                            .concat("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                    log.log("reason = " + reason);

                    trigger.setCMEDeviceInvalid(true);

                    // Same accumulation rule: set on a null or empty reason, otherwise appended
                    // once after a space.
                    if (trigger.getCMEDeviceInvalidReason() == null) {
                        trigger
                                .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                    } else if (trigger.getCMEDeviceInvalidReason().length() == 0) {
                        trigger
                                .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                    } else {
                        String reasonString = trigger
                                .getCMEDeviceInvalidReason();
                        reasonString = reasonString.concat(" ");
                        if (!reasonString
                                .contains("The Voice Register Pool associated with this trigger does not exist on the Unified CME")) {
                            reasonString = reasonString
                                    .concat("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                            trigger.setCMEDeviceInvalidReason(reasonString);
                        }
                    }
                    try {
                        trigger.replace();
                    } catch (ConfigException ce) {

                        if (ce.getMessage() != null
                                && ce.getMessage().length() != 0)
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured"
                                            + ce.getMessage());
                        else
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - ConfigException occured");

                    } catch (IOException ie) {

                        if (ie.getMessage() != null
                                && ie.getMessage().length() != 0)
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - IOException occured"
                                            + ie.getMessage());
                        else
                            log
                                    .debug("CheckSIPTriggers.checkEachTrigger - IOException occured");
                    }

                    triggerMatches = false;
                }

                log.log("CheckSIPTriggers.checkEachTrigger - flag1 = " + triggerMatches);
                if (!triggerMatches) {

                    log.log("CheckSIPTriggers.checkEachTrigger - count%2 = "
                            + count % 2);
                    log.log("$$$$$$$$$$$$$$$$ count = " + count);
                    if (count % 2 == 0) {
                        msg = msg.concat("<tr>");
                        log.log("CheckSIPTriggers.checkEachTrigger - count = "
                                + count);
                    } else {
                        log.log("adding contrast");
                        msg = msg.concat("<tr class='tableContrast'>");
                        log.log("message = " + msg);
                    }
                    count++;

                    msg = msg.concat("<td align = 'center'>");
                    // The DN is non-null here, since triggerFound stays true only when getDN() returned
                    // non-null, so concat never receives null.
                    msg = msg.concat(trigger.getDN());

                    msg = msg.concat("</td><td align = 'center'>");

                    msg = msg
                            .concat((new Integer(trigger.getVoiceRegPoolTag()))
                                    .toString());
                    msg = msg.concat("</td>");
                    msg = msg
                            .concat(" <td align = 'center' style = 'color:brown'>");
                    msg = msg.concat(reason);

                    msg = msg
                            .concat(" <p> Click on the UPDATE button on the Unified CME Telephony Trigger page [Subsystem > Unified CME Telephony > Cisco Unified CME Telephony Trigger Configuration > Directoy Number = "
                                    + trigger.getDN() + "] to fix the problem ");
                    msg = msg.concat("</td>");

                    msg = msg.concat("</tr>");
                }

            }// end of comparing the trigger values between the Cisco Unified
            // CCX and CME

        }// end of going through the list of triggers on the CCX

        // close the table and the paragraph
        msg = msg.concat("</table> <br /> <br /> </p>");
        return msg;

    }// end of checkEachTrigger()

}
