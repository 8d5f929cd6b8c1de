/*
 * Streams prompt audio to a conference party through a driver-level transmit stream. The audio
 * comes either as a list of files handed to a DriverInputStream, or as input streams pulled chunk
 * by chunk through the getMoreData callback. A caller fills the prompt queue, sets the destination
 * with setTxDestination, then calls playPromptQueue or play. startPlay loads the queue into the
 * data source and opens the sender and driver stream, and play blocks on this object's monitor
 * until stopped marks the play finished. Driver callbacks, stopPlay, muteDestination and
 * closeStream end or alter a play through the shared started, finished, ignoreCallBack and
 * mediaException fields, while inner classes forward context calls to the channel's contact and
 * guard the queue.
 */
package com.cisco.wf.media;

import com.cisco.app.ApplicationException;
import com.cisco.audio.AuAudioInputStream;
import com.cisco.audio.AudioFormat;
import com.cisco.audio.WavAudioInputStream;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactContext;
import com.cisco.dialog.RTPProperties;
import com.cisco.grammar.AbstractGrammarContext;
import com.cisco.grammar.GrammarContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.AbstractPromptContext;
import com.cisco.prompt.InputStreamPrompt;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.SimplePromptQueue;
import com.cisco.prompt.UndefinedPromptException;
import com.cisco.prompt.UnsupportedPromptException;
import com.cisco.util.SerializableEnumeration;
import com.cisco.wf.dialog.DialogPromptQueue;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.media.driver.JNISenderCallBack;
import com.cisco.wf.media.driver.TXDriverStreamManager;
import com.cisco.wf.media.driver.TXUserStreamManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
*	class PromptPlayer is responsible for the playing the prompts to the user in the conference.
*	getMoreData, filesendDone is defined by the driver JNI layer.
*	The class contains nested classes to handle context, grammar,  prompt queue. 
*
*/
public final class PromptPlayer implements LogLevels,Mnemonics,JNISenderCallBack
{
	/**
	 * AU chunk start
	 */
	private static final String AU_MAGIC_NUMBUR = ".snd";

	/**
	 * Wave file start
	 */
	private static final String WAV_CHUNKID = "RIFF";

	/**
	 * Payload of the channel's local destination, copied in setTxDestination. checkAudioFormat and
	 * addFile derive the expected audio format tag from it, and it stays 0 until setTxDestination
	 * runs.
	 */
	private int systemPayload = 0; //Reporting payload type

	/**
	 * Static, so each new player replaces it with the tracing log from RTPStreamManager; all
	 * instances and the inner classes share it.
	 */
	private static Log traceLog = null;
	/**
	 * Only handed out by getStateLock; nothing in this class locks on it.
	 */
	private Object stateLock = new Object();

	//Play events.
	private Vector listeners = new Vector();

	//Play state.
	private boolean ready = false;

	/**
	 * The idle state is started false with finished true. startPlay flips both for a play, and
	 * stopped or a failed start flips them back.
	 */
	private boolean started = false;

	/**
	 * play loops on this flag, so a play that is never stopped keeps play waiting.
	 */
	private boolean finished = true;

	/**
	 * Set once closeStream has run, making later closeStream and finalize calls no-ops.
	 */
	private boolean streamClosed = false;

	//Sender properties.
	private boolean ignoreCallBack   = false;

	/**
	 * While true, logError does not log driver errors; startPlay resets it for each play.
	 */
	private boolean muted            = false;    //Is destination muted?

	//To schedule the tasks in delay time.
	private int delay = 0;

	//user stream open media manager with 8k buffer.
	public static int DRIVER_BUFFER_SIZE = DriverStreamManager.MAX_DRIVER_BUFFER_SIZE;

	//20% Device data to start buffering.
	public static final double LOW_WATER_MARK =  0.2;

	//output sink.
	private RTPDriverSender outputSink = null;

	//data source input stream.
	private DriverInputStream dataSource = null;

	/**
	 * Only constructed in the constructor; the driver stream itself is created by
	 * initializeOutputStream. closeStream sets this to null.
	 */
	private TXDriverStreamManager driverStream = null;

	//partyId for user stream. (assigned as constant)
	private int partyId  = 0;

	//conference id assigned by driver.
	private int  confId  = 0;

	/**
	 * Read from RTPStreamManager at construction; appears in debug prefixes and is returned by
	 * getAppId.
	 */
	private int  appId   = 0;

	/**
	 * Tells initializeOutputStream whether to create the driver stream or compare and possibly
	 * recreate it; closeStream clears it.
	 */
	private boolean driverTXOpen = false;

	//prompt queue.
	private CMTSimplePromptQueue promptQ = null;

	//prompt context.
	private AbstractPromptContext promptCtx = null;

	//grammar context.
	private AbstractGrammarContext grammarCtx = null;

	//ref to media dialog channel to be used for the mute.
	private MediaDialogChannel channel;

	/**
	 * Last destination given to setTxDestination. While null, startPlay does not start output. It
	 * is also the baseline hasCryptoKeysChanged compares against.
	 */
	private RTPProperties.Output outputProperties;


	/**
	 * Iterator over queued prompt streams for stream-mode plays. getMoreData takes the next stream
	 * when currStream is null, and sets this to null once it is exhausted.
	 */
	private Iterator streamsList;

	/**
	 * Stream being read by getMoreData; null between streams and after a play is stopped.
	 */
	private InputStream currStream = null;

	/**
	 * 20% of the driver buffer plus one byte, recomputed when the buffer changes for G729; for
	 * example a 1000-byte buffer gives 1000*0.2+1 = 201. In this class it only appears in debug
	 * output.
	 */
	private int lowDataSize = (int) ( DRIVER_BUFFER_SIZE * LOW_WATER_MARK + 1);

	//playType 1 stream 2 file
	private int playType = 1;

	// Should the subsequent prompts continue to be played if an error
	// occurs playing a prompt file
	private boolean continueOnPromptErrors = true;

	//Stored MediaException for handling by the prompt queue
	private PromptException mediaException = null;

	//Variable is used to track the dvr queue depth.
	private int driverQueueSize  = 0;

	/**
	 * Filled lazily by getAllDebugId for the debug prefix; these keep their defaults until the
	 * channel and its contact context are available.
	 */
	private int channelId           = 0;
	private Object channelImplId = null;
	private int contactId           = 0;
	private Object contactImplId = null;	

	/**
	 * Text of the contact implementation id before its last '@', used as the call id in log lines;
	 * empty until getAllDebugId finds a contact context.
	 */
	private String uniqueId = "";
	/**
	 * Set by setRemoteDisconnect; from then on startPlay returns without playing, and nothing here
	 * clears it.
	 */
	private boolean isRemoteDisconnect = false;

	//object for syncheonazing on stop
	//used on stopPlay
	private Object stopLock = new Object();

