package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Bean metadata for GetHttpHeaderStep: palette name, customizer class and icons.
 */
public class GetHttpHeaderStepBeanInfo extends SimpleBeanInfo
        implements WFJBStepUISupport
{
    /**
     * Return a list of BeanInfo objects for the step superclasses.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            // get superclass bean info
            BeanInfo[] bi = new BeanInfo[1];
            // Adds the superclass bean info so inherited properties are listed too; failure
            // becomes an Error because this method cannot throw checked exceptions.
            bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );
            return bi;
        }
        catch( IntrospectionException e )
        {
            throw new Error( e.toString() );
        }
    }

    /**
    * Returns a BeanDescriptor.
    * Specify the step name shown in the palette.
    * Optionally, specify the Customizer class
    */
   public BeanDescriptor getBeanDescriptor()
   {
      BeanDescriptor bd = new BeanDescriptor( beanClass, GetHttpHeaderStepCustomizer.class );
      // Introspector finds this class by its BeanInfo name suffix, so this is the display name
      // reported for the step.
      bd.setDisplayName( "Get Http Contact Info" ); // step name
      return bd;
   }

    /**
     * Return an image that is appropriate for the palette.
     * Return null if an image cannot be found.
     */
    public Image getIcon( int iconKind )
    {
        // Only the colour 16x16 and 32x32 kinds have images; every other kind returns null.
        if( iconKind == BeanInfo.ICON_COLOR_16x16 )
        {
            return loadImage( "GetHttpHeaderStepIconColor16.gif" );
        }
        if( iconKind == BeanInfo.ICON_COLOR_32x32 )
        {
            return loadImage( "GetHttpHeaderStepIconColor32.gif" );
        }
        return null;
    }

    /**
     * Return an InputStream for the BMP file within this class.
     */
    public InputStream getBitmapInputStream( int iconKind )
    {
        // Same two sizes as getIcon, read as .bmp resources next to this class; null for any other
        // kind or a missing resource.
        if( iconKind == BeanInfo.ICON_COLOR_16x16 )
        {
            InputStream fs = getClass().getResourceAsStream
                ( "GetHttpHeaderStepIconColor16.bmp" );
            return fs;
        }
        if( iconKind == BeanInfo.ICON_COLOR_32x32 )
        {
            InputStream fs = getClass().getResourceAsStream
                ( "GetHttpHeaderStepIconColor32.bmp" );
            return fs;
        }
        return null;
    }

    /**
     * Declared after the methods but set at construction, before any method can use it.
     */
    private final Class beanClass = GetHttpHeaderStep.class;
}
