/*
 * Implements the CMT dialog channel, which hands its media work to a MediaManager created in init
 * with the "CMT" mode and with speech recognition turned off in its grammar context. The source,
 * destination, mute, disconnect and stream methods each fetch the current manager and forward to
 * it only when it is non-null, so they do nothing until init has installed one. abort detaches and
 * resets the manager. createObject builds dialog objects by looking up an implementation class
 * name in a locale-specific resource bundle and instantiating it by reflection.
 */
package com.cisco.wf.subsystems.cmt;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.crs.cmt.CMTDialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.grammar.GrammarContext;
import com.cisco.log.LogLevels;
import com.cisco.util.ResourceBundle;
import com.cisco.wf.cmt.MediaManagerImpl;
import com.cisco.wf.dialog.IVRDialogObject;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.util.Locale;

/**
 * <code><pre>
 *
 * CLASS:
 *      public class CMTDialogChannelImpl extends MediaDialogChannel
 *                                       implements CMTDialogChannel
 *
 * RESPONSIBILITIES:
 * Dialog Channel created via SS_CMT subsystem. Implements
 * <code>CMTDialogChannel</code> interface. Provides functionality to
 * provide content to the user, accept input from the user and provide
 * information on the functionality that is allowed for the dialog.
 *
 * <code><strong>Used By,</strong></code>
 *      SS_CMT Subsystem
 * <code><strong>Depends on,</strong></code>
 *      <code>MediaDialogChannel</code>
 *
 * <code><strong>Sub-classed by,</strong></code>
 * none
 * </pre></code>
 *
 *
 * @see CMTDialogChannel
 * @see CMTDialogCtrlGroupImpl
 */

