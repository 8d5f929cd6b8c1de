/*
 * Builds the log catalog for media streaming, prompt playback and recording failures, registered
 * with the two name strings "MIVR" and "LIB_MEDIA" in the US locale. Static LogParameter constants
 * describe the extra values that some messages carry. getContents puts them, together with the
 * shared LogParameter.EXCEPTION_REASON, into a fixed list of nineteen LogDefinition entries. Each
 * entry pairs a mnemonic and a severity with a short message, a recommended action, an explanation
 * and its parameters. Nothing here holds mutable state: the constructor only names the catalog,
 * and each call to getContents builds a new array.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.media.Constants;
import com.cisco.wf.media.Mnemonics;

import java.util.Locale;

/**
 * The unqualified severity names used below (ERROR, WARNING and INFO) are not declared in this
 * class, so they come from the supertype or the two implemented interfaces.
 */
public class MIVR_LIB_MEDIA extends ListLogCatalog implements Mnemonics,  Constants
{

	/**
	 * Only the STREAM_ABORTED and FAIL_SEND_SID_PCKT definitions use this parameter, and in both
	 * it follows ALL_CALL_IDS and EXCEPTION_REASON.
	 */
	public static final LogParameter STREAM_INFO = new LogParameter("StreamInfo","Media Stream Info",
				"String","Information about the media stream");

    /**
     * Only PROBLEM_FILL_BUFFER uses this parameter, and there it comes before EXCEPTION_REASON, so
     * that message carries two values.
     */
    public static final LogParameter FAILURE_REASON = new LogParameter("failure.reason",
    						"Failure reason for the associated error", 
    						"String", "Failure reason for the associated error");

    /**
     * This parameter appears first in both stream-sending failure definitions, ahead of the
     * exception reason and the stream info.
     */
    public static final LogParameter ALL_CALL_IDS = new LogParameter("allCallIds","All Call ids",
    						"String", "Identifiers of the call, media and task ids");
    
    /**
     * This parameter and the next three are used only by RTP_PROPERTIES_REASSIGNED, which takes
     * them in the order method name, host name, port number and packet size.
     */
    public static final LogParameter HOST_NAME = new LogParameter("hostname","HOST NAME",
			"String","The Hostname of the InetAddress");
	
    /**
     * This parameter and PACKET_SIZE give "Int" as their third argument, while every other custom
     * parameter here gives "String".
     */
    public static final LogParameter PORT_NUMBER = new LogParameter("portnumber","PORT NUMBER",
			     		"Int","The Assigned Port Number");
	
    public static final LogParameter PACKET_SIZE = new LogParameter("packetsize","PACKET SIZE",
			     		"Int","The Assigned Packet Size");

    public static final LogParameter METHOD_NAME = new LogParameter("methodname","Method Name",
			     		"String","The Name of The Method");    
    
	public MIVR_LIB_MEDIA() {
		// The catalog names and locale are fixed in this constructor, and all message text in
		// getContents is written in English to match Locale.US.
		super("MIVR", "LIB_MEDIA", Locale.US );
	}
	
