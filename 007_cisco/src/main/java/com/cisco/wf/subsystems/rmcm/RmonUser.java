/*
 * Holds, for one supervisor with remote-monitoring rights, the CSQ ids and agent ids that
 * supervisor may monitor, along with a bracketed print string for each set. Lists arrive as
 * ArrayLists, either directly or through a RmonUserBean, and update() rebuilds each map and its
 * print string; a null list leaves the earlier map and string as they were. The String-list
 * constructor stores ready-made print strings only and leaves both maps empty, so isAllowedCSQ and
 * isAllowedAgent return false for every key on such an instance. Both maps are synchronized and
 * map each key to itself.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.admin.icd.entity.RmonUserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*--------------------------------------------------------------------------------
                      
  Object to store monitor data,it is used for Rmon Supervisor.
  An instance of this object, containing agent list and CSQ list, is associated with
  one specific user (supervisor) having Rmon privilege.

--------------------------------------------------------------------------------*/


public class RmonUser implements
	LogLevels,
	LogRealTimeFailures, 
	Mnemonics {

	// For logging
	private static Log rmLog = RsrcMgr.rmLog;

	/**
	 * Login id, set only by the constructors and used in log messages; update() never changes it.
	 */
	private String id;

	private int numericalId = -1;
	
	// For display if needed
	private String name;
	// Allowed CSQ list and agent list for this supervisor
	private Map allowedCSQ = Collections.synchronizedMap(new HashMap(75));
	/**
	 * Concatenation of "(id)" for each CSQ in list order, for example a CSQ list [3, 7] gives
	 * "(3)(7)" and an empty list gives "".
	 */
	private String allowedCSQPrintString = new String();
	private Map allowedAgent = Collections.synchronizedMap(new HashMap(300));
	/**
	 * Built the same way from the agent list, for example ["a1", "b2"] gives "(a1)(b2)".
	 */
	private String allowedAgentPrintString = new String();
    

	
/*-------------------------------------------------------------------
	Constructor

@ param id,is login ID,name, ArrayList resList,ArrayList CSQList
-------------------------------------------------------------------*/
	
	RmonUser(int nid, String loginId, String name, ArrayList resList,
			 ArrayList csqList) {

			// id is set before update() so that update's debug messages can name the user.
			id = loginId;
			update(nid,name,resList,csqList);			
       
	}
/*-------------------------------------------------------------------
	Constructor

@ param id,is login ID,name, String resList,String CSQList
-------------------------------------------------------------------*/
		RmonUser(int nid, String loginId, String name, String resList,
			 String csqList) {

			 // resList and csqList are not parsed here; they are kept verbatim as the display
			 // strings.
			 numericalId = nid;
			id = loginId;
			this.name = name;
		    allowedAgentPrintString = resList;
			allowedCSQPrintString = csqList;

       
	}
/*-------------------------------------------------------------------
	Constructor

@ param RmonUserBean object
-------------------------------------------------------------------*/
	RmonUser(RmonUserBean aSuperData){
			id = aSuperData.getLoginID();
            ArrayList aCsqList=aSuperData.getCsqList();
            ArrayList aResList = aSuperData.getResList();
            
			update(aSuperData.getId(), aSuperData.getName(), aResList,aCsqList);

	}
		
/*-------------------------------------------------------------------
	
	update methods

@ param aSuperData is RmonUserBean object
-------------------------------------------------------------------*/
	
	public void update(RmonUserBean aSuperData){

        ArrayList aCsqList=aSuperData.getCsqList();
        ArrayList aResList = aSuperData.getResList();
        update(aSuperData.getId(), aSuperData.getName(), aResList,aCsqList);
	}

/*-------------------------------------------------------------------
	
	update methods

@ param aResList is allowed agent list,aCsqList is allowed csq list
-------------------------------------------------------------------*/
	
	public void update(int nid, String name, ArrayList aResList, ArrayList aCsqList){
       
			Iterator aIT;
		    // The buffer collects the CSQ print string first and is then reused for the agent
		    // print string.
		    StringBuffer ret = new StringBuffer();
            this.numericalId = nid;
			this.name = name;
			
			// Initialize the CSQ list for a user (supervisor)
			if (aCsqList == null){
				if (rmLog.isEnabled(DEBUG)){
					rmLog.debug(DEBUG, "RmonUser.update() AllowedCSQ list is null for user :" + id);
				}					
			} 
			else{
				// Cleared only when a new list is given, so a null list keeps the previous
				// entries, while an empty list empties the map and sets the print string to "".
				allowedCSQ.clear();
				for (aIT = aCsqList.iterator(); aIT.hasNext();){
					// Elements must be non-null Integers; a ClassCastException escapes update
					// after the earlier elements have already been put.
					Integer aCsq = (Integer)aIT.next();
					if (rmLog.isEnabled(XDEBUG)){
						StringBuffer traceStr = new StringBuffer("RmonUser.update add allowed CSQ: "+aCsq);
						rmLog.debug(XDEBUG, traceStr.toString());
					}					
					try { 
						allowedCSQ.put(aCsq,aCsq);	
					} catch(Exception e){

						rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{"RmonUser.update()", "allowedCSQ list error can not insert the element:" 
																	+ aCsq +" into the map table", id, e.toString()});
					}	
                    ret.append("(").append(aCsq.intValue()).append(")");
				}
                allowedCSQPrintString = ret.toString();
			}
            // Emptying the buffer here keeps the agent print string from starting with the CSQ
            // entries.
            ret.delete(0,ret.length());
			// Initialize the resources list for a user (supervisor)
			if (aResList == null){
				if (rmLog.isEnabled(DEBUG)){
					rmLog.debug(DEBUG, "RmonUser.update() AllowedAgent list is null for user :" + id);
				}
			} 
			else{
				allowedAgent.clear();
				for (aIT = aResList.iterator(); aIT.hasNext();){
					// Agent list elements must be Strings, under the same rule as the CSQ cast
					// above.
					String aRes = (String)aIT.next();
					if (rmLog.isEnabled(XDEBUG)){
						StringBuffer traceStr = new StringBuffer("RmonUser.update add allowed agent: "+aRes);
							rmLog.debug(XDEBUG, traceStr.toString());
					}
					try{
						allowedAgent.put(aRes,aRes);
					}catch(Exception e){
						rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{"RmonUser.update()", "allowedAgent list error can not insert the element:" 
																	+ aRes +" into the map table", id, e.toString()});

					}
                    ret.append("(").append(aRes).append(")");
				
				}
                synchronized (allowedAgentPrintString) {
                allowedAgentPrintString = ret.toString();
                }
			}
            if (rmLog.isEnabled(DEBUG)){
                StringBuffer traceStr = new StringBuffer("RmonUser.update "+
                "add allowedAgentPrintString: "+allowedAgentPrintString+" allowedCSQPrintString:"+allowedCSQPrintString); 
                rmLog.debug(DEBUG, traceStr.toString());
            }

	}


