package com.cisco.wf.steps.eMail;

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

/**
 * Base class for the eMail workflow steps.
 */
public abstract class CoreEMailStep extends WFJBStep
{
  /**
   * Explicit serialVersionUID so that serialized instances stay
   * compatible with this class.
   */
  static final long serialVersionUID = 1485520394945656183L;

  private static final String COMPANY_NAME = "Cisco Systems";
  protected static final String NULL_STRING = "";
  
  // Make sure to update this string when updating this file. 
  private static final String VERSION = "1.0";
  
  /**
   * Transient, so it is null again after deserialization and getTypeName rebuilds it on first use.
   */
  private transient String strTypeName = null;

  public final static boolean DEBUG = false;

  protected transient WFTracingLog tLog = null;

  CoreEMailStep()
  {
    super();
  }

  public String getCompanyName()
  {
    return COMPANY_NAME;
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public String getTypeName()
  {
    // Lazily computed once. The empty value is stored before introspection, so a failed lookup or
    // a missing descriptor still caches a result and is not retried on every call.
    if (strTypeName == null)
    {
      strTypeName = NULL_STRING;
      try
      {
        Class cls = this.getClass();
        BeanInfo info = Introspector.getBeanInfo(cls);
        BeanDescriptor bd = info.getBeanDescriptor();

        if (bd != null)
        {
          // The display name comes from the class's BeanInfo; for CreateEMailStep that is
          // STEP_NAME, which makes it the default description too.
          strTypeName = bd.getDisplayName();
        }
      }
      catch (IntrospectionException e)
      {
        //quietly failing...
      }
      catch (Exception ee)
      {
        //quietly ignoring...
      }
    }

    return strTypeName;
  }

  public String getDescription()
  {
    return getTypeName();
  }

  //--------------------------------------------------------------------------

  private WFWorkflowRTContainer getWorkflowRTContainer()
  {
    WFWorkflow myContainer = getContainer();
    WFWorkflowContainer wfc = myContainer.getContainer();

    // Yields null outside a runtime container. registerTracingService uses the result directly, so
    // it may only be called at runtime.
    if (wfc != null
      && wfc instanceof WFWorkflowRTContainer)
    {
      return ((WFWorkflowRTContainer) wfc);
    }

    return null;
  }

  protected int preprocessPrivate(String name)
    throws WFPreprocessException
  {
    WFWorkflow myWorkflow = getContainer();
    WFContextDefinition myContext = myWorkflow.getContextDefinitionPrivate();
    // Looks only in the private context definition; a name not defined there (index -1) fails
    // preprocessing.
    int index = myContext.indexOf(name);

    if (index == -1)
    {
      throw new WFObjectNotFoundException();
    }
    return index;
  }

  protected int preprocessPublic(String name)
    throws WFPreprocessException
  {
    WFWorkflow myWorkflow = getContainer();
    WFContextDefinition myContext = myWorkflow.getContextDefinition();
    // Same lookup as preprocessPrivate, but against the public context definition.
    int index = myContext.indexOf(name);

    if (index == -1)
    {
      throw new WFObjectNotFoundException();
    }
    return index;
  }

  protected void registerTracingService(String stepname)
  {
    WFWorkflowRTContainer rtc = getWorkflowRTContainer();
    tLog = rtc.addTracingService(stepname);
  }

  protected WFTracingLog getTracingLog()
  {
    return tLog;
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    //
    // This object adds code to read the compatibility version
    // first. Based on that value we may use different
    // deserialization routines.
    //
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

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    //
    // This object adds code to store the compatibility version
    // first. Based on that value we may use different
    // serialization routines.
    //
    out.writeLong(getVersionID());

    // Currently nothing follows the version long. Anything added here must be read back in
    // readObjectCurrentVersion in the same order, and CURRENT_VERSION must be bumped.
    writeObjectCurrentVersion(out);
  }

  //
  // Doesn't appear to be necessary to override this
  // until we are ready to store our own custom object
  // version data.
  //

  private static final long CURRENT_VERSION = 1;

  /**
   * A stream whose version differs from this value goes to readObjectIncompatibleVersion.
   */
  private long getVersionID()
  {
    return CURRENT_VERSION;
  }

  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {
  }

  private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
  }
}
