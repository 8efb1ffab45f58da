/*
 * Contract for adjusting the license model attributes of a payload before generation, returning
 * the attribute set that should be used.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.service.generator.model.LicenseModelAttribute;
import com.telbevo.ems.service.generator.model.Payload;

import java.util.Set;

public interface EnforcementPayload {
	public Set<LicenseModelAttribute> modifyGeneratorAttributes(Payload payload);
}