	/**
	 * Each call allocates a fresh array, so changes a caller makes to the returned array do not
	 * reach later calls.
	 */
	protected LogDefinition[] getContents() {
		// Some definitions share all of their text: PROB_APPEND_STREAM_DATA and
		// PROB_WRITE_DATA_TO_DISK read "Exception in run()", and PROB_START_RECORDING and
		// PROB_STOP_RECORDING read "Exception in recording". Only the mnemonic tells these pairs
		// apart. The two prompt-error entries both cite continueOnPromptError=true but differ in
		// severity: PROMPT_ERROR_IGNORED is ERROR and PROMPT_STREAM_ERROR_IGNORED is INFO.
		return new LogDefinition[] {
			new LogDefinition(
				"MEDIA_STRM_NOT_STARTED",
					ERROR,
												  
				"Media stream not started",

				"Restart server and if problem persist contact Cisco technical assistance center",

				"The Media stream was not started",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),
			
			new LogDefinition(
				"PROB_RESET_PROMPT_STREAM",
					WARNING,
												  
				"Problem while resetting prompt input stream",

				"Restart server and if problem persist contact Cisco technical assistance center",

				"Problem while resetting prompt input stream in"+
                " DBIS.resetSources()",

				new LogParameter[] {LogParameter.EXCEPTION_REASON }
			),
			
			new LogDefinition(
				"PROBLEM_FILL_BUFFER",
					ERROR,
												  
				"Problem filling buffer",

				"If problem persist contact Cisco Technical Assistance Center",

				"Problem filling buffer" ,

				new LogParameter[] {FAILURE_REASON, LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_READ_PROMPT_STREAM",
					WARNING,
												  
				"Problem while reading prompt input stream",

				"Restart server and if problem persist contact Cisco technical assistance center",

				"Problem while reading prompt input stream",

				new LogParameter[] {LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"FAILURE_PREPARE_PROMPT",
					ERROR,
												  
				"Failure preparing to play prompt",

				"If problem persist contact Cisco Technical Assistance Center",

				"Failure preparing to play prompt in PromptPlayer "+
                "due to the exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"FAILURE_SOCKET_ALLOC",
					ERROR,
												  
				"Failure in socket allocation",

				"If problem persist contact Cisco Technical Assistance Center",

				"Failure in socket allocation for streaming due to the exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_CLOSE_INP_STR",
					ERROR,
												  
				"Problem closing input stream",

				"If problem persist contact Cisco Technical Assistance Center",

				"Problem closing input stream for prompt due to the exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"UNABLE_START_PROMPT",
					ERROR,
												  
				"Could not start prompt",

				"If problem persist contact Cisco Technical Assistance Center",

				"Could not start prompt due to the exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"STREAM_ABORTED",
					ERROR,
												  
				"Stream aborted due to problem while sending packets",

				"If problem persist contact Cisco Technical Assistance Center",

				"Stream aborted due to problem while sending packets due to the exception, Stream info is attached",

			 	new LogParameter[] { ALL_CALL_IDS,LogParameter.EXCEPTION_REASON,STREAM_INFO }
			),

			new LogDefinition(
				"FAIL_SEND_SID_PCKT",
					ERROR,
												  
				" Failed to send SID packet",

				"If problem persist contact Cisco Technical Assistance Center",

				"Failed to send SID packet due to the exception, Stream info is attached",

			 	new LogParameter[] { ALL_CALL_IDS,LogParameter.EXCEPTION_REASON,STREAM_INFO }
			),
			
			new LogDefinition(
				"BACK_THREAD_STOPPED",
					WARNING,
												  
				"Background thread stopped during prompt",

				"If problem persist contact Cisco Technical Assistance Center",

				"Background thread stopped during prompt due to the exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_READ_RTP_STREAM",
					ERROR,
												  
				"Exception in read()",

				"If problem persist contact Cisco Technical Assistance Center",

				"read exception",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_APPEND_STREAM_DATA",
					ERROR,
												  
				"Exception in run()",

				"If problem persist contact Cisco Technical Assistance Center",

				"run exception",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_WRITE_DATA_TO_DISK",
					ERROR,
												  
				"Exception in run()",

				"If problem persist contact Cisco Technical Assistance Center",

				"run exception",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_START_RECORDING",
					ERROR,
												  
				"Exception in recording",

				"If problem persist contact Cisco Technical Assistance Center",

				"recording exception",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROB_STOP_RECORDING",
					ERROR,
												  
				"Exception in recording",

				"If problem persist contact Cisco Technical Assistance Center",

				"recording exception",

				new LogParameter[] { LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROMPT_ERROR_IGNORED",
					ERROR,
												  
				"Prompt error ignored",

				"Verify that prompt exist and has right audio format",

				"Prompt error ignored, because of continueOnPromptError=true",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),

			new LogDefinition(
				"PROMPT_STREAM_ERROR_IGNORED",
					INFO,
												  
				"Prompt Stream error ignored",

				"Verify that prompt stream has right audio format",

				"Prompt Stream error ignored, because of continueOnPromptError=true",

				new LogParameter[] {  LogParameter.EXCEPTION_REASON }
			),
            
			new LogDefinition(
				"RTP_PROPERTIES_REASSIGNED",
					INFO,
												  
				"RTP Properties Reassigned",

				"No actions needed",

				"RTP Properties Has Been Reassigned",

				new LogParameter[] {METHOD_NAME, HOST_NAME, PORT_NUMBER, PACKET_SIZE }
			)            
            
            
		};
	}
}
