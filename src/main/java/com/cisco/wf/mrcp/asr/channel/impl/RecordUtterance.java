/*
 * Records an utterance into a file audio document on a worker thread. call() starts the media
 * manager's recorder, then blocks until another thread calls initiateTheStop() or the wait time
 * runs out, and finally stops the recorder and closes the document. The stop flag, wait and
 * notifyAll all use this object's monitor. The result is false if recording could not start or the
 * document failed to close.
 */
package com.cisco.wf.mrcp.asr.channel.impl;

import com.cisco.app.ApplicationException;
import com.cisco.dialogservices.FileAudioDocument;
import com.cisco.dialogservices.impl.FileAudioDocumentImpl;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.dialog.MediaManager;

import java.io.IOException;
import java.util.concurrent.Callable;

public class RecordUtterance implements Callable<Boolean>	
{

	private MediaManager mediaManager = null;
	private FileAudioDocument  fileAudioDoc = null;
	private Log log = null; 
	
	/**
	 * Upper bound on the wait in milliseconds, 180000 ms being three minutes.
	 */
	private static final int WAIT_TIME = 180000;
	
	private boolean stopRequested = false;
	
	public RecordUtterance(MediaManager mm, FileAudioDocument fad , Log log) 
	{
		mediaManager = mm;
		fileAudioDoc = fad;
		this.log = log;
	}
	
	public Boolean call() {
		boolean status = true;
		FileAudioDocumentImpl audioDoc = null;
		try {
			// If the document is not a FileAudioDocumentImpl the cast throws, audioDoc stays null,
			// and the finally block stops the recorder without closing anything.
			audioDoc = (FileAudioDocumentImpl)fileAudioDoc;
			try	{
				mediaManager.initRecording();
				mediaManager.record(audioDoc);
			}
			catch(ApplicationException e) {
				status =false;
				trace("RecordUtterance:utterance record failed" + e.getMessage(), e );
				// Returning here still runs the finally block, so the recorder is stopped and the
				// document closed.
				return status;
			}
			waitForRecord();
		} finally {
			if (mediaManager != null)
				mediaManager.stopRecorder();
			
			try{
				if (audioDoc != null )
					audioDoc.close(true);
			}catch (IOException e) {
				status = false;
				trace("RecordUtterance:fail to close the stream" + e.getMessage(), e );			
			}
		}
		return status;
	}
	
	private void trace(String msg, Exception ex)
	{
		if(log.isEnabled(LogLevels.DEBUG)) log.debug(msg);
		if((ex != null) && (log.isEnabled(LogLevels.XDEBUG4))) log.debug(msg, ex);
	}
	
	private synchronized void waitForRecord(){
		
		trace("RecordUtterance:Start utterance record",null);
		
		try {
			// A stop requested before this wait is remembered, so the wait ends at once in that case.
			long deadline = System.currentTimeMillis() + WAIT_TIME;
			long remaining = WAIT_TIME;
			// Remaining time is recomputed after each wake-up, so an early wake-up without a stop
			// does not restart the full timeout; waking after 60000 ms leaves 120000 ms to wait.
			while (!stopRequested && remaining > 0) {
				wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
		} 
		catch (InterruptedException e) {
			trace("RecordUtterance:Interrupted while doing utterance record",e);
		}
	}
	
	public synchronized void initiateTheStop() {
		trace("RecordUtterance:Stop utterance record",null);
		stopRequested = true;
		notifyAll();
	}
}
