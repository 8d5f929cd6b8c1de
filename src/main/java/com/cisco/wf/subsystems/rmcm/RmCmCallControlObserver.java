package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wfapi.WFTracingLog;

import java.util.Iterator;

public abstract class RmCmCallControlObserver implements LogLevels,
LogRealTimeFailures, Mnemonics {
	
	/**
	 * Void class to used to constuct object that is passed to call
	 * control provider.
	 */
	public static class CallData {
		private Contact contact = null;
		private int callClass = 1;
		
		public CallData(Contact ct, int type) {
			contact = ct;
			callClass = type;
		}
		
		public Contact getContact() {
			return contact;
		}
		
		public int getCallClass() {
			return callClass;
		}
		
		public void setCallClass(int callClass) {
			this.callClass = callClass;
		}

	}
	
	protected RIMgr riMgr;

	protected RsrcMgr rsrcMgr;

	protected MsgQ rmMsgQ;

	/**
	 * Copied once at construction, so later reassignment of RsrcMgr.trace is not seen by this
	 * observer.
	 */
	protected WFTracingLog trace = RsrcMgr.trace;

	/**
	 * Static, so it is read from RsrcMgr once, when the class is first loaded.
	 */
	protected static Log rmLog = RsrcMgr.getRmLog();

	/**
	 * Constructs the RmCmCallControlObserver
	 * 
	 * @param riMgr - RIMgr
	 * @param rsrcMgr - RsrcMgr
	 * @param mq - Resource Manager MsgQ
	 */
	public RmCmCallControlObserver(RIMgr riMgr, RsrcMgr rsrcMgr, MsgQ mq) {
		this.riMgr = riMgr;
		this.rsrcMgr = rsrcMgr;
		this.rmMsgQ = mq;
	}

	/**
	 * This method is an abstract method to be implemented by the particular
	 * sub-class implementation
	 * 
	 * @param providerId - provider pair DN
	 * @param e - contact Iterator
	 * @param pRsrcEx - Primary Resource
	 */
	protected abstract void checkContactsAgainstProvider(int providerId, Iterator e,
			Agent pRsrcEx);
	
	/**
	 * Lets callers check a contact against the provider without going through the RM queue.
	 */
	public abstract boolean isContactAliveInProvider(String contactID);

}
