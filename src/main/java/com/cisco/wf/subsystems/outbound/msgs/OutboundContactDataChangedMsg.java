/*
 * Carries a contact's call data, with both constructors passing 14 to OutboundMsg. The data covers
 * the Contact, a Resource, contact type and acmiCallType, ANI, caller-entered digits, account
 * number, ten call variables, multi-wrapup data and a map of extra variables. The long constructor
 * sets every field and the getters only read them back, so the message is filled in one step.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.HashMap;
import java.util.List;

public class OutboundContactDataChangedMsg extends OutboundMsg {
	
	
    /**
     * This field and the string fields are protected, so subclasses and classes in this package
     * can read them directly. contact, type and acmiCallType stay private.
     */
    protected Resource rsrc = null;
    private Contact contact = null;
    private int type = -1;
    private int acmiCallType = -1;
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
    /**
     * Raw HashMap, so its keys and values are unchecked Objects. The constructor fills it from its
     * expVars parameter, and getExpVars returns it under that name.
     */
    protected HashMap eccVars = null; 
    protected List<String> agentMultiWrapupData = null; 
    
    public OutboundContactDataChangedMsg() {
    	super(14);
    }
    
    public OutboundContactDataChangedMsg(Contact contact, int type, int acmiCallType, Resource rsrc,
    		String ani, String callerEnteredDigits, String accountNumber,
    		String callVar1, String callVar2, String callVar3, String callVar4,
    		String callVar5, String callVar6, String callVar7, String callVar8,
    		String callVar9, String callVar10,
    		List<String> agentMultiWrapupData, HashMap expVars)
    {
    	super(14);
    	this.contact = contact;
    	this.type = type;
    	this.acmiCallType = acmiCallType;
    	this.rsrc = rsrc;
    	this.ani = ani;
    	this.callerEnteredDigits = callerEnteredDigits;
    	// The accountNumber parameter is stored in acctNum and read back through getAcctNum.
    	this.acctNum = accountNumber;
    	this.callVar1 = callVar1;
    	this.callVar2 = callVar2;
    	this.callVar3 = callVar3;
    	this.callVar4 = callVar4;
    	this.callVar5 = callVar5;
    	this.callVar6 = callVar6;
    	this.callVar7 = callVar7;
    	this.callVar8 = callVar8;
    	this.callVar9 = callVar9;
    	this.callVar10 = callVar10;
    	// The list and the map are stored by reference, not copied, so later changes the caller
    	// makes show through the getters.
    	this.agentMultiWrapupData = agentMultiWrapupData;
    	this.eccVars = expVars;
    }
    
    public Resource getResource() {
        return rsrc;
    }
    
    public Contact getContact() {
    	return contact;
    }
    
	public int getContactType() {
    	return type;
    }
    
	public int getAcmiCallType() {
		return acmiCallType;
	}
	
	public String getANI(){
		return ani;
	}

	public String getCED(){
		return callerEnteredDigits;
	}

	public String getAcctNum(){
		return acctNum;
	}
	
	public String getCallVar1(){
		return callVar1;
	}

	public String getCallVar2(){
		return callVar2;
	}

	public String getCallVar3(){
		return callVar3;
	}

	public String getCallVar4(){
		return callVar4;
	}

	public String getCallVar5(){
		return callVar5;
	}

	public String getCallVar6(){
		return callVar6;
	}

	public String getCallVar7(){
		return callVar7;
	}

	public String getCallVar8(){
		return callVar8;
	}

	public String getCallVar9(){
		return callVar9;
	}

	public String getCallVar10(){
		return callVar10;
	}
	
	public List<String> getAgentMultiWrapupData(){
		return agentMultiWrapupData;
	}
	
	public HashMap getExpVars(){
		return eccVars;
	}

	@Override
	public String getDescription() {
    	// Only the resource is rendered; none of the call data appears in the text.
    	return "OutboundContactDataChangedMsg (Rsrc:" + rsrc.toString() + ") ";
    }
}
