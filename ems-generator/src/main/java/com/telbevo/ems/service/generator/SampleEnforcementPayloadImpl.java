/*
 * Fills two vendor info attributes of a payload from its activation JSON, but only when the
 * enforcement name and version equal the constants. For each such attribute it reads the line
 * item: a suite searches its products in order, otherwise the single product is used. Inside a
 * product it finds the feature license model whose name and version equal the payload's feature
 * and reads the custom attribute with the same name. A found value replaces the attribute only if
 * it is non-blank and contains no spaces; otherwise the attribute keeps its current value.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.service.generator.model.LicenseModelAttribute;
import com.telbevo.ems.service.generator.model.Payload;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SampleEnforcementPayloadImpl implements EnforcementPayload {

    private static final String VERSION_RMS ="8.4.1";
    private static final String NAME_RMS = "Sentinel RMS";
    private static final String VENDOR_PRIVATE_INFO = "VENDOR_PRIVATE_INFO";
    private static final String VENDOR_PUBLIC_INFO = "VENDOR_PUBLIC_INFO";

    @Override
    public Set<LicenseModelAttribute> modifyGeneratorAttributes(Payload payload) {
        Set<LicenseModelAttribute> generatorParams = payload.getLicenseModelAttributes();
        // Any other enforcement name or version leaves every attribute untouched.
        if (NAME_RMS.equals(payload.getEnforcementName()) && VERSION_RMS.equals(payload.getEnforcementVersion())) {
            for(LicenseModelAttribute attribute : payload.getLicenseModelAttributes()) {
                if (VENDOR_PRIVATE_INFO.equals(attribute.getAttributeName())) {
                    // fill up key
                	String jsonValue = parseActivationJson(payload, VENDOR_PRIVATE_INFO);
                	// For example "abc" is written, while "", "   " and "a b" are all skipped.
                	if (jsonValue != null && jsonValue.trim().length() > 0 && !jsonValue.contains(" ")) {
                		attribute.setAttributeValue(jsonValue);
                	}
                }

                if (VENDOR_PUBLIC_INFO.equals(attribute.getAttributeName())) {
                    // fill up key
                	String jsonValue = parseActivationJson(payload, VENDOR_PUBLIC_INFO);
                	if (jsonValue != null && jsonValue.trim().length() > 0 && !jsonValue.contains(" ")) {
                		attribute.setAttributeValue(jsonValue);
                	}
                }
            }
        }
        return generatorParams;
    }

    @SuppressWarnings("unchecked")
    private String parseActivationJson(Payload payload, String attributeName) {		
		String attributeValue = null;
		// The flag is unboxed from the map, so a line item without an isSuite entry fails here
		// with NullPointerException.
		boolean isSuite = (boolean) ((Map<String, Object>) payload.getActivationJson().get("lineItem")).get("isSuite");
		if (isSuite) {
			Map<String, Object> suiteMap = (Map<String, Object>) ((Map<String,Object>) payload.getActivationJson().get("lineItem")).get("suite");
			List<Map<String, Object>> products = (List<Map<String, Object>>) suiteMap.get("products");
			// Products are tried in list order, and the first one that yields a non-null value
			// wins.
			for (Map product : products) {
				if (VENDOR_PRIVATE_INFO.equals(attributeName)) {
					attributeValue = getCustomAttributeValue(
							product,
							payload.getFeatureName(),
							payload.getFeatureVersion(),
							"VENDOR_PRIVATE_INFO");						
				} else if (VENDOR_PUBLIC_INFO.equals(attributeName)) {
					attributeValue = getCustomAttributeValue(
							product,
							payload.getFeatureName(), payload.getFeatureVersion(),
							"VENDOR_PUBLIC_INFO");						
				} 
				// stop at the product that carries the feature
				if (attributeValue != null) {
					break;
				}
			}
		} else {
			Map<String, Object> product = (Map<String, Object>)((Map<String, Object>) payload.getActivationJson().get("lineItem")).get("product");
			if (VENDOR_PRIVATE_INFO.equals(attributeName)) {
				attributeValue = getCustomAttributeValue(product, payload.getFeatureName(), payload.getFeatureVersion(), 
						"VENDOR_PRIVATE_INFO");
			} else if (VENDOR_PUBLIC_INFO.equals(attributeName)) {
				attributeValue = getCustomAttributeValue(product, payload.getFeatureName(), payload.getFeatureVersion(), 
						"VENDOR_PUBLIC_INFO");
			} 
		}		

		return attributeValue;
	}
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private String getCustomAttributeValue(Map product, String pFeatureName,
			String pFeatureVersion, String pAttributeName) {
		List<Map> featureLicenseModelsMap = (List<Map>) product
				.get("featureLicenseModels");
		for (Map fMap : featureLicenseModelsMap) {
			String featureName = fMap.get("featureName") == null ? ""
					: (String) fMap.get("featureName");
			String featureVersion = fMap.get("featureVersion") == null ? ""
					: (String) fMap.get("featureVersion");

			// A model without featureName or featureVersion compares as an empty string, so it
			// matches only an empty payload value; a null payload name or version never matches.
			if (featureName.equals(pFeatureName)
					&& featureVersion.equals(pFeatureVersion)) {
				List<Map> customAttributeList = (List<Map>) fMap
						.get("customAttributes");
				for (Map caMap : customAttributeList) {
					// The attribute name is compared ignoring case, so "vendor_private_info" also
					// matches; the first match's value is returned even when it is null.
					if (pAttributeName.equalsIgnoreCase((String) caMap
							.get("attributeName"))) {
						return (String) caMap.get("attributeValue");
					}
				}
			}
		}

		return null;
	}
}
