package com.cisco.wf.admin.util.crscmecompare;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.util.crscmecompare.impl.CMEReachable;
import com.cisco.wf.admin.util.crscmecompare.impl.CheckOutbound;
import com.cisco.wf.admin.util.crscmecompare.impl.CheckPresenceServer;
import com.cisco.wf.admin.util.crscmecompare.impl.CheckSIPTriggers;
import com.cisco.wf.admin.util.crscmecompare.impl.CheckSessionServer;
import com.cisco.wf.admin.util.crscmecompare.impl.VoiceRegGlobalCheck;

/*
* This class is used to verify if the configuration in Cisco Unified CCX matches the Cisco Unified CME.
* 
* The usage of this class is as follows: If the user only needs the result
* of the validation i.e. true or false, use the function validatedata(). If 
* the user needs to print out the result in a usable format to the user, then 
* use the function returnresult().
* */

public class Validate implements Constants, Mnemonics, LogLevels
{
	/**
	 * Shared by all instances. It is set on the first constructor call and kept afterwards, so the
	 * static log(String) helper relies on an instance having been built first.
	 */
	static Log log = null;

	/**
	 * Only the first instance assigns the logger; later instances reuse it.
	 */
	public Validate() {			
		if (log == null) {
			log = AppAdminLog.getLog();
		}
	}  

	// Logging the log messages depending on whether debugging is enabled or not.
	public static void log(String msg){
		if(log.isEnabled(LogLevels.DEBUG)){
			log.debug(msg);
		}
	}

	/**
	 * Runs the checks in a fixed order: router reachable, CME mode, presence, Session Server,
	 * outbound trigger, SIP triggers. It returns false at the first stage that fails, and each
	 * later check assumes the earlier ones passed. Any exception also gives false.
	 */
	public boolean validatedata(){
		boolean test = true;
		try{
			CMEReachable cmereachable = new CMEReachable();
			if(!cmereachable.testAccess()){
				test = false;
				// the CME router is not reachable
				if(!test){
					return test;
				}
				else{
					return test;
				}
			}
			else{
				// The router is accessible continue through the checking 
				VoiceRegGlobalCheck VRGCheck = new VoiceRegGlobalCheck();
				if(!VRGCheck.checkifCME()){
					test = false;	
					// the router is not set in the CME mode
					if(!test){
						return test;
					}
					else{
						return test;
					}	
				}
				else{
					// The router is a CME router continue through the checking.
					CheckPresenceServer checkPS = new CheckPresenceServer();
					boolean monitorable = true;
					boolean enabled = true;
					boolean subscribable = true;
					// All three presence flags are queried before deciding, so each one is fetched
					// even when an earlier one has already failed.
					if(!checkPS.isPresenceServerMonitorable()){
						monitorable = false;
					}
					if(!checkPS.isPresenceServerSubscribable()){
						subscribable = false;
					}
					if(!checkPS.isPresenceServerEnabled()){
						enabled = false;
					}
					if(!monitorable || !enabled || !subscribable){
						// Presence is not correctly configured.
						test = false;
						if(!test){
							return test;
						}
						else{
							return test;
						}

					}
					else {
						// The presence configuration on the CME is valid, continue through the checking.
						CheckSessionServer checkSS = new CheckSessionServer();
						// if the SS exists, then compare the values
						boolean KAInterval = true;
						boolean RegID = true;
						boolean ServerTag = true;
						boolean present = true;
						// A compare result of 1 means the Session Server is absent on the CME and
						// 2 means the value differs. Any other result counts as a match.
						if(checkSS.compareSSTags() == 1){
							present = false;
						}
						else if(checkSS.compareSSTags() == 2){
							ServerTag = false;
						}
						if(checkSS.compareRegisterID() == 1){
							present = false;
						}
						else if(checkSS.compareRegisterID() == 2){
							RegID = false;
						}
						if(checkSS.compareKAInterval() == 1){
							present = false;
						}
						else if(checkSS.compareKAInterval() == 2){
							KAInterval = false;
						}
						boolean next = true;
						if(!present){
							// SS does not exist on the CME
							test = false;
							if(!test){
								return test;
							}
							else{
								next = false;
							}
						}
						else{
							// SS exists on the CME, compare the values
							if(!KAInterval || !RegID || !ServerTag){
								test = false;
								// Values don't match between CME and CCX
								if(!test){
									return test;
								}
								else{
									next = false;
								}
							}
						}
						if(next){
							CheckOutbound out = new CheckOutbound();
							// Only outbound codes 2 and 3 fail here. Other codes, including 1 and
							// 5 that returnresult reports as problems, go on to the SIP trigger
							// check.
							if(out.checkTrigger() == 3 || out.checkTrigger() ==2){
								// outbound trigger problem
								test = false;
								if(!test){
									return test;
								}
							}
							else{
								// got through the first check now start with the trigger checking 
								CheckSIPTriggers checkSIP = new CheckSIPTriggers();
								// Only code 2 (triggers differ) makes the result false. Code 1 (no
								// Unified CCX trigger), code 3 and any other code leave it true.
								if(checkSIP.checkTriggers() == 2){
									// there is a difference between the CUCCX and CME
									test = false;
									if(!test){
										return test;
									}	
								}
								if(checkSIP.checkTriggers() == 1){
									// no CUCCX trigger
									test = true;
									if(!test){
										return test;
									}	
								}
								if(checkSIP.checkTriggers() == 3){
									test = true;
								}
								return test;
							}	
						}
					}
				}
			}
			return test;
		}
		catch(Exception e){
			// The exception text is logged only at debug level, and the caller sees just false.
			if(log.isEnabled(LogLevels.DEBUG)){
				log.debug("Exception in Validate: "+e);
			}
			test = false;
			if(!test){
				// error accessing the CME.
				return test;
			}	
		}
		return test;
	}


