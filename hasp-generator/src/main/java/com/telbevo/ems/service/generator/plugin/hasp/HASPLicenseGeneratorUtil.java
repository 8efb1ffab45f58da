/*
 * Turns an XML entitlement request into a license-definition XML and then drives a native
 * license-generation library, reached through LicGenAPIHelper, to generate, validate, format,
 * enable or clear keys, list capable devices or decode C2V state. Most public action methods
 * unmarshal the request into LGInput with JAXB and build an HASPLicenseTemplateT through
 * getHaspLicenseTemplate, which calls fillfeatureAttributes for each feature. They marshal that
 * template back to XML and hand it to a private session method that calls initialize, start, an
 * optional generate or get_info, and cleanup on the shared licGenAPI. Results are wrapped in
 * LGOutput through setPrimaryOutput and setAdditionalOutput, then marshalled to an XML string.
 * initLicGen, or init with a ready helper, must run before any session method, because that is
 * what sets licGenAPI and fills countCriteriaMap. The two master-key actions use HaspMasterKey
 * instead of the library session.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import com.telbevo.ems.domain.Rehost;
import com.telbevo.ems.service.generator.model.LGAction;
import com.telbevo.ems.service.generator.model.LGAttribute;
import com.telbevo.ems.service.generator.model.LGAttributeKey;
import com.telbevo.ems.service.generator.model.LGDynamicMemory;
import com.telbevo.ems.service.generator.model.LGFeature;
import com.telbevo.ems.service.generator.model.LGInput;
import com.telbevo.ems.service.generator.model.LGIsvMemory;
import com.telbevo.ems.service.generator.model.LGLicenseAttributes;
import com.telbevo.ems.service.generator.model.LGMemorySegment;
import com.telbevo.ems.service.generator.model.LGOutput;
import com.telbevo.ems.service.generator.model.LGOutputData;
import com.telbevo.ems.service.generator.model.LGPhysicalMachineCustom;
import com.telbevo.ems.service.generator.model.LGProduct;
import com.telbevo.ems.service.generator.model.LGReturnedInfo;
import com.telbevo.ems.service.generator.model.LGVendorProperty;
import com.telbevo.ems.service.generator.model.LGVirtualMachineCustom;
import com.telbevo.ems.service.generator.plugin.hasp.runtime.HaspMasterKey;
import com.telbevo.ems.service.generator.plugin.hasp.template.CloneProtectionT;
import com.telbevo.ems.service.generator.plugin.hasp.template.ConcurrencyCountT;
import com.telbevo.ems.service.generator.plugin.hasp.template.ConcurrencyT;
import com.telbevo.ems.service.generator.plugin.hasp.template.CriteriaT;
import com.telbevo.ems.service.generator.plugin.hasp.template.ExecutionCountT;
import com.telbevo.ems.service.generator.plugin.hasp.template.ExpiryDateT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPContractInfo;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPDynamicMemoryT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPFeatureT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPIsvMemoryT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPLicensePropertiesT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPLicenseTemplateT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPMemorySegmentT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPMemoryT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPProductT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPRehostListT;
import com.telbevo.ems.service.generator.plugin.hasp.template.HASPRehostT;
import com.telbevo.ems.service.generator.plugin.hasp.template.PhysicalMachineCustomT;
import com.telbevo.ems.service.generator.plugin.hasp.template.VirtualMachineCustomT;
import com.telbevo.ems.util.EMSException;
import com.telbevo.ems.util.EMSUtil;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class is Serializable, but licGenAPI is transient, so a deserialized instance starts with a
 * null helper. Because initLicGen only returns early when the helper is non-null, calling it on
 * such an instance loads the library again. countCriteriaMap is not transient and is carried
 * along.
 */
