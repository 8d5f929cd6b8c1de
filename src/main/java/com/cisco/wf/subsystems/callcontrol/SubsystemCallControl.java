/*
 * Runs the life cycle of call control subsystems: it brings up a Jasmin provider, keeps a map of
 * call control groups in step with SIP trigger and group configuration, and derives one subsystem
 * state from the groups and their routes. init registers the config and group listeners, blocks in
 * initProvider until JasminListener reports the provider in service, then queues the first refresh
 * and the timer, statistics and scheduler start-up on a single-threaded executor. Trigger and
 * group listener callbacks add, update, delete or reload groups under the subsystem lock, adjust
 * maxConcurrentSessions by the returned port deltas, and rerun calculateSubsystemState, whose
 * PartialStateCause text setState logs on each change.
 */
package com.cisco.wf.subsystems.callcontrol;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.cisco.call.CallControlChannel;
import com.cisco.call.CallControlGroup;
import com.cisco.call.CallControlGroupConfig;
import com.cisco.channel.Group;
import com.cisco.channel.GroupAdapter;
import com.cisco.channel.GroupConfig;
import com.cisco.channel.GroupEvent;
import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigListener;
import com.cisco.crs.sip.SIPCallControlGroupConfig;
import com.cisco.crs.sip.SIPProviderConfig;
import com.cisco.crs.sip.SIPTriggerConfig;
import com.cisco.dialog.RTPPort;
import com.cisco.jasmin.Provider;
import com.cisco.jasmin.ProviderListener;
import com.cisco.jasmin.ProviderManager;
import com.cisco.jasmin.ProviderUnavailableException;
import com.cisco.jasmin.events.ProviderInServiceEvent;
import com.cisco.jasmin.events.ProviderOutOfServiceEvent;
import com.cisco.jasmin.events.ProviderShutdownEvent;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSipImpl;
import com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSipIntf;
import com.cisco.wf.subsystems.callcontrol.stats.CallStatistics;
import com.cisco.wf.subsystems.callcontrol.timer.TimerManager;
import com.cisco.wf.subsystems.siprai.controller.SipRaiController;
import com.cisco.wf.subsystems.siprai.jobs.SystemInfoJob;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Superclass of all call control subsystems.
 */

