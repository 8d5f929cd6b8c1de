/*
 * Supplies per-resource statistics for a report, one value per named column, each read from the
 * IAQRealTimeDataManager singleton and turned into a display value. The constructor fills the
 * inherited fieldNames with the column names and fieldToMethodMapping with the reflected Method
 * for each name, so a caller holding only a column name can find and invoke the matching method.
 * Every value method follows the same path: look up one ResourceStats key for the given resource
 * id, return a sentinel when the stat is absent, otherwise cast and convert it. No value method
 * reads its Contact argument; it is there only to fit the (String, Contact) signature the
 * constructor looks up.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.reporting.entities.ResourceStats;
import com.cisco.wfframework.obj.ReportingObject;

/**
 * Each value method takes a resource id String as the row key, the type named by
 * getRowIdentifierType, and returns either a label String or an Integer.
 */
public class ResourceICDReportingObject extends ReportingObject {
    
    // Names of fields which maps to method names in which the
    // value of the field is determined.

    public static final String STATE = "State";
    
    public static final String DURATION_IN_SAME_STATE = "Duration in Same State";
    
    public static final String CONTACTS_PRESENTED = "Contacts Presented";
    
    public static final String CONTACTS_HANDLED = "Contacts Handled";
    
    public static final String AVG_TALK_DURATION = "Avg Talk Duration";
    
    public static final String AVG_HOLD_DURATION = "Avg Hold Duration";
    
    public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
    
    public static final String LONGEST_HOLD_DURATION = "Longest Hold Duration";
    
    public static final String AVG_HANDLE_DURATION = "Avg Handle Duration";
    
    /**
     * The OB_ constants mirror the inbound ones and map to methods that read the OB_ keys of
     * ResourceStats instead of the inbound keys.
     */
    public static final String OB_CONTACTS_TIMED_OUT = "Outbound Timed-Out";
    
    public static final String OB_CONTACTS_OFFERED = "Outbound Offered";
    
    public static final String OB_CONTACTS_ACCEPTED = "Outbound Accepted";
    
    public static final String OB_CONTACTS_REJECTED = "Outbound Rejected";
    
    public static final String OB_CONTACTS_CLOSED = "Outbound Closed";
    
    public static final String OB_CONTACTS_VOICE = "Outbound Voice";
    
    public static final String OB_AVG_TALK_DURATION = "Outbound Avg Talk Duration";
    
    public static final String OB_AVG_HOLD_DURATION = "Outbound Avg Hold Duration";
    
    public static final String OB_LONGEST_TALK_DURATION = "Outbound Longest Talk Duration";
    
    public static final String OB_LONGEST_HOLD_DURATION = "Outbound Longest Hold Duration";
    