public class HASPLicenseGeneratorUtil implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(HASPLicenseGeneratorUtil.class);
	/**
	 * The one native helper shared by every session method. It is assigned by init or initLicGen,
	 * and the session methods dereference it directly, so it must be set before any generate,
	 * validate, format, enable, clear or decode call.
	 */
	public transient LicGenAPIHelper licGenAPI = null;

	public final int INCLUDE_LIST_OF_ATTRIBUTES = 0;
	public final int EXCLUDE_LIST_OF_ATTRIBUTES = 1;
	/**
	 * Concurrent-instance value that is read as "no limit". When a HASP_CONCURRENT_INSTANCES
	 * attribute parses to exactly this number, the count written is noLimitConcurrencyCountStr
	 * instead of the digits.
	 */
	private static final Integer NoLimit_Integer = 10000000;
    private static final String noLimitConcurrencyCountStr = "Unlimited";

	/**
	 * Maps request count-criteria codes to the labels written into the definition. It stays empty
	 * until init runs, and a code missing from the map yields a null count_criteria.
	 */
	private final Map<String, String> countCriteriaMap = new HashMap<>();

	/**
	 * Stores the helper and registers the three station, login and process criteria. Calling it
	 * again only overwrites the same three keys. initLicGen calls it once the library has loaded;
	 * calling it directly with an existing helper skips library loading.
	 */
	public void init(LicGenAPIHelper licGenAPI) {
		this.licGenAPI = licGenAPI;

		countCriteriaMap.put(HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_STATION, HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_STATION_LABEL);
		countCriteriaMap.put(HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_LOGIN, HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_LOGIN_LABEL);
		countCriteriaMap.put(HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_PROCESS, HASPConstants.HASP_ATTR_VALUE_CON_CRITERIA_PROCESS_LABEL);
	};

	/**
	 * Returns at once if a helper already exists, so repeated calls load the library only once.
	 * Otherwise it parses the request, demands a vendor id that has a property list, and takes the
	 * library path from the matching vendor property. When no non-empty path is found it returns
	 * without creating a helper, which leaves licGenAPI null.
	 */
	public void initLicGen(String entlInputTemplate) throws EMSException {

		Properties properties;
        String lmPath = null;
        String key = null;

		if (licGenAPI != null) {
			return;
		}

		try {
			LGInput inputTemplate = null;

			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());

			// A missing vendor id or property list is reported as an input error before any
			// library work starts.
			if(inputTemplate.getVendorId()==null || inputTemplate.getVendorId().getProperty() == null){
				throw new EMSException("error.licenseGeneratorInputException");
			}

			// The key comparison ignores case, and a later matching property overrides an earlier
			// one, so the last match supplies the path.
			for (LGVendorProperty prop : inputTemplate.getVendorId().getProperty()) {
				key = prop.getKey();
				if (key != null && key.equalsIgnoreCase("hasp.licgen.library.name")) {
					lmPath = prop.getValue();
                }
            }

            if(lmPath != null && lmPath.length() > 0){
				// When the masterMaster EMS property is "true", a "master" directory is inserted
				// before the file name. For example, C:\lib\licgen.dll gives last=6, l="C:\lib\"
				// and r="licgen.dll", so the result is C:\lib\master\licgen.dll. A path with no
				// backslash gives last=-1, which produces master\licgen.dll.
				if ((EMSUtil.getEMSProperty("masterMaster") != null && Boolean.valueOf(EMSUtil.getEMSProperty("masterMaster")))) {
					int last = lmPath.lastIndexOf('\\');
					String l = lmPath.substring(0, last + 1);
					String r = lmPath.substring(last + 1);

					lmPath = l + "master" + "\\" + r;
				}

				// The helper receives only the library path property; nothing else from the
				// request reaches its init.
				properties = new Properties();
				properties.put("hasp.licgen.library.name", lmPath);
				licGenAPI = new LicGenAPIHelper();
				licGenAPI.init(properties);

				// init runs only after the helper has initialised without throwing, so the
				// criteria map is filled only when a library was actually loaded.
				this.init(licGenAPI);
            }
        } catch (EMSException e) {

        	// key holds the last vendor property key the loop visited, which is not necessarily
        	// the key that matched, so this log line may show a different key from the one that
        	// supplied the path.
        	log.error("Unable to load LicGen libray. LicGen lib path is :" + lmPath + "; propKey value is "+key);
            throw e;

        } catch (Exception e) {

        	log.error("Unable to load LicGen libray. LicGen lib path is :" + lmPath + "; propKey value is "+key);
            throw e;
        }
    }

	/**
	 * Parses a decimal int and turns any NumberFormatException, including one raised for null
	 * input, into EMSException "error.InvalidIntegerValue". For example, "12" gives 12, while
	 * "1.5" or "0x10" throw.
	 */
	private int string2Int(String intStr) throws EMSException {

		int value = 0;
		try {
			value = Integer.parseInt(intStr);
		} catch (NumberFormatException e) {
			log.error(HASPLicenseGeneratorUtil.class, e);
			throw new EMSException("error.InvalidIntegerValue");
		}
		return value;

	}

	/**
	 * A null action or "none" in any case maps to null, so no action is written. Any other action
	 * is lower-cased, so "Add" becomes "add" and "CANCEL" becomes "cancel".
	 */
	private String getActionStr(String action) {
		if (action == null || action.equalsIgnoreCase("none")) {
			return null;
		} else {
			return action.toLowerCase();
		}
	}

	/**
	 * Builds a JAXB context from the runtime class on every call. Fragment mode leaves out the XML
	 * declaration and formatted output indents the result. Every failure, including the
	 * NullPointerException a null argument raises at getClass, is reported as
	 * error.licenseGeneratorInputException.
	 */
	public static String convertObjectData2xml(Object objData) throws EMSException {

		try {

			StringWriter msgWriter = new StringWriter();
			JAXBContext jaxbContext = JAXBContext.newInstance(objData.getClass());
			Marshaller m = jaxbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.setProperty(Marshaller.JAXB_FRAGMENT, true);
			m.marshal(objData, msgWriter);
			return msgWriter.getBuffer().toString();

		} catch (JAXBException e) {
			log.error("Error in input to licgen:", e);
			throw new EMSException("error.licenseGeneratorInputException");
		} catch (Exception e) {
			log.error("Error in input to licgen:", e);
			throw new EMSException("error.licenseGeneratorInputException");
		}
	}

	/**
	 * objData only supplies the target class; its contents are ignored and a newly unmarshalled
	 * object is returned, which callers then cast. Any parse or binding failure is logged and
	 * rethrown as error.licenseGeneratorInputException.
	 */
	public static Object convertXml2ObjectData(String entlInputTemplate, Object objData) throws EMSException {

		try {
			Object unmarshalledObject = null;
			StringReader msgReader = new StringReader(entlInputTemplate);
			JAXBContext jaxbContext = JAXBContext.newInstance(objData.getClass());
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// No schema is attached, so the input is bound as far as the JAXB annotations allow
			// and is never validated against a schema.
			unmarshaller.setSchema(null);
			// Parse without DTDs or external entities
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			unmarshalledObject = unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(msgReader));
			return unmarshalledObject;
		} catch (JAXBException e) {
			log.error("Error in input to licgen:", e);
			throw new EMSException("error.licenseGeneratorInputException");
		} catch (Exception e) {
			log.error("Error in input to licgen:", e);
			throw new EMSException("error.licenseGeneratorInputException");
		}
	}

	/**
	 * Keeps only the term that matches the enforcement type and clears the other three. For
	 * example, an enforcement equal to HASP_ATTR_VALUE_LICENSE_TYPE_EXPIRY_DATE keeps the expiry
	 * date and nulls execution count, perpetual and days-to-expiration. When no license-type
	 * attribute was seen, enforcement is still the NONE constant, and each term whose constant
	 * differs from it is cleared. The same object is changed in place and returned.
	 */
	private HASPLicensePropertiesT CheckAttributeDependency(HASPLicensePropertiesT feature, int enforcement) {
		// Execution count
		if (enforcement != HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_EXECUTIONS) {
			feature.setExecutionCount(null);
		}

		// Expiration date
		if (enforcement != HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_EXPIRY_DATE) {
			feature.setExpiryDate(null);
		}

		// Perpetual
		if (enforcement != HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_PERPETUAL) {
			feature.setPerpetual(null);
		}

		// Days to expiration
		if (enforcement != HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_TIME_PERIOD) {
			feature.setDaysToExpiration(null);
		}
		return feature;
	}

	/**
	 * Makes one pass over a feature's attributes, matching each name against LGAttributeKey values
	 * regardless of case. Every concurrency setting writes into one shared ConcurrencyT, which is
	 * attached only when enable-concurrency is "true" or "yes". Since the object is shared, the
	 * criteria, count, network and detachable values reach the output whatever their position in
	 * the list, and they are all dropped if concurrency is never enabled. licAttributes and its
	 * attribute list must be non-null. The pass ends with CheckAttributeDependency.
	 */
	private HASPLicensePropertiesT fillfeatureAttributes(String enforcementType, LGLicenseAttributes licAttributes)
			throws EMSException {
		LGAttribute attr;
        int tmpint = 0;
        int enforcement = HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_NONE;
        boolean removeFlag;
		List<LGAttribute> attrList;

		attrList = licAttributes.getAttributeList();
		HASPLicensePropertiesT feature = new HASPLicensePropertiesT();

		ExpiryDateT expiryDateType = null;
        ConcurrencyT concurrencyType = new ConcurrencyT();

		// The feature-level action is set only when present, and getActionStr can still turn
		// "none" into null.
		if (licAttributes.getAction() != null) {
			feature.setAction(getActionStr(licAttributes.getAction()));
        }

        Iterator<LGAttribute> i = attrList.iterator();
        while (i != null && i.hasNext()) {
            attr = i.next();

            // The last license-type attribute decides enforcement. A non-integer value throws
            // EMSException. The perpetual type also writes an empty perpetual value, which
            // CheckAttributeDependency then keeps.
            if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_LICENSE_TYPE.value())) {
				try {
					tmpint = string2Int(attr.getValue());
				} catch (EMSException e) {
					throw e;
                }
                enforcement = tmpint;
				if (enforcement == HASPConstants.HASP_ATTR_VALUE_LICENSE_TYPE_PERPETUAL) {
					feature.setPerpetual("");
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_EXECUTION_COUNT.value())) {
                // A count of zero is ignored, so no execution-count element is written. Any other
                // count keeps its parsed value and its optional action.
                ExecutionCountT executionCountType = new ExecutionCountT();

				tmpint = string2Int(attr.getValue());
				if (tmpint != 0) {
					executionCountType.setExecutionCount(tmpint);
					if (attr.getAction() != null)
						executionCountType.setAction(getActionStr(attr.getAction()));
					feature.setExecutionCount(executionCountType);
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_TIME_PERIOD.value())) {
				// A zero period is ignored. Otherwise the original text is stored rather than the
				// parsed number, so "030" is kept as "030".
				tmpint = string2Int(attr.getValue());
				if (tmpint != 0) {
					feature.setDaysToExpiration(attr.getValue());
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_EXPIRATION_DATE.value())) {
				// The date text is copied as given. It is parsed as an integer only when a
				// non-none action is present, so with an action the value must be an integer
				// string or string2Int throws.
				expiryDateType = new ExpiryDateT();
                removeFlag = false;

				expiryDateType.setExpiryDate(attr.getValue());
				 if (getActionStr(attr.getAction()) != null) {
					expiryDateType.setAction(getActionStr(attr.getAction()));
					// In case like: action="add" expiry_date="0"
					tmpint = string2Int(attr.getValue());
					if (tmpint == 0) {
                        removeFlag = true;
                    }
                }

                // removeFlag is set only for an action paired with the value 0, and in that case
                // the expiry element is left off.
                if (removeFlag == false) {
					feature.setExpiryDate(expiryDateType);
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_PERPETUAL.value())) {
				// Any perpetual attribute, whatever its value, adds the empty perpetual value.
				feature.setPerpetual("");
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ENABLE_CONCURRENCY.value())) {

                String value = attr.getValue();
				// Only "true" or "yes" attach the concurrency block. Other values leave it
				// detached, along with any count, criteria or network settings gathered on it.
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
					if (attr.getAction() != null)
						concurrencyType.setAction(getActionStr(attr.getAction()));
					feature.setConcurrency(concurrencyType);
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_COUNT_CRITERIA.value())) {
				// A code that is not among the three registered in init produces a null criteria
				// label.
				concurrencyType.setCount_criteria(countCriteriaMap.get(attr.getValue()));
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CONCURRENT_INSTANCES.value())) {
                ConcurrencyCountT countType = new ConcurrencyCountT();
                // Parsed with Integer.parseInt directly, so a non-numeric value raises
                // NumberFormatException instead of EMSException. For example, "10000000" becomes
                // "Unlimited", "25" stays "25", and "0" leaves no count.
                tmpint = Integer.parseInt(attr.getValue());
                if (tmpint != 0) {
					countType.setCount((tmpint == NoLimit_Integer) ? noLimitConcurrencyCountStr : attr.getValue());
					if (attr.getAction() != null)
						countType.setAction(getActionStr(attr.getAction()));

					concurrencyType.setCount(countType);
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_NETWORK_ENABLED.value())) {
                String value = attr.getValue();
				// "true" or "yes" give "Yes", and any other value gives "No".
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
					concurrencyType.setNetwork_access("Yes");
                } else {
					concurrencyType.setNetwork_access("No");
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_REMOTE_DESKTOP_ACCESS.value())) {
				String value = attr.getValue();
				// The same true/yes-to-"Yes", otherwise-"No" rule as network access, set on the
				// feature rather than on the concurrency block.
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
					feature.setRemoteDesktopAccess("Yes");
				} else {
					feature.setRemoteDesktopAccess("No");
                }
            }

			// This check is outside the else-if chain, so it runs for every attribute and acts on
			// virtual-machine access only when the enforcement type is anything other than HL.
			if (!enforcementType.equalsIgnoreCase("HL")) {
				if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_VIRTUAL_MACHINE_ACCESS.value())) {
					String value = attr.getValue();
					if (value.equalsIgnoreCase("Yes")
							|| value.equalsIgnoreCase("true")) {
						feature.setVirtualMachineAccess("Yes");
					} else {
						feature.setVirtualMachineAccess("No");
					}
				}
			}

			// Detachable is honoured only for enforcement types other than HL and SL-UserMode, and
			// a null value is skipped instead of being turned into "No".
			if (!enforcementType.equalsIgnoreCase("HL")&&
					(!enforcementType.equalsIgnoreCase("SL-UserMode"))){
				if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_DETACHABLE.value()) && attr.getValue() != null) {
					String value = attr.getValue();
					if (value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("true")) {
						concurrencyType.setDetachable("Yes");
					} else {
						concurrencyType.setDetachable("No");
					}
				}
			}
        }

		// Pruning runs once, after the whole list, so the last license-type value decides which
		// term survives no matter where the term attributes came.
		feature = CheckAttributeDependency(feature, enforcement);

		return feature;
	}

	/**
	 * Reduces the rehost list to one verdict: any DISABLE wins and gives "no", otherwise any
	 * ENABLE gives "yes", and otherwise the result is null. For example, [ENABLE, DISABLE, ENABLE]
	 * gives "no". A null or empty list, or one that holds only other strings, gives null. Matching
	 * is case-sensitive against the enum names.
	 */
	private String getFinalRehostValue(List<String> rehostVal) {

		String retval = null;
		int enableNum =0, disableNum = 0, size, i;

		if(rehostVal == null){
			return retval;
		}

		size = rehostVal.size();

		for(i=0; i<size; i++){
			if(rehostVal.get(i).equals(Rehost.ENABLE.name())){
				enableNum++;
			}else if(rehostVal.get(i).equals(Rehost.DISABLE.name())){
				disableNum++;
			}
		}

		if (disableNum > 0){
			retval = "no";
		}else if(enableNum > 0){
			retval = "yes";
		}

		return retval;
	}

	/**
	 * Builds the whole definition in stages: a first pass over the license attributes, a second
	 * pass for secure-storage and detached-license flags, the master key, contract info, products
	 * with features, dynamic memory, and a final HL rehost reset. It returns null when the
	 * attribute list is null, and marshalling a null then fails with an input error.
	 * getLicenseAttributes() must be non-null.
	 */
	private HASPLicenseTemplateT getHaspLicenseTemplate(LGInput inputTemplate) throws EMSException {

		HASPRehostListT rehostList;
        HASPMemoryT memoryData = null;
		LGAttribute attr;
		List<LGAttribute> attrList;
        HASPProductT product;
		HASPRehostT rehost;
        String finalRehostVal;
		HASPLicenseTemplateT licDef = new HASPLicenseTemplateT();

		String entlEnforcementType = null;
		HASPContractInfo contractInfo = null;
		boolean endUserNoLock = false;

		licDef.setSchemaVersion(HASPConstants.HASP50_SCHEMA_VERSION);
		licDef.setXmlnsXsi(HASPConstants.HASP50_XMLNS_XSI);
		licDef.setXmlnsSentinelHasp(HASPConstants.HASP50_XMLNS_SENTINEL_HASP);

		if (inputTemplate.getLicenseAttributes().getAttributeList() == null) {
			return null;
		}

		attrList = inputTemplate.getLicenseAttributes().getAttributeList();
        Iterator<LGAttribute> i = attrList.iterator();
        while (i != null && i.hasNext()) {
            attr = i.next();
            // Once a provisional flag has set endUserNoLock, later acknowledgement attributes are
            // skipped. An acknowledgement set before the flag is cleared again where the flag is
            // handled.
            if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ACKNOWLEDGEMENT_REQUEST.value())) {
                if (attr.getValue() != null && !endUserNoLock) { //for SL-NL key, acknowledgement tag need to be removed
                    if (attr.getValue().equalsIgnoreCase("true") ||
                        attr.getValue().equalsIgnoreCase("yes")) {
						licDef.setAcknowledgementRequest("Yes");
                    } else {
						licDef.setAcknowledgementRequest("No");
                    }
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ENFORCEMENT_TYPE.value())) {
				// The last non-null enforcement type wins. It is also kept in entlEnforcementType,
				// which is the value passed to fillfeatureAttributes for every feature.
				if (attr.getValue() != null) {
                    licDef.setEnforcementType(attr.getValue());
					entlEnforcementType = attr.getValue();
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_MINIMUM_RTE_API_VERSION.value())) {
                if (attr.getValue() != null) {
                    licDef.setMinimumRteApiVersion(attr.getValue());
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_MEMORY_DATA.value())) {
                if (attr.getValue() != null) {
                    if (attr.getValue().trim().length() > 0) {
                        // The value is a list of child elements without a root, so it is wrapped
                        // in a memory element to parse as HASPMemoryT. Blank values are skipped.
                        String memoryData_str = "<memory>" + attr.getValue() + "</memory>";
                        memoryData = null;
                        memoryData = (HASPMemoryT) convertXml2ObjectData(memoryData_str, new HASPMemoryT());
						licDef.setMemoryData(memoryData);
                    }
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_READABLE_LICENSE_REQ.value())) {
                if (attr.getValue() != null) {
                    if (attr.getValue().equalsIgnoreCase("true") ||
                        attr.getValue().equalsIgnoreCase("yes")) {
						licDef.setReadableLicenseRequest("Yes");
                    } else {
						licDef.setReadableLicenseRequest("No");
                    }
                }
            } else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CONTRACT_INFO_ISSUED_TO.value())) {
                if (attr.getValue() != null) {
					// Contract info is created by the first contract attribute that has a value
					// and is shared by the rest. It stays null when there are none, so
					// setContractInfo(null) leaves it out.
					if (contractInfo == null)
                        contractInfo = new HASPContractInfo();
                    contractInfo.setIssuedTo(attr.getValue());
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CONTRACT_INFO_ISSUER.value())) {
                if (attr.getValue() != null) {
					if (contractInfo == null)
                        contractInfo = new HASPContractInfo();
                    contractInfo.setIssuer(attr.getValue());
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CONTRACT_INFO_ISSUED_ON.value())) {
                if (attr.getValue() != null) {
					if (contractInfo == null)
                        contractInfo = new HASPContractInfo();
                    contractInfo.setIssuedOn(attr.getValue());
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CONTRACT_INFO_AGREEMENT.value())) {
                if (attr.getValue() != null) {
					if (contractInfo == null)
                        contractInfo = new HASPContractInfo();
                    contractInfo.setAgreement(attr.getValue());
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_PROVISIONAL_FLAG.value())) {
                if (attr.getValue() != null) {
                    if (attr.getValue().equalsIgnoreCase("true") ||
                            attr.getValue().equalsIgnoreCase("yes")) {

						// A provisional flag of true or yes switches to end-user-no-lock mode,
						// which removes the acknowledgement request and suppresses the
						// secure-storage and detached-license flags in the second pass.
						endUserNoLock = true;
						licDef.setAcknowledgementRequest(null);
					}
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_REHOST_ALLOWED.value())) {
                if (attr.getValue() != null) {
                    rehostList = null;
                    // The value is itself XML holding a rehost list. Because getFinalRehostValue
                    // returns only "yes", "no" or null, "yes" adds an end-user-managed rehost,
                    // "no" adds a rehost with the cancel action, and null adds nothing.
                    rehostList = (HASPRehostListT) convertXml2ObjectData(attr.getValue(), new HASPRehostListT());
					finalRehostVal = this.getFinalRehostValue(rehostList.getRehostValue());

					if (finalRehostVal != null
							&& (finalRehostVal.equalsIgnoreCase("true") ||
                            finalRehostVal.equalsIgnoreCase("yes"))) {
                        rehost = new HASPRehostT();
                        rehost.setRehostType(HASPConstants.HASP_ATTR_VALUE_REHOST_ENDUSERMANAGED);
						licDef.setRehost(rehost);
					} else if (finalRehostVal != null
							&& (finalRehostVal.equalsIgnoreCase("false") ||
                            finalRehostVal.equalsIgnoreCase("no"))) {
                        rehost = new HASPRehostT();
                        rehost.setAction(LGAction.CANCEL.value());
						licDef.setRehost(rehost);
                    }
                }
			} else if(attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_UPGRADE_DLKEY_ALLOWED.value())){
				 // Only true or yes set the upgrade flag; any other value leaves it unset.
				 if(attr.getValue() != null){
					 if(attr.getValue().equalsIgnoreCase("true") ||
							attr.getValue().equalsIgnoreCase("yes")){
							licDef.setUpgradeToDLKey("Yes");

					 }
				 }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.CLOUD_LICENSING_SUPPORT.value())) {
                if (attr.getValue() != null) {
                    // True/yes gives "Yes" and false/no gives "No"; any other value leaves cloud
                    // licensing unset.
                    if (attr.getValue().equalsIgnoreCase("true") ||
                            attr.getValue().equalsIgnoreCase("yes")) {
						licDef.setCloudLicensing("Yes");
                    } else if (attr.getValue().equalsIgnoreCase("false") ||
                            attr.getValue().equalsIgnoreCase("no")) {
						licDef.setCloudLicensing("No");
                    }
                }
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.FALLBACK_TO_VCLOCK.value())) {
                if (attr.getValue() != null) {
                    // True/yes gives "Yes", and any other non-null value gives "No".
                    if (attr.getValue().equalsIgnoreCase("true") ||
                            attr.getValue().equalsIgnoreCase("yes")) {
						licDef.setFallbackToVclock("Yes");
                    } else {
						licDef.setFallbackToVclock("No");
                    }
                }
			} else if (attr.getName()
					.equalsIgnoreCase(LGAttributeKey.ENABLE_SL_LEGACY_SUPPORT.value())) {
				if (attr.getValue() != null) {
					// Only true or yes set legacy support; any other value leaves it unset.
					if (attr.getValue().equalsIgnoreCase("true") || attr.getValue().equalsIgnoreCase("yes")) {
						licDef.setEnableSlLegacySupport("Yes");
					}
				}
			}
        }

		// This second pass runs after the first has finished, so endUserNoLock reflects a
		// provisional flag anywhere in the list, even one placed after these attributes.
		i = attrList.iterator();
		while (i != null && i.hasNext()) {
			attr = i.next();
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.ENFORCE_SECURE_STORAGE_ID.value())) {
				if (attr.getValue() != null && !endUserNoLock) {
					// Only an explicit false or no gives "No"; every other non-null value gives
					// "Yes".
					if (attr.getValue().equalsIgnoreCase("false") || attr.getValue().equalsIgnoreCase("no")) {
						licDef.setEnforceSecureStorageId("No");
					} else {
						licDef.setEnforceSecureStorageId("Yes");
					}
				}
			} else if (attr.getName().equalsIgnoreCase(LGAttributeKey.CHECK_DETACHED_LICENSE_BEFORE_FORMAT_KEY.value())) {
				if (attr.getValue() != null && !endUserNoLock) {
					if (attr.getValue().equalsIgnoreCase("false") || attr.getValue().equalsIgnoreCase("no")) {
						licDef.setCheckDetachedLicenseBeforeFormatKey("No");
					} else {
						licDef.setCheckDetachedLicenseBeforeFormatKey("Yes");
					}

				}
			}

		}
        
		// In masterMaster mode the vendor id string becomes the master key, and only when both the
		// vendor element and its id are present.
		if ((EMSUtil.getEMSProperty("masterMaster") != null && Boolean.valueOf(EMSUtil.getEMSProperty("masterMaster")))
				&& inputTemplate.getVendorId() != null && inputTemplate.getVendorId().getVendorId() != null) {
			licDef.setMasterKey(inputTemplate.getVendorId().getVendorId());
		}

		licDef.setContractInfo(contractInfo);

        List<HASPProductT> productList = new ArrayList<HASPProductT>();
        List<HASPFeatureT> featureList;

		HASPFeatureT feature;
        if (inputTemplate.getProductList() != null) {
            // Each product id must be an integer string, otherwise EMSException is thrown.
            for (LGProduct prod : inputTemplate.getProductList()) {
                product = new HASPProductT();

                try {
                    product.setId(string2Int(prod.getId()));
				} catch (EMSException e) {
					throw e;
                }

                product.setAction(getActionStr(prod.getAction()));

				// use_vclock is written only for a case-insensitive "Yes"; other values leave it
				// unset.
				if (prod.getUse_vclock() != null && "Yes".equalsIgnoreCase(prod.getUse_vclock())) {
                    product.setUse_vclock("Yes");
                }

                // A cancelled product keeps only its id, action and use_vclock and skips name,
                // clone protection and features.
                if (prod.getAction() != null &&
                        prod.getAction().equalsIgnoreCase("cancel")) {
                    productList.add(product);
                    continue;
                }
                product.setName(prod.getName());

				// Clone protection is copied only for non-HL types outside provisional mode. This
				// comparison requires that an enforcement-type attribute was supplied whenever
				// products are present.
				if (!licDef.getEnforcementType().equalsIgnoreCase("HL") && endUserNoLock == false) {
					if (prod.getCloneProtection() != null) {

                        CloneProtectionT clone = new CloneProtectionT();
						clone.setPhysicalMachine(prod.getCloneProtection().getPhysicalMachine());
						clone.setVirtualMachine(prod.getCloneProtection().getVirtualMachine());
						if (prod.getCloneProtection().getPhysicalMachineCustom() != null) {
							LGPhysicalMachineCustom machineCustom = prod.getCloneProtection()
									.getPhysicalMachineCustom();
							PhysicalMachineCustomT pmc = new PhysicalMachineCustomT();
							if (machineCustom.getEnforceAllAvailableIdentifiers() == true)
                                pmc.setEnforceAllAvailableIdentifiers("Yes");
                            else
                                pmc.setEnforceAllAvailableIdentifiers("No");
                            pmc.setName(machineCustom.getName());
                            CriteriaT criteria = new CriteriaT();
                            criteria.setNames(machineCustom.getCriteria().getNames());
                            // The source criteria tolerance is written as the criteria minimum;
                            // names are copied unchanged.
                            criteria.setMinimum(machineCustom.getCriteria().getTolerance());

                            pmc.setCriteria(criteria);

                            clone.setPhysicalMachineCustom(pmc);
                        }
						if (prod.getCloneProtection().getVirtualMachineCustom() != null) {
							LGVirtualMachineCustom machineCustom = prod.getCloneProtection()
									.getVirtualMachineCustom();
                            VirtualMachineCustomT vmc = new VirtualMachineCustomT();
                            if (machineCustom.getEnforceAllAvailableIdentifiers() == true)
                                vmc.setEnforceAllAvailableIdentifiers("Yes");
                            else
                                vmc.setEnforceAllAvailableIdentifiers("No");
                            vmc.setName(machineCustom.getName());
                            CriteriaT criteria = new CriteriaT();
                            criteria.setNames(machineCustom.getCriteria().getNames());
                            // The same tolerance-to-minimum mapping as for physical machines.
                            criteria.setMinimum(machineCustom.getCriteria().getTolerance());
                            vmc.setCriteria(criteria);

                            clone.setVirtualMachineCustom(vmc);
						}
						clone.setVersion(prod.getCloneProtection().getVersion());
                        product.setClone_protection_ex(clone);
                    } else
                        product.setClone_protection_ex(null);
                } else {
                    product.setClone_protection_ex(null);
                }

                featureList = new ArrayList<HASPFeatureT>();
                // A product is kept when it has features or when the type is not HL. An HL product
                // without features is left out of productList, while a non-HL product without
                // features is kept with an empty feature list.
                if ((prod.getFeatureList() != null && prod.getFeatureList().size() > 0) ||
						!licDef.getEnforcementType().equalsIgnoreCase("HL")) {
                    if (prod.getFeatureList() != null && prod.getFeatureList().size() > 0) {
                        for (LGFeature lgFeature : prod.getFeatureList()) {
                            feature = new HASPFeatureT();

                            try {
                                // Feature ids must be integer strings; a bad id aborts the whole
                                // template with EMSException.
                                feature.setId(string2Int(lgFeature.getId()));
							} catch (EMSException e) {
								throw e;
							}

							feature.setName(lgFeature.getName());
							feature.setAction(getActionStr(lgFeature.getAction()));

							// A cancelled feature keeps only its id, name and action and gets no
							// license properties.
							if (lgFeature.getAction() != null && lgFeature.getAction().equalsIgnoreCase("Cancel")) {
                                featureList.add(feature);
                                continue;
                            }

                            HASPLicensePropertiesT licenseAttributes = null;
                            try {
								licenseAttributes = fillfeatureAttributes(entlEnforcementType,
										lgFeature.getFeatureAttributes());
							} catch (EMSException e) {
								throw e;
							}
							feature.setLicProperties(licenseAttributes);
                            featureList.add(feature);
                        }
                    }

					product.setFeature(featureList);
                    productList.add(product);
                }
            }

			// The product list is set only when the request has one, so a request without products
			// leaves product unset instead of empty.
			licDef.setProduct(productList);
        }
        //Dynamic memory
        LGDynamicMemory dynamicMemory = inputTemplate.getDynamicMemory();
        // Each ISV memory entry is copied field by field, and each of its segments gets its
        // content converted and its offset parsed.
        if (dynamicMemory != null) {
			HASPDynamicMemoryT hASPDynamicMemory = new HASPDynamicMemoryT();
            List<LGIsvMemory> isvList = dynamicMemory.getIsvMemory();
            List<HASPIsvMemoryT> isvMemoryList = new ArrayList<HASPIsvMemoryT>();

            for (LGIsvMemory lgIsvMemory : isvList) {
				HASPIsvMemoryT hASPDynamicIsvMemory = new HASPIsvMemoryT();
				hASPDynamicIsvMemory.setAction(lgIsvMemory.getAction());
				hASPDynamicIsvMemory.setAttrib(lgIsvMemory.getAttrib());
				hASPDynamicIsvMemory.setAttribute(lgIsvMemory.getAttribute());
				hASPDynamicIsvMemory.setFileId(lgIsvMemory.getFileId());
                // -1 is treated as "no size", and any other size is written.
                if (lgIsvMemory.getSize() != -1) {
					hASPDynamicIsvMemory.setSize(lgIsvMemory.getSize());
                }

                List<HASPMemorySegmentT> segmentList = new ArrayList<HASPMemorySegmentT>();
                for (LGMemorySegment lgSegment : lgIsvMemory.getSegment()) {
					HASPMemorySegmentT hASPDynamicSegment = new HASPMemorySegmentT();

                    try {
                        // hex content -> raw bytes -> Base64 text
                        byte[] base64Encoding = Base64
                                .encodeBase64(Hex.decodeHex(lgSegment.getContent().toCharArray()));
                        hASPDynamicSegment.setContent(new String(base64Encoding, "UTF-8").trim());
                        // Integer.decode accepts radix prefixes: "16" gives 16, "0x10" gives 16
                        // and "010" gives 8. Its NumberFormatException is not among the caught
                        // types and propagates unchecked.
                        hASPDynamicSegment.setOffset(Integer.decode(lgSegment.getOffset()));

                    } catch (DecoderException | UnsupportedEncodingException e) {
						log.error(HASPLicenseGeneratorUtil.class, e);
						throw new EMSException("error.failHexConversion");
                    }

                    segmentList.add(hASPDynamicSegment);
                }
				hASPDynamicIsvMemory.setSegment(segmentList);

				isvMemoryList.add(hASPDynamicIsvMemory);
            }
			hASPDynamicMemory.setIsvMemory(isvMemoryList);

			licDef.setDynamicMemoryData(hASPDynamicMemory);
        }

		// This runs last, so an HL definition never carries a rehost element, whatever the rehost
		// attribute asked for.
		if (licDef.getEnforcementType() != null && licDef.getEnforcementType().equalsIgnoreCase("HL")) {
			licDef.setRehost(null);
        }
        return licDef;
    }

	// Extract the real error message
	private String getErrorMsg(String errorStr) {
		int ndx;

		ndx = errorStr.indexOf('[');
		if (ndx == -1)
			return errorStr;

		errorStr = errorStr.substring(0, ndx);

		return errorStr.trim();
	}

	/**
	 * The sequence is initialize, then start, then generate, then cleanup. cleanup runs on every
	 * path after a successful initialize, but not when initialize itself fails. Provisional gives
	 * flags 4 and takes precedence over clearBeforeUpdate, which gives 2; otherwise flags are 1.
	 */
	private LGOutput generateHaspLicense(boolean provisional, String initScope, String startScope,
			String licenseDefinition, String generationScope, String c2v, boolean clearBeforeUpdate, String vendorCode)
					throws EMSException, Exception {

		int status = 0;
		// The library writes into these buffers. infoEntity is reused on every failure path to
		// hold the last error message.
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        int flags = 0;
        LGOutput output = null;

		status = licGenAPI.hasp_lg_initialize(initScope);

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			// info type 2 returns the last error text
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			// The exception carries the library status and the message cut at '['. The full
			// message is logged.
			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("generateHaspLicense()->init: init Scope: "+ initScope);
			log.error("generateHaspLicense()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        // The default type applies unless one of the two branches below replaces it.
        flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_NORMAL;

		if (provisional) {
            flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_PROVISIONAL;
		} else {
			if (clearBeforeUpdate) {
                flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_CLEAR_AND_NORMAL;
            }
        }

        // c2v may be null when the request had no C2V attribute; it is passed through as is.
        status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("generateHaspLicense()->start: Start Scope: "+ startScope);
			log.error("generateHaspLicense()->start: Definition: "+ licenseDefinition);
			log.error("generateHaspLicense()->start: c2v: "+ c2v);
			log.error("generateHaspLicense()->start: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// On success, outDataEntity holds the license and updatedStateEntity holds the updated
		// state.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("generateHaspLicense()->generate: Generation Scope: "+ generationScope);
			log.error("generateHaspLicense()->generate: Definition: "+ licenseDefinition);
			log.error("generateHaspLicense()->generate: C2V content: "+ c2v );
			log.error("generateHaspLicense()->generate: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        // The license becomes the primary output and the updated state the additional output. Both
        // are read out of the buffers before cleanup ends the session.
        output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Synchronized on this instance, unlike the other session methods. Validation means the start
	 * call succeeds with the definition; no license is generated, and no C2V or
	 * clear-before-update is used. Every failure throws, so the preset "invalid" entry is never
	 * returned. On success the output is rebuilt from null and holds only "valid".
	 */
	private synchronized LGOutput validateLicenseTerms(boolean provisional, String initScope, String startScope,
			String validationStr, String vendorCode) throws EMSException {
		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = 0;

		output = setPrimaryOutput(output, LGAttributeKey.HASP_VALIDATION_RESULT, "invalid");

		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseValidationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("validateLicenseTerms()->init: init Scope: "+ initScope);
			log.error("validateLicenseTerms()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        // Only the provisional type is considered here; clear-before-update has no effect on
        // validation.
        flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_NORMAL;
		if (provisional)
            flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_PROVISIONAL;

        status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, validationStr, null);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseValidationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("validateLicenseTerms()->start: Start Scope: "+ startScope);
			log.error("validateLicenseTerms()->start: Definition: "+ validationStr);
			log.error("validateLicenseTerms()->start: Error in input to licgen: "
					+ infoEntity.get(), e);
			throw e;
		}

		output = setPrimaryOutput(null, LGAttributeKey.HASP_VALIDATION_RESULT, "valid");
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Appends one name/value entry to the primary list, creating the output, returned-info and
	 * list objects on demand. Repeated calls with the same output build up a list, as
	 * actionGetFeatureAttributesForEnforcementType does; passing null starts a new output.
	 */
	private LGOutput setPrimaryOutput(LGOutput output, LGAttributeKey nameKey, String data) {
		if (output == null) {
			output = new LGOutput();
        }
        LGReturnedInfo returnedInfo = output.getReturnedInfo();
		if (returnedInfo == null) {
			returnedInfo = new LGReturnedInfo();
        }
        List<LGOutputData> primaryDataList = returnedInfo.getPrimaryOutputList();
		if (primaryDataList == null) {
			primaryDataList = new ArrayList<LGOutputData>();
        }
		primaryDataList.add(new LGOutputData(nameKey.value(), data));

		returnedInfo.setPrimaryOutputList(primaryDataList);
		output.setReturnedInfo(returnedInfo);

		return output;
    }

	/**
	 * Same lazy creation and append as setPrimaryOutput, but for the additional-output list that
	 * carries the updated state.
	 */
	private LGOutput setAdditionalOutput(LGOutput output, LGAttributeKey nameKey, String data) {
		if (output == null) {
			output = new LGOutput();
        }
        LGReturnedInfo returnedInfo = output.getReturnedInfo();
		if (returnedInfo == null) {
			returnedInfo = new LGReturnedInfo();
        }
        List<LGOutputData> additionalDataList = returnedInfo.getAdditionalOutputList();
		if (additionalDataList == null) {
			additionalDataList = new ArrayList<LGOutputData>();
        }
		additionalDataList.add(new LGOutputData(nameKey.value(), data));

		returnedInfo.setAdditionalOutputList(additionalDataList);
		output.setReturnedInfo(returnedInfo);

		return output;
    }

	/**
	 * Opens a session with the definition, asks for the capable-devices info and returns that raw
	 * string, closing the session with cleanup on every path after initialize succeeds.
	 */
	private String getSupportedKeys(boolean provisional, String initScope, String startScope, String validationStr,
			String vendorCode) throws EMSException {

        String outString = null;
		int status = 0;
		CharStringBuffer outData = new CharStringBuffer();
		CharStringBuffer infoEntity = new CharStringBuffer();
        int flags = 0;

		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("getSupportedKeys()->init: init Scope: "+ initScope);
			log.error("getSupportedKeys()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_NORMAL;
		if (provisional)
            flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_PROVISIONAL;

        status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, validationStr, null);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("getSupportedKeys()->start: Start Scope: "+ startScope);
			log.error("getSupportedKeys()->start: Definition: "+ validationStr);
			log.error("getSupportedKeys()->start: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        // info type 1 returns the capable devices
        status = licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_CAPABLE_DEVICES, outData);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("Get Capable devices failed: " + infoEntity.get(), e);
			throw e;
		}

		// The text is copied out of the buffer before cleanup.
		outString = outData.get();

		licGenAPI.hasp_lg_cleanup();

		return outString;
	}

	/**
	 * Needs no start call: after initialize, the library decodes the C2V straight into the
	 * caller's decodedC2v buffer. The same text is also returned, so the caller can use either
	 * one. The session is cleaned up on every path after initialize succeeds.
	 */
	private String decodeC2V(String vendorCode, String c2v, CharStringBuffer decodedC2v)
			throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();

        // A null init scope is passed on this path.
        status = licGenAPI.hasp_lg_initialize(null);

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseDecodeException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("decodeC2V()->init: init Scope: "+ null);
			log.error("decodeC2V()->init: licgen initialization Failed: " + infoEntity.get(), e);
			throw e;
		}

        status = licGenAPI.hasp_lg_decode_current_state(vendorCode, c2v, decodedC2v);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseDecodeException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("decode current state failed: " + infoEntity.get(), e);
			throw e;
		}

		String retval = decodedC2v.get();

		licGenAPI.hasp_lg_cleanup();

		return retval;
	}

	/**
	 * Uses the format-and-normal license type. dynamicMemSize is accepted but not passed to the
	 * library.
	 */
	private LGOutput formatHaspKey(String initScope, String startScope, String licenseDefinition,
			String generationScope, String c2v, String dynamicMemSize, String vendorCode) throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_FORMAT_AND_NORMAL;
		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("formatHaspKey()->init: init Scope: "+ initScope);
			log.error("formatHaspKey()->init: c2v: "+ c2v);
			log.error("formatHaspKey()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		String emptyDefinition = "<sentinel_ldk:license schema_version=\"1.0\" xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";

		String xmlElement[] = {"schema_version=\"1.0\"", "xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\"", "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""};

		// The definition is replaced by null when it is a substring of the empty template, which
		// includes the empty string, or when it contains all three header attributes, whatever its
		// body.
		if (emptyDefinition.contains(licenseDefinition)
				|| (licenseDefinition.contains(xmlElement[0]) && licenseDefinition.contains(xmlElement[1])
						&& licenseDefinition.contains(xmlElement[2]))) {
			licenseDefinition = null;
		}

		// A null or blank definition is sent as null, so the session starts from the C2V alone.
		if (StringUtils.isNotBlank(licenseDefinition)) {
		status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);
		} else {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, null, c2v);
		}

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("generateHaspLicense()->start: Start Scope: "+ startScope);
			log.error("generateHaspLicense()->start: Definition: "+ licenseDefinition);
			log.error("generateHaspLicense()->start: c2v: "+ c2v);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// On success the formatted license and the updated state are read the same way as in
		// generateHaspLicense.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("formatHaspKey()->generate: Generation Scope: "+ generationScope);
			log.error("formatHaspKey()->generate: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

        output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Uses the clear-disabled-state license type and starts the session from the C2V alone.
	 * dynamicMemSize is accepted but not passed to the library.
	 */
	private LGOutput enableKey(String initScope, String startScope, String licenseDefinition,
			String generationScope, String c2v, String dynamicMemSize, String vendorCode) throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = LicGenAPIHelper.SNTL_LG_LICENSE_TYPE_CLEAR_DISABLED_STATE;
		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("enableKey()->init: init Scope: "+ initScope);
			log.error("enableKey()->init: c2v: "+ c2v);
			log.error("enableKey()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		String emptyDefinition = "<sentinel_ldk:license schema_version=\"1.0\" xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";

		String xmlElement[] = { "schema_version=\"1.0\"",
				"xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\"",
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" };

		if (emptyDefinition.contains(licenseDefinition) || (licenseDefinition.contains(xmlElement[0])
				&& licenseDefinition.contains(xmlElement[1]) && licenseDefinition.contains(xmlElement[2]))) {
			licenseDefinition = null;
		}

		// This operation always starts without a license definition
		licenseDefinition = null;

		if (StringUtils.isNotBlank(licenseDefinition)) {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);
		} else {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, null, c2v);
		}

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("enableKey()->start: Start Scope: "+ startScope);
			log.error("enableKey()->start: Definition: "+ licenseDefinition);
			log.error("enableKey()->start: c2v: "+ c2v);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// Output layout matches generation: license as primary output, updated state as additional
		// output.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("EnableKey()->generate: Generation Scope: "+ generationScope);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Uses the clear-clone license type and, like enableKey, starts from the C2V with no
	 * definition.
	 */
	private LGOutput ClearCloneSLLegacy(String initScope, String startScope, String licenseDefinition,
			String generationScope, String c2v, String dynamicMemSize, String vendorCode) throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = LicGenAPIHelper.SNTL_LG_LICENSE_TYPE_CLEAR_CLONE;
		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->init: init Scope: "+ initScope);
			log.error("ClearCloneSLLegacy()->init: c2v: "+ c2v);
			log.error("ClearCloneSLLegacy()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		String emptyDefinition = "<sentinel_ldk:license schema_version=\"1.0\" xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";

		String xmlElement[] = { "schema_version=\"1.0\"",
				"xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\"",
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" };

		if (emptyDefinition.contains(licenseDefinition) || (licenseDefinition.contains(xmlElement[0])
				&& licenseDefinition.contains(xmlElement[1]) && licenseDefinition.contains(xmlElement[2]))) {
			licenseDefinition = null;
		}

		// This operation always starts without a license definition
		licenseDefinition = null;

		if (StringUtils.isNotBlank(licenseDefinition)) {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);
		} else {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, null, c2v);
		}

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->start: Start Scope: "+ startScope);
			log.error("ClearCloneSLLegacy()->start: Definition: "+ licenseDefinition);
			log.error("ClearCloneSLLegacy()->start: c2v: "+ c2v);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// Output layout matches generation: license as primary output, updated state as additional
		// output.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->generate: Generation Scope: "+ generationScope);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Uses the normal license type. Unlike the other key operations it keeps the definition, which
	 * actionClearTimeTamper has already edited for vclock, unless it is a substring of the empty
	 * template.
	 */
	private LGOutput ClearTimeTamper(String initScope, String startScope, String licenseDefinition,
			String generationScope, String c2v, String dynamicMemSize, String vendorCode) throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = LicGenAPIHelper.HASP_LG_LICENSE_TYPE_NORMAL;
		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->init: init Scope: "+ initScope);
			log.error("ClearCloneSLLegacy()->init: c2v: "+ c2v);
			log.error("ClearCloneSLLegacy()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		String emptyDefinition = "<sentinel_ldk:license schema_version=\"1.0\" xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";

		// Only the substring test is applied here; the three-header-attribute test the other key
		// operations use is absent, so a full definition is passed on.
		if (emptyDefinition.contains(licenseDefinition)) {
			licenseDefinition = null;
		}

		status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->start: Start Scope: "+ startScope);
			log.error("ClearCloneSLLegacy()->start: Definition: "+ licenseDefinition);
			log.error("ClearCloneSLLegacy()->start: C2V: "+ c2v);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// The generated license and updated state come back in the same two-part output as the
		// other operations.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("ClearCloneSLLegacy()->generate: Generation Scope: "+ generationScope);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Uses the vendor-authorization license type and starts from the C2V with no definition.
	 */
	private LGOutput GenerateAuthorizationFile(String initScope, String startScope, String licenseDefinition,
			String generationScope, String c2v, String dynamicMemSize, String vendorCode) throws EMSException, Exception {

		int status = 0;
		CharStringBuffer infoEntity = new CharStringBuffer();
		CharStringBuffer outDataEntity = new CharStringBuffer();
		CharStringBuffer updatedStateEntity = new CharStringBuffer();
        LGOutput output = null;
        int flags = LicGenAPIHelper.SNTL_LG_LICENSE_TYPE_VENDOR_AUTHORIZATION;
		status = licGenAPI.hasp_lg_initialize(initScope);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("GenerateAuthorizationFile()->init: init Scope: "+ initScope);
			log.error("GenerateAuthorizationFile()->init: c2v: "+ c2v);
			log.error("GenerateAuthorizationFile()->init: Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		String emptyDefinition = "<sentinel_ldk:license schema_version=\"1.0\" xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>";

		String xmlElement[] = { "schema_version=\"1.0\"",
				"xmlns:sentinel_ldk=\"http://www.safenet-inc.com/sentinelldk\"",
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" };

		if (emptyDefinition.contains(licenseDefinition) || (licenseDefinition.contains(xmlElement[0])
				&& licenseDefinition.contains(xmlElement[1]) && licenseDefinition.contains(xmlElement[2]))) {
			licenseDefinition = null;
		}

		// This operation always starts without a license definition
		licenseDefinition = null;

		if (StringUtils.isNotBlank(licenseDefinition)) {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, licenseDefinition, c2v);
		} else {
			status = licGenAPI.hasp_lg_start(startScope, vendorCode, flags, null, c2v);
		}

		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("GenerateAuthorizationFile()->start: Start Scope: "+ startScope);
			log.error("GenerateAuthorizationFile()->start: Definition: "+ licenseDefinition);
			log.error("GenerateAuthorizationFile()->start: c2v: "+ c2v);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		// The authorization output is returned in the same license-plus-updated-state layout.
		status = licGenAPI.hasp_lg_generate_license(generationScope, outDataEntity, updatedStateEntity);
		if (status != LicGenAPIHelper.HASP_LG_STATUS_OK) {
			licGenAPI.hasp_lg_get_info(LicGenAPIHelper.HASP_LG_INFO_LAST_ERROR_MESSAGE, infoEntity);
			licGenAPI.hasp_lg_cleanup();

			EMSException e = new EMSException("LicenseGenerationException", status, new String[] { getErrorMsg(infoEntity.get()) });
			log.error("GenerateAuthorizationFile()->generate: Generation Scope: "+ generationScope);
			log.error("Error in input to licgen: " + infoEntity.get(), e);
			throw e;
		}

		output = setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, outDataEntity.get());
		output = setAdditionalOutput(output, LGAttributeKey.HASP_UPDATED_STATE, updatedStateEntity.get());
		licGenAPI.hasp_lg_cleanup();

		return output;
	}

	/**
	 * Lists the feature attributes allowed for an enforcement type, compared without regard to
	 * case. Every type gets the six base attributes. SL-AdminMode and the two combined HL-or-SL
	 * types add six more (12 in all), SL-UserMode adds virtual-machine access (7), HL adds four
	 * concurrency attributes (10), and any other non-empty type keeps the base six. A null or
	 * empty type throws an input error.
	 */
	List<String> getFeatureLevelAttributesForEnfType(String entlEnforcementType) throws EMSException {
		if (entlEnforcementType != null && entlEnforcementType.length() > 0) {
			List<String> validateAttr = new ArrayList<String>();
			validateAttr.add(LGAttributeKey.HASP_LICENSE_TYPE.value());
			validateAttr.add(LGAttributeKey.HASP_EXECUTION_COUNT.value());
			validateAttr.add(LGAttributeKey.HASP_EXPIRATION_DATE.value());
			validateAttr.add(LGAttributeKey.HASP_PERPETUAL.value());
			validateAttr.add(LGAttributeKey.HASP_TIME_PERIOD.value());
			validateAttr.add(LGAttributeKey.HASP_REMOTE_DESKTOP_ACCESS.value());
			if (entlEnforcementType.equalsIgnoreCase("SL-AdminMode")
					|| entlEnforcementType.equalsIgnoreCase("HL or SL-AdminMode")
					|| entlEnforcementType.equalsIgnoreCase("HL or SL-AdminMode or SL-UserMode")) {
				validateAttr.add(LGAttributeKey.HASP_ENABLE_CONCURRENCY.value());
				validateAttr.add(LGAttributeKey.HASP_CONCURRENT_INSTANCES.value());
				validateAttr.add(LGAttributeKey.HASP_COUNT_CRITERIA.value());
				validateAttr.add(LGAttributeKey.HASP_NETWORK_ENABLED.value());
				validateAttr.add(LGAttributeKey.HASP_DETACHABLE.value());
				validateAttr.add(LGAttributeKey.HASP_VIRTUAL_MACHINE_ACCESS.value());
			} else if (entlEnforcementType.equalsIgnoreCase("SL-UserMode")) {
				validateAttr.add(LGAttributeKey.HASP_VIRTUAL_MACHINE_ACCESS.value());
			} else if (entlEnforcementType.equalsIgnoreCase("HL")) {
				validateAttr.add(LGAttributeKey.HASP_ENABLE_CONCURRENCY.value());
				validateAttr.add(LGAttributeKey.HASP_CONCURRENT_INSTANCES.value());
				validateAttr.add(LGAttributeKey.HASP_COUNT_CRITERIA.value());
				validateAttr.add(LGAttributeKey.HASP_NETWORK_ENABLED.value());
			}

			return validateAttr;
		} else {
			throw new EMSException("error.licenseGeneratorInputException");
		}

	}

	/**
	 * Builds and marshals the definition, reads C2V, provisional and clear-before-update from the
	 * license attributes, runs one generation session, and returns the output with the request's
	 * aid and product key attached. The last C2V attribute wins. The enforcement type read here is
	 * only logged.
	 */
	public String actionGenerateLicense(String entlInputTemplate) throws EMSException {

		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
        String c2v = null;
		boolean provisional = false;
		boolean clearBeforeUpdate = false;
        String vendorCode = null;
		String enforcement = "";

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
			log.debug("License Definition XML:"+strLicDef);
		} catch (EMSException e) {
			throw e;
		}

		// getVendorId() must be non-null here; the vendor code is passed to the library unchanged.
		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_PROVISIONAL_FLAG.value())
					&& (attr.getValue() != null && (attr.getValue().equalsIgnoreCase("Yes")
							|| attr.getValue().equalsIgnoreCase("true")))) {
				provisional = true;
			}
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_CLEAR_BEFORE_APPLYING_UPDATE.value())
					&& (attr.getValue() != null && (attr.getValue().equalsIgnoreCase("Yes")
					|| attr.getValue().equalsIgnoreCase("true")))) {
				clearBeforeUpdate = true;
			}
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ENFORCEMENT_TYPE.value())) {
				enforcement = attr.getValue();
			}
		}
		log.info("Entitlement enforcement type is " + enforcement);
        output = null;

		try {
			// All three scopes are null, so only the definition, C2V, vendor code and flags shape
			// the session.
			output = generateHaspLicense(provisional, null, null, strLicDef, null, c2v, clearBeforeUpdate, vendorCode);
			output.setAid(inputTemplate.getAid());
			output.setProductKey(inputTemplate.getProductKey());
			return convertObjectData2xml(output);
		} catch (EMSException e) {
			log.error("Error:", e);
			throw e;
		}catch (Exception e) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { e.getMessage() });
			log.error("actionGenerateLicense()->Internal Error:", e);
			throw ex;
		}
	}

	/**
	 * Builds the definition the same way as generation but reads only the provisional flag; no C2V
	 * is involved. The result is the marshalled output holding the validation result.
	 */
	public String actionValidateLicense(String entlInputTemplate) throws EMSException {
		boolean provisional = false;
		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
        String vendorCode = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			// Same provisional rule as generation.
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_PROVISIONAL_FLAG.value())
					&& (attr.getValue() != null && (attr.getValue().equalsIgnoreCase("Yes") || attr.getValue().equalsIgnoreCase("true")))) {
				provisional = true;
			}
		}
		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		try {
			output = validateLicenseTerms(provisional, null, null, strLicDef, vendorCode);
			return convertObjectData2xml(output);

		} catch (EMSException e) {
			throw e;
		}
	}

	/**
	 * Ignores its input and returns a fixed comma-separated list, trailing comma included, as one
	 * primary output entry.
	 */
	public String actionGetKeyTypes(String entlInputTemplate) throws EMSException {

		String reVal = new String(
				"HL-NetTime-250+,HL-NetTime-50,HL-NetTime-10,HL-Net-250+,HL-Net-50+,HL-Net-10,HL-Time,HL-Max,HL-Max-Micro,HL-Drive,HL-Express-Card,HL-Pro,SL-AdminMode,SL-UserMode,");

		LGOutput output = setPrimaryOutput(null, LGAttributeKey.HASP_KEY_TYPES, reVal);
		try {
			return convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		}
	}

	/**
	 * provisional stays false on this path, so capable devices are always queried with the normal
	 * license type.
	 */
	public String actionGetCapableDevices(String entlInputTemplate) throws EMSException {

		boolean provisional = false;
		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String supportedKeys = null;
		String vendorCode = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();
		try {
			// The raw device string from the library becomes a single primary output entry.
			supportedKeys = getSupportedKeys(provisional, null, null, strLicDef, vendorCode);
			output = setPrimaryOutput(null, LGAttributeKey.HASP_CAPABLE_DEVICES, supportedKeys);
			return convertObjectData2xml(output);

		} catch (EMSException e) {
			throw e;
		}
	}

	/**
	 * Parses the request only for the C2V and vendor code; no definition is built. It returns null
	 * when the decoded text is null, and otherwise the marshalled readable C2V.
	 */
	public String actionDecodeC2V(String entlInputTemplate) throws EMSException {

		LGInput inputTemplate = null;
        String output = null;
        String c2v = null;
		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
		} catch (EMSException e) {
			throw e;
		}

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}
		String vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();
		CharStringBuffer decodedC2v = new CharStringBuffer();
		try {
			String decodedStr = decodeC2V(vendorCode, c2v, decodedC2v);
			if (decodedStr != null) {
				LGOutput lgoutput = setPrimaryOutput(null, LGAttributeKey.HASP_READABLE_C2V, decodedC2v.get());
				output = convertObjectData2xml(lgoutput);
			}
			return output;

		} catch (EMSException e) {
			throw e;
		}catch (Exception ep) {
			EMSException ex = new EMSException("LicenseDecodeException", new String[] { ep.getMessage() });
			log.error("actionDecodeC2V()->Internal Error:", ep);
			throw ex;
		}

	}

	/**
	 * Building and marshalling the definition still applies its parsing checks, such as integer
	 * product ids, before the session starts, even though enableKey starts without it.
	 */
	public String actionEnableKey(String entlInputTemplate) throws EMSException {
		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String vendorCode = null;
		String c2v = null;
		String license = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}

		try {
			output = enableKey(null, null, strLicDef, null, c2v, null, vendorCode);
			license = convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		} catch (Exception ep) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { ep.getMessage() });
			log.error("actionEnableKey()->Internal Error:", ep);
			throw ex;
		}

		return license;
        
	}

	/**
	 * Same request handling as actionEnableKey, but the session runs with the vendor-authorization
	 * license type.
	 */
	public String actionGenAuthorizationFile(String entlInputTemplate) throws EMSException {
		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String vendorCode = null;
		String c2v = null;
		String license = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}

		try {
			output = GenerateAuthorizationFile(null, null, strLicDef, null, c2v, null, vendorCode);
			license = convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		} catch (Exception ep) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { ep.getMessage() });
			log.error("actionClearClone()->Internal Error:", ep);
			throw ex;
		}

		return license;

	}

	/**
	 * Same request handling as actionEnableKey, but the session runs with the clear-clone license
	 * type.
	 */
	public String actionClearClone(String entlInputTemplate) throws EMSException {

		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String vendorCode = null;
		String c2v = null;
		String license = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}

		try {
			output = ClearCloneSLLegacy(null, null, strLicDef, null, c2v, null, vendorCode);
			license = convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		} catch (Exception ep) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { ep.getMessage() });
			log.error("actionClearClone()->Internal Error:", ep);
			throw ex;
		}

		return license;

	}

	/**
	 * Differs from the other key operations in that the marshalled definition is edited with the
	 * request's vclock value and enforcement type before the session starts.
	 */
	public String actionClearTimeTamper(String entlInputTemplate) throws EMSException {

		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String vendorCode = null;
		String c2v = null;
		String license = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
			// The edited definition is what ClearTimeTamper keeps and sends to the library.
			strLicDef = updateVclockInLicDefinition(strLicDef,inputTemplate);
			if("".equals(strLicDef))
			{
			}
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}

		try {
			output = ClearTimeTamper(null, null, strLicDef, null, c2v, null, vendorCode);
			license = convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		} catch (Exception ep) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { ep.getMessage() });
			log.error("Internal Error:", ep);
			throw ex;
		}

		return license;

	}


	/**
	 * Edits the marshalled definition as text rather than through JAXB. "vclock_time" and
	 * "enforcement_type" are found with plain indexOf, so either name appearing anywhere in the
	 * string counts as present. The HASP_VCLOCK value, if any, is inserted verbatim as XML. The enforcement
	 * type is the last HASP_ENFORCEMENT_TYPE attribute, or "HL" when there is none.
	 */
	private String updateVclockInLicDefinition(String strLicDef,LGInput inputTemplate)
	{

		String vclockStart = "vclock_time";
		String enforcementTypeStart = "enforcement_type";
		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
        String vclockval = null;
		String enforcementtype = "HL";
		// The continue means a VCLOCK attribute is never also tested as an enforcement type. For
		// both names the last occurrence in the list wins.
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_VCLOCK.value())) {
				vclockval = attr.getValue();
                continue;
            }
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ENFORCEMENT_TYPE.value())) {
				enforcementtype = attr.getValue();
			}
        }
		// what is appended where the definition has no vclock_time: nothing without a VCLOCK
		String vclockText = vclockval != null ? vclockval : "";
        // Operation: No vclock_time, no enforcement type
		if (strLicDef.indexOf(vclockStart) == -1 && strLicDef.indexOf(enforcementTypeStart) == -1) {
            // append enforcement type and vclock before the closing license tag
			if (strLicDef.indexOf("</sentinel_ldk:license>") != -1) {
				strLicDef = strLicDef.replace("</sentinel_ldk:license>",
						"<enforcement_type>" + enforcementtype + "</enforcement_type>" + vclockText
								+ "</sentinel_ldk:license>");
			}else {
				// When the root is self-closing it is opened and closed first. String.replace
				// rewrites every "/>" occurrence, not only the one on the root.
				strLicDef = strLicDef.replace("/>", "></sentinel_ldk:license>")
						.replace("</sentinel_ldk:license>",
								"<enforcement_type>" + enforcementtype + "</enforcement_type>" + vclockText
										+ "</sentinel_ldk:license>");
			}
         // Operation: no vclock_time, has enforcement_type: append vclock
        } else if (strLicDef.indexOf(vclockStart) == -1) {
			if (strLicDef.indexOf("</sentinel_ldk:license>") != -1) {
				strLicDef = strLicDef.replace("</sentinel_ldk:license>", vclockText + "</sentinel_ldk:license>");
			}else {
				// Same opening of a self-closing root as in the first case, followed by inserting
				// the vclock text before the closing license tag.
				strLicDef=strLicDef.replace("/>", "></sentinel_ldk:license>")
						.replace("</sentinel_ldk:license>", vclockText + "</sentinel_ldk:license>");
			}

        } else if (strLicDef.indexOf(enforcementTypeStart) == -1) {
            // has vclock_time, no enforcement_type: append enforcement type and replace vclock
			if (strLicDef.indexOf("</sentinel_ldk:license>") != -1) {
				strLicDef = strLicDef.replace("</sentinel_ldk:license>", "<enforcement_type>" + enforcementtype
						+ "</enforcement_type></sentinel_ldk:license>");
			}else {
				strLicDef = strLicDef.replace("/>", "></sentinel_ldk:license>")
						.replace("</sentinel_ldk:license>", "<enforcement_type>" + enforcementtype
								+ "</enforcement_type></sentinel_ldk:license>");
			}
            // vclockTag runs from the opening vclock tag up to the closing tag, without the
            // closing tag itself. For example, "<vclock_time>5</vclock_time>" gives vclockTag
            // "<vclock_time>5", and replacing it with "<vclock_time>9" yields
            // "<vclock_time>9</vclock_time>". The result is well formed only when vclockval begins
            // with the opening tag.
            String vclockTag = strLicDef.substring(strLicDef.indexOf("<vclock_time>"),
                    strLicDef.indexOf("</vclock_time>"));
            if (vclockval != null) {
                strLicDef = strLicDef.replace(vclockTag, vclockval);
            }
        } else {
			// has both vclock_time and enforcement_type: replace vclock
            String vclockTag = strLicDef.substring(strLicDef.indexOf("<vclock_time>"),
                    strLicDef.indexOf("</vclock_time>"));
            // Without a VCLOCK attribute the vclock element already in the definition is left
            // unchanged.
            if (vclockval != null) {
                strLicDef = strLicDef.replace(vclockTag, vclockval);
            }
        }

		return strLicDef;
	}

	 /**
	  * Same request handling as actionEnableKey, but it calls formatHaspKey, which can keep a
	  * definition that does not match the header tests.
	  */
	 public String actionFormatKey(String entlInputTemplate) throws EMSException {

		LGInput inputTemplate = null;
		LGOutput output;
		String strLicDef = null;
		String vendorCode = null;
		String c2v = null;
		String license = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			HASPLicenseTemplateT lic = getHaspLicenseTemplate(inputTemplate);
			strLicDef = convertObjectData2xml(lic);
		} catch (EMSException e) {
			throw e;
		}

		vendorCode = inputTemplate.getVendorId().getVendorCodeInternal();

		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_C2V.value())) {
				c2v = attr.getValue();
			}
		}

		try {
			output = formatHaspKey(null, null, strLicDef, null, c2v, null, vendorCode);
			license = convertObjectData2xml(output);
		} catch (EMSException e) {
			throw e;
		} catch (Exception ep) {
			EMSException ex = new EMSException("LicenseGenerationException", new String[] { ep.getMessage() });
			log.error("actionFormatKey()->Internal Error:", ep);
			throw ex;
		}

		return license;

	}



	/**
	 * Unlike the other readers, this stops at the first enforcement-type attribute. The response
	 * has one HASP_VALID_ATTRIBUTE primary entry per allowed name, in list order.
	 */
	public String actionGetFeatureAttributesForEnforcementType(String entlInputTemplate) throws EMSException {
		LGInput inputTemplate = null;

		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
		} catch (EMSException e) {
			throw e;
		}

		String entlEnforcementType = null;
		List<LGAttribute> attrList = inputTemplate.getLicenseAttributes().getAttributeList();
		for (LGAttribute attr : attrList) {
			if (attr.getName().equalsIgnoreCase(LGAttributeKey.HASP_ENFORCEMENT_TYPE.value())) {
				entlEnforcementType = attr.getValue();
				break;
			}
		}

		LGOutput searchResponseNode = null;
		try {
			List<String> attrs = getFeatureLevelAttributesForEnfType(entlEnforcementType);
			for (String attr : attrs) {
				searchResponseNode = setPrimaryOutput(searchResponseNode, LGAttributeKey.HASP_VALID_ATTRIBUTE, attr);
			}
			String outXmlDataStr = null;
			// getFeatureLevelAttributesForEnfType either throws or returns at least six names, so
			// whenever control reaches this check the node has been built.
			if (searchResponseNode != null) {
				outXmlDataStr = convertObjectData2xml(searchResponseNode);
			}

			return outXmlDataStr;

		} catch (EMSException e) {
			throw e;
		}

	}

	/**
	 * Returns null on every path that does not throw. The check is skipped for vendor id 37515 and
	 * in masterMaster mode; otherwise HaspMasterKey checks feature 2 for the vendor and throws
	 * error.master.key.expired when it has expired. A non-integer vendor id throws
	 * error.InvalidIntegerValue.
	 */
	public String actionGetMasterKeyActivationCountExpiration(String entlInputTemplate) throws EMSException {
		HaspMasterKey haspMK = new HaspMasterKey();

		LGInput inputTemplate = null;
        String vendorCode = null;
        int vendorID = 0;
		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			vendorID = this.string2Int(inputTemplate.getVendorId().getVendorId());
		} catch (EMSException e) {
			throw e;
		}

		if (vendorID == 37515
				|| (EMSUtil.getEMSProperty("masterMaster") != null && Boolean.valueOf(EMSUtil.getEMSProperty("masterMaster")))) {
			return null;
		}

		boolean isExpired = haspMK.isFeatureExpired(2L, vendorID);
		if (isExpired == true) {
			throw new EMSException("error.master.key.expired");
		} else {
			return null;
		}
	}

	/**
	 * Skips vendor id 37515 and masterMaster mode in the same way, then logs into feature 2
	 * through HaspMasterKey. Code 0 returns null, codes 41 and 25 map to their specific errors,
	 * and any other code becomes the generic master-key error.
	 */
	public String actionDecrementCountFromMasterKey(String entlInputTemplate) throws EMSException {

		HaspMasterKey haspMK = new HaspMasterKey();

		LGInput inputTemplate = null;
        String vendorCode = null;
        int vendorID = 0;
		try {
			inputTemplate = (LGInput) convertXml2ObjectData(entlInputTemplate, new LGInput());
			vendorID = this.string2Int(inputTemplate.getVendorId().getVendorId());
		} catch (EMSException e) {
			throw e;
		}

		if (vendorID == 37515
				|| (EMSUtil.getEMSProperty("masterMaster") != null && Boolean.valueOf(EMSUtil.getEMSProperty("masterMaster")))) {
			return null;
		}
		int errCode = haspMK.featureLogin(2L, vendorID);
		if (errCode == 0)
			return null;

		if (errCode == 41) { // Master Key expired
			throw new EMSException("error.master.key.expired");
		}

		if (errCode == 25) { // no battery power
			throw new EMSException("error.master.key.noBatteryPower");
		}
			throw new EMSException("error.master.key.MasterKeyError");
	}

	public String getLicgenVersion() {
		Int32Buffer major = new Int32Buffer();
        Int32Buffer minor = new Int32Buffer();
        Int32Buffer revision = new Int32Buffer();
        Int32Buffer build = new Int32Buffer();
		String version = null;

        if (licGenAPI.hasp_lg_get_version(major, minor, revision, build) == LicGenAPIHelper.HASP_LG_STATUS_OK) {
			version = major.get() + "." + minor.get() + "." + revision.get() + "." + build.get();
        }

		log.debug("License Generation library version is : " + version);
		return version;
	}
}