	/**
    *	Constructor for prompt Player- creates a class instance 
    *	and initilizes the members of the prompt player class. 
    *	Also creates an instace of the datas source thats required by 
    *	the driver layer.
    */
	public PromptPlayer(MediaDialogChannel channel, int conf)
	    throws ApplicationException
	{
		// The log is fetched first because getAllDebugId and the debug line below both use it.
		traceLog = RTPStreamManager.getTracingLog();

		this.confId      = conf;
		this.channel     = channel;
		this.appId      = RTPStreamManager.instance().getApplicationId();

		getAllDebugId();      
		if (traceLog.isEnabled(DEBUG)) {
			String CallidLOG = "[CALLID:" + uniqueId + "]PromptPlayer ctor appId " + appId + " confId= " + confId + " RTPStreamManager.DriverStreamPartyId: " + RTPStreamManager.DriverStreamPartyId;
			traceLog.debug(CallidLOG);
		}

		// A DriverException becomes an ApplicationException, so no player is built without its
		// transmit manager.
		try{
			//Starting driver stream
			driverStream = new TXDriverStreamManager(
				appId,
				confId,
				RTPStreamManager.DriverStreamPartyId);
		}catch(DriverException de){
			throw new ApplicationException("Driver Stream error", de);
		}

		// The data source is tied to this player and to the user stream party id; it receives file
		// sources and feeds the sender.
		dataSource  = new DriverInputStream(this,RTPStreamManager.UserStreamPartyId);
		promptQ     = new CMTSimplePromptQueue();
		promptCtx   = new CMTPromptContext();
		grammarCtx  = new CMTGrammarContext();
	}

	/**
	*	Plays the prompt queue .Based on the queue will start playing.
	*/
	public synchronized void playPromptQueue(
	    boolean continueOnPromptErrors,
	    boolean bargeIn) throws ApplicationException
	{
		// Checks the channel for interruption or abandonment before any work, and again after the
		// play.
		isAborted();

		// With barge-in, digits already typed skip the whole queue: it is emptied and nothing is
		// played.
		if (bargeIn && hasDtmfDigits())
		{
			promptQ.clear();

			return;
		}

		try
		{
			// The data source is started on each call before play, which blocks until the queue
			// has finished or been stopped.
			initializeDataSource();
			play(continueOnPromptErrors);
		}
		finally
		{
			// Clearing in finally empties the queue even when play throws. Because clear only acts
			// when no play is started, queued streams are closed only after the play has ended.
			promptQ.clear();
		}

		isAborted();
	}

	/**
	*	Deternmines if the interrputed flag or abandanded should be set or not.
	*/
	private void isAborted() throws ApplicationException
	{
        // Both results are ignored; the declared ApplicationException can only come from these two
        // calls.
        channel.getDtmfBuffer().isInterrupted ();
        channel.isAbortedPublic ();
	}

	/**
	*	Determines if the digits are in the dtmf buffer of the channel
	*/
	private boolean hasDtmfDigits()
	{
		// True when the channel's DTMF buffer holds at least one digit.
		return (channel.getDtmfBuffer().size() == 0) ? false : true;
	}

	/**
	*	Start playing the prompts in the prompt queue.
	*/
	public synchronized void startPlay(boolean continueOnPromptErrors)
	    throws PromptException
	{
		// After a remote disconnect nothing is played, and the queue is left as it is.
		if (isRemoteDisconnect)
		{
			if (isDebugEnabled ()) { debug ("play(). RemoteDisconnectCalled  Return..."); };
			return;
		}

		//Reset Mute.
		muted = false;

		// Mute and the TTS-unavailable flag are reset before the started check, so even a call
		// rejected as already started clears them.
		promptQ.setTtsUnavailable(false);

		//Check for ready state.
		if (started)
		{
			if (isDebugEnabled ()) { debug ("play(). already started. Return..."); };
			return;
		}

		//Save the value
		this.continueOnPromptErrors = continueOnPromptErrors;
		// The queue gets the same setting, so errors it handles later follow this play's choice.
		promptQ.setContinueOnPromptErrors(continueOnPromptErrors);

		// Prompts are loaded into the data source only when no play is pending. Otherwise the
		// flags below are set without loading new prompts.
		if (finished)
		{
			if (isDebugEnabled ()) { debug ("play() promptQ.size=" + promptQ.size ()); };
			// Locking the queue keeps its contents fixed while they are copied into the data
			// source.
			synchronized (promptQ)
			{
				if (promptQ.isEmpty ())
				{
					if (isDebugEnabled ()) { debug ("promptQ is empty"); };
					return;
				}

				// A queue holding only files is given to the driver as file sources (playType 2).
				// Any other mix is played as input streams pulled through getMoreData (playType
				// 1).
				if (promptQ.allFiles ())
				{

					// Counts files the data source accepted. If every file failed and errors were
					// allowed to pass, the count stays 0 and nothing is started.
					driverQueueSize = 0;

					Iterator filePrompts = promptQ.getFiles ();
					if (filePrompts == null)
					{
						if (isDebugEnabled ()) { debug ("no filePrompts in the queue"); }
						return;
					}

					while (filePrompts.hasNext ())
					{
						addFile ((File) filePrompts.next ());
					}

					if (driverQueueSize == 0)
					{
						if (isDebugEnabled ()) { debug ("driverQueueSize == 0, return"); };
						return;
					}

					playType = 2;
				}else{

					// currStream is reset so that the first getMoreData call opens the first
					// stream in the list.
					streamsList = promptQ.getStreams();
					currStream = null;
					if (streamsList == null)
					{
						return;
					}

					dataSource.eraseSource();

					playType = 1;
				}
			}
		}

		//Set event bool variables.
		ignoreCallBack      = false;

		// An error stored by an earlier play is dropped, so play only reports errors from this
		// one.
		mediaException = null;

		// Both flags are set before startOutput, so callbacks that arrive once output starts find
		// the play running.
		started = true;
		finished = false;

		//Queue sent to driver at this point.
		if (outputProperties != null)
		{
			try{
				// On failure the sources added for this play are dropped and the idle flags
				// restored before the error is rethrown as a PromptException.
				startOutput();
			}catch (Exception ex){
				//Reset the sources added for this play.
				dataSource.resetSources();

				started = false;
				finished = true;

				throw new PromptException("startoutput failed",ex);
			}

			if (isDebugEnabled ()) { debug ("play(). StartOutput() called."); };
		}else{
			if (isDebugEnabled ()) { debug ("play(). outputProperties == null. Exit."); };

			// Without a destination the state falls back to idle, so play returns at once without
			// an error.
			started = false;
			finished = true;
		}
	}

	/**
	*	Play operation for the prompt queue
	*/
	public synchronized void play(boolean continueOnPromptErrors)
	    throws PromptException
	{
		// startPlay leaves finished true when there is nothing to play, so the wait loop below is
		// skipped.
		startPlay(continueOnPromptErrors);

		while (!finished)
		{
			try
			{
				// wait releases this monitor so that the synchronized callbacks and stopped can
				// run, and stopped's notifyAll ends it. Interrupts are ignored and the loop waits
				// again.
				wait();
			}catch (InterruptedException ex){}
		}

		//Let the sound be played
		boolean waitFlag = true;
		try
		{
			while (waitFlag)
			{
				// A single 200 ms wait after the stop lets audio already handed to the driver play
				// out; an interrupt just cuts it short.
				wait(200);
				waitFlag = false;
			}
		}catch (InterruptedException ex){}

		// An error stored by a callback is handed to the queue here, on the caller's thread,
		// instead of being thrown on the driver's.
		if (mediaException != null)
			promptQ.handlePromptError(mediaException);
	}

