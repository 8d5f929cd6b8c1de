package com.cisco.call;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.contact.Contact;
import com.cisco.prompt.Playable;
import com.cisco.prompt.SystemPrompt;
import com.cisco.user.User;

/**
 * A telephone call as a contact: besides the contact states it can be answered, connected to
 * a resource, transferred or disconnected with a treatment; it knows its calling number and
 * the protocol call references of its legs.
 */
public abstract class CallContact extends Contact {

    public interface Answered {
    }

    public interface Connected extends Contact.Connected {
        User getResource();
    }

    public interface Transferred {
        String getNumber();

        int getDepartureType();
    }

    public interface Disconnected {
    }

    public static class AnsweredImpl extends AcceptedImpl implements Answered {
        public String getName() {
            return "ANSWERED";
        }
    }

    public static class ConnectedImpl extends TerminatedImpl implements Connected {
        private final User resource;

        public ConnectedImpl(User resource) {
            super(false);
            this.resource = resource;
        }

        public User getResource() {
            return resource;
        }

        public String getName() {
            return "CONNECTED(" + resource + ")";
        }
    }

    public static class TransferredImpl extends TerminatedImpl implements Transferred {
        private final String number;
        private final int departureType;

        /** A transfer of the default departure type (1), as 004's port starts with. */
        public TransferredImpl(String number) {
            this(number, 1);
        }

        public TransferredImpl(String number, int departureType) {
            super(false);
            this.number = number;
            this.departureType = departureType;
        }

        public String getNumber() {
            return number;
        }

        public int getDepartureType() {
            return departureType;
        }

        public String getName() {
            return "TRANSFERRED(" + number + ")";
        }
    }

    public static class DisconnectedImpl extends TerminatedImpl implements Disconnected {
        private final int treatment;

        /** Disconnected by the application with a treatment (one of Treatment). */
        public DisconnectedImpl(int treatment) {
            super(false);
            this.treatment = treatment;
        }

        /** byCustomer: the caller hung up. */
        public DisconnectedImpl(boolean byCustomer) {
            super(byCustomer);
            this.treatment = 0;
        }

        public int getTreatment() {
            return treatment;
        }

        public String getName() {
            return "DISCONNECTED(" + (isByCustomer() ? "CUSTOMER" : Treatment.toString(treatment)) + ")";
        }
    }

    public static final State ANSWERED = new AnsweredImpl();

    /** The treatment played to a call that can no longer be served. */
    public static final Playable TREATMENT = new SystemPrompt("unrecov_error");

    /** The tones a call may be disconnected with. */
    public static final class Treatment {
        /** In the order the ports play them: 1 ring-no-answer, 2 busy, 3 reorder, 4 dial tone. */
        private static final String[] NAMES = {"NONE", "RING_NO_ANSWER", "BUSY", "REORDER", "DIAL_TONE"};

        private Treatment() {
        }

        public static String toString(int treatment) {
            return treatment >= 0 && treatment < NAMES.length ? NAMES[treatment] : "TREATMENT_" + treatment;
        }

        /** The treatment a name gives (as toString writes it, any case), or -1 if it names none. */
        public static int fromString(String name) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(name)) return i;
            }
            return -1;
        }
    }

    /** How a call arrived. */
    public static final class Arrival {
        private static final String[] NAMES = {
            "UNKNOWN", "DIRECT", "REDIRECT", "FORWARD_ALL", "FORWARD_BUSY", "FORWARD_NO_ANSWER", "TRANSFER",
            "OUTBOUND", "TIME_OF_DAY", "DO_NOT_DISTURB", "FOLLOW_ME", "OUT_OF_SERVICE", "AWAY", "CONFERENCE"
        };

        private Arrival() {
        }

        public static String toString(int type) {
            return type >= 0 && type < NAMES.length ? NAMES[type] : "ARRIVAL_" + type;
        }
    }

    private volatile String callingNumber;
    private volatile String origProtocolCallRef;
    private volatile String destProtocolCallRef;

    protected CallContact(String type, Object implId, Application app) {
        super(type, app);
        setImplId(implId);
    }

    protected CallContact(String type) {
        this(type, null, (Application) null);
    }

    protected CallContact(String type, Object implId) {
        this(type, implId, (Application) null);
    }

    protected CallContact(String type, Object implId, ApplicationTask task) {
        this(type, implId, task == null ? null : task.getApplication());
        setTask(task);
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    /** The numbers and user-to-user data the network gives the call, as its implementation knows them. */
    public abstract String getCalledNumber();

    public abstract String getLastRedirectedNumber();

    public abstract String getOriginalCalledNumber();

    public abstract String getDNIS();

    public abstract String getDialedNumber();

    public abstract String getUserToUserInfo();

    /** Whether the call is still known to the telephony provider. */
    public abstract boolean isContactAliveInProvider();

    /** What a channel added with a CallListener may change on its call. */
    public class Controller {
        public void setCallingNumber(String number) {
            CallContact.this.setCallingNumber(number);
        }
    }

    /** Adds the channel unless the call has it already; gives the call's controller. */
    public synchronized Controller addChannel(com.cisco.channel.Channel channel, CallListener listener)
            throws com.cisco.channel.DuplicateChannelException, com.cisco.channel.MissingChannelException {
        if (!java.util.Arrays.asList(getChannels()).contains(channel)) addChannel(channel);
        return new Controller();
    }

    /** The caller's number as the network gives it. */
    public String getANI() {
        return callingNumber;
    }

    /** The calling line id, original dialed number, ANI II digits and caller-entered digits; null where the network gives none. */
    public String getCLID() {
        return null;
    }

    public String getOriginalDialedNumber() {
        return null;
    }

    public String getANIIIDigits() {
        return null;
    }

    public String getCED() {
        return null;
    }

    /** How the call arrived, one of Arrival. */
    public int getArrivalType() {
        return 0;
    }

    public String getArrivalTypeString() {
        return Arrival.toString(getArrivalType());
    }

    public String getOrigProtocolCallRef() {
        return origProtocolCallRef;
    }

    public void setOrigProtocolCallRef(String ref) {
        this.origProtocolCallRef = ref;
    }

    public String getDestProtocolCallRef() {
        return destProtocolCallRef;
    }

    public void setDestProtocolCallRef(String ref) {
        this.destProtocolCallRef = ref;
    }

    /**
     * The task working on the call ended: the call's own state machine (an implementation's
     * terminate) disconnects it, so nothing is ended here before it runs.
     */
    protected void terminate(ApplicationTask task) {
    }

    /** As terminate: the implementation aborts the call. */
    protected void abort(ApplicationTask task, ApplicationException reason) {
    }

    /** A call that reaches a final state (disconnected, transferred, aborted ...) gives back its channels. */
    protected void setState(State state) {
        super.setState(state);
        if (state != null && !state.isActive()) {
            release();
        }
    }

    /** Tells the contact listeners of a call event. */
    protected void postEvent(CallEvent event) {
        fireContactEvent(event);
    }
}