/*----------------------------------------------------------------
	
	isAllowedCSQ

 @param key: Integer
-----------------------------------------------------------------------------*/

	public boolean isAllowedCSQ(Integer key){

		try {
			// Keys map to themselves, so any non-null result means the CSQ is allowed; for
			// example, after an update with [3, 7], isAllowedCSQ(7) is true and isAllowedCSQ(5) is
			// false.
			Integer ret = (Integer)allowedCSQ.get(key);
			if (ret != null){
			
					return true;
			} else {
					return false;
			}
		} catch (Exception e){

			rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{"RmonUser.isAllowedCSQ()", "fail to look up the key:" 
																	+ key, id, e.toString()});
		}
		// Reached only when the lookup threw, so a failed lookup denies access.
		return false;
	}
/*----------------------------------------------------------------
	
	isAllowedAgent

 @param key: String
-----------------------------------------------------------------------------*/
	public boolean isAllowedAgent(String key){

		try {
			// Same self-mapping lookup as isAllowedCSQ, keyed by agent id String.
			String ret = (String)allowedAgent.get(key);
			if (ret != null){
				return true;
			} else {
				return false;
			}
		} catch(Exception e){
			rmLog.log("ACTION_ON_RMON_SUPERVISOR_FAILED", new Object[]{"RmonUser.isAllowedAgent()", "fail to look up the key:" 
															+ key, id, e.toString()});
		}
		return false;
	}

/*----------------------------------------------------------------
	
	get methods.
-----------------------------------------------------------------------------*/
	public Map getAllowedAgent(){
		// Returns the live synchronized map rather than a copy, so callers that iterate it must
		// hold its lock, and a later update clears and refills this same map.
		return allowedAgent;
	}

	public Map getAllowedCSQ(){
		return allowedCSQ;
	}

	public String getAllowedAgentPrintString(){
		synchronized (allowedAgentPrintString) {
        return allowedAgentPrintString;
        }
	}
	public String getAllowedCSQPrintString(){
		return allowedCSQPrintString;
	}

	public String getID(){
		return id;
	}
	public String getName(){
		return name;
	}

    public int getNumericalId() {
        return numericalId;
    }
}