	/**
	*	Gets more data after the playing is successful. 
	*	Populates the buffers from DriverInputStream.
	*	Called as a callback by the driver.
	*/
	public byte[] getMoreData(int wantBytes)
	{
		// Checked before locking, so after stopPlay or closeStream the driver gets an empty array
		// at once without contending for the monitor.
		if (ignoreCallBack)
		{
			if (isDebugEnabled ()) { debug ("getMoreData(). ignoreCallBack == true"); };
			return (new byte[0]);
		}

		synchronized (this)
		{
			if (traceLog.isEnabled(XDEBUG))
			{
				debug("getMoreData() called. wantBytes="+wantBytes);
			}

			// With no stream open, the next queued stream is opened, its header checked and the
			// stream wrapped by format. An empty array tells the driver there is no more data.
			if (currStream == null)
			{
				if (streamsList == null)
				{
					if (traceLog.isEnabled(DEBUG))
					{
						debug("------getMoreData().  streamsList is null. ");
					}

					return stopPlayStream();
				}

				// streamsList is nulled so that later calls take the null branch directly.
				if (!streamsList.hasNext())
				{
					if (traceLog.isEnabled(XDEBUG))
					{
						debug("getMoreData(). no more stream object.");
					}
					streamsList = null;
					return stopPlayStream();
				}

				InputStream is = (InputStream) streamsList.next();

				try
				{
					// The first four bytes are read from the stream before it is wrapped. They
					// select WAV ("RIFF") or AU (".snd") handling, and anything else is rejected
					// as a wrong format.
					String chunkId = getChunkId(is);

					if (chunkId.equals(WAV_CHUNKID))
					{
						WavAudioInputStream wais = new WavAudioInputStream(is);
						// The wrapped stream's format tag must match the tag derived from
						// systemPayload, or the stream is rejected below.
						checkAudioFormat(wais);
						currStream = wais;
					}
					else if (chunkId.equals(AU_MAGIC_NUMBUR))
					{
						AuAudioInputStream aais = new AuAudioInputStream(is);
						checkAudioFormat(aais);
						currStream = aais;
					}
					else
					{
						throw new WrongAudioFormatException("AudioInputStream::readHeader first chunk is <" + chunkId + ">, not <" + WAV_CHUNKID + " or " + AU_MAGIC_NUMBUR + "> for stream " + is);
					}
				}
				catch (WrongAudioFormatException wafe)
				{
					debug("Wrong format for " + is, wafe);

					try
					{
						is.close();
					}
					catch (IOException ee) {}

					// A rejected stream is closed. If errors may continue, the call recurses to
					// the next stream; otherwise the error is stored for play and an empty array
					// ends the data.
					if (continueOnPromptErrors)
					{
						traceLog.log("PROMPT_STREAM_ERROR_IGNORED", new Object[]{wafe});
						return getMoreData(wantBytes);
					}
					else
					{
						mediaException = new UnsupportedPromptException("Stream=" + is, wafe);
						return stopPlayStream();
					}
				}

				if (traceLog.isEnabled(XDEBUG))
				{
					debug("open new currStream=" + currStream + " lowDataSize is "+ lowDataSize);
				}

			}

			try
			{
				// The read size is the available byte count capped at wantBytes, or 64 capped at
				// wantBytes when none is reported. For example, 3000 available with wantBytes 1024
				// reads up to 1024, and 0 available reads up to 64.
				int availableDataSize = currStream.available();

				if (traceLog.isEnabled(XDEBUG))
				{
					debug("currStream.available is " + availableDataSize);
				}

				int size;
				if ( availableDataSize > 0)
				{
					size = Math.min( availableDataSize, wantBytes);
				}
				else
				{
					size = Math.min( 64, wantBytes);
				}

				byte[] tempByte = new byte[size];

				int len = currStream.read(tempByte);
				// At end of stream it is closed and the call recurses to open the next one, so the
				// driver only gets an empty array after the last stream.
				if (len == -1)
				{
					if (traceLog.isEnabled(XDEBUG))
					{
						debug("----close stream " + currStream + " >>>>>> call get more data recursively");
					}
					currStream.close();
					currStream = null;
					return getMoreData(wantBytes);
				}

				// A short read sets delay from the bytes returned; for example 500 bytes gives
				// 500*1000/8192 = 61. waitAndStop only waits when delay is above 0.
				if (len != wantBytes)
					{ calculateDelay(len); }

				// A full read returns the buffer as is; a partial read is copied into an array of
				// exactly len bytes.
				if (len == size)
				{
					if (traceLog.isEnabled(XDEBUG))
					{
						debug("read size="+size);
					}
					return tempByte;
				}

				byte[] temp = new byte[len];

				if (traceLog.isEnabled(DEBUG))
				{
					debug("shrink buff to len="+len+" size="+size);
				}

				System.arraycopy(tempByte,0,temp,0,len);

				return temp;
			}
			catch (IOException ex)
			{
				if (traceLog.isEnabled(DEBUG))
				{
					debug("getMoreData(). IOException: ",ex);
				}

				try
				{
					currStream.close();
				}
				catch (IOException ex2)
				{
				}

				// The stream is kept in a local before currStream is cleared, so the stored error
				// can name it.
				InputStream is = currStream;
				currStream = null;

				// With errors allowed, the failed stream is skipped and reading moves on to the
				// next queued stream.
				if (continueOnPromptErrors)
				{
					traceLog.log("PROMPT_STREAM_ERROR_IGNORED", new Object[]{ex});
					return getMoreData(wantBytes);
				}

				//Mark TTS as unavailable when the TTS server or session failed
				debug("++++++++++++++"+ex.getMessage());
				// Either message text marks text-to-speech as unavailable on the queue; startPlay
				// clears the flag on the next play.
				if (ex.getMessage() != null
				&& ((ex.getMessage().contains("TTS Server is Unavailable"))
				|| (ex.getMessage().contains("Session creation failed"))))
				{
					promptQ.setTtsUnavailable(true);
				}

				mediaException = new PromptException("Stream=" + is, ex);

				return stopPlayStream();
			}
		}
	}

	/**
	*	Determines if the audio file format is correct or nor.
	*/
	private void checkAudioFormat(InputStream is) throws WrongAudioFormatException
	{
		AudioFormat streamFormat = null;
		AudioFormat systemFormat = null;

		// Only WAV and AU wrappers are expected. The system format is derived from systemPayload
		// with the conversion that matches each container.
		if (null == is)
		{
			throw new WrongAudioFormatException("Audio stream is null");
		}

		if (is instanceof WavAudioInputStream)
		{
			WavAudioInputStream wais = (WavAudioInputStream) is;
			streamFormat = wais.getAudioFormat();
			systemFormat = RTPProperties.Payload.toAudioFormat(systemPayload);
		}
		else if (is instanceof AuAudioInputStream)
		{
			AuAudioInputStream aais = (AuAudioInputStream) is;
			streamFormat = aais.getAudioFormat();
			systemFormat = RTPProperties.Payload.toAUAudioFormat(systemPayload);
		}

		// Only the format tags are compared; other format properties are not checked here.
		if (systemFormat.getFormatTag() != streamFormat.getFormatTag())
		{
			throw new WrongAudioFormatException("Expected audio format tag: "
			    + AudioFormat.formatTagToString(systemFormat.getFormatTag()) +
			    ", found audio format tag: "
			    + AudioFormat.formatTagToString(streamFormat.getFormatTag()));
		}
	}

