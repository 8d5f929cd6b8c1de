package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class SetUserInfoStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    public SetUserInfoStepBeanInfo()
    {
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            // Adds the properties of CoreUserStep by introspection. An IntrospectionException
            // becomes an Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        // Links the step to its editing panel and sets the name shown for it.
        BeanDescriptor bd = new BeanDescriptor(beanClass, SetUserInfoStepCustomizer.class);
        bd.setDisplayName("Set User Info");
        return bd;
    }


    /**
     * Only 16x16 and 32x32 color icons exist. Every other kind gets null.
     */
    public Image getIcon(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            return loadImage("SetUserInfoStepIconColor16.gif");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            return loadImage("SetUserInfoStepIconColor32.gif");
        }
        return null;
    }

    /**
     *     Returns the icon of the block if it has any. Any Steps that
     *     wishes the define its own block icon should override this
     *     method and return an InputStream to the whole bitmap or
     *     null if this step contains no block icon
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            // Loaded relative to this class's package. Returns null if the resource is absent.
            return (this.getClass()).getResourceAsStream("SetUserInfoStepIconColor16.bmp");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            return (this.getClass()).getResourceAsStream("SetUserInfoStepIconColor32.bmp");
        }
        return null;
    }

    private final Class beanClass = SetUserInfoStep.class;
}
