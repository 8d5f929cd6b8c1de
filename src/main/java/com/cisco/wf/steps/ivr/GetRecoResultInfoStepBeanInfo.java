package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Required BeanInfo for GetRecoResultInfoStep. Causes the icons to be found and displayed on the tool palette as well as
 * allows GetRecoResultInfoStep to be displayed in the inspector.
 */
public class GetRecoResultInfoStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    private final Class beanClass = GetRecoResultInfoStep.class;

    // Include the bean info of the superclass
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            // Adds the superclass bean info so inherited properties still show. An introspection
            // failure is raised as an Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    // Describe the bean with its customizer and display name
    public BeanDescriptor getBeanDescriptor()
    {
        // Links the inspector to the customizer class; the palette name shares STEP_NAME with the
        // step's own messages.
        BeanDescriptor bd = new BeanDescriptor(beanClass, GetRecoResultInfoStepCustomizer.class);
        bd.setDisplayName(GetRecoResultInfoStep.STEP_NAME);
        return bd;
    }

    public java.awt.Image getIcon(int nIconKind)
    {
        // Only colour icons are supplied; any other kind returns null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            return loadImage("GetRecoResultInfoStepIconColor16.gif");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            return loadImage("GetRecoResultInfoStepIconColor32.gif");
        } else
        {
            return null;
        }
    }

    /**
     * @see com.cisco.wfapi.step.jbstep.WFJBStepUISupport#getBitmapInputStream (int)
     */
    public InputStream getBitmapInputStream(int nIconKind)
    {
        InputStream fs = null;
        // 1 and 2 are the values of BeanInfo.ICON_COLOR_16x16 and ICON_COLOR_32x32. Other kinds
        // return null, and the stream is handed to the caller open.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            fs = getClass().getResourceAsStream("GetRecoResultInfoStepIconColor16.bmp");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            fs = getClass().getResourceAsStream("GetRecoResultInfoStepIconColor32.bmp");
        }

        return fs;
    }
}
