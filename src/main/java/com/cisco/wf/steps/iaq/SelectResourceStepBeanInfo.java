package com.cisco.wf.steps.iaq;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Return information about SelectResourceStep
 *
 */
public class SelectResourceStepBeanInfo extends SimpleBeanInfo
    implements WFJBStepUISupport
{
         /**
         * Name of icon image to load.
         */
        private static final String ICON_NAME = "SelectResource" ;

        /**
         * What class to analyze? 
         */
        private final Class beanClass = SelectResourceStep.class ;

        /**
         * Return additional information about the step class.
         */
        @Override
        public BeanInfo[]	getAdditionalBeanInfo()
        {
                try
                {
                        // Return the superclass bean information.
                        BeanInfo	bi[] = new BeanInfo[1] ;

                        // Exposes the superclass's bean info, so introspection also covers the
                        // properties that SelectResourceStep inherits.
                        bi[0] = Introspector.getBeanInfo(
                                beanClass.getSuperclass()) ;
                        return(bi) ;
                }
                catch (IntrospectionException e)
                {
                        // Rethrown as an unchecked Error because this override cannot declare
                        // IntrospectionException.
                        throw new Error(e.toString()) ;
                }
        }

        /**
         * Get the class's descriptor. This forwards a bean descriptor along
         * with the customizer for the class.
         *
         * @return the bean descriptor.
         */
        @Override
        public BeanDescriptor   getBeanDescriptor()
        {
		// Ties the step class to SelectResourceStepCustomizer, the panel a bean tool opens to edit
		// it.
		BeanDescriptor	bd = new BeanDescriptor(
		beanClass, SelectResourceStepCustomizer.class) ;
                bd.setDisplayName("Select Resource");
		return(bd) ;
        }
        /**
         * Return icon for the step. 
         * @param iconKind BeanInfo.ICON_COLOR_16x16 or BeanInfo.ICON_COLOR_32x32
         * @return the icon image.
         */
        @Override
        public Image	getIcon(int iconKind)
        {
                // Stays null for any other kind, such as the monochrome icons.
                Image	img = null ;

                // Load the icon image of the requested size.
                if (iconKind == BeanInfo.ICON_COLOR_16x16) {
                // loadImage resolves the name relative to this class's package, for example
                // "SelectResourceStepIconColor16.gif".
                img = loadImage(ICON_NAME + "StepIconColor16.gif") ;
                }
                else if (iconKind == BeanInfo.ICON_COLOR_32x32) {
                img = loadImage(ICON_NAME + "StepIconColor32.gif") ;
                }
                return(img) ;
        }

        /**
         * Return the stream of the bitmap to load.
         * @param iconKind BeanInfo.ICON_COLOR_16x16 or BeanInfo.ICON_COLOR_32x32
         * @return the input stream.
         */
        @Override
        public InputStream		getBitmapInputStream(int iconKind)
        {
                InputStream	fs = null ;

                if (iconKind == BeanInfo.ICON_COLOR_16x16) {
                // Returns null if the resource is absent. The caller owns the returned stream and
                // must close it.
                fs = getClass().getResourceAsStream(ICON_NAME +
                "StepIconColor16.bmp") ;
                }
                else if (iconKind == BeanInfo.ICON_COLOR_32x32) {
                fs = getClass().getResourceAsStream(ICON_NAME +
                "StepIconColor32.bmp") ;
                }
                return(fs) ;
        }
}
