/*
 * Runs one speech-recognition channel over MRCP. It gets a recognition server from the provider
 * manager, opens a client session with it, points the outbound media stream at the server, and
 * replays stored parameters and grammars whenever a new session is made. Grammars live in a modal
 * and a non-modal GrammarList, and playAndRecognize names their session ids in RECOGNIZE while
 * prompts from the barge-in queue play through the media manager. Each blocking operation waits on
 * interruptLock and is woken by a client callback, the stream-finished event, DTMF injection or an
 * abort. Pending aborts and interruptions sit in abortException, which checkAbort tests at the
 * start of most public operations and checkAbortFinally tests in their finally blocks; a request
 * answered with the no-session status is retried once on a new session.
 */
package com.cisco.wf.mrcp.asr.channel.impl;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.audio.AudioFormat;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialogservices.BargeInPromptQueue;
import com.cisco.dialogservices.CrtpUtil;
import com.cisco.dialogservices.DialogParameters;
import com.cisco.dialogservices.DialogServicesException;
import com.cisco.dialogservices.FileAudioDocument;
import com.cisco.dialogservices.IncorrectParameterTypeException;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.dialogservices.RecLangNotSupportedException;
import com.cisco.dialogservices.RecNoActiveGrammarException;
import com.cisco.dialogservices.RecNoInputException;
import com.cisco.dialogservices.RecNoMatchException;
import com.cisco.dialogservices.RecTooMuchSpeechException;
import com.cisco.dialogservices.RecognitionException;
import com.cisco.dialogservices.StreamEventListener;
import com.cisco.dialogservices.URIAccessFailureException;
import com.cisco.dialogservices.UnsupportedGrammarException;
import com.cisco.dialogservices.impl.FileAudioDocumentImpl;
import com.cisco.doc.Document;
import com.cisco.doc.DocumentIOException;
import com.cisco.doc.FileDocument;
import com.cisco.doc.URLDocument;
import com.cisco.grammar.CircularGrammarException;
import com.cisco.grammar.GrammarContext;
import com.cisco.grammar.GrammarException;
import com.cisco.grammar.NameGrammar;
import com.cisco.grammar.Recognizable;
import com.cisco.grammar.SRGSCompoundGrammar;
import com.cisco.grammar.SRGSDomGrammar;
import com.cisco.grammar.SRGSFileGrammar;
import com.cisco.grammar.SRGSGrammar;
import com.cisco.grammar.SRGSTextGrammar;
import com.cisco.grammar.SRGSURLGrammar;
import com.cisco.grammar.SystemGrammar;
import com.cisco.grammar.UserGrammar;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.SystemPrompt;
import com.cisco.text.LocaleFormat;
import com.cisco.wf.dialog.DialogPromptQueue;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.MRCPFormatter;
import com.cisco.wf.mrcp.MRCPServer;
import com.cisco.wf.mrcp.MRCPTTSCompletionCause;
import com.cisco.wf.mrcp.SubSystemMRCPProperties;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.MRCPASRCompletionCause;
import com.cisco.wf.mrcp.asr.channel.MRCPDialogChannel;
import com.cisco.wf.mrcp.asr.channel.MRCPMediaManager;
import com.cisco.wf.mrcp.asr.channel.MRCPSpeechChannel;
import com.cisco.wf.mrcp.client.MRCPStatusCode;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpClient;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;
import com.cisco.wf.mrcp.client.impl.MrcpClientImpl;
import com.cisco.wf.mrcp.client.impl.MrcpGrammarResult;
import com.cisco.wf.mrcp.client.impl.MrcpRecognitionResult;
import com.cisco.wf.mrcp.client.implv2.MrcpV2ClientImpl;
import com.cisco.wf.mrcp.jasminProviderHandler.JasminProviderHolder;
import com.cisco.wf.mrcp.util.CiscoIPUtil;
import com.cisco.wf.subsystems.mrcp.asr.ASRProviderManager;
import com.cisco.wf.subsystems.mrcp.asr.Mnemonics;
import com.cisco.wfapi.WFException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang.StringUtils;

/**
 * MRCP speech (ASR) channel
 */
