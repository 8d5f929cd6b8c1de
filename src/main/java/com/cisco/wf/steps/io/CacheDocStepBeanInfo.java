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
 *  File: CacheDocStepBeanInfo.java
 *  Description:
 *      Provides information about fields on the class composition sheet.
 */


public class CacheDocStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    /**
     * beanClass is the class for which a given SimpleBeanInfo has BeanInfo wrappers
     */
    private final Class beanClass = CacheDocStep.class;

    /**
     * This method returns the array of BeanInfo for this bean
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Merges the superclass bean info with this class. The signature allows no checked
        // exception, so an IntrospectionException becomes an Error.
        try
        {
            // Create Array of BeanInfo
            BeanInfo[] bi = new BeanInfo[1];

            // Get BeanInfo of the super class;
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            
            return bi;
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }

    /**
     * returns the BeanDescriptor for this bean
    */
    public BeanDescriptor getBeanDescriptor()
    {
        // Ties the step to CacheDocStepCustomizer, and shows the same name that prefixes the
        // step's messages.
        BeanDescriptor bd
                = new BeanDescriptor(beanClass, CacheDocStepCustomizer.class);
        bd.setDisplayName(CacheDocStep.STEP_NAME);

        return bd;
    }

    /**
     * This method returns the 16x16 or 32x32 bean icon as specified by the arguement
     */
    public Image getIcon( int nIconKind )
    {
        // Only the color 16x16 and 32x32 kinds have icons; the monochrome kinds get null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
            return loadImage( "CacheDocStepIconColor16.gif" );
        
	    }
	    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
	    {
            return loadImage( "CacheDocStepIconColor32.gif" );
        }
        else
            return null;
    }
	public java.io.InputStream getBitmapInputStream (int nIconKind)
	{
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
        {
			// The name resolves relative to this class's package, and the result is null if the
			// resource is missing.
            return this.getClass().getResourceAsStream("CacheDocStepIconColor16.bmp");

	    }
	    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
	    {
            return this.getClass().getResourceAsStream("CacheDocStepIconColor32.bmp");

        }
        else
            return null;
	}
}
