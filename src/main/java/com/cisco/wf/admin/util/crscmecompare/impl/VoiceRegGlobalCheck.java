package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.cme.AXLVoiceRegisterGlobal;
import com.cisco.config.axl.cme.CMEVoiceRegGlobalSOAPAdmin;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

/*Class Checks the global CME settings 
 * */
public class VoiceRegGlobalCheck implements Constants, Mnemonics, LogLevels,
		CRSCMEConstants {

	/**
	 * Shared by all instances and set only by the first constructor call, so the static log()
	 * method needs an instance to have been created first.
	 */
	static Log log = null;

	public VoiceRegGlobalCheck() {
		if (log == null) {
			log = AppAdminLog.getLog();
		}
	}

	//print log message if enabled
	public static void log(String msg) {
		if (log.isEnabled(DEBUG)) {
			log.debug(msg);
		}
	}

	/*method that checks if CME is enabled*/
	public boolean checkifCME() {		
		//assume CME is disabled
		boolean isCME = false;

		// Returns true only when the voice register global exists and its mode is "cme" in any
		// letter case. A null handle, a missing global or any Exception gives false.
		try {
			CMEVoiceRegGlobalSOAPAdmin VRGAdmin = null;
			AXLVoiceRegisterGlobal AXLVRG = null;
			//get hand to CME voiceregister global
			VRGAdmin = CMEVoiceRegGlobalSOAPAdmin.getHandle();
			if (VRGAdmin == null) {
				log
						.log("The Voice Register Global Admin could not be instantiated, returned as null");
				isCME = false;
			} else {
				//get the voice register global
				AXLVRG = VRGAdmin.getVoiceRegisterGlobal();
				//if voiceRegisterGlobal exists- check if its set to CME
				if (AXLVRG != null) {
					// A null mode throws here and is caught by the generic handler, which returns
					// false.
					if (AXLVRG.getMode().equalsIgnoreCase("cme")) {
						//set to CME return true
						isCME = true;
						log
						.log("The Voice Register Global has been set to CME.");
					} 
				//else return false
				} else {
					log
							.log("Voice Register Global not set to CME");
				}
			}
			return isCME;
		} catch (AXLException ae) {
			//catch block does logging
			if (ae.getMessage() != null && ae.getMessage().length() != 0) {
				log
						.log(" VoiceRegGlobalCheck.checkifCME() - AXLException occured"
								+ ae.getMessage());
			} else {
				log
						.log("VoiceRegGlobalCheck.checkifCME() - AXLException occured");
			}
			return isCME;
		} catch (Exception e) {
			//catch block does logging
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				log.log(" VoiceRegGlobalCheck.checkifCME() - Exception occured"
						+ e.getMessage());
			} else {
				log.log("VoiceRegGlobalCheck.checkifCME() - Exception occured");
			}
			return isCME;
		}
	}
}
