/*
 * Contact event under code 42 marking a bad call, carrying a one-character tag that can be changed
 * after creation.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class CMFireContactBadCallEventReqMsg extends CMEventReqMsg {

  private char tag = 'N'; // tag of the bad call event, 'N' by default
	
	public CMFireContactBadCallEventReqMsg(Contact contact, Object res, char tag, CallEventData callEvnetData)
    {
		// Contact type is fixed at 0, the timestamp is the construction time, and no connected
		// agents are attached.
		super(42, contact, res, 
          0, new Date(), null,
		callEvnetData);
		this.tag = tag;
	}

	public char getTag()
    {
		return this.tag;
	}
	
	public void setTag(char newTag)
    {
		this.tag = newTag;
	}
}
