/*
 * Exposes a resource's real-time statistics as named report fields, each fetched from
 * IAQRealTimeDataManager when its method is called. The constructor appends the field labels to
 * the inherited fieldNames list in display order. It also puts into fieldToMethodMapping, for each
 * label, the reflective Method that computes that value. Every such method takes the row
 * identifier, a String naming the resource, and a Contact. Each one asks the manager's singleton
 * for one statistic key and that resource. It returns -1, or "Invalid" for the state, when nothing
 * is stored, and otherwise narrows the stored number, dividing durations by 1000.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wfframework.obj.ReportingObject;

public class ResourceICDReportingObject extends ReportingObject {

	/**
	 * Each label is both an entry of fieldNames and a key of fieldToMethodMapping, so both uses
	 * must go through the same constant.
	 */
	public static final String STATE = "State";
	public static final String DURATION_IN_SAME_STATE = "Duration in Same State";
	public static final String CONTACTS_PRESENTED = "Contacts Presented";
	public static final String CONTACTS_HANDLED = "Contacts Handled";
	public static final String AVG_TALK_DURATION = "Avg Talk Duration";
	public static final String AVG_HOLD_DURATION = "Avg Hold Duration";
	public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
	public static final String LONGEST_HOLD_DURATION = "Longest Hold Duration";
	public static final String AVG_HANDLE_DURATION = "Avg Handle Duration";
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

    public ResourceICDReportingObject(){
        // Labels are appended in this order; in the outbound block Offered comes before Timed-Out,
        // unlike in the constant list above.
        fieldNames.addElement(STATE);
        fieldNames.addElement(DURATION_IN_SAME_STATE);
        fieldNames.addElement(CONTACTS_PRESENTED);
        fieldNames.addElement(CONTACTS_HANDLED);
        fieldNames.addElement(AVG_TALK_DURATION);
        fieldNames.addElement(AVG_HOLD_DURATION);
        fieldNames.addElement(LONGEST_TALK_DURATION);
        fieldNames.addElement(LONGEST_HOLD_DURATION);
        fieldNames.addElement(AVG_HANDLE_DURATION);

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

        //Now populate the mapping between fields and methods
        try{
            // getClass() is the runtime class, and getDeclaredMethod does not search superclasses.
            // So the lookup needs a method declared on that exact class with parameters (row
            // identifier type, Contact); renaming a getter or changing its parameters raises
            // NoSuchMethodException. All puts share one try block. The first failed lookup
            // therefore skips every later put, and the empty catches below swallow the exception,
            // leaving those labels in fieldNames with no mapped method.
            fieldToMethodMapping.put(STATE,
                                     getClass().getDeclaredMethod("state",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(DURATION_IN_SAME_STATE,
                                     getClass().getDeclaredMethod("durationInSameState",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(CONTACTS_PRESENTED,
                                     getClass().getDeclaredMethod("contactsPresented",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(CONTACTS_HANDLED,
                                     getClass().getDeclaredMethod("contactsHandled",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(AVG_TALK_DURATION,
                                     getClass().getDeclaredMethod("avgTalkDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(AVG_HOLD_DURATION,
                                     getClass().getDeclaredMethod("avgHoldDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(LONGEST_TALK_DURATION,
                                     getClass().getDeclaredMethod("longestTalkDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(LONGEST_HOLD_DURATION,
                                     getClass().getDeclaredMethod("longestHoldDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(AVG_HANDLE_DURATION,
                                     getClass().getDeclaredMethod("avgHandleDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));

            // The outbound mappings follow the same lookup rule, each tying a label to the getter
            // of the same statistic.
            fieldToMethodMapping.put(OB_CONTACTS_OFFERED,
                                     getClass().getDeclaredMethod("numOutboundContactsOffered",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            
            fieldToMethodMapping.put(OB_CONTACTS_TIMED_OUT,
                                     getClass().getDeclaredMethod("numOutboundContactsTimedOut",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_CONTACTS_ACCEPTED,
                                     getClass().getDeclaredMethod("numOutboundContactsAccepted",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_CONTACTS_REJECTED,
                                     getClass().getDeclaredMethod("numOutboundContactsRejected",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_CONTACTS_CLOSED,
                                     getClass().getDeclaredMethod("numOutboundContactsClosed",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_CONTACTS_VOICE,
                                     getClass().getDeclaredMethod("numOutboundContactsVoice",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_AVG_TALK_DURATION,
                                     getClass().getDeclaredMethod("avgOutboundTalkDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_AVG_HOLD_DURATION,
                                     getClass().getDeclaredMethod("avgOutboundHoldDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_LONGEST_TALK_DURATION,
                                     getClass().getDeclaredMethod("longestOutboundTalkDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
            fieldToMethodMapping.put(OB_LONGEST_HOLD_DURATION,
                                     getClass().getDeclaredMethod("longestOutboundHoldDuration",
                                     Class.forName(getRowIdentifierType()),
                                     Class.forName("com.cisco.contact.Contact")));
        }
        catch (ClassNotFoundException e){
            //should never happen
        }
        catch (NoSuchMethodException e){
            //should never happen
        }
    }

    /**
     * Always true; the identifier's type is the class named by getRowIdentifierType.
     */
    public boolean hasRowIdentifier(){
        return true;
    }

    /**
     * Yields "java.lang.String", the name the constructor passes to Class.forName for each
     * getter's first parameter. Changing it means changing the first parameter of every getter to
     * match, or every lookup fails.
     */
    public String getRowIdentifierType(){
        return (new String()).getClass().getName();
    }

    /**
     * Codes map to labels, with 4 through 7 all reported as "Talking". A missing value or any code
     * outside 1 to 9 gives "Invalid", so 5 gives "Talking" and 0 gives "Invalid".
     */
    public String state(String inResource, Contact inContact){
		Object objData = IAQRealTimeDataManager.instance().getResourceStat(60, inResource);
		if (objData == null) {
			return (new String("Invalid"));
		}
		// The stored value must be an Integer here; any other type makes the cast throw
		// ClassCastException.
		int status = ((Integer) objData).intValue();

		if (status == 1) { return ("Logoff"); }
		else if (status == 2) { return ("Not Ready"); }
		else if (status == 3) { return ("Ready"); }
		else if (status == 4) { return ("Talking"); }
		else if (status == 5) { return ("Talking"); }
		else if (status == 6) { return ("Talking"); }
		else if (status == 7) { return ("Talking"); }
		else if (status == 8) { return ("Work"); }
		else if (status == 9) { return ("Reserved"); }
		else { return ("Invalid"); }
    }

    /**
     * The stored value must be a Long. intValue keeps only the low 32 bits before the division,
     * and integer division by 1000 drops the remainder, so 125400 gives 125 and 999 gives 0. A
     * missing value gives -1.
     */
    public Integer durationInSameState(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(61, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * Returns the stored Long count narrowed to int without scaling, or -1 when the manager holds
     * nothing for this resource.
     */
    public Integer contactsPresented(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(62, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    /**
     * Same pattern as contactsPresented, with its own statistic key.
     */
    public Integer contactsHandled(String inResource, Contact inContact){
		Object objData = IAQRealTimeDataManager.instance().getResourceStat(63, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    /**
     * Same conversion as durationInSameState: a Long narrowed to int, then divided by 1000 with
     * truncation.
     */
    public Integer avgTalkDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(64, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * This getter uses key 66 while longestTalkDuration below uses 65. The getters are not in key
     * order, so match each getter to its own key, not to its position.
     */
    public Integer avgHoldDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(66, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * Converted exactly like avgTalkDuration; a missing value gives -1.
     */
    public Integer longestTalkDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(65, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    public Integer longestHoldDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(67, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * Reads its own stored statistic from the manager, rather than summing talk, hold and work as
     * ResourceIAQStatsClient.getAvgHandleDuration does.
     */
    public Integer avgHandleDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(68, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * Outbound counts follow the contactsPresented pattern: the Long is narrowed to int with no
     * division, and a missing value gives -1.
     */
    public Integer numOutboundContactsOffered(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(71, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    public Integer numOutboundContactsAccepted(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(72, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    /**
     * Timed-out uses key 79, and numOutboundContactsVoice uses 80, outside the 71 to 74 run of the
     * neighbouring outbound counts.
     */
    public Integer numOutboundContactsTimedOut(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(79, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    public Integer numOutboundContactsRejected(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(73, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    public Integer numOutboundContactsClosed(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(74, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    public Integer numOutboundContactsVoice(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(80, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		return (new Integer(((Long) objData).intValue()));
    }

    /**
     * The outbound durations use keys 75 to 78 and the same divide-by-1000 conversion as the
     * inbound durations.
     */
    public Integer avgOutboundTalkDuration(String inResource, Contact inContact){
		Object objData = IAQRealTimeDataManager.instance().getResourceStat(75, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    public Integer avgOutboundHoldDuration(String inResource, Contact inContact){
		Object objData = IAQRealTimeDataManager.instance().getResourceStat(76, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    public Integer longestOutboundTalkDuration(String inResource, Contact inContact){
		Object objData = IAQRealTimeDataManager.instance().getResourceStat(77, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }

    /**
     * Last mapped getter; its name must match the string in the constructor's final lookup.
     */
    public Integer longestOutboundHoldDuration(String inResource, Contact inContact){

		Object objData = IAQRealTimeDataManager.instance().getResourceStat(78, inResource);
		if (objData == null) {
			return new Integer(-1);
		}
		int dur = ((Long) objData).intValue();
		return new Integer(dur / 1000);
    }
}
