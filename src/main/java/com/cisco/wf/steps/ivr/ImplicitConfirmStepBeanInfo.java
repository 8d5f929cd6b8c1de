/*
 * Describes the implicit-confirmation step to bean tooling. It ties the step class to its
 * customizer panel under the display name "Implicit Confirmation", supplies 16- and 32-pixel
 * colour icons as GIF images or BMP streams, and adds the superclass's introspection.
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

public class ImplicitConfirmStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo bi[] = new BeanInfo[1];
            // Returning the superclass's BeanInfo as additional info lets inherited properties
            // merge with this class's. An IntrospectionException is rethrown as an unchecked Error
            // that carries only the exception's text.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass, ImplicitConfirmStepCustomizer.class);
        bd.setDisplayName("Implicit Confirmation");
        return (bd);
    }

    public Image getIcon(int nIconKind) {
		if(nIconKind == BeanInfo.ICON_COLOR_16x16){
			return loadImage("ImplicitConfirmStepIconColor16.gif");
		}
		if(nIconKind == BeanInfo.ICON_COLOR_32x32){
			return loadImage("ImplicitConfirmStepIconColor32.gif");
		}
    	// Any other icon kind, such as the monochrome ones, gets null, which means no icon is
    	// available.
    	return null;
    }

    public InputStream getBitmapInputStream(int nIconKind) {
        if(nIconKind == BeanInfo.ICON_COLOR_16x16){
            // The resource name resolves relative to this class's package, and the stream is null
            // if no such resource exists.
            return getClass().getResourceAsStream("ImplicitConfirmStepIconColor16.bmp");
        }
		if(nIconKind == BeanInfo.ICON_COLOR_32x32){
			return getClass().getResourceAsStream("ImplicitConfirmStepIconColor32.bmp");
		}
    	return null;
    }

    private final Class beanClass  = ImplicitConfirmStep.class;
}
