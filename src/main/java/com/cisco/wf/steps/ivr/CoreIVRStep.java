package com.cisco.wf.steps.ivr;

import com.cisco.app.ApplicationException;
import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.email.EmailContact;
import com.cisco.http.HttpContact;
import com.cisco.wf.subsystems.edbs.DataSourceInfo;
import com.cisco.wf.subsystems.edbs.FieldNameInfo;
import com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS;
import com.cisco.wf.subsystems.edbs.TableInfo;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFModifiableContext;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.WFWorkflowDTContainer;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Naming;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Base for IVR steps: vendor and version data, context index lookups, private-context resource
 * helpers, schema export over RMI and versioned serialization.
 */
public abstract class CoreIVRStep extends WFJBStep {

	// Vendor and version information
	private static final String COMPANY_NAME = "Cisco Systems";

	private static final String VERSION = "1.0";

	private static final int MAJORVERSION = 1;

	private static final int MINORVERSION = 0;

	/**
	 * Transient, so after deserialization it is null again and getTypeName rebuilds it.
	 */
	private transient String stepName = null;

	// Return an empty string to indicate a null return value 
	protected static final String NULL_STRING = "";
	// Output labels
	public static final String SUCCESSFUL_OUTPUT_LABEL   = "Successful";
	public static final String UNSUCCESSFUL_OUTPUT_LABEL = "Unsuccessful";
	public static final String SQLERROR_OUTPUT_LABEL     = "SQL Error";
	public static final String TIMEOUT_OUTPUT_LABEL      = "Timeout";
	public static final String OPERATOR_OUTPUT_LABEL     = "Operator";

	// Output numbers
	public static final int SUCCESSFUL_OUTPUT = 0;
	public static final int UNSUCCESSFUL_OUTPUT = 1;
	public static final int SQLERROR_OUTPUT = 2;

	// Empty entry constant
	public static final String EMPTY_ENTRY = "";

	// Base date information
	public static final int BASE_YEAR   = 1999;
	public static final int BASE_MONTH  = 0;
	public static final int BASE_DAY    = 1;
	public static final int BASE_HOUR   = 0;
	public static final int BASE_MINUTE = 0;
	public static final int BASE_SECOND = 0;
	
	// Some constants for steps that get digit strings
	public static final int DEFAULT_MAX_RETRIES = 3;
	public static final int DEFAULT_INITIAL_TIMEOUT = 5000;
	public static final int DEFAULT_INTERDIGIT_TIMEOUT = 3000;
	public static final int DEFAULT_PROMPT_LENGTH = 10000;
	
	private static final long serialVersionUID = -1034438506125817503L;
	protected transient WFTracingLog tLog = null;

	// These define constants for choosing between one manually entered resource
	// or allowing a variable to be used
	public static final int MEDIA_MANUAL = 0;
	public static final int MEDIA_VARIABLE = 1;

	// Version is used to keep the serialization consistent with classes of 
	// different versions
	private static final int CURRENT_VERSION = 1;

	// Used to get variable names of a specific data type from context
	public static final int STRING_TYPE = 0;
	public static final int INT_TYPE = 1;
	public static final int CONTACT_TYPE = 2;
	public static final int BOOLEAN_TYPE = 3;
	public static final int DOCUMENT_TYPE = 4;
	public static final int USER_TYPE = 5;
	public static final int LOCALE_TYPE = 6;
	public static final int CALL_TYPE = 7;
	public static final int EMAIL_TYPE = 8;
	public static final int HTTP_TYPE = 9;
	public static final int DATE_TYPE = 10;
	public static final int TIME_TYPE = 11;
	public static final int SESSION_TYPE = 12;
	public static final int GRAMMAR_TYPE = 13;
	
	public static final int APPLICATION_EXCEPTION_TYPE = 14;
	public static final int ALL_TYPE = 15;
	
	public static final String DEFAULT_CONTACT_ITEM = "--Triggering Contact--";
	
	/**
	 * Get the major version number
	 */
	public int getMajorVersion() {
		return MAJORVERSION;
	}

	/**
	 * Get the minor version number
	 */
	public int getMinorVersion() {
		return MINORVERSION;
	}

	/**
	 * Get the vendor's company name
	 */
	public String getCompanyName() {
		return COMPANY_NAME;
	}
   
