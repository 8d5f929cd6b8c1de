/*
 * Supplies the JavaBeans descriptor for GenericRecognitionStep: it pairs the step with
 * GenericRecognitionStepCustomizer under the display name "Generic Recognition", serves 16- and
 * 32-pixel color icons as images or bitmap streams, and adds the introspected BeanInfo of the
 * step's superclass.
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

/**
 * <p>Title: GenericRecognitionStepBeanInfo</p>
 *
 * <p>Description: This is the bean descriptor for Generic Recognition step. This is used by design time components
 * for initializing the beans</p>
 *
 */
public class GenericRecognitionStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
    /**
     * Assigned once in the constructor; every method describes this class or its parent.
     */
    private final Class beanClass;

    public GenericRecognitionStepBeanInfo() {
        beanClass = GenericRecognitionStep.class;
    }

    /**
     * Get additional BeanInfos for parent classes.
     *
     * @return an aray of <CODE>BeanInfo</CODE> objects
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // Introspects the superclass so the parent step's features are reported too; an
            // IntrospectionException becomes an unchecked Error carrying only its text.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass, GenericRecognitionStepCustomizer.class);
        bd.setDisplayName("Generic Recognition");
        return bd;
    }

    public Image getIcon(int nIconKind) {
        Image img = null;

        // Only the two color kinds have icons; monochrome or other kinds give null, as does
        // loadImage when the resource is missing.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("GenericRecognitionStepIconColor16.gif");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            img = loadImage("GenericRecognitionStepIconColor32.gif");
        }
        return img;
    }

    public InputStream getBitmapInputStream(int nIconKind) {
        InputStream fs = null;
        // Streams resolve relative to this class's package; an absent resource gives null, and the
        // caller owns and must close a non-null stream.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            fs = getClass().getResourceAsStream(
                    "GenericRecognitionStepIconColor16.bmp");
        } else if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            fs = getClass().getResourceAsStream(
                    "GenericRecognitionStepIconColor32.bmp");
        }
        return fs;
    }
}
