// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * Where a contract stands in the cloud: deployed once, then reconfigured.
 */
public enum ContractLifeCycleStage {
	DEPLOYED, RECONFIGURED
}
