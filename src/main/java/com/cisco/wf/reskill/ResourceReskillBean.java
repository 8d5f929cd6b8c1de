/*
 * Holds one resource's reskill state: its login id, schedule id, optional add and remove times,
 * before and after skill and CSQ maps, and one action each for the scheduled add and the scheduled
 * remove. buildActions compares a requested schedule time against existing schedule entities and
 * sets the action for either the add side or the remove side. A caller must set the resource login
 * id first and calls buildActions once per operation to fill both sides. The isActionTypeChanged
 * flag is set only through its setter; buildActions leaves it alone.
 */
package com.cisco.wf.reskill;

import com.cisco.persistence.entities.ScheduleReskillEntity;

import java.util.List;
import java.util.Map;

public class ResourceReskillBean {

	private String resourceLoginId;
	private Long removeAt;
	private Long addAt;
	private int scheduleId;
	/**
	 * Both actions start at NONE, so a side that buildActions is never called for still reports no
	 * change.
	 */
	private ActionType addAtAction = ActionType.NONE;
	private ActionType removeAtAction = ActionType.NONE;
	private Map<Integer, Integer> beforeSkills;
	private Map<Integer, Integer> afterSkills;
	private Map<Integer, String> beforeCsqs;
	private Map<Integer, String> afterCsqs;
	private boolean isActionTypeChanged;

	public Map<Integer, Integer> getBeforeSkills() {
		return beforeSkills;
	}

	/**
	 * Stores the two given maps themselves rather than copies and returns this, so it can be
	 * chained after construction. setCsqs sets the CSQ maps the same way.
	 */
	public ResourceReskillBean setSkills(Map<Integer, Integer> beforeSkills,
			Map<Integer, Integer> afterSkills) {
		this.beforeSkills = beforeSkills;
		this.afterSkills = afterSkills;
		return this;
	}

	public ResourceReskillBean setCsqs(Map<Integer, String> beforeCsqs,
			Map<Integer, String> afterCsqs) {
		this.beforeCsqs = beforeCsqs;
		this.afterCsqs = afterCsqs;
		return this;
	}

	public Map<Integer, Integer> getAfterSkills() {
		return afterSkills;
	}

	public Map<Integer, String> getBeforeCsqs() {
		return beforeCsqs;
	}

	public Map<Integer, String> getAfterCsqs() {
		return afterCsqs;
	}

	public String getResourceLoginId() {
		return resourceLoginId;
	}

	public void setResourceLoginId(String resourceLoginId) {
		this.resourceLoginId = resourceLoginId;
	}

	public Long getRemoveAt() {
		return removeAt;
	}

	public void setRemoveAt(Long removeAt) {
		this.removeAt = removeAt;
	}

	public Long getAddAt() {
		return addAt;
	}

	public void setAddAt(Long addAt) {
		this.addAt = addAt;
	}

	public ActionType getAddAtAction() {
		return addAtAction;
	}

	public void setAddAtAction(ActionType addAtAction) {
		this.addAtAction = addAtAction;
	}

	public ActionType getRemoveAtAction() {
		return removeAtAction;
	}

	public void setRemoveAtAction(ActionType removeAction) {
		this.removeAtAction = removeAction;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public boolean isActionTypeChanged() {
		return isActionTypeChanged;
	}

	public void setActionTypeChanged(boolean isActionTypeChanged) {
		this.isActionTypeChanged = isActionTypeChanged;
	}

	/**
	 * Only the first entity with the same login id and the same operation is used, after which the
	 * method returns. Any operation value other than the AUTO_ADD code is treated as the remove
	 * side. Example with an AUTO_ADD entity scheduled at 1000: a new time of 0 gives
	 * AUTO_ADD_CANCEL, 2000 gives AUTO_ADD_UPDATE, and 1000 gives NONE.
	 */
	public void buildActions(List<ScheduleReskillEntity> scheduleReskillEntityList,
			short operation, long newScheduleTime) {

		for (ScheduleReskillEntity scheduleReskillEntity : scheduleReskillEntityList) {
			// The resource login id must be set before this call, because a null login id throws
			// NullPointerException here.
			if (this.getResourceLoginId().equals(scheduleReskillEntity.getResourceloginid())
					&& scheduleReskillEntity.getOperation() == operation) {
				// Operation is same(add or remove), resourceId is same
				if (newScheduleTime == 0) {
					// If new operation type is AUTO_ADD/AUTO_REMOVE i.e. no
					// schedule
					if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
						this.setAddAtAction(ActionType.AUTO_ADD_CANCEL);
					} else {
						this.setRemoveAtAction(ActionType.AUTO_REMOVE_CANCEL);
					}
				} else if (newScheduleTime != scheduleReskillEntity.getScheduleTime()) {
					if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
						this.setAddAtAction(ActionType.AUTO_ADD_UPDATE);
					} else {
						this.setRemoveAtAction(ActionType.AUTO_REMOVE_UPDATE);
					}
				} else {
					if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
						this.setAddAtAction(ActionType.NONE);
					} else {
						this.setRemoveAtAction(ActionType.NONE);
					}
				}

				return;
			}
		}

		// When no schedule matches, a nonzero time creates a new-schedule action, while zero means
		// there is nothing to schedule or cancel.
		if (newScheduleTime != 0) {
			if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
				this.setAddAtAction(ActionType.AUTO_ADD_NEW);
			} else {
				this.setRemoveAtAction(ActionType.AUTO_REMOVE_NEW);
			}
		} else {
			if (operation == ReskillOperationType.AUTO_ADD.getOperationType()) {
				this.setAddAtAction(ActionType.NONE);
			} else {
				this.setRemoveAtAction(ActionType.NONE);
			}
		}
	}

	@Override
	public String toString() {
		return "ResourceReskillBean(resourceLoginId=" + getResourceLoginId() + ", removeAt="
				+ getRemoveAt() + ", addAt=" + getAddAt() + ", scheduleId=" + getScheduleId()
				+ ", addAtAction=" + getAddAtAction() + ", removeAtAction=" + getRemoveAtAction()
				+ ", beforeSkills=" + getBeforeSkills() + ", afterSkills=" + getAfterSkills()
				+ ", beforeCsqs=" + getBeforeCsqs() + ", afterCsqs=" + getAfterCsqs()
				+ ", isActionTypeChanged=" + isActionTypeChanged() + ")";
	}
}
