// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * What a delta does to the value it carries.
 */
public enum ActionType {
	ADD, SET, SUB
}
