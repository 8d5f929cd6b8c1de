package com.cisco.wf.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.doc.AudioDocument;
import com.cisco.grammar.GrammarContext;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.wf.media.PromptPlayer;
import com.cisco.wf.media.RTPRecorder;

import java.io.Serializable;

/**
 * Media operations (prompting, streaming and recording) of a dialog channel.
 */
public interface MediaManager extends Serializable {
    
    /**
     * Get the PromptContext used. Initialized if necessary.
     * 
     * @return PromptContext
     * @throws ChannelExecutionException
     */
    public PromptContext getPromptContext()
        throws ChannelExecutionException;

    /**
     * Gets the prompt queue.
     * 
     * @return The prompt queue
     */
    public DialogPromptQueue getPromptQueue()
        throws ChannelExecutionException;

    /**
     * Get grammar context used. Initialize if necessary.
     * 
     * @return GrammarContext
     * @throws ChannelExecutionException
     */
    public GrammarContext getGrammarContext()
        throws ChannelExecutionException;

    /**
     * Plays prompts.
     *  
     * @exception PromptException
     *                if any exceptions happen.
     */
    public void play(boolean ignorePendingDTMF)
        throws PromptException;


    /**
     * Play prompt queue.
     *  
     * @param ignorePendingDTMF
     *            True if pending DTMF is ignored.
     * @param newQueue
     *            True if start playing new queue.
     * @throws ApplicationException
     *             If any exceptions happen.
     */
    public void playPromptQueue(boolean ignorePendingDTMF, boolean newQueue)
        throws ApplicationException;


    /**
     * boIgnorePendingDTMF is set to true, and ignor the pending DTMF digits.
     * Usually a call to prompt on a new MediaDialogChanne will set this to true.
     * 
     * Usually prompts set this value to false.
     * 
     * If the new DialogObject should NOT prompt until the user has entered all
     * digits, then call with this value set to false. If a pending DTIMF exists
     * from a previous dialog channel, this will playback immediately.
     * 
     * Start a prompt. The call is non-blocking, and it is not guaranteed that
     * the prompt has started when this call returns.
     * 
     * @param boIgnorePendingDTMF
     *            if set, ignore any currently pending dtmf
     * @throws PromptException
     */
    public void startPlay(boolean boIgnorePendingDTMF)
        throws PromptException;

    /**
     * Stop a prompt from playing.
     *  
     */
    public void stopPlay();


    /**
     * Set to know the channel has been terminated remotely
     */
    public void setRemoteDisconnect();


    /**
     * Mute the outgoing destination.
     * 
     */
    public void muteDestination();

    /**
     * Set destination for transmit stream.
     * 
     * @param properties
     *            the outgoing port for TX stream.
     */
    public void setTxDestination(RTPProperties.Output properties);

    /**
     * Set source for receiving stream.
     * 
     * @param properties
     *            the incoming port for RX stream.
     */
    public void setRxSource(RTPProperties.Input properties);

    /**
     * Stop incoming stream.
     * 
     */
    public void stopSource();

    /**
     * Return instance of PromptPlayer.
     * @return instance of PromptPlayer.
     */
    
    public PromptPlayer getPromptPlayer();
    
    /**
     * Return instance of RTPRecorder.
     * @return instance of RTPRecorder.
     */
    
    public RTPRecorder getRTPRecorder();

    /**
     * Reset.
     */
    public void reset();
    
    /**
     * Initializing for recording
     *
     * @throws ApplicationException
     *             If any exception happens.
     */

    public void initRecording() throws ApplicationException;

    /**
     * startRecord
     *  
     * Starts to record into AudioDocument, asynchronous call. Throws
     * ChannelExecutionException if failed to start recording. Notify an event
     * or exception to handle when recording ends.
     * 
     * @param AudioDocument
     *            to be recorded into.
     */
    public void record(AudioDocument document) throws ChannelExecutionException;
    
    /**
     * stopRecord
     * Stops current recording if exists.
     */
    public void stopRecorder();
    

    /**
     * Creates the input stream for receiving.
     */
    public RTPInputStream createStream(RTPProperties.Input properties) throws ApplicationException;
    
    /**
     * Creates the output stream for transmit.
     */
    public RTPOutputStream createTXStream(RTPProperties.Output properties) throws ApplicationException;

}
