/*
 * Tells the step designer how to present the Trigger Application step: it names the customizer
 * class and the display name, chains the superclass's bean info for inherited properties, and
 * supplies 16 and 32 pixel icons as GIF images or BMP streams.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class TriggerApplicationStepBeanInfo
    extends    SimpleBeanInfo
    implements WFJBStepUISupport 
{

  private final Class  beanClass = TriggerApplicationStep.class;

  /**
   * Wraps an IntrospectionException in an Error, so a superclass that cannot be introspected fails
   * outright instead of yielding partial bean info.
   */
  public BeanInfo[] getAdditionalBeanInfo() {
    try {
       Class superclass = beanClass.getSuperclass ();
       return new BeanInfo[] { Introspector.getBeanInfo(superclass) };
    } catch (IntrospectionException e) {
            throw new Error (e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass, 
    		TriggerApplicationStepCustomizer.class);
    bd.setDisplayName(TriggerApplicationStep.STEP_NAME);
    return bd;
  }

  /**
   * Any other icon kind, such as the monochrome sizes, returns null.
   */
  public Image getIcon(int nIconKind) {

    Image img = null;

    if( nIconKind == BeanInfo.ICON_COLOR_16x16 )
    {
      img = loadImage("TriggerApplicationStepIconColor16.gif");
    }
    else if( nIconKind == BeanInfo.ICON_COLOR_32x32 )
    {
      img = loadImage("TriggerApplicationStepIconColor32.gif");
    }

    return img;
  }


  //implement WFJBStepUISupport

  public InputStream getBitmapInputStream (int nIconKind) {
    // Resources are resolved relative to this class's package, and a missing file yields null.
    InputStream fs = null;
    if( nIconKind == BeanInfo.ICON_COLOR_16x16 )
    {
      fs = this.getClass().
          getResourceAsStream("TriggerApplicationStepIconColor16.bmp");
    }
    else if( nIconKind == BeanInfo.ICON_COLOR_32x32 )
    {
      fs = this.getClass().
          getResourceAsStream("TriggerApplicationStepIconColor32.bmp");
    }
    return fs;
  }

}
