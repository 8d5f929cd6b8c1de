package com.cisco.user.steps;

import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.email.EmailContact;
import com.cisco.http.HttpContact;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowContainer;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines the common behavior for all User
 * Steps. It provides version and naming information, lookup of
 * context variables by type, and helpers to resolve variables
 * during preprocessing.
 * <p>
 */
public abstract class CoreUserStep extends WFJBStep {

    private static final String COMPANY_NAME = "Cisco Systems";
    private static final String VERSION = "1.0";

    private static final int MAJORVERSION = 1;
    private static final int MINORVERSION = 0;

    /**
     * This field is transient and filled lazily by getTypeName. It is not serialized and is
     * recomputed after deserialization.
     */
    private transient String stepName = null;

    /**
     * Blank String constant.
     */
    final protected static String NULL_STRING = "";

    /**
     * Returns the Major Version of the step.
     *
     * @return int Major Version
     */
    public int getMajorVersion() {
 	return MAJORVERSION;
    }

    /**
     * Returns the Minor Version of the step.
     *
     * @return int Minor Version
     */
    public int getMinorVersion() {
	return MINORVERSION;
    }

    public String getCompanyName() {
	return COMPANY_NAME;
    }

    public String getTypeName() {
	// The display name comes from bean introspection, which finds GetUserStepBeanInfo for
	// GetUserStep and so yields "Get User". The result is cached. Any failure leaves the empty
	// string, which is cached too, so introspection is not retried.
	if (stepName == null) {
	    stepName = NULL_STRING;
	    try {
		BeanDescriptor bd =
                    Introspector.getBeanInfo(this.getClass()).
			 getBeanDescriptor();
		if (bd != null) {
		    stepName = bd.getDisplayName();
		}
	    } catch (IntrospectionException e) {
		stepName = NULL_STRING;
	    } catch (Exception e) {
		stepName = NULL_STRING;
	    }
	}

	return stepName;
    }

    /**
     * This defaults to the type name. Subclasses such as GetUserStep override it to describe their
     * configured action.
     */
    public String getDescription() {
	return getTypeName();
    }

    static public final String SUCCESSFUL_OUTPUT_LABEL = "Successful";
    static public final String UNSUCCESSFUL_OUTPUT_LABEL = "Unsuccessful";

    /**
     * These are output point indices. SUCCESSFUL_OUTPUT and UNSUCCESSFUL_OUTPUT match
     * GetUserStep's SUCCESS_INDEX and FAIL_INDEX.
     */
    static public final int SUCCESSFUL_OUTPUT = 0;
    static public final int UNSUCCESSFUL_OUTPUT = 1;
    static public final int SQLERROR_OUTPUT = 2;

    final static public String EMPTY_ENTRY = "";

    /**
     * Changing this makes previously serialized steps unreadable.
     */
    private static final long serialVersionUID = -5967101684081725359L;

    /**
     * This is the version int written ahead of this class's own serialized data. Each class in the
     * hierarchy runs its own private writeObject, so this is independent of GetUserStep's
     * CURRENT_VERSION.
     */
    private static final int CURRENT_VERSION = 0;

    /**
     * These are type codes for getVariableNamesFromContext. A code outside 0 to 14 matches nothing
     * and yields an empty array.
     */
    final public static int STRING_TYPE = 0;
    final public static int INT_TYPE = 1;
    final public static int CONTACT_TYPE = 2;
    final public static int BOOLEAN_TYPE = 3;
    final public static int DOCUMENT_TYPE = 4;
    final public static int USER_TYPE = 5;
    final public static int LOCALE_TYPE = 6;
    final public static int CALL_TYPE = 7;
    final public static int EMAIL_TYPE = 8;
    final public static int HTTP_TYPE = 9;
    final public static int DATE_TYPE = 10;
    final public static int TIME_TYPE = 11;
    final public static int SESSION_TYPE = 12;
    final public static int LONG_TYPE = 13;
    final public static int ALL_TYPE = 14;

