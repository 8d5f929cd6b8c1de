package com.cisco.wf.steps.io;

import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.email.EmailContact;
import com.cisco.http.HttpContact;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract base for the I/O steps. It supplies context lookups, version info and tracing. Each
 * class level serializes its own block, led by its own version number, so this class's version is
 * independent of any subclass's.
 */
public abstract class CoreIoStep extends WFJBStep
{

    private static final long serialVersionUID = -1476615209440819409L;
    private static final String COMPANY_NAME = "Cisco Systems";

    /**
     * The empty string.
     * 
     */
    protected static final String NULL_STRING = "";

    private final static String VERSION = "1.0";

    /**
     * Transient cache for getTypeName. It is null after construction and after deserialization,
     * and is filled on first use.
     */
    private transient String strTypeName = null;
    public static final boolean DEBUG = false;

    /**
     * Stays null until registerTracingService has run. It is transient, so it is null again after
     * deserialization and must be re-registered.
     */
    private transient WFTracingLog tLog = null;

    /**
     * Use it as an index for indication that the value was set manually.
     * 
     */
    public final static int VALUE_MANUAL = 0x0;

    /**
     * Use it as an index for indication that the value was set by a variable.
     * 
     */
    public final static int VALUE_VARIABLE = 0x1;

    /**
     * Use this value as a flag to get all the variables of datatype string.
     * 
     */
    public final static int STRING_TYPE = 0x0;

    /**
     * Use this value as a flag to get all the variables of datatype integer.
     * 
     */
    public final static int INT_TYPE = 0x1;

    /**
     * Use this value as a flag to get all the variables of datatype contact.
     * 
     */
    public final static int CONTACT_TYPE = 0x2;

    /**
     * Use this value as a flag to get all the variables of datatype boolean.
     * 
     */
    public final static int BOOLEAN_TYPE = 0x3;

    /**
     * Use this value as a flag to get all the variables of datatype document.
     * 
     */
    public final static int DOCUMENT_TYPE = 0x4;

    /**
     * Use this value as a flag to get all the variables of datatype user.
     * 
     */
    public final static int USER_TYPE = 0x5;

    /**
     * Use this value as a flag to get all the variables of datatype locale.
     * 
     */
    public final static int LOCALE_TYPE = 0x6;

    /**
     * Use this value as a flag to get all the variables of datatype call.
     * 
     */
    public final static int CALL_TYPE = 0x7;

    /**
     * Use this value as a flag to get all the variables of datatype email.
     * 
     */
    public final static int EMAIL_TYPE = 0x8;

    /**
     * Use this value as a flag to get all the variables of datatype http.
     * 
     */
    public final static int HTTP_TYPE = 0x9;

    /**
     * Use this value as a flag to get all the variables of datatype date.
     * 
     */
    public final static int DATE_TYPE = 0xA;

    /**
     * Use this value as a flag to get all the variables of datatype time.
     * 
     */
    public final static int TIME_TYPE = 0xB;

    /**
     * Use this value as a flag to get all the variables of datatype session.
     * 
     */
    public final static int SESSION_TYPE = 0xC;

    /**
     * Use this value as a flag to get all the variables.
     * 
     */
    public final static int ALL_TYPE = 0xD;

    // definition of the current version
    private static final long CURRENT_VERSION = 1L;

