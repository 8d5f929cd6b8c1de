/*
 * Bean metadata for GetContactInfoStep. It attaches GetContactInfoStepCustomizer as the editor and
 * uses STEP_NAME as the display name. It merges in the introspected info of the step's superclass
 * and supplies 16x16 and 32x32 color icons, both as images and as bitmap streams.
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

public class GetContactInfoStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    /**
     * The Bean we're going to customize
     */

    private final Class beanClass = GetContactInfoStep.class;

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[]  bi = new BeanInfo[1];
            // Adds the superclass's bean info so that inherited properties are exposed; an
            // IntrospectionException is rethrown as an Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    /**
     * Returns a descripter for the bean
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass, GetContactInfoStepCustomizer.class);
        bd.setDisplayName(GetContactInfoStep.STEP_NAME);
        return bd;
    }

    /**
     * returns an icon for the bean
     */

    public java.awt.Image getIcon(int nIconKind)
    {
        Image img = null;

        // Only the two color sizes have icons; every other kind yields null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            img = loadImage("GetContactInfoStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            img = loadImage("GetContactInfoStepIconColor32.gif");
        }

        return img;
    }

    public java.io.InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;

        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            // Resolved relative to this class's package; getResourceAsStream returns null if the
            // file is absent.
            fs = this.getClass().getResourceAsStream("GetContactInfoStepIconColor16.bmp");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            fs = this.getClass().getResourceAsStream("GetContactInfoStepIconColor32.bmp");
        }

        return fs;
    }
}