    /** Method returns an array of the names of the
     *  variables of the specified type from the
     *  workflow the step is in.
     *  This method is meant to be used when the
     *  step is in the customizer as it uses the
     *  workflow that the type is contained in.
     *  @param type Type to get
     *  @return String array of variables, or null if
     *          there is no workflow or context definition
     */
    public String[] getVariableNamesFromContext(int type) {

        // The method returns null, not an empty array, when there is no workflow or no context
        // definition. Callers must handle both null and empty.
        WFWorkflow container = getContainer();
        if (container == null) {
            return null;
        }
        WFContextDefinition context = container.getContextDefinition();
        if (context == null) {
            return null;
        }

        Enumeration nameEnum = context.getNames();

        Vector result = new Vector();

        while (nameEnum.hasMoreElements()) {
            String name = (String) nameEnum.nextElement();
            String typeName = context.getTypeName(name);
            Class clazz = context.getType(name);
            String typeToGet = NULL_STRING;
            // Most cases compare the declared type name exactly, so variables declared as a
            // subclass of the named type are not listed. CONTACT_TYPE tests the Class instead, so
            // it accepts any Contact subtype.
            switch (type) {
                case STRING_TYPE:
                    typeToGet = "java.lang.String";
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
                case CONTACT_TYPE:
                    if (Contact.class.isAssignableFrom(clazz)) {
                        result.addElement(name);
                    }
                    break;
                case BOOLEAN_TYPE:
                    typeToGet = "java.lang.Boolean";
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
                case USER_TYPE:
                    typeToGet = "com.cisco.user.User";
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
                case CALL_TYPE:
                    // This lists CallContact and its subtypes, plus variables declared exactly as
                    // the generic com.cisco.contact.Contact. The email and HTTP cases follow the
                    // same rule.
                    if ((CallContact.class.isAssignableFrom(clazz))
                            || typeName.equals("com.cisco.contact.Contact")) {
                        result.addElement(name);
                    }
                    break;
                case EMAIL_TYPE:
                    if ((EmailContact.class.isAssignableFrom(clazz))
                            || typeName.equals("com.cisco.contact.Contact")) {
                        result.addElement(name);
                    }
                    break;
                case HTTP_TYPE:
                    if ((HttpContact.class.isAssignableFrom(clazz))
                            || typeName.equals("com.cisco.contact.Contact")) {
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
                case SESSION_TYPE:
                    typeToGet = "com.cisco.session.Session";
                    if (typeName.equals(typeToGet)) {
                        result.addElement(name);
                    }
                    break;
                case LONG_TYPE:
                    typeToGet = "java.lang.Long";
                    if (typeName.equals(typeToGet)) {
                        result.addElement(name);
                    }
                    break;
                // This lists every variable regardless of its type.
                case ALL_TYPE:
                    result.addElement(name);
                    break;
                default:
                    break;
            }
        }

        result.trimToSize();

        // The array keeps the order in which context.getNames() returned the names.
        String[] resultArray = new String[result.size()];

        result.copyInto(resultArray);

        return resultArray;
    }

    /** Method returns the index of the named variable
     *  in the private context definition of the
     *  workflow the step is in.
     *  This method is meant to be used during
     *  preprocessing.
     *
     *  @param varName String name of the variable
     *  @return int index of the position in the context
     *  @throws WFPreprocessException if the variable is not found
     *  @see #getVariableNamesFromContext
     *
     */
    public int preprocessPrivate(String varName) throws WFPreprocessException {
        // The step must already be inside a workflow that has a private context definition. No
        // null check is made here.
        WFWorkflow myWorkflow = getContainer();
        WFContextDefinition myContext =
                myWorkflow.getContextDefinitionPrivate();
        int index = myContext.indexOf(varName);
        // indexOf returns -1 for an unknown name, which is reported as WFObjectNotFoundException.
        if (index == -1) {
            throw new WFObjectNotFoundException();
        }
        return index;
    }

    /** Method returns the index of the named variable
     *  in the public context definition of the
     *  workflow the step is in.
     *  This method is meant to be used during
     *  preprocessing.
     *
     *  @param varName String name of the variable
     *  @return int index of the position in the context
     *  @throws WFPreprocessException if the variable is not found
     *  @see #getVariableNamesFromContext
     *
     */
    public int preprocessPublic(String varName) throws WFPreprocessException {
        WFWorkflow myWorkflow = getContainer();
        // This is the same lookup as preprocessPrivate, but against the public context definition.
        WFContextDefinition myContext = myWorkflow.getContextDefinition();
        int index = myContext.indexOf(varName);
        if (index == -1) {
            throw new WFObjectNotFoundException();
        }
        return index;
    }

    /**
     * This returns the workflow's container only when it is a WFWorkflowRTContainer, and null
     * otherwise.
     */
    private WFWorkflowRTContainer getWorkflowRTContainer() {
        WFWorkflow myContainer = (WFWorkflow) getContainer();
        WFWorkflowContainer wfc = myContainer.getContainer();
        if (wfc != null && (wfc instanceof WFWorkflowRTContainer)) {
            return (WFWorkflowRTContainer) wfc;
        }
        return null;
    }

    /**
     * Serialized form: one version int and no fields. Reading must mirror writeObject exactly.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        int objectVersion = in.readInt();

        if (objectVersion == getVersionID())
            readObjectCurrentVersion(in);
        else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Only the version number is written. This class has no serialized fields, and stepName is
     * transient.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
    }

    // currently, the writeObject() method does nothing
    private void writeObjectCurrentVersion(ObjectOutputStream stream)
            throws IOException {
    }

    private void readObjectIncompatibleVersion(
            int versionID,
            ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Version 1 is read as the current version, which reads nothing. Any other version is
        // accepted without error and nothing is read.
        switch (versionID) {
            case 1:
                readObjectCurrentVersion(stream);
                break;
        }
    }

    /**
     * writeObject and readObject must agree on this value. When serialized fields are added, raise
     * CURRENT_VERSION and add a case for the old number.
     */
    private int getVersionID() {
        return CURRENT_VERSION;
    }

}
