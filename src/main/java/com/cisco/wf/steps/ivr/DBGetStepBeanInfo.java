package com.cisco.wf.steps.ivr;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class DBGetStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport{

    private final Class beanClass = DBGetStep.class;

    /**
     * Returns additional bean info
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // Exposes the inherited properties through the superclass's bean info. An
            // IntrospectionException becomes an Error.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    /**
     * Returns the BeanDescriptor which indicates which class is
     * the customizer.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Ties the step to its customizer and shows STEP_NAME in the palette.
        BeanDescriptor bd = new BeanDescriptor(beanClass, DBGetStepCustomizer.class);
	bd.setDisplayName(DBGetStep.STEP_NAME);

        return bd;
    }

    /**
     * Loads a custom icon to use for the component in the palette.
     */
    public Image getIcon(int nIconKind) {

        if (nIconKind == ICON_COLOR_16x16) {
    		 return loadImage("DBGetStepIconColor16.gif");
    	}
        if (nIconKind ==ICON_COLOR_32x32){
    		 Image img = null;        
    		 img = loadImage("DBGetStepIconColor32.gif");
    		 return img;
     	}	
        
     	// Monochrome icon kinds get no icon.
     	return null;
    }
    
    // Returns the bitmap icon stream for the given icon kind.
    public InputStream getBitmapInputStream(int nIconKind) {
	InputStream fs = null;
	// Resources resolve relative to this class's package. Other kinds or missing files give null,
	// and the caller owns closing the stream.
	if (nIconKind ==ICON_COLOR_16x16)
		fs = getClass().getResourceAsStream("DBGetStepIconColor16.bmp");
	else if(nIconKind ==ICON_COLOR_32x32)
		fs = getClass().getResourceAsStream("DBGetStepIconColor32.bmp");
	return fs;
    }    

}
