/*
 * Default pass-through that returns the payload's license model attributes exactly as the payload
 * reports them, without changing any of them.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.service.generator.model.LicenseModelAttribute;
import com.telbevo.ems.service.generator.model.Payload;

import java.util.Set;

public class EnforcementPayloadImpl implements EnforcementPayload {

	@Override
	public Set<LicenseModelAttribute> modifyGeneratorAttributes(Payload payload) {
		return payload.getLicenseModelAttributes();
	}
}