	/**
	*	Reads the header information of the input stream.
	*/
	private String getChunkId(InputStream is)
	{
		// The array starts zeroed, so a short or failed read leaves zero bytes in the id, and it
		// then matches neither header. A failed read is only logged.
		byte[] stringByteData  = { 0, 0, 0, 0 };
		try
		{
			is.read(stringByteData, 0, 4);
		}catch(IOException e)
		{
			debug("stringByteData Wrong format for " , e );
		}

		// The bytes are decoded with the platform default charset.
		return new String(stringByteData);
	}	

	/**
	*	Calculates the delay involved when playing a prompt
	*/
	private void calculateDelay(int len)
	{
		// Scales a byte count to milliseconds by 1000/8192; for example 4096 bytes gives 500. A
		// zero or negative length resets delay to 0.
		if (len <= 0)
		{
			delay = 0;
		}else{
			delay = ((len * 1000 ) / 8192 );
		}
	}

	/**
	*	Called from within the jni layer when the file is sent successfully.
	*/
	public void fileSendDone()
	{
		if (traceLog.isEnabled(DEBUG))
		{
			debug("fileSendDone(), finished=" + finished);
		}

		// Wakes a waitAndStop blocked on stopLock, so a stop need not wait the full second once
		// the driver reports completion.
		synchronized (stopLock)
		{
			stopLock.notifyAll ();
		}

		// stopped ends the play unless a stop is already under way (ignoreCallBack) or the play
		// has finished.
		if (!ignoreCallBack && !finished) { stopped(); }		
	}

	/**
	*	Used for logging the RTP errors.
	*/
	public void logError(byte[] str,int cnt)
	{
		// The driver message bytes are logged unless the destination is muted.
		if (!muted) {
			String s = "[CALLID=" + uniqueId + "] ConfId=" + confId + " : " + new String(str);
			traceLog.log("UNABLE_START_PROMPT", new Object[] { s });
		}

		// When errors must stop the play, the message is stored for play, and the play ends as if
		// the driver had finished sending.
		if (!continueOnPromptErrors)
		{
			mediaException = new PromptException(new String(str));
			fileSendDone(); //Such call from JNI layer
		}
	}

	/**
	*	Used for stopping the promt queue currently playing.
	*/
	public synchronized void stopPlay()
	{
		// Returns without effect when no play is running.
		if (!started) { return; }

		if (traceLog.isEnabled(XDEBUG))
		{
			debug("stopPlay() called.");
		}
		// Set before stopping, so getMoreData returns empty arrays and fileSendDone no longer
		// calls stopped while the stop runs.
		ignoreCallBack = true;

		waitAndStop();
	}

	/**
	*	The prompts will not stop paying till the time 
	*	delay is completed.
	*/
	private synchronized void waitAndStop()
	{
		long before = System.currentTimeMillis();
		boolean waitFlag = true;
		// When a short read set delay above 0, the stop waits up to 1000 ms on stopLock, and
		// fileSendDone can wake it early. Only stopLock is released during the wait; this monitor
		// stays held. delay is zeroed first so that a later stop does not wait again.
		if (delay > 0)
		{

			synchronized (stopLock)
			{
				delay = 0;

				try
				{
					while (waitFlag)
					{
						stopLock.wait(1000);
						waitFlag = false;
					}
				}catch (InterruptedException ex){}
			}
		}

		long after  = System.currentTimeMillis();

		if (traceLog.isEnabled(XDEBUG))
		{
			debug("waitAndStop() Waited for " + (after - before) + " ms before stopping the media");
		}

		// Ends the play if the callback path has not already done so.
		if (!finished) { stopped(); }
	}

	/**
	*	Called when the stop operation is called and the prompt
	*	queue finished playing.
	*	Called from within the jni layers. After it started=false and finished=true
	*/
	public synchronized void stopped()
	{
		// Returns at once when already finished, so calls from fileSendDone, waitAndStop and
		// logError can overlap without repeating the cleanup.
		if (finished) { return; }

		if (traceLog.isEnabled(XDEBUG))
		{
			debug("PromptPlayer.stopped(). Waited for " + delay + " ms before stopping the media");
		}

		delay = 0;

		// Drops file sources, then closes the open stream and every stream not yet read.
		dataSource.resetSources();

		if (currStream != null)
		{
			try
			{
				currStream.close();
			}catch (IOException ex){
			}finally{
				currStream = null;
			}
		}

		if (streamsList != null)
		{
			while (streamsList.hasNext())
			{
				try
				{
					((InputStream)streamsList.next()).close();
				}catch (IOException ex){}
			}

			if (traceLog.isEnabled(XDEBUG))
			{
				debug("PromptPlayer.stopped(). Prompt streams are closed.");
			}
		}

		// started must be false before promptQ.clear(), since the queue's clear only closes and
		// removes prompts when no play is started.
		started  = false;
		finished = true;
		promptQ.clear();
		//play end event
		fireEvent(new FilePlayerEvent(this,327683));
		// The event fired just above carries the ID that fireEvent routes to each listener's
		// stopped method. notifyAll then wakes play, which waits for finished to become true.
		notifyAll();
	}

	private synchronized byte[] stopPlayStream()
	{
		// Returns an empty array, which getMoreData hands to the driver when it has no more data;
		// it changes no state.
		if (traceLog.isEnabled(XDEBUG))
		{
			debug("++++++++++++++ return zero bytes");
		}

		return (new byte[0]);
	}

	/**
	*	Adds a file to the prompt and sets the format of the output in the TXDriverStreamManager.
	*/
	private synchronized void addFile(File file) throws PromptException
	{
		try{
			// A missing file goes to the queue's error handler instead of being added.
			// driverQueueSize only grows for files the data source accepts.
			if (!file.exists())
			{
				promptQ.handlePromptError(new UndefinedPromptException("Prompt File "+file.toString()+" not found"));
			}
			else
			{
				int audioFormat = 0;
				try
				{
					// The format tag is derived from systemPayload, which setTxDestination sets.
					audioFormat = RTPProperties.Payload.toAudioFormat(systemPayload).getFormatTag();
					dataSource.addSource(file,audioFormat);
					driverQueueSize++;
				}
				catch (PromptException pe)
				{
					promptQ.handlePromptError(pe);
				}catch (WrongAudioFormatException pe) {
					// audioFormat is still 0 when the exception came from deriving the tag, or
					// when the derived tag is 0. That case gets a different message from a tag the
					// data source rejected.
					if (audioFormat == 0) {
						promptQ.handlePromptError(new UndefinedPromptException("Local media channel might be released, the codec is "+audioFormat, pe));
					} else {
						promptQ.handlePromptError(new UndefinedPromptException("Prompt audio tag " +
  				    AudioFormat.formatTagToString(audioFormat) + " is not supported.", pe));
  				}
				}
			}
		}catch (PromptException ex){
			// Only the queue's error handler can raise a PromptException here. When it does, every
			// source added so far for this play is dropped before rethrowing, so no partial file
			// list remains.
			dataSource.resetSources();
			throw ex;
		}
	}

