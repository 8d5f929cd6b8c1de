/*
 * Supplies JavaBeans introspection metadata for HoldStep so a design tool can show and edit it.
 * The bean descriptor pairs the step with HoldStepCustomizer as its property editor and shows it
 * under HoldStep.STEP_NAME. The superclass's BeanInfo is added as extra info, and icons come in
 * two colour sizes, either as GIF images or as raw BMP streams.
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
 * Class to create BeanInfo for the
 * HoldStep step.
 */
public class HoldStepBeanInfo extends SimpleBeanInfo
    implements WFJBStepUISupport
{

    private final Class beanClass = HoldStep.class;

    /**
     * This method allows us to attach an "extra" BeanInfo.
     *
     * @return additional BeanInfo associated with this bean
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];

            // pull in the beaninfo from HoldStep's superclass
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());

            return bi;
        } catch (IntrospectionException e) {
            // IntrospectionException is checked, so it is rethrown as an Error carrying only the
            // message text.
            throw new Error(e.toString());
        }
    }

    /**
     * @return the BeanDescriptor for this bean.
     */
    public BeanDescriptor getBeanDescriptor()
    {

        BeanDescriptor bd = new BeanDescriptor(beanClass,
                                               HoldStepCustomizer.class
                                               );
        bd.setDisplayName(HoldStep.STEP_NAME);

        return bd;

    }
    public Image getIcon(int nIconKind) {

        Image img = null;

        // Only the 16x16 and 32x32 colour kinds have images; the mono kinds and any other value
        // give null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            img = loadImage("HoldStepIconColor16.gif");
        }
        else {
            if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
                img = loadImage("HoldStepIconColor32.gif");
            }
        }
        return img;
    }

    public InputStream getBitmapInputStream(int nIconKind) {

        InputStream fs = null;

        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            // The name is resolved relative to this class's package; getResourceAsStream returns
            // null if the file is absent.
            fs = getClass().getResourceAsStream("HoldStepIconColor16.bmp");
        }
        else {
            if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
                fs = getClass().getResourceAsStream("HoldStepIconColor32.bmp");
            }
        }
        return fs;
    }
}
