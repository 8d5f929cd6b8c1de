/*
 * Routes MrcpEvent and SdpEvent objects by their type to a single MrcpEventListener. handleEvent
 * works synchronously: it updates the session's recognizer or connection state for some types,
 * then calls the matching listener method. run is a separate loop that waits on the pendingEvents
 * list, dispatches everything queued without touching session state, and then empties the list.
 * With no listener set, handleEvent drops every event.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.MrcpEventListener;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.ListIterator;

public class MrcpEventHandler
{
    /**
     * run waits on this list's monitor, so anyone who adds to it must hold the same lock and call
     * notify to wake the loop.
     */
    private LinkedList pendingEvents = new LinkedList();
    /**
     * The one listener that receives every event; while it is null, handleEvent returns at once.
     */
    protected MrcpEventListener mrcpListener;
    protected MRCPClientLog log;

    public MrcpEventHandler()
    {
    }

    public MrcpEventHandler(MRCPClientLog log)
    {
        this.log = log;
    }

    // Add a listener that will handle and process the MRCP events
    public void addListener(MrcpEventListener mrcpListener)
    {
        // Replacing the listener happens under the handler's own lock; a later call with a
        // different listener replaces the earlier one.
        synchronized (this)
        {
            if (this.mrcpListener != null && this.mrcpListener != mrcpListener)
            {
                // Only a single listener is kept; a new one replaces the old
            }
            this.mrcpListener = mrcpListener;
        }
    }

    /**
     * The two instanceof checks are independent, and any other EventObject type passes through
     * without effect.
     */
    public void handleEvent(EventObject event)
    {
        // no mrcpListener to send event to. So do nothing
        if (mrcpListener == null)
            return;

        if (event instanceof MrcpEvent)
        {
            switch (((MrcpEvent) event).getType())
            {
            // The recognizer state is set to 2 before the callback, so the listener sees the new
            // state.
            case MrcpEvent.RECOGNITION_COMPLETE:
                ((MrcpEvent) event).getMrcpSession().setRecognizerState(
                        2);
                mrcpListener.processRecognitionComplete((MrcpEvent) event);
                break;
            case MrcpEvent.START_OF_SPEECH:
                mrcpListener.processStartOfSpeech((MrcpEvent) event);
                break;
            case MrcpEvent.SPEAK_COMPLETE:
                mrcpListener.processSpeakComplete((MrcpEvent) event);
                break;
            case MrcpEvent.SPEECH_MARKER:
                mrcpListener.processSpeechMarker((MrcpEvent) event);
                break;
            // Both status types reach the same callback; the listener tells them apart with
            // getType.
            case MrcpEvent.STATUS_IN_PROGRESS_CUSTOM:
                mrcpListener.processMrcpRequestStatusUpdate((MrcpEvent) event);
                break;
            case MrcpEvent.STATUS_COMPLETE_CUSTOM:
                mrcpListener.processMrcpRequestStatusUpdate((MrcpEvent) event);
                break;
            default:
                log.debug("bad mrcp event" + event);
            }
        }
        if (event instanceof SdpEvent)
        {
            switch (((SdpEvent) event).getType())
            {
            // Connection state is set to 2 for SETUP_OK, 3 for SETUP_FAILED and SESSION_NOT_FOUND,
            // and 0 for both teardown results. MessageHandler checks for state 1 when choosing
            // between SETUP_FAILED and the teardown events, so these values shape how the next
            // error reply is classified.
            case SdpEvent.SETUP_OK:
                ((SdpEvent) event).getMrcpSession().setConnectionState(
                        2);
                mrcpListener.processSetupOk((SdpEvent) event);
                break;
            case SdpEvent.SETUP_FAILED:
                ((SdpEvent) event).getMrcpSession().setConnectionState(
                        3);
                mrcpListener.processSetupFailed((SdpEvent) event);
                break;
            case SdpEvent.TEAR_DOWN_OK:
                ((SdpEvent) event).getMrcpSession().setConnectionState(
                        0);
                mrcpListener.processTearDownOk((SdpEvent) event);
                break;
            case SdpEvent.TEAR_DOWN_FAILED:
                ((SdpEvent) event).getMrcpSession().setConnectionState(
                        0);
                mrcpListener.processTearDownFailed((SdpEvent) event);
                break;
            case SdpEvent.SESSION_NOT_FOUND:
                ((SdpEvent) event).getMrcpSession().setConnectionState(
                        3);
                mrcpListener.processSessionNotFound((SdpEvent) event);
                break;
            default:
                log.debug("bad sdp event" + event);
            }
        }
    }

    public void run()
    {
        while (true)
        {
            EventObject event = null;
            synchronized (pendingEvents)
            {
                // It only waits when the list is empty. An interrupt restarts the outer loop
                // instead of ending it.
                if (pendingEvents.isEmpty())
                {
                    try
                    {
                        pendingEvents.wait();
                    } catch (InterruptedException ex)
                    {
                        log.debug("Interrupted!");
                        continue;
                    }
                }
                // Every queued event is dispatched while the list's lock is held, so nothing can
                // be added until this batch is done.
                ListIterator iterator = pendingEvents.listIterator();
                while (iterator.hasNext())
                {
                    event = (MrcpEvent) iterator.next();

                    // A null entry is the stop signal: run returns at once, leaves the later
                    // entries in place and skips the clear.
                    if (event == null)
                    {
                        log.debug("Exiting provider thread!");
                        return;
                    }

                    // Unlike handleEvent, no session state is updated here. The status-update and
                    // session-not-found types have no case, so they reach the default log branch.
                    if (event instanceof MrcpEvent)
                    {
                        switch (((MrcpEvent) event).getType())
                        {
                        case MrcpEvent.RECOGNITION_COMPLETE:
                            mrcpListener
                                    .processRecognitionComplete((MrcpEvent) event);
                            break;
                        case MrcpEvent.START_OF_SPEECH:
                            mrcpListener.processStartOfSpeech((MrcpEvent) event);
                            break;
                        case MrcpEvent.SPEAK_COMPLETE:
                            mrcpListener.processSpeakComplete((MrcpEvent) event);
                            break;
                        case MrcpEvent.SPEECH_MARKER:
                            mrcpListener.processSpeechMarker((MrcpEvent) event);
                            break;
                        default:
                            log.debug("bad mrcp event" + event);
                        }
                    }
                    if (event instanceof SdpEvent)
                    {
                        switch (((SdpEvent) event).getType())
                        {
                        case SdpEvent.SETUP_OK:
                            mrcpListener.processSetupOk((SdpEvent) event);
                            break;
                        case SdpEvent.SETUP_FAILED:
                            mrcpListener.processSetupFailed((SdpEvent) event);
                            break;
                        case SdpEvent.TEAR_DOWN_OK:
                            mrcpListener.processTearDownOk((SdpEvent) event);
                            break;
                        case SdpEvent.TEAR_DOWN_FAILED:
                            mrcpListener.processTearDownFailed((SdpEvent) event);
                            break;
                        default:
                            log.debug("bad sdp event" + event);
                        }
                    }
                }// while (iterator.hasNext())

                // Clearing after the whole batch is dispatched keeps events from being handled a
                // second time on the next pass.
                pendingEvents.clear();
            }// synch

        }// while(true)
    }// run()
}