	/**
	*	Closes the stream for prompt queue.
	*/
	public synchronized void closeStream()
	{
		// Runs once; streamClosed makes later calls, including the one from finalize, no-ops.
		if (streamClosed) return;

		// Callbacks are ignored from here on, so the driver is not fed while its stream is torn
		// down.
		ignoreCallBack = true;
		if (traceLog.isEnabled(DEBUG)) {
			debug("PromptPlayer::closeStream ");
		}
		dataSource.closeStream();

		try
		{
			if (driverStream != null)
			{
				if (traceLog.isEnabled(XDEBUG))
				{
					debug("PromptPlayer:: closeStream: driverStream.endStreaming calling on TXDriverStreamManager");
				}
				driverStream.endStreaming();
			}
		}catch (DriverException de){
			traceLog.log("UNABLE_START_PROMPT", new Object[] {"Failure in closing driver tx stream, exception: ", de });
		}finally{
			// driverStream and driverTXOpen are reset even when endStreaming fails; that failure
			// is only logged.
			driverStream = null;
			driverTXOpen = false;
		}
		streamClosed = true;
	}

	/**
	*	Returns the prompt queue.
	*/
	public DialogPromptQueue getPromptQ()
	{
		return promptQ;
	}

	/**
	*	Get a prompt context for this stream.
	*/
	public PromptContext getPromptCtx()
	{
		return promptCtx;
	}

	/**
	*	Get a grammar context for this stream.
	*/
	public GrammarContext getGrammarCtx()
	{
		return grammarCtx;
	}

	/**
	*	Get a confid for this stream.
	*/
	public int getConfId()
	{
		return confId;
	}

	/**
	*	Retrives the application id.
	*/
	public int getAppId()
	{
		return appId;
	}	

	/**
	*	Get partyId at the time, used for connect request.
	*/
	public int getNextPartyId()
	{
		// Returns the shared driver party id from RTPStreamManager, the same value for every
		// player.
		return RTPStreamManager.DriverStreamPartyId;
	}

	public synchronized void setRemoteDisconnect ()
	{
		if (traceLog.isEnabled(XDEBUG))
		{
			debug(" setRemoteDisconnect called");
		}

		// Does not stop a play already running; it only blocks later startPlay calls.
		isRemoteDisconnect = true;
	}

	/**
	*	Mutes the prompt queue to stop playing prompt.
	*/
	public synchronized void muteDestination()
	{
		// Marks the destination muted, so logError stops logging until the next startPlay.
		muted = true;
		if (traceLog.isEnabled (XDEBUG)) {
			debug ("muteDestination() is being called to mute TXUserStreamManager");
		}

		// The 200 ms wait releases this monitor so pending callbacks can run before the driver
		// stream is stopped.
		boolean waitFlag = true;
		try {
			while (waitFlag) {
				wait (200);
				waitFlag = false;
			}
		}catch (InterruptedException ex) {
		}

		/*Close the Stream: This will mute TXDriverStreamManager*/
		try {
			// The driver stream is stopped even when no play is running; failures are only logged.
			if (null != driverStream) {
			  driverStream.stopStream();
			}
		}catch (Exception e) {
			traceLog.log("UNABLE_START_PROMPT", new Object[] { "Failure in closing driver tx stream, exception: ", e });
		}

		// Without a running play the user stream is not muted and no event processing is
		// triggered.
		if (!started) {
			if (traceLog.isEnabled (XDEBUG)) {
				debug ("PromptPlayer.muteDestination().  !started. Return...");
			}
			return;
		}

		//Mute the user TX stream
		try{
			getTXUserStreamManager ().mute (true);
		}catch (Exception ex) {
			if (traceLog.isEnabled (DEBUG)) {
				debug ("muteDestination(). Exception: " + ex);
			}
		}
		// Passes on to the data source's processEvent once the user stream has been muted.
		processEvent();
		finished = false;
	}

	/**
	*	Destroys the prompt player.
	*/
	public synchronized void destroy()
	{
		if (traceLog.isEnabled(DEBUG)) {
			debug("PromptPlayer.destroy() called.");
		}

		//close DriverInputStream threads
		try
		{
			// Errors are rethrown; any other Throwable from stopping the data source is only
			// logged. The driver stream is left to closeStream.
			dataSource.stop();
		}
		catch (Error er)
		{
			throw er;
		}
		catch (Throwable th)
		{
			traceLog.log("PROB_CLOSE_INP_STR", new Object[] { th });
		}
	}

	/**
	*	Set tx destination address on which prompts will get played.
	*/
	public synchronized void setTxDestination(RTPProperties.Output outputProperties)
	{
		// systemPayload comes from the channel's local destination, while the queue gets the
		// payload of the new destination.
		this.systemPayload =  channel.getLocalDestination().getPayload();
		promptQ.setRTPPayload(outputProperties.getPayload());

		int orgRemotePayload = outputProperties.getPayload();
		// Must be computed before outputProperties is replaced, since it compares the new keys
		// with the stored ones.
		boolean hasCryptoKeysChanged = hasCryptoKeysChanged(outputProperties);

		this.outputProperties = outputProperties;

		debug("setTxDestination: payloadType="+outputProperties.getPayload());

		if (traceLog.isEnabled(XDEBUG))
			traceLog.debug("RTP_PROPERTIES_REASSIGNED",
			    new Object[] {
			        "setTxDestination()",
			        outputProperties.getAddress().getHostAddress(),
			        Integer.valueOf(outputProperties.getPort()),
			        Integer.valueOf(outputProperties.getSize()) });


		// While no play is running the new properties only take effect at the next startOutput.
		// During a play the driver stream may be recreated at once.
		if (started)
		{
			if (traceLog.isEnabled(DEBUG))
			{
				traceLog.debug("PromptPlayer.setTxDestination().  Play already started.");
			}

			// G729 payloads switch the shared driver buffer size before any recreation below uses
			// it.
			setG729BufferAndLowDataSize(outputProperties.getPayload());

			if (( driverStream.getDestIpAddr() == outputProperties.getAddress().getHostAddress()) &&
					( driverStream.getDestPort() == outputProperties.getPort()) && 
					(orgRemotePayload == outputProperties.getPayload()) && !hasCryptoKeysChanged) {
				debug("PromptPlayer::setTxDestination: no properties changes, no new TX");
			}							  
			else {
				try
				{
					// A master key selects the secure-mode recreation with master and salt keys;
					// otherwise the plain stream is recreated. A DriverException is logged and not
					// thrown, so the caller is not told of the failure.
					if (outputProperties.getMasterKey() == null) {
						driverStream.reCreateDriverStream(RTPStreamManager.instance().getApplicationId(),
							confId,
							RTPStreamManager.DriverStreamPartyId,
							outputProperties.getSize(),
							outputProperties.getAddress().getHostAddress(),
							outputProperties.getPort(),
							DRIVER_BUFFER_SIZE,
							LOW_WATER_MARK,
							0,
							outputProperties.getPayload());
					}
					else {
						driverStream.reCreateDriverStreamSecureMode(RTPStreamManager.instance().getApplicationId(),
							confId,
							RTPStreamManager.DriverStreamPartyId,
							outputProperties.getSize(),
							outputProperties.getAddress().getHostAddress(),
							outputProperties.getPort(),
							DRIVER_BUFFER_SIZE,
							LOW_WATER_MARK,
							0,
							outputProperties.getPayload(),
							outputProperties.getMasterKey(),
							outputProperties.getSaltKey());
					}
				}catch (DriverException e) {
					traceLog.log("UNABLE_START_PROMPT",
						new Object[] { "ERROR Failure in set TxDestination while playing , exception: ", e });
				}
			}
		}
	}

