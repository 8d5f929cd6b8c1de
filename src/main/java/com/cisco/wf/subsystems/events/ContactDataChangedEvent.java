/*
 * Carries the contact's data after a change: the resource, ANI, CED, account number, ten call
 * variables, agent wrap-up entries and a map of extra variables. The short constructor stamps the
 * current time and no call event data, then defers to the full one. The full constructor passes id
 * 25 to ContactEvent and stores each argument in a field. The getters return the stored values
 * unchanged, except getWrapupData and getAgentWorkWrapupData, which build one string from the
 * wrap-up list.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactDataChangedEvent extends ContactEvent
{
	protected Object rsrc;
	protected String ani = null;
	protected String callerEnteredDigits = null;	
	protected String acctNum = null;
	protected String callVar1 = null;
	protected String callVar2 = null;
	protected String callVar3 = null;
	protected String callVar4 = null;
	protected String callVar5 = null;
	protected String callVar6 = null;
	protected String callVar7 = null;
	protected String callVar8 = null;
	protected String callVar9 = null;
	protected String callVar10 = null;
	protected HashMap eccVars = null;
	protected List<String> agentMultiWrapupData = null;
	public ContactDataChangedEvent(Contact con, int prev, Object rsrc, String ani, String ced, String acct,
				String cv1, String cv2, String cv3, String cv4, String cv5,
				String cv6, String cv7, String cv8, String cv9, String cv10, List<String> agentMultiWrapupData, HashMap expVars)
	{
		// Stamps the event with the moment of construction and passes no CallEventData, for
		// callers that have neither.
		this(con, prev, rsrc, ani, ced, acct, cv1, cv2, cv3, cv4, cv5, cv6, cv7, cv8, cv9, cv10, agentMultiWrapupData, expVars, new Date(), null);
	}

	public ContactDataChangedEvent(Contact con, int prev, Object rsrc, String ani, String ced, String acct,
				String cv1, String cv2, String cv3, String cv4, String cv5,
				String cv6, String cv7, String cv8, String cv9, String cv10,
				List<String> agentMultiWrapupData, HashMap expVars, Date d, CallEventData ced2)
	{
		// 25: contact data changed event id
		super(con, 25, prev, d, ced2);
		this.rsrc = rsrc;	
		
		this.ani = ani;
		callerEnteredDigits = ced;
		acctNum = acct;
		callVar1 = cv1;
		callVar2 = cv2;
		callVar3 = cv3;
		callVar4 = cv4;
		callVar5 = cv5;
		callVar6 = cv6;
		callVar7 = cv7;
		callVar8 = cv8;
		callVar9 = cv9;
		callVar10 = cv10;
		// The list and the map are kept by reference, not copied, so changes the caller makes
		// afterwards show through this event.
		this.agentMultiWrapupData = agentMultiWrapupData;
		eccVars = expVars;
	}

	public Object getResource()
	{
		return rsrc;
	}

	public String getANI()
	{
		return ani;
	}
	
	public String getCED()
	{
		return callerEnteredDigits;
	}
	
	public String getAcctNum()
	{
		return acctNum;
	}

	public String getCallVar1()
	{
		return callVar1;
	}

	public String getCallVar2()
	{
		return callVar2;
	}

	public String getCallVar3()
	{
		return callVar3;
	}

	public String getCallVar4()
	{
		return callVar4;
	}

	public String getCallVar5()
	{
		return callVar5;
	}

	public String getCallVar6()
	{
		return callVar6;
	}

	public String getCallVar7()
	{
		return callVar7;
	}

	public String getCallVar8()
	{
		return callVar8;
	}

	public String getCallVar9()
	{
		return callVar9;
	}

	public String getCallVar10()
	{
		return callVar10;
	}
	
	public List<String> getAgentMultiWrapupData()
	{
		return agentMultiWrapupData;
	}

	// The single wrap-up strings of the earlier event, read by the historical manager: the
	// entries joined as the real-time manager joins them.
	public String getWrapupData()
	{
		// Joins the entries with commas, so ["A", "B"] gives "A,B"; a null list gives null rather
		// than a string.
		return agentMultiWrapupData == null ? null : String.join(",", agentMultiWrapupData);
	}

	public String getAgentWorkWrapupData()
	{
		// Returns the same joined value as getWrapupData; the two names read the same list.
		return getWrapupData();
	}
	public HashMap getExpVars()
	{
		return eccVars;
	}
}