	/**
	 * Get a human readable type name
	 */
	public String getTypeName() {
		// The name is computed once and cached; it is set to "" before introspection, so a failure
		// leaves "" and is not retried.
		if (stepName==null) {
			// Retrieve the name from the BeanInfo of the workflow
			stepName = "";  // defaut value:  empty string
			try {
				BeanDescriptor bd = java.beans.Introspector.getBeanInfo(getClass()).getBeanDescriptor();
				if (bd != null)
					stepName = bd.getDisplayName();
			}
			catch (java.beans.IntrospectionException e) { }
			catch (Exception e) { }
		}
		return stepName;
	}

	/**
	 * Get the description
	 */
	public String getDescription() {
		return getTypeName();
	}

	/**
	 * Find the integer index for a piece of context 
	 */
	public int preprocessPrivate(String name) throws WFPreprocessException {
		// Looks up the private context; a missing name (index -1) is an error instead of a
		// returned index.
		WFWorkflow myWorkflow = (WFWorkflow)getContainer();
		WFContextDefinition myContext = myWorkflow.getContextDefinitionPrivate();
		int index = myContext.indexOf(name);
		if (index==-1) {
			throw new WFObjectNotFoundException();
		}
		return index;
	}

	/**
	 * Find the integer index for a piece of context 
	 */
	public int preprocessPublic(String name) throws WFPreprocessException {
		// Same as preprocessPrivate but against the public context definition.
		WFWorkflow myWorkflow = (WFWorkflow)getContainer();
		WFContextDefinition myContext = myWorkflow.getContextDefinition();
		int index = myContext.indexOf(name);
		if (index==-1) {
			throw new WFObjectNotFoundException();
		}
		return index;
	}

	/**
	 * Return a calendar set to the initial date for the application
	 */
	public static GregorianCalendar getBaseDate() {
		GregorianCalendar aDate = (GregorianCalendar)GregorianCalendar.getInstance();
		// BASE_MONTH 0 is January, so this is 1999-01-01 00:00:00 in the default time zone.
		aDate.set(BASE_YEAR, BASE_MONTH, BASE_DAY, BASE_HOUR, BASE_MINUTE, BASE_SECOND);
		// set(year..second) leaves milliseconds from the current time, so they are cleared
		// explicitly.
		aDate.set(GregorianCalendar.MILLISECOND, 0);
		return aDate;
	}

	private WFWorkflowRTContainer getWorkflowRTContainer() {
		WFWorkflow myContainer = getContainer();
		WFWorkflowContainer wfc = myContainer.getContainer();
		if (wfc != null && wfc instanceof WFWorkflowRTContainer) {
			return (WFWorkflowRTContainer)wfc;
		} else {
		    return null;   // something wrong
		}
	}

	protected void registerTracingService(String stepname) {
		// Only valid at runtime; at design time the container is not a runtime container and this
		// is null.
		WFWorkflowRTContainer rtc = getWorkflowRTContainer();
		tLog = rtc.addTracingService(stepname);
	}

