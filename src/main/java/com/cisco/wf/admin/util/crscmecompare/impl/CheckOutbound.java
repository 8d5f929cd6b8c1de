/*
 * Checks the Unified CCX outbound trigger against the Voice Register DN and Voice Register Pool
 * that Unified CME reports over AXL, and records any mismatch on the trigger. Both public entry
 * points follow the same path: they load every outbound trigger, take the first one, look up its
 * extension and pool tag on CME, and then run the three private comparisons (DN, DN tag, pool
 * tag). checkTrigger turns the outcome into an int status code. returnResult turns it into an HTML
 * fragment for display. When the trigger is found invalid, either path flags it and stores a
 * reason on it through replace(). Every instance shares one static logger.
 */
package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.NoRecordFoundAXLException;
import com.cisco.config.axl.cme.AXLVoiceRegisterDN;
import com.cisco.config.axl.cme.AXLVoiceRegisterPool;
import com.cisco.config.axl.cme.CMEVoiceRegDNSOAPAdmin;
import com.cisco.config.axl.cme.CMEVoiceRegPoolSOAPAdmin;
import com.cisco.crs.sip.OutboundTriggerConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.io.IOException;
import java.util.Map;

/** 
 * CheckOutbound - This class has methods that implement the following:
 * Check that Unified CCX is configured with only one outbound trigger(this) and this has the same extension and VRG tag as 
 * the VRGDN and VRGPoolTag
 * 
 */

public class CheckOutbound implements Constants, Mnemonics, LogLevels, CRSCMEConstants {
   /**
    * Shared by every instance and by the static log(String) helper. It stays null until the first
    * constructor call, so an object must be built before log(String) or any instance method runs.
    */
   static Log log = null;
    /**
     * CheckOutbound - The constructor for the class CheckOutbound
     */
    public CheckOutbound() {

        // Set only once; later instances reuse the logger obtained by the first construction.
        if (log == null) {
            log = AppAdminLog.getLog();
        }

    }

    /**
     * Logging method.
     * 
     * @param msg
     *            the message to be logged
     */
    public static void log(String msg) {

        // Writes only when DEBUG is enabled. It uses the static field without a null check, so it
        // needs a prior constructor call.
        if (log.isEnabled(DEBUG)) {
            log.debug(msg);
        }
    }

    /**
     * Comparison method for pool tags of the outbound trigger on the Unified CME, and the outbound trigger on the Unified CCX
     * 
     * @param trigger
     *            the outbound trigger configure in Unified CCX
     * @param AXLVRGPool
     *            the associated voice register pool of the trigger on the Unified CME
     * @return boolean whether a match of the pool tags exists
     */
    private boolean comparePoolTag(OutboundTriggerConfig trigger, AXLVoiceRegisterPool AXLVRGPool) {

        // The initial true is always overwritten or bypassed: the method either returns the
        // containsValue result or returns false from a catch.
        boolean result = true;
        try {

            // The pool's map is raw; only its values are searched. Its keys play no part in the
            // match.
            Map mapDNToVRP = AXLVRGPool.getDNTagMap();
            log.log("CheckOutbound.comparePoolTag - map = " + mapDNToVRP);
            // the trigger matches if its DN tag is among the DN tags of the pool
            log.log("CheckOutbound.comparePoolTag - trigger.getDNTag() = " + trigger.getDNTag());
            // The match tests whether the trigger's DN tag appears anywhere among the pool's
            // values. For example, with values {1, 4} and a trigger DN tag of 4, the result is
            // true; with a DN tag of 7 it is false. The map's equals rules decide the match, so a
            // value stored as a different type than getDNTag() returns would not match.
            result = mapDNToVRP.containsValue(trigger.getDNTag());
            return result;
        } catch (NumberFormatException nfe) {

            // A number parsing failure inside either getter counts as no match. The failure is
            // only logged when DEBUG is on.
            if (log.isEnabled(DEBUG)) {

                if (nfe.getMessage() == null || nfe.getMessage().length() == 0)
                    log.debug("NumberFormatException in CheckOutbound.comparePoolTag ");
                else
                    log.debug("NumberFormatException in CheckOutbound.comparePoolTag " + nfe.getMessage());

            }
            return false;
        } catch (Exception e) {

            // Any other failure, such as a NullPointerException from a null pool or a null map, is
            // reported as no match. checkTrigger and returnResult therefore treat an unusable pool
            // the same as a different one.
            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
                log.debug("Exception in CheckOutbound.comparePoolTag ");
            else
                log.debug("Exception in CheckOutbound.comparePoolTag " + e.getMessage());

            return false;
        }
    }