	private synchronized void startOutput()throws Exception
	{
		if (traceLog.isEnabled(XDEBUG))
		{
			debug("startOutput()");
		}

		// Opens the sender and driver stream for the stored destination, then starts the sender.
		// ready is set only after both succeed, and any exception reaches startPlay, which
		// restores the idle state.
		initializeOutputStream(outputProperties);

		//Start the prompt player .
		outputSink.startPlay();

		ready = true;
	}

	/**
	*	Returns stateLock
	*/
	Object getStateLock()
	{
		return stateLock;
	}

	/**
	*	Initilizes the data source for input stream.
	*/
	public void initializeDataSource()
	{
		if (traceLog.isEnabled(XDEBUG))
		{
			debug("PromptPlayer.initializeDataSource()");
		}

		//Start the data source.
		dataSource.start();
	}

	/**
	*	Whether the data streaming has started or not.
	*/
	public boolean streamStarted()
	{
		// False until initializeOutputStream has created the sender.
		if (outputSink == null)  return false;

		return outputSink.streamStartOk ();
	}

	/**
	*	Creates the output stream from the output properties.
	*/
	public synchronized void initializeOutputStream(RTPProperties.Output outputProperties)
	    throws Exception
	{
		try
		{
			// The sender receives the destination as "host:port".
			StringBuffer destAddress = new StringBuffer();
			destAddress.append(outputProperties.getAddress().getHostAddress());
			destAddress.append(':');
			destAddress.append(outputProperties.getPort());
			String destLocator  = destAddress.toString();

			if (outputSink == null)
			{
				// The sender is created once and reused; each call reapplies the locator, source,
				// packet size and payload.
				outputSink = new RTPDriverSender (channel.getContact (),this);
			}

			outputSink.setOutputLocator(destLocator);
			outputSink.setSource(dataSource);
			// The data source and the sender get the same packet size from the properties.
			dataSource.setPacketSize(outputProperties.getSize());
			outputSink.setPacketSize(outputProperties.getSize());

			//payload type 2 is sent out as payload type 4
			if (outputProperties.getPayload() == DriverStreamManager.Media_Payload_G711Alaw64k) {
				outputSink.setPayload(DriverStreamManager.Media_Payload_G711Ulaw64k);
			}																 
			else {
				outputSink.setPayload(outputProperties.getPayload());
			}

			// The sender is opened before the driver stream is created or checked.
			outputSink.open();

			setG729BufferAndLowDataSize(outputProperties.getPayload());

			boolean hasCryptoKeysChanged = hasCryptoKeysChanged(outputProperties);

			// The first call creates the driver stream, in secure mode when a master key is
			// present. Later calls compare destination, payload and keys, and recreate the stream
			// only when something differs. A DriverException is logged and rethrown.
			if (!driverTXOpen)
			{
				try
				{
					if (outputProperties.getMasterKey() == null) {
						driverStream.createDriverStream(
							outputProperties.getSize(),
							outputProperties.getAddress().getHostAddress(),
							outputProperties.getPort(),
							DRIVER_BUFFER_SIZE,
							LOW_WATER_MARK,
							DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION,
							outputProperties.getPayload());
					}
					else {
						driverStream.createDriverStreamSecureMode(
							outputProperties.getSize(),
							outputProperties.getAddress().getHostAddress(),
							outputProperties.getPort(),
							DRIVER_BUFFER_SIZE,
							LOW_WATER_MARK,
							DriverStreamManager.DEFAULT_SILENCE_SUPPRESSION,
							outputProperties.getPayload(),
							outputProperties.getMasterKey (),
							outputProperties.getSaltKey ());
					}
				}catch (DriverException e) {
					traceLog.log("UNABLE_START_PROMPT",
						new Object[] { "Failure in creating driver tx, exception: ", e });
					throw e;
				}
				// Set only after creation succeeds, so a failed attempt is retried on the next
				// start.
				driverTXOpen = true;
			}
			else
			{
				int orgRemotePayload = this.outputProperties.getPayload();
				if (( driverStream.getDestIpAddr() == outputProperties.getAddress().getHostAddress()) &&
						( driverStream.getDestPort() == outputProperties.getPort()) &&
						(orgRemotePayload == outputProperties.getPayload()) && !hasCryptoKeysChanged) {
					if (traceLog.isEnabled(DEBUG)) {
						traceLog.debug("PromptPlayer::reCreateDriverStreamSecureMode no properties changed, no need to restart the stream");
					}
				}
				else {
					try
					{
						if (outputProperties.getMasterKey() == null) {
							driverStream.reCreateDriverStream(
								RTPStreamManager.instance().getApplicationId(),
								confId,
								RTPStreamManager.DriverStreamPartyId,
								outputProperties.getSize(),
								outputProperties.getAddress().getHostAddress(),
								outputProperties.getPort(),
								DRIVER_BUFFER_SIZE,
								LOW_WATER_MARK,
								0,
								outputProperties.getPayload());
						}
						else {
							driverStream.reCreateDriverStreamSecureMode(
								RTPStreamManager.instance().getApplicationId(),
								confId,
								RTPStreamManager.DriverStreamPartyId,
								outputProperties.getSize(),
								outputProperties.getAddress().getHostAddress(),
								outputProperties.getPort(),
								DRIVER_BUFFER_SIZE,
								LOW_WATER_MARK,
								0,
								outputProperties.getPayload(),
								outputProperties.getMasterKey (),
								outputProperties.getSaltKey ());
						}
					}catch (DriverException e) {
						traceLog.log("UNABLE_START_PROMPT",
							new Object[] { "ERROR Failure in creating tx when changing dest IP, exception: ", e});
						throw e;
					}
				}
			}
		}catch (Error er) {
			// Errors are logged before being rethrown; other exceptions pass straight to the
			// caller.
			traceLog.log("UNABLE_START_PROMPT", new Object[] { er });
			throw er;
		}
	}

