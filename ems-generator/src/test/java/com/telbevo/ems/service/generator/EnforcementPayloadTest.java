/*
 * Checks the step that rewrites a payload's license model attributes before generation. The
 * default implementation hands back the payload's own set. The sample implementation copies the
 * private vendor info of the matching feature from the activation JSON's line item, but only for
 * the "Sentinel RMS" enforcement, and for both a single product and a suite.
 */
package com.telbevo.ems.service.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import com.telbevo.ems.service.generator.model.LicenseModelAttribute;
import com.telbevo.ems.service.generator.model.Payload;

public class EnforcementPayloadTest {

	static LicenseModelAttribute attribute(String name, String value) {
		LicenseModelAttribute attribute = new LicenseModelAttribute();
		attribute.setAttributeName(name);
		attribute.setAttributeValue(value);
		return attribute;
	}

	/**
	 * Every payload is for feature Editor 1.0, so only that feature's model in FEATURES can match.
	 * The line item is parsed from single-quoted JSON, and the LinkedHashSet keeps the attributes
	 * in the order given.
	 */
	static Payload payload(String enforcementName, String lineItem, LicenseModelAttribute... attributes) {
		Payload payload = new Payload();
		payload.setEnforcementName(enforcementName);
		payload.setEnforcementVersion("8.4.1");
		payload.setFeatureName("Editor");
		payload.setFeatureVersion("1.0");
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("lineItem", JSONObject.fromObject(lineItem));
		payload.setActivationJson(json);
		payload.setLicenseModelAttributes(new LinkedHashSet<LicenseModelAttribute>(Arrays.asList(attributes)));
		return payload;
	}

	/**
	 * Editor's private entry is named in lower case and its public entry has a space in its value,
	 * so the tests show that the name is matched without regard to case and that the public value
	 * is not copied.
	 */
	static final String FEATURES = "{'featureLicenseModels':[{'featureName':'Other','featureVersion':'1.0','customAttributes':[]},"
			+ "{'featureName':'Editor','featureVersion':'1.0','customAttributes':[{'attributeName':'vendor_private_info','attributeValue':'KEY-7'},"
			+ "{'attributeName':'VENDOR_PUBLIC_INFO','attributeValue':'has space'}]}]}";

	@Test
	public void defaultPayloadPassesTheAttributesThrough() {
		Payload payload = payload("Any", "{}", attribute("A", "1"));
		// assertSame requires the very same set instance back, not a copy with equal content.
		assertSame(payload.getLicenseModelAttributes(), new EnforcementPayloadImpl().modifyGeneratorAttributes(payload));
	}

	@Test
	public void sampleFillsVendorInfoFromTheActivationJson() {
		LicenseModelAttribute privateInfo = attribute("VENDOR_PRIVATE_INFO", "old"), publicInfo = attribute("VENDOR_PUBLIC_INFO", "old");
		Set<LicenseModelAttribute> result = new SampleEnforcementPayloadImpl().modifyGeneratorAttributes(
				payload("Sentinel RMS", "{'isSuite':false,'product':" + FEATURES + "}", privateInfo, publicInfo));
		// The private value comes from Editor 1.0's model although the model spells the name in
		// lower case; the public attribute keeps "old", and no attribute is added or removed.
		assertEquals("KEY-7", privateInfo.getAttributeValue());
		assertEquals("old", publicInfo.getAttributeValue());
		assertEquals(2, result.size());

		LicenseModelAttribute suiteInfo = attribute("VENDOR_PRIVATE_INFO", "old");
		// The suite's first product has no feature models and the second holds FEATURES, so KEY-7
		// is found only if every product is searched.
		new SampleEnforcementPayloadImpl().modifyGeneratorAttributes(payload("Sentinel RMS",
				"{'isSuite':true,'suite':{'products':[{'featureLicenseModels':[]}," + FEATURES + "]}}", suiteInfo));
		assertEquals("KEY-7", suiteInfo.getAttributeValue());

		LicenseModelAttribute otherEnforcement = attribute("VENDOR_PRIVATE_INFO", "old");
		// With any other enforcement name the attribute is left as it was.
		new SampleEnforcementPayloadImpl().modifyGeneratorAttributes(
				payload("Other", "{'isSuite':false,'product':" + FEATURES + "}", otherEnforcement));
		assertEquals("old", otherEnforcement.getAttributeValue());
	}
}
