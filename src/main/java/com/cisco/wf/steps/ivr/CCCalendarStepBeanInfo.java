/*
 * Describes CCCalendarStep to JavaBeans introspection. It merges in the superclass bean info and
 * names the display label and the customizer panel. It also serves color icons as GIF images and
 * as BMP resource streams.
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
 * JavaBeans BeanInfo for the Calendar activity bean (CCCalendarStep)
 */
public class CCCalendarStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {
	private final Class beanClass = CCCalendarStep.class;

	/**
	 *  Get the additional bean info structures to link into this BeanInfo (super
	 * class bean)
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			// The superclass info is merged in so that inherited properties stay visible.
			// Introspection failure becomes an Error, because this signature allows no checked
			// exception.
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/** Get a description of this bean */
	public BeanDescriptor getBeanDescriptor() {
		// Pairs the step class with CCCalendarStepCustomizer, so builders that honour the
		// descriptor edit the step through that panel.
		BeanDescriptor bd = new BeanDescriptor(beanClass, CCCalendarStepCustomizer.class);
		bd.setDisplayName(CCCalendarStep.STEP_NAME);
		return bd;
	}

	private static final String CALENDAR_ICON_COLOR32_BMP = "CalendarIconColor32.bmp";
	private static final String CALENDAR_ICON_COLOR16_BMP = "CalendarIconColor16.bmp";
	private static final String CALENDAR_ICON_COLOR32_GIF = "CalendarIconColor32.gif";
	private static final String CALENDAR_ICON_COLOR16_GIF =	"CalendarIconColor16.gif";

	public Image getIcon(int nIconKind) {
		Image img = null;

		// Only the 16x16 and 32x32 color kinds give an image; the monochrome kinds return null.
		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			img = loadImage(CALENDAR_ICON_COLOR16_GIF);
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			img = loadImage(CALENDAR_ICON_COLOR32_GIF);

		return img;
	}

	public InputStream getBitmapInputStream(int nIconKind) {
		InputStream fs = null;

		if (nIconKind == BeanInfo.ICON_COLOR_16x16)
			fs = getClass().getResourceAsStream(CALENDAR_ICON_COLOR16_BMP);
		else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
			fs = getClass().getResourceAsStream(CALENDAR_ICON_COLOR32_BMP);

		return fs;
	}
	}
