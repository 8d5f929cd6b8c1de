package com.cisco.wf.steps.ged125;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * A JavaBean style information class for WF step.
 * 
 */
public class GetGED125DataStepBeanInfo extends SimpleBeanInfo
    implements WFJBStepUISupport
{
   /*----------------------------------------------------------------------
    * Overriden methods
    *----------------------------------------------------------------------*/

   /**
    * Returns additional BeanInfo: the bean info of the step's
    * superclass.
    *
    */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // Adds the superclass's bean info so introspection also reports inherited properties.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            // getAdditionalBeanInfo declares no checked exceptions, so the failure is raised as an
            // Error.
            throw new Error(e.toString());
        }
    }

    /**
    * Returns job step descriptor that contains a class reference
    * to customizer class as well.
    *
    */
    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        // Binding the customizer class here lets bean tools open GetGED125DataStepCustomizer for
        // this step.
        BeanDescriptor bd = new BeanDescriptor(beanClass,
                                               GetGED125DataStepCustomizer.class);
        bd.setDisplayName("Get Enterprise Call Info");//Look at step Pallette where it shows
        return bd;
    }

    /**
    * Returns the icon for the Job Step.
    *
    * @param nIconKind
    *      the kind of icon
    *
     * @return an icon
    */
    @Override
    public Image getIcon(int nIconKind)
    {
        // Only the 16x16 and 32x32 colour kinds have images. Mono kinds return null, which
        // BeanInfo treats as no icon.
        Image img = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("GetGED125DataStepIconColor16.gif");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            img = loadImage("GetGED125DataStepIconColor32.gif");
        }
        return img;
    }

    /**
    * Retrieves bitmap image for the JavaBean icon.
    *
    * @param   nIconKind   Size of bitmap to return.
    * @return  an input stream converted from the bitmap image resource.
    */
    public InputStream getBitmapInputStream(int nIconKind) {
        // Supports the same sizes as getIcon but loads the .bmp resources relative to this class's
        // package. It returns null for other kinds or a missing resource, and the caller owns the
        // stream.
        InputStream fs = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            fs = this.getClass().getResourceAsStream(
                    "GetGED125DataStepIconColor16.bmp");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            fs = this.getClass().getResourceAsStream(
                    "GetGED125DataStepIconColor32.bmp");
        }
        return fs;
    }

    private final Class beanClass = GetGED125DataStep.class;
}