	/**
	 * Builds an HTML report of the same checks. Unlike validatedata, it keeps going after a failed
	 * CME-mode or presence check and reports each one. Only an unreachable router or a missing or
	 * mismatched Session Server stops it. Outbound problems are reported, but the SIP trigger
	 * check still runs.
	 */
	public String returnresult(){
		String result = "";
		try{
			CMEReachable cmereachable = new CMEReachable();
			if(!cmereachable.testAccess()){
				result = result.concat("<p style = \"color:brown\">The Unified CME router is not accessible. Use the validate again when the Unified CME router is accessible. </p>");
				// the CME is not accessible
				result = result.concat("<br/> <br /> <br />");
			}
			else{

				// The router is accessible continue through the checking
				result = result.concat("<p>The Unified CME router is accessible.</p>");
				result = result.concat("<br /><br /><br />");
				result = result.concat("<p>");
				VoiceRegGlobalCheck VRGCheck = new VoiceRegGlobalCheck();
				if(!VRGCheck.checkifCME()){
					result = result.concat("<p style =\"color:brown \"> The router is not set in the Unified CME mode.</p>");
					result = result.concat("</p>");
					result = result.concat("<br /><br /><br />");
				}
				else{
					result = result.concat("<p>The router is set in the Unified CME mode. </p>");
					result = result.concat("<br /><br /><br />");
					result = result.concat("</p>");
					result = result.concat("<p>");
				}
				// Check the presence configuration.
				CheckPresenceServer checkPS = new CheckPresenceServer();
				boolean monitorable = true;
				boolean enabled = true;
				boolean subscribable = true;
				// Collects one line per failed presence flag. It is shown only when at least one
				// flag fails.
				String presenceProblems = "Presence is ";
				if(!checkPS.isPresenceServerMonitorable()){
					presenceProblems = presenceProblems.concat("<br /> &nbsp;&nbsp;&nbsp;\t\t- Not monitorable <br/>");
					monitorable = false;
				}
				if(!checkPS.isPresenceServerSubscribable()){
					presenceProblems = presenceProblems.concat("<br /> &nbsp;&nbsp;&nbsp;\t\t- Not subscribable <br /> ");
					subscribable = false;
				}
				if(!checkPS.isPresenceServerEnabled()){
					presenceProblems = presenceProblems.concat("<br /> &nbsp;&nbsp;&nbsp;\t\t- Not enabled ");
					enabled = false;
				}
				if(!monitorable || !enabled || !subscribable){
					// Presence is not correctly configured.
					result = result.concat("<p style =\"color:brown \">Presence is not configured correctly on Unified CME. <br/>");
					result = result.concat(presenceProblems);
					result = result.concat("</p>");
					result = result.concat("<br /><br /> <br/>");
					result = result.concat("</p>");
					result = result.concat("<p>");
				}
				else {
					// The presence configuration on the CME is valid.
					result = result.concat("<p>Presence is configured correctly on Unified CME.</p>");
					result = result.concat("<br /><br /><br />");
					result = result.concat("</p>");
					result = result.concat("<p>");
				}
				CheckSessionServer checkSS = new CheckSessionServer();
				// if the SS exists, then compare the values
				String sessionServerMismatches = "<br />The following Session Server values do not meet between Cisco Unified CCX and Unified CME: ";
				boolean RegID = true;
				boolean ServerTag = true;
				boolean KAInterval = true;
				boolean present = true;
				if(checkSS.compareRegisterID() == 1){
					present = false;
				}
				else if(checkSS.compareRegisterID() == 2){
					sessionServerMismatches = sessionServerMismatches.concat("<br />\t&nbsp;&nbsp;&nbsp;\t- Register ID ");
					RegID = false;
				}
				if(checkSS.compareSSTags() == 1){
					present = false;
				}
				else if(checkSS.compareSSTags() == 2){
					sessionServerMismatches = sessionServerMismatches.concat("<br />\t&nbsp;&nbsp;&nbsp;\t- Session Server Tag <br/> ");
					ServerTag = false;
				}
				if(checkSS.compareKAInterval() == 1){
					present = false;
				}
				else if(checkSS.compareKAInterval() == 2){
					sessionServerMismatches = sessionServerMismatches.concat("<br /> &nbsp;&nbsp;&nbsp;\t- Keep Alive Interval <br/>");
					KAInterval = false;
				}
				boolean next = true;
				// Absence is tested before mismatch, so when the Session Server is missing the
				// collected mismatch list is not shown.
				if(!present){
					// SS does not exist on the CME
					result = result.concat("<p style =\"color:brown \">The Session Server does not exist in Unified CME. <br/> </p>");
					result = result.concat("<br /><br /> <br/>");
					result = result.concat("</p>");
					result = result.concat("<h3 style = \"font-weight:bold;color:brown\">Exiting the comparison </h3>");
					next = false;
				}
				else{
					// SS exists on the CME, compare the values
					if(!KAInterval || !RegID || !ServerTag){
						// Values don't match between CME and CCX
						result = result.concat("<p style =\"color:brown \">The Session Server information is not the same between Cisco Unified CCX and Unified CME. <br/>");
						result = result.concat(sessionServerMismatches);
						result = result.concat("</p>");
						result = result.concat("<br /><br /> <br/>");
						result = result.concat("</p>");
						result = result.concat("<h3 style = \"font-weight:bold;color:brown\">Exiting the comparison </h3>");
						next = false;
					}
				}
				if(next){
					// SS exists on the CME, and the SS and CUCCX settings are the same
					result = result.concat("<p>The Session Server information is the same between Cisco Unified CCX and Unified CME. </p>");
					result = result.concat("<br /><br /><br />");
					result = result.concat("</p>");
					result = result.concat("<p>");
					// now check the triggers

					boolean outboundValid = true;
					CheckOutbound out = new CheckOutbound();
					// Each outbound code gets its own message: 3 means invalid, 1 means no trigger
					// on Unified CCX, 5 means no trigger on the CME. Any other code counts as
					// valid.
					if(out.checkTrigger() == 3){
						result = result.concat("<p style =\"color:brown \">The outbound trigger is not valid between Cisco Unified CCX and Unified CME. <br/>");
						result = result.concat(out.returnResult());
						result = result.concat("</p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
						outboundValid = false;
					}
					if(out.checkTrigger() ==1){
						result = result.concat("<p style = \"color:brown\"> No outbound trigger found on the Cisco Unified CCX.  <br>");
						result = result.concat(" <br />Create an outbound trigger on the Unified CME Telephony Provider page [Subsystems > Unified CME Telephony > Unified CME Telephony Configuration] to fix the problem. </p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
						outboundValid = false;
					}
					if(out.checkTrigger() == 5){
						result = result.concat("<p style = \"color:brown\"> The outbound trigger does not exist on the Unified CME. </p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
						outboundValid = false;
					}
					if(outboundValid){
						result = result.concat("<p>The outbound trigger configuration is valid.</p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
					}

					// got through the first check now start with the trigger checking 
					CheckSIPTriggers checkSIP = new CheckSIPTriggers();
					if(checkSIP.checkTriggers() == 2){
						// there is a difference between the CUCCX and CME
						result = result.concat("<p style =\"color:brown \">The Unified CME Telephony triggers are not in sync. </p>");
						// An empty per-trigger report means the comparison itself could not be
						// made, so a pointer to the logs is shown instead.
						String triggerReport = checkSIP.checkEachTrigger();
						if("".equals(triggerReport)){
							result = result.concat("<p style = \"color:brown\"> Can not compare the Unified CME telephony triggers. Check the logs for more information.</p>");
						}
						else{
							result = result.concat(triggerReport);
						}
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
					}
					else if(checkSIP.checkTriggers() == 1){
						// no CUCCX trigger
						result = result.concat("<p style =\"color:brown \">No Unified CME telephony trigger found in the Cisco Unified CCX. </p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
						result = result.concat("<h3 style = \"font-weight:bold;color:brown\">Exiting the comparison </h3>");
						result = result.concat("</p>");

					}
					else if(checkSIP.checkTriggers() == 3){
						result = result.concat(" <p>All the Unified CME Telephony triggers are in sync. </p>");
						result = result.concat("<br /><br /><br />");
						result = result.concat("</p>");
						result = result.concat("<p>");
					}
				}
			}

		}
		catch(Exception e){
			// On exception the report built so far is returned, cut off at the failing check. It
			// is an empty string if nothing had been appended yet.
			if(log.isEnabled(LogLevels.DEBUG)){
				log.debug("Exception: "+e);
			}
		}
		return result;
	}

}
