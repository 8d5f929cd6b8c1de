/*
 * Describes TerminateStep to the JavaBeans introspector. It names the step "Terminate", links
 * TerminateStepCustomizer as its editing panel, adds the superclass's bean info and serves icon
 * images and bitmap streams from resources beside this class.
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

public class TerminateStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
    private final Class beanClass = TerminateStep.class;

    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
          BeanInfo[] bi = new BeanInfo[1];
          // Pulls in the descriptors of the step's superclass; an introspection failure becomes an
          // Error because this method cannot throw a checked exception.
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
        BeanDescriptor bd = new BeanDescriptor(beanClass, TerminateStepCustomizer.class );
        bd.setDisplayName( "Terminate" );
        return bd;
    }
	
	public Image getIcon( int nIconKind )
	{
		Image img = null;
		// Only the 16x16 and 32x32 colour kinds have images; mono kinds and any other value get
		// null.
		if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
			img = loadImage( "TerminateStepIconColor16.gif" );
		else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
			img = loadImage( "TerminateStepIconColor32.gif" );
		return img;
	}
	
	public InputStream getBitmapInputStream( int nIconKind )
	{
		InputStream fs = null;
		// getResourceAsStream resolves these names relative to this class's package and returns
		// null when the file is absent.
		if ( nIconKind == BeanInfo.ICON_COLOR_16x16 )
			fs = this.getClass().getResourceAsStream( "TerminateStepIconColor16.bmp" );
		else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 )
			fs = this.getClass().getResourceAsStream( "TerminateStepIconColor32.bmp" );
		return fs;
	}
}
