/*
 * Tracks one SIP call contact through a numeric state index (see STRING_STATE_IDX) that the
 * call-control side drives through received, associated, accepted, attributed and answered, and
 * then through transfer, disconnect, abandon, reject or abort, alongside app requests to terminate
 * or abort. Most transitions take the lock object first and then this; lock starts as this and
 * becomes the Port once associated() runs. Pending intents (aborting, rejecting, transferring,
 * disconnecting) are recorded first and settled when the call drops in abandoned() or
 * disconnected(). Once the index reaches a final value (3, 7, 8, 9 or 11), setState keeps it. The
 * class also wires RTP media between a dialog channel and the app media terminal, and manages the
 * session mapping, a guard timer and a lazily built CcbService.
 */
package com.cisco.wf.subsystems.callcontrol;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallEvent;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.sip.SIPCallContact;
import com.cisco.dialog.DTMFReceiver;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.NullRTPDialogChannel;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.MediaTerminal;
import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.user.User;
import com.cisco.wf.subsystems.callcontrol.ccbhandoff.CCBConstants;
import com.cisco.wf.subsystems.callcontrol.ccbhandoff.CcbService;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageEnded;
import com.cisco.wf.subsystems.callcontrol.stats.CallStatistics;
import com.cisco.wf.subsystems.callcontrol.timer.TimerManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Constants used unqualified in this class, such as XDEBUG2, RECEIVED, INITIATED and
 * STRING_STATE_IDX, come from the implemented interfaces or the superclass. Any instance needs a
 * GenericCallControlGroup, because both constructors read its log.
 */
public class CallImpl extends SIPCallContact implements CallStateIndex, LogLevels, LogRealTimeFailures, Mnemonics
{

    /**
     * Taken from the group in the constructor, so every call in a group writes to the same log.
     */
    protected Log ccLog = null;
    // With lock equal to port or "this" depending on whether port has been associated to a call or not,
    // we can have a synchronized statement like the following:
    //			synchronized (lock) {
    //  			synchronized(this) {
    //			}
    //		}
    // which will synchronize on lock first and then this. The lock is initially "this" and is set to
    // "port" when the call is associated with a port.
    private Object lock;
    /**
     * Supplies the log, the fallback outRoute used by abort() and, through its static clockDaemon,
     * the scheduler for the accept timer.
     */
    private GenericCallControlGroup gccg = null;
    /**
     * Handle of the accept timer started in associated(). It is null when no timer is pending.
     * accepted, rejected, recover, abandoned, terminate and abort cancel it, and the timer task
     * clears it itself when it fires.
     */
    private Object timerId = null;
    /**
     * Written only by setState, and only while the current index is not final. Most transition
     * methods check it before they act.
     */
    private int stateIndex = 0;
    /**
     * A non-null value means an abort is pending, set by aborting() or abort(). disconnected,
     * transferred and abandoned then finish as aborted instead, and aborted() clears it.
     */
    private ApplicationException aborting = null;
    /**
     * Number of a pending transfer target. When the call later drops, disconnected or abandoned
     * finishes it as transferred to this number.
     */
    private String transferring = null;
    private boolean disconnecting = false;
    /**
     * Reject reason waiting for the call to drop. default_rejecting (-1) means no reject is
     * pending, and rejected() restores that value.
     */
    private int rejecting = -1;
    private final int default_rejecting = -1;

    /**
     * Treatment recorded by the first disconnecting() call. disconnected() passes it to
     * DisconnectedImpl and then sets it back to 0.
     */
    private int treatment = 0;
    /**
     * Route and port are set together by associated(), and only from the received or initiated
     * state. Until then both are null, and several cleanup paths test them for null.
     */
    Route route = null;
    private Port port = null;
    private AppCallListener appCallListener = null;
    private AppMediaTerminalListener appMediaTermListener = null;
    private Call jasminCall = null;
	private CcbService ccbObj = null;
    private boolean isCcb = false;
    private String ccbProbeHeader = null;
    private Connection jasminConnection = null;
    private Connection callingConnection = null;
    private String calledConnectionDN = null;
    private User resource = null;
    private String lastRedirectedAddress = null;
    /**
     * Starts at 1. created() sets 8, and received() maps the provider's connection reason onto it.
     */
    private int arrivalType = 1;

    ApplicationTask task = null;
    private ApplicationData appData = null;

    // Media terminal hooks for reading and writing RTP
    private DialogChannel dialogChannel = null;
    private RTPDialogChannel.Controller rtpController = null;
    private DTMFReceiver dtmfInReceiver = null;
    /**
     * Only set and read through setRedirectType/isRedirectType; nothing in this class acts on it.
     */
    private boolean bRedirected = false; // flag to handle Call Forward No Answer/Blind Forward
                                         // scenarios

    final AtomicBoolean facilityIndicator = new AtomicBoolean(false);
    AtomicBoolean isDisconnected = new AtomicBoolean(false);

    /**
     * Shared TimerManager instance used only for the guard timer, which is separate from the
     * accept timer in timerId.
     */
    TimerManager tmrApi = null;
    /**
     * Replaced by uniqueId each time startGuardTimer runs, so the guard timer's id is this call's
     * uniqueId.
     */
    private String guardTimerId = "";
    /**
     * Guarded by timerState. It tells stopGuardTimer whether there is anything to cancel.
     */
    private boolean isGuardTimerArmed = false;
    private AdditionalAppInfo addAppInfo = null;
    /**
     * Private monitor for the guard timer fields, so starting, stopping or firing the guard timer
     * never waits on lock or this.
     */
    private Object timerState = new Object();
    /**
     * Prefix for log lines. It also becomes the guard timer id and is copied into the context by
     * setAdditionalAppInfo.
     */
    private String uniqueId;

    public String getUniqueId()
    {
        return uniqueId;
    }

    /**
     * Returns the guard timer id, not the accept timer handle in timerId.
     */
    public String getTimerId()
    {
        return guardTimerId;
    }

    public void setUniqueId( String uniqueId )
    {
        this.uniqueId = uniqueId;
    }

    /**
     * Handed to the dialog channel in initializeMediaHandling. Digits the channel sends out are
     * forwarded to the app media terminal listener. When there is no media terminal or no listener
     * yet, the digits are dropped without an error.
     */
    private final DTMFReceiver dtmfOutReceiver = new DTMFReceiver()
    {
        public void injectDTMF( String digits ) throws ApplicationException
        {
            // getAppMediaTerminal() reads jasminConnection, so a call without a connection fails
            // here with a NullPointerException before the listener check.
            if( getAppMediaTerminal() != null && appMediaTermListener != null )
            {
                try
                {
                    appMediaTermListener.sendDtmfDigits( digits );
                } catch( ChannelExecutionException e )
                {
                    // A ChannelExecutionException is rethrown as it is, so that only other
                    // exceptions are wrapped with this call and its port.
                    throw e;
                } catch( Exception e )
                {
                    throw new ChannelExecutionException( CallImpl.this, port, e.getMessage(), e );
                }
            }
        }
    };

    /**
     * Always throws, so a CallImpl can only be built with an id, an app or task, and a group.
     */
    private CallImpl()
    {
        lock = null;
        throw new IllegalArgumentException( "Cannot invoke CallImpl class with no parameters" );
    }

    protected CallImpl( Object implId, Application app, GenericCallControlGroup gccg )
    {
        super( implId, app );
        // With lock equal to this, the nested synchronized(lock) and synchronized(this) blocks
        // take the same monitor twice, which Java allows because monitors are reentrant.
        this.lock = this;
        this.gccg = gccg;
        this.ccLog = gccg.ccLog;
        this.tmrApi = TimerManager.getInstance();
    }

    /**
     * Same setup as the Application constructor; only the superclass receives a task instead.
     */
    protected CallImpl( Object implId, ApplicationTask app, GenericCallControlGroup gccg )
    {
        super( implId, app );
        this.lock = this;
        this.gccg = gccg;
        this.ccLog = gccg.ccLog;
        this.tmrApi = TimerManager.getInstance();
    }

    protected Call getObjectCall()
    {
        return jasminCall;
    }

