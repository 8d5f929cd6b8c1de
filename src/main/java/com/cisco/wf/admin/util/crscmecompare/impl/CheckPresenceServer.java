/*
 * Checks three flags of the Unified CME presence-server configuration: whether it is monitorable,
 * subscribable and enabled. Each method gets the presence-server SOAP handle on its own, fetches
 * the presence-server info and tests its own flag, keeping nothing between calls, so checking all
 * three means three separate fetches. A null handle, null info, a false flag or any exception
 * gives false; only fetched info whose flag is true gives true. No method throws, because every
 * failure path ends in a return of false.
 */
package com.cisco.wf.admin.util.crscmecompare.impl;

import com.cisco.config.axl.AXLException;
import com.cisco.config.axl.cme.AXLPresenceServerInfo;
import com.cisco.config.axl.cme.CMEPresenceServerSOAPAdmin;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

public class CheckPresenceServer implements Constants, Mnemonics, LogLevels {
	 /**
	  * Static logger shared by all instances and set on first construction; the static log method
	  * relies on it already being set.
	  */
	 static Log log = null;

	 public CheckPresenceServer() {			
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
	  * Returns true only after both null checks pass and isMonitorable() is true; for example, a
	  * reachable server with monitoring off returns false at the flag check, not through a catch
	  * clause.
	  */
	 public boolean isPresenceServerMonitorable() {
		 boolean b = true;
		 try { 
			 CMEPresenceServerSOAPAdmin CMEPSSOAP = null;
			 AXLPresenceServerInfo PSInfo = null;
			 CMEPSSOAP = CMEPresenceServerSOAPAdmin.getHandle();
			 if(CMEPSSOAP == null)
			 {
				 log.log("The presence server SOAP could not be instantiated");
				 b = false;
				 return b;
			 }
			 // A null result here is treated the same as an unconfigured presence server and gives
			 // false.
			 PSInfo = CMEPSSOAP.getPresenceServer();
			 if(PSInfo == null)
			 {
				 log.log("The presence server could not be instantiated");
				 b = false;
				 return b;
			 }
			 else
			 {
				 if(PSInfo.isMonitorable() == false)
				 {
					 log.log("The presence server is not monitorable");
					 b = false;
					 return b;
				 }
			 }
		 }
		 catch(AXLException ae){
			 if(ae.getMessage() != null  && ae.getMessage().length() != 0){
				 log.log("AXLException in CheckPresenceServer.isPresenceServerMonitorable : "+ae.getMessage());
			 }
			 else{
				 log.log("AXLException in CheckPresenceServer.isPresenceServerMonitorable : "+ae);
			 }
			 b = false;
			 return b;
		 }
		 catch(Exception e) {
			 if(e.getMessage() != null  && e.getMessage().length() != 0){
				 log.log("Exception in CheckPresenceServer.isPresenceServerMonitorable() : "+e.getMessage());
			 }
			 else{
				 log.log("Exception in CheckPresenceServer.isPresenceServerMonitorable() : "+e);
			 }
			 b = false;
			 return b;
		 }
		 // Reached only when no early return fired, which means the info was fetched and the flag
		 // was true.
		 b = true;
		 return b;
	 }

	 /**
	  * Same sequence as isPresenceServerMonitorable but tests isSubscribable(); its log lines
	  * carry the method name as a prefix.
	  */
	 public boolean isPresenceServerSubscribable()
	 {
		 boolean b = true;
		 try 
		 { 
			 CMEPresenceServerSOAPAdmin CMEPSSOAP = null;
			 AXLPresenceServerInfo PSInfo = null;
			 CMEPSSOAP = CMEPresenceServerSOAPAdmin.getHandle();
			 if(CMEPSSOAP == null)
			 {
				 log.log("CheckPresenceServer.isPresenceServerSubscribable - The presence server SOAP could not be instantiated");
				 b = false;
				 return b;
			 }
			 PSInfo = CMEPSSOAP.getPresenceServer();
			 if(PSInfo == null)
			 {
				 log.log("CheckPresenceServer.isPresenceServerSubscribable - The presence server could not be instantiated");
				 b = false;
				 return b;
			 }
			 else
			 {
				 if(PSInfo.isSubscribable() == false)
				 {
					 log.log("CheckPresenceServer.isPresenceServerSubscribable - The presence server is not subscribable");
					 b = false;
					 return b;
				 }
			 }
		 }
		 catch(AXLException ae){
			 if(ae.getMessage() != null  && ae.getMessage().length() != 0){
				 log.log("AXLException in CheckPresenceServer.isPresenceServerSubscribable : "+ae.getMessage());
			 }
			 else{
				 log.log("AXLException in CheckPresenceServer.isPresenceServerSubscribable : "+ae);
			 }
			 b = false;
			 return b;
		 }
		 catch(Exception e) {
			 if(e.getMessage() != null  && e.getMessage().length() != 0){
				 log.log("Exception in CheckPresenceServer.isPresenceServerSubscribable() : "+e.getMessage());
			 }
			 else{
				 log.log("Exception in CheckPresenceServer.isPresenceServerSubscribable() : "+e);
			 }
			 b = false;
			 return b;
		 }
		 b = true;
		 return b;
	 }

	 /**
	  * Same sequence again, testing isEnabled(); here the branches for an empty message log only a
	  * fixed prefix, without the exception.
	  */
	 public boolean isPresenceServerEnabled()
	 {
		 boolean b = true;
		 try { 
			 CMEPresenceServerSOAPAdmin CMEPSSOAP = null;
			 AXLPresenceServerInfo PSInfo = null;
			 CMEPSSOAP = CMEPresenceServerSOAPAdmin.getHandle();
			 if(CMEPSSOAP == null)
			 {
				 log.log("CheckPresenceServer.isPresenceServerEnabled - The presence server SOAP could not be instantiated");
				 b = false;
				 return b;
			 }
			 PSInfo = CMEPSSOAP.getPresenceServer();
			 if(PSInfo == null)
			 {
				 log.log("CheckPresenceServer.isPresenceServerEnabled - The presence server could not be instantiated");
				 b = false;
				 return b;
			 }
			 else
			 {
				 if(PSInfo.isEnabled() == false)
				 {
					 log.log("CheckPresenceServer.isPresenceServerEnabled - The presence server is not enabled");
					 b = false;
					 return b;
				 }
			 }
		 }
		 catch(AXLException ae){
			 if(ae.getMessage() != null  && ae.getMessage().length() != 0){
				 log.log("AXLException in CheckPresenceServer.isPresenceServerEnabled : "+ae.getMessage());
			 }
			 else{
				 log.log("AXLException in CheckPresenceServer.isPresenceServerEnabled : ");
			 }
			 b = false;
			 return b;
		 }
		 catch(Exception e) {
			 if(e.getMessage() != null  && e.getMessage().length() != 0){
				 log.log("Exception in CheckPresenceServer.isPresenceServerEnabled : "+e.getMessage());
			 }
			 else{
				 log.log("Exception in CheckPresenceServer.isPresenceServerEnabled : ");
			 }
			 // Logs the exception a second time in full, after the message-based line above.
			 log.log("Exception in CheckPresenceServer:"+e);
			 b = false;
			 return b;
		 }
		 b = true;
		 return b;
	 }
}
