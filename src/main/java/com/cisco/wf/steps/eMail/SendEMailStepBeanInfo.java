/*
 * Supplies design-time bean metadata for SendEMailStep. It provides a descriptor that pairs the
 * step with SendEMailStepCustomizer under the Send eMail display name, the superclass's
 * introspected info as additional info, and 16 and 32 pixel color icons, either as images or as
 * bitmap streams.
 */
package com.cisco.wf.steps.eMail;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class SendEMailStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    private final Class beanClass = SendEMailStep.class;

    public SendEMailStepBeanInfo()
    {
    }

    /**
     * An introspection failure on the superclass is turned into an Error that carries only the
     * message text.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            //bi[0] is the introspection info on the super class...
            bi[0] = Introspector.getBeanInfo(this.beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(this.beanClass, SendEMailStepCustomizer.class);
        bd.setDisplayName(SendEMailStep.STEP_NAME);
        return bd;
    }

    /**
     * Only the two color sizes have icons; monochrome and other kinds get null.
     */
    public Image getIcon(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            return loadImage("SendEMailStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            return loadImage("SendEMailStepIconColor32.gif");
        }
        else
        {
            return null;
        }
    }

    /**
     * Resources resolve relative to this class's package. A missing file yields null, and any
     * stream returned is left open for the caller.
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            InputStream fs =
                this.getClass().getResourceAsStream(
                    "SendEMailStepIconColor16.bmp");
            return fs;
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            InputStream fs =
                this.getClass().getResourceAsStream(
                    "SendEMailStepIconColor32.bmp");
            return fs;
        }
        else
        {
            return null;
        }
    }
}