    /**
     * When c is non-null, its call id also becomes this contact's implId. That implId is the key
     * the session mapping uses. Passing null clears jasminCall but keeps the old implId.
     */
    protected void setObjectCall( Call c )
    {
        if( c != null )
        {
            setGlobalId( c.getCallId() );
        }
        this.jasminCall = c;
    }

    /**
     * @return Returns the headers.
     */
    public Map<String, String> getHeaders()
    {
        // Headers are only available when the provider call is the ds CallImpl. In every other
        // case, including no call, this returns null.
        if( jasminCall != null && jasminCall instanceof com.cisco.jasmin.impl.ds.CallImpl )
        {
            com.cisco.jasmin.impl.ds.CallImpl callImpl = (com.cisco.jasmin.impl.ds.CallImpl) jasminCall;
            return callImpl.getHeaders();
        }
        return null;
    }

    protected void setObjectConnection( Connection c )
    {
        this.jasminConnection = c;
    }

    // sets the called DN.
    protected void setCalledConnectionDN( String DN )
    {
        if( ccLog.isEnabled( XDEBUG2 ) )
        {
            ccLog.debug( "setCalledConnectionDN called with DN =", DN );
        }
        calledConnectionDN = DN;

    }

    protected String getCalledConnectionDN()
    {
        return calledConnectionDN;
    }

    /**
     * Delegates to setImplId, so the global call id becomes the key for the session mapping.
     */
    protected void setGlobalId( Object implId )
    {
        setImplId( implId );
    }

    protected void setResource( User resource )
    {
        this.resource = resource;
    }

    protected User getResource()
    {
        return resource;
    }

    /**
     * Registers implId in the session again with SubsystemCallControl.contactSessionTimeout. This
     * only happens when the session exists and is active. A failure is logged but not thrown, so
     * callers go on with the state change.
     */
    private synchronized void reAddSessionMapping()
    {
        final Session finalSession = this.getSession();
        // if there is active session
        if( finalSession != null && finalSession.isActive() )
        {
            try
            {
                finalSession.addMapping( this.getImplId(), SubsystemCallControl.contactSessionTimeout );
                if( ccLog.isEnabled( XDEBUG2 ) )
                    ccLog.debug( "CallID:" + getId() + " GCID:" + getImplId() + " is (re)added to call session mapping in " + finalSession );
            } catch( IllegalSessionStateException e )
            {
                ccLog.log( "ADD_SESSION_MAP_FAIL", new Object[] { (Object) this.jasminCall, new Long( finalSession.getId() ), e } );
            }
        }
    }

    /**
     * Returns whether the session dropped the mapping. It removes by jasminCall.getCallId(), which
     * equals implId once setObjectCall has run. An outbound call still in INITIATED keeps its
     * mapping and reports true.
     */
    synchronized boolean removeSessionMapping()
    {
        // outbound calls still in initiated state keep their mapping
        if( !isInbound() && ( this.getState().getName() ).equals( INITIATED.getName() ) )
        {
            // add mapping back again else call ID will not be added to Session
            reAddSessionMapping();
            return ( true );
        }

        boolean retVal = false;
        final Session callSession = this.getSession();
        // if there is active session
        if( callSession != null && callSession.isActive() )
        {
            try
            {
                // If jasminCall is null, the NullPointerException lands in the generic catch
                // below, which only logs at XDEBUG5, and the result stays false.
                retVal = callSession.removeMapping( jasminCall.getCallId() );
                if( ccLog.isEnabled( XDEBUG2 ) )
                    ccLog.debug( "SIP Call Contact ID:" + getId() + " GCID:" + getImplId() + " is removed from call session mapping in " + callSession
                            + ", result:" + retVal );
            } catch( IllegalSessionStateException e )
            {
                retVal = false;
                ccLog.log( "REMOVE_SESSION_MAP_FAIL", new Object[] { (Object) this.jasminCall, new Long( callSession.getId() ), e } );
            } catch( Exception e )
            {
                if( ccLog.isEnabled( XDEBUG5 ) )
                {
                    ccLog.debug( "SIP Call Contact ID:" + getId() + " GCID:" + getImplId() + " exception thrown in removing from call session mapping ",
                            e );
                }
            }
        } else if( callSession == null )
        {
            final String errMsg = "getSession() returns null from " + this;
            ccLog.log( "REMOVE_SESSION_MAP_FAIL", new Object[] { (Object) this.jasminCall, null, errMsg } );
        }
        return ( retVal );
    }

