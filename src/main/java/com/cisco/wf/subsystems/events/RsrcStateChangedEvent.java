/*
 * Reports a change in a resource's state with event id 4. The constructor captures the state from
 * the resource when the event is built, along with a reason code and an ESD ID. Everything else is
 * filled in afterwards through setters: the CTI confirmation, the login and logout CSQ lists, the
 * forced flag, the extension, the expected time in state, the stitching contact ID, the active
 * terminal and the call type behind the change. Each of these keeps its default until its setter
 * is called.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.rmcm.CallType;
import com.cisco.wf.subsystems.rmcm.Resource;

import java.util.Vector;

public class RsrcStateChangedEvent extends RsrcEvent
{
	private static final long serialVersionUID = 1L;
	protected int rsrcState;
	protected int reasonCode;
	protected int esdID;
	protected CTIMgrResponseMsg CTIConfMsg;
	protected Vector loginCSQs, logoutCSQs;
	protected boolean forcedFlag = false;
	protected String extn = null;
	/**
	 * Stays -1 until setExpectedTimeInState is called.
	 */
	protected int expectedTimeInState = -1;
	protected String stitchingContactID = null;
	
	private String agentActiveTerminal = null;

	/**
	 * Starts as CALLTYPE_INVALID; the agent-named setter and getter below read and write this
	 * field.
	 */
	protected CallType resourceStateChangeCauseCallType = CallType.CALLTYPE_INVALID;

	public RsrcStateChangedEvent(Resource src, int reasonCode, int esdID)
	{
		// 4: resource state changed event id
		super(src, 4, null);
		// Reads the state once, so later changes on the resource do not show in the event unless
		// setState overwrites this value.
		rsrcState = src.getState();
		this.reasonCode = reasonCode;
		this.esdID = esdID;
	}

	public RsrcStateChangedEvent(Resource src, int reasonCode, int esdID, String pstrStitchingContactID)
	{
		// Runs the three-argument constructor first, so the state snapshot and the codes are set
		// before the stitching ID.
		this(src, reasonCode, esdID);
		this.stitchingContactID = pstrStitchingContactID;
	}
	

	public int getState()
	{
		return rsrcState;
	}

	public void setState(int pintRsrcState)
	{
		rsrcState = pintRsrcState;
	}

	public int getEventReasonCode()
	{
		return reasonCode;
	}

	public int getESDID()
	{
		return esdID;
	}

	public CTIMgrResponseMsg getCTIConfMsg()
	{
		return CTIConfMsg;
	}

	public void setCTIConfMsg(CTIMgrResponseMsg CTIConfMsg)
	{
		this.CTIConfMsg = CTIConfMsg;
	}

	public boolean isForcedFlag()
	{
		return forcedFlag;
	}

	public Vector getLoginCSQs()
	{
		return loginCSQs;
	}

	public Vector getLogoutCSQs()
	{
		return logoutCSQs;
	}

	public void setForcedFlag(boolean pblForcedFlag)
	{
		forcedFlag = pblForcedFlag;
	}

	public void setLoginCSQs(Vector loginCSQs)
	{
		this.loginCSQs = loginCSQs;
	}

	public void setLogoutCSQs(Vector logoutCSQs)
	{
		this.logoutCSQs = logoutCSQs;
	}

	public String getExtn()
	{
		return extn;
	}

	public void setExtn(String extn)
	{
		this.extn = extn;
	}

	public int getExpectedTimeInState()
	{
		return expectedTimeInState;
	}

	public void setExpectedTimeInState(int expectedTimeInState)
	{
		this.expectedTimeInState = expectedTimeInState;
	}
	
	public void setAgentStateChangeCauseCallType( CallType pCallType )
	{
		resourceStateChangeCauseCallType = pCallType;
	}
	
	public CallType getAgentStateChangeCauseCallType()
	{
		return resourceStateChangeCauseCallType;
	}

	public String getStitchingContactID() {
		return stitchingContactID;
	}

	public void setStitchingContactID(String pstrStitchingContactID) {
		this.stitchingContactID = pstrStitchingContactID;
	}

	public String getAgentActiveTerminal()
	{
		return agentActiveTerminal;
	}

	public void setAgentActiveTerminal( String pstrAgentActiveTerminal )
	{
		this.agentActiveTerminal = pstrAgentActiveTerminal;
	}
}