    /**
     * Get all the avaiable variable names from the context of the
     * <code>CoreIoStep's</code> container workflow. The type of the variables
     * depends of the <code>iKind</code> flag.
     * 
     * @param iKind
     *            Type id.
     * @return An array of variable names.
     * @see #STRING_TYPE
     * @see #INT_TYPE
     * @see #CONTACT_TYPE
     * @see #BOOLEAN_TYPE
     * @see #DOCUMENT_TYPE
     * @see #USER_TYPE
     * @see #LOCALE_TYPE
     * @see #CALL_TYPE
     * @see #EMAIL_TYPE
     * @see #HTTP_TYPE
     * @see #DATE_TYPE
     * @see #TIME_TYPE
     * @see #SESSION_TYPE
     */
    public String[] getVariableNamesFromContext(int /*in*/iKind)
    {
        // Returns null, not an empty array, when there is no workflow or no context definition.
        // Callers must handle both null and an empty array.
        WFWorkflow container = getContainer();
        if (container == null)
        {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null)
        {
            return null;
        }
        Enumeration nameEnum = context.getNames();
        Vector result = new Vector();
        while (nameEnum.hasMoreElements())
        {
            String name = (String) nameEnum.nextElement();
            String typeName = context.getTypeName(name);
            Class clazz = context.getType(name);
            String typeToGet = "";

            // A kind outside 0x0..0xD matches no case and yields an empty array. Most kinds
            // compare the declared type name exactly, so variables of subtypes are not included.
            // CONTACT_TYPE checks assignability instead, so any Contact subtype is included.
            switch (iKind)
            {
            // Use this value as a flag to get all the variables.
            case ALL_TYPE:
                result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype string.
            case STRING_TYPE:
                typeToGet = "java.lang.String";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype integer.
            case INT_TYPE:
                typeToGet = "java.lang.Integer";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype contact.
            case CONTACT_TYPE:
                if (Contact.class.isAssignableFrom(clazz))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype boolean.
            case BOOLEAN_TYPE:
                typeToGet = "java.lang.Boolean";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype document.
            case DOCUMENT_TYPE:
                typeToGet = "com.cisco.doc.Document";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype user.
            case USER_TYPE:
                typeToGet = "com.cisco.user.User";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype locale.
            case LOCALE_TYPE:
                typeToGet = "java.util.Locale";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype call.
            case CALL_TYPE:
                // Accepts call contacts or their subtypes, and also variables declared exactly as
                // the generic contact type. The email and http cases follow the same rule.
                if (CallContact.class.isAssignableFrom(clazz) || typeName.equals("com.cisco.contact.Contact"))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype email.
            case EMAIL_TYPE:
                if (EmailContact.class.isAssignableFrom(clazz) || typeName.equals("com.cisco.contact.Contact"))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype http.
            case HTTP_TYPE:
                if (HttpContact.class.isAssignableFrom(clazz) || typeName.equals("com.cisco.contact.Contact"))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype date.
            case DATE_TYPE:
                typeToGet = "java.util.Date";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype time.
            case TIME_TYPE:
                typeToGet = "java.sql.Time";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            // Use this value as a flag to get all the variables of datatype session.
            case SESSION_TYPE:
                typeToGet = "com.cisco.session.Session";
                if (typeName.equals(typeToGet))
                    result.addElement(name);
                break;
            }
        }
        result.trimToSize();
        String[] resultArray = new String[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }

    /**
     * Get the company name.
     * 
     * @return The company name.
     */
    public String getCompanyName()
    {
        return COMPANY_NAME;
    }

    /**
     * Get the majour version.
     * 
     * @return The majour version.
     */
    public int getMajorVersion()
    {
        // Major 1 and minor 0 together give version 1.0.
        return 1;
    }

    /**
     * Get the minor version.
     * 
     * @return The minor version.
     */
    public int getMinorVersion()
    {
        return 0;
    }

    /**
     * Get the type name of this step, taken from the display name of its bean descriptor.
     * 
     * @return The type name of this step, empty if it cannot be determined.
     */
    public String getTypeName()
    {
        // The empty string is stored before introspection, so a failed lookup leaves "" and is
        // never retried. Once the cache is non-null it is never recomputed.
        if (strTypeName == null)
        {
            strTypeName = "";
            try
            {
                // Introspector finds the matching BeanInfo class by name, e.g.
                // CreateFileDocStepBeanInfo, whose display name "Create File Document" becomes the
                // type name.
                java.beans.BeanDescriptor bd = java.beans.Introspector.getBeanInfo(getClass()).getBeanDescriptor();
                if (bd != null)
                {
                    strTypeName = bd.getDisplayName();
                }
            }
            catch (java.beans.IntrospectionException ie)
            {
            }
            catch (Exception e)
            {
            }
        }
        return strTypeName;
    }

    /**
     * Get the description of this step.
     * 
     * @return The description of this step.
     */
    public String getDescription()
    {
        return getTypeName();
    }

    /**
     * Gets the runtime container for this step.
     * 
     * @return The runtime container if it exists, <code>null</code> if not.
     */
    private WFWorkflowRTContainer getWorkflowRTContainer()
    {
        // Expects the step to already sit in a workflow. Returns null when that workflow's
        // container is not a runtime container.
        WFWorkflow myContainer = getContainer();
        WFWorkflowContainer wfc = myContainer.getContainer();
        if (wfc != null && wfc instanceof WFWorkflowRTContainer)
        {
            return (WFWorkflowRTContainer) wfc;
        }
        else
            return null;
    }

    /**
     * Return the index of the variable name in the private context of the workflow.
     * 
     * @param variableName
     *            The variable name.
     * @return Index for position in array.
     * @throws WFPreprocessException
     *             If the private variable is not found.
     */
    public int preprocessPrivate(String /*in*/variableName) throws WFPreprocessException
    {

        WFWorkflow myWorkflow = getContainer();
        WFContextDefinition myContext = myWorkflow.getContextDefinitionPrivate();
        // indexOf returns -1 when the name is absent; that case is turned into an exception, so
        // callers only ever see a valid index.
        int index = myContext.indexOf(variableName);
        if (index == -1)
        {
            throw new WFObjectNotFoundException("private variable not located: " + variableName);
        }
        return index;
    }

    /**
     * Return the index of the variable name in the public context of the workflow.
     * 
     * @param variableName
     *            The variable name.
     * @return Index for position in array.
     * @throws WFPreprocessException
     *             If the variable is not found.
     */
    public int preprocessPublic(String /*in*/variableName) throws WFPreprocessException
    {
        WFWorkflow myWorkflow = getContainer();
        WFContextDefinition myContext = myWorkflow.getContextDefinition();
        int index = myContext.indexOf(variableName);
        if (index == -1)
        {
            throw new WFObjectNotFoundException("variable not locatable: " + variableName);
        }
        return index;
    }

    /**
     * Registers a tracing service with the workflow runtime container.
     * 
     * @param stepname
     *            The name of the step.
     */
    protected void registerTracingService(String stepname)
    {
        // Meant for runtime preprocessing, where the container chain ends in a runtime container.
        // Until this runs, getTracingLog returns null.
        WFWorkflowRTContainer rtc = getWorkflowRTContainer();
        tLog = rtc.addTracingService(stepname);
    }

    /**
     * Getting the tracing log of this step.
     * 
     * @return The log.
     */
    protected WFTracingLog getTracingLog()
    {
        return tLog;
    }

    /**
     * Implementation of the serializable interface.
     * 
     * @param in
     *            The object input stream.
     * @throws IOException
     *             Internal exception.
     * @throws ClassNotFoundException
     *             Internal exception.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The version long comes first and must mirror writeObject. Only version 1 reads the
        // current layout; every other value goes to readObjectIncompatibleVersion.
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Implementation of the serializable interface.
     * 
     * @param out
     *            The object output stream.
     * @throws IOException
     *             Internal exception.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The version must be written before any data so readers can dispatch on it. This class
        // level writes no fields after it.
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    /**
     * Get the current version of this step.
     * 
     * @return The version of this step.
     */
    private long getVersionID()
    {
        // This is version 1 for this class level only. Subclasses keep their own CURRENT_VERSION.
        return CURRENT_VERSION;
    }

    /**
     * Reads the current version of this object.
     * 
     * @param stream
     *            The object input stream.
     * @throws IOException
     *             Internal exception.
     * @throws ClassNotFoundException
     *             Internal exception.
     */
    private void readObjectCurrentVersion(ObjectInputStream /*in*/stream) throws IOException, ClassNotFoundException
    {
    }

    /**
     * Writes the current version of this object.
     * 
     * @param stream
     *            The object output stream.
     * @throws IOException
     *             Internal exception.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream /*out*/stream) throws IOException
    {
    }

    /**
     * Reads incompatible versions of this object.
     * 
     * @param versionID
     *            The incompatible version id.
     * @param stream
     *            The object input stream.
     * @throws IOException
     *             Internal exception.
     * @throws ClassNotFoundException
     *             Internal exception.
     */
    private void readObjectIncompatibleVersion(long /*in*/versionID, ObjectInputStream /*in*/stream) throws IOException,
            ClassNotFoundException
    {
    }

}
