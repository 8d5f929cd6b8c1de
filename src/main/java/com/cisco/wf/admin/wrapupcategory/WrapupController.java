/*
 * Wraps one wrapup category change (its notification type, category id, global flag and the set of
 * impacted CSQ ids) into a WrapupCategoryNotification and passes it straight to
 * NotifyRoutingandQueuingTopic in the same call.
 */
package com.cisco.wf.admin.wrapupcategory;

import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.iaq.util.jms.event.RoutingAndQueuingAdminBaseNotification;
import com.cisco.wf.admin.iaq.util.jms.event.WrapupCategoryNotification;

import java.util.Set;

public class WrapupController {
	/**
	 * Notify changes to wrapup categories.
	 * @param notificationType
	 * @param categoryId
	 * @param globalImpacted
	 * @param impactedCsqIDs
	 */
	public void notifyChange(NotificationType notificationType, int categoryId, boolean globalImpacted, Set<Integer> impactedCsqIDs){
		// The notification is typed as the base class because notifyWrapupCategoryChange takes a
		// RoutingAndQueuingAdminBaseNotification.
		RoutingAndQueuingAdminBaseNotification notification = new WrapupCategoryNotification(notificationType, categoryId, globalImpacted, impactedCsqIDs);
		NotifyRoutingandQueuingTopic.notifyWrapupCategoryChange(notification);
	}
}