	/**
	 * Read the object
	 * Objects are serialized according to the version ID.
	 * 
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The version int must be read first because writeObject writes it before anything else.
		int objectVersion = in.readInt();
		if (objectVersion == getVersionID()) {
			// If the versionID is current, restore from the current object
			readObjectCurrentVersion(in);
		} else {
			// I don't know how to handle other versions
			readObjectIncompatibleVersion(objectVersion, in);
		}			
	}

	/**
	 * Write the object
	 * The object writes the version of the class
	 * along with the objects contents
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Written ahead of the contents so readObject can pick how to read the rest.
		out.writeInt(getVersionID()); // Get the version of this class
		writeObjectCurrentVersion(out);
	}

	/**
	 * Read the object for the current version
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	}

	/**
	 * Write the object for the current version
	 */
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
	}

	/**
	 * Read a legacy object - objects that aren't the current version. 
	 * Version ID 1 (first version) is the baseline object.
	 * 
	 * Contains at most a switch statement, and a readObjectCurrentVersion
	 * call.
	 */
	private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Version 1 equals CURRENT_VERSION and is handled in readObject; any unknown version reads
		// nothing further.
		switch (versionID) {
		case 1:
			readObjectCurrentVersion(stream);
			break;
		default:
			break;
		}
	}

	/**
	 * Get Version Id for this Class
	 */
	private int getVersionID() {
		return CURRENT_VERSION;

	}
	// methods for resource pooling

	private WFWorkflowDTContainer getWorkflowDTContainer() {
		WFWorkflow myContainer = getContainer();
		WFWorkflowContainer wfc = myContainer.getContainer();
		if (wfc != null && wfc instanceof WFWorkflowDTContainer) {
			return (WFWorkflowDTContainer)wfc;
		} else {
		    return null;   // something wrong
		}
	}

	/* Get the RMI lookup name.  This will enable the RMI to find the subsystem.
	 
	*/ 
	String getRemoteLookupName() {
	    // get the engine host and RMI port & use them to create the lookup name
	    String hostName = getWorkflowDTContainer().getContainerConfig().getEngineHostname();
	    int port = getWorkflowDTContainer().getContainerConfig().getRMIPort();
	    return "rmi://" + hostName + ":" + port + '/' + RemoteSubsystemEDBS.class.getName();
	}

	/* Extract the entire schema from the database and write it out to disk 
	 */
	void getSchemaFromDatabase() throws Exception {
        RemoteSubsystemEDBS remoteEdbs = null;
        // 	Find the subsystem using RMI lookup
		String schemaDir = null;
	  	try {
			String lookupName    = getRemoteLookupName();
			remoteEdbs = (RemoteSubsystemEDBS) Naming.lookup(lookupName);

			schemaDir = null;
		} catch (Exception e) {
			// lookup error: stop immediately
			String eMsg = e.toString();
			String errorMsg;
			// Port 1099 is the default RMI registry port, so this message is chosen when the
			// lookup went to a local default engine.
			if (eMsg.indexOf("localhost:1099") != -1) {
				errorMsg = ("Could not connect to IP IVR engine at localhost:1099.  Please check your setup (sec. 2-2 in the manual).");
			} else {
				errorMsg = ("Remote Error: " + eMsg);
			}			    
			throw new Exception(errorMsg);
		}
			

		// get the directory to write to, create it if it doesn't exist
  		try {
			String strProp = System.getProperty("user.dir");
			// The schema files go under "schema" in the current working directory; mkdirs leaves
			// an existing directory as it is.
			schemaDir = strProp + java.io.File.separator + "schema";
			File f = new File(schemaDir);
			f.mkdirs();
			f = null;
		} catch (Exception e) {
			String errorMsg = ("File System Error:  " + e);
			throw new Exception(errorMsg);
		}

		FileOutputStream dOstream   = null;
		ObjectOutputStream dfp      = null;
		FileOutputStream tOstream   = null;
		ObjectOutputStream tfp      = null;
		FileOutputStream fOstream   = null;
		ObjectOutputStream ffp      = null;

		java.util.List<DataSourceInfo> dsns = new java.util.ArrayList<DataSourceInfo> (5);
		java.util.List<TableInfo> tbls = new java.util.ArrayList<TableInfo> (5);
		java.util.List<FieldNameInfo> fields = new java.util.ArrayList<FieldNameInfo> (5);
 		DataSourceInfo dsi = null;
		TableInfo ti = null;
		FieldNameInfo fi = null;
		
		FileOutputStream vOstream = null;
		ObjectOutputStream vfp = null;

		try {
			// write the DSNs
			dOstream = new FileOutputStream(schemaDir + java.io.File.separator + "databaseNames.schema");
			dfp = new ObjectOutputStream(dOstream);
			// Flushing right after construction pushes the stream header to disk, so the file
			// stays readable as an empty list even if no names follow.
			dfp.flush();
			
			// create the list of Dsns from the server
			dsns = remoteEdbs.getDataSources();

			// get the size of the list for the loop
			int dSize = dsns.size();
			String dsn = null;
			// write one dsn at a time for each dsn
			for (int i = 0; i < dSize; i++) {
				dsi = dsns.get(i);
				try {
					dsn = dsi.getDSN();
					dfp.writeObject(dsn);
					// Files are keyed by DSN name, e.g. DSN "sales" gives
					// "sales_tableNames.schema" and "sales_viewNames.schema", plus
					// "sales_<table>_fieldNames.schema" for each table.
					tOstream = new FileOutputStream(schemaDir + java.io.File.separator + dsn + "_tableNames.schema");
					tfp = new ObjectOutputStream(tOstream);
					tfp.flush();
					
					vOstream = new FileOutputStream(schemaDir + java.io.File.separator + dsn + "_viewNames.schema");
					vfp = new ObjectOutputStream(vOstream);
					vfp.flush();
					
					tbls = remoteEdbs.getTables(dsn);
					// we know we can get the length again 
					int tSize = tbls.size();
					String table = null;
					String type = null;
					for (int j = 0; j < tSize; j++) {
						ti = tbls.get(j);
					    table = ti.getTableName();
					    //double check 
						type =  ti.getTableType();
						// Only entries typed "TABLE" or "VIEW" get a field file; any other table
						// type is skipped entirely.
						if ((type.compareTo("TABLE") == 0) || (type.compareTo("VIEW") == 0)) {
						
						
						    // If the field file cannot be opened, the table is skipped before its
						    // name is written, so the table and view lists only name tables that
						    // have a field file.
						    try	{
								fOstream = new FileOutputStream(schemaDir + java.io.File.separator + dsn + "_" + table + "_fieldNames.schema");
						    } catch (java.io.FileNotFoundException ex) {
						    	ex.printStackTrace();
							    continue;
						    }
						    //otherwise check to see if this is a table or view
						    //an then write it out to the appropriate file
						    if (type.compareTo("TABLE") == 0) {
							    tfp.writeObject(table);
						    }
						    if (type.compareTo("VIEW") == 0) {
							    vfp.writeObject(table);
						    }
						    
						    
						    ffp = new ObjectOutputStream(fOstream);
						    ffp.flush();
							//This works on a single Table.
							fields = remoteEdbs.getFieldNames(dsn, table);
							int fSize = fields.size();
							for (int k = 0; k < fSize; k++) {
							    fi = fields.get(k);
							    ffp.writeObject(fi);
						    }
						    ffp.flush();
						    ffp.close();
						    ffp = null;
						    fOstream = null;
						}
					}
					tfp.close();
					tfp = null;
					tOstream = null;
					vfp.close();
					vfp = null;
					vOstream = null;
				} catch (IOException e) {
					String errorMsg = ("Unable to Write to Disk: " + e.getMessage());
					throw new Exception(errorMsg);
				}
		    }
			dfp.close();
			dfp = null;
			dOstream = null;
		   } catch (Exception e) {
				String errorMsg = ("Unable to Access Data.  Please try later." + e.getMessage());
				throw new Exception(errorMsg);
		   } finally {
				closeQuietly(ffp, fOstream);
				closeQuietly(tfp, tOstream);
				closeQuietly(vfp, vOstream);
				closeQuietly(dfp, dOstream);
		   }
	}

	private static void closeQuietly(ObjectOutputStream oos, FileOutputStream fos) {
		try { if (oos != null) oos.close(); } catch (IOException e) { }
		try { if (fos != null) fos.close(); } catch (IOException e) { }
	}
	/* Get the private context of the workflow */
	WFContextDefinition getPrivateContext() {
		WFWorkflow container = (WFWorkflow)getContainer();
		if (container == null) {
			return null;
		}
		WFContextDefinition context = container.getContextDefinitionPrivate();
		if (context == null) {
			return null;
		}
		return context;
	}
	
	/* Adds a resource name and value to Private Context of a workflow. */
	 
	void addResourceNameToPrivateCtx(String resourceName, String resType, Object obj) throws Exception {
		WFContextDefinition ctx = getPrivateContext();
		// A workflow with no private context is silently skipped, while a read-only context below
		// raises an error.
		if (ctx == null) {
			return;
		}
		if (ctx instanceof WFModifiableContext) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;
			// Locking the context makes the duplicate check and the add atomic against other
			// callers that lock the same object.
			synchronized (modCtx) {
				if (modCtx.contains(resourceName)) {
					String errorMsg = "Resource name duplicated, please enter a different Query Resource Name";
					throw new Exception(errorMsg);
				}
				modCtx.add(resourceName, resType, obj);
			}
		} else {
			String errorMsg = "updateToPrivateCtx: Incompatible Workflow Context";
			throw new Exception(errorMsg);
		}
	}

	/* Delete a specified resource from the Private Context of a workflow.
	 */
	void deleteResourceFromPrivateContext(String resourceName) {
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null) {
			return;
		}
		if (ctx instanceof WFModifiableContext) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;
			synchronized (modCtx) {
				// Removing a name that is not present does nothing.
				if (modCtx.contains(resourceName)) {
					modCtx.remove(resourceName);
				}
			}
		}
	}

	/* Get the names of all of the resources in a workflow.
	 */
	Enumeration enumerateResourceNames() {
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null) {
			// Null means either no private context or one that cannot be enumerated as a
			// modifiable context.
			return null;
		}
		if (ctx instanceof WFModifiableContext) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;
			return modCtx.getNames();
		}else {
		    return null;
		}
			

	}

	/* Check to see if a resource name is valid in the current context
	 */
	boolean isResourceValid(String resName) {
		WFContextDefinition context = getPrivateContext();
		if (context == null) {
			return false;
		}
		synchronized (context) {
			boolean retVal = context.contains(resName);
			if (!retVal) {
				return false;
			}
		}
		return true;
	}

	/* get the value of a given resource. */

	Object getResourceObject(String resName) {
		WFContextDefinition ctx = getPrivateContext();
		if (ctx == null) {
			return null;
		}
		if (ctx instanceof WFModifiableContext) {
			WFModifiableContext modCtx = (WFModifiableContext)ctx;
			synchronized (modCtx) {
				// Returns null both for an unknown name and for a context that is not modifiable.
				if (modCtx.contains(resName)) {
					return modCtx.getValue(resName);
				}else {
				    return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the names of variables from Context that are of a specified type
	 */
	public String[] getVariableNamesFromContext(int type) {
		// Uses the public context. Returns null without a container or context, an empty array
		// when nothing matches, and an empty array for an unknown type code.
		WFWorkflow container = getContainer();
		if (container == null) { 
			return null;
		}
		WFContextDefinition context = container.getContextDefinition();
		
		if (context==null) {
			return null;
		}
		Enumeration nameEnum = context.getNames();

		Vector result = new Vector();
		while (nameEnum.hasMoreElements()) {
			String name = (String)nameEnum.nextElement();
			String typeName = context.getTypeName(name);
			java.lang.Class clazz = context.getType(name);
			String typeToGet = "";
			switch (type) {
				case STRING_TYPE:
					typeToGet = "java.lang.String";
					// Scalar types match the exact class name, so subclasses of the named type are
					// not returned.
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case INT_TYPE:
					typeToGet = "java.lang.Integer";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case BOOLEAN_TYPE:
					typeToGet = "java.lang.Boolean";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case DATE_TYPE:
					typeToGet = "java.util.Date";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case TIME_TYPE:
					typeToGet = "java.sql.Time";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;					
				case LOCALE_TYPE:
					typeToGet = "java.util.Locale";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case USER_TYPE:
					typeToGet = "com.cisco.user.User";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case SESSION_TYPE:
					typeToGet = "com.cisco.session.Session";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;					
				case DOCUMENT_TYPE:
					typeToGet = "com.cisco.doc.Document";
					if (typeName.equals(typeToGet)) {
						result.addElement(name);
					}
					break;
				case HTTP_TYPE:
					// Variables declared as the general Contact type are offered too, since they
					// may hold a contact of this kind.
					if(HttpContact.class.isAssignableFrom(clazz) 
						|| typeName.equals("com.cisco.contact.Contact")) {
						result.addElement(name);
					}
					break;
				case EMAIL_TYPE:
					if(EmailContact.class.isAssignableFrom(clazz) 
						|| typeName.equals("com.cisco.contact.Contact")) {
						result.addElement(name);
					}
					break;			
				case CALL_TYPE:
					if(CallContact.class.isAssignableFrom(clazz)
						|| typeName.equals("com.cisco.contact.Contact")) {
						result.addElement(name);
					}
					break;
				case CONTACT_TYPE:
					// Matches by class, so every Contact subtype (call, email, HTTP) is included.
					if(Contact.class.isAssignableFrom(clazz) ) {
						result.addElement(name);
					}	
					break;
				case GRAMMAR_TYPE:
					typeToGet = "com.cisco.grammar.Recognizable";
					if (typeName.equals(typeToGet))
						result.addElement(name);
					break;
				case APPLICATION_EXCEPTION_TYPE:
					if (ApplicationException.class.isAssignableFrom(clazz)) {
						result.addElement(name);
					}
					break;
				case ALL_TYPE:
					result.addElement(name);
					break;
				default:
					break;
			}
		}
		result.trimToSize();
		String [] resultArray = new String[result.size()];
		result.copyInto(resultArray);
		return resultArray;
	}
}