public abstract class SubsystemCallControl extends WFGenericSubsystem implements LogLevels, LogRealTimeFailures,
        Mnemonics, LogCTIPortGroupFailures {
    /**
     * Delay and period in seconds for SystemInfoJob. initSystemInfoScheduler passes both with
     * TimeUnit.SECONDS, so the job first runs 10 seconds after it is scheduled and then every 15
     * seconds.
     */
    private static final long INITAIL_DELAY = 10;
    private static final long INTERVAL_PERIOD = 15;
    /**
     * Created by initSipRaiScheduler at the end of the queued init task. It stays null if that
     * constructor throws ConfigException or init never reaches that step, and
     * shutDowntheSipRaiScheduler checks for that null.
     */
    private SipRaiController sipRaiController = null;
    /**
     * One-thread scheduled pool for SystemInfoJob. It is null until the queued init task runs, so
     * shutDownTheSystemInfoScheduler has to accept null.
     */
    private ScheduledExecutorService systemInfoExecutorService = null;

    /*
     * Maps the system RTP payload type to the media codec type.
     */
    private static int getMediaCodec() {
        // Only the first entry of the RTP payload array decides the result: payload 2 gives 8,
        // payloads 11 and 12 both give 18, and any other value leaves 0. The three cases are
        // disjoint, so no later if overrides an earlier one.
        int systemPayload = getSystemPayload();
        int mediaCodec = 0;
        if (systemPayload == 2) {
            mediaCodec = 8;
        }
        if (systemPayload == 11) {
            mediaCodec = 18;
        }
        if (systemPayload == 12) {
            mediaCodec = 18;
        }

        return mediaCodec;
    }

    private static int getSystemPayload() {
        // Reads element 0 of the array from RTPPort.getRTPPayload(). An empty array would throw
        // ArrayIndexOutOfBoundsException, and the static initializer calls this at class load.
        return RTPPort.getRTPPayload()[0];
    }

    /**
     * Counter for deadlocks
     */
    int                         deadlocks             = 0;
    /**
     * Set from getProviderName only after initProvider has returned true in init. Until then it
     * stays null.
     */
    private String              providerName          = null;

    /** single-threaded executor for provider and initialization tasks **/
    private static Executor     executor              = null;

    // Logging.
    protected Log               ccLog                 = null;

    /**
     * Jasmin Call Control Providers
     */
    protected Set               providers             = new HashSet(10);

    /**
     * All groups in a call control subsystem stored by its id
     */
    private final Map           groups                = Collections.synchronizedMap(new HashMap(36));

    /**
     * How many triggers in total
     */
    private int                 numTriggers           = 0;

    /**
     * Recovery thread
     */
    protected RecoveryThread    recoveryThread        = null;

    /**
     * number of concurrently handle sessions
     */
    private int                 maxConcurrentSessions;

    /**
     * Whether the subsystem has been started or not
     */
    private boolean             subsystemStarted      = false;

    /**
     * Timer manager
     */
    private static final int    DEFAULT_TICK          = 100;
    /**
     * TimerManager singleton obtained in startTimerLib and started with tick value 100. It is null
     * until the queued init task reaches that step.
     */
    private TimerManager        timerMgr              = null;
    /**
     * GuardTimerLogger handed to the timer manager at start-up. It wraps ccLog, so it can only be
     * built after initTracing.
     */
    private GuardTimerLogger    tmrLogger;

    /**
     * Causes for partial subsystem states
     */
    private final PartialStateCause partialStateCause     = new PartialStateCause();
    /**
     * Set by calculateSubsystemState when the cause code or its rendered text differs from the
     * previous calculation. setState logs a transition when either the numeric state changed or
     * this flag is true.
     */
    private boolean             partialStateCauseChanged = false;

    /**
     * Runtime tunables shared by every subsystem instance. readLocalProperties overwrites each one
     * from its key or, when the key is absent, from the matching DEFAULT_ constant, so these
     * initial values only hold until that method runs with a properties file present. For example,
     * transferTimeout starts at 30000 but becomes 6000 when the file lacks its key.
     */
    public static boolean       useBlindTransfer      = false;
    public static float         callDeadlockRatio     = 0.75F;
    public static int           callDeadlockDelay     = 30000;
    public static int           callAcceptDelay       = 10000;
    public static int           channelRecoveryPeriod = 600000;
    public static long          mediaActiveTimeout    = 3000L;
    public static long          mediaInactiveTimeout  = 3000L;
    public static long          transferTimeout         = 30000L;
    public static long                           icdTransferTimeout         = 12000L;
    public static long                           contactSessionTimeout         = 180000L;
    public static int           triggerTimeout       = 5000;
    public static int           transferConferenceCompleteTimeout = 5000;
    public static int           callFinalStateTimeout = 5000;
    public static int           recoverWaitForDroppedEventTimeout = 5000;
    /**
     * mediaCodecType and rtpCodecType are replaced from the system RTP payload, first by the
     * static initializer and again in readLocalProperties, not from a property value.
     */
    public static int           mediaCodecType        = 0;
    public static int           dtmfPayload           = 101;
    public static int           mediaPacketSize       = 20;
    public static int           rtpCodecType          = 4;
    /**
     * Milliseconds that initProvider and getCallControlProvider sleep between provider attempts.
     * getCallControlProvider also adds each sleep to a running sum and logs GET_NEW_PROVIDER once
     * that sum reaches callControlProviderLogTimeout.
     */
    public static int           callControlProviderTimeout          = 10000;
    public static int           callControlProviderLogTimeout          = 120000;
    /**
     * Read by init to decide whether to start the channel recovery thread.
     */
    public static boolean           channelRecoveryFlag          = true;
    
    /**
     * Each DEFAULT_ constant is the fallback readLocalProperties uses when its companion _KEY
     * property is missing from the file. The KEY strings are the exact property names looked up.
     */
    protected static final boolean DEFAULT_USE_BLIND_TRANSFER         = false;
    protected static final String  USE_BLIND_TRANSFER_KEY             =
                                                                          "com.cisco.wf.subsystems.callcontrol.UseBlindTransfer";

    public static final float      DEFAULT_CALL_DEADLOCK_RATIO        = 0.75F;
    protected static final String  CALL_DEADLOCK_RATIO_KEY     =
                                                           "com.cisco.wf.subsystems.callcontrol.CallDeadlockRatio";

    public static final int   DEFAULT_CALL_DEADLOCK_DELAY        = 30 * 1000;
    protected static final String   CALL_DEADLOCK_DELAY_KEY     =
                                                            "com.cisco.wf.subsystems.callcontrol.CallDeadlockDelay";

    public static final int   DEFAULT_CALL_ACCEPT_DELAY          = 10 * 1000;
    protected static final String   CALL_ACCEPT_DELAY_KEY      =
                                                           "com.cisco.wf.subsystems.callcontrol.CallAcceptDelay";

    /**
     * 10 * 60 * 1000 = 600000, the period that initRecovery hands to RecoveryThread when the file
     * does not override it.
     */
    public static final int   DEFAULT_CHANNEL_RECOVERY_PERIOD    = 10 * 60 * 1000;
    protected static final String   CHANNEL_RECOVERY_PERIOD_KEY    =
                                                                 "com.cisco.wf.subsystems.callcontrol.ChannelRecoveryPeriod";

    public static final long  DEFAULT_MEDIA_ACTIVE_TIMEOUT       = 3 * 1000;
    protected static final String   MEDIA_ACTIVE_TIMEOUT_KEY     =
                                                                     "com.cisco.wf.subsystems.callcontrol.MediaActiveTimeout";

    public static final long  DEFAULT_MEDIA_INACTIVE_TIMEOUT     = 3 * 1000;
    protected static final String   MEDIA_INACTIVE_TIMEOUT_KEY   =
                                                                     "com.cisco.wf.subsystems.callcontrol.MediaInactiveTimeout";

    /**
     * 6 * 1000 = 6000. This differs from the 30000 initializer of transferTimeout, so after
     * readLocalProperties loads a file without this key the field becomes 6000.
     */
    public static final long  DEFAULT_TRANSFER_TIMEOUT          = 6 * 1000;
    protected static final String   TRANSFER_TIMEOUT_KEY         =
                                                                     "com.cisco.wf.subsystems.callcontrol.TransferTimeout";

    public static final long  DEFAULT_ICD_TRANSFER_TIMEOUT          = 12 * 1000;
    protected static final String   ICD_TRANSFER_TIMEOUT_KEY         =
                                                                     "com.cisco.wf.subsystems.callcontrol.ICDTransferTimeout";


    public static final int   DEFAULT_TRIGGER_TIMEOUT            = 5 * 1000;
    protected static final String   TRIGGER_TIMEOUT_KEY          =
                                                                      "com.cisco.wf.subsystems.callcontrol.DefaultTriggerTimeout";

    public static final long  DEFAULT_CONTACT_SESSION_TIMEOUT    = 3 * 60 * 1000;
    protected static final String   CONTACT_SESSION_TIMEOUT_KEY =
                                                                      "com.cisco.wf.subsystems.callcontrol.ContactSessionTimeout";

    public static final int   DEFAULT_TRANSFER_CONFERENCE_COMPLETE_TIMEOUT = 5 * 1000;
    protected static final String   TRANSFER_CONFERENCE_COMPLETE_TIMEOUT_KEY =
                                                                                 "com.cisco.wf.subsystems.callcontrol.transferOrConferenceCompleteTimeout";

    public static final int   DEFAULT_CALL_FINAL_STATE_TIMEOUT   = 5 * 1000;
    protected static final String   CALL_FINAL_STATE_TIMEOUT_KEY =
                                                                      "com.cisco.wf.subsystems.callcontrol.callFinalStateTimeout";

    public static final int   DEFAULT_RECOVER_WAIT_FOR_DROPPED_EVENT_TIMEOUT   = 5 * 1000;

    protected static final String   RECOVER_WAIT_FOR_DROPPED_EVENT_TIMEOUT_KEY =
                                                                                   "com.cisco.wf.subsystems.callcontrol.RecoverWaitForDroppedEventTimeout";

    public static final int   DEFAULT_MEDIA_CODEC_TYPE           = 0;
    protected static final String   MEDIA_CODEC_TYPE_KEY         = "com.cisco.wf.subsystems.callcontrol.MediaCodec";

    public static final int   DEFAULT_MEDIA_PACKET_SIZE          = 20;
    protected static final String   MEDIA_PACKET_SIZE_KEY        =
                                                                     "com.cisco.wf.subsystems.callcontrol.MediaPacketSize";

    public static final int   DEFAULT_RTP_CODEC_TYPE             = 4;
    protected static final String   RTP_CODEC_TYPE_KEY           =
                                                                     "com.cisco.wf.subsystems.callcontrol.RTPCodec";

    public static final int   DEFAULT_CALL_CONTROL_PROVIDER_TIMEOUT             = 10 * 1000; //10 secs
    protected static final String   CALL_CONTROL_PROVIDER_TIMEOUT_KEY           =
                                                                     "com.cisco.wf.subsystems.callcontrol.CallControlProviderTimeout";

    public static final int   DEFAULT_CALL_CONTROL_PROVIDER_LOG_TIMEOUT             = 120 * 1000; //120 secs
    protected static final String   CALL_CONTROL_PROVIDER_LOG_TIMEOUT_KEY           =
                                                                     "com.cisco.wf.subsystems.callcontrol.CallControlProviderLogTimeout";

    /**
     * Fallback for channelRecoveryFlag. When the key is present, Boolean.valueOf yields true only
     * for the text true in any case, so any other value turns recovery off.
     */
    public static final boolean   DEFAULT_CHANNEL_RECOVERY_FLAG             = true;
    protected static final String   CHANNEL_RECOVERY_FLAG_KEY           =
                                                                     "com.cisco.wf.subsystems.callcontrol.ChannelRecoveryFlag";
    
    /**
     * Causes for partial subsystem states
     * 
     */
    static class PartialStateCause {
        /**
         * Each single-bit constant names one cause and owns the detail slot at its bit position:
         * 0x1 uses slot 0, 0x2 slot 1, 0x4 slot 2, 0x8 slot 3, 0x10 slot 4 and 0x20 slot 5.
         */
        static final int    NONE                   = 0x0;
        static final int    SOME_ROUTES_OOS        = 0x1;
        static final int    SOME_PORTS_OOS         = 0x2;
        static final int    GROUP_PARTLY_INITIALIZED        = 0x4;
        static final int    TRIGGER_PARTLY_INITIALIZED      = 0x8;
        /**
         * APP_INVALID is the union of the four low bits. toString reports it only when all four
         * are set, and toDetailArrayIndex sends its details to slot 3, the same slot as
         * TRIGGER_PARTLY_INITIALIZED.
         */
        static final int    APP_INVALID            = 0x8 | 0x4 | 0x2 | 0x1;
        static final int    GROUPS_NOT_AVAILABLE   = 0x10;
        static final int    DEADLOCK_DETECTED      = 0x20;

        /**
         * Size of causeDetails. Seven slots cover bit positions 0 through 6, and
         * toDetailArrayIndex rejects any higher position.
         */
        static final int    NUM_CAUSE_CODES        = 7;

        /**
         * Bit mask of the active causes. setCauseCode ORs new bits into it unless it is called
         * with exclusive set.
         */
        private int         partialCause;
        /**
         * One accumulated detail string per bit position, joined with commas. A slot is null when
         * nothing has been recorded for it.
         */
        private String[]    causeDetails;

        /**
         * Simple Constructor
         */
        protected PartialStateCause() {
            // create storage for one detail string per cause code
            causeDetails = new String[NUM_CAUSE_CODES];
            // initialize internal variables
            reset();
        }

        /**
         * Constructor
         */
        protected PartialStateCause(int psCause) {
            // Unlike the no-argument constructor, this one keeps the given mask instead of
            // resetting it. The detail slots start null either way because the array is new.
            partialCause = psCause;
            causeDetails = new String[NUM_CAUSE_CODES];
        }

        /**
         * Method to map the psCause bit fields to an index into the details string array.
         * 
         * @param psCause 32-bit unsigned integer with exactly one bit set
         * @return int index into the array of detail strings, or -1.
         */
        private int toDetailArrayIndex(int psCause) {
            // Finds the position of the highest set bit by shifting right until the value reaches
            // zero; the unsigned shift lets a negative input reach zero too. Example: 0x10 becomes
            // 0x8, 0x4, 0x2, 0x1, then 0 on the fifth shift, when i is 4, so bitPos is 4.
            int intVal = psCause;
            int bitPos = 0;

            // NONE has no bit set, so it has no slot.
            if (intVal == NONE) {
                return -1;
            }

            for (int i = 0;; ++i) {
                if ((intVal >>>= 1) == 0) {
                    bitPos = i;
                    break;
                }
            }

            // A bit at position 7 or higher, such as 0x80, falls outside causeDetails and yields
            // -1.
            if (bitPos >= NUM_CAUSE_CODES) {
                return -1;
            }

            return bitPos;
        }

        /**
         * Reset this object. This method is not thread-safe.
         * 
         */
        final void reset() {
            // clear the cause code
            setCauseCode(NONE, true);
            // clear all diagnostic strings
            for (int i = 0; i < causeDetails.length; ++i) {
                causeDetails[i] = null;
            }
        }

        /**
         * Method to set cause code for partial state of the subsystem.
         * 
         * @param psCause - bit mask, one or more causes of partiality, or NONE.
         * @param exclusive - if true, unsets all other causes; else simply add to causes.
         */
        final void setCauseCode(int psCause, boolean exclusive) {
            // Exclusive mode replaces the whole mask; reset uses it to clear the mask and setState
            // uses it to force the all-OOS causes. Otherwise bits only accumulate until the next
            // reset.
            if (exclusive) {
                partialCause = psCause;
            } else {
                partialCause |= psCause;
            }
        }

        /**
         * Method to set cause string for partial state of the subsystem. One of the constants above.
         * 
         * @param psCause int constant corresponding to one of the causes of partial states.
         * @param details String detailing the nature of the partial state.
         */
        final void setCauseDetail(int psCause, String details) {
            // A multi-bit argument lands in the slot of its highest bit. NONE and out-of-range
            // bits are dropped without any error.
            int index = toDetailArrayIndex(psCause);
            if (index == -1) {
                return;
            }

            // if there are existing details, add the new ones to them
            if (causeDetails[index] == null) {
                causeDetails[index] = details;
            } else {
                // Repeated details are joined with a comma and space, so route r1 followed by
                // route r2 gives r1, r2. Only reset clears a slot.
                causeDetails[index] = causeDetails[index].concat(", " + details);
            }
        }

        /**
         * Method to get cause code for partial state of the subsystem
         * 
         * @return int - bit mask, one or more causes of partiality, or NONE
         */
        final int getCauseCode() {
            return partialCause;
        }

        /**
         * Method to get textual details of the underlying partial causes of this object.
         * 
         * @return String - Textual details of the underlying partial causes of this object.
         */
		public String toString() {
			// Builds the text from fixed phrases in bit order. Each phrase is followed by a dash
			// and the slot's detail when that slot has one.
			StringBuffer cause = new StringBuffer(20);
			cause.append("");
			boolean first = true;
			int index = 0;

			// NONE yields an empty string, which is what gets logged when no cause is set.
			if (partialCause == NONE) {
				return cause.toString();
			}

			// check in case the causeDetails array is stale
			if (causeDetails != null && causeDetails.length < NUM_CAUSE_CODES) {
				causeDetails = null;
			}

			if ((partialCause & SOME_ROUTES_OOS) == SOME_ROUTES_OOS) {
				cause.append("A number of triggers are OOS");
				first = false;
				index = toDetailArrayIndex(SOME_ROUTES_OOS);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}
			// The separator before this section is a bare semicolon, while the later sections use
			// a semicolon and a space. After setState's INITIALIZING-to-OUT_OF_SERVICE override
			// the text reads A number of triggers are OOS - all triggers;A number of Call Control
			// Channels are OOS - all channels.
			if ((partialCause & SOME_PORTS_OOS) == SOME_PORTS_OOS) {
				if (!first) {
					cause.append(';');
				} else {
					first = false;
				}
				cause.append("A number of Call Control Channels are OOS");
				index = toDetailArrayIndex(SOME_PORTS_OOS);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			if ((partialCause & GROUP_PARTLY_INITIALIZED) == GROUP_PARTLY_INITIALIZED) {
				if (!first) {
					cause.append("; ");
				} else {
					first = false;
				}

				cause.append("Some group can only be initialized partly");
				index = toDetailArrayIndex(GROUP_PARTLY_INITIALIZED);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			if ((partialCause & TRIGGER_PARTLY_INITIALIZED) == TRIGGER_PARTLY_INITIALIZED) {
				if (!first) {
					cause.append("; ");
				} else {
					first = false;
				}

				cause.append("Some trigger can only be initialized partly");
				index = toDetailArrayIndex(TRIGGER_PARTLY_INITIALIZED);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			// Requires all four low bits. Setting only SOME_ROUTES_OOS never prints this section,
			// while setting APP_INVALID also turns on all four sections above it.
			if ((partialCause & APP_INVALID) == APP_INVALID) {
				if (!first) {
					cause.append("; ");
				} else {
					first = false;
				}

				cause.append("App in the trigger is invalid");
				index = toDetailArrayIndex(APP_INVALID);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			if ((partialCause & GROUPS_NOT_AVAILABLE) == GROUPS_NOT_AVAILABLE) {
				if (!first) {
					cause.append("; ");
				} else {
					first = false;
				}

				cause.append("Some group in the trigger is not yet available");
				index = toDetailArrayIndex(GROUPS_NOT_AVAILABLE);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			// The deadlock section is joined with a semicolon followed by the word and. Because it
			// is the last section, it does not update first.
			if ((partialCause & DEADLOCK_DETECTED) == DEADLOCK_DETECTED) {
				if (!first) {
					cause.append("; and ");
				}

				cause.append("A number of deadlock was detected");
				index = toDetailArrayIndex(DEADLOCK_DETECTED);
				if (causeDetails != null && index != -1
						&& causeDetails[index] != null) {
					cause.append(" - ").append(causeDetails[index]);
				}
			}

			return cause.toString();
		}
    }

    /**
     * Refresh all Call Control groups. If a previous group does not exist in the directory, it will be deleted. If it is a
     * new group (does not exist before), it will be added to the subsystem.
     */
	private synchronized void refreshAll() {
		// Reloads every group against one provider: the first element returned by the providers
		// set iterator.
		this.ccLog.log("SS_REFRESH");

		Iterator i = this.providers.iterator();
		// With no provider stored yet, for example when a trigger event arrives while initProvider
		// is still waiting, nothing is refreshed and the state is left as it is.
		if (!i.hasNext()) {
			this.ccLog.log("REFRESH_ALL_FAILED", new Object[] { "No SIP provider stored in SIP subsystem" });
			return;
		}
		Provider provider = (Provider) i.next();
		// The method is already synchronized on this object, so this re-entrant block adds no
		// further exclusion.
		synchronized (this) {
			try {
				// refresh returns the net change in port count, so the running total is adjusted
				// rather than recomputed. On any failure the total is rebuilt by counting the
				// ports of the groups now in the map.
				this.maxConcurrentSessions += refresh(provider);
			} catch (WFSubsystemException e) {
				this.maxConcurrentSessions = getTotalPorts();
				this.ccLog.log("REFRESH_ALL_FAILED", new Object[] { e });
			} catch (Exception e) {
				this.maxConcurrentSessions = getTotalPorts();
				this.ccLog.log("REFRESH_ALL_FAILED", new Object[] { e });
			} finally {
				if (this.ccLog.isEnabled(LogLevels.DEBUG)) {
					this.ccLog.debug("Number of CTI ports = "
							+ this.maxConcurrentSessions);
				}

				// The state is recomputed even after a failed refresh, but not while shutting down
				// or shut down, so a late event cannot move the subsystem out of those states.
				int subState = getState();
				if ((subState != SubsystemState.SHUTTING_DOWN)
						&& (subState != SubsystemState.SHUTDOWN)) {
					setState(getSubsystemState());
				}
			}
		}
	}

	
	/**
	 * Pushes a ringing setting to every stored provider. Only the text true, in any case, enables
	 * ringing; any other non-null text disables it, and null returns false without touching any
	 * provider. Each provider call is made under the subsystem lock, so it waits for any refresh
	 * in progress.
	 */
	public boolean refreshRingingFlag(String sRinging) {
		if(null == sRinging)
			return false;
		boolean bRinging = false;
		if(sRinging.equalsIgnoreCase("true")) bRinging = true;
		else bRinging = false;
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug( " refreshRingingFlag Ringing flag is :"
					+ bRinging);
		}
		Iterator providerIter = providers.iterator();
		while(true == providerIter.hasNext()) {
			Provider provider = (Provider) providerIter.next();
			synchronized ( this ) {
				provider.setRingingEnabled(bRinging);
			}
		}
		return true;
	}
	
    /**
     * Refresh one SIP trigger. If the SIP trigger does not exist in the directory, we just return false.
     * Otherwise, we return true.
     */
    public boolean refreshTrigger(String routeAddr) {
        // An address that no group routes yet is treated as a new trigger and gets a full refresh,
        // which can create its group. That path returns true whether or not the refresh succeeds.
        Route route = getRoute(routeAddr);

        if (route == null){
            // a new trigger request
            refreshAll();
            return true;
        }

        Iterator providerIter = providers.iterator();
        if (!providerIter.hasNext()) {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug("No provider stored in " + getInfo());
            }
            return false;
        }

        // As in refreshAll, only the first provider from the set is used.
        Provider provider = (Provider) providerIter.next();
        synchronized (this) {
            try {
                if (ccLog.isEnabled(XDEBUG))
                    ccLog.debug(XDEBUG, "refreshing Trigger " + routeAddr);
                // A trigger missing from configuration returns false. The finally block still
                // recomputes the state.
                SIPTriggerConfig trigger = SIPTriggerConfig.getSIPTrigger(routeAddr);

                if (trigger == null) {
                    return false;
                }

		/**
		 * Get the groups from the route. (and then)
		 * Refresh all the call control groups associated with this Route.
		 */
                Group[] oldGroups = route.getGroups();

                // First every GenericCallControlGroup currently attached to the route is
                // refreshed, re-reading its config by id, so each attached group picks up its
                // current configuration. Groups of other types are skipped.
                for (int i = 0; i < oldGroups.length; i++) {
            if ( oldGroups[i] instanceof  GenericCallControlGroup ) {

		CallControlGroupConfig callControlGroup = SIPCallControlGroupConfig.getCallControlGroup(oldGroups[i].getId());
		if (ccLog.isEnabled(XDEBUG))
			ccLog.debug(XDEBUG,"refreshing TPG " + oldGroups[i].getChannelClass() + " id = " + oldGroups[i].getId());
		((GenericCallControlGroup)oldGroups[i]).refresh(provider,(GroupConfig) callControlGroup);
            }
                }

                // Then the group the trigger now names is refreshed, looked up by
                // CallControlChannel class and id. If that group is not a GenericCallControlGroup
                // or its config is missing, the method returns false after the attached groups
                // were already refreshed.
                int newGroupId = trigger.getControlGroupId();
                CallControlGroupConfig callControlGroup = SIPCallControlGroupConfig.getCallControlGroup(newGroupId);

                Group	newGroup = Group.getGroup(CallControlChannel.class,newGroupId);

            if ( newGroup instanceof  GenericCallControlGroup && callControlGroup!= null) {


		if (ccLog.isEnabled(XDEBUG))
			ccLog.debug(XDEBUG,"refreshing TPG " + CallControlChannel.class + " id = " +newGroupId);
		((GenericCallControlGroup)newGroup).refresh(provider,(GroupConfig) callControlGroup);
	    } else {
                return false;
                }
                return true;
            } catch (Exception e) {
                // Any failure in either refresh is logged and reported as false.
                ccLog.log("REFRESH_TRIGGER_FAILED", new Object[] { routeAddr, e });
                return false;
            } finally {
                // Runs on every exit from the try block, including the early true and false
                // returns.
                int subState = getState();
                if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN)) {
                    setState(getSubsystemState());
                }
            }
        }
    }
    
	/**
	 * SIP Provider config listener
	 */
    ConfigListener	sipProviderConfigListener = new ConfigListener() {
	    /**
	     * This updates the Group listening to config changes.
	     */
	    public void configCreated(ConfigEvent event) {
	    	// Creation, refresh-all and deletion of provider config are only traced.
	    	if (ccLog.isEnabled(XDEBUG3)) {
	    		ccLog.debug(XDEBUG, "SIP provider config listener received configCreated");
		    }
	    }
	    public void configModified(ConfigEvent event) {
	    	// Traces the new value at DEBUG, then handles the event exactly as configRefresh does.
	    	// A config read failure here only skips the trace.
	    	SIPProviderConfig sipConfig = null;
	    	if ( ccLog.isEnabled(DEBUG) ) { 
		    	try {
		    		Object obj =  event.getConfig();
		    		if (obj instanceof SIPProviderConfig) {
		    			sipConfig =(SIPProviderConfig)obj;
		    			ccLog.debug("SIP ProviderConfig Ringing Flag is "+sipConfig.getSessionRegID());
		    	    } else	{
	    	            if (ccLog.isEnabled(XDEBUG3)) {
	    	    	        ccLog.debug(XDEBUG3, "SIP trigger config listener received OUTBOUND config modified event... ignoring");
	    	    	    }
	    	        }
		    	} catch (ConfigException e) {
		    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
		    	} catch (IOException e) {
		    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
		    	} catch (ClassNotFoundException e) {
		    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
		    	}
	    	}
	    	configRefresh(event);
	
	    }
	    public void configRefreshAll(ConfigEvent event)	{
	    	if (ccLog.isEnabled(XDEBUG3)) {
	    		ccLog.debug(XDEBUG, "SIP provider config listener received configRefreshAll");
	    	}
	    }
	    public void configRefresh(ConfigEvent event) {
	    	SIPProviderConfig sipConfigProvider = null;
	    	try {
	    		// The value from getSessionRegID is passed to refreshRingingFlag as the ringing
	    		// text, so every provider is enabled only when it reads true. Events that carry
	    		// another config type are ignored.
	    		Object obj =  event.getConfig();
	    		if (obj instanceof SIPProviderConfig) {
	    			sipConfigProvider =(SIPProviderConfig)obj;
	    			if (ccLog.isEnabled(XDEBUG3)) {
	    				ccLog.debug("Ringing flag is :"+sipConfigProvider.getSessionRegID());
	    			}
	    			refreshRingingFlag(sipConfigProvider.getSessionRegID());

	    		} else {
	    	        if (ccLog.isEnabled(XDEBUG)) {
	    	    	    ccLog.debug(XDEBUG3, "SIP provider config listener received OUTBOUND config event... ignoring");
	    	        }
    	        }
	    	} catch (ConfigException e) {
	    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
	    	} catch (IOException e) {
	    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
	    	} catch (ClassNotFoundException e) {
	    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
	    	}
	    }	
	    public void configDeleted(ConfigEvent event) {
	    	if (ccLog.isEnabled(XDEBUG3)) {
	    		ccLog.debug(XDEBUG, "SIP provider config listener received configDeleted");
	    	}
	    }
    };
    
    /**
     * SIP Trigger config listener
     */
    ConfigListener	sipTriggerConfigListener = new ConfigListener() {
	    /**
	     * This updates the Group listening to config changes.
	     */
	    public void configCreated(ConfigEvent event) {
	    	// A new trigger may need a group that does not exist yet, so creation is handled by a
	    	// full refresh through configRefreshAll. The block before that call only traces the
	    	// DN.
	    	SIPTriggerConfig sipConfig = null;
	    	if ( ccLog.isEnabled(DEBUG) ) { 
		    	try {
		    		Object obj =  event.getConfig();
		    		if (obj instanceof SIPTriggerConfig) {
		    			sipConfig =(SIPTriggerConfig)obj;
		    			if (sipConfig!=null) {
		    				ccLog.debug("A SIP TriggerConfig is added, DN:"+sipConfig.getDN());
		    			} else {
		    				ccLog.debug("configCreated: found SIPTriggerConfig to NULL");
		    			}
		    	    } else	{
	    	            if (ccLog.isEnabled(XDEBUG3)) {
	    	    	        ccLog.debug(XDEBUG3, "SIP trigger config listener received OUTBOUND config created event... ignoring");
	    	    	    }
	    	        }
		    	} catch (Exception e) {
		    		ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
		    	} 
	    	}
	    	configRefreshAll(event);
	    }
	
	    public void configModified(ConfigEvent event) {
	    	// Modification refreshes just the changed trigger through configRefresh after the
	    	// optional trace.
	    	SIPTriggerConfig sipConfig = null;
	    	if (ccLog.isEnabled(DEBUG)) { 
	    		try {
	    			Object obj =  event.getConfig();
	    			if (obj instanceof SIPTriggerConfig) {
	    				sipConfig =(SIPTriggerConfig)obj;
	    				if (sipConfig!=null) {
	    					ccLog.debug("A SIP TriggerConfig is modified, DN:"+sipConfig.getDN());
	    				} else {
	    					ccLog.debug("configModified: found SIPTriggerConfig to NULL");
	    				}
		    		} else {
	    	            if (ccLog.isEnabled(XDEBUG3)) {
	    	    	        ccLog.debug(XDEBUG3, "SIP trigger config listener received OUTBOUND config modified event... ignoring");
	    	    	    }
	    	        }
	    		} catch (Exception e) {
	    			ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
	    		}
	    	}
	    	configRefresh(event);
	    }
	
	    public void configRefreshAll(ConfigEvent event)	{
	        // Refresh-all events reload every group against the first provider.
	        refreshAll();
	    }

	public void configRefresh(ConfigEvent event) {
		// routeAddr stays an empty string when the event does not carry a SIPTriggerConfig.
		// refreshTrigger is still called with that string and looks it up like any other address.
		String routeAddr = "";
		SIPTriggerConfig sipConfig = null;
		try {
			Object obj = event.getConfig();
			if (obj instanceof SIPTriggerConfig) {
				sipConfig =(SIPTriggerConfig)obj;
				if(sipConfig!=null) {
					if (ccLog.isEnabled(DEBUG)) {
						ccLog.debug("A TriggerConfig is refreshed, DN:"
								+ sipConfig.getDN());
					}
					routeAddr = sipConfig.getDN();
				} else {
					if (ccLog.isEnabled(DEBUG)) {
						ccLog.debug("configRefresh: found SIPTriggerConfig to NULL");
					}
				}
			} else {
				if (ccLog.isEnabled(XDEBUG)) {
					ccLog.debug(XDEBUG3,
							"SIP trigger config listener received OUTBOUND config event... ignoring");
				}
			}
		} catch (Exception e) {
			// A config read failure abandons the event without any refresh.
			ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
			return;
		}
		refreshTrigger(routeAddr);
	}
	
	public void configDeleted(ConfigEvent event) {
		if (ccLog.isEnabled(DEBUG)) {
 			try {
				// The deleted config object is not read. The DN and type come from the header
				// fields misc.1 and type and are used only for the trace. Deletion always falls
				// through to a full refresh, which removes groups no longer configured.
				String DNconfig =  (String)event.getHeader().getObject("misc.1");
				String typeConfig =  (String)event.getHeader().getObject("type");
				if ( "Cisco SIP Trigger".equals(typeConfig) ) {
					if (DNconfig!=null) {
						ccLog.debug("A SIP TriggerConfig is deleted, DN:"+DNconfig);
					} else {
						ccLog.debug("configDeleted: found SIPTriggerConfig to NULL");
					}
				} else {
					if (ccLog.isEnabled(XDEBUG3)) {
	    	    	        ccLog.debug(XDEBUG3, "SIP trigger config listener received OUTBOUND config event... ignoring");
	    	    	    }
				}
     		} catch (Exception e) {
				ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
			}
		}
		configRefreshAll(event);
    }
    };

    /**
     * Config listener for Call Control group
     */
    ConfigListener	groupConfigListener = new ConfigListener() {
	    /**
	     * This updates the Group listening to config changes.
	     */
	public void configCreated(ConfigEvent event) {
		// Each group callback reads the GroupConfig from the event, rejects a missing config or a
		// negative id, takes the first stored provider, and under the subsystem lock applies the
		// change and adjusts maxConcurrentSessions by the returned port delta.
		GroupConfig data = null;
		try {
			// Read failures are only debug-logged here. data then stays null and is reported below
			// as GROUP_CONFIG_DATA_ERROR.
			data = (GroupConfig) event.getConfig();
		} catch (ConfigException e1) {
			ccLog.debug(e1.getMessage(),e1);
		} catch (IOException e1) {
			ccLog.debug(e1.getMessage(),e1);
		} catch (ClassNotFoundException e1) {
			ccLog.debug(e1.getMessage(),e1);
		}
		if (data == null) {
			ccLog.log("GROUP_CONFIG_DATA_ERROR", new Object[] { event });
			return;
		}

		int id = data.getId();

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("GroupConfig added a Call Control Group, ID:" + id);

		if (id < 0) {
			ccLog.log("CALL_CTRL_GROUP_FAILURE", new Object[] { null, new Integer(id), SIPSS_ADD_FAILURE,
					"id is invalid", null });
			return;
		}

		Iterator i = providers.iterator();
		if (!i.hasNext()) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("No provider stored in " + getInfo());
			return;
		}
		Provider provider = (Provider) i.next();
		
		synchronized (SubsystemCallControl.this) {
			try {
				// addCallControlGroup refreshes the group instead when it already exists with the
				// same type, and returns the port delta. Example: 40 sessions plus a new 8-port
				// group gives 48. After a WFSubsystemException the total is recounted from the
				// map; other runtime exceptions propagate once the finally block has run.
				maxConcurrentSessions += addCallControlGroup(id, provider);
			} catch (WFSubsystemException e) {
				maxConcurrentSessions = getTotalPorts();
				ccLog.log("CALL_CTRL_GROUP_FAILURE", new Object[] { null, new Integer(id), SIPSS_ADD_FAILURE,
						"id is invalid", e });
			} finally {
				if (ccLog.isEnabled(DEBUG))
					ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);

				int subState = getState();
				if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN))
					setState(getSubsystemState());
			}
		}
	}

	public void configModified(ConfigEvent event) {
		GroupConfig data = null;
		try {
			data = (GroupConfig) event.getConfig();
		} catch (Exception e) {
			ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
			return;
		}
		if (data == null) {
			ccLog.log("GROUP_CONFIG_DATA_ERROR", new Object[] { event });
			return;
		}
		
		int id = data.getId();

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("GroupConfig modified a Call Control Group, ID:" + id);

		if (id < 0) {
			ccLog.log("REFRESH_CALL_CTRL_GROUP_FAILED", new Object[] { null, new Integer(id), null });
			return;
		}

		Iterator i = providers.iterator();
		if (!i.hasNext()) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("No provider stored in " + getInfo());
			return;
		}
		Provider provider = (Provider) i.next();
		
		synchronized (SubsystemCallControl.this) {
			try {
				// Old and new id are the same here, so updateCallControlGroup never re-keys. It
				// adds the group if unknown, recreates it if its type changed, or refreshes it in
				// place.
				maxConcurrentSessions += updateCallControlGroup(id, id, provider);
			} catch (WFSubsystemException e) {
				maxConcurrentSessions = getTotalPorts();
				ccLog.log("REFRESH_CALL_CTRL_GROUP_FAILED", new Object[] { null, new Integer(id), e });
			} finally {
				if (ccLog.isEnabled(DEBUG))
					ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);

				int subState = getState();
				if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN))
					setState(getSubsystemState());
			}
		}
	}

	public void configDeleted(ConfigEvent event) {
		GroupConfig data = null;
		try {
			data = (GroupConfig) event.getConfig();
		} catch (Exception e) {
			ccLog.log("CONFIG_EVENT_ERROR", new Object[] { event, e });
			return;
		}

		if (data == null) {
			ccLog.log("GROUP_CONFIG_DATA_ERROR", new Object[] { event });
			return;
		}
		int id = data.getId();

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("GroupConfig removed a Call Control Group, ID:" + id);

		if (id < 0) {
			ccLog.log("CALL_CTRL_GROUP_FAILURE", new Object[] { null, new Integer(id), SIPSS_DELETE_FAILURE,
					null, null });
			return;
		}

		synchronized (SubsystemCallControl.this) {
			try {
				// deleteCallControlGroup returns the removed group's port count, or 0 for an
				// unknown id, so a second delete of the same id changes nothing.
				maxConcurrentSessions -= deleteCallControlGroup(id);
			} finally {
				if (ccLog.isEnabled(DEBUG))
					ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);

				int subState = getState();
				if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN))
					setState(getSubsystemState());
			}
		}
	}

	
	public void configRefreshAll(ConfigEvent event) {
		// Same sequence as refreshAll, except that only WFSubsystemException resets the total.
		// Other exceptions leave this method after the finally block recomputes the state.
		ccLog.log("SS_REFRESH");

		Iterator i = providers.iterator();
		if (!i.hasNext()) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("No provider stored in " + getInfo());
			return;
		}
		Provider provider = (Provider) i.next();

		synchronized (SubsystemCallControl.this) {
			try {
				maxConcurrentSessions += refresh(provider);
			} catch (WFSubsystemException e) {
				maxConcurrentSessions = getTotalPorts();
				ccLog.log("REFRESH_ALL_FAILED", new Object[] { e });
			} finally {
				if (ccLog.isEnabled(DEBUG))
					ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);

				int subState = getState();
				if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN))
					setState(getSubsystemState());
			}
		}
	}
	
	public void configRefresh(ConfigEvent event) {
		// A single refresh event for a group is handled as a full reload.
		configRefreshAll(event);
	}
    };
    
    /**
     * Group adapter implementation for Call Control group
     */
    class GroupAdapterImpl extends GroupAdapter
    {
    	public GroupAdapterImpl()
    	{
		
    	}
	
    	public void groupOutOfService(GroupEvent event)
    	{
    		// Recomputes the state when a group of this subsystem's class goes out of service. It
    		// is skipped while shutting down, shut down or already OUT_OF_SERVICE, so in those
    		// states this event alone does not change the state.
    		Group source = event.getGroup();
    		if (source != null)
    		{
    			int grpId = source.getId();
    			Class grpClass = source.getChannelClass();
			
    			// Check if the event is OOS and is a CallControl type event
    			// Change SS state and routes if necessary.
    			if (event.getID() == GroupEvent.GROUP_OUT_OF_SERVICE && grpClass == getGroupClass()) {
				
    				if (ccLog.isEnabled(DEBUG))
    					ccLog.debug("GroupAdapter receives Group OOS, grp id: " + grpId +
                            ", grp class: " + grpClass);
				
    				synchronized (SubsystemCallControl.this) {
    					int subState = getState();
    					if ((subState != SubsystemState.SHUTTING_DOWN) &&
    							(subState != SubsystemState.SHUTDOWN) &&
    							(subState != SubsystemState.OUT_OF_SERVICE)) {
    						setState(getSubsystemState());
    					}
    				}
			}
		}
	}
    	
    	public void groupPartialService(GroupEvent event)
    	{
    		// Partial service of one group recomputes the state unless the subsystem is shutting
    		// down or shut down.
    		Group source = event.getGroup();
    		if (source != null)
    		{
    			int grpId = source.getId();
    			Class grpClass = source.getChannelClass();
			
    			// Check if the event is partial service and is a CallControl type event
    			// Change SS state if necessary.
    			if (event.getID() == GroupEvent.GROUP_PARTIAL_SERVICE && grpClass == getGroupClass()) {
				
    				if (ccLog.isEnabled(DEBUG))
    					ccLog.debug("GroupAdapter receives Group PARTIAL SVC, grp id: " + grpId +
                            ", grp class: " + grpClass);
				
    				synchronized (SubsystemCallControl.this) {
    					int subState = getState();
    					if ((subState != SubsystemState.SHUTTING_DOWN) &&
    							(subState != SubsystemState.SHUTDOWN)) {
    						setState(getSubsystemState());
    					}
    				}
			}
		}
	}
    	
    	public void groupInService(GroupEvent event)
    	{
    		// A group of any class that comes into service is added to every route configured with
    		// its id and class. The state is recomputed when at least one route reported a change,
    		// or when the group is of this subsystem's class and no route uses it.
    		Group source = event.getGroup();
    		if (source != null)
    		{
    			int grpId = source.getId();
    			Class grpClass = source.getChannelClass();
    			Route routeToUpdate = null;
    			boolean routeUpdated = false;
    			boolean retVal = false;
			
    			// Check if the event is ISV. Change SS state and routes if necessary.
    			if (event.getID() == GroupEvent.GROUP_IN_SERVICE) {
				
    				if (ccLog.isEnabled(DEBUG))
    					ccLog.debug("GroupAdapter receives Group ISV, grp id: " + grpId +
                            ", grp class: " + grpClass + ". Searching for routes that " +
                            "have this group.");
				
    				// Add Group to Route.
    				ArrayList routes = GroupInfo.getRoutes(new GroupInfo(grpId, grpClass));
    				int nLen = routes.size();
    				for (int i = 0; i < nLen; i++)
    				{
    					routeToUpdate = (Route)routes.get(i);
    					retVal = routeToUpdate.addGroup(source);
    					if (ccLog.isEnabled(DEBUG))
    						ccLog.debug("GroupAdapter has updated the groups in route: " +
                                		routeToUpdate.getNumberStr() + ", retVal=" + retVal);
    					// routeUpdated becomes true on the first route whose addGroup returned
    					// true and stays true for the rest of the loop.
    					if (!routeUpdated)
    						routeUpdated = retVal;
    				}
		
    				if ((grpClass == getGroupClass() && routes.isEmpty()) || (routeUpdated == true))
    				{
    					// Set SS state. (Call control group should have been added
    					// in SubsystemCallControl.groupConfigListener.
    					synchronized (SubsystemCallControl.this) {
    						// A subsystem that is already IN_SERVICE is left alone here, as are
    						// the two shutdown states.
    						int subState = getState();
    						if ((subState != SubsystemState.SHUTTING_DOWN) &&
    								(subState != SubsystemState.SHUTDOWN) &&
    								(subState != SubsystemState.IN_SERVICE))
    							setState(getSubsystemState());
    					}
    				}
			}
		}
	}
    	
    	public void groupDisposed(GroupEvent event)
    	{
    		// Mirror of groupInService: the disposed group is removed from every route configured
    		// with it, and the state is recomputed under the same conditions, except that
    		// IN_SERVICE is not excluded.
    		Group source = event.getGroup();
    		if (source != null)
    		{
    			int grpId = source.getId();
    			Class grpClass = source.getChannelClass();
    			Route routeToUpdate = null;
    			boolean routeUpdated = false;
    			boolean retVal = false;
			
    			// Check if the event is DISPOSED. Change SS state and routes if necessary.
    			if (event.getID() == GroupEvent.GROUP_DISPOSED)
    			{
    				if (ccLog.isEnabled(DEBUG))
    					ccLog.debug("GroupAdapter received Group DISPOSED, grp id: " + grpId +
                            ", grp class: " + grpClass + ". Searching for routes that " +
                            "have this group.");
				
    				ArrayList routes = GroupInfo.getRoutes(new GroupInfo(grpId, grpClass));

    				// Remove Group from Routes.
    				int nLen = routes.size();
    				for (int i = 0; i < nLen; i++)
    				{
    					routeToUpdate = (Route)routes.get(i);
    					retVal = routeToUpdate.removeGroup(source);				
    					if (ccLog.isEnabled(DEBUG))
    						ccLog.debug("GroupAdapter has updated the groups in route: " +
                                		routeToUpdate.getNumberStr() + ", retVal=" + retVal);
    					if (!routeUpdated)
    						routeUpdated = retVal;
    				}
                
    				if ((grpClass == getGroupClass() && routes.isEmpty()) || (routeUpdated == true))
    				{
    					synchronized (SubsystemCallControl.this) {
    						int subState = getState();
    						if ((subState != SubsystemState.SHUTTING_DOWN) &&
    								(subState != SubsystemState.SHUTDOWN))
    							setState(getSubsystemState());
    					}
    				}
			}
		}
	}
    }

    /**
     * Group adapter for Call Control groups
     */
    GroupAdapterImpl	groupAdapter = new GroupAdapterImpl();
    
        /**
         * Implementation class name and property keys for ProviderManager.getProvider; every key
         * shares the com.cisco.jasmin.impl.ds.config. prefix. initProvider sets only the
         * defaultProperties key.
         */
        protected static final String PROVIDER_IMPL_CLASS="com.cisco.jasmin.impl.ds.ProviderImpl";
        protected static final String PROVIDER_PROPERTY_PREFIX="com.cisco.jasmin.impl.ds.config.";
        protected static final String PROVIDER_MODE_KEY=PROVIDER_PROPERTY_PREFIX+"mode";
        protected static final String PROVIDER_PROXY_PORT_KEY =
                        PROVIDER_PROPERTY_PREFIX + "proxyPort";
        protected static final String PROVIDER_CONTRL_TRANSPORT_KEY =
                        PROVIDER_PROPERTY_PREFIX + "controlTransport";
        protected static final String PROVIDER_SUBSCRIPTION_TRANSPORT_KEY =
                        PROVIDER_PROPERTY_PREFIX + "subscriptionTransport";
        protected static final String PROVIDER_REGISTRATION_TIMEOUT_KEY =
                        PROVIDER_PROPERTY_PREFIX + "registrationTimeInterval";
        private static final String PROVIDER_KEEP_ALIVE_INTERVAL_KEY = 
        		                PROVIDER_PROPERTY_PREFIX + "keepAliveTimeInterval";
    protected static final String PROVIDER_LOCALNODE_ID_KEY =
                                      PROVIDER_PROPERTY_PREFIX + "localNodeId";
    protected static final String PROVIDER_LOCAL_PORT_KEY =
                                      PROVIDER_PROPERTY_PREFIX + "localPort";
    protected static final String PROVIDER_LOCAL_USER_AGENT_KEY =
                                      PROVIDER_PROPERTY_PREFIX + "localUserAgent";
    protected static final String	PROVIDER_JASMIN_DEFAULT_PATH_KEY = 
                                        PROVIDER_PROPERTY_PREFIX + "defaultProperties";

    /**
     * Milliseconds initProvider waits for an in-service event on each attempt: 100000, that is 100
     * seconds.
     */
    protected static final int    WAIT_FOR_PROV_RESP_TIMEOUT = 100000;

    /**
     * find a call control group by its id, from this XNC's current running group set
     */
    public static final CallControlGroup getGroup(int id) {
	// Looks the id up in the static Group registry under Port.class, not in this subsystem's
	// groups map. The cast throws ClassCastException for a registered group that is not a
	// CallControlGroup.
	return (CallControlGroup)Group.getGroup(Port.class, id);
    }

    /**
     * find all call control groups from this XNC system
     */
    public final Iterator getAllGroups() {
	// Wraps an iterator over the current group values in SerializableIterator. The groups map is
	// not locked here, so callers such as recoverAll rely on the subsystem lock to keep the map
	// stable.
	return new SerializableIterator(groups.values().iterator());
    }

    /**
     * Supplies the log that initTracing installs as ccLog. Every step of init after initTracing
     * logs through it.
     */
    protected abstract Log getSubsystemLog();

    protected abstract Log getProtocolStackLog(String logConfig);

    /**
     * Called once from init, after the listeners and recovery thread are set up and before the
     * provider is requested. Any exception it throws is logged as JASMIN_PEER_ERROR and init
     * continues.
     */
    protected abstract void initProtocol();
        
    private void initTracing() {
        // Must run before the first setState, which returns without logging while ccLog is null.
        ccLog = getSubsystemLog();
    }

    protected SIPProviderConfig    sipConfig = null;

    /**
     * Both paths are relative to the Services root directory. JasminDefaults.properties is passed
     * to the provider, and SubsystemSIP.properties is read by readLocalProperties.
     */
    private static final String JASMIN_PROPERTIES_FILE = File.separator + "properties" + File.separator +
    "JasminDefaults.properties";
    protected static final String   SIP_PROPERTIES_FILE =
         File.separator + "properties" + File.separator + "SubsystemSIP.properties";
    
    /** Current Jasmin provider **/
    protected static Provider  provider = null;
    
    /**
     * Set by setProviderShutdown. destroy checks it so that it does not stop the schedulers a
     * second time.
     */
    private boolean    isShutdown = false;

    /** Cause of the last provider out-of-service event **/
    protected int      oosCause = -1;
    
    static {
    	// One worker thread drains a linked queue in order, so provider event tasks and the
    	// post-init refresh run one at a time and never overlap. Workers are daemon threads named
    	// SubsystemCallControl.reinitialize-N, so they do not keep the JVM alive.
    	QueuedExecutor exe = new QueuedExecutor(new LinkedQueue());
    	exe.setThreadFactory(new ThreadFactory() {
    		private int threadNum = 0;
    		public Thread newThread(final Runnable command) {
    			Thread t = new Thread(command,
    			                      "SubsystemCallControl.reinitialize-" + threadNum++);
    			t.setPriority(Thread.NORM_PRIORITY);
    			t.setDaemon(true);
    			return t;
    		}
    	});
    	exe.restart(); // starts the worker thread
    	executor =exe;
    	
    	// The codec fields are derived once at class load, so they are set before any instance
    	// calls initProvider or readLocalProperties.
    	mediaCodecType = getMediaCodec();
    	rtpCodecType = getSystemPayload();
    }

    /**
     * Read the SIP provider configuration; returns null if it cannot be accessed.
     */
   protected SIPProviderConfig getSIPProviderConfig() {
    	// Any of the three checked failures is logged once in finally and turned into a null
    	// result, so callers must handle null. On success finally sees exp as null and changes
    	// nothing.
    	Exception exp = null;
    	SIPProviderConfig cfg = null;
    	try {
    		cfg = SIPProviderConfig.getSIPProviderConfig();
    	} catch (ConfigException e) {
    		exp = e;
    	} catch (ClassNotFoundException e) {
			exp = e;
		} catch (IOException e) {
	        exp = e;
		} finally {
			if (null != exp) {
				ccLog.log("SIP_CONFIG_EXCEPTION", new Object[] { "could not access SIPProviderConfig", exp });
				cfg = null; 
			}
		}
    	return cfg;
    }

    
  /**
   * Blocks until a Jasmin provider reports in service, then stores it in providers and returns
   * true. Each pass asks ProviderManager for a provider, registers a JasminListener, sets the
   * configured codec and waits up to WAIT_FOR_PROV_RESP_TIMEOUT. A timeout, an out-of-service
   * wake-up or a shutdown wake-up makes the loop try again with no upper bound, so init does not
   * return until the provider comes up.
   */
  protected boolean initProvider(){
  	if (ccLog.isEnabled(DEBUG))
  	ccLog.debug("SIP Provider:initProvider");
      
    String sJasminDefaultPropPath;
	Properties props=new Properties();
    Cluster.getCluster().getLocalNode().getId();
    sJasminDefaultPropPath=
			Services.getServices().getRoot().getPath() +
				JASMIN_PROPERTIES_FILE;
    if (ccLog.isEnabled(DEBUG))
      ccLog.debug("JasminDefaultPropPat:" + sJasminDefaultPropPath);
    
    
	// Passing the default jasmin properties path to jasmin
    props.setProperty(PROVIDER_JASMIN_DEFAULT_PATH_KEY,
			sJasminDefaultPropPath);
    {
	    // Adding a provider listener				
	    JasminListener listnr = new JasminListener(this);
	    // One listener serves every attempt and is registered again on each pass. Its in-service
	    // flag is never cleared, so an in-service event from an earlier attempt still counts.
	    boolean gotProvider = false;
	    
	    while (!gotProvider) 
	    {
			try {
				if(ccLog.isEnabled(DEBUG))
				{
					ccLog.debug("getting Provider with following properties:");
					ccLog.debug(props.toString());
				}
				provider = ProviderManager.getProvider(
						PROVIDER_IMPL_CLASS, props);
				if (ccLog.isEnabled(XDEBUG5)) {
					ccLog.debug(XDEBUG5, "SIP SS :: EXIT getProvider from ProviderManager");
				}
			}
			catch (ProviderUnavailableException e) {
				ccLog.log("ModuleRunTimeFailure", new Object[] {
				                                              getInfo(), e,
				                                              "WFSIP subsystem initialization failed!" });
				// An unavailable provider marks the subsystem OUT_OF_SERVICE. When no provider was
				// ever obtained, it sleeps callControlProviderTimeout milliseconds and retries. If
				// the static provider is left over from an earlier attempt, execution falls
				// through and waits on that provider instead.
				setState(SubsystemState.OUT_OF_SERVICE);
				if (provider == null) {
					try {
						Thread.sleep(callControlProviderTimeout);
					} catch (InterruptedException ie) {
						ccLog.log("INTERRUPT_EXCEPTION_RECEIVED", new Object[] { getInfo(), ie });
					}
					continue;
				}
			}
	
		    // The listener's monitor is held while it is added, so its synchronized callbacks
		    // cannot run until waitForInService releases the monitor inside wait. The callbacks
		    // themselves only queue work on the executor.
		    synchronized(listnr) 
	        {
	    	    provider.addListener(listnr);
	
	    	    // set the preferred codec
	    	    provider.setConfiguredCodec(mediaCodecType);
	
	    	    gotProvider = listnr.waitForInService(
	    	            WAIT_FOR_PROV_RESP_TIMEOUT);
	    	    if (ccLog.isEnabled(DEBUG))
	            ccLog.debug("Returning from waitForInService: The value of gotProvider is: " +gotProvider);
	        }
		    
		    // Only an in-service provider is kept. Every other outcome starts another pass.
		    if (gotProvider)  
			{
				providers.add(provider);
				return true;
			}
	    }
	}
	return false;
  }
  
  /**
   * Provider listener that turns provider events into tasks on the shared executor. It lets
   * initProvider block in waitForInService until the in-service event arrives or an out-of-service
   * or shutdown event wakes it.
   */
  protected class JasminListener implements ProviderListener 
  {
	/**
	 * Subsystem whose state the out-of-service task sets. The no-argument constructor leaves it
	 * null.
	 */
	private SubsystemCallControl ssCC = null;
	
    /**
     * Latches true on the first in-service event and is never reset.
     */
    private boolean             providerInServiceEvReceived = false;

	public JasminListener()
	{
		
	}
	
    public JasminListener(SubsystemCallControl ssCC) 
    {
	    this.ssCC = ssCC;
	}

    public synchronized 
    void onProviderInService(final ProviderInServiceEvent event) 
    {
	
	    if (ccLog.isEnabled(DEBUG))
	    	ccLog.debug("ProvInServiceEv received");
	    	
	    try {	    	
			// The flag is set and notifyAll runs on the executor thread rather than on the
			// provider's callback thread. The notify needs the listener monitor, which
			// initProvider releases while it waits.
			executor.execute(new Runnable() 
			{
	    		public void run() 
				{
	                providerInServiceEvReceived = true;
	                synchronized(JasminListener.this) 
	                {
	                	JasminListener.this.notifyAll();
	                }
	    	    
					if (ccLog.isEnabled(DEBUG))
						ccLog.debug("Exiting from onProviderInService after calling notifyAll()");            		
	            }
	        }); // end of Runnable
		    
		} catch (InterruptedException e) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("JasminListener-onProviderInService:",e);
			ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE,
			        "CALLCONTROL_SS_INTERRUPT_EXCEPTION", e });
		}
	    
		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("Exiting from onProviderInService after adding task "
                        + "to executor.");
	}
	
    public synchronized 
    void onProviderOutOfService(final ProviderOutOfServiceEvent event) 
    {
	
    	// The cause text is computed before the task is queued, so the debug trace and the log
    	// both use the event's own cause.
    	final String cause =
    		 ProviderOutOfServiceEvent.Cause.toString(event.getCause());
		if (ccLog.isEnabled(DEBUG))
        ccLog.debug("ProvOutOfServiceEv received, cause:" + cause);

	    try {
			executor.execute(new Runnable(){
				public void run() {
					// Every out-of-service event sets the subsystem OUT_OF_SERVICE. Cause 104
					// never wakes initProvider. Any other cause logs and wakes it only when it
					// differs from the last recorded oosCause: causes 5, 5, 7 give a log and wake
					// for the first 5, nothing for the second, and a log and wake for 7.
					ssCC.setState(SubsystemState.OUT_OF_SERVICE);
				    if (event.getCause() != 104)
				    {
						if (oosCause != event.getCause())
						{
							ccLog.log("UNABLE_GET_PROVIDER", 
						            new Object[] {getModuleInfo(), "Cause: " + cause});  
							
							oosCause = event.getCause();
							synchronized(JasminListener.this) 
							{
							    // unblock initProvider
							    JasminListener.this.notifyAll();
							}
							
							if (ccLog.isEnabled(DEBUG))
							    ccLog.debug("Exiting onProviderOutOfService after notifyAll()");
						}
						else
						{
							if (ccLog.isEnabled(DEBUG))
								ccLog.debug("Exiting onProviderOutOfService: without notifyAll() as there" 
							            + " was no change in the cause "
							            + "of OOS, old cause=" +
							            ProviderOutOfServiceEvent.Cause.toString(oosCause));
						}
					}
					else
					{
				    	if (ccLog.isEnabled(DEBUG))
				    		ccLog.debug("Exiting onProviderOutOfService: without notifyAll(), old cause=" +
						                        ProviderOutOfServiceEvent.Cause.toString(oosCause));		            
				    }
				}});
		} catch (InterruptedException e) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("JasminListener-onProviderOutOfService:",e);
			ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE,
			        "CALLCONTROL_SS_INTERRUPT_EXCEPTION", e });
		}
		
		if (ccLog.isEnabled(DEBUG))
		ccLog.debug("Exiting from onProviderOutOfService after " 
	            + "adding task to executor.");
	}

	public synchronized
	void onProviderShutdown(ProviderShutdownEvent event)
    {
	    if (ccLog.isEnabled(DEBUG))
	    ccLog.debug("ProvShutdownEv received");
	    
	    try {
			executor.execute(new Runnable(){
				public void run() {
					// Shutdown always logs and wakes initProvider, which then finds the flag still
					// false and tries again.
					ccLog.log("UNABLE_GET_PROVIDER",
				        new Object[] {getModuleInfo(),
				            "Cause: ProviderShutdownEvent"});
					
					synchronized(JasminListener.this) 
					{
					    // unblock initProvider
					    JasminListener.this.notifyAll();	
					}
					
					if (ccLog.isEnabled(DEBUG))  				
						ccLog.debug("Exiting from onProviderShutdown after "
					            + "calling notifyAll()");
				}});
		} catch (InterruptedException e) {
			if (ccLog.isEnabled(DEBUG))
				ccLog.debug("JasminListener-onProviderInService:",e);
			ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE,
			        "CALLCONTROL_SS_INTERRUPT_EXCEPTION", e });
		}
    }
    
	/**
	 * Returns at once when the in-service event has already arrived. Otherwise it waits once, for
	 * up to timeout milliseconds, and returns the flag, which is false after a timeout, an
	 * out-of-service or shutdown wake-up, or an interrupt. There is a single wait and no loop, so
	 * any notify ends the wait early.
	 */
	public synchronized boolean waitForInService(long timeout)
	{
		if (ccLog.isEnabled(DEBUG))
		ccLog.debug("Entered waitForInService");
		
		if(providerInServiceEvReceived)
	    {
	        ccLog.log("Exitting waitForInService without calling wait, providerInServiceEvReceived is: "+ providerInServiceEvReceived);
	        return providerInServiceEvReceived;
	    }
	    
        try
        {
        	if (ccLog.isEnabled(DEBUG))
	    		ccLog.debug("In waitForInService calling wait()");
        	
            wait(timeout);
            
            if (ccLog.isEnabled(DEBUG))
            ccLog.debug("In waitForInService got out of wait()");
        }
        catch(InterruptedException e)
        {
            ccLog.log("INTERRUPT_EXCEPTION_RECEIVED", new Object[]{ssCC.getInfo(), e});
        }
        
        ccLog.log("Exiting waitForInService: returning: "+ providerInServiceEvReceived);
        return providerInServiceEvReceived;
    }
}
  
    /**
     * Initialize recovery thread. Stop it if already running.
     */
    final synchronized void initRecovery( ) {
	// A running recovery thread is interrupted and replaced. In that case the new RecoveryThread
	// receives restart=true, along with channelRecoveryPeriod and this subsystem.
	boolean restart = (recoveryThread != null);
	if (restart) {
    ccLog.log("SIPPORT_RECOV_THR_START");
	    recoveryThread.interrupt();
	}
	else {
    ccLog.log("SIPPORT_RECOV_THR_START");
	}
    recoveryThread = new RecoveryThread(restart, ccLog,channelRecoveryPeriod, this);
	if ( ccLog.isEnabled(DEBUG) )
    ccLog.debug("creating new thread: \"" + recoveryThread.getName() + '"');
	recoveryThread.start();
    }

    /**
     * <p> Read locally defined properties from file, if present. 
     * Otherwise use static defaults.</p>
     */
   protected void readLocalProperties() {
    // Reads SubsystemSIP.properties under the Services root. Every recognised key overrides its
    // static tunable, and an absent key resets the tunable to its DEFAULT_ constant rather than
    // keeping its current value. A missing file leaves all tunables untouched and is only traced.
    // A malformed number throws NumberFormatException out of the method after the earlier keys
    // were applied. The stream is closed in finally on every path.
    FileInputStream file = null;
    try {
      Properties props = new Properties();
        String filename = Services.getServices().getRoot().getPath() +
        SIP_PROPERTIES_FILE;
      if (filename == null) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(getInfo()
				+ " properties filename is unknown. Using default values...");
		}
      } else {
      	file = new FileInputStream(filename);
      	props.load( file );
        String prop;
			prop = props.getProperty(CHANNEL_RECOVERY_FLAG_KEY);
			// Boolean.valueOf is true only for the text true in any case, so any other value turns
			// recovery off.
			channelRecoveryFlag = prop != null ? Boolean.valueOf(prop).booleanValue() : DEFAULT_CHANNEL_RECOVERY_FLAG;
			prop = props.getProperty(CHANNEL_RECOVERY_PERIOD_KEY);
			// Example: ChannelRecoveryPeriod=300000 gives a period of 300000; without the key the
			// period is 600000.
			channelRecoveryPeriod = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_CHANNEL_RECOVERY_PERIOD;
			prop = props.getProperty(CALL_ACCEPT_DELAY_KEY);
			callAcceptDelay = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_CALL_ACCEPT_DELAY;
			prop = props.getProperty(CALL_DEADLOCK_DELAY_KEY);
			callDeadlockDelay = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_CALL_DEADLOCK_DELAY;
			prop = props.getProperty(CALL_DEADLOCK_RATIO_KEY);
			callDeadlockRatio = prop != null ? Float.valueOf(prop).floatValue() : DEFAULT_CALL_DEADLOCK_RATIO;
			prop = props.getProperty(USE_BLIND_TRANSFER_KEY);
			useBlindTransfer = prop != null ? Boolean.valueOf(prop).booleanValue() : DEFAULT_USE_BLIND_TRANSFER;
			prop = props.getProperty(MEDIA_ACTIVE_TIMEOUT_KEY);
			mediaActiveTimeout = prop != null ? Long.valueOf(prop).longValue() : DEFAULT_MEDIA_ACTIVE_TIMEOUT;
			prop = props.getProperty(MEDIA_INACTIVE_TIMEOUT_KEY);
			mediaInactiveTimeout = prop != null ? Long.valueOf(prop).longValue() : DEFAULT_MEDIA_INACTIVE_TIMEOUT;
			prop = props.getProperty(TRANSFER_TIMEOUT_KEY);
			transferTimeout = prop != null ? Long.valueOf(prop).longValue() : DEFAULT_TRANSFER_TIMEOUT;
			prop = props.getProperty(ICD_TRANSFER_TIMEOUT_KEY);
			icdTransferTimeout = prop != null ? Long.valueOf(prop).longValue() : DEFAULT_ICD_TRANSFER_TIMEOUT;			
			prop = props.getProperty(TRIGGER_TIMEOUT_KEY);
			triggerTimeout = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_TRIGGER_TIMEOUT;
			prop = props.getProperty(CONTACT_SESSION_TIMEOUT_KEY);
			contactSessionTimeout = prop != null ? Long.valueOf(prop).longValue() : DEFAULT_CONTACT_SESSION_TIMEOUT;
			prop = props.getProperty(CALL_FINAL_STATE_TIMEOUT_KEY);
			callFinalStateTimeout = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_CALL_FINAL_STATE_TIMEOUT;
			prop = props.getProperty(TRANSFER_CONFERENCE_COMPLETE_TIMEOUT_KEY);
			transferConferenceCompleteTimeout = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_TRANSFER_CONFERENCE_COMPLETE_TIMEOUT;
			prop = props.getProperty(RECOVER_WAIT_FOR_DROPPED_EVENT_TIMEOUT_KEY);
			recoverWaitForDroppedEventTimeout = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_RECOVER_WAIT_FOR_DROPPED_EVENT_TIMEOUT;
			// The codec type and RTP codec are refreshed here from the system RTP payload, not
			// from the file.
			mediaCodecType = getMediaCodec();
			prop = props.getProperty( MEDIA_PACKET_SIZE_KEY );
			mediaPacketSize = prop != null ? Integer.valueOf(prop).intValue() : DEFAULT_MEDIA_PACKET_SIZE;
			rtpCodecType = getSystemPayload();
			prop = props.getProperty( CALL_CONTROL_PROVIDER_TIMEOUT_KEY );
			callControlProviderTimeout = prop != null ? Integer.valueOf(prop).intValue() :	DEFAULT_CALL_CONTROL_PROVIDER_TIMEOUT;
			prop = props.getProperty( CALL_CONTROL_PROVIDER_LOG_TIMEOUT_KEY );
			callControlProviderLogTimeout = prop != null ? Integer.valueOf(prop).intValue() :	DEFAULT_CALL_CONTROL_PROVIDER_LOG_TIMEOUT;
		}
    } catch (FileNotFoundException e) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug("No SubsystemCallControl properties file found. "
				+ "Using default values..." + e);
		}
	} catch (IOException e) {
  		ccLog.log("IO_EXCEPTION_ERROR", new Object[]{e });
	} finally {
    if (file != null)
      try {
        file.close();
      } catch (IOException e) {
    		ccLog.log("IO_EXCEPTION_ERROR", new Object[]{e });
  	}
    }
  } //readLocalProperties

  public abstract String getInfo();

  /**
   * Always returns null, so the UNABLE_GET_PROVIDER log entries carry null as their module
   * argument.
   */
  public static String getModuleInfo() {
    return (null);
  }

  public abstract Iterator getActiveCalls() ;

  /**
   * Channel class that group events must match for out-of-service and partial-service handling.
   * calculateSubsystemState also uses it to look up routes.
   */
  protected abstract Class getGroupClass();

  protected abstract String getGroupType();

  protected abstract String getContactType();

  protected abstract String getPropertyFileName();

  protected abstract String getTriggerType();

  protected abstract String getProviderImplClass();
  
  /**
   * Read by init into providerName once the provider is in service.
   */
  protected abstract String getProviderName();

  /**
   * Set the subsystem state and log the transition.
   * 
   * @param state
   */
  protected synchronized void setState(int state) {
    // The base state is stored first. Logging follows only when ccLog exists and either the state
    // changed or the last calculateSubsystemState flagged a cause change, so a repeated
    // PARTIAL_SERVICE with new causes is logged again.
    int old = getState();
    super.setState(state);

    // make sure a state has actually changed
    if (ccLog == null)
      return;
    else if ((old != state || isPartialCauseChanged() ) == false) {
      return;
    } else {
      switch (state) {
        case SubsystemState.INITIALIZING:
          ccLog.log("SS_INITIALIZING");
          break;
        case SubsystemState.IN_SERVICE:
          ccLog.log("SS_IN_SERVICE");
          // SS_START is logged only on the first IN_SERVICE after start-up, or after SHUTDOWN has
          // reset subsystemStarted.
          if (!subsystemStarted) {
            ccLog.log("SS_START", new Object[] { getInfo()});
            subsystemStarted = true;
          }
          break;
        case SubsystemState.OUT_OF_SERVICE:
          if (old == SubsystemState.INITIALIZING) {
            // override partial state cause codes to all since
            // this can only happen if subsystem went directly to OOS from initializing
            getPartialStateCause().setCauseCode(PartialStateCause.SOME_ROUTES_OOS | PartialStateCause.SOME_PORTS_OOS, true);
            getPartialStateCause().setCauseDetail(PartialStateCause.SOME_PORTS_OOS, "all channels");
            getPartialStateCause().setCauseDetail(PartialStateCause.SOME_ROUTES_OOS, "all triggers");
            ccLog.log("SS_OUT_OF_SERVICE", new Object[] { getPartialStateCause().toString() });
          } else {
            ccLog.log("SS_OUT_OF_SERVICE", new Object[] { getPartialStateCause().toString() });
          }
          break;
        case SubsystemState.SHUTTING_DOWN:
          ccLog.log("SS_SHUTTING_DOWN");
          break;
        case SubsystemState.SHUTDOWN:
          ccLog.log("SS_SHUTDOWN");
          ccLog.log("SS_STOP", new Object[] { getInfo()});
          subsystemStarted = false;
          break;
        case SubsystemState.PARTIAL_SERVICE:
          ccLog.log("SS_PARTIAL_SERVICE", new Object[] { getPartialStateCause().toString() });
          break;
        default:
        if(ccLog.isEnabled(DEBUG))
          ccLog.debug("setState:default case-got state as:" + state );
      }
    }
  }

    private void initSipRaiScheduler() {
        try {
            // A ConfigException is logged and leaves sipRaiController null, which the shutdown
            // path checks for.
            sipRaiController = new SipRaiController(ccLog);
        } catch (ConfigException e) {
            ccLog.log("CONFIG_EVENT_ERROR", new Object[] { e });
        }
    }

    private void initSystemInfoScheduler() {
        SystemInfoJob systemInfoJob = new SystemInfoJob(ccLog);
        // A new one-thread pool is created on each call. The job first runs INITAIL_DELAY seconds
        // after scheduling and then every INTERVAL_PERIOD seconds.
        systemInfoExecutorService = Executors.newScheduledThreadPool(1);
        systemInfoExecutorService.scheduleAtFixedRate(systemInfoJob, INITAIL_DELAY, INTERVAL_PERIOD, TimeUnit.SECONDS);
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.cisco.wf.framework.subsystems.WFGenericSubsystem#init()
   */
  public void init()
      throws WFSubsystemException {
    
    // Order matters. The log must exist before setState. The listeners are registered before the
    // provider is requested, so events during the wait reach listeners that skip work while no
    // provider is stored. initProvider blocks until the provider is in service, and only then is
    // IN_SERVICE set and the group refresh queued.
    super.init();
    try {
      // Logging first.
      initTracing();
      // init SS state
      setState(SubsystemState.INITIALIZING);

      // initialize the groups
      GenericCallControlGroup.init(ccLog, getContainer());

      // add listeners to update subsystem state when groups and triggers change

      // listen to port group changes
      try {
              // A failure to register either listener is logged, and init continues without it.
              SIPCallControlGroupConfig.addConfigListener( groupConfigListener );
        Group.addAllGroupListener( groupAdapter );
      } catch (Exception e) {
        ccLog.log("ADD_GROUP_LISTENER_FAIL", new Object[] { getInfo(), getGroupType(), e });
      }

      // listen to trigger changes
      try {
                  SIPTriggerConfig.addConfigListener("Cisco SIP Trigger", sipTriggerConfigListener);
		  if (ccLog.isEnabled(DEBUG))
		  ccLog.debug("SIPTriggerConfig Listener successfully added");
      } catch (Exception e) {
        ccLog.log("ADD_TRIGGER_CONFIG_LISTENER_FAIL", new Object[] { getInfo(), e });
      }

      // listen to provider changes
      addProviderConfigListener();

      		// Uses whatever channelRecoveryFlag holds at this point, including any value set by an
      		// earlier readLocalProperties.
      		if( channelRecoveryFlag ) {
      			// Create a channel recovery thread.
      			initRecovery();
      		}
      		
      		// Init signaling protocol.
            try {
                initProtocol();
            } catch (Exception e) {
                ccLog.log("JASMIN_PEER_ERROR", new Object[] { e });
            }

	   // RemoteException from the RMI export is only traced, so init goes on without the remote
	   // object.
	   initRemoteObj();
	    // A false result marks the subsystem OUT_OF_SERVICE and ends init without a refresh.
	    if(!initProvider())
	    {	    	
	    	setState(SubsystemState.OUT_OF_SERVICE);
	    	return;
	    }
	    
	    providerName = getProviderName();
        // IN_SERVICE is set before any group is loaded. The queued task below replaces it with the
        // computed state.
        setState(SubsystemState.IN_SERVICE);

      try {
        // The refresh, state computation, timer library, tunables, statistics and schedulers all
        // run on the shared executor thread, after any provider event tasks already queued. Every
        // step holds the subsystem lock, so listener callbacks wait for them.
        executor.execute(new Runnable() {
            public void run() {
              int subState = getState();
                try {
                  synchronized (SubsystemCallControl.this) {
            subState = getState();
            // If shutdown began while the task was queued, the refresh is skipped.
            if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN)) {
              if(provider!=null)
              maxConcurrentSessions += refresh(provider);
            }
                  }
                } catch (WFSubsystemException e) {
                  synchronized (SubsystemCallControl.this) {
                    maxConcurrentSessions = getTotalPorts();
                    ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE, "CALLCONTROL_SS", e });
                  }
                } finally {
                  synchronized (SubsystemCallControl.this) {
                    if (ccLog.isEnabled(DEBUG))
                      ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);
                     if (ccLog.isEnabled(XDEBUG5)) {
		ccLog.debug(XDEBUG5, "SIP SS :: CALLING get state of system");
	}
                    subState = getState();
                    if (ccLog.isEnabled(XDEBUG5)) {
		ccLog.debug(XDEBUG5, "SIP SS :: EXIT get state of system = " + subState);
	}
                    // Timer, tunables, statistics and schedulers start whenever the subsystem is
                    // not shutting down at the end of the task, even after a failed refresh.
                    if ((subState != SubsystemState.SHUTTING_DOWN) && (subState != SubsystemState.SHUTDOWN)) {
                      if (ccLog.isEnabled(DEBUG)) {
	ccLog.debug( DEBUG, "SIP SS :: CALLING set state of system");
}
			  setState(getSubsystemState());
                      if (ccLog.isEnabled(DEBUG)) {
	ccLog.debug( DEBUG, "SIP SS :: EXIT set state of system");
}
			  
			  startTimerLib();			  
			  
              String configFilename =
       			Services.getServices().getRoot().getPath() +
        		File.separator + "properties" + File.separator + "SIPSubsystem.properties";
              // Tunables come from SIPSubsystem.properties, a different file from the
              // SubsystemSIP.properties read by readLocalProperties. CallStatistics then takes its
              // threshold and recovery duration from getCpsThreshold and getRecoveryDuration.
              SipSubSystemTunables.getInstance().init(ccLog, configFilename);
		
			  CallStatistics stats = CallStatistics.getInstance();
			  stats.init(ccLog);
              stats.setSetCpshreshold(SipSubSystemTunables.getInstance().getCpsThreshold());
              stats.setRecoverDuration(SipSubSystemTunables.getInstance().getRecoveryDuration());

			  stats.setProvider(provider);
              initSystemInfoScheduler();
              initSipRaiScheduler();
                    }
                  }
                }
              }
            });
      } catch (InterruptedException e) {
	// QueuedExecutor.execute declares InterruptedException for an interrupted caller. When it is
	// thrown, the refresh is never queued and the subsystem is marked SHUTDOWN.
	if (ccLog.isEnabled(DEBUG))ccLog.debug("SubsystemCallControl-init:",e);
	ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE, "CALLCONTROL_SS_INTERRUPT_EXCEPTION" });
	setState(SubsystemState.SHUTDOWN);
      }      
    } catch (WFSubsystemException e) {
      // Failures inside the outer try are logged and mark the subsystem SHUTDOWN instead of
      // propagating. Only super.init can throw out of this method.
      if (ccLog.isEnabled(DEBUG))
        ccLog.debug("SubsystemCallControl-init:",e);
      setState(SubsystemState.SHUTDOWN);
      ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE, "CALLCONTROL_SS_INTERRUPT_EXCEPTION" });
    }  catch (Throwable t) {
      if (ccLog.isEnabled(DEBUG))
        ccLog.debug("SubsystemCallControl-init:",t);
      setState(SubsystemState.SHUTDOWN);
      ccLog.log("SS_RTF", new Object[] { getInfo(), INIT_FAILURE, "CALLCONTROL_SS_INTERRUPT_EXCEPTION" });
    } finally {
      if (ccLog.isEnabled(DEBUG))
        ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);
    }
  }
  
  private void initRemoteObj() throws WFSubsystemException {
	  if (ccLog.isEnabled(DEBUG))
	        ccLog.debug("SIP  Subsystem initializing RemoteObj  - " );
	  
	    try {
	        String serverName = null;
	        
	        int serverPort = Integer.getInteger("wf.rmi.port", 6999);
	        
	        try {
	            serverName =
	                InetAddress.getLocalHost().getHostAddress();
	        }
	        catch (Exception e) {
	            serverName = "127.0.0.1";
	        }
	        
	        RemoteSubsystemSipIntf remoteObj = null;
	        
	        // instantiate the remote object
	        remoteObj = new RemoteSubsystemSipImpl(this);
	        
	        // bind it to rmi registry
	        LocateRegistry.getRegistry(serverName, serverPort)
	               .rebind("com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSip",
	                       remoteObj);

	        // The same remote object is also stored in the local cluster service context under the
	        // same name.
	        Cluster.getCluster().getLocalService().getContext()
	               .put("com.cisco.wf.subsystems.callcontrol.remote.RemoteSubsystemSip",
	                    remoteObj);
	    }
	    catch (RemoteException e) {
	        // Only RemoteException is caught here. Other exceptions from the constructor or the
	        // cluster lookup propagate to init, whose catch marks the subsystem SHUTDOWN.
	        if (ccLog.isEnabled(DEBUG))
		        ccLog.debug("Sip Subsystem initRemoteObj failed - " + e.getMessage());	        
	    }
	}
  
  private void addProviderConfigListener() {
	    try {
	    	SIPProviderConfig.addConfigListener( sipProviderConfigListener );
		    if (ccLog.isEnabled(DEBUG))
		  	    ccLog.debug("SIPProviderConfig Listener successfully added");
	    } catch (Exception e) {
	    	ccLog.log("ADD_PROVIDER_CONFIG_LISTENER_FAIL", new Object[] { getInfo(), e });
	    }
  }
  
  private void startTimerLib() {
	  if (ccLog.isEnabled(DEBUG)) 
  		ccLog.debug(DEBUG, "SIP SS :: Start guard timer library.");
	  // Runs on the executor thread after the first refresh. The tick passed to startUp is the
	  // literal 100.
	  tmrLogger = new GuardTimerLogger(ccLog);
        timerMgr = TimerManager.getInstance();
        timerMgr.startUp(tmrLogger, 100);
  }
  /**
   * Stop the system info scheduler
   */
  private void shutDownTheSystemInfoScheduler() {
      // Null when the init task never reached the scheduler step. shutdown stops further runs from
      // being scheduled.
      if (systemInfoExecutorService == null) {
          return;
      }

      systemInfoExecutorService.shutdown();
  }

  /**
   * Stop the SIP RAI scheduler
   */
  private void shutDowntheSipRaiScheduler() {

      // Null when the controller was never created or its constructor failed.
      if (sipRaiController == null) {
          return;
      }

      sipRaiController.shutDownTheScheduler();
  }

  /** 
   * <p> Gracefully destroy all life cycles of the service. </p>
   */

    public final synchronized void destroy() {
	 // SHUTTING_DOWN is set first, so listener callbacks, group events and the queued init task,
	 // which all check for it, stop refreshing or recomputing state while teardown runs. The
	 // schedulers are stopped here only if setProviderShutdown has not already done so.
	 if (ccLog.isEnabled(DEBUG))
	 	ccLog.debug( "stopping " + getInfo());
 	
	// set SS state
	setState(SubsystemState.SHUTTING_DOWN);
	if (!isShutdown()) {
	    shutDowntheSipRaiScheduler();
	    shutDownTheSystemInfoScheduler();
	}
	// remove listeners so that unnecessary events are not posted
	SIPCallControlGroupConfig.removeConfigListener( groupConfigListener );
	Group.removeAllGroupListener( groupAdapter);
	SIPTriggerConfig.removeConfigListener( sipTriggerConfigListener );
	SIPTriggerConfig.removeConfigListener( sipProviderConfigListener );

        // stop all port threads and recovery thread
        disposeAll();
        // dispose of all groups
        GenericCallControlGroup.disposeAll();
        // All groups have been disposed, so the session count is reset rather than decremented.
        maxConcurrentSessions = 0;
	if (ccLog.isEnabled(DEBUG))
	    ccLog.debug("Number of Call Control Channels = " + maxConcurrentSessions);
        // shut down the current provider
        if (provider != null)
            provider.shutdown();
        
        if (ccLog.isEnabled(DEBUG))
        ccLog.debug(getInfo() + " stopped...and provider.shutdown called");
        super.destroy();
    }
	
	public void setProviderShutdown() {
		// Requires the static provider to be set. It flags the provider's shutdown, records
		// isShutdown so that destroy does not repeat the scheduler shutdown, and stops both
		// schedulers.
		provider.setShutdownInprogress(true);
        setShutdown(true);
        shutDowntheSipRaiScheduler();
        shutDownTheSystemInfoScheduler();
	}

  /**
   * Find the route for the given address in any of the groups, or null if none has it.
   */
  public final Route getRoute(String routeAddr) {
    // Scans the groups under the map lock and returns the first route found for the address, in
    // map iteration order. Returns null when no group routes it.
    synchronized (groups) {
      Iterator i = groups.values().iterator();
      while (i.hasNext()) {
        GenericCallControlGroup group = (GenericCallControlGroup) i.next();
        Route route = group.getRoute(routeAddr);
        if (route != null)
          return route;
      }
      return null;
    }
  }

  /**
   * Reload triggers and Call Control groups from the configuration. Returns the change in the number of ports.
   * 
   * @throws WFSubsystemException
   */
  private final synchronized int refresh(Provider provider)
      throws WFSubsystemException {
	  // A null provider is a caller error and is rejected before any group changes.
	  if (provider == null) {
		  throw new IllegalArgumentException("invalid null provider");
	}

    int totalPorts = 0;
    // dump diagnostics before reloading
    GenericCallControlGroup.dumpDiagnosticInfo(this);

    // update number of active triggers
    try {
      // The trigger count and ringing flag are best effort. A failure is logged and numTriggers
      // keeps its previous value, which only affects the disabled-trigger trace in
      // calculateSubsystemState.
      Config[] triggers = SIPTriggerConfig.getAllSIPTriggers();
			refreshRingingFlag(SIPProviderConfig.getSIPProviderConfig().getSessionRegID());
      numTriggers = triggers.length;
    } catch (Exception e) {
      ccLog.log("SS_RTF", new Object[] { getInfo(), LOAD_FAILURE, "ALL_TRIGGERS", e });
    }

    // refresh only the groups that are Call Control
	Config[] groupCfg;
		try {
			// Without group configuration nothing can be reconciled, so this failure aborts before
			// any group is touched.
			groupCfg = SIPCallControlGroupConfig.getAllSIPCallControlGroups();
    } catch (Exception e) {
      ccLog.log("SS_RTF", new Object[] { getInfo(), LOAD_FAILURE, "CALL CONTROL GROUP CFG", e });
			throw new WFSubsystemException("Unable to load Call Control Group configuration", e);
    }

     WFSubsystemException wfe = null;
     // origGroups starts as a copy of every current id; ids still configured are removed from it,
     // so whatever remains was deleted from configuration. Example: current ids 1 and 2 with
     // configured ids 1 and 3 leaves 2 to delete, while 1 is refreshed and 3 is created.
     Map origGroups = new HashMap(groups);

    // Empty configuration is only logged; the deletion loop below then removes every existing
    // group.
    if (groupCfg.length == 0) {
      ccLog.log("NO_SIPSS_LDAP");
    } else {
      // The index advances inside the try before anything can throw, so a failing entry is skipped
      // rather than retried. Only the first WFSubsystemException is kept and every other group is
      // still processed; any other exception ends the loop at once.
      for (int i = 0; i < groupCfg.length;) {
  			try {
	  			GroupConfig cfg = (GroupConfig)groupCfg[i++];
          origGroups.remove(new Integer(cfg.getId()));
	  			totalPorts += addCallControlGroup(cfg, provider);
  			} catch (WFSubsystemException e) {
	  			if (wfe == null) {
		  			wfe = e;
	  			}
  			}
		}
    } // else

    // delete groups that existed before, but not anymore.
    for (Iterator i = origGroups.keySet().iterator(); i.hasNext();) {
      Integer id = (Integer) i.next();
      totalPorts -= deleteCallControlGroup(id.intValue());
    }

    // The first failure is rethrown only after the deletions, so callers fall back to
    // getTotalPorts with the map already reconciled.
    if (wfe != null) {
      throw wfe;
    }
    return totalPorts;
  }

  /**
   * Clear the subsystem. Returns the number of ports released by the groups that were cleared and removed.
   * Note: this method is not synchronized for more fine-grained
   * control. So the caller must lock the object before invoking this method.
   */
   private final int clearAll(Provider provider) {
    // Each group whose clear returns true contributes the ports it dropped and is removed through
    // the iterator, which avoids changing the map during iteration. A group whose clear returns
    // false stays in the map and adds nothing. Example: a group that goes from 10 ports to 0 adds
    // 10.
    int totalPorts = 0;
    synchronized (groups) {
      for (Iterator i = groups.values().iterator(); i.hasNext();) {
        GenericCallControlGroup group = (GenericCallControlGroup) i.next();
        int oldPorts = group.getNumPorts();
		if (group.clear(provider)) {
          totalPorts += (oldPorts - group.getNumPorts());
          i.remove();
        }
      } // for
    }
    return totalPorts;
  }

  /**
   * Attempt recovery of all groups in the subsystem. Note: this method is not synchronized for more fine-grained
   * control. So the caller must lock the object before invoking this method.
   */
   final void recoverAll() {
    // Iterates through getAllGroups, which does not lock the map. The add, update, delete and
    // dispose paths all run under the subsystem lock, so the caller's hold on that lock keeps them
    // out.
    for (Iterator i = getAllGroups(); i.hasNext();) {
      GenericCallControlGroup group = (GenericCallControlGroup) i.next();
      group.recover();
    } // for
  }

  private final synchronized void disposeAll() {
    // Disposes every group before clearing the map, then stops the recovery thread. destroy calls
    // this before GenericCallControlGroup.disposeAll.
    synchronized (groups) {
      for (Iterator i = groups.values().iterator(); i.hasNext();) {
        GenericCallControlGroup group = (GenericCallControlGroup) i.next();
        group.dispose();
      }
      groups.clear();
    }

    // recoveryThread is cleared, so a later initRecovery starts a fresh thread with restart=false.
    if (recoveryThread != null) {
      recoveryThread.dispose();
      recoveryThread = null;
    }
  }

  /**
   * Add a Call Control group using the config data.
   */
	private final synchronized int addCallControlGroup(int id, Provider provider)
      throws WFSubsystemException {
		GroupConfig cfg = null;

		SIPCallControlGroupConfig sipCallControlGroup;
		// A loading failure and an id missing from the directory are both logged as FATAL and
		// turned into WFSubsystemException for the listener to handle.
		try {
			sipCallControlGroup = SIPCallControlGroupConfig
					.getSIPCallControlGroup(id);
		} catch (Exception e) {
      ccLog.log("CALL_CTRL_GROUP_FAILURE", FATAL, new Object[] {null, new Integer(id), SIPSS_ADD_FAILURE,
          "Unable to load Call Control Group id", e });
      throw new WFSubsystemException("Add failed. Unable to load Call Control Group id:" + id, e);
    }
    if (sipCallControlGroup == null) {
      ccLog.log("CALL_CTRL_GROUP_FAILURE", FATAL, new Object[] { null, new Integer(id), SIPSS_ADD_FAILURE,
          "id does not exist in directory", null });
      throw new WFSubsystemException("Add failed. Call Control Group: " + id + " does not exist in directory.");
    }
	cfg = (GroupConfig) sipCallControlGroup;	
	return addCallControlGroup(cfg, provider);
  }

  /**
   * Add or refresh all ports Call Control group using the config data. Note: This method is synchronized, so when running
   * in thread pool, be careful about deadlock or degradation of performance
   * 
   * @param cfg GroupConfig
   * @return int
   */
	private final synchronized int addCallControlGroup(GroupConfig cfg, Provider provider)
      throws WFSubsystemException {
    // Returns the port delta for one of three cases. An existing group of the same type is
    // refreshed in place. One of another type is disposed, its ports subtracted, and a new group
    // created. An unknown id is simply created. Example: replacing a 10-port group with a new
    // group that initializes with 8 ports returns -10 + 8 = -2.
    Integer id = new Integer(cfg.getId());

    GenericCallControlGroup group = (GenericCallControlGroup) groups.get(id);
    int totalPorts = 0;

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("Adding Call Control Group: type = " + cfg.getType()
					+ ", id = " + id + ", number of channels = "
					+ cfg.getNumChannels());

    if (group != null) {
      // Types are compared as strings with equals. A refresh failure leaves the existing group in
      // the map.
      if (group.getType().equals(cfg.getType())) {
        try {
				return group.refresh(provider, cfg);
        } catch (IllegalArgumentException e) {
				ccLog.log("REFRESH_CALL_CTRL_GROUP_FAILED", FATAL, new Object[] {null, id, e });
            throw new WFSubsystemException("Unable to refresh Call Control Group " + id, e);
        }
      }
      totalPorts -= group.getNumPorts();
      group.dispose();
            groups.remove(id);
      group = null;
    }

    // If the factory rejects the type, the old group has already been disposed and removed, so the
    // id is gone from the map.
    try {
			group = CallControlGroupFactory.getCallControlGroupFactory()
					.createCallControlGroup(cfg.getType(), cfg.getId());
    } catch (IllegalArgumentException e) {
            ccLog.log("CALL_CTRL_GROUP_FAILURE",  FATAL, new Object[] { cfg.getType(), id, SIPSS_CREATE_FAILURE,
            "Unable to create Call Control Group", e });
            throw new WFSubsystemException("Unable to create Call Control Group", e);
        }

        if (ccLog.isEnabled(DEBUG))
            ccLog.debug("Created a new Call Control Group, id: " + id);
    try {
			return totalPorts + group.init(provider, cfg, ccLog, this);
        } catch (IllegalArgumentException e) {
            ccLog.log("CALL_CTRL_GROUP_FAILURE", FATAL, new Object[] { cfg.getType(), id, SIPSS_INIT_FAILURE,
            "Unable to initialize Call Control Group", e });
            throw new WFSubsystemException("Unable to initialize Call Control Group", e);
        
        } finally {
            // The new group is stored even when init throws, so a partly initialized group stays
            // in the map, is counted by getTotalPorts, and is disposed by later deletes.
            groups.put(id, group);
    }

    }

    /**
     * Note: This method is synchronized, so when running in thread pool, be careful about deadlock or degradation of
     * performance
     */
    private final synchronized int deleteCallControlGroup(int id) {
	// Autoboxes the id to match the Integer keys of the map. An unknown id returns 0 and changes
	// nothing.
	Integer i = id;
        GenericCallControlGroup group = (GenericCallControlGroup) groups.get(i);
    int numPorts = 0;
    if (group != null) {
      numPorts = group.getNumPorts();
      if (ccLog.isEnabled(DEBUG)) {
	ccLog.debug("Deleting Call Control Group: type = " + group.getType() + ", id = " + id + ", num channels = " + numPorts);
	} 
      group.dispose();
      groups.remove(i);
      return numPorts;
    }
    return numPorts;
  }

  /**
   * Refresh a group's content all over again from the directory. If the group is not known yet it is added;
   * if its type changed it is recreated.
   * Note: This method is synchronized, so when running in thread pool, be careful about deadlock or degradation of
   * performance
   */
	private final synchronized int updateCallControlGroup(int oldId, int newId, Provider provider)
        throws WFSubsystemException {
        // Returns the port delta for reloading a group, possibly under a new id. An unknown old id
        // is added under newId. A type change disposes and recreates the group. Otherwise the
        // group is refreshed in place.
        int totalPorts = 0;
    Integer oi = oldId;
	GenericCallControlGroup group = (GenericCallControlGroup)groups.get(oi);
    if (group == null) {
		return addCallControlGroup(newId, provider);
	}

		SIPCallControlGroupConfig config =  null;
		try {
            config = SIPCallControlGroupConfig.getSIPCallControlGroup(newId);
        } catch (Exception e) {
			ccLog.log("CALL_CTRL_GROUP_FAILURE", new Object[] { null, new Integer(newId),
                    SIPSS_UPDATE_FAILURE, "Unable to access Call Control Group in directory", e });
            throw new WFSubsystemException("Update failed. Unable to access Call Control Group: " +
				newId + " in directory", e);
        }
        if (config == null)	{
			ccLog.log("CALL_CTRL_GROUP_FAILURE", new Object[] { null, new Integer(newId),
					SIPSS_UPDATE_FAILURE, "Call Control Group does not exist in directory", null });
            throw new WFSubsystemException("Unable to access Call Control Group: " +
				newId + " from directory.");
        }

    if (!group.getType().equals(((GroupConfig) config).getType())) {
			// if port group type changes, stop the threads
			// const. the new group, and then restart all threads.
			// Recovery thread and new resource handlers are also started
            totalPorts = -group.getNumPorts();
            group.dispose();
		 	groups.remove(oi);
            group = null;
			totalPorts += addCallControlGroup((GroupConfig) config, provider);
            return totalPorts;
        }

		if (ccLog.isEnabled(DEBUG))
			ccLog.debug("Updating Call Control Group: type = " + ((GroupConfig) config).getType() + ", id = " +
					newId + ", number of channels = " + ((GroupConfig) config).getNumChannels());
			try {
            	return group.refresh(provider, (GroupConfig) config);
			} catch (IllegalArgumentException e) {
            ccLog.log("REFRESH_CALL_CTRL_GROUP_FAILED", new Object[] { null, new Integer(newId), e });
			throw new WFSubsystemException("Unable to initialize Call Control Group: " + newId, e);
			}
			finally {
			// Re-keying runs in finally, so it also happens when refresh throws.
			// groupConfigListener passes the same id twice, so in that path the map keys are
			// untouched.
			if(oldId != newId) {
		 		synchronized(groups) {
			groups.put(newId, group);
            		groups.remove(oi);
            }
		 	}
        }
    }

    /**
     * Get total number of concurrent call control sessions in the subsystem. Note: This method is synchronized, so when
     * running in thread pool, be careful about deadlock or degradation of performance
     * 
     * @return int
     */
   final synchronized int getTotalPorts() {
    // Sum of getNumPorts over the groups in the map. It is used to resynchronize
    // maxConcurrentSessions after a failed incremental update.
    int totalPorts = 0;
    synchronized (groups) {
      for (Iterator i = groups.values().iterator(); i.hasNext();) {
        GenericCallControlGroup group = (GenericCallControlGroup) i.next();
        totalPorts += group.getNumPorts();
      }
    }
    return totalPorts;
  }

  /**
   * Calculate the current subsystem state from the state of its groups and triggers.
   * 
   * @return
   */
  public final synchronized int getSubsystemState() {
    return calculateSubsystemState();
  }

  /**
   * IMPORTANT!!! This method is not thread safe; it must only be called while holding the subsystem lock.
   * 
   * @return
   */
  private final int calculateSubsystemState() {
  	if (ccLog.isEnabled(DEBUG)) {
	  	ccLog.debug("calculateSubsystemState");
	}
    
	// The previous cause code and text are saved before reset, so the check at the end can compare
	// the newly built causes against them.
	int oldPartialCauseCode = partialStateCause.getCauseCode();
    String oldPartialCauseString = partialStateCause.toString();
    partialStateCause.reset();
    partialStateCauseChanged = false;
    
    synchronized (groups) {
      // isv counts groups fully in service and oos counts groups out of service; any other group
      // leads to PARTIAL_SERVICE. partial, once true for one group, stays true for the remaining
      // groups.
      int oos = 0;
      int isv = 0;

      boolean partial = false;
      int totalRoutes = 0;
      boolean disabledTriggers = false;
      
      for (Iterator i = groups.values().iterator(); i.hasNext();) {
        GenericCallControlGroup group = (GenericCallControlGroup) i.next();
		Group.State grpState = group.getState();
        int numRoutes = group.getNumRoutes();
        int numInServiceRoutes = group.getNumInServiceRoutes();
        totalRoutes += numRoutes;

        int numInPartialServiceRoutes = 0; // counter for routes in partial svc
        // Routes are found by this group's id and the subsystem's group class, not through the
        // group object.
        ArrayList routes = GroupInfo.getRoutes(new GroupInfo(group.getId(), getGroupClass()));
        boolean routesInPartialService = false;
	    for (int j=0, nLen = routes.size(); j < nLen; j++)
		{
			InboundRoute thisRoute = (InboundRoute)routes.get(j);

			// A route in partial service with no application sets APP_INVALID, which turns on all
			// four low cause bits. With an application, the cause is GROUPS_NOT_AVAILABLE, with a
			// detail that lists the configured groups not attached to the route.
			if (thisRoute.isInPartialService())
			{
				routesInPartialService = true;
				// have to set to invalid here because app is null before
				// route object is validated.
				if (thisRoute.getApplication() == null)
                {
					partialStateCause.setCauseCode(
                        PartialStateCause.APP_INVALID, false);
					partialStateCause.setCauseDetail(
                        PartialStateCause.APP_INVALID, 
						thisRoute.toString());
				} 
                else    // maybe by some groups
                {
					Group[] groupsAvailable = thisRoute.getGroups();
					GroupInfo[] groupsConfigured = thisRoute.getGroupInfo();
					StringBuffer groupsNotAvailable =  new StringBuffer(20);       
					if ( groupsAvailable != null && groupsConfigured != null ) 
                    {
						// find unavailable components in the configuration
                        int gaIndex = 0;
                        boolean first = true;
                        // A configured group counts as available when an attached group has the
                        // same id and a channel class assignable to the configured class. The
                        // inner loop leaves gaIndex at the array length when nothing matches.
                        // Example: configured A and B with only A attached gives the route text
                        // followed by a dash and B's text; further missing groups are joined by
                        // commas.
                        for (int gcIndex = 0; 
                            gcIndex < groupsConfigured.length; gcIndex++) 
                        {
                            for (gaIndex = 0; 
                                gaIndex < groupsAvailable.length; gaIndex++) {
                                if (groupsConfigured[gcIndex].getGroupId() ==
                                        groupsAvailable[gaIndex].getId() &&
										groupsConfigured[gcIndex].getGroupClass().isAssignableFrom(
		                                groupsAvailable[gaIndex].getChannelClass())) {
                                    break;
                                }
                            } // for

                            if (gaIndex == groupsAvailable.length) 
                            {
                                if (first) 
                                {
                                    groupsNotAvailable.append('-');
                                    first = false;
                                } 
                                else 
                                {
                                    groupsNotAvailable.append(',');
                                }
                                groupsNotAvailable.append(groupsConfigured[gcIndex]);
                            } // if
                        } // for
                    } 
                    else if (groupsAvailable == null) 
                    {
                        // all configured groups are unavailable
                        groupsNotAvailable.append("-All groups");
                    }
					partialStateCause.setCauseCode(PartialStateCause.GROUPS_NOT_AVAILABLE,
					    false);
					partialStateCause.setCauseDetail(PartialStateCause.GROUPS_NOT_AVAILABLE,
                        thisRoute.toString() + groupsNotAvailable.toString());
                }
				// Only routes whose service state is 1 are counted as partial in the trace.
				if (thisRoute.getServiceState() == 1)
				{
					numInPartialServiceRoutes++;
				}
			}
			
			// A route with service state 2 adds SOME_ROUTES_OOS with the route as detail, whether
			// or not it is also in partial service.
			if (thisRoute.getServiceState() == 2)
			{
				partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS, false);
				partialStateCause.setCauseDetail(PartialStateCause.SOME_ROUTES_OOS,
						thisRoute.toString());
			}
        }

       if ( ccLog.isEnabled(DEBUG) ) { 
        ccLog.debug(group.toString() +
          " Triggers: ISV = " + (numInServiceRoutes - numInPartialServiceRoutes) +
          ", OOS = " + (numRoutes - numInServiceRoutes) +
          ", PARTIAL = " + numInPartialServiceRoutes);
	}

          // Groups are classified by state name. IN_SERVICE with no content counts as in service.
          // IN_SERVICE with content counts out of service if it has routes and none in service,
          // partial if only some are in service, else in service. PARTIAL_SERVICE counts out of
          // service only when it has routes and none in service, otherwise partial. OUT_OF_SERVICE
          // always counts out of service.
          if (grpState.getName().equals(Group.IN_SERVICE.getName())
              && group.isEmpty()) {
            isv++;
        } else if (grpState.getName().equals(Group.IN_SERVICE.getName())
              && !group.isEmpty()) {
              if (numInServiceRoutes == 0 && numRoutes != 0) {
            
            partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS, false);
                oos++;
              } else if (numInServiceRoutes < numRoutes) {
            partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS, false);
                partial = true;
              } else {
                isv++;
          } 
          } else if (grpState.getName().equals(Group.PARTIAL_SERVICE.getName())) {
              if (numInServiceRoutes == 0 && numRoutes != 0) {
            partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS | PartialStateCause.SOME_PORTS_OOS, false);
            oos++;
              } else {
                if (numInServiceRoutes < numRoutes) {
                    partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS | PartialStateCause.SOME_PORTS_OOS, false);
                } else {
                    partialStateCause.setCauseCode(PartialStateCause.SOME_PORTS_OOS, false);
                  }
                partial = true;
              }
            partialStateCause.setCauseDetail(PartialStateCause.SOME_PORTS_OOS, group.toString());
          } else if (grpState.getName().equals(Group.OUT_OF_SERVICE.getName())) {
            partialStateCause.setCauseCode(PartialStateCause.SOME_PORTS_OOS, false);
            partialStateCause.setCauseDetail(PartialStateCause.SOME_PORTS_OOS, "all ports in " + group.toString());
              if (numInServiceRoutes < numRoutes) {
            partialStateCause.setCauseCode(PartialStateCause.SOME_ROUTES_OOS, false);
          }
            oos++;
        }
        // A group not yet flagged partial may still report partial service itself. If none of its
        // routes is partial, the cause is GROUP_PARTLY_INITIALIZED. Once partial is true, this
        // check is skipped for all later groups.
        if (!partial) {
          partial = group.isInPartialService();
              if (partial && !routesInPartialService) {
            partialStateCause.setCauseCode(PartialStateCause.GROUP_PARTLY_INITIALIZED, false);
            partialStateCause.setCauseDetail(PartialStateCause.GROUP_PARTLY_INITIALIZED, group.toString());
          }
        }
      }
      
      // Any nonzero deadlock count adds DEADLOCK_DETECTED with the count as its detail, and also
      // rules out IN_SERVICE below.
      if (deadlocks != 0)   {
		partialStateCause.setCauseCode(PartialStateCause.DEADLOCK_DETECTED, false);
		partialStateCause.setCauseDetail(PartialStateCause.DEADLOCK_DETECTED, String.valueOf(deadlocks));
      }

      String newPartialCauseString;
      newPartialCauseString = partialStateCause.toString(); 
      
      // A change is detected from either the code or the text, so new details under an unchanged
      // code still count as a change.
      if(oldPartialCauseCode != partialStateCause.getCauseCode())
      {
      	partialStateCauseChanged = true;        
      }
      else if(oldPartialCauseString.compareTo(newPartialCauseString) != 0)
      {
      	partialStateCauseChanged = true;
      }
      
      // disabledTriggers feeds only the debug trace below.
      disabledTriggers = (totalRoutes < numTriggers);
      
      if (ccLog.isEnabled(DEBUG)) {
      ccLog.debug("calculateSubsystemState -> Groups: ISV = " + isv + ", OOS = " + oos +
		", PARTIAL/OTHERS = " + (groups.size() - isv - oos));
	  if (disabledTriggers) {
	  	ccLog.debug("calculateSubsystemState -> Triggers: ENABLED = " + totalRoutes +
                ", DISABLED = " + (numTriggers - totalRoutes));
	}
      }
      
      // With no groups, oos and size are both 0, so an empty subsystem is OUT_OF_SERVICE. Example:
      // three groups, two in service and one out of service, give oos 1 and isv 2; neither equals
      // 3, so the result is PARTIAL_SERVICE.
      if (oos == groups.size()) 	{
      	if (ccLog.isEnabled(DEBUG)) {
	  	ccLog.debug("calculateSubsystemState -> subsystem out of service");
	}
	return SubsystemState.OUT_OF_SERVICE;
      } else if (isv == groups.size()&& (deadlocks ==0) && !partial) {
      	if (ccLog.isEnabled(DEBUG)) {
	  	ccLog.debug("calculateSubsystemState -> subsystem in service");
	}
        return SubsystemState.IN_SERVICE;
      }
      else {
	    if (ccLog.isEnabled(DEBUG)) {
		ccLog.debug("calculateSubsystemState -> subsystem partial in service, "
                 + (isPartialCauseChanged() ? "" : "unchanged ") + "cause: " +
				 newPartialCauseString);
	} 
        return SubsystemState.PARTIAL_SERVICE;
      }
    }
  }

  /**
   * Has the partial state of the subsystem changed?
   * 
   * @returns true if the partial state of the subsystem has changed
   */
  final boolean isPartialCauseChanged() {
    return partialStateCauseChanged;
  }

  /**
   * Get the state of a partial subsystem, if applicable.
   * 
   * @return PartialStateCause object
   */
  final PartialStateCause getPartialStateCause() {
    return partialStateCause;
  }

  // register a provider, retrying until the subsystem shuts down
	private Provider getCallControlProvider(String providerName) throws WFSubsystemException {
	
	Provider provider = null; 
    int 	timeElapsed = 0;
    Throwable prevException = new NullPointerException("");
    
    while (true) {
        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug("Got provider - " + providerName);
            }
            providers.add(provider);
            return provider;
          } catch (OutOfMemoryError e) {
            throw e;
          } catch (StackOverflowError e) {
            throw e;
          } catch (ThreadDeath t) {
            throw t;
          } catch (Throwable e) {
        
            // log only when the failure differs from the previous one
            if (!e.getClass().equals(prevException.getClass()) ||
                (e.getMessage() == null && prevException.getMessage() != null) ||
                (e.getMessage() != null && prevException.getMessage() == null) ||
          		(e.getMessage() != null && prevException.getMessage() != null &&
              !e.getMessage().equalsIgnoreCase(prevException.getMessage()))) {
      		  	// Logged only when the failure's class or message, compared ignoring case, differs
      		  	// from the last logged one, so a repeating failure logs once.
      		  	ccLog.log("SS_RTF", WARNING,
                 new Object[] { getInfo(), INIT_FAILURE,"CALLCONTROL_PROVIDER_INIT", e });
                prevException = e;
            }

		try {
			// timeElapsed sums the sleeps. With the defaults of 10000 and 120000, GET_NEW_PROVIDER
			// is logged on the thirteenth retry and then on every twelfth after that.
			if (timeElapsed >= callControlProviderLogTimeout) {
				ccLog.log("GET_NEW_PROVIDER");
				timeElapsed = 0;
			}
			
			timeElapsed += callControlProviderTimeout;
			
            int subState = getState();
            // Shutting down ends the loop, and the method returns null.
            if ((subState == SubsystemState.SHUTTING_DOWN) || (subState == SubsystemState.SHUTDOWN)) {
              break;
            }
            Thread.sleep(callControlProviderTimeout);
          } catch (InterruptedException excp) {
            ccLog.log("INTERRUPT_EXCEPTION_RECEIVED", new Object[] { "getProvider", excp });
          }
        }
     }//end while(true)

    return (null);
}

	public void setShutdown(boolean isShutdown) {
		this.isShutdown = isShutdown;
	}

	public boolean isShutdown() {
		return isShutdown;
	}
	
} /* class SubsystemCallControl */
