package com.cisco.wf.dialog;

import com.cisco.channel.ChannelExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;

/**
 * InvalidAudioFormatException is thrown when an audio file can not
 * be played because of its audio format.
 */

public class InvalidAudioFormatException 
extends ChannelExecutionException
implements WFNonDisplayableException
{

	/**
	 * The constructors only pass their arguments on. WFNonDisplayableException is implemented as a
	 * marker.
	 */
	public InvalidAudioFormatException() {
		super();
	}

	public InvalidAudioFormatException(String s) {
		super(s);	
	}

	public InvalidAudioFormatException(String s, Throwable e) {
		super(s,e);
	}


}
