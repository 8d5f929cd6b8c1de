/*
 * Supplies JavaBeans metadata for the Http Include step. It provides a descriptor that pairs
 * HttpInclude with HttpIncludeCustomizer under the display name "Http Include", and returns the
 * superclass's introspected BeanInfo as additional info. It also serves 16x16 and 32x32 colour
 * icons, loaded from resources beside the class as GIF images or as BMP streams.
 */
package com.cisco.wf.steps.http;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/** BeanInfo for the Http Include step.
 */

public class HttpIncludeBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    /** BeanInfo for retrieving bean and/or customizer info
     */
  
    public BeanInfo[] getAdditionalBeanInfo() {
        // Introspects the superclass of HttpInclude so that its properties are merged in; an
        // IntrospectionException becomes an unchecked Error.
        try { BeanInfo[] bi = new BeanInfo[1]; 
        bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass()); 
        return bi; 
        } catch (IntrospectionException e) 
        { 
            throw new Error(e.toString());
        } 
    }

    /** For IDE's that use the bean info
     */
    public BeanDescriptor getBeanDescriptor()
    {
		BeanDescriptor bd = new BeanDescriptor( beanClass, HttpIncludeCustomizer.class );
		bd.setDisplayName( "Http Include" );
        return bd;
    }


    /** For IDE's that use the bean info
     */
    public Image getIcon( int nIconKind )
    {
        if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
        {
            return loadImage( "HttpIncludeIconColor16.gif" );
        }
        if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
        {
            return loadImage( "HttpIncludeIconColor32.gif" );
        }
        // Any other icon kind, monochrome included, gets null, meaning no icon of that kind.
        return null;
    }

    public InputStream getBitmapInputStream( int nIconKind )
    {
        if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
        {
			InputStream fs =
            this.getClass().getResourceAsStream( "HttpIncludeIconColor16.bmp" ); 
            return fs;
        }
        if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
        {
            return this.getClass().getResourceAsStream( "HttpIncludeIconColor32.bmp" );
        }
        return null;
    }
    private final Class beanClass = HttpInclude.class;
}
