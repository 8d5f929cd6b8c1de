/*
 * Pairs a deployment id with its name; Lombok adds getters, toString and a builder, with no
 * setters.
 */
package com.cisco.wf.admin.cloudconnect.bean;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DeploymentInfo {
		String id;
		String name;
		
		@Builder
		DeploymentInfo(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