@SuppressWarnings("unchecked")
public class MRCPSpeechChannelImpl implements MRCPSpeechChannel, LogLevels,
        Constants, Mnemonics
{
	private Log log = null;
	
    /**
     * Owning dialog channel; it supplies the log, provider manager, group id, executor pool and
     * the IDs used in log prefixes.
     */
    private MRCPDialogChannel channel = null;
    
    /**
     * Server of the current client session. Null makes the next checkSession obtain a server and
     * create a session, which is how the retry helpers force a fresh session.
     */
    private MRCPServer server = null;
    
	/**
	 * Set by init and nulled by destroy0, which treats null as meaning the channel is already
	 * destroyed.
	 */
	private MRCPMediaManager mediaManager = null;
    
    /**
     * Built in the constructor for protocol version 1 or 2, according to the subsystem properties.
     */
    private MrcpClient mrcpClient = null;

	private StreamEventListener streamEventListener = null;
	
	/**
	 * Channel-wide barge-in default set by setParams; appendPrompt uses it unless that prompt's
	 * own params carry barge.in.
	 */
	private boolean bargeIn = false;
	
	private BargeInPromptQueue biPromptQueue = null;
	
	private DialogPromptQueue promptQueue = null;
	
	private PromptContext promptContext = null;
	
    /**
     * An empty id makes prefix fall back to the channel IDs; abort(ApplicationException) resets it
     * to empty.
     */
    private String uniqueId = "";

	/**
	 * When not empty, playAndRecognize recognizes against these instead of the non-modal list, and
	 * it clears this list when it finishes.
	 */
	private GrammarList modalGrammars = null;
	
	private GrammarList nonModalGrammars = null;
	
	private GrammarContext grammarContext = null;
	
	/**
	 * DTMF digit that ended the last recording, or NULL_CHAR when none did; record uses it to tell
	 * a DTMF stop from a timeout.
	 */
	private char termChar = NULL_CHAR;

	/**
	 * Sent as a SET-PARAMS header by setSessionState whenever it is not empty, before the grammars
	 * are redefined.
	 */
	private DialogParameters sessionParams = null;
	
	/**
	 * Content type chosen by processGrammar for the batch in progress and read by compileGrammar
	 * when it builds the header; activateGrammar resets it to null at the start.
	 */
	private String contentType = null;
	
	/**
	 * False until the first compileGrammar of an activateGrammar call; that first compile replaces
	 * the id's entry, and later ones chain behind it under derived ids.
	 */
	private boolean appendGrammarId = false;
	
	/**
	 * Lower-cased paths of template grammar files that name2URLGrammar is resolving, used to
	 * refuse a file already being resolved further up the recursion.
	 */
	private LinkedList tglStack = new LinkedList();

	private static final String BEEP_FILE = "440beep.wav";

	private static final char NULL_CHAR = '\0';

	/**
	 * Built with the platform separator so getGrammarPath can find it inside file paths on any
	 * platform.
	 */
	private static final String GRAMMAR_PATH =
			File.separatorChar + "uccx" + File.separatorChar + "Grammars" +
			File.separatorChar;
	
	/**
	 * Set by the sessionSetupCompleted callback; callers of createSession reset it to null first,
	 * so a null after the wait means no reply came.
	 */
	private SdpResult createSessionResults = null;
	
	/**
	 * Set by getParamsCompleteDetected; callers reset it to null before sending GET-PARAMS so a
	 * missing reply can be told apart.
	 */
	private MrcpResult getParamResults = null;
	
	/**
	 * Set by recognitionCompleteDetected; playAndRecognize resets it before each RECOGNIZE and
	 * hands it to processRecResults.
	 */
	private MrcpResult recognizeResults = null;
	
	public static final String RECORD_TRUE = "true";
	
	/** True while an operation is in progress; aborts then raise OperationAbortedException */
	private boolean operationPending = false;
	
	/**
	 * True from the RECOGNIZE request until playAndRecognize wakes; streamFinishedPlaying,
	 * injectDTMF and abortCurrentActivity use it to choose what to stop and whom to wake.
	 */
	private boolean recognizing = false;
	
	/**
	 * True while prompts play; a DTMF digit or speech start that stops playback sets it back to
	 * false.
	 */
	private boolean playing = false;
	
	/**
	 * True only while createSession waits, so sessionSetupCompleted notifies just then and
	 * otherwise treats the reply as late.
	 */
	private boolean creatingSession = false;

	private boolean gettingParams = false;

	/**
	 * Server whose session setup may still answer; a reply that arrives after createSession
	 * stopped waiting destroys that session.
	 */
	private MRCPServer destroySessionServer = null;
	
	/**
	 * Whether a DTMF digit may stop the current playback or, while recording, end the recording.
	 */
	private boolean interruptableByDTMF = false;
	
	private boolean recording = false;
	
	/**
	 * Set when the server reports start of speech during barge-in playback; streamFinishedPlaying
	 * then leaves the recognition running.
	 */
	private boolean speechDetected = false;
    
    /**
     * When true, the next start-of-speech event aborts the current operation instead of stopping
     * playback.
     */
    private boolean ignoreSpeechDetection = false;
    
	private static final String TGL_EXT = ".tgl";
    
	/**
	 * Both input modes may be changed per call through processInputModes; the play methods restore
	 * the saved values in their finally blocks.
	 */
	private boolean dtmfInputMode = true;

	private boolean voiceInputMode = true;

	/**
	 * Digits that arrived while no recognition was active; playAndRecognize injects them right
	 * after the next RECOGNIZE as typed-ahead input.
	 */
	private final StringBuffer dtmfBuffer = new StringBuffer(10);

	/**
	 * Monitor for every wait and notify here; public methods take it inside the object monitor,
	 * always in that order, while callbacks take only this one.
	 */
	private final Object interruptLock = new Object();

	/**
	 * Null means initialized with nothing pending; uninitializedException before init and after
	 * destroy; otherwise the abort or interruption that checkAbort0 will throw.
	 */
	private WFException abortException = uninitializedException;
    
    /**
     * Abort reason that endTransferAudioAbortableOperation recognizes and clears.
     */
    private static String TRANSFER_AUDIO = "transferAudio";

    private static final DialogServicesException uninitializedException =
        new DialogServicesException("MRCP Speech Channel not initialized");

    private static final String RECOGNITION_URI = "/recognizer";
    
    private static final String ASR_SERVER = "asr-server"; 
    
    /**
     * Reply to the start-timers request sent when prompts finish; a no-session status makes
     * playAndRecognize repeat its loop.
     */
    private MrcpResult mrcpStartTimerResult = null;
    
    /**
     * Recorder of the current utterance, or null; stopRecordUtterance asks it to stop.
     */
    private RecordUtterance recordUtterance = null;
    
    /**
     * File of the recorded utterance, deleted by deleteRecordUtteranceFile when recognition fails,
     * on abort, or when a new playAndRecognize begins.
     */
    private FileAudioDocument globalFileAudioDoc = null;
    
    private static final String RTSP = "rtsp:";
    
    private static final String SIP = "sip:";
    
    /**
     * DEFINE-GRAMMAR completion results queued by the callback; it holds at most 100, and put
     * blocks beyond that until the queue is cleared.
     */
    private BlockingQueue<MrcpResult> ltGrammarResults =  new ArrayBlockingQueue<MrcpResult>(100);
    
    /** Private default constructor */
	private MRCPSpeechChannelImpl()
	{
	}
    
    /**
     * Main constructor to create the MRCP Speech Channel
     *  
     */
    public MRCPSpeechChannelImpl(MRCPDialogChannel channel)
    {
    	this.channel = channel;
		log = channel.getLog();
        trace("Entering <ctor>");
        SubSystemMRCPProperties sInstance = SubSystemMRCPProperties.getInstance();
        // The client implementation is chosen once per channel; both kinds get the same callback
        // handler and application context, which route replies back into this instance.
        if (MRCPV1 == sInstance.getMrcpVersion()) {
            mrcpClient = new MrcpClientImpl(new MrcpCallbackHandlerImpl(),
                    new MrcpApplicationContextImpl(), log);
        } else {
            mrcpClient = new MrcpV2ClientImpl(new MrcpCallbackHandlerImpl(),
                    new MrcpApplicationContextImpl(), log);
        }
        try
        {
        	// A failed client init is only traced, so construction still succeeds with that
        	// client.
        	mrcpClient.init();
        }
        catch (Exception ex)
        {
        	trace("Exception in MrcpClientImpl.init()", ex);
        }
    	// The listener given to the prompt queue; it moves stream-finished events onto an executor
    	// thread.
    	streamEventListener = new StreamEventListenerImpl();
    	trace("Exiting <ctor>");
    }

    public synchronized void init(MRCPMediaManager mediaManager, String uniqueId)
    {
    	// Taking interruptLock keeps callbacks, which lock only interruptLock, from running while
    	// the flags are reset.
    	synchronized(interruptLock)
    	{
            if (log.isEnabled(XDEBUG))
            {
                trace("Entering init()");
            }
            // Every operation flag and the DTMF buffer are reset so a reused channel starts clean.
            operationPending = false;
            recognizing = false;
            playing = false;
            creatingSession = false;
            recording = false;
            interruptableByDTMF = false;
            speechDetected = false;
            dtmfInputMode = true;
            voiceInputMode = true;
            dtmfBuffer.setLength(0);
    		this.mediaManager = mediaManager;
            try {
                promptQueue = this.mediaManager.getPromptQueue();
                promptContext = this.mediaManager.getPromptContext();
                grammarContext = this.mediaManager.getGrammarContext();
                setUniqueId(uniqueId);
            } catch (ChannelExecutionException ex) {
                // A failure here is traced, and the channel stays uninitialized.
                trace("init(): exception in MRCPMediaManagerImpl", ex);
                abortException = uninitializedException;
                return;
            }
    		// New empty grammar lists and session parameters on each init, so grammars from an
    		// earlier use are discarded.
    		nonModalGrammars = new GrammarList();
    		modalGrammars = new GrammarList();
    		sessionParams = new DialogParameters();
            // Wraps the media manager's prompt queue; all play methods work through this wrapper.
            biPromptQueue = new BargeInPromptQueue(promptQueue, log);
    		// Clearing abortException is what lets checkAbort pass; it stays
    		// uninitializedException when the media manager failed above.
    		abortException = null;
    		if (log.isEnabled(XDEBUG))
    		{
    			trace("Exiting init()");
    		}
    	}
    }
    
    /**
     * TRACE method
     *
     */
    private void trace(String msg)
    {
    	// The prefixed message is built only when DEBUG is enabled, so callers pass plain strings
    	// without a level check of their own.
    	if (log.isEnabled(DEBUG))
    	{
    		log.debug(prefix() + msg);
    	}
    }
    
    /**
     * TRACE method for exceptions
     * 
     */
    private void trace(String msg, Exception ex)
    {
    	if (log.isEnabled(DEBUG))
    	{
    		log.debug(prefix() + msg, ex);
    	}
    }
    
    /**
     * MRCP Speech channel-instance specific prefix
     * 
     * @return String prefix containing channel's ID
     */
    private String prefix()
    {
        // Example: unique id "abc" gives "abc "; an empty id gives the channel IDs in parentheses
        // followed by ": ".
        if (!getChannelUniqueId().equals("")) {
            return  getChannelUniqueId() + ' ';
        } else {
            return "MRCPSpeechChannel(" + channel.getIDs() + "): ";
        }
    }
    
    /**
     * Defines a stored grammar on the MRCP server, using the stored
     * header and the grammar id as Content-Id.
     * 
     */
    private void defineGrammar(GrammarListElement element, DialogParameters params)
    throws DialogServicesException, ApplicationException
    {
        // Build headers based on grammar id
        String header = element.getHeader() + "\r\n" +
        				"Content-Id" + ':' + element.getGrammarId();
        // Replays a stored grammar without blocking. The stored header lacks Content-Id, so it is
        // added here from the element's id, including derived ids such as "g.0" for chained
        // elements.
        MrcpResult result = defineGrammarWithRetry(header, element.getContent(), false, params);
        trace("defineGrammar() : result = " + result);
    }

	/** 
	 * Set session state:
	 *  - session parameters
	 *  - session grammars
	 * 
	 */
	private void setSessionState(DialogParameters params) 
	throws DialogServicesException, ApplicationException
	{
		// Runs on a fresh session inside checkSession: parameters go first, then every modal and
		// non-modal element, chained ones included through the iterator, so the new server knows
		// each id that RECOGNIZE will name.
		if (!sessionParams.isEmpty())
		{
	        StringBuffer header = new StringBuffer(80);
	        MRCPFormatter.buildHeader(header, sessionParams, false);
	        // Sent directly without the no-session retry, since the session was just created.
	        mrcpClient.setParams(header.toString(), false);
		}
		Iterator grammars = null;
		if (!modalGrammars.isEmpty())
		{
			grammars = modalGrammars.grammars();
			while (grammars.hasNext()) 
			{
			    defineGrammar((GrammarListElement)grammars.next(), params);
			}
		}
		if (!nonModalGrammars.isEmpty())
		{
			grammars = nonModalGrammars.grammars();
			while (grammars.hasNext()) 
			{
			    defineGrammar((GrammarListElement)grammars.next(), params);
			}
		}
    }
	/**
	 * A null server counts as not alive, which sends checkSession off to obtain one.
	 */
	private boolean isServerAlive(MRCPServer srv) {
	    if (srv != null) {
	        return srv.isAlive();
	    } else {
	        return false;
	    }
	}
	private void destroyClientSession(MRCPServer server, boolean blocking) {
	    trace("MRCPSpeechChannelImpl:destroyClientSession: Destroying Mrcp Session");
	    // The blocking flag is passed through: checkSession and getNextServer pass true before
	    // obtaining another server, while error and teardown paths pass false.
	    mrcpClient.destroySession(server.getIP(), RECOGNITION_URI, "", blocking);
	}

    /**
     * Cached first configured RTP payload type; -1 means not read yet. It is read once per process
     * and not refreshed.
     */
    private static int systemPayload = -1;

    private static boolean isG729SystemPayload() {

        boolean g729SystemPayload = false;

        if (systemPayload < 0) {
            if ((RTPPort.getRTPPayload() == null) || (RTPPort.getRTPPayload().length == 0)) {
                // no configured payload: default payload type 7
                systemPayload = 7;
            }
            else {
                systemPayload = RTPPort.getRTPPayload()[0];
            }
        }

        // payload types 11 and 12 are treated as G729
        if ((systemPayload == DriverStreamManager.Media_Payload_G729) ||
            (systemPayload == DriverStreamManager.Media_Payload_G729AnnexA)) {
            g729SystemPayload = true;
        }

        return g729SystemPayload;
    }

    /**
     * Makes sure a usable session exists; nothing happens when the current server is alive and
     * matches any preferred server. Otherwise the old session is destroyed, a server obtained and
     * a session created; a failing preferred server is an error, while any other is replaced by
     * trying the remaining servers. Then the address is resolved, the media destination set and
     * the stored state replayed, and each failure after the session exists destroys it before the
     * exception leaves.
     */
    private void checkSession(DialogParameters params)
        throws DialogServicesException, ApplicationException {

        //if g729 system payload -> throw exception
        if (isG729SystemPayload()) {
            trace("MRCPSpeechChannelImpl:checkSession: ASR Service Not Supported With G729");
            DialogServicesException ex = new DialogServicesException("ASR Service Not Supported With G729");
            throw ex;
        }

	    synchronized(interruptLock)
	    {
	        MRCPServer tempServer = null;
	        
	        String preferred = null;
                String sessionxmlContent =null;
	        
	        //Get Preferred Server from VXML
	        if (params != null)
	        {
	            // The preferred server comes from the asr_server parameter, reduced to an address
	            // by getPreferredServer; an empty or invalid value leaves preferred null, meaning
	            // any server.
	            String asr_url = params.getStringParam("asr_server");
                        sessionxmlContent = params.getStringParam("session_xml_content");
	            preferred =  getCiscoASRPropertyIP(asr_url);
	        }
	        
	        ASRProviderManager pm = channel.getProviderManager();
	        // Example: current server alive at A and preferred B, so A's session is destroyed and
	        // B requested; preferred null and A alive, so A is kept.
	        if (server == null || !isServerAlive(server) ||
	        		(preferred != null && !server.getIP().equals(preferred)))
	        {
	            if (log.isEnabled(XDEBUG2))
	            {
	                trace("checkSession(): Need to obtain a server");
	            }
	            if (server != null) {
	                //destroy non-preferred mrcp session before getting 
	                // new preferred server
	                trace("MRCPSpeechChannelImpl:checkSession: Destroying Mrcp Session");
	                destroyClientSession(server, true);
	            }
	            
	            // Try to obtain an MRCP server
	            server = null;
	            // The group id and the preferred address go to the provider manager; a null answer
	            // is reported and thrown.
	            tempServer = pm.getServer(channel.getGroupId(), preferred);
	            if (tempServer == null)
	            {
	                log.log("SUBSYSTEM_MRCP_ASR_NO_SERVER_FOUND", new Object[]{
		                    channel.getGroupId()});
	                DialogServicesException ex = new DialogServicesException(
	                    "Server not found");
	                throw ex;
	            }
	            // Before we use this server, create a session with it
                createSessionResults = null;
                // createSession throws on a failing immediate status; otherwise
                // createSessionResults is filled by the callback, or stays null on timeout.
                createSession(tempServer, sessionxmlContent);
                trace("MRCPSpeechChannelImpl:checkSession: Creating Mrcp Session Server IP = " +
                        tempServer.getIP());
                MRCPStatusCode sdpStatus = null;
                if (createSessionResults != null) {
                    sdpStatus = MRCPStatusCode
                            .getInstance(createSessionResults.getCode());
                }
                // A null status, meaning no reply came, counts as failure too.
                if (sdpStatus == null || !sdpStatus.isSuccessful()) {
                    // if preferred server is present not trying with others
                    if (preferred != null) {
                        PromptException ex = new PromptException(
                        "MrcpClient.createSession() Server not found.");
                        trace("checkSession(): " + ex.getMessage());
                        throw ex;
                    }
                    // The failed server's address seeds the exclusion list so the search below
                    // does not pick it again.
                    List<String> unavailableASRServers = new ArrayList<String>();
                    unavailableASRServers.add(tempServer.getIP());
                    //Try with other servers
                    tempServer = getSuccessfulNextServer(pm, unavailableASRServers);
                }
	            // By now createSessionResults holds the reply of whichever server succeeded.
	            int svrPort = (int)createSessionResults.getServerRtpPort();
	            int payloadType = createSessionResults.getDtmfPayloadType();
	            trace("checkSession(): svrPort" + svrPort + " payloadType" + payloadType);
	            if (payloadType < 0)
	            {
	                // A negative DTMF payload type means the reply carried none, so a fixed
	                // fallback value is used.
	                payloadType = 96;
	                if (log.isEnabled(XDEBUG))
	                {
	                    trace("checkSession(): Got Server: no payload type returned. Use default");
	                }
	            }
	            if (log.isEnabled(XDEBUG))
	            {
	                trace("checkSession(): Got Server: " + tempServer.getIP() +
	                	':' + svrPort + ", PayloadType= "  + payloadType);
	            }
	            InetAddress svrAddr = null;
	            try
	            {
	                // Resolves a host name or literal address; on failure the just-created session
	                // is destroyed without waiting.
	                svrAddr = InetAddress.getByName(tempServer.getIP());
	            }
	            catch (Exception ex)
	            {
	                destroyClientSession(tempServer, false);
	                
	                DialogServicesException exp = new DialogServicesException(
	                		"InetAddress.getByName() failed: ", ex);
	                trace("checkSession(): Exception in getByName():", exp);
	                throw exp;
	            }
	            // Get default parameters from MRCP server
	            if (log.isEnabled(XDEBUG2))
	            {
	            	// Only at the XDEBUG2 level are the server's defaults fetched and logged; the
	            	// reply arrives through getParamsCompleteDetected, which notifies the wait
	            	// below.
	            	getParamResults = null;
	            	MrcpResult result = getParamsWithRetry("", false, params);
            		if(result.getMrcpStatusCode().isSuccessful()) {
            		    try
            		    {
            		    	interruptLock.wait();
            		    }
            		    catch (InterruptedException ex)
            		    {
            		    }
            		    try {
            		        // An abort during the wait destroys the new session before the
            		        // exception leaves.
            		        checkAbort();
            		    } catch (DialogServicesException ex) {
            	                destroyClientSession(tempServer, false);
            	                throw ex;
            	            } catch (ApplicationException ex) {
            	                destroyClientSession(tempServer, false);
            	                throw ex;
            	            }
		                // Log default parameters
		                if (getParamResults.getMrcpStatusCode().isSuccessful())
		                {
		                    log.debug(XDEBUG2, prefix() + "Default parameter values: " + 
		                    		getParamResults.getData());
		                }
		            }
	            }
	            try
	            {
    		    	// Points the outbound RTP stream at the server's RTP port with the negotiated
    		    	// DTMF payload type.
    		    	mediaManager.setMRCPDestination(svrAddr, svrPort, payloadType);
    	    	}
    	    	catch (Exception ex)
    	    	{
	                destroyClientSession(tempServer, false);
    	    		
    	    		DialogServicesException exp = new DialogServicesException(
    	    				"MRCPMediaManager.setMRCPDestination() failed: ", ex);
    	    		trace("checkSession: Exception in setMRCPDestination():", exp);
    	    		throw exp;
    	    	}
    	    	// server is assigned only once media is routed, so failures before this leave it
    	    	// null and the next call starts over.
    	    	server = tempServer;
	            try
	            {
		            // Replays parameters and grammars onto the fresh session; a failure destroys
		            // the session and drops the reference.
		            setSessionState(params);
	    	    }
	    	    catch (DialogServicesException ex)
	    	    {
                    destroyClientSession(server, false);
	    	        
	    	        // Get rid of the tainted server reference 
	    	        server = null;
	    	        throw ex;
	    	    }
	    	    catch (ApplicationException ex)
	    	    {
                    destroyClientSession(server, false);
	    	        server = null;	    	        
	    	        throw ex;
	    	    }
	        }
	    }
    }
	
    /**
     *  getSuccessfulNextServer 
     *  check for the next Sever and retry with the next Server , 
     *  if status is not successful. this will be retried for number of Asr servers available
     */
    
    private MRCPServer getSuccessfulNextServer(ASRProviderManager pm,
            List<String> unavailableASRServers) throws DialogServicesException,
            ApplicationException {

        // Tries at most as many servers as the provider manager reports available. Each
        // getNextServer call creates a session; a successful reply ends the loop, otherwise the
        // address joins the exclusion list. Example: with three servers where the first two fail,
        // the third attempt is returned. getNextServer throws when none remains, and if no attempt
        // succeeds a PromptException is thrown here.
        MRCPServer tempServer = null;
        int asrServerSize = pm.getAvailableServers().size();
        MRCPStatusCode status = null;
        int count = 0;
        while (count < asrServerSize) {
            tempServer = getNextServer(pm, unavailableASRServers);
            if (tempServer != null) {
                status = null;
                if (createSessionResults != null) {
                    status = MRCPStatusCode.getInstance(createSessionResults.getCode());
                }
                if (status != null && status.isSuccessful()) {
                    break;
                }
                destroySessionServer = null;
                createSessionResults = null;
                unavailableASRServers.add(tempServer.getIP());
                count++;
            }
        }
        if (status != null && status.isSuccessful()) {
            return tempServer;
        } else {
            PromptException ex = new PromptException(
                    "MrcpClient.createSession() Server not found.");
            trace("checkSession(): " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Sends the create request with the local RTP and RTCP ports and the optional session XML; a
     * failing immediate status throws before any wait.
     */
    private void createSession(MRCPServer mrcperver, String sessionxmlContent)
        throws DialogServicesException, ApplicationException {

        trace("createSession:createSession Creating Mrcp Session start");
        MrcpResult results = mrcpClient.createSession(mrcperver.getIP(), 
        		RECOGNITION_URI, mrcperver.getPort(), mediaManager.getRTPPort(), 
        		mediaManager.getRTCPPort(), sessionxmlContent, false);
        MRCPStatusCode code = results.getMrcpStatusCode();
        if (!code.isSuccessful())
        {
		    DialogServicesException ex = new DialogServicesException(
					"MrcpClient.createSession() failed: " + code
							+ ", Reason : " + results.getData());
            trace("checkSession(): Error reported by createSession():", ex);
            throw ex;
        }
        // creatingSession tells sessionSetupCompleted to notify, and destroySessionServer lets a
        // reply arriving after the timeout tear its session down.
        creatingSession = true;
        destroySessionServer = mrcperver;
        try
        {
            // Waits up to the client's session-creation timeout; a timeout of zero waits until
            // notified.
            interruptLock.wait(mrcpClient.getSessionCreationTimeout());
        }
        catch (InterruptedException ex)
        {
        }  
        creatingSession = false;
        // An abort raised while waiting is thrown here, before any further setup uses the session.
        checkAbort();
    }    
  
    /**
     * This method ask ProviderManager for next ASR server to use
     * If no sever is found this it throws exception 
     * 
    */
    
    private MRCPServer getNextServer(ASRProviderManager pm, List<String> unavailableASRServers)
            throws DialogServicesException, ApplicationException {
        
        // Destroys the current session first, then asks for a server outside the exclusion list
        // and creates a session with no session XML. A null createSessionResults afterwards means
        // no reply within the timeout and is thrown as a PromptException.
        trace("MRCPSpeechChannelImpl.getNextServer oldServers  " + unavailableASRServers);

        // First cancel existing server session
        if (this.server != null) {
            destroyClientSession(server, true);
        }

        // Try to obtain an MRCP server
        MRCPServer mrcpServer = pm.getNextServer(channel.getGroupId(), null, getChannelUniqueId(), unavailableASRServers);
        if (mrcpServer == null) {
            if (log.isEnabled(DEBUG)) {
                log
                        .debug("MRCPSpeechChannelImpl.getNextServer No server match found for requested locale or its base version");
                log.log("SUBSYSTEM_MRCP_ASR_NO_SERVER_FOUND",
                        new Object[] { channel.getGroupId() });
            }
            PromptException ex = new PromptException(
                    "MrcpClient.createSession() Server not found.");
            trace("checkSession(): " + ex.getMessage());
            throw ex;
        }

        trace("MRCPSpeechChannelImpl.getNextServer got server " + mrcpServer.getIP());

        destroySessionServer = mrcpServer;
        this.createSession(mrcpServer, null);
        if (createSessionResults == null) {
            PromptException ex = new PromptException(
                    "MrcpClient.createSession() Server not found.");
            trace("checkSession(): " + ex.getMessage());
            throw ex;
        }
        return mrcpServer;
    }
    

	/**
	 * Destroy this channel
	 */
	public synchronized void destroy()
	{
		// Object monitor, then interruptLock, the same order as the other public operations.
		synchronized(interruptLock)
		{
			trace("Entering destroy()");
			destroy0();
			trace("Exiting destroy()");
		}
	}
	
	/**
	 * Destroy this channel: implements logic
	 */
	private void destroy0()
	{
		// Returns at once when mediaManager is already null, so repeated calls do nothing further.
		if (log.isEnabled(XDEBUG))
		{
			trace("Entering destroy0()");
		}		
		if (mediaManager == null)
		{
			if (log.isEnabled(XDEBUG2))
			{
				trace("Already destroyed");
			}
			return;
		}
		// A pending abort is kept so an operation's checkAbortFinally still throws it; otherwise
		// the channel is marked uninitialized.
		if (abortException == null)
		{
			abortException = uninitializedException;
		}
		operationPending = false;
		recognizing = false;
		playing = false;
		recording = false;
		interruptableByDTMF = false;
		speechDetected = false;
		bargeIn = false;
		dtmfInputMode = true;
		voiceInputMode = true;
		dtmfBuffer.setLength(0);
		if (mediaManager != null)
		{
			mediaManager.destroy();
			mediaManager = null;
		}
		promptQueue = null;
		promptContext = null;
		grammarContext = null;
		// Destroy client session
		if (mrcpClient != null) {
			// The client's current request is stopped before the server session is torn down
			// without waiting.
			mrcpClient.stop(false);
			
            // Destroy server session
			if (server != null)
			{
				destroyClientSession(server, false);
				server = null;
			}

		}
		// The barge-in queue is cleared while it still exists and then dropped; the grammar lists
		// are emptied but kept, so later deactivate calls still work.
		clearPrompts0();
		biPromptQueue = null;
		deactivateGrammars0();
		if (log.isEnabled(XDEBUG))
		{
			trace("Exiting destroy0()");
		}
	}
	
	/**
	 * Drop the server reference when the session is ended by the server.
	 */
	private void destroySessionBye()
	{
	    // Runs when the client reports the session aborted. Dropping server makes the next
	    // checkSession build a new session, and a GET-PARAMS waiter is released so it finds no
	    // result.
	    synchronized(interruptLock)
		{
	        if (log.isEnabled(XDEBUG2))
	        {
	        	trace("MRCPSpeechChannelImpl.destroySessionBye()");
	        }
	        if (server != null) {
	            if (log.isEnabled(XDEBUG2))
	            {
	                trace("Resetting server to null");
	            }
	            this.server = null;
	        }
	        if (gettingParams)
	        {
	            gettingParams = false;
	            interruptLock.notify();
	        }
		}
	}

	/**
	 * Process input modes from params for DTMF and voice.  Also
	 * flush DTMF buffer.
	 */
	private void processInputModes(DialogParameters params)
	throws DialogServicesException
	{
		// Only keys that are present change a mode; absent keys keep the current value, and
		// turning DTMF input off also drops digits already buffered.
		if (params.containsParam("dtmf.input.mode"))
		{
			dtmfInputMode =
				params.getBooleanParam("dtmf.input.mode");
			if (!dtmfInputMode)
			{
				// We have been disabling DTMF input mode, so flush buffer
				trace("Clearing DTMF buffer because we are disabling DTMF input mode.");
				dtmfBuffer.setLength(0);
			}
		}
		if (params.containsParam("voice.input.mode"))
		{
			voiceInputMode =
					params.getBooleanParam("voice.input.mode");
		}
	}
    /**
     * Send the given parameters to the MRCP server and update the local
     * barge-in and input mode settings.
     */
    public synchronized void setParams(DialogParameters params)
    throws DialogServicesException, ApplicationException
    {
    	// barge.in is kept locally (a null value means false), input modes and base URI are
    	// processed, and only a non-empty header opens a session and goes to the server. At the
    	// XDEBUG2 level a GET-PARAMS follows to confirm the server took the values.
    	synchronized(interruptLock)
    	{
		    try
		    {
	            if (log.isEnabled(XDEBUG3))
	            {
		            trace("Entering setParams()");
		            trace("setParams(" + params.toString() + ')');
	            }
			    checkAbort();
		        StringBuffer header = new StringBuffer(80);
                if(params == null)
                    throw new NullPointerException("DialogParameters is Null");
                
			    MRCPFormatter.buildHeader(header, params, false);
			    if (params.containsParam("barge.in"))
			    {
			        bargeIn = false;  
			        if(!params.isNullParam("barge.in"))
			        bargeIn = params.getBooleanParam("barge.in");
			    }
		        processInputModes(params);
	            processBaseURL(params, header);
	            if (header.length() > 0) {
	                checkSession(params);
	                if (log.isEnabled(XDEBUG2))
	                {
	                    trace("SET-PARAMS: " + "\r\n" + header.toString());
	                }
	                // Merge session params
	                params.mergeParams(sessionParams);
	                // send request to server
	                MrcpResult results = setParamsWithRetry(header.toString(), false, params);
	                trace("setParams() result :" + results);
	                // Get params to make sure we have ACK from server
		            if (log.isEnabled(XDEBUG2))
		            {
		            	getParams(params);
		            }
	            }
			}
			finally
			{
		        if (log.isEnabled(XDEBUG2))
		        {
		            trace("Exiting setParams()");
		        }
                checkAbortFinally();
        	}
    	}
    }
    
    /**
     * Sends SET-PARAMS; on the no-session status it drops server, lets checkSession build and
     * prime a new session, and sends once more. Example: first reply no-session, second success,
     * so the second result is returned; any other failure, or a second failure, throws.
     */
    private MrcpResult setParamsWithRetry(String header, boolean blockFlag, DialogParameters params) throws ApplicationException,
            DialogServicesException {
        MrcpResult result = mrcpClient.setParams(header, blockFlag);
        MRCPStatusCode code = result.getMrcpStatusCode();
        trace("setParamsWithRetry() result code:" + code.getCode());
        if (!code.isSuccessful() && code.getCode() == MRCPStatusCode.NO_SESSION_CODE) {
            // got 506 Status Code for which we need to retries with new session

            trace("setParamsWithRetry()trying again for new session");

            // nullify existing server reference to force creation of new session
            this.server = null;

            // Try getSession Again and Retries for failed session
            this.checkSession(params);
            result = mrcpClient.setParams(header, blockFlag);
            code = result.getMrcpStatusCode();
            trace("setParamsWithRetry() second try result code:" + code.getCode());

            // Throw exception if still get un-successful status
            if (!code.isSuccessful()) {
                throw new DialogServicesException("MrcpClient.setParams() failed: " + code);
            }
        }
        else if (!code.isSuccessful()) {
            throw new DialogServicesException("MrcpClient.setParams() failed: " + code);
        }
        return result;
    }

	/**
	 * Asks the server for the parameters named by params, or for all of them when params is null,
	 * waits for the callback's reply and parses it, then adds the locally kept barge-in and
	 * input-mode values.
	 */
	public synchronized DialogParameters getParams(DialogParameters params)
	throws DialogServicesException, ApplicationException
	{
		synchronized(interruptLock)
		{
		    DialogParameters outParams = null;
		    try
		    {
                if (log.isEnabled(XDEBUG))
                {
                    trace("Entering getParams()");
                    String temp = (params == null) ? null : params.toString();
                    trace("getParams(" + temp + ')');
                }

		    	checkAbort();
			    StringBuffer header = new StringBuffer(80);
			    if (params != null)
			    {
			        MRCPFormatter.buildHeader(header, params, true);
			    }
			    if (log.isEnabled(XDEBUG2))
			    {
			        log.debug(XDEBUG2, prefix() + "Generated headers: " + header);
			    }
			    checkSession(params);
			    outParams = new DialogParameters();
			    // NOTE: A null incoming parameters object is meant to
			    // query ALL parameters but checking for an empty string
			    // says 'if there is something in the header to check,
			    // then proceed'
			    if ((params == null) || (header.length() != 0))
			    {
				    // Cleared so a wake-up without a callback shows up as a missing result below.
				    getParamResults = null;
		    	    MrcpResult result = getParamsWithRetry(header.toString(), false, params);
                    trace("getParams() result = " + result);
		    	    try
		    	    {
		    	    	// gettingParams lets abortCurrentActivity and destroySessionBye wake this
		    	    	// untimed wait.
		    	    	gettingParams = true;
		    	    	interruptLock.wait();
		    	    }
		    	    catch (InterruptedException ex)
		    	    {
		    	    }
		    	    gettingParams = false;
    	    	    checkAbort();
                    if (getParamResults == null) {
                        throw new DialogServicesException(
                            "MrcpClient.getParams() callback returned no results");
                    }
		    	    MRCPStatusCode code = getParamResults.getMrcpStatusCode();
		    	    if (!code.isSuccessful())
		    	    {
				        throw new DialogServicesException(
						    "MrcpClient.getParams() failed during callback: " + code);
		    	    }
		            if (log.isEnabled(XDEBUG2))
		            {
                        log.debug(XDEBUG2, 
                                prefix() + "GET-PARAMS returns: " + "\r\n" +
                                getParamResults.getMrcpStatusCode() + "\r\n" +
                                getParamResults.getData());
		            }
		            // Header lines of the reply become entries of outParams.
		            MRCPFormatter.parseHeader(getParamResults.getData(), outParams);
		        }
                /** It doesn't make sense to include these ASR parameters
                 * if the params input is set and the operation is not MRCP specific.
                 **/
			    if ((params == null) || params.containsParam("barge.in")) {
			        outParams.setBooleanParam("barge.in", bargeIn);
		        }
                
			    if ((params == null) || params.containsParam("dtmf.input.mode")) {
			    	outParams.setBooleanParam("dtmf.input.mode", dtmfInputMode);
			    }
			    if ((params == null) || params.containsParam("voice.input.mode")) {
			    	outParams.setBooleanParam("voice.input.mode", voiceInputMode);
			    }
			    if (log.isEnabled(XDEBUG)){
		            trace("Contents of outParams: " + outParams);
			    }
	    	    return outParams;
		    }
		    finally
		    {
		        trace("Exiting getParams()");
			    checkAbortFinally();
    		}
    	}
    }
    
    /**
     * Same one-retry rule as setParamsWithRetry, for GET-PARAMS; the returned result is only the
     * immediate reply, and the data comes later through the callback.
     */
    private MrcpResult getParamsWithRetry(String header, boolean blockedFlag,
            DialogParameters params) throws ApplicationException,
            DialogServicesException {
        
        MrcpResult result = mrcpClient.getParams(header, blockedFlag);
        MRCPStatusCode code = result.getMrcpStatusCode();
        trace("getParamsWithRetry() result code:" + code.getCode());
        if (!code.isSuccessful() && code.getCode() == MRCPStatusCode.NO_SESSION_CODE) {
            // got 506 Status Code for which we need to retries with new session

            trace("getParamsWithRetry()trying again for new session");
            // nullify existing server reference to force creation of new session
            this.server = null;

            // Try getSession Again and Retries for failed session
            this.checkSession(params);
            result = mrcpClient.getParams(header, blockedFlag);
            code = result.getMrcpStatusCode();
            trace("getParamsWithRetry() second try result code:" + code.getCode());

            // Throw exception if still get un-successful status
            if (!code.isSuccessful()) {
                throw new DialogServicesException("MrcpClient.getParams() failed: " + code);
            }
        }
        else if (!code.isSuccessful()) {
            throw new DialogServicesException("MrcpClient.getParams() failed: " + code);
        }
        return result;
    } 
    
	/**
	 * Process BASE.URI parameter
	 */
	private void processBaseURL(DialogParameters params, StringBuffer header)
	throws DialogServicesException, ApplicationException
	{
	    // Example: header "X:1" becomes "X:1\r\nContent-Base:" followed by the URL resolved
	    // against the grammar context; an empty header gets no leading line break. An empty or
	    // malformed base.uri throws.
	    if (params.containsParam("base.uri"))
	    {
			String urlString =
				params.getStringParam("base.uri");
            if("".equals(urlString)){
            DialogServicesException ex = new
					DialogServicesException(
						"activateAnyGrammar(): Empty base URI specified");
            trace("processBaseURL() ", ex);
            throw ex;	
            }
			URL url = null;
			try
			{
				url = new URL(urlString);
			}
			catch (MalformedURLException ex)
			{
				DialogServicesException exp = new DialogServicesException(
					"processBaseURL(): Exception in URL() <ctor>: ", ex);
					trace("processBaseURL() ", exp);
					throw exp;
			}
			urlString = CrtpUtil.resolveURL(url, grammarContext);
            if (header.length() > 0)
            {
                header.append("\r\n");
            }
			header.append("Content-Base:");
			header.append(urlString);
	    }
	}
	
	/**
	 * Extract grammar path starting with rootdir
	 */
	private String getGrammarPath(String inPath)
	{
		// Starting at the separator that begins GRAMMAR_PATH, it skips four more separators: two
		// inside GRAMMAR_PATH and the two after the next two directory names. Example with "/": a
		// path ending in GRAMMAR_PATH + "d1/d2/a/b.tgl" yields "/a/b.tgl"; fewer separators yield
		// null.
		int pathIndex = inPath.indexOf(GRAMMAR_PATH);
		int separators = 4;
		while (pathIndex != -1 && separators > 0)
		{
			pathIndex = inPath.indexOf(File.separator, pathIndex + 1);
			--separators;
		}
		if (pathIndex != -1)
		{
			return inPath.substring(pathIndex);
		}
		return null;
	}

    /**
	 * Convert a name grammar (FileDocument or URLDocument)
	 * into URL and return; any other type of Recognizable
	 * grammar is passed through unmodified
	 */
	private Recognizable name2URLGrammar(Recognizable grammar)
	throws DialogServicesException, GrammarException
	{
		// Only name grammars whose document is both a URL document and a file document are
		// rewritten; other grammars come back unchanged.
		Object resolved = null;
		if (grammar instanceof NameGrammar)
		{
			NameGrammar nameGrammar = (NameGrammar)grammar;
			Document doc = null;
			try
			{
				doc = nameGrammar.getDocument(grammarContext);
			}
			catch (DocumentIOException ex)
			{
			    DialogServicesException exp =
			    		new DialogServicesException(
			    				"activateGrammar(): Exception in " +
			    				"NameGrammar.getDocument(): ", ex);
				trace("activateGrammar() ", exp);
				throw exp;
			}
			if (doc instanceof URLDocument)
			{
				String urlString = ((URLDocument)doc).getURL();
				URL url = null;
				try
				{
					url = new URL(urlString);
				}
				catch (MalformedURLException ex)
				{
				    DialogServicesException exp =
				    		new DialogServicesException(
				    				"activateGrammar(): Exception in " +
				    				"URL() <ctor>: ", ex);
					trace("activateGrammar() ", exp);
					throw exp;
				}
				if (doc instanceof FileDocument)
				{
					String path =
						url.getPath().toLowerCase(Locale.ENGLISH);
					// Template files are rebuilt as a system or user grammar named by their path
					// below the grammar root and resolved again, which may nest further templates.
					if (path.endsWith(TGL_EXT))
					{
						// Special processing of SRGS Template Grammars
						LinkedList localStack = tglStack;
						try
						{
							if (localStack.contains(path))
							{
								// cannot load this file again currently on stack
								localStack = null;
								throw new CircularGrammarException(
									"unable to load template file: "  + path);
							}
							// The path stays on the stack for the recursive call so a template
							// that leads back to itself is caught.
							localStack.add(path);
							String grxmlString =
								((FileDocument)doc).getFile().toString();
							String name = getGrammarPath(grxmlString);
							if (name != null)
							{
								Object builtGrammar = null;
								if (grammar instanceof SystemGrammar)
								{
									builtGrammar = new SystemGrammar(name);
								}
								else
								{
									builtGrammar = new UserGrammar(name);
								}
								resolved =
									name2URLGrammar((Recognizable)builtGrammar);
							}	
						}
						finally
						{
							// localStack is nulled on a cycle, so the path pushed by the outer
							// call is not popped here.
							if (localStack != null)
							{
								localStack.removeLast();
							}
						}
					}
					// When template handling produced nothing, the file URL itself becomes an SRGS
					// URL grammar with an empty id.
					if ((resolved == null) && (url != null))
					{
						resolved = new SRGSURLGrammar("", url);
					}
				}
			}
		}
		// If resolved is null that means it was not found above
		// So, we just pass through the original grammar
		return ((resolved != null) ? (Recognizable)resolved : grammar);
	}

    /**
     * External grammar to be resolved into URL
     */
    public synchronized void activateGrammar(String grammarId,
                                             Recognizable grammar,
                                             boolean modal,
                                             DialogParameters params)
        throws UnsupportedGrammarException,
               DialogServicesException,
               ApplicationException
    {
        synchronized(interruptLock)
        {
		    try
		    {
				if (log.isEnabled(XDEBUG))
				{
					trace("Entering activateGrammar() - type=" +
						grammar.getClass().getName() + ", grammar=" + grammar);
					trace("activateGrammar() - grammar ID: " + grammarId +
						", Modal: " + modal);
					trace("activateGrammar() - params: " + params);
				}
			    checkAbort();
		        StringBuffer buffer = new StringBuffer(80);
		        StringBuffer content = new StringBuffer(80);
               
                	 // Reset per call so the first compile of this grammar id replaces any earlier
                	 // entry.
                	 appendGrammarId = false;
    	    	    contentType = null;
		        // The modal flag only picks which list stores the definition.
		        GrammarList grammars = (modal ? modalGrammars : nonModalGrammars);
		        if (params != null)
		        {
		            MRCPFormatter.buildHeader(buffer, params, false);
		            processBaseURL(params, buffer);
		        }
		        String header = buffer.toString();
			    grammar = name2URLGrammar(grammar);
		    	SRGSGrammar srgsGrammar = null;
			    // URL grammars skip resolve, so processGrammar can send their URL instead of their
			    // text.
			    if (grammar instanceof SRGSURLGrammar)
			    {
			        srgsGrammar = (SRGSGrammar)grammar;
			    }
			    else
			    {
				    try
				    {
				        srgsGrammar = (SRGSGrammar)grammar.resolve(
				            SRGSGrammar.class, grammarContext);
				    }
				    catch (GrammarException ex)
				    {			            
						DialogServicesException exp = new DialogServicesException(
								"activateAnyGrammar(): exception in " +
								"Recognizable.resolve(): ", ex);
						trace("activateAnyGrammar()", exp);
						throw exp;
				    }
        	    }
                // The session is checked before processGrammar so the blocking defines it issues
                // reach a live session.
                checkSession(params);
			    processGrammar(header, grammarId, srgsGrammar,
			    			   grammars, content, params);
			    // URL content left over, from URL grammars not followed by an inline one, is
			    // defined here as one text/uri-list batch.
			    if (content.length() > 0)
			    {
		            compileGrammar(header, grammarId, content, grammars, params);
			    }
			}
			finally
			{
				if (log.isEnabled(XDEBUG))
				{
					trace("Exiting activateGrammar()");
				}
		        checkAbortFinally();
	    	}
        }
    }
    
	/**
	 * Process SRGS grammar by flattening it or extracting URLs
	 * User of this routine should make the following call
	 * upon return:
	 *  if (content.length() > 0)
	 *  {
	 *      compileGrammar(header, grammarId, content, grammars, params);
	 *  }
	 */
    private void processGrammar(String header, String grammarId,
							   SRGSGrammar grammar, GrammarList grammars,
							   StringBuffer content, DialogParameters params)
    throws UnsupportedGrammarException, DialogServicesException,
    	   ApplicationException
    {
    	// Walks compound grammars depth first. URL grammars collect into content as a
    	// CRLF-separated URI list, while file, text and DOM grammars are turned into SRGS and
    	// compiled at once; grammars of any other type add nothing.
    	String localContent = null;
    	if (grammar instanceof SRGSCompoundGrammar)
    	{
			Iterator srgsGrammars =
							((SRGSCompoundGrammar)grammar).grammars();
			while (srgsGrammars.hasNext())
			{
				SRGSGrammar srgsGrammar = (SRGSGrammar)srgsGrammars.next();
				processGrammar(header, grammarId, srgsGrammar,
				    		   grammars, content, params);
			}
    	}
    	else if (grammar instanceof SRGSURLGrammar)
    	{
    		// URL arrays are not "flattened" as with all other types
    		URL url = grammar.getURL();
	        String urlString = CrtpUtil.resolveURL(url, grammarContext);
    		contentType = "text/uri-list";
    		if (content.length() > 0)
    		{
        		content.append("\r\n");
    		}
    		content.append(urlString);
    		// Return without compiling--caller will decide when to compile
    		return;
    	}
    	else if (grammar instanceof SRGSFileGrammar ||
    			 grammar instanceof SRGSTextGrammar ||
    			 grammar instanceof SRGSDomGrammar)
    	{
    		try
			{
				localContent = grammar.toSRGS(grammarContext);
			}
			catch (Exception ex)
			{
				DialogServicesException exp = new DialogServicesException(
	    			    	"processGrammar(): exception in " +
	    			    	"SRGSGrammar.toSRGS()", ex);
	        	trace("processGrammar()", exp);
				throw exp;
			}
            
            SubSystemMRCPProperties sInstance = SubSystemMRCPProperties.getInstance();
            
			// Pending URL content is compiled first, then the inline grammar
			do {
			// Example: content "u1" pending with type text/uri-list and inline SRGS X. Pass one
			// compiles "u1" and empties content; the type is still text/uri-list, so pass two puts
			// X in, switches the type and compiles X. With nothing pending, one pass compiles X.
			if (content.length() == 0)	    				
			{    
			    content.append(localContent);
			    // The SRGS content type name depends on the protocol version.
			    if (MRCPV1 ==  sInstance.getMrcpVersion()) {
			        contentType = "application/grammar+xml";
			    }
			    else {
			        contentType = "application/srgs+xml";
			    }
			}
			            
			compileGrammar(header, grammarId, content, grammars, params);
		    } while (contentType.equals("text/uri-list"));
	    }
    }
    
    /**
     * Example for id "g": the first compile of an activateGrammar call replaces entry "g" and
     * defines with Content-Id g; the second chains "g.0" and the third "g.1". The stored header
     * omits Content-Id because defineGrammar adds it when replaying.
     */
    private void compileGrammar(String header, String grammarId,
	    						StringBuffer content, GrammarList grammars,
	    						DialogParameters params)
    throws DialogServicesException, ApplicationException
    {
	    StringBuffer operationHeader = new StringBuffer(80);
        if (!"".equals(header))
        {
            operationHeader.append(header).append("\r\n");
        }
    	// The grammar context locale is formatted as an RFC 1766 tag for Speech-Language.
    	String localeString =
    				LocaleFormat.parseRFC1766Locale(grammarContext.getLocale());
    	operationHeader.append("Content-Type").append(':').append(contentType)
    				   .append("\r\n")
    				   .append("Speech-Language").append(':').append(localeString);
		String key = grammarId;
		if (appendGrammarId)
		{
		    key = grammars.appendGrammar(
	            grammarId, operationHeader.toString(), content.toString());
		}
		else
		{
	        grammars.replace(grammarId, operationHeader.toString(),
	        				 content.toString());
	        appendGrammarId = true;
		}
		operationHeader.append("\r\n").append("Content-Id").append(':').append(key);
    	MrcpResult result =
		    	defineGrammarWithRetry(
		    		operationHeader.toString(), content.toString(), true, params);
    	if (log.isEnabled(XDEBUG))
    	{
    		trace("compileGrammar : result = " + result);
    	}
    	// Clearing content is what lets processGrammar's loop put inline SRGS in on its next pass.
    	content.setLength(0);
	}
    
    /**
     * Same one-retry rule as the other helpers, for DEFINE-GRAMMAR. compileGrammar and built-in
     * activation block, while replay from defineGrammar does not.
     */
    private MrcpResult defineGrammarWithRetry(String header, String content, boolean blockModeFlag,
            DialogParameters params) throws DialogServicesException, ApplicationException {
        MrcpResult result = mrcpClient.defineGrammar(header, content, blockModeFlag);
        MRCPStatusCode code = result.getMrcpStatusCode();
        if (log.isEnabled(XDEBUG)) {
        	trace("defineGrammarWithRetry() : code = " + code.getCode());
        }
        if (!code.isSuccessful() && code.getCode() == MRCPStatusCode.NO_SESSION_CODE) {
            // got 506 Status Code for which we need to retries with new
            // session

            trace("defineGrammarWithRetry()trying again for new session");
            
            // nullify existing server reference to force creation of new
            // session
            this.server = null;

            // Try getSession Again and Retries for failed session
            this.checkSession(params);
            result = mrcpClient.defineGrammar(header, content, blockModeFlag);
            code = result.getMrcpStatusCode();
            trace("defineGrammarWithRetry() second try result code:"
                    + code.getCode());

            // Throw exception if still get un-successful status
            if (!code.isSuccessful()) {
                throw new DialogServicesException(
                        "MrcpClient.defineGrammar() failed: " + code);
            }
        }
        else if (!code.isSuccessful()) {
            throw new DialogServicesException(
                            "MrcpClient.defineGrammar() failed: " + code);
        }
        return result;
    }

    /**
     * Activate built-in grammar
     */
    public synchronized void activateBuiltInGrammar(String grammarId,
                                                    String type,
                                                    boolean modal,
                                                    String mode,
                                                    DialogParameters params)
        throws UnsupportedGrammarException,
               DialogServicesException,
               ApplicationException
    {
        synchronized(interruptLock)
        {
		    try
		    {
				if (log.isEnabled(XDEBUG))
				{
					trace("Entering activateBuiltInGrammar() - grammar ID: " +
						grammarId);
					trace("activateBuiltInGrammar() - params: " + params);
				}
				if (log.isEnabled(DEBUG))
				{
					trace("activateBuiltInGrammar() - type: " + type +
						", modal: " + modal + ", mode: " + mode);
				}
		        checkAbort();
                // The mode must be grammar, dtmf or speech in any letter case; other values throw.
                if (!"grammar".equalsIgnoreCase(mode) &&
		        	!"dtmf".equalsIgnoreCase(mode) &&
		        	!"speech".equalsIgnoreCase(mode))
		        {
		        	UnsupportedGrammarException ex =
		        		new UnsupportedGrammarException(
		        			"activateBuiltInGrammar(): Unsupported grammar mode: " +
                    		mode);
		        	trace("activateBuiltInGrammar()", ex);
		        	throw ex;
		        }
    	    	StringBuffer header = new StringBuffer(80);
    		    if (params != null)
                {
                    MRCPFormatter.buildHeader(header, params, false);
                }
			    // Example: mode "dtmf" and type "digits" give "builtin:dtmf/digits", sent as a
			    // one-line text/uri-list.
			    String content = "builtin:" + mode + '/' + type;
		        StringBuffer operationHeader = new StringBuffer(80);
		        if (header.length() > 0)
		        {
                    operationHeader.append(header).append("\r\n");
                }
    	        String localeString =
	    			LocaleFormat.parseRFC1766Locale(grammarContext.getLocale());
    	        operationHeader.append("Content-Type").append(':').
    	            append("text/uri-list").append("\r\n").
	                append("Speech-Language").append(':').append(localeString);
	            // Stored before checkSession, so a new session created there replays it too,
	            // before the define below.
	            if (modal)
	            {
    		        modalGrammars.replace(
        	    	    grammarId, operationHeader.toString(), content);
	            }
	            else
	            {
    		        nonModalGrammars.replace(
        	    	    grammarId, operationHeader.toString(), content);
	            }
                operationHeader.append("\r\n").append("Content-Id").append(':').append(
                    grammarId);
        		checkSession(params);
                MrcpResult result =
                    defineGrammarWithRetry(
                        operationHeader.toString(), content, true, params);
	    	    if (log.isEnabled(XDEBUG))
	    	    {
	    	    	trace("activateBuiltInGrammar() result:" + result);
	    	    }
			}
			finally
			{
				if (log.isEnabled(XDEBUG))
				{
					trace("Exiting activateBuiltInGrammar()");
				}
		        checkAbortFinally();
	    	}
        }
    }

    /**
     * Deactivate grammar
     */
    public synchronized void deactivateGrammar(String grammarId)
    {
    	// Only the non-modal list is searched, case-insensitively, and the whole chain under that
    	// id goes. Nothing is sent to the server; the id just stops appearing in later RECOGNIZE
    	// requests.
    	synchronized(interruptLock)
    	{
	    	if (log.isEnabled(XDEBUG))
	    	{
	    		trace("Entering deactivateGrammar(), grammar ID: " + grammarId);
	    	}
	    	if (nonModalGrammars != null)
	    	{
	    		nonModalGrammars.remove(grammarId);
	    	}
	    	if (log.isEnabled(XDEBUG))
	    	{
	    		trace("Exiting deactivateGrammar()");
	    	}
    	}
    }

    /**
     * Deactivate all grammars
     */
    public synchronized void deactivateGrammars()
    {
    	synchronized(interruptLock)
    	{
    		trace("Entering deactivateGrammars()");
            // Clears both lists and any queued define results.
            deactivateGrammars0();
    		trace("Entering deactivateGrammars()");
    	}
    }
    
    /**
     * Deactivate all grammars: implements logic
     */
	private void deactivateGrammars0()
	{
	    // Queued DEFINE-GRAMMAR results go too, so old failures are not reported against new
	    // grammars.
	    clearDefineGrammarResults();
		if (log.isEnabled(XDEBUG))
		{
			trace("Entering deactivateGrammars0()");
		}
		if (nonModalGrammars != null)
		{
			nonModalGrammars.clear();
		}
		if (modalGrammars != null)
		{
			modalGrammars.clear();
		}
		if (log.isEnabled(XDEBUG))
		{
			trace("Exiting deactivateGrammars0()");
		}
	}

    /**
     * Append SSML or Text prompting directives to queue
     */
	public synchronized void appendPrompt(Playable prompt,
										  DialogParameters params)
	throws DialogServicesException, PromptException
	{
		synchronized(interruptLock)
		{
		    // A new prompt starts with no stored speak completion cause.
		    resetSpeakCompleteResult();
			if (log.isEnabled(XDEBUG))
			{
				trace("Entering appendPrompt(type=" +
					prompt.getClass().getName() + ", prompt=" + prompt + ')');
				trace("appendPrompt() - params: " + params);
			}
			if (biPromptQueue != null)
			{
				// A local copy, so a per-prompt barge.in does not change the channel default.
				boolean bargeIn = this.bargeIn;
				String loggingTag = "";
				boolean typeAheadFlush = false;
				if (params != null)
				{
					if (params.containsParam("barge.in"))
					{
						bargeIn =
				   		params.getBooleanParam("barge.in");
					}
					if (params.containsParam("Logging-Tag"))
					{
                        loggingTag =
                            params.getStringParam("Logging-Tag");
                        // Values copied into the shared prompt context reach the playback side
                        // with later prompts as well, until overwritten.
                        promptContext.put("Logging-Tag", loggingTag);
					}
					if (log.isEnabled(XDEBUG))
					{
						trace("appendPrompt() - " + "BargeIn=" + bargeIn);
						trace("appendPrompt() - " + "Logging-Tag" +
							'=' + loggingTag);
					}
					if (params.containsParam(
							"type.ahead.flush"))
					{
						typeAheadFlush =
							params.getBooleanParam(
									"type.ahead.flush");
					}
					if (params.containsParam("tts_server"))
					{
					    promptContext.put("tts_server",
					     params.getStringParam("tts_server"));
					}
					
					if (params.containsParam("tts_unique_id"))
                    {
                        promptContext.put("tts_unique_id",
                                          params.getParam("tts_unique_id"));
                    }
					if (params.containsParam("Vendor-Specific-Parameters"))
                    {
						promptContext.put("Vendor-Specific-Parameters",
							params.getParam("Vendor-Specific-Parameters"));
                    }
  					if (params.containsParam("session_xml_content"))
                    {
  					    promptContext.put("session_xml_content",
  					     params.getStringParam("session_xml_content"));
                    }
				}
				// Set just before appendTo so this prompt is queued with these flags.
				biPromptQueue.setTypeAheadFlush(typeAheadFlush);
				biPromptQueue.setBargeIn(bargeIn);
				prompt.appendTo(biPromptQueue, promptContext);
			}
			else
			{
				// The barge-in queue is null before init and after destroy.
				trace("appendPrompt(): MRCP Speech Channel no longer " +
					"initialized");
			}
			if (log.isEnabled(XDEBUG))
			{
				trace("Exiting appendPrompt()");
			}
		}
	}

    /**
     * "Clear" prompt queue
     */
    public synchronized void clearPrompts()
    {
    	synchronized(interruptLock)
    	{
			if (log.isEnabled(XDEBUG2))
			{
				trace("Entering clearPrompts()");
			}
            clearPrompts0();
			if (log.isEnabled(XDEBUG2))
			{
				trace("Exiting clearPrompts()");
			}
    	}
    }

    /**
     * Clear prompts: implements logic
     */
	private void clearPrompts0()
	{
	    // Also resets the stored speak cause, since the prompts it belonged to are gone.
	    resetSpeakCompleteResult();
		if (log.isEnabled(XDEBUG3))
		{
			trace("Entering clearPrompts0()");
		}
		if (biPromptQueue != null)
		{
			biPromptQueue.clear();
		}
		if (log.isEnabled(XDEBUG3))
		{
			trace("Exiting clearPrompts0()");
		}
	}

    /**
     * Defines the handling of internal errors that can arise 
     * when a prompt is enqueued during a play interrupt
     * 
     * @param cont true to continue; false to not continue (default)
     */
    public synchronized void setContinueOnPromptErrors(boolean cont)
    {
    	// The setting lives in the barge-in queue and is read each time playback starts.
    	synchronized(interruptLock)
    	{
    		if (log.isEnabled(XDEBUG2))
    		{
    			trace("Entering setContinueOnPromptErrors(" + cont + ')');
    		}
    		if (biPromptQueue != null)
    		{
    			biPromptQueue.setContinueOnPromptErrors(cont);
    		}
    		if (log.isEnabled(XDEBUG2))
    		{
	    		trace("Exiting setContinueOnPromptErrors()");
    		}
    	}
    }

    /**
     * Get grammar context
     *
     */
    public synchronized GrammarContext getGrammarContext()
    {
    	synchronized(interruptLock)
    	{
    		return grammarContext;
    	}
    }
    
	/**
	 * Example: success status and successful cause give the result string; success status and
	 * cause 1 give RecNoMatchException with the utterance file kept; failing status with a
	 * successful cause gives ApplicationException. A null or non-recognition result throws
	 * RecognitionException.
	 */
	private String processRecResults(MrcpResult result)
	throws DialogServicesException, ApplicationException
	{
	    if (result == null)
	    {
	    	deleteRecordUtteranceFile();
	        RecognitionException ex = new RecognitionException(
	            	"processRecResults(): recognize() result is NULL");
	        trace("processRecResults()", ex);
	        throw ex;
	    }
    	if (result instanceof MrcpRecognitionResult)
    	{
			MrcpRecognitionResult recResult =
				(MrcpRecognitionResult)result;
			MRCPStatusCode code = recResult.getMrcpStatusCode();
			int cause = recResult.getCompletionCause();
			MRCPASRCompletionCause cc = null;
			try
			{
				// An unknown cause code throws here and becomes a RecognitionException.
				cc = MRCPASRCompletionCause.getInstance(cause);
			}
			catch (Exception ex)
			{
				deleteRecordUtteranceFile();
				RecognitionException exp = 
					new RecognitionException("processRecResults(): " +
						"exception in MRCPASRCompletionCause.getInstance(): ", ex);
				trace("processRecResults()", exp);
				throw exp;
			}
			if (code.isSuccessful())
			{
				if (cc.isSuccessful()) 
				{
                    if (log.isEnabled(DEBUG))
                    {
	                    trace("processRecResults(): status code: " + code);
                    }
		    		return recResult.getRecResultString();
				}
				else
				{
                    if (log.isEnabled(DEBUG))
                    {
		    			trace("processRecResults(): status code: " + code);
                    }
		    		processCompletionCause(cc);
		    		return null;
				}
			}
			else
			{
                    if (log.isEnabled(XDEBUG))
                    {
                        trace("processRecResults(): status code: " + code);
                    }
                    // Ignore completion cause and throw exception
                    if (cc.isSuccessful())
                    {
                    	throw new ApplicationException(
            		    	"Recognition failed with status :" +
                    		result.getMrcpStatusCode());
                    }
                    else
                    {
                    	processCompletionCause(cc);
                    	return null;
                    }
			}
    	}
	    deleteRecordUtteranceFile();
        RecognitionException ex = new RecognitionException(
            	"processRecResults(): MrcpResult only: status code: " +
            	result.getMrcpStatusCode());
        trace("processRecResults()", ex);
        throw ex;
	}
	
	private void processCompletionCause(MRCPASRCompletionCause cc)
	throws RecognitionException
	{
        if (log.isEnabled(DEBUG))
        {
			trace("processCompletionCause(): completion cause: " + cc);
        }
        // Cause 1 maps to no match, 2 to no input, 3 and 8 to too much speech, 9 to URI access
        // failure, 10 to language not supported, anything else to RecognitionException. Each case
        // but 1 deletes the recorded utterance file first.
        switch (cc.getCauseCode())
        {
        case 1:
            throw new RecNoMatchException(cc.toString());
        case 2:
        	deleteRecordUtteranceFile();
            throw new RecNoInputException(cc.toString());
        case 3:
        case 8:
        	deleteRecordUtteranceFile();
            throw new RecTooMuchSpeechException(cc.toString());
        case 9:
        	deleteRecordUtteranceFile();
            throw new URIAccessFailureException(cc.toString());
        case 10:
        	deleteRecordUtteranceFile();
            throw new RecLangNotSupportedException(cc.toString());
        default:
        	deleteRecordUtteranceFile();
            throw new RecognitionException(cc.toString());
        }
	}
	
	private void deleteRecordUtteranceFile()
	{
		// Nothing to do without a document or file; a failed delete is silent, and the reference
		// is dropped either way once a file existed.
		if (globalFileAudioDoc == null) return;
		File file = globalFileAudioDoc.getFile();
		if (file == null) return;
		if (file.exists())
		{
			if (file.delete())
			{
				trace("Record Utterance file is deleted:" + file.getPath());
			}
		}
		globalFileAudioDoc = null;	
	}
	
	/**
	 * Loops over prompt groups. A barge-in group is played while RECOGNIZE runs, with timers
	 * started at once if nothing plays; a non-barge-in group is played alone first. After each
	 * wake-up the loop returns the processed result once the queue is empty, or continues with the
	 * next group. The finally block restores input modes, stops playback, recording and media, and
	 * clears the modal grammars.
	 */
	public synchronized String playAndRecognize(DialogParameters params, FileAudioDocument fileAudioDoc) 
		throws ApplicationException, DialogServicesException
	{
		synchronized(interruptLock)
		{
			// Removes a file left by an earlier call so the new recording starts fresh.
			deleteRecordUtteranceFile();
			
			// Saved because processInputModes may change the modes for this call only; finally
			// restores them.
			boolean saveDtmfInputMode = dtmfInputMode;
			boolean saveVoiceInputMode = voiceInputMode;
            try
            {
            	if (log.isEnabled(XDEBUG))
            	{
            		trace("MRCPSpeechChannelImpl:playAndRecognize() - params: " + params);
            	}
    	    	checkAbort();
	    	    checkSession(params);
		        processInputModes(params);
		        String header = prepareHeaders(params);
		        // The timer flag value is appended later, once it is known whether prompts play.
		        String startTimersHeader = "\r\n" + "Recognizer-Start-Timers" + ':';
		        // If there are modal grammars, then use them, else
		        // use the url list of non-modal grammars
                GrammarList grammars = nonModalGrammars;
                if (modalGrammars.size() > 0) {
                    grammars = modalGrammars;
                }
                // Example: grammars "a" chained with "a.0" and "b" give
                // "session:a\r\nsession:a.0\r\nsession:b".
                String content = grammars.getGrammarIds();
                // Open the media stream towards the MRCP server
                startMediaStream();
			    while(true)
			    {
					boolean flushEnabled =
							biPromptQueue.isPromptQueueTypeAheadFlushEnabled();
					if(biPromptQueue.isFirstBargeIn())
					{
				       // Recognition without any active grammar fails at once.
				       if(grammars.size() == 0 )
				       {
				               throw new RecNoActiveGrammarException(prefix());
				       }
					   
                                           if (flushEnabled) {
                                               dtmfBuffer.setLength(0);
                                               trace(
                                               "Cleared DTMF buffer beca"+
                                               "usse cisco-typeaheadflush "+
                                               "is enabled.");
                                           }
                                           
                    	   // Buffered DTMF discards the pending prompts
		                   String startTimersFlag = null;
		                   // Buffered digits count as typed-ahead input: pending prompts are
		                   // dropped and timers start with the request.
		                   if (dtmfBuffer.length() != 0) {
                                           biPromptQueue.clear();
                                       }

					   if (biPromptQueue.isEmpty()) {
					        startTimersFlag = "true";
					   }
					   else
					   {
			                   // DTMF may cut barge-in prompts only while DTMF input mode is on.
			                   interruptableByDTMF = dtmfInputMode;
	    	                   playing = true;
					           // Enqueue and register as listeners for prompt playing
			                   biPromptQueue.enqueueOnlyAndListen(true, streamEventListener);
			                   mediaManager.startPlay(
	                                   biPromptQueue.continueOnPromptErrors());
				        // "false" holds the recognition timers; streamFinishedPlaying starts them
				        // when the prompts end.
				        startTimersFlag = "false";
					    }

                    	   	   speechDetected = false;	    	
            	   recognizeResults = null;

                   // Start recording the utterance if requested
                   recordUtterance = null;
                   
                   boolean isRecorUtteranceEnabled = isRecordUtteranceEnabled(params, fileAudioDoc);
                   
                   trace("Record utterance is enabled:"+isRecorUtteranceEnabled);
                   
                   FutureTask<Boolean> recordUtteranceTask = null;
                   if (isRecorUtteranceEnabled)
                   {
                       recordUtteranceTask = startUtteranceRecord(fileAudioDoc);
                   }
                   
                   // recognize-timers parameter to turn on/off
                   //  the RECOGNIZE timeout until prompt has
                   //  finished playing (i.e. the user can't
                   //  speak over the system) or if the user
                   //  needs time to react to the system prompt
                   //  before interrupting it
                   MrcpResult result = null;
                   SubSystemMRCPProperties sInstance = SubSystemMRCPProperties.getInstance();
                   if(MRCPV1 == sInstance.getMrcpVersion())
                   {
                        result =
                            recognizeWithRetry(header + startTimersHeader + startTimersFlag, content, false, params);
                   }
                   else
                   {
                        // MRCPv2 uses the Start-Input-Timers header
                        startTimersHeader = "\r\n" + "Start-Input-Timers" + ':';
                        result =
                            recognizeWithRetry(header + startTimersHeader + startTimersFlag, content, false, params);
                    }
                        
		    	       if (log.isEnabled(XDEBUG))
                   {
                       trace("playAndRecognize() result = " + result);
                   }
			    	// Set after the request so callbacks and injectDTMF treat new digits as
			    	// recognition input.
			    	recognizing = true;
					   if (dtmfBuffer.length() != 0) {
					        if (log.isEnabled(XDEBUG)) {
					            trace("DTMF to MRCP: Forwarding buffered DTMF: " + dtmfBuffer.toString());
					        }
	                   			// Buffered digits are injected after RECOGNIZE so that recognition
	                   			// receives them.
	                   			mediaManager.injectDTMF(dtmfBuffer.toString());
               			   dtmfBuffer.setLength(0);
					   }
		    	       
		    	       try
		    	       {
				           // Woken by the recognition-complete callback, by streamFinishedPlaying
				           // when more prompts wait or the session is gone, or by an abort.
				           interruptLock.wait();
		    	       }
		    	       catch (InterruptedException ex)
		    	       {
		    	       }
		    	       // ABORT and TIMEOUT handling (can stop recording)
		    	       stopRecordUtterance();
		    	       
		    	       // Blocks until the recording thread ends, which stopRecordUtterance just
		    	       // asked for.
		    	       recordUtteranceOutCome(fileAudioDoc, recordUtteranceTask);
		    	       
		    	       if (biPromptQueue.isTtsUnavailable())
		    		    {
		    			    biPromptQueue.setTtsUnavailable(false);
		    		         throw new PromptException("TTS Server is Unavailable");
		    		    }
		    	       
                	   checkSpeakCompletedSuccessfully();
                	   
                	   checkDefineGrammarsCompletedSuccessfully();
                	   
	                   playing = false;
					   
					   if(null != mrcpStartTimerResult && mrcpStartTimerResult.getMrcpStatusCode().getCode() == MRCPStatusCode.NO_SESSION_CODE)
               			{
						   // got 506 Status Code for which we need to retries with new session
    					    mrcpStartTimerResult = null;
    					    // Loops again, so the next pass sends a fresh RECOGNIZE.
    					    continue;
               			}
	                   
	                   recognizing = false;
	                   checkAbort();
	                   // A non-empty queue means streamFinishedPlaying stopped recognition to play
	                   // the next group, so the loop goes on.
	                   if (biPromptQueue.isEmpty())
	                   {
	                        if (recognizeResults instanceof MrcpRecognitionResult)
	                        {
	                            MrcpRecognitionResult recResult = (MrcpRecognitionResult)recognizeResults;
	                            // The result text is traced only when the secure-logging parameter
	                            // is false.
	                            if (!params.getBooleanParam("com.cisco.secureLogging"))
	                            {
	                                trace("processRecResults(): NLSLM Result is: " + recResult.getRecResultString());
	                            }
	                        }
	                        return processRecResults(recognizeResults);
	                   }
					}
					else
					{
		                interruptableByDTMF = false;
                    	// Enqueue and register as listeners for prompt playing
	                   biPromptQueue.enqueueOnlyAndListen(false, streamEventListener);
		                   mediaManager.startPlay(
                            biPromptQueue.continueOnPromptErrors());
			    	       playing = true;
			    	       try
			    	       {
					           interruptLock.wait();
			    	       }
			    	       catch (InterruptedException ex)
			    	       {
			    	       }
                           // Digits typed during non-barge-in prompts are discarded.
                           dtmfBuffer.setLength(0);
			    	       trace("Clearing DTMF buffer because we finished playing non-barge-in prompts.");
			    	   	   // Catch any exceptions from appending prompt to stream e.g. TTS server down
                	   checkSpeakCompletedSuccessfully();
                           playing = false;
		        	   checkAbort();
					}
		        	   // Playback stops before each next pass.
		        	   mediaManager.stopPlay();
				}
            }
            finally 
		    {
		    	 clearDefineGrammarResults();
                   resetSpeakCompleteResult();
                   playing = recognizing = false;
			       dtmfInputMode = saveDtmfInputMode;
			       voiceInputMode = saveVoiceInputMode;
          
                   try 
                   {
                	   stopRecordUtterance();
					if (mediaManager != null) 
					{
						mediaManager.stopPlay();
					}
					if (biPromptQueue != null) 
					{
						biPromptQueue.clear();
					}
                       stopMediaStream();
                       
                       if(null != modalGrammars)
                       {
                    	   // Modal grammars apply to this one recognition only.
                    	   modalGrammars.clear();  
                       }
                   } 
                   finally 
                   {
                	   if (log.isEnabled(XDEBUG))
                 	   {
                 	   	trace("Exiting playAndRecognize()");
                 	   }
		                checkAbortFinally();
                   }
		    }
	    }
	}
	
	/**
	 * If the option to record caller's utterance is true and not null file URL. Returns true. Otherwise false
	 * @param params
	 * @param fileAudioDoc
	 * @return true if the utterance is to be recorded
	 * @throws IncorrectParameterTypeException
	 */
	private boolean isRecordUtteranceEnabled(DialogParameters params, FileAudioDocument fileAudioDoc) throws IncorrectParameterTypeException
	{
		   // Example: "TRUE" with a document gives true; "yes", a missing value or a null document
		   // give false.
		   boolean flag = false;
		   
		   //Fetch the String value of the DialogParameters "recordutterance"
		   String isRecordUtterance = params.getStringParam("recordutterance");
		   
		   //If the recordutterance property is true and if the URL is not null, recordutterance is enabled
		   if (null !=isRecordUtterance && 
				   isRecordUtterance.equalsIgnoreCase(RECORD_TRUE) &&
				   null != fileAudioDoc )
		   {
			   flag =  true;
		   } 
		   
	  return flag; 
	}
	
	/**
	 * Outcome of the Record utterance process
	 * @param fileAudioDoc
	 * @param recordUtteranceTask
	 */
	private void recordUtteranceOutCome(FileAudioDocument fileAudioDoc, FutureTask<Boolean> recordUtteranceTask)
	{
		Boolean status;
		
		try
		{
			if (null != recordUtteranceTask)
			{
				// get blocks until the recording thread finishes; failures are only traced.
				status = recordUtteranceTask.get();
				
				trace("recordUtteranceOutCome:Utterance Recorded status: " 
				   + status +",Recorded file name: "+ fileAudioDoc.getFile().getName());
			}
		}
		catch (InterruptedException e)
		{
			trace("recordUtteranceOutCome:InterruptedException Failed to Record Utterance");
		}
		catch (ExecutionException e)
		{
			trace("recordUtteranceOutCome:ExecutionException Failed to Record Utterance");
		}
	}
	
    /**
     * Call this before speak
     */
    private void resetSpeakCompleteResult()
    {
        // Cleared before prompts play, so a cause checked afterwards belongs to them.
        if (promptContext != null) {
            promptContext.setSpeakCauseCode(0);
        }
    }

    /**
     * Call this after speak's async wait()
     * @throws PromptException 
     */
    
    private void checkSpeakCompletedSuccessfully() throws PromptException
    {
        // the value is stored in the promptcontext
        if (promptContext != null) {
            // The playback side stores the cause in the shared prompt context; validateCauseCode
            // may throw PromptException.
            int causeCode = promptContext.checkSpeakCauseCode();
            //convert the int to the MRCP status code and see if its a problem.
            MRCPTTSCompletionCause.validateCauseCode(causeCode);
        }
    }

    /**
     * Call this after Defined grammars completes.
     * @throws PromptException 
     */
    
    private void checkDefineGrammarsCompletedSuccessfully() throws PromptException
    {
        // Every queued define result is cast to MrcpGrammarResult. Codes below 4 are skipped,
        // while 4 and above go to validateASRCauseCode, which may throw; the queue is cleared in
        // finally even then, so a failure is reported once.
        try
        {
            if(null == ltGrammarResults )
            {
                return;
            }

            Iterator<MrcpResult> it= ltGrammarResults.iterator();
            while(it.hasNext())
            {
                MrcpResult mrcpResult = (MrcpResult)it.next();
                MrcpGrammarResult mrcpGrammarResult = null;
                mrcpGrammarResult = (MrcpGrammarResult) mrcpResult;
    
                int causeCode = mrcpGrammarResult.getCompletionCauseCode();
    
                if(causeCode>=4)
                {
                    //convert the int to the MRCP status code and see if its a problem.
                    MRCPASRCompletionCause.validateASRCauseCode(causeCode);
                }
            }
        }
        finally
        {
            clearDefineGrammarResults();
        }
    }
    
    private void clearDefineGrammarResults()
    { 
        if(null != ltGrammarResults )
        {
            ltGrammarResults.clear();
        }
    }
    
    private void addResulttoDefineGrammarResultLt(MrcpResult mrcpResult)
    {
        try
        {
            if(null != ltGrammarResults )
            {
                // put blocks while 100 results are queued, until the queue is cleared.
                ltGrammarResults.put(mrcpResult);
            }
        }
        catch(InterruptedException ex)
        {
           trace("addResulttoDefineGrammarResultLt InterruptedException");
        }
    }
    
    /**
	 * Do Async Record Utterance
	 * 
	 * @return the running record task, or null if the document could not be initialized
	 */
    private FutureTask<Boolean> startUtteranceRecord(FileAudioDocument fileAudioDoc) 
    {
    	AudioFormat au = null;
        
		try
		{
			// The file's format follows the queue's RTP payload, so the recording matches the
			// media stream.
			au = RTPProperties.Payload.toAudioFormat(biPromptQueue.getRTPPayload());
			
			fileAudioDoc.initialize(au);
		}
		catch (WrongAudioFormatException e) 
    	{
				trace("Wrong audio format");
				
				return null;
		}
    	catch (IOException e) 
        {
				trace("File IO Exception");
				
				return null;
		}
		
		recordUtterance = new RecordUtterance(mediaManager, fileAudioDoc, log);
		
		// Set only after the document initialized, so a failed init leaves no file to delete.
		globalFileAudioDoc = fileAudioDoc;
		
		FutureTask<Boolean> recordUtteranceTask = new FutureTask<Boolean>(recordUtterance);
		
		// Each recording runs on its own new thread; recordUtteranceOutCome reads its result.
		Thread th = new Thread(recordUtteranceTask);
		
		th.start();
		
		return recordUtteranceTask; 	 	
    }

    /**
	 * Stop The Record Utterance
	 */
    private void stopRecordUtterance() 
    {
    	if (recordUtterance != null)
    	{
    		recordUtterance.initiateTheStop();
    	}
	}
    
	/**
	 * Prepare all the necessary headers
	 * 
	 * @param params
	 * @return the RECOGNIZE header block
	 * @throws IncorrectParameterTypeException
	 */
    private String prepareHeaders(DialogParameters params) throws IncorrectParameterTypeException {
        // Example: params header H gives "H\r\nContent-Type:text/uri-list\r\nSpeech-Language:"
        // plus the locale tag; without params the block starts at Content-Type.
        StringBuffer buf = new StringBuffer(80);
        
        if (params != null) {
            MRCPFormatter.buildHeader(buf, params, false);
        }
        
        if (buf.length() != 0) {
            buf.append("\r\n");
        }
        
        buf.append("Content-Type").append(":").append("text/uri-list");

        String localeString = LocaleFormat.parseRFC1766Locale(grammarContext.getLocale());
        
        buf.append("\r\n").append("Speech-Language").append(":").append(localeString);

        String header = buf.toString();
        
        return header;
 
    }

	/**
	 * Play and barge in until complete
	 */
	public synchronized void playAndBargeIn(DialogParameters params)
	throws ApplicationException, DialogServicesException
	{
		// Plays prompt groups until the queue is empty, without recognizing. Barge-in groups may
		// be cut by DTMF when DTMF input mode is on, and buffered digits drop them without
		// waiting; non-barge-in groups play to the end and their digits are discarded. Digits from
		// barge-in groups stay in the buffer for a later recognition.
		synchronized(interruptLock)
		{
			boolean saveDtmfInputMode = dtmfInputMode;
			boolean saveVoiceInputMode = voiceInputMode;
			boolean emptyQueue = false;
		    try
		    {
            	if (log.isEnabled(XDEBUG))
            	{
            		trace("MRCPSpeechChannelImpl:playAndBargeIn() - params: " + params);
            	}
	            checkAbort();
                processInputModes(params);
                while(true)
           		{
                	if(biPromptQueue.isFirstBargeIn())
                	{
			              // Buffered DTMF discards the pending prompts
					         if (dtmfBuffer.length() != 0) {
					             biPromptQueue.clear();
					         }

						 if (biPromptQueue.isEmpty()) {
							     emptyQueue = true;
						 }
						 else
						 {
		                             interruptableByDTMF = dtmfInputMode;
				             playing = true;
						             emptyQueue = false;
                    				     // Enqueue and register as listeners for prompt playing
		                                     biPromptQueue.enqueueOnlyAndListen(true, streamEventListener);
		                                     mediaManager.startPlay(
                            			     biPromptQueue.continueOnPromptErrors());
						 }
		                 recognizing = false;

                 			 try {
                                             // Skips the wait when there is nothing to play, or
                                             // when buffered digits already emptied the queue.
                                             if (!emptyQueue && dtmfBuffer.length() == 0){
		    		                      interruptLock.wait();
                                         }
		    	                 } catch (InterruptedException ex){
		    	                 }
		               
                		   if (biPromptQueue.isTtsUnavailable()) {
                		       biPromptQueue.setTtsUnavailable(false);
                		       throw new PromptException("TTS Server is Unavailable");
                		   } 
                		   checkSpeakCompletedSuccessfully();
           			   recognizing = false;
	                       playing = false;
		        	   checkAbort();
	                   if (biPromptQueue.isEmpty())
	                   {
	                	   // An empty queue ends the operation; otherwise the next group plays.
	                	   break; 	
	                   }
                	}
                	else
                	{   
                    	// Enqueue and register as listeners for prompt playing
                	    interruptableByDTMF = false;
                	    biPromptQueue.enqueueOnlyAndListen(false, streamEventListener);
                	    mediaManager.startPlay(
                	            biPromptQueue.continueOnPromptErrors());
                	    playing = true;
                	    try
                	    {
                	        // Woken by streamFinishedPlaying, since playing is true and
                	        // recognizing false, or by an abort.
                	        interruptLock.wait();
                	    }
                	    catch (InterruptedException ex)
                	    {
                	    }
                	    dtmfBuffer.setLength(0);
                	    trace("Clearing DTMF buffer because we finished playing non-barge-in prompts.");
                	    playing = false;
                	    checkAbort(); 
                	}
                	mediaManager.stopPlay();
                }
		    }
            finally
            {
            	resetSpeakCompleteResult();
		        dtmfInputMode = saveDtmfInputMode;
		        voiceInputMode = saveVoiceInputMode;
            	try 
            	{
	                if (mediaManager != null)
	                {
	                    mediaManager.stopPlay();
	                }
	                if (biPromptQueue != null)
	                {
	                    biPromptQueue.clear();
	                }
                } 
                finally 
                {
                	if (log.isEnabled(XDEBUG))
                	{
                		trace("Exiting playAndBargeIn()");
                	}
    		        checkAbortFinally();
             	}
            }
		}
    }
	
	/**
	 * Recognize utterance; on status 506 a new session is created
	 * and the RECOGNIZE request is sent once more.
	 */
	private MrcpResult recognizeWithRetry(String header, String content, boolean blockedFlag, DialogParameters params) 
	throws ApplicationException, DialogServicesException{
	    // Same one-retry rule as the other helpers; after a new session the media stream is also
	    // restarted, since checkSession set a new destination.
	    MrcpResult result = mrcpClient.recognize(header, content, blockedFlag);
	    MRCPStatusCode code = result.getMrcpStatusCode();
	    if (log.isEnabled(XDEBUG))
	    {
	        trace("recognizeWithRetry() code:" + code.getCode());
	    }
	    if (!code.isSuccessful() && code.getCode() == MRCPStatusCode.NO_SESSION_CODE) {
	        // got 506 Status Code for which we need to retries with new session
	        
	        trace("recognizeWithRetry()trying again for new session");
	        
	        // nullify existing server reference to force creation of new session
	        this.server = null;  
	        
	        // Try getSession Again and Retries for failed session 
	        this.checkSession(params);
	        startMediaStream();
	        result = mrcpClient.recognize(header, content, blockedFlag);
	        code = result.getMrcpStatusCode();
	        trace("recognizeWithRetry() second try result code:" + code.getCode());
	        
	        // Throw exception if still get un-successful status
	        if (!code.isSuccessful()) {
	            throw new DialogServicesException(
	            "MrcpClient.recognize() failed: " + code);
	        }
	        
	    } else if (!code.isSuccessful()) {
	        throw new DialogServicesException(
	            "MrcpClient.recognize() failed: " + code);
	    }
	    return result;  
	}

    /**
     * Stop media stream 
     */
    private void stopMediaStream()
	{
		if (mediaManager != null)
		{
			// Closes the transmit stream towards the server; a null media manager means the
			// channel was destroyed.
			mediaManager.closeTxStreamManager();
		}
    }

    /**
     * Start media stream 
     */
    private void startMediaStream() throws DialogServicesException
	{
    	try
    	{
	    	// Resends to the stored destination and mutes it while voice input is off, so only
	    	// DTMF reaches the server.
	    	mediaManager.setMRCPDestination();
	    	mediaManager.muteMRCPDestination(!voiceInputMode);
    	}
    	catch (Exception ex)
    	{
    		DialogServicesException exp = new DialogServicesException(
    				"MRCPMediaManager.setMRCPDestination() failed: ", ex);
    		trace("startMediaStream: Exception in setMRCPDestination():", exp);
    		throw exp;
    	}
    }

    /**
     * Return true if speech has been detected during the current
     * recognition while prompts were playing
     */
	public synchronized boolean isSpeechDetected()
	{
		synchronized(interruptLock)
		{
			// Reset at the start of each recognition pass in playAndRecognize.
			return speechDetected;
		}
	}
	
    /**
     * Play prompts only
     */
    public synchronized void play(DialogParameters params)
    throws ApplicationException, DialogServicesException
    {
    	// Plays the whole queue and waits until it ends; DTMF cannot cut it, and digits typed
    	// meanwhile are discarded.
    	synchronized(interruptLock)
    	{
		    try
		    {
	            if (log.isEnabled(XDEBUG))
	            {
		            trace("Entering play()");
		            trace("play() - params: " + params);
	            }
	            checkAbort();
			    // Enqueue and register as listeners for prompt playing
			    biPromptQueue.enqueueAndListen(streamEventListener);
			    mediaManager.startPlay(biPromptQueue.continueOnPromptErrors());
			    playing = true;
                interruptableByDTMF = false;
		        try
		        {
		        	interruptLock.wait();
	    	    }
	        	catch (InterruptedException ex)
	        	{
		        }
                if (biPromptQueue.isTtsUnavailable()) {
                    biPromptQueue.setTtsUnavailable(false);
                    throw new PromptException("TTS Server is Unavailable");
                }
                
                checkSpeakCompletedSuccessfully();
		    }
            finally
            {
                resetSpeakCompleteResult();
	            playing = false;
	            try
	            {
	                if (log.isEnabled(XDEBUG))
	                {
		            	trace("Clearing DTMF buffer because we finished playing prompts synchronously.");
	                }
		            dtmfBuffer.setLength(0);
                	if (mediaManager != null)
                	{
                		mediaManager.stopPlay();
                	}
                	if (biPromptQueue != null)
                	{
            			biPromptQueue.clear();
                	}
                }
                finally
                {
                	if (log.isEnabled(XDEBUG))
                	{
                		trace("Exiting play()");
                	}
	                checkAbortFinally();
		        }
            }
    	}
    }

    /** 
     * Sets MRCP Stream source ip and port
     */     
    public void setMrcpLocalSource() throws ApplicationException {

        trace("Enter setMrcpLocalSource");
        
        // Takes no lock; the source comes from the owning channel.
        mediaManager.setMRCPSource(channel.getMrcpLocalSource());
        
        trace("Exit setMrcpLocalSource");

    }

    /**
     * Start playing prompts only
     */
    public synchronized void startPlay(DialogParameters params)
    throws DialogServicesException, ApplicationException
    {
    	// Returns without waiting; playing stays true until another operation or abort clears it.
    	synchronized(interruptLock)
    	{
	        if (log.isEnabled(XDEBUG))
	        {
	        	trace("Entering startPlay()");
	        	trace("startPlay() - params: " + params);
	        }
		    try
		    {
	            checkAbort();
			    playing = true;
                interruptableByDTMF = false;
			    biPromptQueue.enqueuePrompts();
		        mediaManager.startPlay(biPromptQueue.continueOnPromptErrors());
		    }
            finally
            {
        		trace("Exiting startPlay()");
        		checkAbortFinally();
            }    	
    	}
    }
    
    /**
     * Stream finished playing the applicable prompts
     */
	private void streamFinishedPlaying()
	{
		// Runs on an executor thread. During recognition with no speech yet, more queued prompts
		// stop the recognition and wake playAndRecognize, while an empty queue starts the
		// recognition timers; a no-session reply wakes it too. For plain play it just wakes the
		// waiter.
		synchronized(interruptLock)
		{
	        if (log.isEnabled(XDEBUG))
	        {
        		trace("Entered streamFinishedPlaying()");
	        }
	        if (recognizing == true && speechDetected == false)
	        {
                if(biPromptQueue != null && !biPromptQueue.isEmpty())
                {
                   mrcpClient.stop(false);
            	   interruptLock.notify();
                }
                else
                {
                   mrcpStartTimerResult = mrcpClient.recognitionStartTimers(false);
                   if(null != mrcpStartTimerResult && mrcpStartTimerResult.getMrcpStatusCode().getCode() == MRCPStatusCode.NO_SESSION_CODE)
                {
                     interruptLock.notify();
                }
                }
	        }
	        else if (playing == true && recognizing == false)
	        {
	        	interruptLock.notify();
	        }
	        if (log.isEnabled(XDEBUG))
	        {
        		trace("Exiting streamFinishedPlaying()");
	        }
		}
    }

    /** 
     * Start of speech detected from server
     */
    private void startOfSpeechDetected()
    {
        synchronized(interruptLock)
        {
            // Speech detected while it is to be ignored aborts the current operation
            if (ignoreSpeechDetection == true){
                    // A start-of-speech under this flag aborts and clears the flag, so only one
                    // event is affected.
                    abortOperation("Play and Barge-in does not have grammer");
                    ignoreSpeechDetection = false;
                    return;
            }
            if (log.isEnabled(XDEBUG))
            {
                trace("Entering startOfSpeechDetected()");
            }
            // Barge-in: only when prompts play during recognition are they stopped and dropped;
            // the recognition goes on and its complete callback wakes the waiter.
            if (playing && recognizing)
            {
                speechDetected = true;
                if (mediaManager != null)
                {
                    mediaManager.stopPlay();
                }
                playing = false;
                if (biPromptQueue != null)
                {
                    biPromptQueue.clear();
                }
            }
            if (log.isEnabled(XDEBUG3))
            {
                trace("Exiting startOfSpeechDetected()");
            }
        }
    }

    /**
     * Inject a DTMF event
     */
    public void injectDTMF(String dtmfDigits)
    {
    	// Example: in playAndBargeIn with barge-in prompts, "5" stops playback, wakes the waiter
    	// and is buffered; during recognition with DTMF input on it is forwarded to the server and
    	// not buffered; while recording with DTMF termination it ends the recording.
    	synchronized(interruptLock)
    	{
	        if (log.isEnabled(XDEBUG2))
	        {
	            trace("Entering injectDTMF");
	        }
	        if (playing)
	        {
	        	if (interruptableByDTMF)
	        	{
	        	    if (mediaManager != null)
	        	    {
                        mediaManager.stopPlay();
                    }
	                if (biPromptQueue != null)
	                {
                        biPromptQueue.clear();
	                }
	                playing = false;
                    // wake up the play() and let it handle the events
                    if (!recognizing)
                    {
                        interruptLock.notify();
                    }
	        	}
	        }
	        // if we are receiving dtmf and recognizing and dtmf input mode is
	        // true then go ahead and send the dtmf to mediamanager
	        if (recognizing && dtmfInputMode && mediaManager != null) {
	            if (log.isEnabled(LogLevels.XDEBUG3)) {
	                trace("DTMF to MRCP: Forwarding immediately: " + dtmfDigits);
	            }
	            
	            // Forwarded at once so the running recognition sees the digits.
	            mediaManager.injectDTMF(dtmfDigits);
	        }
	        if (recording && interruptableByDTMF)
	        {
				recording = false;
				interruptableByDTMF = false;
	    		// Only the first digit becomes the recording's terminating character.
	    		termChar = dtmfDigits.charAt(0);
	    		interruptLock.notifyAll();
	        }
	        // Not terminating a recording and not recognizing:
	        // simply place on DTMF buffer
	        else if (!recognizing)
	        {
	        	// Digits not consumed above are buffered for the next recognition, or cleared when
	        	// record finishes.
	        	dtmfBuffer.append(dtmfDigits);
	            if (log.isEnabled(XDEBUG))
	            {
	                trace("New DTMF Buffer: " + dtmfBuffer.toString());
	            }
	        }
	        if (log.isEnabled(XDEBUG2))
	        {
	            trace("Exiting injectDTMF()");
	        }
    	}
    }

    /**
     * Block recording live utterance
     */
	public synchronized FileAudioDocument record(DialogParameters params)
	throws ApplicationException, DialogServicesException
	{
		// Optionally queues a beep, plays any pending prompts to the end, then records until a
		// DTMF digit (when record.dtmf.term is set), the timeout or an abort. Example outcomes:
		// abort marks the document disconnected and attaches it to an ApplicationException; a
		// digit sets its terminating character; otherwise it is marked timed out.
		synchronized(interruptLock)
		{
			FileAudioDocumentImpl audioDoc = null;
		    try
		    {
				if (log.isEnabled(XDEBUG))
				{
					trace("Entering record()");
					trace("record() - params: " + params);
				}
			    checkAbort();
                interruptableByDTMF = false;
			    boolean playBeep = false;
			    if (params != null)
			    {
				    if (params.containsParam("record.beep"))
				    {
				    	playBeep =
				    		params.getBooleanParam(
				    				"record.beep");
				    }
			    }
			    long recordTimeout = 0;
			    if (params != null)
			    {
				    if (params.containsParam("record.timeout"))
				    {
				    	recordTimeout = params.getIntParam("record.timeout");
				    }
			    }
			    if (playBeep)
			    {
			        // The beep goes onto the same queue, after prompts already appended.
			        Playable beep = new SystemPrompt("440beep.wav");
                    beep.appendTo(biPromptQueue, promptContext);
   			    }
                // Initial prompt part
    			if (!biPromptQueue.isEmpty())
    			{
				    // Enqueue and register as listeners for prompt playing
					biPromptQueue.enqueueAndListen(streamEventListener);
					// These prompts cannot be cut by DTMF, since interruptableByDTMF was just set
					// to false.
					playing = true;
					try
					{
			        	mediaManager.startPlay(
                            biPromptQueue.continueOnPromptErrors());
				        playing = true;
				        try
				        {
				        	interruptLock.wait();
		    	        }
		            	catch (InterruptedException ex)
		            	{
				        }
					}
					finally
					{
						playing = false;
                    	if (mediaManager != null)
                    	{
                    		mediaManager.stopPlay();
                    	}
                    	if (biPromptQueue != null)
                    	{
                			biPromptQueue.clear();
                    	}
					}
					// An abort during the prompt stops before recording starts.
					checkAbort();
    			}
			    trace("Clearing DTMF buffer because we are preparing to record.");
			    // Digits typed during prompts must not end or leak into the recording.
			    dtmfBuffer.setLength(0);
			    if (params != null)
			    {
				    if (params.containsParam("record.dtmf.term"))
				    {
    					interruptableByDTMF =
	    					params.getBooleanParam(
		    						"record.dtmf.term");
					}
    		    }
				try
				{
			        audioDoc = new FileAudioDocumentImpl();
			        audioDoc.initialize(
			        		RTPProperties.Payload.toAudioFormat(
						        biPromptQueue.getRTPPayload()));
				}
				catch (WrongAudioFormatException ex)
				{
			    	throw new DialogServicesException(
			    			"Exception from FileAudioDocumentImpl:", ex);
				}
				catch( IOException ex )
				{
			    	throw new DialogServicesException(
			    			"Exception from FileAudioDocumentImpl:", ex);
				}
				mediaManager.initRecording();
				recording = true;
				termChar = NULL_CHAR;
				try
				{
					mediaManager.record(audioDoc);
		        	// A zero timeout, the default when record.timeout is absent, waits until
		        	// notified.
		        	interruptLock.wait(recordTimeout);
				}
				catch (InterruptedException ex)
				{
				}
	    		finally
	    		{
					recording = false;
					trace("Clearing DTMF buffer because we have finished recording.");
					dtmfBuffer.setLength(0);
					if (mediaManager != null)
					{
						mediaManager.stopRecorder();
					}
					try 
					{
					   // The document is closed even when recording stopped early.
					   audioDoc.close(true);
					}
					catch (IOException ex)
					{
					}
	    		}
	        	// On abort, checkAbortFinally below throws, so the document is reachable only
	        	// through the exception it was attached to.
	        	if (abortException != null)
	        	{
	        		audioDoc.setDisconnected(true);
                    if (abortException instanceof ApplicationException)
                    {
		            	((ApplicationException)abortException).put(
				            "com.cisco.dialogservices.DialogServices.recorded.doc", audioDoc);
                    }
	        	}
	        	else if (termChar != NULL_CHAR)
	        	{
		        	audioDoc.setTermChar(termChar);
	        	}
	        	else 
	        	{
	        		audioDoc.setTimedOut(true);
				}
	    		return audioDoc;
		    }
	        finally
	        {
	            trace("Exiting record()");
	            checkAbortFinally();
	        }
	    }
	}
	
	/**
	 * Abort current activity: called within sync block
	 */
	private void abortCurrentActivity()
	{
		// The states are tried in order: recognizing, playing, recording, session creation,
		// GET-PARAMS; only the first match is stopped and its waiter woken. In every case the
		// queue is cleared and the utterance file deleted.
		synchronized(interruptLock)
		{
            if (biPromptQueue != null)
            {
            	biPromptQueue.clear();
            }
			if (recognizing)
			{
				recognizing = false;
			    mrcpClient.stop(false);
			    if (playing && mediaManager != null)
	        	{
	        		mediaManager.stopPlay();
	        		playing = false;
	        	}
				interruptLock.notify();
			}
			else if (playing)
	        {
	        	playing = false;
	        	if (mediaManager != null)
	        	{
	        		mediaManager.stopPlay();
	        	}
	        	interruptLock.notify();
	        }
	        else if (recording)
	        {
			    recording = false;
		 	    interruptLock.notify();
	        }
	        else if (creatingSession)
	        {
		        creatingSession = false;
		 	    interruptLock.notify();
	        }
	        else if (gettingParams)
	        {
		        gettingParams = false;
		 	    interruptLock.notify();
	        }
			deleteRecordUtteranceFile();
		}
	}
	
	/**
	 * Abort operation performed by this channel.
	 * Useful for MRCPMediaManaager errors when it
	 * must abort the operation from within this channel
	 */
	public void abortOperation(String reason)
	{
		synchronized(interruptLock)
		{
			trace("Entering abortOperation(" + reason + ')');
			// An OperationAbortedException is recorded only when nothing else is pending and an
			// operation is in progress; otherwise the activity just stops, and the woken operation
			// returns unless another abort was already pending.
			if (abortException == null)
			{
	            if (operationPending)
	            {
    				abortException = new OperationAbortedException(reason);
                }
			}
			abortCurrentActivity();
		}
	}

    /**
     * Abort operation performed by this channel
     */
    public  void abort(String reason)
    {
    	trace("Entering abort(reason)" +reason);
    	// A blank or null reason skips abortOperation; playback is then stopped and the queue
    	// cleared unless still playing, which abortOperation has normally ended.
    	if(StringUtils.isNotBlank(reason)){
    		abortOperation(reason);
    	}
    	synchronized(interruptLock)
    	{
    	if(!playing){
    		stopPlayandClearPromptQueue();
    	}
    	}
    	
    	trace("EXITING abort(reason)" + reason);
	}
    /**
     * Stops playback and drops queued prompts without touching the operation flags.
     */
    private void stopPlayandClearPromptQueue(){
    	if (mediaManager != null)
    	{
    	    mediaManager.stopPlay();
    	}
    	if (biPromptQueue != null)
    	{
    		biPromptQueue.clear();
    	}
    }
    
	/**
	 * Abort operation performed by this channel
	 */
	public void abort(ApplicationException reason)
	{
		if (log.isEnabled(XDEBUG))
		{
			trace("Entering abort()");
		}
		synchronized(interruptLock)
		{
			// Replaces whatever was pending, including an interruption.
			abortException = reason;
			abortCurrentActivity();
			// Do not destroy the channel if there is a current
			// operation pending in the "finally" clause
			if (!operationPending)
			{
				destroy0();
			}
		}
        // Cleared outside the lock, so later log lines fall back to the channel IDs.
        setUniqueId("");		
		if (log.isEnabled(XDEBUG))
		{
			trace("Exiting abort()");
		}
	}

	/**
	 * Interrupt operation performed by this channel
	 */
	public void interrupt(ApplicationInterruption interrupt)
	{
		synchronized(interruptLock)
		{
			if (log.isEnabled(XDEBUG))
			{
				trace("Entering interrupt()");
			}
			// Only replaces nothing or an operation abort, so an application abort or the
			// uninitialized state keeps priority.
			if (abortException == null ||
				(abortException instanceof OperationAbortedException))
			{
				abortException = interrupt;
				abortCurrentActivity();
			}
			if (log.isEnabled(XDEBUG))
			{
				trace("Exiting interrupt()");
			}
		}
	}

	/**
	 * Clear system interruption
	 */
	public void clearInterruption()
	{
		synchronized(interruptLock)
		{
			// Only interruptions are cleared; aborts stay.
			if (abortException instanceof ApplicationInterruption)
			{
				abortException = null;
			}
		}
	}
	
	/**
	 * Check abort
	 */
	private void checkAbort() throws ApplicationException, DialogServicesException
	{
		// Marks the operation as pending, which abortOperation and abort(ApplicationException)
		// rely on, then throws any pending abort.
		operationPending = true;
		checkAbort0(false);
	}
	
	/**
	 * Check abort for "finally" clause
	 */
	private void checkAbortFinally()
		throws ApplicationException, DialogServicesException
	{
		// When checkAbort0 throws, it has already cleared operationPending.
		checkAbort0(true);
		operationPending = false;
	}

	/**
	 * Check abort
	 */
	private void checkAbort0(boolean last)
		throws ApplicationException, DialogServicesException	
	{
		// Example: an interruption thrown mid-operation stays stored, so the finally check throws
		// it again and then clears it, and the next operation runs. An application abort destroys
		// the channel and stays stored, so later calls throw it too; the uninitialized exception
		// is rethrown until init.
		if (abortException != null)
		{
			WFException ex = abortException;
			operationPending = false;
			if (ex instanceof ApplicationException)
			{
				if (ex instanceof ApplicationInterruption)
				{
		            // Clear abort's pointer to the interruption before throwing it
					if (last)
					{
						abortException = null;
					}
					trace("checkAbort(" + last + ") is interrupting");
					throw (ApplicationInterruption)ex;
				}
				else
				{
					destroy0();
		            if (log.isEnabled(XDEBUG))
		            {
		            	trace("checkAbort(" + last + ") is aborting");
		            }
					throw (ApplicationException)ex;
				}
			}
			else if (ex instanceof OperationAbortedException)
			{
	            // Clear abort's pointer to the interruption before throwing it
				if (last)
				{
					abortException = null;
				}
				trace("checkAbort(" + last + ") is aborting current operation");
				throw (OperationAbortedException)ex;
			}
			else
			{
				trace("checkAbort(" + last +
						"): Unexpected abort exception:", ex);
				throw (DialogServicesException)ex;
			}
		}
	}

    /**
     * Grammar list element: header and content of a grammar, linked
     * to further grammars appended under the same id
     */
    private static class GrammarListElement
    {
        /**
         * One definition: header without Content-Id plus content; next chains later definitions
         * added under the same id, with ids key.0, key.1 and so on.
         */
        private String header = null;
        private String content = null;
        private String grammarId = null;
        private GrammarListElement next = null;

        public GrammarListElement(String grammarId, String header, String content)
        {
            this.header = header;
            this.content = content;
            this.grammarId = grammarId;
        }

        public String getContent()
        {
            return content;
        }

        public String getHeader()
        {
            return header;
        }

        public String getGrammarId()
        {
            return grammarId;
        }

        public GrammarListElement getNext()
        {
            return next;
        }

        public void setNext(GrammarListElement next)
        {
            this.next = next;
        }
    }

    /**
     * List of grammars keyed by grammar id (case-insensitive)
     */
    private static class GrammarList
    {
        public static final int NOT_FOUND = -1;

        /**
         * One head element per distinct id, compared case-insensitively; chained elements hang off
         * their head.
         */
        List grammars = new LinkedList();

        public GrammarList()
        {
        }

        /**
         * Linear search, ignoring case; returns the head's index or NOT_FOUND.
         */
        private int find(String key)
        {
            ListIterator list = grammars.listIterator(0);
            int index = 0;
            while (list.hasNext())
            {
                GrammarListElement element = (GrammarListElement)list.next();
                if (element.getGrammarId().equalsIgnoreCase(key))
                {
                    return index;
                }
                index++;
            }
            return NOT_FOUND;
        }

        private void addGrammar(String key, String header, String content)
        {
            // An existing id is left alone, which is why replace removes first.
            if (find(key) == NOT_FOUND)
            {
                grammars.add(new GrammarListElement(key, header, content));
            }
        }

        /**
         * Append a grammar; if the key already exists the grammar is
         * chained to it under the id "key.sequence"
         */
        public synchronized String appendGrammar(String key, String header, String content)
        {
            // Example: an unknown key "g" is added and returned as "g"; with chain g then g.0
            // already present, the walk ends at g.0 with seq 1 and "g.1" is chained and returned.
            String grammarId = key;
            int index = find(key);
            if (index == NOT_FOUND)
            {
                grammars.add(new GrammarListElement(key, header, content));
            }
            else
            {
                GrammarListElement element = (GrammarListElement)grammars.get(index);
                GrammarListElement next = element.getNext();
                int seq = 0;
                while (next != null)
                {
                    element = next;
                    next = element.getNext();
                    seq++;
                }
                grammarId = key + '.' + Integer.toString(seq);
                next = new GrammarListElement(grammarId, header, content);
                element.setNext(next);
            }
            return grammarId;
        }

        public synchronized void remove(String key)
        {
            // Removes the head and its whole chain.
            int index = find(key);
            if (index != NOT_FOUND)
            {
                grammars.remove(index);
            }
        }

        public synchronized void replace(String key, String header, String content)
        {
            // Gives one definition under the key, discarding any chain.
            remove(key);
            addGrammar(key, header, content);
        }

        private void addId(StringBuffer header, String grammarId)
        {
            if (header.length() == 0)
            {
                header.append("session:" + grammarId);
            }
            else
            {
                header.append("\r\nsession:" + grammarId);
            }
        }

        /**
         * Build the list of session grammar URIs of all grammars
         */
        public synchronized String getGrammarIds()
        {
            // Every element, chained ones included, contributes one "session:" line, joined with
            // CRLF and none at the start.
            StringBuffer header = new StringBuffer(40);
            int limit = grammars.size();
            for (int i = 0; i < limit; i++)
            {
                GrammarListElement element = (GrammarListElement)grammars.get(i);
                do
                {
                    addId(header, element.getGrammarId());
                    element = element.getNext();
                }
                while (element != null);
            }
            return header.toString();
        }

        public synchronized Iterator grammars()
        {
            return new GrammarIterator();
        }

        public synchronized int size()
        {
            return grammars.size();
        }

        public synchronized boolean isEmpty()
        {
            return grammars.isEmpty();
        }

        public synchronized void clear()
        {
            grammars.clear();
        }

        /**
         * Iterates over all elements, including chained ones
         */
        private class GrammarIterator implements Iterator
        {
            /**
             * Walks each head, then its chain, then the next head, reading the list as it is at
             * each step.
             */
            private int index = 0;
            private GrammarListElement next = null;

            public GrammarIterator()
            {
                if (GrammarList.this.grammars.size() > 0)
                {
                    next = (GrammarListElement)GrammarList.this.grammars.get(0);
                }
            }

            public boolean hasNext()
            {
                return next != null;
            }

            public Object next() throws NoSuchElementException
            {
                GrammarListElement element = next;
                if (element == null)
                {
                    throw new NoSuchElementException();
                }
                next = next.getNext();
                // At the end of a chain it moves to the next head, if any.
                if (next == null && index + 1 < GrammarList.this.grammars.size())
                {
                    next = (GrammarListElement)GrammarList.this.grammars.get(++index);
                }
                return element;
            }

            public void remove() throws UnsupportedOperationException
            {
                throw new UnsupportedOperationException();
            }
        }
    }
	
    /**
     * Inner helper class to StreamEventListener callback
     *
     */
    private class StreamEventListenerImpl
    implements StreamEventListener 
    {
        /**
         * Constructor
         */
         public StreamEventListenerImpl()
         {
         }
    	
        /**
         * Called by stream when it finishes playing all available prompts
         */
        public void streamFinishedPlaying()
        {
            // The handler runs on a pool thread, so the stream's calling thread does not wait for
            // interruptLock; an interruption while queuing is only traced and the event is lost.
            try
            {
                channel.getExecutorPool().execute(
                        "Stream Finished Playing Callback Thread for " +
                            prefix(),
                        new Runnable()
                        {
                            public void run()
                            {
                                MRCPSpeechChannelImpl.this.streamFinishedPlaying();
                            }
                        }
                    );
            }
            catch (InterruptedException ex)
            {
            	trace("Interrupted in streamFinishedPlaying() callback", ex);
            }
    	}
    }

    /**
     * MrcpCallbackHandler implementation
     *
     */
    private final class MrcpCallbackHandlerImpl implements MrcpCallbackHandler
    {
		public void sessionSetupCompleted(SdpResult sdpResult)
		{
		    synchronized(interruptLock)
		    {
                // Stored even when late, so the waiting caller reads it after wake-up.
                createSessionResults = sdpResult;
                // A reply after createSession stopped waiting tears down that session instead of
                // keeping it.
                if (creatingSession == false && destroySessionServer != null)
                {
                    destroyClientSession(destroySessionServer, false);
                    destroySessionServer = null;
                }
                if (creatingSession == true)
                {
		            interruptLock.notify();
                }
            }
		}

	    public void recognitionCompleteDetected(MrcpResult result)
	    {
		    synchronized(interruptLock)
		    {
		        // Stored before the notify so playAndRecognize finds it on wake-up.
		        recognizeResults = result;
	        	interruptLock.notify();
			}
	    }
	    
	    public void getParamsCompleteDetected(MrcpResult result)
	    {
		    synchronized(interruptLock)
		    {
		        getParamResults = result;
		        interruptLock.notify();
	        }
	    }

	    public void setParamsCompleteDetected(MrcpResult result)
	    {
	    }
	    
        public void startOfSpeechDetected()
	    {
	        // Handed to the outer method, which takes interruptLock itself.
	        MRCPSpeechChannelImpl.this.startOfSpeechDetected();
	    }
        
	    public long getId()
	    {
	        return channel.getId();
        }

	    public void speechMarkerDetected(String marker)
	    {
	    }
	    public void aborted()
	    {
	        if (MRCPSpeechChannelImpl.this.log.isEnabled(XDEBUG2))
	        {
	            MRCPSpeechChannelImpl.this.trace("MrcpCallbackHandlerImpl.aborted");
	        }
	        // The server ended the session, so the reference is dropped.
	        destroySessionBye();
	    }
	    public void speakCompleteDetected(MrcpResult result)
	    {
	    }
	    public void defineGrammarCompleteDetected(MrcpResult result)
	    {
			// Queued for checkDefineGrammarsCompletedSuccessfully after the next recognition.
			addResulttoDefineGrammarResultLt(result);
	    }
    } 

    private final class MrcpApplicationContextImpl implements MrcpApplicationContext
    {
        
        /** Constructor */
        MrcpApplicationContextImpl()
        {
        }

        public boolean isAppThreadPoolEnabled()
        {
            return true;
        }

        public MRCPExecutorPool getExecutor()
        {
            return channel.getExecutorPool();
        }

        /**
         * Example: unique id "abc" gives "abc "; an empty id gives "" rather than the channel IDs
         * used by prefix.
         */
        public String getUniqueId()
        {
            String id = "";
            if (!"".equals(getChannelUniqueId()))
            {
                id = getChannelUniqueId() + ' ';
            }
            return id;
        }

        public ProviderImpl getJasminProvider()
        {
            return JasminProviderHolder.getInstance().getJasminProvider();
        }

        public int getServiceType() {
            // service type 1: ASR
            return 1;
        }   
    }
    

    /**
     * Method to clear the dtmfBuffer
     * Clear method (clearDtmfBuffer) for dtmfBuffer(StringBuffer)
     */
    public synchronized void clearDtmfBuffer() {
        // clears the dtmfBuffer
        dtmfBuffer.setLength(0);

        if (log.isEnabled(XDEBUG2))
        {
            trace("Cleared DTMF Buffer");
        }

    }
    
    /**
     * A version 1 rtsp: URI or a version 2 sip: URI is parsed by the IP utility; any other string
     * is taken as an address or host name. A null result, or a result with the other version's
     * scheme, logs the accepted formats and returns null, meaning any configured server.
     */
    public String getPreferredServer(String  preferredUri)
    {  
        String preferredIP = null;
        //Get Ip Address of Asr servers from utility
        CiscoIPUtil util = CiscoIPUtil.getInstance();

        // Get the MRCP server version to validate the preferred URI
        SubSystemMRCPProperties sInstance = SubSystemMRCPProperties.getInstance();
        int mrcpVersion = sInstance.getMrcpVersion();
        try 
        {
            //Parsing for URI if contains (rtsp) and Ip
            if (MRCPV1 == mrcpVersion && preferredUri.toLowerCase().startsWith(RTSP))
            {
                preferredIP = util.getServerRtspUri( preferredUri);
            }
            //Parsing for URI if contains sip and Ip
            else if (MRCPV2 == mrcpVersion && preferredUri.toLowerCase().startsWith(SIP))
            {
                preferredIP =  util.getServerSipUri( preferredUri);
            }
            //If it contains only Ip
            else
            {
                preferredIP = preferredUri;
            }

            if (null == preferredIP)
            {
                throw new URISyntaxException("Invalid URI, using one of the configured ASR servers ", preferredUri);
            }
            else
            {
                //check for the version mismatch
                if (MRCPV1 == mrcpVersion && preferredIP.toLowerCase().startsWith(SIP))
                {
                    throw new URISyntaxException("Invalid URI, using one of the configured ASR servers ", preferredUri);
                }
                if (MRCPV2 == mrcpVersion && preferredIP.toLowerCase().startsWith(RTSP))
                {
                    throw new URISyntaxException("Invalid URI, using one of the configured ASR servers ", preferredUri);
                }
            }
        } 
        catch ( URISyntaxException e ) 
        {
            // Invalid preferred URI: fall back to the configured servers
            log.debug("URISyntaxException: " + e.getMessage());
            if (MRCPV1 == mrcpVersion)
            {
                log.debug ("Supported formats are 'rtsp://10.10.10.10:4900', 'IP address' or 'hostName'");
            }
            else
            {
                log.debug ("Supported formats are 'sip:asr@10.10.10.10:5060', 'IP address' or 'hostName'");
            }
            preferredIP = null; 
        }
        if(log.isEnabled(LogLevels.XDEBUG2))
        {
            log.debug ("MrcpSpeechChannelImpl.getPreferredServer preferredIP " + preferredIP);
        }
        return preferredIP ;
    }

    private String getCiscoASRPropertyIP(Object tts_server_url)
    {
      String preferred = null;
      
      // A null or empty value gives null, so no server is preferred.
      if(null != tts_server_url)
      {
          if(tts_server_url.toString().length() > 0)
          {
              log.debug (LogLevels.XDEBUG2, "Prefered Url from the cisco property in VXML is =  "+ tts_server_url.toString());
              preferred = getPreferredServer(tts_server_url.toString());
          }
      }
      return preferred; 
    }
    public void activateGrammar(String grammarId, Recognizable grammar,
            boolean modal, DialogParameters params, String type, boolean isUniversel)
            throws UnsupportedGrammarException, DialogServicesException,
            ApplicationException
        {
        }

    /**
     * Gets the dtmfBuffer(StringBuffer).
     */
    public synchronized String getDtmfBuffer() {
        // Returns the digits as a string without clearing them.
        return dtmfBuffer.toString();
    }

    /**
     * Appends the given digits to the dtmfBuffer(StringBuffer).
     */
    public synchronized void setDtmfBuffer(String dtmfBuffer) {
        // appending the dtmfBuffer
        this.dtmfBuffer.append(dtmfBuffer);
    }

    /**
     * Method to validate the session with the presence 
     * of cisco.asr.server property in the VXML document
     */
    public void validateSession(DialogParameters params) {
        if(log.isEnabled(XDEBUG))
        {
          trace("validateSession(): params"+params);
        }
        synchronized(interruptLock)
        {
             String preferred = null;
             
             //Get Preferred Server from VXML
             if (params != null)
             {
                 String asr_url=null;
                try {
                    asr_url = params.getStringParam("asr_server");
                } catch (IncorrectParameterTypeException e) {
                    trace("validateSession(): Unable to get Preferred server");
                }
                 preferred =  getCiscoASRPropertyIP(asr_url);
             }
             // Example: preferred "default" drops any current session; a preferred address
             // different from the current server's drops it too; a null preferred leaves the
             // session as it is. Dropping makes the next checkSession pick a server.
             if ((preferred != null) && preferred.equalsIgnoreCase("default") ||
                 (preferred != null) && server != null && !server.getIP().equals(preferred))
             {
                 if (log.isEnabled(XDEBUG))
                 {
                     trace("validateSession(): Need to obtain a server");
                 }

                 if (server != null) {
                     destroyClientSession(server, true);  
                 }
                 server = null;
             }
        }
    }

    /**
     * Set unique id , which will be used for logging purpose
    */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;

    }
    /**
         * Get unique id , which will be used for logging purpose
    */
    public String getChannelUniqueId(){
        return this.uniqueId;
    }

    public void endTransferAudioAbortableOperation() {
      synchronized(interruptLock)
      {
        // Only an OperationAbortedException whose message equals TRANSFER_AUDIO is cleared; other
        // pending aborts are left for checkAbort to throw.
        if(abortException == null)
        {
            return;
        }
        if(abortException instanceof OperationAbortedException)
        {
            if(abortException.getMessage() == null)
                return;
            if(abortException.getMessage().equals(TRANSFER_AUDIO))
            {
                trace("endTransferAudioAbortableOperation is cleared");
                abortException = null; 
            }
        }
      }
    }
}
