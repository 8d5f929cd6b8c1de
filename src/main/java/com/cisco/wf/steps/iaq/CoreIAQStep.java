/*
 * Abstract base for the IAQ workflow steps in this package; its package-private constructor limits
 * subclasses to the same package. It reports fixed vendor and version data and derives the step's
 * type name from the BeanInfo display name. At preprocess time it resolves variable names to
 * indexes in the workflow's private or public context. It also lists the context variables of a
 * chosen kind for the step customizers. Its serialized form is a version number ahead of its own
 * state, which is empty.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTracingLog;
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

public abstract class CoreIAQStep extends WFJBStep
{
  private static final long serialVersionUID = -4193582827469437812L;
  private static final String COMPANY_NAME = "Cisco Systems";
  protected static final String NULL_STRING = "";
  private static final String VERSION = "1.0";
  /**
   * Caches the display name; the field is transient, so getTypeName rebuilds it after
   * deserialization.
   */
  private transient String strTypeName = null;
  protected transient WFTracingLog tLog = null;
  public static final String EMPTY_ENTRY = "";
  /**
   * These type codes are accepted by getVariableNamesFromContext; each one selects the Java class
   * names a variable must be declared with.
   */
  public static final int STRING_TYPE = 0;
  public static final int INT_TYPE = 1;
  public static final int CONTACT_TYPE = 2;
  public static final int BOOLEAN_TYPE = 3;
  public static final int DOCUMENT_TYPE = 4;
  public static final int USER_TYPE = 5;
  /**
   * Same text as the first entry the connect step customizer adds to its contact list.
   */
  public static final String DEFAULT_CONTACT_ITEM = "--Triggering Contact--";
  private static final long CURRENT_VERSION = 1L;
  
  CoreIAQStep()
  {}
  
  @Override
public String getCompanyName()
  {
    return "Cisco Systems";
  }
  
  public int getMajorVersion()
  {
    return 1;
  }
  
  public int getMinorVersion()
  {
    return 0;
  }
  
  @Override
public String getTypeName()
  {
    if (this.strTypeName != null) return this.strTypeName;
    // The empty string is set before introspection, so a failed lookup is cached as well: later
    // calls return it at once without introspecting again.
    this.strTypeName = "";
    try
    {
      BeanDescriptor bd = Introspector.getBeanInfo(getClass()).getBeanDescriptor();
      if (bd != null) this.strTypeName = bd.getDisplayName();
    }
    catch (IntrospectionException e)
    {
      return this.strTypeName;
    }
    catch (Exception e)
    {
      return this.strTypeName;
    }
    return this.strTypeName;
  }
  
  @Override
public String getDescription()
  {
    return getTypeName();
  }
  
  /**
   * Returns null when the workflow's own container is absent or is not a runtime container.
   */
  private WFWorkflowRTContainer getWorkflowRTContainer()
  {
    WFWorkflow myContainer = getContainer();
    WFWorkflowContainer wfc = myContainer.getContainer();
    if ((wfc != null) && ((wfc instanceof WFWorkflowRTContainer))) {
      return (WFWorkflowRTContainer)wfc;
    }
    return null;
  }
  
  /**
   * Stores in tLog the tracing log returned by the runtime container, so a runtime container must
   * be present.
   */
  protected void registerTracingService(String stepname)
  {
    WFWorkflowRTContainer rtc = getWorkflowRTContainer();
    this.tLog = rtc.addTracingService(stepname);
  }
  
  /**
   * Looks the name up in the private context definition and returns its index. An undefined name
   * raises a not-found exception instead of returning -1.
   */
  public int preprocessPrivate(String var)
    throws WFPreprocessException
  {
    WFWorkflow myWorkflow = getContainer();
    WFContextDefinition myContext = myWorkflow.getContextDefinitionPrivate();
    int index = myContext.indexOf(var);
    if (index == -1)
    {
      throw new WFObjectNotFoundException();
    }
    return index;
  }
  
  /**
   * Same lookup as preprocessPrivate, but against the public context definition.
   */
  public int preprocessPublic(String var)
    throws WFPreprocessException
  {
    WFWorkflow myWorkflow = getContainer();
    WFContextDefinition myContext = myWorkflow.getContextDefinition();
    int index = myContext.indexOf(var);
    if (index == -1)
    {
      throw new WFObjectNotFoundException();
    }
    return index;
  }
  
  /**
   * Reads the version written by writeObject. Any version other than 1 goes to a handler that
   * reads nothing further.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    long objectVersion = in.readLong();
    if (objectVersion == getVersionID()) {
      readObjectCurrentVersion(in);
    } else {
      readObjectIncompatibleVersion(objectVersion, in);
    }
  }
  
  /**
   * Only the version number is written at this class level; the shown subclass writes its own
   * fields through its own writeObject.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeLong(getVersionID());
    writeObjectCurrentVersion(out);
  }
  
  private long getVersionID()
  {
    return 1L;
  }
  
  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {}
  
  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {}
  
  private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {}
  
  /**
   * Walks the context's variable names in enumeration order and keeps those whose declared type
   * name matches the requested code. It returns null when there is no workflow or context
   * definition, and an empty array for an unknown code. Example: with a String variable s and a
   * User variable u, USER_TYPE (5) yields {u}.
   */
  String[] getVariableNamesFromContext(int type)
  {
    WFWorkflow container = getContainer();
    if (container == null) return null;
    WFContextDefinition context = container.getContextDefinition();
    if (context == null) return null;
    Enumeration nameEnum = context.getNames();
    Vector result = new Vector();
    while (nameEnum.hasMoreElements())
    {
      String name = (String)nameEnum.nextElement();
      String typeName = context.getTypeName(name);
      String typeToGet = "";
      switch (type)
      {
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
        // Contact is the only code that accepts several class names: the base contact type and
        // three specific contact types.
        if ((typeName.equals("com.cisco.contact.Contact")) || (typeName.equals("com.cisco.call.CallContact")) || (typeName.equals("com.cisco.email.EmailContact")) || (typeName.equals("com.cisco.http.HttpContact")))
        {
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
      default: 
        break;
      }
    }
    result.trimToSize();
    String[] resultArray = new String[result.size()];
    result.copyInto(resultArray);
    return resultArray;
  }
}
