/*
 * Describes RejectStep to the JavaBeans introspector. It chains in the superclass's bean info so
 * inherited properties appear, registers RejectStepCustomizer as the editor under the step's
 * display name, and supplies 16 and 32 pixel colour icons in GIF and BMP form.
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

public class RejectStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {


	private final Class beanClass = RejectStep.class;
	
	public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo[] bi;
        try {
			bi = new BeanInfo[1];
			// An introspection failure becomes an Error that carries only the message text.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());            
        } catch (IntrospectionException e) {
           throw new Error(e.toString());
        }
        return bi;
    }

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass, RejectStepCustomizer.class);
		bd.setDisplayName(RejectStep.STEP_NAME);		
		return bd;
	}
	
	/**
	 * Get icons
	 */
	public java.awt.Image getIcon(int nIconKind) {

		Image img = null;

		// Only the two colour sizes are served, and any other kind gets null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			img = loadImage("RejectStepIconColor16.gif");
		} else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {

			img = loadImage("RejectStepIconColor32.gif");
		}
		return img;
	}
	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;
		if(nIconKind == BeanInfo.ICON_COLOR_16x16){
         // Looked up relative to this class, and null if the resource is absent. The caller must
         // close a returned stream.
         fs = getClass().getResourceAsStream("RejectStepIconColor16.bmp");
		}else if(nIconKind == BeanInfo.ICON_COLOR_32x32){ 
		 fs = getClass().getResourceAsStream("RejectStepIconColor32.bmp");
		}

		return fs;
		
	}
}
