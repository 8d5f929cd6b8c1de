/*
 * Describes the REST call step to bean tools and the workflow UI: its display name, its
 * customizer, its icons, and the properties it inherits from its superclass.
 */
package com.cisco.wf.steps.io;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public final class RestMethodCallStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    private final Class beanClass = RestMethodCallStep.class;

    /**
     * Returning the superclass's bean info lets tools show inherited properties alongside this
     * step's own. An introspection failure is rethrown as an Error.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            final BeanInfo bi[] = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // BeanDescriptor used to augment design time experience of the property
        // sheet in UI
        BeanDescriptor bd = new BeanDescriptor(beanClass, RestMethodCallStepCustomizer.class);
        bd.setDisplayName("Make REST Call");
        return bd;
    }

    /**
     * Only the colour icon sizes have images, so monochrome kinds get null. Images are loaded
     * relative to this class's package.
     */
    @Override
    public Image getIcon(final int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            return this.loadImage("rest16.gif");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            return this.loadImage("rest32.gif");
        }
        return null;
    }

    /**
     * Opens a new stream on each call, which the caller must close. It returns null for other icon
     * kinds or a missing resource.
     */
    public InputStream getBitmapInputStream(final int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            return RestMethodCallStepBeanInfo.class.getResourceAsStream("rest16.bmp");
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            return RestMethodCallStepBeanInfo.class.getResourceAsStream("rest32.bmp");
        }
        return null;
    }

}
