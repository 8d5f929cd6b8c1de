package com.cisco.wf.steps.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Workflow step that appends the contact in the private context to the tail of its ESD's queue for
 * the contact's priority. It then marks an idle contact as in event state and records the ESD id
 * on the contact.
 */
public class InsertContactFIFOStep
	extends CoreIAQStep
	implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels
{
	static final long serialVersionUID = -2206615804159647289L;
	static final String STEP_NAME = "InsertContactFIFO";
	static final String SUBFACILITYNAME = "STEP_INSERT_RSRC_LONGEST_AVAILABLE";

	/**
	 * Resolved in preprocess and transient, so they are rebuilt each time rather than persisted.
	 */
	transient private int esdIDPrivIndex = -1;
	transient private int contactPrivIndex = -1;
	
	transient private Log tLog;
	
	private static final long CURRENT_VERSION = 1;

	public InsertContactFIFOStep()
	{
		super();
		setNumberOfOutputPoints(1);
		System.out.println("InsertContactFIFOStep constructor");
	}

	public int execute(WFWorkflowTask task)
		throws WFExecutionException
	{
		long taskID = task.getID();
		if (tLog.isEnabled(DEBUG))
			tLog.debug("Task:" + taskID + " Executing " + "InsertContactFIFOStep");

		WFContext privateContext = task.getContextPrivate();
		// The contact is fetched before the RsrcMgr check. placeContactInList casts it to
		// CallContact.
		Contact contact = (Contact)privateContext.getValue(contactPrivIndex);

		RsrcMgr rsrcMgr = RsrcMgr.instance();

		if (rsrcMgr != null) {
			// Read from the private variable that getContextDefinitionPrivate declares as
			// java.lang.Integer.
			Integer esd_id_int = (Integer) privateContext.getValue(esdIDPrivIndex);
			ESD esd = rsrcMgr.getEsdObject(esd_id_int);

			placeContactInList(esd,contact);

			return 0;
		}

		if(tLog.isEnabled(DEBUG))
			tLog.debug("Task:" + task.getID() + " InsertContactFIFOStep: " + "RsrcMgr is invalid");

		throw new WFExecutionException("Task:" + task.getID() + " InsertContactFIFOStep: " + "RsrcMgr is invalid");
	}

	/**
		 * Function to place contact in list
		 */
		private void placeContactInList(ESD esd, Contact contact)
		{
			// The instance is fetched again here. If it is null, the contact is silently left
			// unqueued.
			RsrcMgr rsrcMgr = RsrcMgr.instance();
			CallContact cct = (CallContact) contact;
			if (rsrcMgr != null) {
				// One queue per priority. Inserting at the tail keeps contacts of equal priority
				// in arrival order.
				MeshListRef eventQ =
					esd.getContactQueue(cct.getPriority());
					
	RsrcMgr.instance().getContactMeshListGroup().insertAtTail(contact, eventQ);

	// Only state 1 moves to 2. Any other state is left as it is.
	if(cct.getIaqState() == 1) // 1 is IDLE
		cct.setIaqState(2)	; // 2 is EVENT
		
	// The ESD id is recorded once the contact is queued, whatever its state was.
	cct.addESD(esd.getID());
			}
		}

	/**
	 * Used to initialize any private data that may be needed before workflow
	 * is executed. Note that any data initialized here must be declared
	 * transient so that it is not persisted with the step.
	 *
	 * Note: any use of a new public variables in the step must have the call:
	 * <code>preprocessPublic(...)</code> called for it.
	 */
	public void preprocess() throws WFPreprocessException
	{
		tLog = Log.getLog("MIVR", "STEP_ICD");
		
		// Both names must match those declared in getContextDefinitionPrivate.
		esdIDPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
		contactPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_Contact");
	}

	/**
	 * This step uses two private context variables: esd id and contact.
	 * They are declared here.
	 */
	public WFContextDefinition getContextDefinitionPrivate()
	{
		Vector pairs = new Vector();

		WFNameValuePair pair =
			new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID", "java.lang.Integer", null);
		pairs.addElement(pair);
		
		pair =
					new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_Contact", "com.cisco.wf.subsystems.rmcm.Contact", null);
				pairs.addElement(pair);

		WFContextDefinitionCollection wfContext =
			new WFContextDefinitionCollection(pairs);

		return wfContext;
	}


	// --------------------------------------------------
	//	BEGIN SECTION - VERSION MANAGEMENT FOR PERSISTENCE
	// --------------------------------------------------

	/**
	* Upon deserialization of this step, this method will be invoked according
	* to the requirements of the <code>Serializable</code> interface.
	* It reads the persisted version number first and compares it with
	* <code>getVersionID()</code>.
	*
	* <P>If the version is the current version then
	* <code>readObjectCurrentVersion(in)</code> is called.
	*
	* <P>Otherwise <code>readObjectIncompatibleVersion(objectVersion, in)</code>
	* is called.
	*/
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		// The stream holds only this version number, since the current version persists no fields.
		long objectVersion = in.readLong();
	
		if ( objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);	
		} else {	
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * Upon serialization of this step, this method will be invoked according
	 * to the requirements of the <code>Serializable</code> interface.
	 * It writes the version number followed by whatever
	 * <code>writeObjectCurrentVersion(out)</code> writes.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Only the version number is written. Any field added later needs matching write and read
		// code in the same order.
		out.writeLong(getVersionID());
		writeObjectCurrentVersion(out);
	}

	/**
	 * Returns the version of the persisted form of this object, which
	 * <code>readObject()</code> uses to interpret what kind of object it is
	 * encountering.
	 *
	 * <P><b>Original Version</b>
	 */
	private long getVersionID()
	{
			return CURRENT_VERSION;
	}

	/**
	 * The current version persists no fields.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream)
	throws IOException, ClassNotFoundException
	{
	}

	/**
	 * The current version persists no fields.
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream)
		throws IOException
	{
	}

	/**
	 * Called when the persisted version differs from the current one;
	 * nothing is read in that case.
	 */
	private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
		throws IOException, ClassNotFoundException {;}
	// --------------------------------------------------
	//	END SECTION - VERSION MANAGEMENT FOR PERSISTENCE
	// --------------------------------------------------
}