    /**
     * Private method to compare the DN tag of the outbound trigger on the Unified CME, and the outbound trigger on the Unified CCX
     * 
     * @param trigger
     *            the outbound trigger configured in Unified CCX
     * @param AXLTriggerDN
     *            the trigger configured on the Unified CME
     * @return boolean whether both DN tags exist and are identical
     */
    private boolean compareDNTag(OutboundTriggerConfig trigger, AXLVoiceRegisterDN AXLTriggerDN) {

        boolean result = true;
        try {
            // The result comes from the == operator on the two getDNTag() values, taken directly
            // from the CME record and the CCX trigger.
            result = (AXLTriggerDN.getDNTag() == trigger.getDNTag()) ? true : false;
            return result;
        } catch (NumberFormatException nfe) {

            // As in comparePoolTag, a parse failure while reading either tag yields false.
            if (log.isEnabled(DEBUG)) {

                if (nfe.getMessage() == null || nfe.getMessage().length() == 0)
                    log.debug("NumberFormatException in CheckOutbound.compareDNTag ");
                else
                    log.debug("NumberFormatException in CheckOutbound.compareDNTag " + nfe.getMessage());

            }
            // Returning false here means a tag that cannot be parsed shows up to callers as a DN
            // tag mismatch.
            return false;
        } catch (Exception e) {

            /* 
             * The outbound trigger does not exist on the Unified CME
             */

            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
                log.log("Exception in CheckOutbound.compareDNTag ");
            else
                log.log("Exception in CheckOutbound.compareDNTag " + e.getMessage());

            // A null AXLTriggerDN lands here, for example after a non-NoRecordFound AXLException
            // in checkTrigger. That case reports a mismatch instead of propagating the exception.
            return false;
        }
    }

    /**
     * Compares the DN on the outbound trigger (Unified CME) with the DN on the outbound trigger ( Unified CCX)
     * 
     * @param trigger
     *            outbound trigger on Unified CCX
     * @param AXLTriggerDN
     *            outbound trigger on Unified CME
     * @return boolean which returns true if the two DNs are identical, else false.
     */

    private boolean compareDN(OutboundTriggerConfig trigger, AXLVoiceRegisterDN AXLTriggerDN) {

        boolean result = true;
        try {
            // equals is called on the CME value. A null CME DN or a null AXLTriggerDN throws, and
            // the catch turns that into false. A null CCX DN against a non-null CME DN simply
            // compares unequal.
            result = AXLTriggerDN.getDN().equals(trigger.getDN());
            return result;
        } catch (Exception e) {

            /* 
             * The outbound trigger does not exist on the Unified CME
             */

            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
                log.log("Exception in CheckOutbound.compareDN ");
            else
                log.log("Exception in CheckOutbound.compareDN " + e.getMessage());

            // Callers get false here, so a missing CME record reads as a DN difference.
            return false;
        }
    }

    /**
     * checkTrigger - Method that checks whether the trigger created for making outbound calls on Unified CCX is invalid
     * 
     * @return int - status code returned indicates whether the trigger is invalid
     */

