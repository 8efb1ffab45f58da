// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.connection;

import com.telbevo.saas.provisioning.wsintegrator.connection.signing.MessageSigningInformation;

/**
 * The signing information of the calls the current thread makes.
 */
public class ThreadLocalContext {
	private static final ThreadLocal<MessageSigningInformation> context = new ThreadLocal<MessageSigningInformation>();

	public static void set(MessageSigningInformation info) {
		context.set(info);
	}

	public static MessageSigningInformation get() {
		return context.get();
	}

	public static void unset() {
		context.remove();
	}
}