	/**
	*	Adds the call back listener for the prompt player. The classes that use this class can call 
	*	this methid. The call back now adds to the list of listeners.
	*/
	void addFilePlayerListener(FilePlayerListener listener)
	{
		// A listener already registered is ignored; this check runs before the lock is taken.
		if (listeners. indexOf(listener) != -1) return;

		synchronized (listeners)
		{
			listeners.addElement(listener);

			// The new listener is told the current state at once: notReady before output has
			// started, ready when output is ready but no play runs, started during a play.
			// Throwables from the listener are dropped, except Errors.
			if (ready)
			{
				if (!started)
				{
					try{
						listener.ready(new FilePlayerEvent(this,327681));
					}catch (Error cc){
						throw cc;
					}catch (Throwable ex){
					}
				}else{
					try{
						listener.started(new FilePlayerEvent(this,327682));
					}catch (Error cc){
						throw cc;
					}catch (Throwable ex){
					}
				}
			}else{
				try{
					listener.notReady(new FilePlayerEvent(this,327680));
				}catch (Error cc){
					throw cc;
				}catch (Throwable ex){
				}
			}
		}
	}

	/**
	*	Removes the call back listener for the prompt player.These are removed from the List.
	*/
	void removeFilePlayerListener(FilePlayerListener listener)
	{
		listeners.removeElement(listener);
	}

	/**
	*	An event is fired to the listeners registered with the player of the event.	
	*/
	private void fireEvent(FilePlayerEvent event)
	{
		// The enumeration is taken from the listener vector at call time. Each listener gets the
		// callback that matches the event ID, and unknown IDs are ignored.
		Enumeration enum1 = new SerializableEnumeration(listeners.elements());

		while (enum1.hasMoreElements())
		{
			FilePlayerListener listener = (FilePlayerListener) enum1.nextElement();

			switch(event.getID())
			{
				case 327680 : //not ready
					try{
						listener.notReady(event);
					}catch (Error cc){
						// An Error from a listener is rethrown, which stops delivery to the
						// remaining listeners; other throwables are dropped.
						throw cc;
					}catch (Throwable ex){
					}
					break;

				case 327681 : //ready
					try{
						listener.ready(event);
					}catch (Error cc){
						throw cc;
					}catch (Throwable ex){
					}
					break;

				case 327682 : //started
					try{
						listener.started(event);
					}catch (Error cc){
						throw cc;
					}catch (Throwable ex){
					}
					break;

				case 327683 : //stopped
					try{
						listener.stopped(event);
					}catch (Error cc){
						throw cc;
					}catch (Throwable ex){
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	* Makes sure prompt resources are freed
	*/
	protected void finalize()
	{
		// Releases the driver stream if closeStream was never called.
		if (!streamClosed)
		{
			closeStream();
		}
	}

	/**
	* Forces all the prompt player event.listeners to 
	* be notified.
	*/
	private void processEvent()
	{
		// dataSource is set in the constructor and never cleared in this class, so the check only
		// matters if construction did not complete.
		if(dataSource!= null) {
			dataSource.processEvent();
		}
	}

	/**
	* Returns user stream manager
	*/
	public TXUserStreamManager getTXUserStreamManager()
	{
		// Returns the data source's user transmit stream; null only when dataSource is null.
		if(dataSource!= null) {
			return dataSource.getUserTxStream();
		}

		return null;
	}

	public TXDriverStreamManager getTxDriverStreamManager()
	{
		// Null after closeStream.
		return driverStream;
	}

	private void debug(String msg)
	{
		traceLog.debug(getDebugPrefix() + msg);
	}

	private void debug(String msg, Exception e)
	{
		traceLog.debug(getDebugPrefix() + msg, e);
	}

	/**
	 * Returns the prefix to put before all debug or trace messages
	 */
	private String getDebugPrefix()
	{
		// Retries the id lookup on each message until contactImplId is known.
		getAllDebugId();
		return
		    "[CALLID=" + uniqueId + "] PrPl: appId=" + appId + ", confId=" + confId + ", parId=" + partyId +
		    ", channelId=" + channelId + ", channelImplId=" + channelImplId +
		    ", contactId=" + contactId + ", contactImplId=" + contactImplId +
		    " -> ";
	}

	private void getAllDebugId()
	{
		// Once contactImplId is found nothing is looked up again. Until then each call retries,
		// filling the channel ids even while the contact or its context is still missing.
		if (contactImplId != null) {
			return;
		}

		if (channel == null) {
			return;
		}

		channelId = channel.getId ();
		channelImplId = channel.getImplId ();

		Contact contact = channel.getContact ();
		if (contact == null) {
			return;
		}

		ContactContext ctx = contact.getContext ();
		if (ctx == null) {
			return;
		}

		contactId = ctx.getId ();
		contactImplId = ctx.getImplId ();

		if (contactImplId != null) {
			// uniqueId is the text before the last '@', or the whole id when there is none; for
			// example "a@b@c" gives "a@b".
			int end = contactImplId.toString ().lastIndexOf ('@');

			if (end != -1) {
				uniqueId = contactImplId.toString ().substring (0, end);
			}
			else {
				uniqueId = contactImplId.toString ();
			}
		}
	}

	private boolean isDebugEnabled()
	{
		// Checks XDEBUG rather than DEBUG, so the messages guarded by it need the more detailed
		// level.
		return traceLog.isEnabled (XDEBUG);
	}

	//Prompt Context for defining the implementation for this package.
	class CMTPromptContext extends AbstractPromptContext
	{
		/**
		 * Every method forwards to the context of the channel's contact. A NullPointerException,
		 * whether from a missing contact or context or from inside the call, is logged at DEBUG,
		 * and the method returns its default of null, false or -1.
		 */
		protected CMTPromptContext()
		{
		}

		public void addOverride (Locale locale)
		{
			try
			{
				channel.getContact().getContext().addOverride(locale);
			}
		    catch (NullPointerException ex)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.addOverride(). Exception " + ex);
				}
			}
		}

		public boolean containsKey(String key)
		{
			boolean result = false;
			try
			{
				result = channel.getContact().getContext().containsKey(key);
			}
		    catch (NullPointerException ex)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.containsKey(). Exception " + ex);
				}
			}
			return result;
		}

		public int getId()
		{
			int result = -1;
			try
			{
				result = channel.getContact().getContext().getId();
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.getId(). Exception " + ne);
				}
			}
			return result;
		}

