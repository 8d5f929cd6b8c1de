/*
 * Declares what code handling a single call expects from its observer: call and address details,
 * call control (answer, makeCall, transfer, disconnect, unhold), DTMF sending and reading, and
 * access to its message queue and task id. It also holds shared constants: prebuilt audio prompts,
 * numeric transfer and connect result codes, reason strings and sentinel characters.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SilencePrompt;
import com.cisco.prompt.SystemPrompt;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.wfapi.WFExecutionException;

import java.util.ArrayList;
import java.util.List;

public interface InCallObserver {
	
	/**
	 * Lists eight of the prompts below, and contains tests membership with List.contains, so it
	 * relies on the prompts' equals. RING2, the silences and the error prompt are not listed.
	 */
	final class TRANSFER_AUDIO {
		private static final List list = new ArrayList(8);

		static {
			list.add(PROBLEMS_PLAYABLE);
			list.add(BUSY_PLAYABLE);
			list.add(BUSY2_PLAYABLE);
			list.add(FASTBUSY_PLAYABLE);
			list.add(DIALTONE_PLAYABLE);
			list.add(RNA_PLAYABLE);
			list.add(RINGIN_PLAYABLE);
			list.add(RING_PLAYABLE);
		}

		public static boolean contains(Playable type) {
			return list.contains(type);
		}
	}

	// Audio Locations
	public static final Playable BUSY_PLAYABLE = new SystemPrompt("busy30.wav");
	public static final Playable BUSY2_PLAYABLE = new SystemPrompt("busy30.wav");
	public static final Playable FASTBUSY_PLAYABLE = new SystemPrompt("fastbusy60.wav");
	public static final Playable DIALTONE_PLAYABLE = new SystemPrompt("dialtone2fastbusy60.wav");
	public static final Playable RNA_PLAYABLE = new SystemPrompt("ringin45fastbusy60.wav");
	public static final Playable RINGIN_PLAYABLE = new SystemPrompt("ringin45fastbusy60.wav");
	public static final Playable RING_PLAYABLE = new SystemPrompt("ringback.wav");
	public static final Playable RING2_PLAYABLE = new SystemPrompt("ringback2.wav");
	public static final Playable SILENCE_2000_PLAYABLE = new SilencePrompt(2000L);
	public static final Playable SILENCE_10000_PLAYABLE = new SilencePrompt(10000L);
	public static final Playable UNRECOVERED_ERROR_PLAYABLE = new SystemPrompt("unrecov_error");
	/**
	 * Plays ringback, then the error prompt four times with a 2000 silence after each of the first
	 * three and a 10000 silence after the fourth, then fast busy. It must stay declared after the
	 * prompts it uses, because interface fields initialize in text order and an earlier
	 * declaration would put nulls into the array.
	 */
	public static final Playable PROBLEMS_PLAYABLE = new ConcatenatedPrompt(new Playable[] {
		RING_PLAYABLE,
		UNRECOVERED_ERROR_PLAYABLE,
		SILENCE_2000_PLAYABLE,
		UNRECOVERED_ERROR_PLAYABLE,
		SILENCE_2000_PLAYABLE,
		UNRECOVERED_ERROR_PLAYABLE,
		SILENCE_2000_PLAYABLE,
		UNRECOVERED_ERROR_PLAYABLE,
		SILENCE_10000_PLAYABLE,
		FASTBUSY_PLAYABLE,
	});
	// Call Transfer
	public static final int TRANSFER_SUCCESSFUL = 0;
	public static final int TRANSFER_BUSY = 1;
	public static final int TRANSFER_INVALID_EXTN = 2;
	public static final int TRANSFER_UNSUCCESSFUL = 3;
	public static final int TRANSFER_RNA = 4;
	public static final int TRANSFER_FORWARDED = 5;

	// call connect
	public static final int CONNECT_SUCCESSFUL = 0;
	/**
	 * The transfer and connect codes reuse the same numbers with different meanings, so a code can
	 * be read only against its own set. For example, 3 is TRANSFER_UNSUCCESSFUL but
	 * CONNECT_NORESOURCE.
	 */
	public static final int CONNECT_BUSY = 1;
	public static final int CONNECT_INVALID_EXTN = 2;
	public static final int CONNECT_NORESOURCE = 3;
	public static final int CONNECT_UNSUCCESSFUL = 4;
	public static final int CONNECT_RNA = 5;
	public static final String REASON_DIRECT_CALL = "DIRECT";
	public static final String REASON_FORWARD_ALL = "FORWARD_ALL";
	public static final String REASON_FORWARD_BUSY = "FORWARD_BUSY";
	public static final String REASON_FORWARD_NO_ANSWER = "FORWARD_NO_ANSWER";
	public static final String REASON_REDIRECT = "REDIRECT";
	public static final String REASON_TRANSFERRED_CALL = "TRANSFERRED";
	public static final String REASON_UNKNOWN = "UNKNOWN";

	/**
	 * None of ':', '!' or '^' is a DTMF key (0–9, *, #, A–D), so these values can't be mistaken
	 * for a pressed digit. Character.valueOf caches characters up to 127, so every valueOf call
	 * for these characters gives the same objects.
	 */
	public static final Character TIMEOUT_EXPIRED = Character.valueOf(':');

	public static final Character NO_KEY_PRESSED = Character.valueOf('!');

	public static final Character AUDIO_FORMAT_INCOMPATIBLE = Character.valueOf('^');
	
	public String getReasonCode();
	
	public CallContact getCall();
	
	public String getCalledAddress();
	
	public String getOriginalCalledAddress();
	
	public String getCallingAddress();
	
	/**
	 * @return The physical TAPI port, if known, associated with this observer.
	 *         Null if the port is unknown.
	 */
	public String getTapiPort();
	
	public String getLastRedirectedAddress();
	
	public boolean isRedirecting();
	
	public void answer(long timeout)
    throws WFExecutionException;
	
	public int makeCall(String destination, long timeout)
	throws WFExecutionException;

	public void disconnect()
	throws WFExecutionException ;
	
	public int transfer (String destination,
			long timeout,
			int codec_type)
	throws WFExecutionException;
	
	/** Has this call ended?
	 * @return true if this call has ended, false otherwise.
	 */
	public boolean isCallDropped();
	
	// Allow to unhold phone from externally held state.
	public boolean unhold()
	throws WFExecutionException;

	public void sendDtmfDigits(String digitStr)
	throws WFExecutionException;
	
	public Character getDtmfDigit(boolean addMessageToMessageQ)
	throws WFExecutionException;

	public void removeDtmfDigits();

	public void removeDtmfDigits(int count);
	
	public IMsgQ getMsgQ();
	public void setMsgQ(IMsgQ msgq);

	/**
	 * GenericMessageHandler.getIDs places this after the call's id in the prefix of its debug log
	 * lines.
	 */
	public long getTaskID();
	
}
