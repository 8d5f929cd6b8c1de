/*
 * Compares the SIP provider settings in SIPProviderConfig with the CME voice register session
 * server whose tag that configuration names. It records the outcome by setting the provider's
 * invalid flag and then calling replace(). getAXLVRGSS looks up the session server through the
 * SOAP admin handle and returns null on any failure. Each compare method calls it and then checks
 * one field: the register ID, the server tag or the keep-alive interval. All three share one
 * result scheme: 1 when no session server is obtained, 3 on a match, 2 on a mismatch or any caught
 * exception.
 */
package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.ConfigException;
import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.cme.AXLVoiceRegisterSessionServer;
import com.cisco.config.axl.cme.CMEVoiceRegSessionServerSOAPAdmin;
import com.cisco.crs.sip.SIPProviderConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.io.IOException;

/*Class Checks the values in the CRS SIP Provider with the CME session server
 * */
public class CheckSessionServer implements Constants, Mnemonics, LogLevels {

	/**
	 * Shared by all instances and null until the first CheckSessionServer is constructed, so the
	 * static log(String) helper needs a constructor to have run first.
	 */
	static Log log = null;

	public CheckSessionServer() {
		// Only the first construction fetches the log; later instances reuse the same one.
		if (log == null) {
			log = AppAdminLog.getLog();
		}
		// Every construction writes this line at normal level, even when log was already set.
		log.log("Checking the Session Server values");
	}

	/**
	 * Writes msg only when DEBUG is enabled; otherwise the message is dropped.
	 */
	public static void log(String msg) {
		if (log.isEnabled(DEBUG)) {
			log.debug(msg);
		}
	}
	
