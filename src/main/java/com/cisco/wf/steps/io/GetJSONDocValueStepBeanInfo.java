/*
 * Supplies JavaBeans metadata for GetJSONDocValueStep. It links the step to
 * GetJSONDocValueStepCustomizer under the display name "Get JSON Document Data", and adds the
 * superclass's introspected properties. It returns icons for only the 16x16 and 32x32 colour
 * kinds, as GIF images or BMP streams read from resources next to this class. Each other kind gets
 * null. The resource names are the GetXMLDocValueStep icon files.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * BeanInfo for GetJSONDocValueStep
 */
public class GetJSONDocValueStepBeanInfo extends SimpleBeanInfo implements
        WFJBStepUISupport
{
    /**
     * Returns a one-element array so that bean tools merge the inherited step properties with this
     * bean's own; an IntrospectionException becomes an Error.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = java.beans.Introspector.getBeanInfo(beanClass
                    .getSuperclass());
            return bi;
        }
        catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    /**
     * Bean Descriptor information
     */
    public BeanDescriptor getBeanDescriptor()
    {
        // The customizer class given here is the editor that bean tools open for the step.
        BeanDescriptor bd = new BeanDescriptor(beanClass,
                com.cisco.wf.steps.io.GetJSONDocValueStepCustomizer.class);
        bd.setDisplayName("Get JSON Document Data");
        return bd;
    }

    /**
     * Gets the icon corresponding to iconKind
     */
    public java.awt.Image getIcon(int nIconKind)
    {
        // Stays null for any kind other than the two colour sizes, or when loadImage cannot read
        // the file.
        java.awt.Image img = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            img = loadImage("GetXMLDocValueStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            img = loadImage("GetXMLDocValueStepIconColor32.gif");
        }
        return img;
    }

    public InputStream getBitmapInputStream(int nIconKind)
    {
        // Stays null for unsupported kinds or a missing resource; a returned stream belongs to the
        // caller, who must close it.
        java.io.InputStream fs = null;
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            fs = this.getClass().getResourceAsStream(
                    "GetXMLDocValueStepIconColor16.bmp");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            fs = this.getClass().getResourceAsStream(
                    "GetXMLDocValueStepIconColor32.bmp");
        }
        return fs;
    }

    /* Class of bean used by BeanInfo */
    private final Class beanClass = GetJSONDocValueStep.class;
}
