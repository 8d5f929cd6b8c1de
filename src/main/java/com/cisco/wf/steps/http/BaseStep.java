/*
 * Shared base for the web workflow steps. It holds the name of the contact variable a step acts
 * on, lists context variables of a given type for customizer drop-downs, resolves a variable's
 * index during preprocessing, and gives subclasses a tracing log obtained from the runtime
 * container. The display name comes from the subclass's BeanInfo through introspection and is
 * cached after the first lookup. Java serialization invokes each class's private readObject and
 * writeObject separately, so the contact name here is stored in its own versioned block, apart
 * from subclass fields.
 */
package com.cisco.wf.steps.http;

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

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The BaseStep is the parent of the web steps.
 */
public abstract class BaseStep extends WFJBStep
{
    /**
     * A value of null means the name has not been looked up yet. An empty string means the lookup
     * found no descriptor or failed.
     */
    private transient String strTypeName = null; // cached name

    private static final String COMPANY_NAME = "Example Vendor";
    protected static final String NULL_STRING = "";
    private static final String VERSION = "1.0";

    public static final boolean DEBUG = false;

    /**
     * Transient, so a deserialized step has no log until registerTracingService runs again.
     */
    private transient WFTracingLog tLog = null;

    public static final int VALUE_MANUAL = 0;
    public static final int VALUE_VARIABLE = 1;

    /**
     * These codes are the type argument of getVariableNamesFromContext. A code outside 0 to 9
     * matches no case and yields an empty array.
     */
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

    /**
     * Sentinel meaning the triggering contact. It is the default value of contactVarName and the
     * first entry of the customizer's contact combo.
     */
    public static final String DEFAULT_CONTACT_ITEM = "--Triggering Contact--";
    protected String contactVarName = DEFAULT_CONTACT_ITEM;
    /**
     * Transient, and -1 until a subclass sets it.
     */
    protected transient int contactVarIndex = -1;

    /**
     * Package-private, so only classes in this package can extend BaseStep.
     */
    BaseStep()
    {
    }