    public int checkTrigger() {

        // Holds the status code chosen at the end: 3 for a mismatch, 4 for a match.
        int temp;

        log.log("Checking the Outbound trigger across Cisco Unified CCX and CME");

        // These start as null so that each later step can detect, through exceptions in the
        // comparisons, a lookup that never filled them in.
        CMEVoiceRegDNSOAPAdmin AXLTriggerDNSOAP = null;
        AXLVoiceRegisterDN AXLTriggerDN = null;
        CMEVoiceRegPoolSOAPAdmin AXLVoiceRegPoolSOAP = null;
        AXLVoiceRegisterPool AXLVRGPool = null;
        Config[] triggers = null;
        
        // The triggers are read before any CME handle is taken, so a configuration read failure
        // returns early without touching AXL.
        try {
            /* 
             * We get all the outbound triggers configured on the Unified CCX
             * If no outbound triggers are configured, the length of the outbound
             * triggers array is 0; have consider only have one outbound trigger
             */

            triggers = OutboundTriggerConfig.getAllOutboundTriggers();
        }

        catch (ConfigException ce) {

            // Every failure to read the triggers maps to status 1, the same code used when no
            // trigger exists. Callers cannot tell the two cases apart from the code alone.
            if (log.isEnabled(DEBUG)) {

                if (ce.getMessage() == null || ce.getMessage().length() == 0)
                    log.debug("ConfigException in CheckOutbound.checkTrigger ");
                else
                    log.debug("ConfigException in CheckOutbound.checkTrigger " + ce.getMessage());
            }
            // Status 1: the trigger list could not be read.
            return 1;
        } catch (IOException ie) {
            if (log.isEnabled(DEBUG)) {

                if (ie.getMessage() == null || ie.getMessage().length() == 0)
                    log.debug("IOException in CheckOutbound.checkTrigger ");
                else
                    log.debug("IOException in CheckOutbound.checkTrigger " + ie.getMessage());
            }

            return 1;
        } // catch( IOException ) ends
        catch (ClassNotFoundException cnfe) {
            if (log.isEnabled(DEBUG)) {

                if (cnfe.getMessage() == null || cnfe.getMessage().length() == 0)
                    log.debug("ClassNotFoundExceptiontException in CheckOutbound.checkTrigger ");
                else
                    log.debug("ClassNotFoundException in CheckOutbound.checkTrigger " + cnfe.getMessage());
            }

            return 1;
        } // catch(ClassNotFoundException) ends
        catch (Exception e) {

            // This fallback catches anything the specific handlers above missed. It logs at log()
            // level instead of debug and also logs the exception's toString.
            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
                log.log("ExceptiontException in CheckOutbound.checkTrigger ");
            else
                log.log("Exception in CheckOutbound.checkTrigger " + e.getMessage());

            log.log("Exception in CheckOutbound:  " + e);

            return 1;
        } // catch( Exception ) ends
        // A null result and an empty array are treated alike and both fall to the else branch,
        // which returns 1.
        if (triggers != null && triggers.length != 0) {

            // The CME handles are fetched only once at least one trigger exists. Both lookups
            // below go through these handles.
            AXLTriggerDNSOAP = CMEVoiceRegDNSOAPAdmin.getHandle();
            AXLVoiceRegPoolSOAP = CMEVoiceRegPoolSOAPAdmin.getHandle();
            int pooltagCRS;
            String dn ;
            // Only the first trigger is checked. Unlike returnResult, this method does not reject
            // a list with more than one trigger.
            OutboundTriggerConfig out = (OutboundTriggerConfig) triggers[0]; // first trigger in Unified CCX

            dn = out.getDN();
            pooltagCRS = out.getVoiceRegPoolTag();
            // A null extension is only logged here and the lookup still runs with it. returnResult
            // instead stops at this point with an error message.
            if (dn == null) {
                log.log("CheckOutbound.checkTrigger - Null extension for a trigger found.");
            }

            // A non-positive pool tag is also only logged. The value still reaches
            // getVoiceRegPoolByTag, whose IllegalArgumentException handler below returns 3.
            if (pooltagCRS <= 0) {
                log.log("CheckOutbound.checkTrigger - Pool Tag less than or equal to zero. Value of pool tag is: "
                        + pooltagCRS);
            }

            /*
             *  Check if the Voice Register DN associated with the extension exists on the CME
             */

            try {
                // The CME DN is looked up by extension. Its DN, DN tag and the tag compared
                // against the pool are read from this record later.
                AXLTriggerDN = AXLTriggerDNSOAP.getVoiceRegDNByExtn(dn); // check on Unified CME

            } catch (NoRecordFoundAXLException nrfe) {

                /* 
                 * The Voice Register DN does not exist
                 */

                if (log.isEnabled(DEBUG)) {

                    if (nrfe.getMessage() == null || nrfe.getMessage().length() == 0)
                        log.debug("CheckOutbound.checkTrigger - NoRecordFoundAXLException ocured");
                    else
                        log.debug("CheckOutbound.checkTrigger - NoRecordFoundAXLException ocured" + nrfe.getMessage());
                }

                // A missing CME DN marks the trigger invalid before any reason text is added.
                out.setCMEDeviceInvalid(true);

                // A null reason and an empty reason both get the plain message. Only a non-empty
                // reason goes through the append path.
                if (out.getCMEDeviceInvalidReason() == null)
                    out.setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                else {
                    if (out.getCMEDeviceInvalidReason().length() == 0)
                        out.setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                    else {

                        // Append path: "X." becomes "X. " and then "X. The trigger does not exist
                        // on the Unified CME. ". The check ignores the final period, so the
                        // sentence is never added twice.
                        String reasonString = out.getCMEDeviceInvalidReason();

                        reasonString = reasonString.concat(" ");
                        // If the message is already present, the space-padded copy is dropped and
                        // the stored reason stays unchanged.
                        if ((reasonString.contains("The trigger does not exist on the Unified CME")) == false) {

                            reasonString = reasonString.concat("The trigger does not exist on the Unified CME. ");
                            out.setCMEDeviceInvalidReason(reasonString);
                        }
                    }
                }

                // Persists the flag and reason. A failure here is only logged, and status 5 is
                // still returned.
                try {

                    out.replace();
                } catch (ConfigException ce) {

                    if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                    }

                } catch (IOException ie) {

                    if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                    }
                }
                // Status 5: the trigger's extension has no Voice Register DN on CME. This is the
                // only path that returns 5.
                return 5;
            } catch (AXLException ae) {

                // Other AXL errors are logged and execution continues with AXLTriggerDN still
                // null. The pool lookup then proceeds, and the later compareDN call returns false,
                // giving status 3.
                if (log.isEnabled(DEBUG)) {
                    log.debug("Exception in CheckOutbound: " + ae);
                }

            }

