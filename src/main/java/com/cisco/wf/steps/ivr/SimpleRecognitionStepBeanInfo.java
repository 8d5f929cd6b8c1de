/*
 * Describes the Simple Recognition step bean to the JavaBeans introspector. It pairs the step
 * class with its customizer panel and display name, and it merges in the bean info of the step's
 * superclass. It also serves 16- and 32-pixel colour icons, either as GIF images or as BMP
 * streams, both resolved next to this class.
 */
package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

/*
 * SimpleRecognitionStep BeanInfo class
 */
public class SimpleRecognitionStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

	@Override
    public BeanDescriptor getBeanDescriptor() {
		// beanClass is declared further down, but field initialisers run during construction, so
		// it is already set whenever this method is called.
		BeanDescriptor bd = new BeanDescriptor(beanClass, SimpleRecognitionStepCustomizer.class);
				bd.setDisplayName("Simple Recognition");
		return bd;
	}

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo [] bi = new BeanInfo[1];
            // The superclass's BeanInfo is returned as additional info so that properties
            // inherited from the step's base class appear alongside this class's own. An
            // IntrospectionException becomes an unchecked Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

	private final Class beanClass = com.cisco.wf.steps.ivr.SimpleRecognitionStep.class;

    @Override
    public java.awt.Image getIcon(int nIconKind) {
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			return loadImage("SimpleRecognitionStepIconColor16.gif");
		}
		if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			return loadImage("SimpleRecognitionStepIconColor32.gif");
		}
		// Any other kind, including the monochrome 16 and 32 sizes, gets null, meaning no icon of
		// that kind.
		return null;
	}

    public java.io.InputStream getBitmapInputStream(int nIconKind) {
		if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
			// The name is resolved relative to this class's package, and the result is null when
			// no such resource exists.
			return this.getClass().getResourceAsStream("SimpleRecognitionStepIconColor16.bmp");
		}
		if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
			return this.getClass().getResourceAsStream("SimpleRecognitionStepIconColor32.bmp");
		}
		return null;
	}
}
