package com.cisco.wf.media;

import com.cisco.audio.AudioFormat;
import com.cisco.doc.AudioDocument;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.IOException;

/** 
 * Job of this class is to write streamed audio data to an Audio Document.
 */
public class RTPReceiver implements Runnable, LogLevels, Mnemonics {
  private DoubleBufferDatagramInputStream dataSource; 
  private AudioDocument audioDocumentObj = null;
  private AudioFormat audioFormat = null;
  private volatile boolean stop = false;
  private Log traceLog = null;
  private int cnt = 0;

  /**
  * When called, thread continually reads from the datasource and writes it
  * to an audio document. When stop is triggered, the thread will terminate.
  */
  @Override
  public void run() {
    Buffer buffer = new Buffer();
    // The same 8162-byte array is handed to the source on every read.
    byte[] bufData = new byte[ 8162];
    byte[] buff = null;
    int offSet = 0;
    int size = 0;
     
    // cnt only counts runs of this instance for the log text.
    cnt++;
    traceLog = RTPStreamManager.getTracingLog();
    if (traceLog.isEnabled(DEBUG)) {
      traceLog.debug("[" + Thread.currentThread().getName() + "] RTPReceiver::run started"+cnt);
    }
    // Only dataSource is checked; the document must also have been set with setDocument() before
    // run().
    if (null == dataSource) {
      traceLog.log("Internal error in RTPReceiver");
      return;
    }
    try {
      audioDocumentObj.initialize(audioFormat);	
      do {
        buffer.setData(bufData);
        dataSource.read(buffer);
        buff = (byte[]) buffer.getData();
        offSet = buffer.getOffset();
        size = buffer.getLength();
        // Reads that return no data are not appended.
        if ((size > 0)) {
          audioDocumentObj.append(buff, offSet, size);
        }
      } while (!buffer.isEOM() && stop == false);
    } catch (IOException e) { 
      traceLog.log("PROB_WRITE_DATA_TO_DISK", new Object[] {e});
      // IOException is caught first and mapped to a write problem; every other exception is mapped
      // to an append problem.
      throw new MediaRuntimeException("PROB_WRITE_DATA_TO_DISK",e);
    } catch (Exception e) {
      traceLog.log("PROB_APPEND_STREAM_DATA", new Object[] {e});
      throw new MediaRuntimeException("PROB_APPEND_STREAM_DATA",e);
    } finally {
      // The document is dropped on every exit, so setDocument() must be called again before
      // another run.
      audioDocumentObj = null;
      if (traceLog.isEnabled(DEBUG)) {
        traceLog.debug("[" + Thread.currentThread().getName() + "] RTPReceiver terminated."+cnt);
      }
    }
  }
  
  /**
  * Stop the thread
  */
  public void stop() {
    stop = true;
  }

  /** 
  * Audio document object to be written to while recording 
  */
  public void setDocument(AudioDocument aDocObj) {
    audioDocumentObj = aDocObj;
  }
  
  /** 
  * The object which data is coming from to be written to the audio document 
  */  
  public void setSource(DoubleBufferDatagramInputStream aDataSource) {
    dataSource = aDataSource;
  }
  
      
  /** 
  * The audio format of the recording - ULAW, ALAW etc 
  */
  public void setAudioFormat(AudioFormat aAudioFormat) {
    audioFormat = aAudioFormat;
  }   

  /** 
  * Sets the stop flag 
  */
  public void setStop(boolean aStop) {
    stop = aStop;
  }      
}