            /*
             * Check if the Voice Register Pool tag associated with the extension exists on the CME
             */

            try {

                // Fetches the pool by the CCX pool tag. Its map is what comparePoolTag searches.
                AXLVRGPool = AXLVoiceRegPoolSOAP.getVoiceRegPoolByTag(pooltagCRS);

            } catch (IllegalArgumentException iae) {

                if (iae.getMessage() == null || iae.getMessage().length() == 0) {

                    log.log("CheckOutbound.checkTrigger  - IllegalArgumentException found");

                } else {

                    log.log("CheckOutbound.checkTrigger  - IllegalArgumentException found " + iae.getMessage());
                }

                // A rejected tag, such as zero or a negative value, ends the check with status 3
                // without flagging the trigger.
                return 3;
            }

            catch (NoRecordFoundAXLException nrfe) {

                /* 
                 * The Voice Register Pool does not exist on the Unified CME
                 */

                if (nrfe.getMessage() == null || nrfe.getMessage().length() == 0) {

                    log.log("CheckOutbound.checkTrigger r - NoRecordFoundAXLException found");
                } else {
                    log.log("CheckOutbound.checkTrigger  - NoRecordFoundAXLException found" + nrfe.getMessage());
                }
                // This block builds the reason the same way as the missing-DN case above, but with
                // the pool message. A reason that already holds the DN message grows to hold both.
                out.setCMEDeviceInvalid(true);

                if (out.getCMEDeviceInvalidReason() == null)
                    out
                            .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                else {
                    if (out.getCMEDeviceInvalidReason().length() == 0)
                        out
                                .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                    else {
                        String reasonString = out.getCMEDeviceInvalidReason();

                        reasonString = reasonString.concat(" ");
                        if ((reasonString
                                .contains("The Voice Register Pool associated with this trigger does not exist on the Unified CME")) == false) {

                            reasonString = reasonString
                                    .concat("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                            out.setCMEDeviceInvalidReason(reasonString);
                        }
                    }
                }
                try {

                    // The flag and reason are persisted before returning. Failures are logged
                    // only.
                    out.replace();
                } catch (ConfigException ce) {

                    if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                    }

                } catch (IOException ie) {

                    if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                    }
                }