    /**
     * Get an array of Strings of the variable names associated
     * with the type and the workflow
     * @param type the type of variables to retrieve
     * @return an array of Strings
     */
    public String[] getVariableNamesFromContext(int type)
    {
        // access the WFWorkflow to get the WFContextDefinition
        WFWorkflow myWorkflow = (WFWorkflow) getContainer();
        // Returns null, not an empty array, when there is no workflow or no context definition.
        // The customizer checks for this.
        if(myWorkflow==null) return null;
        WFContextDefinition myContext = myWorkflow.getContextDefinition();
        if(myContext==null) return null;
        Enumeration nameEnum = myContext.getNames();
        Vector selectedNames = new Vector();
        while(nameEnum.hasMoreElements())
        {
            String name = (String)nameEnum.nextElement();
            // Both the declared type name and the Class are fetched. Exact names are compared as
            // strings, while the contact cases test subtypes through the Class.
            String typeName = myContext.getTypeName(name);
            Class typeClass = myContext.getType(name);

            String str = "";
            switch(type)
            {
                case STRING_TYPE:
                    {
                        str = "java.lang.String";
                        // An exact string match, so only variables declared with exactly this type
                        // name are listed.
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case INT_TYPE:
                    {
                        str = "java.lang.Integer";
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case CONTACT_TYPE:
                    {
                        // Uses isAssignableFrom, so variables declared as any Contact subtype are
                        // included.
                        if( Contact.class.isAssignableFrom( typeClass ) )
                            selectedNames.addElement( name );
                        break;
                    }
                case BOOLEAN_TYPE:
                    {
                        str = "java.lang.Boolean";
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case DOCUMENT_TYPE:
                    {
                        str = "com.cisco.doc.Document";
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case USER_TYPE:
                    {
                        str = "com.cisco.user.User";
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case LOCALE_TYPE:
                    {
                        str = "java.util.Locale";
                        if(typeName.equals(str))
                            selectedNames.addElement(name);
                        break;
                    }
                case CALL_TYPE:
                    {
                        // A variable declared exactly as com.cisco.contact.Contact is listed under
                        // CALL_TYPE, EMAIL_TYPE and HTTP_TYPE alike.
                        if( CallContact.class.isAssignableFrom( typeClass ) ||
                            typeName.equals( "com.cisco.contact.Contact" ) )
                            selectedNames.addElement( name );
                        break;
                    }

                case EMAIL_TYPE:
                    {
                        if( EmailContact.class.isAssignableFrom( typeClass ) ||
                            typeName.equals( "com.cisco.contact.Contact" ) )
                            selectedNames.addElement( name );
                        break;
                    }

                case HTTP_TYPE:
                    {
                        if( HttpContact.class.isAssignableFrom( typeClass ) ||
                            typeName.equals( "com.cisco.contact.Contact" ) )
                            selectedNames.addElement( name );
                        break;
                    }
            }
        }
        selectedNames.trimToSize();
        // The result keeps the order of the context definition's getNames enumeration.
        String[] items = new String[selectedNames.size()];
        selectedNames.copyInto(items);

        return items;
    }

    /**
     * Common preprocess code to find the index of the variable
     * @param varName the variable name
     * @return the int index of the variable
     */
    public int preprocessPublic( String varName )
            throws WFPreprocessException
    {
        // get the workflow so that we can access the context definition
        WFWorkflow myWorkflow = (WFWorkflow) getContainer();
        // Assumes the step already belongs to a workflow that has a context definition. Neither is
        // checked for null here.
        WFContextDefinition myContext = myWorkflow.getContextDefinition();

        // get the index of the variable
        int index  = myContext.indexOf( varName );
        // A name missing from the context definition becomes WFObjectNotFoundException. Otherwise
        // the caller gets the variable's index in that definition.
        if( index == -1 )
            throw new WFObjectNotFoundException();

        return index;
    }

    void setContactVarName( String varName )
    {
        this.contactVarName = varName;
        // Listeners are notified after the field changes, so any displayed description refreshes.
        super.informDescriptionListeners();
    }

    public String getContactVarName()
    {
        return contactVarName;
    }

    /**
     * Return the company name.
     */
    public String getCompanyName()
    {
        return COMPANY_NAME;
    }

    /**
     * Return the major version.
     * @return the major version
     */
    public int getMajorVersion()
    {
        return 1;
    }

    /**
     * Return the minor version.
     * @return the minor version
     */
    public int getMinorVersion()
    {
        return 0;
    }

    /**
     * Returns the type name as defined in the BeanDescriptor.
     */
    public String getTypeName()
    {
        // The field is set to an empty string before the lookup, so a failed or descriptor-less
        // lookup is not retried on later calls.
        if( strTypeName == null )
        {
            strTypeName = "";
            try
            {
                // Introspector finds a class named after the subclass plus BeanInfo. For example,
                // GetHttpHeaderStep resolves to GetHttpHeaderStepBeanInfo, whose descriptor
                // supplies the display name.
                BeanInfo beanInfo = Introspector.getBeanInfo( getClass() );
                BeanDescriptor bd = beanInfo.getBeanDescriptor();
                if( bd != null )
                {
                    strTypeName = bd.getDisplayName();
                }
            }
            catch( IntrospectionException ex )
            {
                // should not occur
            }
            catch( Exception e )
            {
                // skipping ...
            }
        }
        return strTypeName;
    }
    /**
     * Get a meaningful label for JBStep.
     * @return the description
     */
    public String getDescription()
    {
        // Subclasses such as ApplyXML can override this to return a fixed label.
        return getTypeName();
    }

    private WFWorkflowRTContainer getWorkflowRTContainer()
    {
        WFWorkflow myContainer = (WFWorkflow) getContainer();
        WFWorkflowContainer wfc = myContainer.getContainer();
        // Returns null when the workflow has no container or is hosted in a container of another
        // kind.
        if( wfc != null && wfc instanceof WFWorkflowRTContainer )
        {
            return (WFWorkflowRTContainer) wfc;
        }

        return null;
    }

    protected void registerTracingService( String stepname )
    {
        WFWorkflowRTContainer rtc = getWorkflowRTContainer();
        // Precondition: the workflow must run inside a WFWorkflowRTContainer, because the result
        // of getWorkflowRTContainer is used here without a null check.
        tLog = rtc.addTracingService( stepname );
    }

    protected WFTracingLog getTracingLog()
    {
        return tLog;
    }

    // handle persistence

    private void readObject( ObjectInputStream in )
       throws IOException, ClassNotFoundException
    {
        // Reads only this class's block: a version long and then the contact name. Subclass blocks
        // are read by their own readObject.
        long objectVersion = in.readLong();

        if( objectVersion == getVersionID() )
           readObjectCurrentVersion( in );
        else
           readObjectIncompatibleVersion( objectVersion, in );
    }

    private void writeObject( ObjectOutputStream out )
       throws IOException
    {
        out.writeLong( getVersionID() );
        writeObjectCurrentVersion( out );
    }

    /**
     * Version 2 is the layout that writes contactVarName, and version 1 is handled as an older
     * layout.
     */
    private static final long CURRENT_VERSION = 2;

    private long getVersionID()
    {
        return CURRENT_VERSION;
    }

    private void readObjectCurrentVersion( ObjectInputStream stream )
       throws IOException, ClassNotFoundException
    {
        contactVarName = (String)stream.readObject();
    }

    private void readObjectVersionOne( ObjectInputStream stream )
        throws IOException, ClassNotFoundException
    {
        // A version-1 stream holds no contact name, so nothing is read. The field falls back to
        // the triggering-contact sentinel when it is null.
        if( this.contactVarName == null )
            this.contactVarName = DEFAULT_CONTACT_ITEM;
    }

    private void writeObjectCurrentVersion( ObjectOutputStream stream )
       throws IOException
    {
        stream.writeObject( contactVarName );
    }

    private void readObjectIncompatibleVersion( long versionID, ObjectInputStream stream )
       throws IOException, ClassNotFoundException
    {
        // Version 1 is recovered. Any other unknown version reads nothing and leaves
        // contactVarName as it is.
        switch( (int)versionID )
        {
        case 1:
            readObjectVersionOne( stream );
            // If the object can recover from previous versions
            // deal with it here.  Otherwise, allow this
            // object to fall through to initialize.
            break;

        default:
        }
    }

    /**
     * The UID is fixed, so stream compatibility for this class is governed by CURRENT_VERSION.
     */
    private static final long serialVersionUID = -9035519518328855540L;
}
