package com.cisco.wf.steps.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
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
 * Workflow step that reads the ESD whose id is in the private context and copies its resource
 * selection criteria, contact queuing criteria, name and id into whichever public variables were
 * mapped in the customizer.
 */
public class GetESDPropertiesStep
	extends CoreIAQStep
	implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants, LogLevels
{
	static final long serialVersionUID = 6772459909428184592L;
	static final String STEP_NAME = "GetCSQProperties";
	static final String SUBFACILITYNAME = "STEP_GET_CSQ_PROPERTIES";

	/**
	 * Each of these four persisted fields holds the name of a public workflow variable. An empty
	 * string means the output is not mapped.
	 */
	private String rsrcSelCr = ""; // used for rsc

	private String contactQueueCr = ""; // cqc

	private String esdName = ""; // used for esd name

	private String esdID = ""; // used for esd id

	/**
	 * Indexes resolved in preprocess. -1 means the output is not mapped and execute writes nothing
	 * to it. After deserialization these transient ints read 0, not -1, until preprocess reassigns
	 * them.
	 */
	transient private int rsrcSelCrPubIndex = -1; // used for rsc

	transient private int contactQueueCrPubIndex = -1; // cqc

	/**
	 * Assigned only in preprocess. Execute calls it unconditionally, so preprocess must run first.
	 */
	transient private Log tLog;

	transient private int esdNamePubIndex = -1; // used for esd name

	transient private int esdIDPubIndex = -1; // used for esd id

	transient private int esdIDPrivIndex = -1; // used for esd id

	private static final long CURRENT_VERSION = 1;

	public GetESDPropertiesStep()
	{
		super();
		setNumberOfOutputPoints(1);
		System.out.println("GetESDPropertiesStep constructor");
	}

	public int execute(WFWorkflowTask task)
		throws WFExecutionException
	{
		long taskID = task.getID();

		if (tLog.isEnabled(DEBUG))
			tLog.debug("Task:" + taskID + " Executing " + "GetESDPropertiesStep");

		WFContext privateContext = task.getContextPrivate();
		WFContext context = task.getContext();

		RsrcMgr rsrcMgr = RsrcMgr.instance();

		if (rsrcMgr != null) {
			// Read from the private variable that getContextDefinitionPrivate declares as
			// java.lang.Integer.
			Integer esd_id_int = (Integer) privateContext.getValue(esdIDPrivIndex);
			ESD esd = rsrcMgr.getEsdObject(esd_id_int);

			String rsc = esd.getRsrcSelectionCriteria();

			String eqc = esd.getContactQueuingCriteria();

			String esd_name = esd.getName();

			// Each output is written only when its variable is mapped. Unmapped outputs leave the
			// context untouched.
			if (rsrcSelCrPubIndex != -1)
					context.setValue(rsrcSelCrPubIndex, rsc);

			if (contactQueueCrPubIndex != -1)
					context.setValue(contactQueueCrPubIndex, eqc);
					
			if(esdNamePubIndex != -1)
					context.setValue(esdNamePubIndex,esd_name);

			// The id goes out as its decimal text, e.g. Integer 12 becomes "12". It is skipped
			// when the private value is null or not an Integer.
			if(esdIDPubIndex != -1){
				Object varValue = privateContext.getValue(esdIDPrivIndex);
				if(varValue != null && varValue instanceof Integer){
					Integer esd_int = (Integer)varValue;
					context.setValue( esdIDPubIndex, esd_int.toString() );
				}
			}
				return 0;
		}

		// Reached only when RsrcMgr.instance() returns null. The step then fails rather than
		// taking its output point.
		if (tLog.isEnabled(DEBUG))
			tLog.debug("Task:"	+ task.getID() + " GetESDPropertiesStep: " + "RsrcMgr is invalid");
		throw new WFExecutionException("Task:" + task.getID()	+ " GetESDPropertiesStep: "	+ "RsrcMgr is invalid");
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
		// Set before anything else because execute logs through it without a null check.
		tLog = Log.getLog("MIVR", "STEP_ICD");
		
		// A name left empty by the customizer keeps the index at -1, so execute skips that output.
		if (!rsrcSelCr.equals(""))
			rsrcSelCrPubIndex = preprocessPublic(rsrcSelCr);
		else
			rsrcSelCrPubIndex = -1;
		if (!contactQueueCr.equals(""))
			contactQueueCrPubIndex = preprocessPublic(contactQueueCr);
		else
			contactQueueCrPubIndex = -1;
		if (!esdName.equals(""))
			esdNamePubIndex = preprocessPublic(esdName);
		else
			esdNamePubIndex = -1;
		if(!esdID.equals(""))
			esdIDPubIndex = preprocessPublic(esdID);
		else
			esdIDPubIndex = -1;

		// Resolved every time, mapped or not. The name must match the one declared in
		// getContextDefinitionPrivate.
		esdIDPrivIndex =
			preprocessPrivate(
				"C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
	}

	/**
	 * This step uses a number of private context variables.  They are declared
	 * here.
	 */
	public WFContextDefinition getContextDefinitionPrivate()
	{
		Vector pairs = new Vector();

		WFNameValuePair pair =
			new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID",
				"java.lang.Integer",
				null);
		pairs.addElement(pair);

		pair =
			new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID",
				"java.lang.String",
				null);
		pairs.addElement(pair);

		WFContextDefinitionCollection wfContext =
			new WFContextDefinitionCollection(pairs);

		return wfContext;
	}

	public void setRSC(String rsc)
	{
		rsrcSelCr = rsc;
	}

	public String getRSC()
	{
		return rsrcSelCr;
	}

	public void setCQC(String cqc)
	{
		contactQueueCr = cqc;
	}

	public String getCQC()
	{
		return contactQueueCr;
	}

	public void setESDName(String esdn)
	{
		esdName = esdn;
	}

	public String getESDName()
	{
		return esdName;
	}

	public void setESDId(String esdid)
	{
		esdID = esdid;
	}

	public String getESDId()
	{
		return esdID;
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
	* <code>readObjectCurrentVersion(in)</code> is called to read in the fields.
	*
	* <P>Otherwise <code>readObjectIncompatibleVersion(objectVersion, in)</code>
	* is called.
	*/
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		// The version is written ahead of the fields, so it must be read first.
		long objectVersion = in.readLong();
	
		if ( objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);	
		} else {
			// Nothing more is read from the stream in this case, so the four names are not
			// restored.
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * Upon serialization of this step, this method will be invoked according
	 * to the requirements of the <code>Serializable</code> interface.
	 * It writes the version number followed by the fields written by
	 * <code>writeObjectCurrentVersion(out)</code>.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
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
	 * Reads the fields of the current version from the ObjectInputStream.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream)
	throws IOException, ClassNotFoundException
	{
		// Reads in the same order writeObjectCurrentVersion writes: rsc, cqc, esd name, esd id.
		// Changing one order without the other shifts every value.
		rsrcSelCr = (String)stream.readObject(); // rsc

		contactQueueCr = (String)stream.readObject(); // cqc

		esdName = (String)stream.readObject(); // esd name
		
		esdID = (String)stream.readObject(); // esd id

	}

	/**
	 * Writes the fields of the current version to the ObjectOutputStream.
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream)
		throws IOException
	{
		stream.writeObject(rsrcSelCr); // rsc

		stream.writeObject(contactQueueCr); // cqc

		stream.writeObject(esdName); // esd name
		
		stream.writeObject(esdID); // esd id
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