public class CMTDialogChannelImpl
        extends MediaDialogChannel
        implements CMTDialogChannel
{

    //aggregate attributes

    private  static final String MODE = "CMT";

    //constructor

    public CMTDialogChannelImpl()
            throws WFSubsystemException
    {
        // The id of -1 is passed when the caller supplies none; every new channel starts in the
        // IDLE state.
        super("Cisco Media Channel",-1);
        setState(Channel.IDLE);
    }// end of CMTDialogChannelImpl()


    public CMTDialogChannelImpl( int id )
            throws WFSubsystemException
    {
        super("Cisco Media Channel",id);
        setState(Channel.IDLE);
    }

    protected void init()
    {

        // Superclass initialisation runs before the media manager is built.
        super.init();

        if (isDebugEnabled())
            debug("::init: create newMediaManagerImpl ");


        try
        {

            MediaManager mediaManager = new MediaManagerImpl(this, MODE);
            GrammarContext grammarContext = mediaManager.getGrammarContext();

            //ASR is not supported on this channel
            grammarContext.put("_srgs_grammar_variant","" );
            // Marking ASR off in the grammar context matches isASRSupported, which always returns
            // false.
            grammarContext.put("_asr_enabled", false);

            setMediaManager(mediaManager);

        }
        catch (ApplicationException ae)
        {
            // On failure no manager is set here, so the forwarding methods below skip their work
            // and createStream throws.
            log.log(Mnemonics.MEDIA_MANAGER_ERROR, new Object[] { ae } );
        }

    }// end of init()

    /**
     * Creates a dialog object from a specified class and from
     * resource bundles.
     *
     * @param      clazz   the class of dialog object to be instantiated
     * @return     a reference to a new dialog object
     * @exception  ApplicationException  a problem has occured
     * during dialog object instantiation
     */
    protected DialogObject createObject(Class clazz)
            throws ApplicationException
    {

        ResourceBundle currBundle = null;
        String dialogObjectType = null;

        isAborted();

        // The contact's locales choose which bundle variant supplies the mapping.
        Locale[] locales = getContact().getContext().getLocales();
        try
        {

            currBundle = ResourceBundle.getBundle("com.cisco.wf.cmt.DialogObjectResource", locales);
            // The bundle is keyed by the requested class's fully qualified name, and its value is
            // the name of the implementation class to load.
            dialogObjectType = (String)currBundle.getObject(clazz.getName());

        }
        catch (Exception e)
        {

            // Any lookup failure is reported as unsupported: a missing bundle, a missing key or a
            // value that is not a String.
            if(isDebugEnabled())
            {
                debug("::createObject:  +++++ wrong class " + clazz.getName());
            }
            throw new ChannelUnsupportedException("Class "+clazz.getName()+" not found in the com.cisco.wf.cmt.DialogObjectResource Bundle",e);

        }

        Class dialogObjectClass = null;
        DialogObject retDialogObject = null;
        try
        {

            dialogObjectClass = Class.forName(dialogObjectType);

        }
        catch( ClassNotFoundException e )
        {
            throw new ChannelExecutionException("Can not create class "+dialogObjectType,e);
        }

        try
        {

            // Needs a public no-argument constructor; a class that is not an IVRDialogObject fails
            // the cast, and that failure is also wrapped below.
            IVRDialogObject object = (IVRDialogObject) dialogObjectClass.newInstance();
            // Binds the new object to this channel before the caller receives it.
            object.setChannel(this);
            return (DialogObject) object;

        }
        catch( Exception e )
        {

            throw new ChannelExecutionException("Can not create instance of the class "+dialogObjectClass.getName(),e);

        }

    }// end of createObject()

    public final boolean isASRSupported()
    {
        return false;
    }


    //Public access to the channel state, including a pending disposal.
    public void setChannelState(Channel.State state)
    {
        super.setState(state);
    }


    public void setChannelStateToPendingShutDown()
    {
        super.setState(Channel.DISPOSED, true);      // true == pending disposal
    }


    /**
     * Manager errors are logged only at debug level and swallowed, so callers get no signal that
     * the disconnect did not reach the media layer.
     */
    protected final void setRemoteDisconnect()
    {
        try
        {
            MediaManager m = getMediaManager();

            if (m != null)
            {
                m.setRemoteDisconnect();
            }
        }
        catch( ApplicationException e )
        {
            if(isDebugEnabled())
                log.debug("CMTDialogChannelImpl: ",  e);
        }
    }// end of setRemoteDisconnect()


    /**
     * Like setRemoteDisconnect, this is a no-op when no manager exists, and errors are not
     * propagated.
     */
    protected final void muteDestination()
    {
        try
        {
            MediaManager m = getMediaManager();

            if (m != null)
            {
                m.muteDestination();
            }
        }
        catch( ApplicationException e )
        {
            if(isDebugEnabled())
                log.debug("CMTDialogChannelImpl: ",  e);
        }
    }// end of muteDestination()


    protected final void setDestination( RTPProperties.Output prop)
    {
        // The superclass records the destination first, so the channel keeps it even when no
        // manager exists or the manager call fails.
        super.setDestination(prop);
        try
        {
            MediaManager m = getMediaManager();

            if (m != null)
            {
                m.setTxDestination(prop);
            }
        }
        catch( ApplicationException e )
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("CMTDialogChannelImpl: ",  e);
        }
    }// end of setDestination()


    protected final void setSource(RTPProperties.Input prop)
    {
        super.setSource(prop);
        try
        {
            MediaManager m = getMediaManager();

            if (m != null)
            {
                m.setRxSource(prop);
                // Runs only after setRxSource succeeds; it passes the recorder's local port and IP
                // along with the input properties.
                setPortForLocalSource(prop, m.getRTPRecorder().getLocalPort(), m.getRTPRecorder().getLocalIp());
            }
        }
        catch( ApplicationException e )
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("CMTDialogChannelImpl: ",  e);
        }
    }// end of setSource()


    /**
     * Silently does nothing without a manager; manager errors are debug-logged and dropped.
     */
    protected final void stopSource()
    {
        try
        {
            MediaManager m = getMediaManager();

            if (m != null)
            {
                m.stopSource();
            }
        }
        catch( ApplicationException e )
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("CMTDialogChannelImpl: ",  e);
        }
    }// end of stopSource()


    protected void abort(ApplicationException reason)
    {

        // The manager is cleared before reset, so later calls see null and skip their work even if
        // reset throws; any exception type is caught here.
        super.abort(reason);
        try
        {
            MediaManager mgr = getMediaManager();
            if(mgr != null)
            {
                setMediaManager(null);
                mgr.reset();
            }
        }
        catch(Exception e)
        {
            if( log.isEnabled(LogLevels.DEBUG) )
            {
                log.debug("CMTDialogChannelImpl.abort(). Exception "+e);
            }
        }
    }// end of abort()


    protected RTPInputStream createStream(RTPProperties.Input properties)
            throws ApplicationException
    {
        isAborted();

        MediaManager m = getMediaManager();

        // Unlike the forwarding methods above, a missing manager is an error here rather than a
        // no-op.
        if (m != null)
        {
            return m.createStream(properties);
        }

        throw new ChannelUnsupportedException("MediaManger is not created yet");

    }// end of createStream()


    protected RTPOutputStream createTXStream( RTPProperties.Output prop)
            throws ApplicationException
    {
        // The destination is recorded in the superclass even when no manager exists, in which case
        // null is returned instead of a stream.
        super.setDestination(prop);
        try {
            MediaManager m = getMediaManager();
            if (m == null) {
                return null;
            }
            return m.createTXStream(prop);
        }
        catch( ApplicationException e )
        {
            if(log.isEnabled(LogLevels.DEBUG))
                log.debug("CMTDialogChannelImpl: ",  e);
            // Unlike setDestination, the manager's failure is logged and rethrown to the caller.
            throw e;
        }
    }// end of createTXStream()
}
