package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Describes the step to JavaBeans introspection for the workflow editor: display name, customizer
 * and icons.
 */
public class SetPriorityStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
 
  /** Class reference for setting up this step BeanInfo */
  private final Class beanClass = SetPriorityStep.class;
 
  /** Method overridden to include the BeanInfo of the step's superclass */
  public BeanInfo[] getAdditionalBeanInfo()
  {
      try {
        BeanInfo[] bi = new BeanInfo[1];
        // Adds the superclass's bean info so inherited properties are also exposed.
        bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
        return bi;
      } catch (IntrospectionException e) {
        // getAdditionalBeanInfo cannot throw a checked exception, so introspection failure is
        // raised as an Error.
        throw new Error(e.toString());
      }
  }

  /** Method overriden for *static* bean descriptor */
  public BeanDescriptor getBeanDescriptor()
  {
      // Links the step to its editing panel.
      BeanDescriptor bd = new BeanDescriptor(beanClass, com.cisco.wf.steps.iaq.SetPriorityStepCustomizer.class);
      bd.setDisplayName("Set Priority");
      return bd;
  }

  /** Method overridden to get Icons for the step */
  public Image getIcon(int nIconKind)
  {
    Image img = null;
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      img = loadImage("SetPriorityStepIconColor16.gif");
    }
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      img = loadImage("SetPriorityStepIconColor32.gif");
    }
    // Null for any other icon kind, e.g. monochrome.
    return img;
  }

  /** Bitmap for the step */
  public InputStream getBitmapInputStream(int nIconKind)
  {
    InputStream fs = null;
    if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
      // The lookup is relative to this class's package; the result is null if the resource is
      // absent.
      fs = getClass().getResourceAsStream("SetPriorityStepIconColor16.bmp");
    } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
      fs = getClass().getResourceAsStream("SetPriorityStepIconColor32.bmp");
    }
    return fs;
  }

}
