/*
 * Supplies JavaBeans metadata for CreateXMLDocStep. It names the step's customizer and display
 * name, and adds the superclass's introspected properties to the step's own. It serves 16x16 and
 * 32x32 colour icons as GIF images or BMP streams, read from resources next to this class; any
 * other icon kind gets null.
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
 * BeanInfo for CreateXMLDocStep
 */
public class CreateXMLDocStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    /**
     * Lets tools show the properties inherited from the step's superclass; an
     * IntrospectionException is rethrown as an Error.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
            {
                BeanInfo[] bi = new BeanInfo[1];
                // beanClass is an instance field set during construction, so it is already
                // assigned here even though it is declared last.
                bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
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
        // Links the step to CreateXMLDocStepCustomizer, which edits its source, source id and
        // result expressions.
        BeanDescriptor bd = new BeanDescriptor(beanClass, com.cisco.wf.steps.io.CreateXMLDocStepCustomizer.class);
        bd.setDisplayName("Create XML Document");
        return bd;
    }

    /**
     * Gets the icon corresponding to iconKind
     */
    public java.awt.Image getIcon(int nIconKind)
    {
        // SimpleBeanInfo.loadImage looks up the name relative to this class and gives null if the
        // image cannot be loaded.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            {
                return loadImage("CreateXMLDocStepIconColor16.gif");
            }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            {
                return loadImage("CreateXMLDocStepIconColor32.gif");
            }
        return null;
    }

    public InputStream getBitmapInputStream(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            {
                // getResourceAsStream gives null for a missing resource; the caller must close a
                // stream it receives.
                return this.getClass().getResourceAsStream("CreateXMLDocStepIconColor16.bmp");
            }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            {
                return this.getClass().getResourceAsStream("CreateXMLDocStepIconColor32.bmp");
            }
        return null;
    }

    /* Class of bean used by BeanInfo */
    private final Class beanClass = CreateXMLDocStep.class;
}