	//Method returns the CME Session Server
	public AXLVoiceRegisterSessionServer getAXLVRGSS() {
		CMEVoiceRegSessionServerSOAPAdmin CMEVRGSSAdmin = null;
		// Stays null on every failure path, so each return below yields either the found server or
		// null.
		AXLVoiceRegisterSessionServer AXLVRGSS = null;
		//get handle to the VoiceReg Session Server Admin object
		CMEVRGSSAdmin = CMEVoiceRegSessionServerSOAPAdmin.getHandle();
		// A null handle ends the lookup before the configuration is read, so callers see the same
		// null as when no server matches the tag.
		if (CMEVRGSSAdmin == null) {
			log.log("CheckSessionServer.getAXLVRGSS() - The CME Session Server Admin can not be instantiated, CME Session Server SOAP returned as null");
			return AXLVRGSS;
		}
		// The tag comes from the SIP provider configuration, so the lookup targets the session
		// server that configuration points to.
		try {
			//get Session Server tag from conifguration
			int CRSSSTag = SIPProviderConfig.getSIPProviderConfig()
					.getSessionServerTag();
			//get session serve
			AXLVRGSS = CMEVRGSSAdmin.getSessionServerByTag(CRSSSTag);
			if (AXLVRGSS != null) {
				return AXLVRGSS;
			} else {
				// A missing server is logged at normal level and null is returned, which the
				// compare methods turn into result 1.
				log.log("CheckSessionServer.getAXLVRGSS() - There is no session server with the tag: "
						+ CRSSSTag);
				return AXLVRGSS;
			}

		} catch (ClassNotFoundException cnfe) {
			// The four specific exception types are logged only at DEBUG, with the message
			// appended when it is non-empty; each still returns null.
			if (log.isEnabled(DEBUG)) {
				if (cnfe.getMessage() != null
						&& cnfe.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - ClassNotFoundException found"
									+ cnfe.getMessage());
				} else {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - ClassNotFoundException found");
				}
			}
			return AXLVRGSS;
		} catch (IOException ioe) {
			if (log.isEnabled(DEBUG)) {
				if (ioe.getMessage() != null && ioe.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - IOException found"
									+ ioe.getMessage());
				} else {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - IOException found");
				}
			}
			return AXLVRGSS;
		} catch (ConfigException ce) {
			if (log.isEnabled(DEBUG)) {
				if (ce.getMessage() != null && ce.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - ConfigException found"
									+ ce.getMessage());
				} else {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - ConfigException found");
				}
			}
			return AXLVRGSS;
		} catch (AXLException ae) {
			if (log.isEnabled(DEBUG)) {
				if (ae.getMessage() != null && ae.getMessage().length() != 0) {
					log.debug("CheckSessionServer.getAXLVRGSS() -"
							+ " AXLException found" + ae.getMessage());
				} else {
					log
							.debug("CheckSessionServer.getAXLVRGSS() - AXLException found");
				}
			}
			return AXLVRGSS;
		} catch (Exception e) {
			// Any other exception is logged at normal level regardless of DEBUG, unlike the
			// specific cases above.
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				log.log("CheckSessionServer.getAXLVRGSS() -" + " Exception found"
						+ e.getMessage());
			} else {
				log.log("CheckSessionServer.getAXLVRGSS() - Exception found");
			}
			return AXLVRGSS;
		}

	}
	// returns int specifying the result of compare Register ID
	public int compareRegisterID() {
		//assume configuration is right.
		boolean valuesMatch = true;
		// getAXLVRGSS calls getSIPProviderConfig again to read the tag, so the provider compared
		// here and the one behind the lookup come from separate calls.
		try {
			//get Session Server Provider
			SIPProviderConfig SIPProvider = SIPProviderConfig
					.getSIPProviderConfig();
			//GetCMEServer
			AXLVoiceRegisterSessionServer AXLVRGSS = this.getAXLVRGSS();
			// Result 1 means no session server was available: there was no admin handle, no server
			// for the tag, or a failure during lookup.
			if (AXLVRGSS == null) {
				return 1;
			}
			//if registration IDs match- mark provider valid
			if (AXLVRGSS.getRegisterID().equalsIgnoreCase(
					SIPProvider.getSessionRegID())) {
				// The IDs are compared case-insensitively, so "Reg1" against "REG1" matches,
				// clears the invalid flag and gives 3. A null register ID from the server throws,
				// falls to the generic catch and gives 2.
				SIPProvider.setProviderInvalid(false);
				// replace() follows the flag change in both branches, so the flag is handed on
				// whatever the outcome.
				SIPProvider.replace();
				valuesMatch = true;
			} else {
				//else set provider invalid
				SIPProvider.setProviderInvalid(true);
				SIPProvider.replace();
				valuesMatch = false;
			}
		}
		// Catch blocks log exceptions and report the server call as failed.
		catch (ClassNotFoundException cnfe) {
			// Class, I/O and configuration failures are logged only at DEBUG and reported as 2,
			// the same code as a mismatch, so the return value alone does not separate the two.
			if (log.isEnabled(DEBUG)) {
				if (cnfe.getMessage() != null
						&& cnfe.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.compareRegisterID() - ClassNotFoundException occured"
									+ cnfe.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareRegisterID() - ClassNotFoundException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (IOException ie) {
			if (log.isEnabled(DEBUG)) {
				if (ie.getMessage() != null && ie.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.compareRegisterID() - IOException occured"
									+ ie.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareRegisterID() - IOException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (ConfigException ce) {
			if (log.isEnabled(DEBUG)) {
				if (ce.getMessage() != null && ce.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.compareRegisterID() - ConfigException occured"
									+ ce.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareRegisterID() - ConfigException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				log.log("CheckSessionServer.compareRegisterID() -"
						+ " Exception occured" + e.getMessage());
			} else {
				log
						.log("CheckSessionServer.compareRegisterID() - Exception occured");
			}
			log.log("Exception in CheckSessionServer: " + e);
			// valuesMatch is set true here, but the method returns 2 at once, so an unexpected
			// exception is reported like a mismatch.
			valuesMatch = true;
			return 2;
		}
		// This point is reached only when the try block finishes normally: a match gives 3 and a
		// mismatch gives 2.
		if (valuesMatch) {
			return 3;
		} else {
			return 2;
		}

	}

	/**
	 * Follows the same steps and return codes as compareRegisterID, but compares the session
	 * server tag with the configured tag using ==.
	 */
	public int compareSSTags() {
		// assume configuration is right.
		boolean valuesMatch = true;
		try {
			// get Session Server Provider
			SIPProviderConfig SIPProvider = SIPProviderConfig
					.getSIPProviderConfig();
			AXLVoiceRegisterSessionServer AXLVRGSS = this.getAXLVRGSS();
			if (AXLVRGSS == null) {
				return 1;
			}
			// if session server tags match- mark provider valid
			if (AXLVRGSS.getServerTag() == SIPProvider.getSessionServerTag()) {
				// A matching tag clears the invalid flag and a differing tag sets it; replace() is
				// called either way.
				SIPProvider.setProviderInvalid(false);
				SIPProvider.replace();
				valuesMatch = true;
			} else {
				// else set provider invalid
				SIPProvider.setProviderInvalid(true);
				SIPProvider.replace();
				valuesMatch = false;
			}
		}
		// Catch blocks log exceptions and report the server call as failed.
		catch (ClassNotFoundException cnfe) {
			if (log.isEnabled(DEBUG)) {
				if (cnfe.getMessage() != null
						&& cnfe.getMessage().length() != 0) {
					log
							.debug("CheckSessionServer.compareSSTags() - ClassNotFoundException occured"
									+ cnfe.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareSSTags() - ClassNotFoundException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (IOException ie) {
			if (log.isEnabled(DEBUG)) {
				if (ie.getMessage() != null && ie.getMessage().length() != 0) {
					log.debug("CheckSessionServer.compareSSTags() -"
							+ " IOException occured" + ie.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareSSTags() - IOException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (ConfigException ce) {
			if (log.isEnabled(DEBUG)) {
				if (ce.getMessage() != null && ce.getMessage().length() != 0) {
					log.debug("CheckSessionServer.compareSSTags() -"
							+ " ConfigException occured" + ce.getMessage());
				} else {
					log
							.debug("CheckSessionServer.compareSSTags() - ConfigException occured");
				}
			}
			valuesMatch = false;
			return 2;
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				log.log("CheckSessionServer.compareSSTags() -"
						+ " Exception occured" + e.getMessage());
			} else {
				log.log("CheckSessionServer.compareSSTags() - Exception occured");
			}
			log.log("Exception in CheckSessionServer: " + e);
			valuesMatch = true;
			return 2;
		}
		if (valuesMatch) {
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * Same result codes as the other compare methods, here comparing the keep-alive intervals of
	 * the server and the provider with ==.
	 */
	public int compareKAInterval() {
		// assume configuration is right.
		boolean valuesMatch = true;
		try {
			// get configured session provider
			SIPProviderConfig SIPProvider = SIPProviderConfig
					.getSIPProviderConfig();
			// make a handle to a CMESessionServer
			AXLVoiceRegisterSessionServer AXLVRGSS = this.getAXLVRGSS();
			// getAXLVRGSS already logs the failures.
			if (AXLVRGSS == null) {
				return 1;
			}
			// The inner block catches a NumberFormatException thrown during the comparison or the
			// update, logs it at DEBUG and returns 2 before the outer handlers are reached.
			try {
				// compare the keep-alive intervals
				if (AXLVRGSS.getKAInterval() == SIPProvider.getKAInterval()) {
					SIPProvider.setProviderInvalid(false);
					SIPProvider.replace();
					valuesMatch = true;
				} else {
					SIPProvider.setProviderInvalid(true);
					SIPProvider.replace();
					valuesMatch = false;
				}
			} 
			// catch block all logs and sets valuesMatch to false 
			catch (NumberFormatException nfe) {
				if (log.isEnabled(DEBUG)) {
					log.debug("Exception in CheckSessionServer: " + nfe);
				}
				valuesMatch = false;
				return 2;
			}
		} catch (ClassNotFoundException cnfe) {
			// These handlers log the exception's string form rather than its message, and still
			// only at DEBUG.
			if (log.isEnabled(DEBUG)) {
				log.debug("Exception in CheckSessionServer: " + cnfe);
			}
			valuesMatch = false;
			return 2;
		} catch (IOException ie) {
			if (log.isEnabled(DEBUG)) {
				log.debug("Exception in CheckSessionServer: " + ie);
			}
			valuesMatch = false;
			return 2;
		} catch (ConfigException ce) {
			if (log.isEnabled(DEBUG)) {
				log.debug("Exception in CheckSessionServer: " + ce);
			}
			valuesMatch = false;
			return 2;
		} catch (Exception e) {
			// Logged at normal level; the method returns 2 even though valuesMatch is set true.
			log.log("Exception in CheckSessionServer: " + e);
			valuesMatch = true;
			return 2;
		}
		// Only a normal finish of the outer try arrives here, giving 3 for equal intervals and 2
		// otherwise.
		if (valuesMatch) {
			return 3;
		} else {
			return 2;
		}
	}
}