		public Object getImplId()
		{
			Object result = null;
			try
			{
				result = channel.getContact().getContext().getImplId();
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.getImplId(). Exception " + ne);
				}
			}
			return result;
		}

		public Object get(String key)
		{
			Object result = null;
			try
			{
				result = channel.getContact().getContext().get(key);
			}
		    catch (NullPointerException ex)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.get(). Exception " + ex);
				}
			}
			return result;
		}

		public Locale getLocale() 
		{
			Locale result = null;
			try
			{
				result = channel.getContact().getContext().getLocale();
			}
		    catch (NullPointerException ex)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.getLocale(). Exception " + ex);
				}
			}

			return result;
		}

		public Locale[] getLocales()
		{
			Locale[] result = null;
			try
			{
				result = channel.getContact().getContext().getLocales();
			}
		    catch (NullPointerException ex)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.getLocales(). Exception " + ex);
				}
			}

			return result;
		}

		public Object put(String key,Object value)
		{
			Object result = null;
			try
			{
				result = channel.getContact().getContext().put(key,value);
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.put(). Exception " + ne);
				}
			}
			return result;
		}

		public Object remove(String key)
		{
			Object result = null;
			try
			{
				result = channel.getContact().getContext().remove(key);
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.remove(). Exception " + ne);
				}
			}
			return result;
		}

		public void removeOverride()
		{
			try
			{
				channel.getContact().getContext().removeOverride();
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTPromptContext.removeOverride(). Exception " + ne);
				}
			}
		}
	}

	class CMTGrammarContext extends AbstractGrammarContext
	{
		/**
		 * Same forwarding and NullPointerException handling as the prompt context, here for
		 * grammar lookups.
		 */
		protected CMTGrammarContext()
		{
		}

		public Locale getLocale()
		{
			Locale result = null;
			try
			{
				result = channel.getContact().getContext().getLocale();
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTGrammarContext.getLocale(). Exception " + ne);
				}
			}
			return result;
		}

		public Locale[] getLocales() {
			Locale[] result = null;
			try
			{
				result = channel.getContact().getContext().getLocales();
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTGrammarContext.getLocales(). Exception " + ne);
				}
			}
			return result;
		}

		public void addOverride (Locale locale)
		{
			try
			{
				channel.getContact().getContext().addOverride(locale);
			}
		    catch (NullPointerException ne)
			{
				if (traceLog.isEnabled (DEBUG))
				{
					debug ("Exception in CMTGrammarContext.addOverride(). Exception " + ne);
				}
			}
		}

		public Object remove(String key) {
			Object result = null;
			try {
				result = channel.getContact().getContext().remove(key);
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.remove(). Exception " + ne);
				}
			}
			return result;
		}

		public void removeOverride() {
			try {
				channel.getContact().getContext().removeOverride();
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.removeOverride(). Exception " + ne);
				}
			}
		}

		public int getId()
		{
			int result = -1;
			try {
				result = channel.getContact().getContext().getId();
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.getId(). Exception " + ne);
				}
			}
			return result;
		}

		public Object getImplId()
		{
			Object result = null;
			try {
				result = channel.getContact().getContext().getImplId();
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.getImplId(). Exception " + ne);
				}
			}
			return result;
		}

		public Object get(String key) {
			Object result = null;
			try {
				result = channel.getContact().getContext().get(key);
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.get(). Exception " + ne);
				}
			}
			return result;
		}

		public Object put(String key,Object value)
		{
			Object result = null;
			try {
				result = channel.getContact().getContext().put(key,value);
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.put(). Exception " + ne);
				}
			}
			return result;
		}

		public boolean containsKey(String key)
		{
			boolean result = false;
			try {
				result = channel.getContact().getContext().containsKey(key);
			}
		    catch (NullPointerException ne) {
				if (traceLog.isEnabled (DEBUG)) {
					debug ("Exception in CMTGrammarContext.containsKey(). Exception " + ne);
				}
			}
			return result;
		}
	}

	class CMTSimplePromptQueue extends SimplePromptQueue implements DialogPromptQueue
	{
		/**
		 * Set by getMoreData when a stream failure message names the TTS server or session
		 * creation, and cleared by startPlay at the start of each play.
		 */
		private boolean isTtsUnavailable = false;

		public CMTSimplePromptQueue()
		{
			super();
		}

		public int getRTPPayload()
		{
			// Refreshes the payload from the local destination when there is one. Otherwise it
			// returns the value last given to setRTPPayload, which setTxDestination sets from the
			// new destination.
			if(channel.getLocalDestination() != null) {

				if(traceLog.isEnabled(XDEBUG)){
					debug ("getRTPPayload(), channel.getLocalDestination() is null.");
				}

				payload = channel.getLocalDestination().getPayload ();
			}

			return payload;
		}

		public void setRTPPayload(int newPayload)
		{
			payload = newPayload;
		}

		protected void logPromptError(PromptException ex)
		{
			// At XDEBUG the exception is logged whole; otherwise only its text is logged at ERROR,
			// with a hint to raise tracing.
			if(traceLog.isEnabled(XDEBUG)){
				traceLog.log("PROMPT_ERROR_IGNORED", new Object[] {ex });
			}else{
				traceLog.debug(ERROR, "PROMPT_ERROR_IGNORED: " + ex + ". To view entire stack trace, enable XDEBUG log level tracing for " + traceLog.getSubFacility ());
			}
		}

		/**
		* Clears the prompt queue and closes any inputstreams.
		*/
		public void clear ()
		{
			// Locks the player, so clear cannot run while startPlay, play or stopped holds the
			// monitor to change the play state.
			synchronized(PromptPlayer.this)
			{
				if (traceLog.isEnabled (XDEBUG))
				{
					debug ("CMTSimplePromptQueue.clear() called" +
					    ", started=" + started +
					    ", size=" + list.size ());
				}

				// During a play the queue is left untouched, so streams being read by getMoreData
				// are not closed; stopped clears it once the play ends.
				if (!started)
				{
					for (int n = 0; n < list.size (); n++)
					{
						Object o = list.get (n);

						if (o instanceof InputStreamPrompt)
						{
							InputStream is = ((InputStreamPrompt ) o)
							    .getInputStream ();

							if (is != null)
							{
								try
								{
									if (traceLog.isEnabled (XDEBUG))
									{
										debug ("CMTSimplePromptQueue.clear()" +
										 "----close stream " + is);
									}

									is.close ();
								}catch (IOException ex){
									if (traceLog.isEnabled (DEBUG))
									{
										debug ("CMTSimplePromptQueue.clear()" +": Exception closing InputStreamPrompt stream", ex);
									}
								}
							}
						}
					}

					// Streams of InputStreamPrompt entries are closed before the list is emptied;
					// failures to close are only logged.
					super.clear ();
				}
			}
		}

		public boolean isTtsUnavailable() {
			return isTtsUnavailable;
		}

		public void setTtsUnavailable(boolean isTtsUnavailable) {
			this.isTtsUnavailable = isTtsUnavailable;
		}
	}

	private void setG729BufferAndLowDataSize(int payload) {
		// Other payloads leave the sizes as they are. DRIVER_BUFFER_SIZE is static, so the G729
		// size then applies to every player, and nothing in this class switches it back.
		if (payload == DriverStreamManager.Media_Payload_G729 || payload == DriverStreamManager.Media_Payload_G729AnnexA) {
			DRIVER_BUFFER_SIZE =  DriverStreamManager.MAX_DRIVER_BUFFER_SIZE_G729; //G729 stream buffer size should be 1000 byte
			lowDataSize =  (int) ( DRIVER_BUFFER_SIZE * LOW_WATER_MARK + 1);
		}
	}

	private boolean hasCryptoKeysChanged(RTPProperties.Output newOutputProperties) {
		boolean cryptoKeysChanged = false;
		// With no stored properties, a change means the new properties carry a master key.
		// Otherwise master keys are compared by content, with two null keys counting as equal.
		// Salt keys are not compared, and null new properties give false.
		if(outputProperties == null)
		{
			if((newOutputProperties != null) && (newOutputProperties.getMasterKey() != null))
			{
				cryptoKeysChanged = true;
			}
		}
		else
		{
			if((newOutputProperties != null) && !Arrays.equals(outputProperties.getMasterKey(), newOutputProperties.getMasterKey()))
			{
				cryptoKeysChanged = true;			
			}
		}
		return cryptoKeysChanged;
	}
}
