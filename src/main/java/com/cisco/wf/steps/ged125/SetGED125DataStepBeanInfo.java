package com.cisco.wf.steps.ged125;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Bean info for SetGED125DataStep. It names the customizer class and the display name, and it
 * supplies the step icons as GIF images and as BMP streams.
 */
public class SetGED125DataStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

	//***********************************************************************************
	//*****************              IMPL. SimpleBeanInfo         ***********************
	//***********************************************************************************

	/**
	 * This is a standard Java Bean method. Overrides the method in SimpleBeanInfo.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			// The superclass bean info is included so that inherited properties are exposed along
			// with this class's own.
			BeanInfo[] bi = new BeanInfo[] {
				Introspector.getBeanInfo(beanClass.getSuperclass())
			};
			return bi;
		} catch (IntrospectionException e) {
			// An IntrospectionException becomes an Error, so callers that catch only Exception
			// will not catch it.
			throw new Error(e.toString());
		}
	}

	/**
	 * This is a standard Java Bean method. Overrides the method in SimpleBeanInfo.
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor( beanClass, SetGED125DataStepCustomizer.class );
		bd.setDisplayName("Set Enterprise Call Info");
		return bd;
	}

	//***********************************************************************************
	//*****************              IMPL. WFJBStepUISupport      ***********************
	//***********************************************************************************

	/**
	 * Returns an image resource that should be
	 * used to represent the bean in a toolbar.
	 */
	public Image getIcon(int nIconKind) {
		Image img = null;

		// Only the two colour sizes have icons. Any other kind, such as a mono icon, returns null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage( "SetGED125DataStepIconColor16.gif" );
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			img = loadImage( "SetGED125DataStepIconColor32.gif" );
		}

		return img;
	}
		

	/**
	 * Returns the icon bitmap for this step JavaBean.
	 *
	 * @param	nIconKind  	index specifier.  
	 *						Must be BeanInfo.ICON_COLOR_16x16 or BeanInfo.ICON_COLOR_32x32.
	 *
	 * @return an InputStream for the specified icon bitmap.
	 */
	public InputStream getBitmapInputStream( int nIconKind ) {
		InputStream fs = null;

		if ( nIconKind == BeanInfo.ICON_COLOR_16x16 ) {
			// The resource is looked up relative to this class's package. A missing file gives a
			// null stream.
			fs = this.getClass().getResourceAsStream( "SetGED125DataStepIconColor16.bmp" );
		} else if ( nIconKind == BeanInfo.ICON_COLOR_32x32 ) {
			fs = this.getClass().getResourceAsStream( "SetGED125DataStepIconColor32.bmp" );
		}

		return fs;
	}
	

	//***********************************************************************************
	//*****************              DATA MEMBERS                 ***********************
	//***********************************************************************************

	private final Class beanClass = SetGED125DataStep.class;
}
