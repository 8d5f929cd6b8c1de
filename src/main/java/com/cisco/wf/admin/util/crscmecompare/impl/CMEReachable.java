/*
 * Checks whether the Unified CME router answers a global-configuration request and reports the
 * result as a boolean. testAccess gets the global SOAP admin handle and asks it for the global
 * settings. Any exception thrown by either call is caught, logged and turned into false. Every
 * failure is handled inside the method, so callers get a plain yes or no and need no exception
 * handling of their own.
 */
package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.NoRecordFoundAXLException;
import com.cisco.config.axl.ResourceUnavailableAXLException;
import com.cisco.config.axl.ServiceDisabledAXLException;
import com.cisco.config.axl.TimeoutAXLException;
import com.cisco.config.axl.UnknownHostAXLException;
import com.cisco.config.axl.cme.CMEGlobalSOAPAdmin;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

public class CMEReachable implements Constants, Mnemonics, LogLevels
{
	/**
	 * Shared by all instances and assigned only when the first instance is constructed, so the
	 * static log method needs at least one instance to exist before it is called.
	 */
	static Log log = null;

	public CMEReachable() {			
		if (log == null) {
			log = AppAdminLog.getLog();
		}
	}

	//Logging the log messages depending on whether debugging is enabled or not.  
	public static void log(String msg){
		if(log.isEnabled(LogLevels.DEBUG)){
			log.debug(msg);
		}
	}
    
    /**
     * The flag starts as true; each catch clause below sets it to false and returns it.
     */
    public boolean testAccess(){
    	boolean accessible = true;
    try
    {
     CMEGlobalSOAPAdmin CMEGlobalSOAP = null;
     CMEGlobalSOAP = CMEGlobalSOAPAdmin.getHandle();
     if(CMEGlobalSOAP != null)
     {
    	 // This fetch is the actual round trip to the router; its result is only checked for null
    	 // and not inspected further.
    	 if(CMEGlobalSOAP.getGlobal() != null){ 
    		 log.log("The value of accessible = "+accessible);
    	     accessible = true;
    	 }
    	}
    	return accessible;
    }
    catch(UnknownHostAXLException uhae){
    	log.debug("UnknownHostAXLException in CMEReachable: "+uhae);
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(uhae.getMessage() != null  && uhae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - UnknowHostAXLException occured"+uhae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - UnknowHostAXLException occured");
    	    }
    	}
    	accessible = false;
   	    return false;
       
    }
    catch(TimeoutAXLException tae){
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(tae.getMessage() != null  && tae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - TimeoutAXLException occured"+tae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - TimeoutAXLException occured");
    	    }
    	}
    	 accessible = false;
         return accessible;
    }
    catch(ResourceUnavailableAXLException ruae){
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(ruae.getMessage() != null  && ruae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - ResourceUnavailableAXLException occured"+ruae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - ResourceUnavailableAXLException occured");
    	    }
    	}
    	 accessible = false;
         return accessible;
    }
    catch(NoRecordFoundAXLException nrfae){
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(nrfae.getMessage() != null  && nrfae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - NoRecordFoundAXLException occured"+nrfae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - NoRecordFoundAXLException occured");
    	    }
    	}
    	 accessible = false;
         return accessible;
    }
    catch(ServiceDisabledAXLException sdae){
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(sdae.getMessage() != null  && sdae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - ServiceDisabledAXLException occured"+sdae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - ServiceDisabledAXLException occured");
    	    }
    	}
    	 accessible = false;
         return accessible;
    }       
    catch(AXLException ae){
    	if(log.isEnabled(LogLevels.DEBUG)){
    	    if(ae.getMessage() != null  && ae.getMessage().length() != 0){
    	    	log.debug(" CMEReachable.testAccess() - AXLException occured"+ae.getMessage());
    	    }
    	    else{
    		log.debug("CMEReachable.testAccess() - AXLException occured");
    	    }
    	}
    	 accessible = false;
         return accessible;
    }
    catch(Exception e)
    {
    	if(e.getMessage() != null  && e.getMessage().length() != 0){
    		log.log(" CMEReachable.testAccess() - Exception occured"+e.getMessage());
    	}
    	else{
    		log.log("CMEReachable.testAccess() - Exception occured");
    	}
         accessible = false;
         return accessible;
    }
   } 
    
}