    /**
     * The listener is stored even when it cannot be registered. It is added to jasminCall only
     * when both are non-null, so calling this before setObjectCall leaves the provider call
     * without the listener.
     */
    public void attachAppCallListener( AppCallListener appCallListener )
    {
        this.appCallListener = appCallListener;
        if( this.appCallListener != null && jasminCall != null )
        {
            jasminCall.addCallListener( this.appCallListener );
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                ccLog.debug( "Call with Id:" + jasminCall.getCallId().getGlobalCallId() + ": added callListener" );
            }
        } else
        {
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                if( jasminCall != null )
                {
                    ccLog.debug( "Call with Id:" + jasminCall.getCallId().getGlobalCallId() + ": Cannot add callListener" );
                } else
                {
                    ccLog.debug( "Cannot add callListener to NULL jasminCall object" );
                }
            }
        }
    }

    private void pegCallCounters()
    {

    }

    private void pegSessionCounters()
    {

    }

    private void pegSessionDivertedCounters()
    {

    }

    /**
     * Index 2 is set with a null state, so only stateIndex changes and the superclass Contact
     * state stays as it was. Arrival type 8 marks calls that enter through this path.
     */
    final void created( Call jasminCall )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                this.setState( null, 2 );
                this.setObjectCall( jasminCall );
                this.arrivalType = 8;
                if( ccLog.isEnabled( XDEBUG2 ) )
                {
                    ccLog.debug( "Call.created() " + this );
                }
            }
        }
    }

    /**
     * Records the redirect address and maps the connection reason to an arrival type. For example,
     * reason 1000 gives 2, 1001 gives 3, and 1002 or any other value gives 1. The call then enters
     * RECEIVED at index 1.
     */
    final void received( Call jasminCall, Connection jasminConnection, String lastRedirectedAddress, int connectionReason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                this.lastRedirectedAddress = lastRedirectedAddress;
                switch( connectionReason )
                {
                    case 1000:
                    {
                        arrivalType = 2;
                        break;
                    }
                    case 1001:
                    {
                        arrivalType = 3;
                        break;
                    }
                    case 1002:
                    {
                        arrivalType = 1;
                        break;
                    }
                    default:
                    {
                        arrivalType = 1;
                    }
                }
                this.setState( RECEIVED, 1 );
                this.setObjectCall( jasminCall );
                this.jasminConnection = jasminConnection;

                if( jasminCall != null )
                {
                    // The calling number is copied from the provider call's calling line only when
                    // a call is supplied; a null call leaves the previous calling number.
                    this.setCallingNumber( jasminCall.getCallingLine().getDN() );
                }
                if( ccLog.isEnabled( XDEBUG2 ) )
                {
                    ccLog.debug( "Call.received() " + this );
                }
            }
        }
    }

    /**
     * Only a received or initiated call can be bound to a route and port; in any other state the
     * call does nothing. On success the accept timer starts. If accepted, rejected or recover does
     * not cancel it within SubsystemCallControl.callAcceptDelay, the port runs recovery.
     */
    final void associated( final Route route, final Port port )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( this.getState().getName().equals( RECEIVED.getName() ) || this.getState().getName().equals( INITIATED.getName() ) )
                {
                    // Threads that read lock before this assignment still synchronize on this.
                    // Later callers take the port first and then this, so call transitions are
                    // serialized with other work that locks the port.
                    lock = port;
                    this.route = route;
                    this.port = port;
                    // The task runs on the clock daemon thread without taking lock.
                    timerId = GenericCallControlGroup.clockDaemon.executeAfterDelay( SubsystemCallControl.callAcceptDelay, new Runnable()
                    {
                        public void run()
                        {
                            if( ccLog.isEnabled( XDEBUG2 ) )
                            {
                                ccLog.debug( "Call accept timer expired, " + CallImpl.this );
                            }
                            // Cleared before recovery starts, so recover(true) sees no pending
                            // timer and logs the expiry reason instead of trying to cancel.
                            timerId = null;
                            try
                            {
                                // recovery goes through the port instead of gccg
                                port.safeRecover( true );
                            } catch( InterruptedException e )
                            {
                                ccLog.log( "RECOVERY_INTERRUPTED", new Object[] { port.getNumberStr(), e } );
                                // If the cooperative safeRecover is interrupted, the port's plain
                                // recover is run instead, so the port is still reclaimed.
                                port.recover( true );
                            }
                        }
                    } );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.associated() " + this );
                    }
                }
            }
        }
    }

    // for outbound case, the MT must not be null.
    void initializeMediaHandling(
            final MediaTerminal
                    mt )
    {
        // Wires RTP media for an associated call and must run after associated() has set route and
        // port. Inbound calls need jasminCall and the local jasminConnection, and outbound calls
        // need mt. The dialog channel's RTP source is configured from the calling side's media
        // terminal, and the app media terminal is then told the host, port, codecs and DTMF
        // payload actually used.
        if( port == null )
        {
            throw new IllegalArgumentException( "invalid null port" );
        }
        if( route == null )
        {
            throw new IllegalArgumentException( "invalid null route" );
        }
        if( isInbound() && jasminConnection == null )
        {
            throw new IllegalArgumentException( "invalid null local jasminConnection" );
        }
        if( isInbound() && jasminCall == null )
        {
            throw new IllegalArgumentException( "invalid null jasmin call" );
        }
        if( !isInbound() && mt == null )
        {
            throw new IllegalArgumentException( "invalid null outbound media terminal" );
        }

        // The inbound calling connection is the other party among the first two connections. For
        // example, if the local DN is 2000 and the connections are [2000, 1000], cons[1] is
        // chosen; with [1000, 2000], cons[0] is chosen. When the first connection matches, at
        // least two connections are needed.
        Connection[] cons = null;
        if( isInbound() )
        {
            cons = jasminCall.getConnections();
            this.callingConnection = cons[0].getLine().getDN().equals( jasminConnection.getLine().getDN() ) ? cons[1] : cons[0];
        }
        // An outbound call has no calling connection yet: its own media terminal gives the DTMF
        // payload and keys.
        final MediaTerminal callingMt = isInbound() ? getCallingConnection().getMediaTerminal() : mt;

        try
        {
            // If the contact is already inactive, the method returns here. No listener, controller
            // or terminal settings are made, and appMediaTermListener stays null.
            dialogChannel = (DialogChannel) getChannel( DialogChannel.class );
            if( ccLog.isEnabled( DEBUG ) )
            {
                if( dialogChannel != null )
                {
                    ccLog.debug( DEBUG, getUniqueId() + " Dialog Channel is allocated successfully. local ID: " + this.getId() );
                } else
                {
                    ccLog.debug( DEBUG, getUniqueId() + " Dialog Channel is null for call id: " + this.getId() );
                }
            }
        } catch( final ContactInactiveException e )
        {
            if( ccLog.isEnabled( DEBUG ) )
            {
                ccLog.debug(
                        getUniqueId() + " ContactInactive Exception received while getting channel from Call: " + this.getId() + "returning...Exception is: "
                                + e );
            }
            return;
        }

        // Without a dialog channel, a NullRTPDialogChannel is added so that the controller and
        // DTMF hooks below still exist. If adding fails, the failure is logged and rtpController
        // may stay null, which skips the RTP setup further down.
        if( dialogChannel == null )
        {
            try
            {
                dialogChannel = new NullRTPDialogChannel();
                if( dialogChannel != null )
                {
                    this.addChannel( dialogChannel );
                    if( this.ccLog.isEnabled( XDEBUG2 ) )
                    {
                        this.ccLog.debug( "A dummy RTP dialog channel is added to " + this );
                    }
                    rtpController = ( (RTPDialogChannel) dialogChannel ).getController();
                    dtmfInReceiver = dialogChannel.getDTMFReceiver( dtmfOutReceiver );
                }
            } catch( Exception ee )
            {
                if( ccLog.isEnabled( DEBUG ) )
                {
                    ccLog.debug( getUniqueId() + " ADD_CHANNEL_FAIL" );
                }
                ccLog.log( "ADD_CHANNEL_FAIL", new Object[] { NullRTPDialogChannel.class, getId(), getImplId(), getContactClass(), getType(), ee } );
            }
        } else if( dialogChannel instanceof RTPDialogChannel )
        {
            rtpController = ( (RTPDialogChannel) dialogChannel ).getController();
            dtmfInReceiver = dialogChannel.getDTMFReceiver( dtmfOutReceiver );
        }

        // Created before any RTP setup because its UDP port seeds the source below, and
        // dtmfOutReceiver forwards digits through it.
        appMediaTermListener = new AppMediaTerminalListener( this, gccg );

        MediaTerminal appMediaTerminal = null;
        // when a media terminal has been allocated before attending a call and the
        // call has been associated, then the terminal allocated shall be the one
        // returned by the connection object.
        if( isInbound() )
        {
            appMediaTerminal = jasminConnection.getMediaTerminal();
        } else
        // else, the mt allocated is the one passed as parameter
        {
            appMediaTerminal = mt;
        }

        // jasminCall must already be set at this point for outbound calls as well; the null checks
        // above only cover inbound calls.
        jasminCall.addMediaTerminalListener( appMediaTermListener );
        if( this.ccLog.isEnabled( XDEBUG2 ) )
        {
            this.ccLog.debug( "In initializeMediaHandling(), addded mediaterminal listener to JASMIN Call belonging to CallID: " + this.getId() );
        }

        // The source properties combine the local host address, the listener's UDP port, the
        // subsystem's codec and packet size, and the calling terminal's DTMF payload and receive
        // keys. Driver DTMF comes from the provider configuration.
        if( rtpController != null )
        {
            InProp inProp = new InProp();
            int chosenPort = 0;

            try
            {
                // If the local host cannot be resolved, the address is left unset and the attempt
                // continues; the failure is only logged at XDEBUG5.
                inProp.setAddress( InetAddress.getLocalHost() );
            } catch( UnknownHostException e )
            {
                if( ccLog.isEnabled( XDEBUG5 ) )
                {
                    ccLog.debug( "Got exception while getting localHost to put in inprop for callid: " + this.getId() + e );
                }
            }
            inProp.setPort( appMediaTermListener.getUdpPort() );
            inProp.setPayload( SubsystemCallControl.rtpCodecType );
            inProp.setSize( SubsystemCallControl.mediaPacketSize );
            inProp.setDtmfPayload( callingMt.getDTMFPayloadType() );
            // The cast assumes the provider behind jasminCall is the ds ProviderImpl; another
            // provider would throw ClassCastException here.
            final ProviderImpl provider = (ProviderImpl) jasminCall.getProvider();
            inProp.setDriverDTMF( provider.getConfiguration().isDriverDTMF() );
            inProp.setHashKey( callingMt.getRxHashKey() );
            inProp.setMasterKey( callingMt.getRxMasterKey() );
            inProp.setSaltKey( callingMt.getRxSaltKey() );

            try
            {
                // After setSource, the channel's local source reports the port actually bound.
                // That port is written back to the listener so that the listener and the
                // advertised terminal agree even if the requested port was not used.
                rtpController.setSource( inProp );

                if( ( (RTPDialogChannel) dialogChannel ).getLocalSource() != null )
                {
                    chosenPort = ( (RTPDialogChannel) dialogChannel ).getLocalSource().getPort();
                    appMediaTermListener.setUdpPort( chosenPort );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( XDEBUG2 ).append( getPort().getIDs() ).append( " getLocalSource() of " ).append( getDialogChannel() )
                                .append( " returns " ).append( chosenPort ).flush();
                    }
                } else
                {
                    // A null local source is treated as a failure: it is logged with a
                    // ChannelExecutionException built for the purpose, and the method returns
                    // before the app media terminal is updated.
                    ccLog.log( "RTP_CONTROLLER_FAIL", new Object[] { dialogChannel.getClass(), getId(), getImplId(), getContactClass(), getType(),
                            "Could not set source. Error ", new ChannelExecutionException( this, dialogChannel, "Dialog channel sets its local source to null" ) } );
                    return;
                }
            } catch( Exception e )
            {
                ccLog.log( "RTP_CONTROLLER_FAIL", new Object[] { dialogChannel.getClass(), getId(), getImplId(), getContactClass(), getType(),
                        "Could not set source. Error ", e } );
                return;
            }

            // The app media terminal advertises the channel's local RTP address and the chosen
            // port, so the far end sends media to the dialog channel.
            appMediaTerminal.setHost( ( (RTPDialogChannel) dialogChannel ).getLocalSource().getAddress().getHostAddress() );
            appMediaTerminal.setPort( chosenPort );
            // If the calling terminal reports DTMF payload type -1, the subsystem's dtmfPayload is
            // offered as a second codec next to mediaCodecType. Any other value offers
            // mediaCodecType alone. In both cases the terminal's DTMF payload type is then copied
            // from the calling terminal, including -1.
            if( callingMt.getDTMFPayloadType() == -1 )
            {
                appMediaTerminal.setCodecs( new int[] { SubsystemCallControl.mediaCodecType, SubsystemCallControl.dtmfPayload } );
            } else
            {
                appMediaTerminal.setCodecs( new int[] { SubsystemCallControl.mediaCodecType } );
            }
            // The packet time uses the same mediaPacketSize value that was given to the RTP source
            // as its size.
            appMediaTerminal.setPacketTime( SubsystemCallControl.mediaPacketSize );
            appMediaTerminal.setDTMFPayloadType( callingMt.getDTMFPayloadType() );
        }

    }

    /**
     * Moves the call from index 4, which only accepted() sets, to 5 and stores the task and
     * application data. From any other index this does nothing. With DEBUG enabled, port must be
     * non-null for the log line.
     */
    final void attributed( ApplicationTask task, ApplicationData appData )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 )
                {
                    this.task = task;
                    this.appData = appData;
                    this.setState( null, 5 );
                    if( ccLog.isEnabled( DEBUG ) )
                    {
                        ccLog.debug( getUniqueId() + " Call.attributed() : " + port.toString() );
                    }
                }
            }
        }
    }

    /**
     * With force, a received or initiated call is torn down and rejected with reason 4. The method
     * cancels any accept timer, cleans up the port's call, releases the route's hold and returns
     * true. Without force, a call that is past those states is cleaned up and aborted with reason
     * 7. In both modes false means the state did not fit.
     */
    final boolean recover( final boolean force )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( force )
                {
                    if( !this.getState().getName().equals( RECEIVED.getName() ) && !this.getState().getName().equals( INITIATED.getName() ) )
                    {
                        return false;
                    }
                    // A null timerId here means the accept timer already fired and cleared it, so
                    // the log names expiry. Otherwise the timer is still pending, and this path is
                    // logged as a re-route and the timer is cancelled.
                    if( timerId == null )
                    {
                        ccLog.log( "REJECT_CALL", new Object[] { this.getId(), getImplId(), "accept timer expired" } );
                    } else
                    {
                        ccLog.log( "REJECT_CALL", new Object[] { this.getId(), getImplId(), "call was reRouted" } );
                        ClockDaemon.cancel( timerId );
                        timerId = null;
                    }
                    if( port != null )
                    {
                        if( getAppMediaTermListener() != null )
                        {
                            port.cleanUpCall();
                        }
                        // The route releases the port only while it still holds it, so a port
                        // already handed back is not released twice.
                        if( route != null && route.isActiveFor( port ) )
                        {
                            route.release( port );
                            if( ccLog.isEnabled( XDEBUG2 ) )
                            {
                                ccLog.debug().append( "CallID:" ).append( this.getId() ).append( " MediaId:" )
                                        .append( jasminCall != null ? jasminCall.getCallId().toString() : "?" ).append( ", released " ).append( port )
                                        .append( " from " ).append( route.getNumberStr() ).flush();
                            }
                        }
                    }
                    // rejected() checks the state again, removes the session mapping, sets final
                    // index 3 and unassigns the port.
                    this.rejected( 4 );
                    return true;
                } else
                {
                    if( this.getState().getName().equals( RECEIVED.getName() ) || this.getState().getName().equals( INITIATED.getName() ) )
                    {
                        return false;
                    }
                    if( this.ccLog.isEnabled( XDEBUG ) )
                    {
                        this.ccLog.debug( XDEBUG, "call.recover(false) " + this );
                    }
                    if( port != null && getAppMediaTermListener() != null )
                    {
                        port.cleanUpCall();
                    }
                    // aborted() only acts on indices 2, 4, 5, 6 and 10. This method still returns
                    // true when the call is in another index and nothing changes.
                    this.aborted( 7 );
                    return true;
                }
            }
        }
    }

    /**
     * Only records the reason, and only for a received or initiated call. The rejection itself
     * happens when abandoned() sees this value after the call drops.
     */
    final void rejecting( int reason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( this.getState().getName().equals( RECEIVED.getName() ) || this.getState().getName().equals( INITIATED.getName() ) )
                {
                    rejecting = reason;
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.rejecting(" + Contact.Reason.toString( reason ) + ") " + this );
                    }
                }
            }
        }
    }

    /**
     * Cancels the accept timer before the state change so the timer cannot start recovery for an
     * already rejected call. Index 3 is final, so later setState calls keep it.
     */
    final void rejected( int reason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( this.getState().getName().equals( RECEIVED.getName() ) || this.getState().getName().equals( INITIATED.getName() ) )
                {
                    if( timerId != null )
                    {
                        ClockDaemon.cancel( timerId );
                        timerId = null;
                    }
                    removeSessionMapping();
                    this.setState( new RejectedImpl( reason ), 3 );
                    if( port != null )
                    {
                        port.assign( null );
                    }
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.rejected(" + Contact.Reason.toString( reason ) + ") " + this );
                    }
                    // Restored to the sentinel so a later abandoned() does not run the reject
                    // again.
                    this.rejecting = default_rejecting;
                }
            }
        }
    }

    /**
     * Marks an abort as pending for indices 2, 4, 5, 6 and 10. The port is told first, and any
     * ApplicationException it throws is ignored. Pending transfer and disconnect intents are
     * cleared, so the eventual drop finishes as aborted. port must be non-null.
     */
    final void aborting( int reason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2 )
                {
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.aborting(" + Contact.Reason.toString( reason ) + ") " + this );
                    }
                    ApplicationException eReason = new ApplicationException( Contact.Reason.toString( reason ) );
                    try
                    {
                        port.aborting( eReason );
                    } catch( ApplicationException e )
                    {
                        if( ccLog.isEnabled( XDEBUG5 ) )
                        {
                            ccLog.debug( XDEBUG5, "aborting-ignoring exception", e );
                        }
                    }
                    aborting = eReason;
                    transferring = null;
                    disconnecting = false;
                }
            }
        }
    }

    /**
     * Finishes a pending or recovery abort with final index 11. Unlike rejected and disconnected,
     * it adds the session mapping again instead of removing it. It also unassigns the port and
     * posts CallMessageEnded to the port's queue.
     */
    private final void aborted( int reason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2 )
                {
                    transferring = null;
                    disconnecting = false;
                    this.reAddSessionMapping();
                    this.setState( new AbortedImpl( reason ), 11 );
                    aborting = null;
                    port.assign( null );
                    port.getMsgQ().post( new CallMessageEnded( this ) );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.aborted(" + Contact.Reason.toString( reason ) + ") " + this );
                    }
                }
            }
        }
    }

    /*
     * -- This Method is used to set the calling number if it is changed by the app. This call will
     * be used to get the global callId and update the calling number accordingly.
     */
    protected void updateCallingNumber()
    {
        final String addr = jasminCall.getCallingLine().getDN();
        if( ccLog.isEnabled( XDEBUG2 ) )
        {
            if( addr != null )
            {
                ccLog.debug().append( "CallID:" ).append( this.getId() ).append( " MediaId:" ).append( getImplId() )
                        .append( ", changing the calling num from " ).append( this.getCallingNumber() ).append( " to " ).append( addr ).flush();
            } else
            {
                ccLog.debug().append( "CallID:" ).append( this.getId() ).append( " MediaId:" ).append( getImplId() )
                        .append( ", unable to get currentCallingParty from Jasmin." ).append( " Keeping calling num at " ).append( this.getCallingNumber() )
                        .flush();
            }
        }

        if( addr != null )
        {
            this.setCallingNumber( addr );
        }
    }

    /**
     * Same steps as the int overload, but the Aborted state carries the exception. reason can be
     * null when only the superclass isAborting() flagged the abort.
     */
    private final void aborted( ApplicationException reason )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2 )
                {
                    transferring = null;
                    disconnecting = false;
                    this.reAddSessionMapping();
                    this.setState( new AbortedImpl( reason ), 11 );
                    aborting = null;
                    port.assign( null );
                    port.getMsgQ().post( new CallMessageEnded( this ) );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.aborted(" + ( reason != null ? reason.toString() : "" ) + ") " + this );
                    }
                }
            }
        }
    }

    /**
     * The guard timer is stopped before any lock is taken, and only through timerState. Only the
     * first call in indices 4, 5, 6 or 10 records its treatment; repeated calls while
     * disconnecting is set are ignored. Index 2 is not accepted here, unlike aborting().
     */
    final void disconnecting( int treatment )
    {
        if( ccLog.isEnabled( DEBUG ) )
        {
            ccLog.debug( getUniqueId() + "CallImpl.disconnecting()" );
        }
        stopGuardTimer();
        synchronized( lock )
        {
            synchronized( this )
            {
                if( ( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 ) && !disconnecting )
                {
                    disconnecting = true;
                    this.treatment = treatment;
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.disconnecting(" + CallContact.Treatment.toString( treatment ) + ") " + this );
                    }
                }
            }
        }
    }

    /**
     * Settles a drop in priority order: a pending abort wins, then a pending transfer, and
     * otherwise the call ends at final index 8 with the recorded treatment. The abort check uses
     * both the field and the superclass isAborting().
     */
    private final void disconnected()
    {
        if( ccLog.isEnabled( DEBUG ) )
        {
            ccLog.debug( getUniqueId() + "CallImpl.disconnected()" );
        }
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 )
                {
                    if( aborting == null && !isAborting() )
                    {
                        if( transferring != null )
                        {
                            if( ccLog.isEnabled( XDEBUG2 ) )
                            {
                                ccLog.debug( "Call.disconnected() - transferring " + this );
                            }
                            transferred( transferring );
                        } else
                        {
                            removeSessionMapping();
                            this.setState( new DisconnectedImpl( treatment ), 8 );
                            port.assign( null );
                            port.getMsgQ().post( new CallMessageEnded( this ) );

                            if( ccLog.isEnabled( XDEBUG2 ) )
                            {
                                ccLog.debug( "Call.disconnected() " + ( disconnecting ? "- disconnecting " : "" ) + this );
                            }
                            disconnecting = false;
                            treatment = 0;
                        }
                    } else
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.disconnected() - aborting " + this );
                        }
                        // aborting may be null when only isAborting() was true;
                        // aborted(ApplicationException) accepts that.
                        aborted( aborting );
                    }
                }
            }
        }
    }

    /**
     * A transfer answer cancels any disconnect intent. A pending transfer to a different number is
     * dropped, while one to the same number stays pending for the later drop. If a resource is
     * set, the app receives event 4101 with it. No state index changes here.
     */
    final void icdTransferAnswered( String number )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 )
                {
                    if( aborting == null && !isAborting() )
                    {
                        disconnecting = false;
                        if( transferring != null && !transferring.equals( number ) )
                        {
                            transferring = null;
                        }

                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            if( transferring == null )
                            {
                                ccLog.debug( "Call.transferAnswered(" + number + ") " + this );
                            } else
                            {
                                ccLog.debug( "Call.transferAnswered(" + number + ") - transferring " + this );
                            }
                        }
                        // the event is posted even if the call is currently transferring
                        if( resource != null )
                        {
                            postEvent( new CallEvent( this, 4101, resource ) );
                        }
                    } else if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.transferAnswered(" + number + ") - aborting " + this );
                    }
                }
            }
        }
    }

    /**
     * Records the transfer target and cancels any disconnect intent, so the later drop ends as
     * transferred instead of disconnected. A second call replaces the number.
     */
    final void transferring( final String number )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 )
                {
                    disconnecting = false;
                    transferring = number;

                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.transferring(" + number + ") " + this );
                    }
                }
            }
        }
    }

    /**
     * Ends the call at final index 7 and adds the session mapping again. With a resource, the
     * state is ConnectedImpl for that resource; without one, it is TransferredImpl for the number.
     * If an abort is pending, the call is aborted instead.
     */
    private final void transferred( final String number )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 )
                {
                    if( aborting == null && !isAborting() )
                    {
                        disconnecting = false;

                        this.reAddSessionMapping();

                        if( resource != null )
                        {
                            this.setState( new ConnectedImpl( resource ), 7 );
                        } else
                        {
                            this.setState( new TransferredImpl( number ), 7 );
                        }
                        port.assign( null );

                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            if( transferring != null && transferring.equals( number ) )
                            {
                                ccLog.debug( "Call.transferred(" + number + ") - transferring " + this );
                            } else
                            {
                                ccLog.debug( "Call.transferred(" + number + ") " + this );
                            }
                        }
                        transferring = null;
                    } else
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.transferred(" + number + ") - aborting " + this );
                        }
                        aborted( aborting );
                    }
                }
            }
        }
    }

    /**
     * Reports a failed transfer to the app without changing the state index. With a resource,
     * event 4102 carries it and the resource is cleared. Without one, event 8193 carries the
     * number. Nothing is posted while an abort is pending.
     */
    final void transferFailed( final String number, final int errorCode )
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 )
                {
                    if( aborting == null && !isAborting() )
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug(
                                    "Call.transferFailed(" + number + ", " + Contact.Reason.toString( errorCode ) + ") " + this );
                        }
                        if( resource != null )
                        {
                            postEvent( new CallEvent( this, 4102, errorCode, resource ) );
                            setResource( null );
                        } else
                        {
                            postEvent( new CallEvent( this, 8193, errorCode, number ) );
                        }
                    } else
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.transferFailed(" + number + ", " + Contact.Reason.toString( errorCode ) + ") - aborting " + this );
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the accept timer and moves a received or initiated call to index 4. The null state
     * leaves the superclass Contact state unchanged, and attributed() needs index 4 to move on.
     */
    final void accepted()
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( this.getState().getName().equals( RECEIVED.getName() ) || this.getState().getName().equals( INITIATED.getName() ) )
                {
                    if( timerId != null )
                    {
                        ClockDaemon.cancel( timerId );
                        timerId = null;
                    }
                    if( !isInbound() && port != null && appCallListener != null )
                    {
                        // For outbound calls that have a port and a listener, the current calling
                        // number is written back through setCallingNumber.
                        setCallingNumber( this.getCallingNumber() );
                    }
                    this.setState( null, 4 );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.accepted() " + this );
                    }
                }
            }
        }
    }

    /**
     * Only asks the provider connection to answer. The index moves to 6 later, when answered() is
     * called from index 5. jasminConnection must be non-null.
     */
    public void answer()
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( this.getState().getName().equals( INITIATED.getName() ) || this.getState().getName().equals( RECEIVED.getName() ) )
                {
                    jasminConnection.answer();
                }
            }
        }
    }

    /**
     * Applies only after attributed() has set index 5, so the order accepted, attributed, answered
     * is required to reach ANSWERED.
     */
    final void answered()
    {
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 5 )
                {
                    this.setState( ANSWERED, 6 );
                    if( ccLog.isEnabled( XDEBUG2 ) )
                    {
                        ccLog.debug( "Call.answered() " + this );
                    }
                }
            }
        }
    }

    /**
     * Handles the call dropping in any non-final index except 3 and 7, and it also accepts a
     * received call in index 1. Intents are settled in order: abort, reject, transfer, disconnect,
     * then plain abandon at index 9. For example, a received call with rejecting set to 4 becomes
     * rejected with reason 4, and then CallMessageEnded is posted.
     */
    final void abandoned()
    {
        if( ccLog.isEnabled( XDEBUG2 ) )
        {
            ccLog.debug().append( "CallImpl:abandoned call:aborting=" + isAborting() ).append( "rejecting=" + ( rejecting != default_rejecting ) )
                    .append( "tranferring=" + ( transferring != null ) ).append( "disconnecting=" + disconnecting ).flush();
        }
        synchronized( lock )
        {
            synchronized( this )
            {
                if( stateIndex == 4 || stateIndex == 5 || stateIndex == 6 || stateIndex == 10 || stateIndex == 2
                        || stateIndex == 1 )
                {
                    if( aborting != null || this.isAborting() )
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.abandoned() - " + ( aborting != null ? "aborting " : "isAborting " ) + this );
                        }
                        aborted( aborting );
                    } else if( rejecting != default_rejecting )
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.abandoned() - rejecting " + this );
                        }
                        rejected( rejecting );
                        // rejected() does not post the end message itself, so it is posted here
                        // after the rejection.
                        port.getMsgQ().post( new CallMessageEnded( this ) );
                    } else if( transferring != null )
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.abandoned() - transferring " + this );
                        }
                        transferred( transferring );
                    } else if( disconnecting )
                    {
                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.abandoned() - disconnecting " + this );
                        }
                        disconnected();
                    } else
                    {
                        // Only a received call can still have a running accept timer at this
                        // point, and it is cancelled before the final state.
                        if( stateIndex == 1 && timerId != null )
                        {
                            ClockDaemon.cancel( timerId );
                            timerId = null;
                        }
                        removeSessionMapping();
                        this.setState( new DisconnectedImpl( true ), 9 );
                        port.getMsgQ().post( new CallMessageEnded( this ) );

                        if( ccLog.isEnabled( XDEBUG2 ) )
                        {
                            ccLog.debug( "Call.abandoned() " + this );
                        }
                    }
                }
            }
        }
    }

    final Route getRoute()
    {
        return route;
    }

    /**
     * Runs for any call that is active, has no state, or has a non-terminal index. With both port
     * and connection the port disconnects the call; the cleanup below only runs when one of them
     * is missing or the disconnect fails.
     */
    protected void terminate( ApplicationTask task )
    {
        // The superclass runs first. The port's disconnectCall(0) is attempted only when both port
        // and connection exist. In every case the method then cancels the accept timer and sets
        // index 8 with DisconnectedImpl(false), which setState ignores if the index became final
        // meanwhile.
        super.terminate( task );
        if( isActive() || getState() == null || !isInFinalStateIndex() )
        {
            boolean normalTerminate = false;
            if( port != null && jasminConnection != null )
            {
                try
                {
                    port.disconnectCall( 0 );
                    normalTerminate = true;
                } catch( Exception e )
                {
                    if( ccLog.isEnabled( DEBUG ) )
                    {
                        ccLog.debug( XDEBUG5, getUniqueId() + " terminate-ignoring exception", e );
                    }
                }
            }
            if( !normalTerminate )
            {
                if( ccLog.isEnabled( DEBUG ) )
                {
                    ccLog.debug( XDEBUG,
                            getUniqueId() + " App requested for call.terminate() when the call was in " + STRING_STATE_IDX[stateIndex] + " and it fails, "
                                    + this + ( port != null ? ", appMediaTerminalListener=" + getAppMediaTermListener() +
                                    ", port.call is" + ( port.getAppCall() != null ? " not" : "" ) + " null" : "" ) + ", route is" + ( route != null
                                    ? ( route.isActiveFor( port ) ? "" : " not" ) + " active for port" : " null" ) );
                }
                removeSessionMapping();
                if( port != null )
                {
                    port.assign( null );
                    // A port already out of service is not released by the route.
                    if( route != null && route.isActiveFor( port ) && !port.getState().getName().equals( Channel.OUT_OF_SERVICE.getName() ) )
                    {
                        route.release( port );
                    }
                }
            }
            if( timerId != null )
            {
                ClockDaemon.cancel( timerId );
                timerId = null;
            }
            setState( new DisconnectedImpl( false ), 8 );
        }

    }

    /**
     * If the app aborts a call that is still non-terminal, the port disconnects it and any accept
     * timer is cancelled. Unless the call is still in index 2 or was disconnected, the port is
     * marked out-of-service pending and kept held by a route so recovery can find it. The call is
     * then marked aborted (index 11).
     */
    protected void abort( ApplicationTask task,
            ApplicationException reason )
    {
        super.abort( task, reason );
        // The port disconnects the call as terminate does, with the abort recorded first so that a
        // drop coming before the index below completes the call as aborted too; only a call that
        // could not be disconnected is left to the recovery thread.
        boolean disconnected = false;
        if( port != null && jasminConnection != null && !isInFinalStateIndex() )
        {
            synchronized( lock )
            {
                // Set under lock alone so that a drop reported while disconnectCall runs sees the
                // abort and ends the call as aborted.
                aborting = reason;
            }
            try
            {
                port.disconnectCall( 0 );
                disconnected = true;
            } catch( Exception e )
            {
                if( ccLog.isEnabled( DEBUG ) )
                {
                    ccLog.debug( XDEBUG5, getUniqueId() + " abort-ignoring exception", e );
                }
            }
        }
        synchronized( lock )
        {
            synchronized( this )
            {
                // If the call reached a final index while the port was disconnecting it, nothing
                // more happens here.
                if( !isInFinalStateIndex() )
                {
                    if( ccLog.isEnabled( XDEBUG ) && !disconnected )
                    {
                        ccLog.debug( XDEBUG,
                                "App has tried to abort call, reason=[" + reason + "], but the call stayed in " + STRING_STATE_IDX[stateIndex] +
                                        ", let the recovery thread recovers " + this + ( port != null ? ", appCallListener=" + appCallListener +
                                        ", port.call is" + ( port.getAppCall() != null ? " not" : "" ) + " null" : "" ) + ", route is"
                                        + ( route != null ? ( route.isActiveFor( port ) ? "" : " not" ) + " active for port" : " null" ) );
                    }

                    if( timerId != null )
                    {
                        ClockDaemon.cancel( timerId );
                        timerId = null;
                    }
                    // A call in index 2, or one the port disconnected, skips the out-of-service
                    // handling and goes straight to aborted.
                    if( stateIndex != 2 && !disconnected )
                    {
                        if( port != null && route != null )
                        {
                            // we're already using the port -- set to OOS when complete
                            if( !port.getState().getName().equals( Channel.OUT_OF_SERVICE.getName() ) )
                            {
                                if( ccLog.isEnabled( XDEBUG ) )
                                {
                                    ccLog.debug( XDEBUG, "Set " + port + " to OOS pending" );
                                }
                                port.setOOSPendingState();
                            }

                            if( !route.isActiveFor( port ) )
                            {
                                if( ccLog.isEnabled( XDEBUG ) )
                                {
                                    ccLog.debug( XDEBUG, "Re-acquire " + port + " for " + route );
                                }
                                // acquire returns null on failure, and then the port is offered to
                                // the group's outRoute so a route still holds it. If there is no
                                // outRoute, the port is left out and only logged.
                                if( route.acquire( port ) == null )
                                {
                                    // Failed to re-acquire the port for the route that originated
                                    // it. Try to re-acquire the port for outRoute. We don't want it
                                    // to be stranded.
                                    if( gccg.outRoute != null )
                                    {
                                        if( ccLog.isEnabled( XDEBUG2 ) )
                                        {
                                            ccLog.debug(
                                                    "Failed to acquire " + port + " for " + route + ". Try to acquire it for " + gccg.outRoute );
                                        }
                                        gccg.outRoute.acquire( port );
                                    } else
                                    {
                                        if( ccLog.isEnabled( XDEBUG2 ) )
                                        {
                                            ccLog.debug( "Failed to acquire " + port + " for " + gccg.outRoute + ". IT WILL NOT BE RECOVERED" );
                                        }
                                    }
                                }
                            }
                        } else if( port != null && route == null )
                        {
                            if( !port.getState().getName().equals( Channel.OUT_OF_SERVICE.getName() ) && ccLog.isEnabled( XDEBUG ) )
                            {
                                ccLog.debug( XDEBUG, "WARNING: " + port + " will not be recovered" );
                            }
                        }
                    }
                    // Final index 11 with the app's reason. This runs whether or not the port
                    // could be disconnected.
                    this.setState( new AbortedImpl( reason ), 11 );
                }
            }
        }
    }

    /**
     * Runs on garbage collection after the superclass. A non-final call whose Contact state is
     * Rejected is moved quietly to index 3; any other non-final call is logged as a potential
     * leak. Outbound calls also dispose their application data.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        if( !isInFinalStateIndex() )
        {
            if( getState() instanceof Contact.Rejected )
            {
                this.setState( null, 3 );
            } else if( ccLog.isEnabled( XDEBUG ) )
            {
                ccLog.debug( XDEBUG, "Potential leak is detected when finalizing " + this );
            }
        }
        if( !isInbound() )
        {

            if( appData != null )
            {
                appData.dispose();
            }
        }
    }

    /**
     * Maps generic Contact states to this class's shared constants. An Accepted state is stored as
     * ANSWERED. The checks run in order, so a state that is both Initiated and Received becomes
     * INITIATED. Any other state is kept as it is.
     */
    protected Contact.State createState( Contact.State state )
    {
        if( state instanceof Contact.Initiated )
        {
            return INITIATED;
        }
        if( state instanceof Contact.Accepted )
        {
            return ANSWERED;
        }
        if( state instanceof Contact.Received )
        {
            return RECEIVED;
        }
        return state;
    }

    /**
     * The index changes only while the current one is not final, so the first final index wins.
     * For example, after rejected() sets 3, terminate's request for 8 only logs. The Contact state
     * update below is gated separately: it applies when a state is given and the contact is active
     * or has no state yet.
     */
    protected void setState( Contact.State state, int stateIdx )
    {
        if( !this.isInFinalStateIndex() )
        {
            stateIndex = stateIdx;

            // Indices 1 to 4 peg call counters only; 5 to 9 and 11 also peg session counters; 10
            // and any other value peg nothing.
            switch( stateIndex )
            {
                case 1:
                case 2:
                case 3:
                case 4:
                {
                    pegCallCounters();
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                {
                    pegCallCounters();
                    pegSessionCounters();
                    break;
                }
                default:
                    break;
            }
        } else
        {
            if( ccLog.isEnabled( XDEBUG ) )
            {
                ccLog.debug( XDEBUG, "call is already in " + STRING_STATE_IDX[stateIndex]
                        + ", and we get a request to set it to " + STRING_STATE_IDX[stateIdx] + ", " + this );
            }
        }

        if( state != null && ( isActive() || getState() == null ) )
        {
            super.setState( createState( state ) );
        }
    }

    public int getStateIndex()
    {
        return stateIndex;
    }

    /**
     * Indices 3, 7, 8, 9 and 11 are final. 1, 2, 4, 5, 6 and 10 still allow transitions.
     */
    public boolean isFinalStateIndex( final int stateIdx )
    {
        return ( stateIdx == 9 || stateIdx == 11 || stateIdx == 8 || stateIdx == 3 || stateIdx == 7 );
    }

    public boolean isInFinalStateIndex()
    {
        return isFinalStateIndex( stateIndex );
    }

    public final String getStateString()
    {
        final Contact.State s = getState();
        return s != null ? s.toString() : null;
    }

    /**
     * Unlike getIds, this needs jasminCall to be set and throws NullPointerException otherwise.
     */
    public String getCallID()
    {
        return jasminCall.getCallId().getGlobalCallId();
    }

    public String getIds()
    {
        // Parts are joined with no separator. A contact with no call, task or connection yields
        // "GCID:?".
        String id = "GCID:" + ( jasminCall != null ? String.valueOf( jasminCall.getCallId().getGlobalCallId() ) : "?" );
        if( task != null )
        {
            id = id.concat( "TaskId" + task.getId() );
        }
        if( null != jasminConnection )
        {
            id = id.concat( "jasminConnection:" + this.jasminConnection );
        }
        return id;
    }

    /**
     * A missing provider call is logged as NULL_JASMIN_CALL_OBJECT and returns null instead of
     * throwing.
     */
    public final String getOriginalCalledNumber()
    {
        if( jasminCall != null )
        {
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                ccLog.debug( "getOriginialCalledNumber:" + jasminCall.getOriginalCalledDN() );
            }
            return ( jasminCall.getOriginalCalledDN() );
        } else
        {
            this.ccLog.log( "NULL_JASMIN_CALL_OBJECT", new Object[ 0 ] );
            return null;
        }
    }

    public final String getOriginalDialedNumber()
    {
        return null;
    }

    public final String getUserToUserInfo()
    {
        return null;
    }

    /**
     * Returns null both when there is no provider call and when the call has no called line; only
     * the first case is logged.
     */
    public final String getCalledNumber()
    {
        if( jasminCall != null )
        {
            if( jasminCall.getCalledLine() != null )
            {
                return ( jasminCall.getCalledLine().getDN() );
            }
        } else
        {
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                ccLog.debug( "getCalledNumber: jasmin call found to be NULL" );
            }
        }
        return null;
    }

    public final String getDialedNumber()
    {
        return null;
    }

    public final String getCLID()
    {
        return null;
    }

    public final String getDNIS()
    {
        return null;
    }

    public final String getRDNIS()
    {
        return null;
    }

    public Object getNetworkInfo( final String name ) throws IllegalStateException
    {
        return null;
    }

    public String getANIIIDigits()
    {
        return null;
    }

    /**
     * Value received() took from the provider; null before received() runs.
     */
    public final String getLastRedirectedNumber()
    {
        return this.lastRedirectedAddress;
    }

    public final int getArrivalType()
    {
        return ( arrivalType );
    }

    public String toString()
    {
        return "SIPCallContact[" + paramString() + ']';
    }

    /**
     * The pending intents are shown as booleans; the abort reason and transfer number themselves
     * are left out.
     */
    public String paramString()
    {
        return super.paramString() + ",route=" + route + ",port=" + port + ",aborting=" + ( aborting != null ) + ",transferring="
                + ( transferring != null ) + ",disconnecting=" + disconnecting;
    }

    public Connection getRPConnection()
    {
        return jasminConnection;
    }

    /**
     * True only when conn belongs to the same global call and sits on the same line DN as this
     * call's own connection. jasminConnection must be non-null.
     */
    public boolean isRPConnection( final Connection conn )
    {
        final boolean bMatchCall = jasminConnection.getCall().getCallId().getGlobalCallId().equals( conn.getCall().getCallId().getGlobalCallId() );
        final boolean bMatchDN = jasminConnection.getLine().getDN().equals( conn.getLine().getDN() );
        return bMatchCall && bMatchDN;
    }

    public AppMediaTerminalListener getAppMediaTermListener()
    {
        return appMediaTermListener;
    }

    public AppCallListener getAppCallListener()
    {
        return appCallListener;
    }

    public Port getPort()
    {
        return port;
    }

    public DialogChannel getDialogChannel()
    {
        return dialogChannel;
    }

    public RTPDialogChannel.Controller getRtpController()
    {
        return rtpController;
    }

    public Connection getCallingConnection()
    {
        return callingConnection;
    }

    public DTMFReceiver getDtmfInReceiver()
    {
        return dtmfInReceiver;
    }

    public DTMFReceiver getDtmfOutReceiver()
    {
        return dtmfOutReceiver;
    }

    /**
     * Always the terminal of the local provider connection, so jasminConnection must be set. For
     * outbound calls this can differ from the mt given to initializeMediaHandling.
     */
    public MediaTerminal getAppMediaTerminal()
    {
        return jasminConnection.getMediaTerminal();
    }

    /**
     * These two methods are used to handle Call Forward No Answer/Blind Forward Scenarios. isRedirectType() method returns
     * true if the incoming call is because of a redirection and setRedirectType is to be called whenever redirection is involved.
     */

    public boolean isRedirectType()
    {
        return bRedirected;
    }

    public void setRedirectType( boolean bflag )
    {
        bRedirected = bflag;
    }

    /**
     * @return Returns true if the Contact is alive in provider.
     */
    public boolean isContactAliveInProvider()
    {
        // True when a provider call exists and its state is anything other than 223; with no
        // provider call it is false.
        if( jasminCall != null )
        {
            if( jasminCall.getState() != 223 )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * jasminCtxt must be non-null; the header it returns is stored as it is and later handed to
     * CcbService.
     */
    public void setCcbProbeheader( Call jasminCtxt )
    {
        ccbProbeHeader = jasminCtxt.getCcbProbeHeader();
    }

    public String getCcbProbeheader()
    {
        return ccbProbeHeader;
    }

    /**
     * Always replaces addAppInfo with a new object, so a call without provider app info ends up
     * with an empty one and no counter change. Otherwise the fields are copied, update() runs, the
     * results are pushed into the context with remote-disconnected set to false, and the call type
     * is counted once.
     */
    public void setAdditionalAppInfo( Call jasminCtxt )
    {
        addAppInfo = new AdditionalAppInfo();
        if( ( jasminCtxt != null ) && ( jasminCtxt instanceof com.cisco.jasmin.impl.ds.CallImpl ) )
        {
            com.cisco.jasmin.impl.ds.CallImpl jasCtx = (com.cisco.jasmin.impl.ds.CallImpl) jasminCtxt;
            if( jasCtx.getAppicationInfo() == null )
            {
                return;
            }
            if( ccLog.isEnabled( XDEBUG ) )
            {
                ccLog.debug( "Copying jasmin ICI fields to Sip AppCall: " + jasCtx.getAppicationInfo().getUrl() );
            }
            addAppInfo.setWhisper( jasCtx.getAppicationInfo().isWhisper() );
            addAppInfo.setRingtone( jasCtx.getAppicationInfo().isRingtone() );
            addAppInfo.setIsAgentGreeting( jasCtx.getAppicationInfo().isGreeting() );
            addAppInfo.setUrl( jasCtx.getAppicationInfo().getUrl() );
            addAppInfo.setUrlPresent( jasCtx.getAppicationInfo().hasUrl() );
            addAppInfo.setLocalFile( jasCtx.getAppicationInfo().getLocalFile() );
            addAppInfo.setWhisperPort( jasCtx.getAppicationInfo().getWhisperPort() );
            addAppInfo.setDummyPortPresent( jasCtx.getAppicationInfo().hasDummyPort() );
            addAppInfo.update();
            getContext().setIsWhisper( addAppInfo.isWhisper() );
            getContext().setIsHavingUrl( addAppInfo.isUrlPresent() );
            getContext().setIsHavingCustomRingtone( addAppInfo.isHavingCustomRingtone() );
            getContext().setWhisperUrl( addAppInfo.getUrl() );
            getContext().setUniqueId( getUniqueId() );
            getContext().setRemoteDisconnected( false );
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                ccLog.debug( "AppInfo:" + getContext().isWhisper() + "," + getContext().isHavingUrl() + "," + getContext().isHavingCustomRingtone()
                        + "," + getContext().getWhisperUrl() );
            }
            // Logged whenever app info is found, unlike the lines above that check the log level
            // first.
            ccLog.debug( uniqueId + "AppInfo:" + getAdditionalAppInfo().toString() );
            incrementCalltypeCounter( addAppInfo );// Update StatCounters
        } else
        {
            ccLog.debug( "Copying jasmin ICI fields to SIP Ctxt is unsuccessful." );
        }

    }

    public AdditionalAppInfo getAdditionalAppInfo()
    {
        return addAppInfo;
    }

    /**
     * Counts each call in exactly one bucket, in priority order: agent greeting, whisper,
     * ringtone, others. For example, a call flagged both whisper and ringtone counts only as
     * whisper.
     */
    private void incrementCalltypeCounter( AdditionalAppInfo info )
    {
        if( info.isAgentGreeting() )
        {
            CallStatistics.getInstance().incrementAg();
        } else if( info.isWhisper() )
        {
            CallStatistics.getInstance().incrementWhisper();
        } else if( info.isRingtone() )
        {
            CallStatistics.getInstance().incrementRingtone();
        } else
        {
            CallStatistics.getInstance().incrementOthers();
        }
    }

    /**
     * The milliseconds are truncated to whole seconds, so 2500 becomes 2 and anything under 1000
     * becomes 0. The timer is keyed by uniqueId and carries the app call listener. The armed flag
     * is set under timerState so stopGuardTimer knows to cancel it.
     */
    public void startGuardTimer( long timeoutValue )
    {
        int seconds = (int) ( timeoutValue / 1000L );
        guardTimerId = uniqueId;// setting guardTimerId to uniqueId
        synchronized( timerState )
        {
            tmrApi.startTimer( guardTimerId, seconds, this.getAppCallListener(), this.getUniqueId() );
            if( ccLog.isEnabled( DEBUG ) )
            {
                ccLog.debug( DEBUG, uniqueId + " TIMER: Guard timer started:" + seconds + "sec" );
            }
            isGuardTimerArmed = true;
        }
    }

    /**
     * Cancels only an armed timer. After setGuardTimerFired, or before any start, it only logs, so
     * an expired timer is never cancelled again.
     */
    public void stopGuardTimer()
    {
        synchronized( timerState )
        {
            if( !isGuardTimerArmed )
            {
                if( ccLog.isEnabled( XDEBUG2 ) )
                {
                    ccLog.debug( XDEBUG2, uniqueId + " TIMER: stopGuardTimer: Guard timer not running." );
                }
                return;
            }

            if( ccLog.isEnabled( DEBUG ) )
            {
                ccLog.debug( DEBUG, uniqueId + " TIMER: Cancelling guard timer id=" + guardTimerId );
            }
            tmrApi.cancelTimer( guardTimerId );
            isGuardTimerArmed = false;
        }
    }

    /**
     * Marks the guard timer as no longer running without cancelling it, so a later disconnecting()
     * does not try to cancel an id that already fired.
     */
    public void setGuardTimerFired()
    {
        synchronized( timerState )
        {
            isGuardTimerArmed = false;
            if( ccLog.isEnabled( XDEBUG2 ) )
            {
                ccLog.debug( XDEBUG2, uniqueId + " TIMER: setGuardTimerArmed: isGuardTimerArmed is " + isGuardTimerArmed );
            }
        }
    }

    /**
     * Stores the code through the superclass setReasoncode; getRejectReasoncode reads it back
     * through getRejectCausecode.
     */
    public void setRejectcode( int causecode )
    {
        this.setReasoncode( causecode );
        if( ccLog.isEnabled( XDEBUG2 ) )
        {
            ccLog.debug( XDEBUG2, uniqueId + " setting cause code  " + causecode );
        }

    }

    public int getRejectReasoncode()
    {
        if( ccLog.isEnabled( XDEBUG2 ) )
        {
            ccLog.debug( XDEBUG2, uniqueId + " Returning cause code  " + this.getRejectCausecode() );
        }
        return this.getRejectCausecode();
    }

    /**
     * Reads the inherited getAppData map, not the appData field set by attributed().
     */
    public Map<String, String> getApplicationData()
    {
        return this.getAppData();
    }

    /**
     * The service is created lazily, only for an event type that CCBConstants maps to 0, using the
     * local connection and the stored probe header, and creation also sets isCcb. Any other event
     * type returns the existing object, which stays null until such an event arrives. The method
     * is not synchronized.
     */
    public CcbService getCcbServiceObj(String eventType){
         int evt = CCBConstants.getEvent(eventType);
         
         if(0 == evt){
           if( null == ccbObj){
                ccbObj = new CcbService(ccLog,getUniqueId(),getRPConnection(),getCcbProbeheader());
                 setCcb( true);
            }else{
                if( ccLog.isEnabled( XDEBUG ) )
                    ccLog.debug( XDEBUG, getUniqueId() + " Handoff Object is already initialized " );
            }
           
         }
        return ccbObj;
    }

    /**
     * Returns the current service without creating one, unlike getCcbServiceObj.
     */
    public CcbService getCcbServiceObject()
    {
        return ccbObj;
    }


    public void setCcb( boolean isCcb )
    {
        this.isCcb = isCcb;
    }
    

    public boolean isCcb()
    {
        return isCcb;
    }


}
