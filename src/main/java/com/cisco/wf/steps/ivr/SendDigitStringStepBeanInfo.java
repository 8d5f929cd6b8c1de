/*
 * Describes SendDigitStringStep to the JavaBeans introspector. The superclass's bean info is
 * chained in so inherited properties appear, and SendDigitStringStepCustomizer is registered as
 * the editor under the step's display name. Icons are supplied at 16 and 32 pixel colour sizes, as
 * GIF images or as BMP streams.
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

public class SendDigitStringStepBeanInfo extends SimpleBeanInfo implements
	WFJBStepUISupport {
	
	
	
	
	private final Class beanClass = SendDigitStringStep.class;
	
	public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo[] bi;
        try {
			bi = new BeanInfo[1];
			// An introspection failure becomes an Error that holds only the message text.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());            
        } catch (IntrospectionException e) {
           throw new Error(e.toString());
        }
        return bi;
    }

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass, SendDigitStringStepCustomizer.class);
		bd.setDisplayName(SendDigitStringStep.STEP_NAME);
		
		return bd;
	}
	
	/**
	 * Get icons
	 */
	public java.awt.Image getIcon(int nIconKind) {

		Image img = null;

		// Only the colour 16 and 32 pixel kinds have images, and other kinds return null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("SendDigitStringStepIconColor16.gif");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {

			img = loadImage("SendDigitStringStepIconColor32.gif");
		}
		return img;
	}
	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		if(nIconKind == BeanInfo.ICON_COLOR_16x16){
         // Resolved relative to this class's package. The stream is null if the resource is
         // absent, and the caller is left to close it.
         fs = getClass().getResourceAsStream("SendDigitStringStepIconColor16.bmp");
		}else if(nIconKind == BeanInfo.ICON_COLOR_32x32){ 
				
		fs = getClass().getResourceAsStream("SendDigitStringStepIconColor32.bmp");
		}

		return fs;
		
	}

}
