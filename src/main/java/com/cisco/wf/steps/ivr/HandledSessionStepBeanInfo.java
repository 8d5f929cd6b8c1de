package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Tells the bean tooling the step's display name, its customizer class and its icons.
 */
public class HandledSessionStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    /**
     * Gets the BeanInfo of the superclass.
     * @return an array of BeanInfo objects. Just one in this case.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Includes the superclass's bean info so that inherited properties are still described.
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());

            return bi;
        }
        catch (IntrospectionException e)
        {
            // An introspection failure is rethrown as an Error rather than returning partial info.
            throw new Error(e.toString ());
        }
    }

    /**
     * Gets the BeanDescriptor.
     * Retrieves the BeanDescriptor associated with this bean.
     * @return A BeanDescriptor which describes the bean.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = 
            new BeanDescriptor(beanClass,
                               HandledSessionStepCustomizer.class);
        
        bd.setDisplayName( HandledSessionStep.STEP_NAME );

        return bd;
    }

    /**
    * Returns an image icon for the bean.
    */
    public Image getIcon(int nIconKind)
    {
        Image img = null;

        // Only the 16x16 and 32x32 colour kinds have icons. Other kinds return null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            img = loadImage ("HandledSessionStepIconColor16.gif");
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            img = loadImage ("HandledSessionStepStepIconColor32.gif");
        }

        return img;
    }
    
    /**
     * return the icon bitmap inputstream.
     */
    public InputStream
    getBitmapInputStream(int nIconKind)
    {
        InputStream fs=null;

        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            // Resources are resolved relative to this class's package. A missing resource yields
            // null.
            fs = getClass().getResourceAsStream( "HandledSessionStepIconColor16.bmp" );
        }
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
        {
            fs = getClass().getResourceAsStream( "HandledSessionStepIconColor32.bmp" );
        }

        return fs;
    }


    private final Class beanClass = HandledSessionStep.class;
}
//EoF