                // Status 3 covers a missing pool, lookup errors and value mismatches alike.
                return 3;
            }

            catch (AXLException ae) {

                // This goes through the static debug-only helper, while the lines after it use
                // log() directly.
                log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = " + pooltagCRS);

                if (ae.getMessage() == null || ae.getMessage().length() == 0) {
                    log.log("CheckOutbound.checkTrigger  -AXLException found");
                } else {
                    log.log("CheckOutbound.checkTrigger r -AXLException found" + ae.getMessage());
                }

                return 3;
            } catch (Exception e) {

                /* 
                 * We don't know what happened
                 */

                log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = " + pooltagCRS);
                if (e.getMessage() == null || e.getMessage().length() == 0) {
                    log.log("CheckOutbound.checkTrigger  - Exception found");
                } else {
                    log.log("CheckOutbound.checkTrigger  - Exception found" + e.getMessage());
                }
                // Any unexpected failure during the pool lookup also ends with status 3, and no
                // flag is set.
                return 3;
            }

            // The && short-circuits, so the later comparisons are skipped once one fails. The only
            // result used is whether all three matched.
            if (!(compareDN(out, AXLTriggerDN) && compareDNTag(out, AXLTriggerDN) && comparePoolTag(out, AXLVRGPool))) {

                // The flag is changed on the in-memory trigger only; this branch neither sets a
                // reason nor calls replace().
                out.setCMEDeviceInvalid(true);
                temp = 3;
                return temp;
            } // if ends

            // The valid case clears the flag without calling replace() or clearing the stored
            // reason. returnResult does both.
            out.setCMEDeviceInvalid(false);

            // Status 4: the DN, DN tag and pool tag all match CME.
            temp = 4;
            return temp;

        } else {
            /*
             *  There are no outbound triggers in Unified CCX. We have to create one
             */

            log.log("CheckOutbound.checkTrigger - No outbound triggers found.");
            // Status 1 again, here meaning that no outbound trigger is configured.
            return 1;

        } // else ends
    } // method ends

    /**
     * returnResult - Method that checks whether the trigger created for making outbound calls on Unified CCX is invalid
     * 
     * @return String - Contains the status of the outbound trigger
     */

    public String returnResult() {

        // result stays null until one of the two paths that build an HTML message assigns it.
        CMEVoiceRegDNSOAPAdmin AXLTriggerDNSOAP = null;
        AXLVoiceRegisterDN AXLTriggerDN = null;
        CMEVoiceRegPoolSOAPAdmin AXLVoiceRegPoolSOAP = null;
        AXLVoiceRegisterPool AXLVRGPool = null;
        String result = null;
        Config[] triggers = null;

        try {
            /* 
             * We get all the outbound triggers configured on the Unified CCX
             * If no outbound triggers are configured, the length of the outbound
             * triggers array is 0; have consider only have one outbound trigger
             */

            triggers = OutboundTriggerConfig.getAllOutboundTriggers();
        }

        catch (ConfigException ce) {

            if (log.isEnabled(DEBUG)) {

                if ((ce.getMessage() == null) || (ce.getMessage().length() == 0))
                    log.debug("ConfigException in CheckOutbound.returnResult ");
                else
                    log.debug("ConfigException in CheckOutbound.returnResult " + ce.getMessage());
            }

            // Each failure to read the triggers produces the same brown "could not be
            // instantiated" paragraph. The specific cause goes only to the log.
            return "<p style = \"color:brown\">The Outbound Trigger check could not be instantiated. Please check the logs for more information </p><br/>";
        } catch (IOException ie) {

            if (log.isEnabled(DEBUG)) {
                if ((ie.getMessage() == null) || ((ie.getMessage().length()) == 0))
                    log.debug("IOException in CheckOutbound.returnResult ");
                else
                    log.debug("IOException in CheckOutbound.returnResult " + ie.getMessage());
            }
            return "<p style = \"color:brown\">The Outbound Trigger check could not be instantiated. Please check the logs for more information </p><br/>";
        } // catch( IOException ) ends
        catch (ClassNotFoundException cnfe) {

            if (log.isEnabled(DEBUG)) {
                if ((cnfe.getMessage() == null) || (cnfe.getMessage().length() == 0))
                    log.debug("ClassNotFoundException in CheckOutbound.returnResult ");
                else
                    log.debug("ClassNotFoundException in CheckOutbound.returnResult " + cnfe.getMessage());
            }

            return "<p style = \"color:brown\">The Outbound Trigger check could not be instantiated. Please check the logs for more information </p><br/>";
        } // catch(ClassNotFoundException) ends
        catch (Exception e) {

            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
                log.log("Exception in CheckOutbound.returnResult ");
            else
                log.log("Exception in CheckOutbound.returnResult " + e.getMessage());

            return "<p style = \"color:brown\">The Outbound Trigger check could not be instantiated. Please check the logs for more information </p><br/>";
        } // catch( Exception ) ends

        // A null or empty list falls through to the final else and its "create one" message.
        if (triggers != null && triggers.length != 0) {

            // Unlike checkTrigger, more than one trigger is reported as an error, and nothing on
            // CME is queried.
            if (triggers.length > 1) {

                log.log("CheckOutbound.returnResult - More than one Outbound Trigger found");

                return "<p style = \"color:brown\">More than one Outbound Trigger found in the Cisco Unified CCX</p><br/>";

            } else {

                AXLTriggerDNSOAP = CMEVoiceRegDNSOAPAdmin.getHandle();
                AXLVoiceRegPoolSOAP = CMEVoiceRegPoolSOAPAdmin.getHandle();
                int pooltagCRS;
                String dn;
                // Exactly one trigger is present at this point, so index 0 is the trigger being
                // checked.
                OutboundTriggerConfig out = (OutboundTriggerConfig) triggers[0]; // the only trigger

                dn = out.getDN();
                pooltagCRS = out.getVoiceRegPoolTag();
                // A null extension stops the check with a message, so getVoiceRegDNByExtn is never
                // called with null here.
                if (dn == null) {
                    log.log("CheckOutbound.returnResult - Null extension for a trigger found.");
                    return "<p style = \"color:brown\">The extension of the Outbound trigger can not be null. Found a null extension for the Outbound Trigger in Cisco Unified CCX. Please contact the System Administrator</p><br/>";
                }

                // A pool tag of zero or below stops here as well, before any AXL call. The
                // IllegalArgumentException handler below is reached only for tags the CME side
                // itself rejects.
                if (pooltagCRS <= 0) {
                    log.log("CheckOutbound.returnResult - Pool Tag less than or equal to zero. Value of pool tag is: "
                            + pooltagCRS);
                    return "<p style = \"color:brown\">The pool tag of the Outbound trigger can not be less than or equal to zero. Please contact the System Administrator</p><br/>";
                }

                /*
                 *  Check if the Voice Register DN associated with the extension exists on the CME
                 */

                try {
                    // This is the same DN lookup as in checkTrigger; only the way failures are
                    // handled differs.
                    AXLTriggerDN = AXLTriggerDNSOAP.getVoiceRegDNByExtn(dn); // check on Unified CME

                } catch (NoRecordFoundAXLException nrfe) {

                    /* 
                     * The Voice Register DN does not exist
                     */

                    if (log.isEnabled(DEBUG)) {

                        if (nrfe.getMessage() == null || nrfe.getMessage().length() == 0)
                            log.debug("CheckOutbound.returnResult - NoRecordFoundAXLException ocured");
                        else
                            log.debug("CheckOutbound.returnResult - NoRecordFoundAXLException ocured"
                                    + nrfe.getMessage());
                    }

                    // This handler sets the same flag and reason as checkTrigger. Unlike
                    // checkTrigger it does not return afterwards.
                    out.setCMEDeviceInvalid(true);
                    if (out.getCMEDeviceInvalidReason() == null)
                        out.setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                    else {
                        if (out.getCMEDeviceInvalidReason().length() == 0)
                            out.setCMEDeviceInvalidReason("The trigger does not exist on the Unified CME. ");
                        else {

                            String reasonString = out.getCMEDeviceInvalidReason();

                            reasonString = reasonString.concat(" ");
                            if ((reasonString.contains("The trigger does not exist on the Unified CME")) == false) {

                                reasonString = reasonString.concat("The trigger does not exist on the Unified CME. ");
                                out.setCMEDeviceInvalidReason(reasonString);
                            }
                        }
                    }

                    // After persisting, control falls through to the pool lookup with AXLTriggerDN
                    // still null. If the pool is then found, compareDN fails and the mismatch
                    // message lists "Directory Number" instead of saying the trigger is missing.
                    try {

                        out.replace();
                    } catch (ConfigException ce) {

                        if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                            log.debug("CheckOutbound.returnResult  - ConfigException occured");
                        } else {
                            log.debug("CheckOutbound.returnResult  - ConfigException occured" + ce.getMessage());
                        }

                    } catch (IOException ie) {

                        if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                            log.debug("CheckOutbound.returnResult  - IOException occured");
                        } else {
                            log.debug("CheckOutbound.returnResult  - IOException occured" + ie.getMessage());
                        }
                    }

                } catch (AXLException ae) {
                    /* 
                     * We don't know what this exception is
                     */

                    if (log.isEnabled(DEBUG)) {
                        if (ae.getMessage() != null && ae.getMessage().length() != 0)
                            log.debug("Exception in CheckOutbound:" + ae.getMessage());
                        else
                            log.debug("CheckOutbound.returnResult - AXLException occured ");
                    }

                    // Any other AXL failure on the DN lookup ends the check without flagging the
                    // trigger.
                    return "<p style = \"color:brown\"> Error instantiating Outbound trigger check</p><br/>";
                }

                /*
                 * Check if the Voice Register Pool tag associated with the extension exists on the CME
                 */

                try {

                    // The pool lookup runs whether the DN was found or reported missing above.
                    AXLVRGPool = AXLVoiceRegPoolSOAP.getVoiceRegPoolByTag(pooltagCRS);

                } catch (IllegalArgumentException iae) {

                    if (iae.getMessage() == null || iae.getMessage().length() == 0) {

                        log.log("CheckOutbound.checkTrigger  - IllegalArgumentException found");

                    } else {

                        log.log("CheckOutbound.checkTrigger  - IllegalArgumentException found " + iae.getMessage());
                    }

                    // A tag that CME rejects gives the generic error message and leaves the
                    // trigger unflagged.
                    return "<p style = \"color:brown\"> Error instantiating Outbound trigger check</p><br/>";
                }

                catch (NoRecordFoundAXLException nrfe) {
                    /* 
                     * The Voice Register Pool does not exist on the Unified CME
                     */

                    if (nrfe.getMessage() == null || nrfe.getMessage().length() == 0) {

                        log.log("CheckOutbound.checkTrigger r - NoRecordFoundAXLException found");

                    } else {

                        log.log("CheckOutbound.checkTrigger  - NoRecordFoundAXLException found" + nrfe.getMessage());
                    }

                    log
                            .log("The Voice register pool associated with the trigger in the Cisco Unified CCX does not exist in the CME");

                    // This builds the same flag and de-duplicated pool reason as in checkTrigger.
                    // A missing DN recorded above leaves both messages in the reason.
                    out.setCMEDeviceInvalid(true);
                    if (out.getCMEDeviceInvalidReason() == null)
                        out
                                .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                    else {
                        if (out.getCMEDeviceInvalidReason().length() == 0)
                            out
                                    .setCMEDeviceInvalidReason("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                        else {
                            String reasonString = out.getCMEDeviceInvalidReason();
                            reasonString = reasonString.concat(" ");
                            if ((reasonString
                                    .contains("The Voice Register Pool associated with this trigger does not exist on the Unified CME")) == false) {
                                reasonString = reasonString
                                        .concat("The Voice Register Pool associated with this trigger does not exist on the Unified CME. ");
                                out.setCMEDeviceInvalidReason(reasonString);
                            }
                        }
                    }
                    try {

                        out.replace();
                    } catch (ConfigException ce) {

                        if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                            log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                        } else {
                            log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                        }

                    } catch (IOException ie) {

                        if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                            log.debug("CheckOutbound.checkTrigger  - IOException occured");
                        } else {
                            log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                        }
                    }

                    // The missing-pool message carries its own fix instructions and, unlike the
                    // other messages, no trailing line break.
                    result = " <p style = \"color:brown\">The Voice Register Pool associated with this trigger does not exist on the Unified CME. </p>Please click on the UPDATE button on the Unified CME Telephony Provider page [Subsystems > Unified CME Telephony > Cisco Unified CME Telephony Configuration] to fix the problem. ";

                    return result;
                } catch (AXLException ae) {

                    log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = " + pooltagCRS);
                    if (ae.getMessage() == null || ae.getMessage().length() == 0) {
                        log.log("CheckOutbound.checkTrigger  -AXLException found");
                    } else {
                        log.log("CheckOutbound.checkTrigger r -AXLException found" + ae.getMessage());
                    }
                    // Unexpected AXL and general failures on the pool lookup both produce the
                    // generic error paragraph.
                    return "<p style = \"color:brown\"> Error instantiating Outbound trigger check</p><br/>";
                } catch (Exception e) {

                    /* 
                     * We don't know what happened
                     */

                    log("~~~~~~~~~~~~~~~~~~~~~~~ The VRP for the Cisco Unified CCX trigger = " + pooltagCRS);
                    if (e.getMessage() == null || e.getMessage().length() == 0) {
                        log.log("CheckOutbound.checkTrigger  - Exception found");
                    } else {
                        log.log("CheckOutbound.checkTrigger  - Exception found" + e.getMessage());
                    }
                    return "<p style = \"color:brown\"> Error instantiating Outbound trigger check</p><br/>";
                }

                // The combined test decides only whether this branch runs. Each comparison is
                // repeated inside, so every failing field gets its own line.
                if (!(compareDN(out, AXLTriggerDN) && compareDNTag(out, AXLTriggerDN) && comparePoolTag(out,
                        AXLVRGPool))) {
                    try {
                        out.setCMEDeviceInvalid(true);

                        // The message opens with the CCX extension, and one "<br /> - field" line
                        // is added for each comparison that fails. For example, a DN-tag-only
                        // mismatch yields the header plus one "Voice Register DN Tag" line.
                        result = "<p style = \"color:brown\">" + "The Outbound trigger with the DN : " + dn
                                + " is invalid. " + "The following are different across Cisco Unified CCX and Unified CME:";

                        // The comparisons run again here. A null AXLTriggerDN fails both DN
                        // checks, so both lines are listed.
                        if (!compareDN(out, AXLTriggerDN)) {

                            // Each failing field adds an indented line to the HTML, and its own
                            // sentence is appended to the stored reason using the same null, empty
                            // and de-duplicate rules.
                            result = result.concat("<br /> &nbsp;&nbsp;&nbsp; - Directory Number ");
                            out.setCMEDeviceInvalid(true);
                            if (out.getCMEDeviceInvalidReason() == null)
                                out
                                        .setCMEDeviceInvalidReason("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                            else {
                                if (out.getCMEDeviceInvalidReason().length() == 0)
                                    out
                                            .setCMEDeviceInvalidReason("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                                else {
                                    String reasonString = out.getCMEDeviceInvalidReason();
                                    reasonString = reasonString.concat(" ");
                                    if ((reasonString
                                            .contains("The directory number for the trigger is different between Cisco Unified CCX and Unified CME")) == false) {
                                        reasonString = reasonString
                                                .concat("The directory number for the trigger is different between Cisco Unified CCX and Unified CME. ");
                                        out.setCMEDeviceInvalidReason(reasonString);
                                    }
                                }
                            }

                            try {

                                // This intermediate replace() persists the DN reason right away.
                                // Its failures are logged and do not abort the later steps.
                                out.replace();
                            } catch (ConfigException ce) {

                                if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                                    log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                                } else {
                                    log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                                }

                            } catch (IOException ie) {

                                if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                                    log.debug("CheckOutbound.checkTrigger  - IOException occured");
                                } else {
                                    log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                                }
                            }

                        }

                        // This block updates the reason but does not call replace() itself. The
                        // replace() after the three checks is what persists it.
                        if (!compareDNTag(out, AXLTriggerDN)) {

                            result = result.concat("<br /> &nbsp;&nbsp;&nbsp; - Voice Register DN Tag");
                            out.setCMEDeviceInvalid(true);
                            if (out.getCMEDeviceInvalidReason() == null)
                                out
                                        .setCMEDeviceInvalidReason("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                            else {
                                if (out.getCMEDeviceInvalidReason().length() == 0)
                                    out
                                            .setCMEDeviceInvalidReason("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");

                                else {
                                    String reasonString = out.getCMEDeviceInvalidReason();

                                    reasonString = reasonString.concat(" ");
                                    if ((reasonString
                                            .contains("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME")) == false) {

                                        reasonString = reasonString
                                                .concat("The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME. ");
                                        out.setCMEDeviceInvalidReason(reasonString);
                                    }
                                }
                            }

                        } // if dn tag unmatched

                        // A pool mismatch includes a pool that is null or unreadable, since
                        // comparePoolTag returns false for any exception.
                        if (!comparePoolTag(out, AXLVRGPool)) {

                            result = result.concat("<br /> &nbsp;&nbsp;&nbsp; - Voice Register Pool Tag ");
                            out.setCMEDeviceInvalid(true);
                            if (out.getCMEDeviceInvalidReason() == null)
                                out
                                        .setCMEDeviceInvalidReason("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                            else {
                                if (out.getCMEDeviceInvalidReason().length() == 0)
                                    out
                                            .setCMEDeviceInvalidReason("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                                else {

                                    String reasonString = out.getCMEDeviceInvalidReason();

                                    reasonString = reasonString.concat(" ");
                                    if ((reasonString
                                            .contains("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME")) == false) {

                                        reasonString = reasonString
                                                .concat("The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME. ");
                                        out.setCMEDeviceInvalidReason(reasonString);
                                    }
                                }
                            }
                            // The pool reason is persisted here and persisted again by the final
                            // replace() below.
                            try {

                                out.replace();
                            } catch (ConfigException ce) {

                                if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                                    log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                                } else {
                                    log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                                }

                            } catch (IOException ie) {

                                if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                                    log.debug("CheckOutbound.checkTrigger  - IOException occured");
                                } else {
                                    log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                                }
                            }

                        } // if vrp tag unmatched

                        // The blank line and fix instructions are added once, after all field
                        // lines, whichever fields failed.
                        result = result.concat("<br /> <br />");

                        result = result
                                .concat("Please click on the UPDATE button on the Unified CME Telephony Provider page [Subsystems > Unified CME Telephony > Cisco Unified CME Telephony Configuration] to fix the problem");

                        result = result.concat("</p>");

                        // The final replace() persists whatever the field checks set. A failure
                        // here skips nothing already built, because result is complete at this
                        // point.
                        out.replace();
                    } catch (ConfigException ce) {

                        if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                            log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                        } else {
                            log.debug("CheckOutbound.checkTrigger  - onfigException occured" + ce.getMessage());
                        }

                    } catch (IOException ie) {

                        if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                            log.debug("CheckOutbound.checkTrigger  - IOException occured");
                        } else {
                            log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                        }
                    }
                    // result is always non-null here, because it is assigned before anything in
                    // the try block can throw.
                    return result;
                } // if ends

                // When all three match, both the flag and any earlier reason are cleared and
                // persisted, so old mismatch text does not remain.
                out.setCMEDeviceInvalid(false);
                out.setCMEDeviceInvalidReason("");
                try {
                    out.replace();
                } catch (ConfigException ce) {

                    if (ce.getMessage() == null || ce.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - ConfigException occured" + ce.getMessage());
                    }

                } catch (IOException ie) {

                    if (ie.getMessage() == null || ie.getMessage().length() == 0) {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured");
                    } else {
                        log.debug("CheckOutbound.checkTrigger  - IOException occured" + ie.getMessage());
                    }
                }
                // A failed replace() is only logged, and the trigger is still reported as valid.
                return "The Outbound trigger is valid<br/>";

            } // else ends

        } // if length!=0

        else {
            // no trigger - has to be created
            log.log("No outbound trigger were found");
            // The no-trigger message points the user to the page where the trigger is created,
            // rather than reporting an error.
            return "<p style = \"color:brown\">No Outbound triggers found in Cisco Unified CCX. Please go to the SIP Provider page [Subsystems > SIP > Cisco Unified CME Telephony Configuration] to create one</p><br/>";
        }

    }

}// class ends
