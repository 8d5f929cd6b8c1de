/*
 * Routes MrcpV2Event objects to a single MrcpV2EventListener according to event type. Events that
 * arrive before addListener, or that are of another class, are dropped without notice. Types that
 * have no case are only logged.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.impl.MrcpEventHandler;

import java.util.EventObject;

public class MrcpV2EventHandler extends MrcpEventHandler {

    private MrcpV2EventListener mrcpListener;

    /**
     * @param log Logger for logging this handler
     */
    public MrcpV2EventHandler(MRCPClientLog log)
    {
        // log is the field inherited from MrcpEventHandler, and handleEvent writes to it.
        this.log = log;
    }

    public void addListener (MrcpV2EventListener mrcpListener)
    {
        synchronized (this)
        {
            // A later call replaces the earlier listener, so only one is ever notified.
            this.mrcpListener = mrcpListener;
        }
    }

    @Override
    public void handleEvent(EventObject event)
    {
        if (mrcpListener == null) return;

        if (event instanceof MrcpV2Event) {
            this.log.debug("Mrcpv2Event  evt "
                    + ((MrcpV2Event)event).getType());
            switch (((MrcpV2Event)event).getType())
            {
                case RECOGNITION_COMPLETE:
                    // recognizer goes back to idle
                    ((MrcpV2Event)event).getMrcpSession().setRecognizerState(2);
                    mrcpListener.processRecognitionComplete((MrcpV2Event)event);
                    break;
                case START_OF_INPUT:
                    mrcpListener.processStartOfSpeech((MrcpV2Event)event);
                    break;
                case SPEAK_COMPLETE:
                    mrcpListener.processSpeakComplete((MrcpV2Event)event);
                    break;
                // There is no break here, so STATUS_IN_PROGRESS_CUSTOM is handled exactly like
                // DEFINE_GRAMMAR_COMPLETE.
                case STATUS_IN_PROGRESS_CUSTOM:
                case DEFINE_GRAMMAR_COMPLETE:
                    mrcpListener.processDefineGrammaComplete((MrcpV2Event)event);
                    break;
                case GET_PARAMS_COMPLETE:
                    mrcpListener.processMrcpRequestStatusUpdate((MrcpV2Event)event);
                    break;
                case STATUS_COMPLETE_CUSTOM:
                    mrcpListener.processStopOk((com.cisco.wf.mrcp.client.implv2.MrcpV2Event)event);
                    break;
                default:
                    this.log.debug("bad mrcp event" + event);
                    break;
            }
        }
    }
}