    /**
     * Registers every column twice, once as a name and once as a map entry keyed by the same
     * constant, so the two collections stay in step only while both use the same constants.
     */
    public ResourceICDReportingObject() {
        fieldNames.addElement(STATE);
        fieldNames.addElement(DURATION_IN_SAME_STATE);
        fieldNames.addElement(CONTACTS_PRESENTED);
        fieldNames.addElement(CONTACTS_HANDLED);
        fieldNames.addElement(AVG_TALK_DURATION);
        fieldNames.addElement(AVG_HOLD_DURATION);
        fieldNames.addElement(LONGEST_TALK_DURATION);
        fieldNames.addElement(LONGEST_HOLD_DURATION);
        fieldNames.addElement(AVG_HANDLE_DURATION);
        // OB_CONTACTS_OFFERED is added before OB_CONTACTS_TIMED_OUT, the reverse of their
        // declaration order; the order of addElement calls, not declaration order, decides the
        // order of names held in fieldNames.
        fieldNames.addElement(OB_CONTACTS_OFFERED);
        fieldNames.addElement(OB_CONTACTS_TIMED_OUT);
        fieldNames.addElement(OB_CONTACTS_ACCEPTED);
        fieldNames.addElement(OB_CONTACTS_REJECTED);
        fieldNames.addElement(OB_CONTACTS_CLOSED);
        fieldNames.addElement(OB_CONTACTS_VOICE);
        fieldNames.addElement(OB_AVG_TALK_DURATION);
        fieldNames.addElement(OB_AVG_HOLD_DURATION);
        fieldNames.addElement(OB_LONGEST_TALK_DURATION);
        fieldNames.addElement(OB_LONGEST_HOLD_DURATION);
        
        // Each lookup resolves its parameter types as String, through getRowIdentifierType, then
        // Contact, so every value method must keep exactly that signature and stay public in this
        // class. getDeclaredMethod searches only the runtime class itself, so a subclass that does
        // not redeclare these methods fails the first lookup. Any exception ends the try block
        // early: that entry and all the entries after it are never put into the map, while
        // fieldNames still holds all nineteen names.
        try {
            // The method names should exactly match with the methods
            // declared in this class.
            fieldToMethodMapping.put(STATE, this.getClass().getDeclaredMethod("state",
                                                                              Class.forName(getRowIdentifierType()),
                                                                              Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(DURATION_IN_SAME_STATE,
                                     this.getClass().getDeclaredMethod("durationInSameState",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(CONTACTS_PRESENTED,
                                     this.getClass().getDeclaredMethod("contactsPresented",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(CONTACTS_HANDLED,
                                     this.getClass().getDeclaredMethod("contactsHandled",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(AVG_TALK_DURATION,
                                     this.getClass().getDeclaredMethod("avgTalkDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(AVG_HOLD_DURATION,
                                     this.getClass().getDeclaredMethod("avgHoldDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(LONGEST_TALK_DURATION,
                                     this.getClass().getDeclaredMethod("longestTalkDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(LONGEST_HOLD_DURATION,
                                     this.getClass().getDeclaredMethod("longestHoldDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(AVG_HANDLE_DURATION,
                                     this.getClass().getDeclaredMethod("avgHandleDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            // The method name strings must match the declared names exactly; renaming a method
            // without changing its string here makes the lookup throw NoSuchMethodException.
            fieldToMethodMapping.put(OB_CONTACTS_OFFERED,
                                     this.getClass().getDeclaredMethod("numOutboundContactsOffered",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_CONTACTS_TIMED_OUT,
                                     this.getClass().getDeclaredMethod("numOutboundContactsTimedOut",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_CONTACTS_ACCEPTED,
                                     this.getClass().getDeclaredMethod("numOutboundContactsAccepted",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_CONTACTS_REJECTED,
                                     this.getClass().getDeclaredMethod("numOutboundContactsRejected",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_CONTACTS_CLOSED,
                                     this.getClass().getDeclaredMethod("numOutboundContactsClosed",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_CONTACTS_VOICE,
                                     this.getClass().getDeclaredMethod("numOutboundContactsVoice",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_AVG_TALK_DURATION,
                                     this.getClass().getDeclaredMethod("avgOutboundTalkDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_AVG_HOLD_DURATION,
                                     this.getClass().getDeclaredMethod("avgOutboundHoldDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_LONGEST_TALK_DURATION,
                                     this.getClass().getDeclaredMethod("longestOutboundTalkDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

            fieldToMethodMapping.put(OB_LONGEST_HOLD_DURATION,
                                     this.getClass().getDeclaredMethod("longestOutboundHoldDuration",
                                                                       Class.forName(getRowIdentifierType()),
                                                                       Class.forName("com.cisco.contact.Contact")));

        } catch (ClassNotFoundException cnfEx) {
            
        } catch (NoSuchMethodException nsme) {
            
        }
        
    }

    /**
     * Returns true, in line with the constructor, whose lookups all include a row identifier
     * parameter ahead of the Contact.
     */
    public boolean hasRowIdentifier() {
        return true;
    }
    
    /**
     * The constructor passes this name to Class.forName, so changing it changes the first
     * parameter type that every value method must declare.
     */
    public String getRowIdentifierType() {
        return "java.lang.String";
    }

    /**
     * Turns the integer state code of the resource into a label. Four in-session codes, the plain
     * one and those pending unavailable, logoff or work, all show as Talking, so the label does
     * not reveal a pending transition.
     */
    public String state(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.STATE, resourceId);
        
        // A resource with no STATE stat gets the same Invalid label as an unrecognised state code.
        if (value == null) {
            return "Invalid";
        }
        
        // Expects the STATE stat to be stored as an Integer, unlike the other stats, which are
        // cast to Long; any other type throws ClassCastException.
        int state = ((Integer) value).intValue();
        
        if (state == Resource.LOGOFF_STATE)
            return "Logoff";
        else if (state == Resource.UNAVAILABLE_STATE)
            return "Not Ready";
        else if (state == Resource.AVAILABLE_STATE)
            return "Ready";
        else if (state == Resource.IN_SESSION_STATE)
            return "Talking";
        else if (state == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE)
            return "Talking";
        else if (state == Resource.IN_SESSION_PENDING_LOGOFF_STATE)
            return "Talking";
        else if (state == Resource.IN_SESSION_PENDING_WORK_STATE)
            return "Talking";
        else if (state == Resource.WORK_STATE)
            return "Work";
        else if (state == Resource.RESERVED_STATE)
            return "Reserved";
        
        // Reached only when the code matches none of the nine Resource constants above.
        return "Invalid";
    }
    
    /**
     * Returns the DURATION_IN_STATE stat divided by 1000, or -1 when the stat is absent.
     */
    public Integer durationInSameState(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.DURATION_IN_STATE, resourceId);
        
        // -1 marks a missing stat and stays apart from a real value of 0, which a resource just
        // entering a state could report.
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        // intValue keeps only the low 32 bits of the Long and is applied before the division, so
        // the stored value must fit in int range for the result to match.
        int dur = ((Long) value).intValue();
        
        // Integer division truncates toward zero: a stored 65999 gives 65, and any stored value
        // from 0 to 999 gives 0.
        return Integer.valueOf(dur/1000);
    }

    /**
     * Returns the NUM_PRESENTED_CONTACTS stat as an unscaled count, unlike the duration methods,
     * which divide by 1000.
     */
    public Integer contactsPresented(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.NUM_PRESENTED_CONTACTS, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        // The count is stored as a Long and narrowed to int without scaling, so a stored 12 gives
        // 12.
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Same shape as contactsPresented, reading the NUM_HANDLED_CONTACTS key.
     */
    public Integer contactsHandled(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.NUM_HANDLED_CONTACTS, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Same shape as durationInSameState, reading AVG_TALK_DURATION; a stored 1500 gives 1, and an
     * absent stat gives -1.
     */
    public Integer avgTalkDuration(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.AVG_TALK_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        // The average arrives already computed in the stat; it is only scaled here, not derived
        // from a total and a count.
        return Integer.valueOf(dur/1000);
    }

    /**
     * Reads AVG_HOLD_DURATION; -1 when absent, otherwise the Long narrowed to int and divided by
     * 1000.
     */
    public Integer avgHoldDuration(String resourceId, com.cisco.contact.Contact c) {

        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.AVG_HOLD_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * Reads MAX_TALK_DURATION and scales it like the averages; a stored 4999 gives 4.
     */
    public Integer longestTalkDuration(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.MAX_TALK_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * Reads MAX_HOLD_DURATION with the same null sentinel and the same division by 1000.
     */
    public Integer longestHoldDuration(String resourceId, com.cisco.contact.Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.MAX_HOLD_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * The handle duration is read directly as the AVG_HANDLE_DURATION stat; it is not summed from
     * the talk and hold values here.
     */
    public Integer avgHandleDuration(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.AVG_HANDLE_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * The outbound counts, from here through numOutboundContactsVoice, share the contactsPresented
     * pattern: -1 when absent, otherwise the Long narrowed to int with no scaling.
     */
    public Integer numOutboundContactsOffered(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_OFFERED, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Reads OB_CONTACTS_ACCEPTED; its order among these methods has no effect, because the
     * constructor finds each method by name.
     */
    public Integer numOutboundContactsAccepted(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_ACCEPTED, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Declared after the accepted count although the constructor registers timed-out before
     * accepted; lookup is by name, so the order of declaration does not matter.
     */
    public Integer numOutboundContactsTimedOut(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_TIMED_OUT, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Reads OB_CONTACTS_REJECTED with the same -1 sentinel.
     */
    public Integer numOutboundContactsRejected(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_REJECTED, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Reads OB_CONTACTS_CLOSED with the same -1 sentinel.
     */
    public Integer numOutboundContactsClosed(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_CLOSED, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * Reads OB_CONTACTS_VOICE, the last outbound count before the outbound durations.
     */
    public Integer numOutboundContactsVoice(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_CONTACTS_VOICE, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        return Integer.valueOf(((Long) value).intValue());
    }

    /**
     * The outbound durations, from here to the end, are scaled by 1000 exactly like the inbound
     * ones; a stored 2500 gives 2.
     */
    public Integer avgOutboundTalkDuration(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_AVG_TALK_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * Reads OB_AVG_HOLD_DURATION; -1 when absent.
     */
    public Integer avgOutboundHoldDuration(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_AVG_HOLD_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * Reads OB_LONGEST_TALK_DURATION and truncates it after narrowing, as the inbound longest talk
     * duration does.
     */
    public Integer longestOutboundTalkDuration(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_LONGEST_TALK_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        return Integer.valueOf(dur/1000);
    }

    /**
     * Backs the last name registered in fieldNames; the constructor looks it up last, so any
     * failed lookup earlier in the try block leaves it out of the map.
     */
    public Integer longestOutboundHoldDuration(String resourceId, Contact c) {
        
        Object value = IAQRealTimeDataManager.instance().getResourceStat(ResourceStats.OB_LONGEST_HOLD_DURATION, resourceId);
        
        if (value == null) {
            return Integer.valueOf(-1);
        }
        
        int dur = ((Long) value).intValue();
        
        // A stored 2999 gives 2, since the division drops the remainder.
        return Integer.valueOf(dur/1000);
    }

}
