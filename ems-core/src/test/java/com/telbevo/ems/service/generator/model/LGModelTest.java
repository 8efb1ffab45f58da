/*
 * Parses a full input document with EMSUtil.convertXml2Object, writes it back, and checks that the
 * text and getters match. Further tests look up attributes by name, build an output with
 * LGUtil.setPrimaryOutput and round-trip it, check that broken XML raises an EMSException, and
 * check the day-end time. Each test parses INPUT again, so the tests share no state.
 */
package com.telbevo.ems.service.generator.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import com.telbevo.ems.util.EMSException;
import com.telbevo.ems.util.EMSUtil;
import com.telbevo.ems.util.LGUtil;

public class LGModelTest {

	/**
	 * Laid out exactly as the formatted marshaller writes it: four spaces for each level, children
	 * in propOrder order and no XML declaration. This lets the first test compare text; changing a
	 * model's propOrder or this layout breaks that comparison.
	 */
	static final String INPUT = "<ems_licgen_input>\n"
			+ "    <aid>A1</aid>\n"
			+ "    <product_key>PK-1</product_key>\n"
			+ "    <vendor_id>\n"
			+ "        <vendor_code_internal>VC</vendor_code_internal>\n"
			+ "        <vendor_id>37515</vendor_id>\n"
			+ "        <property>\n"
			+ "            <key>hasp.licgen.library.name</key>\n"
			+ "            <value>/opt/lib/libsntl_licgen.so</value>\n"
			+ "        </property>\n"
			+ "    </vendor_id>\n"
			+ "    <customer>\n"
			+ "        <id>C7</id>\n"
			+ "    </customer>\n"
			+ "    <license_attributes action=\"add\">\n"
			+ "        <attribute>\n"
			+ "            <name>ENFORCEMENT_TYPE</name>\n"
			+ "            <value>SL-AdminMode</value>\n"
			+ "        </attribute>\n"
			+ "        <attribute>\n"
			+ "            <name>SAAS_USER_ID</name>\n"
			+ "            <value>ann~bob</value>\n"
			+ "        </attribute>\n"
			+ "    </license_attributes>\n"
			+ "    <product action=\"add\">\n"
			+ "        <id>10</id>\n"
			+ "        <name>P</name>\n"
			+ "        <clone_protection version=\"2\">\n"
			+ "            <physical_machine_custom>\n"
			+ "                <enforce_all_available_identifiers>true</enforce_all_available_identifiers>\n"
			+ "                <name>pm</name>\n"
			+ "                <criteria>\n"
			+ "                    <name>CPU</name>\n"
			+ "                    <name>MAC</name>\n"
			+ "                    <tolerance>1</tolerance>\n"
			+ "                </criteria>\n"
			+ "            </physical_machine_custom>\n"
			+ "        </clone_protection>\n"
			+ "        <product_attributes>\n"
			+ "            <attribute>\n"
			+ "                <name>SAAS_FREQUENCY</name>\n"
			+ "                <value>30</value>\n"
			+ "            </attribute>\n"
			+ "        </product_attributes>\n"
			+ "        <feature action=\"add\">\n"
			+ "            <id>1</id>\n"
			+ "            <name>F</name>\n"
			+ "            <lm_name>Perpetual</lm_name>\n"
			+ "        </feature>\n"
			+ "    </product>\n"
			+ "    <dynamic_memory>\n"
			+ "        <isv_memory attribute=\"ro\">\n"
			+ "            <file_id>65524</file_id>\n"
			+ "            <segment>\n"
			+ "                <offset>16</offset>\n"
			+ "                <content>0A0B</content>\n"
			+ "            </segment>\n"
			+ "        </isv_memory>\n"
			+ "    </dynamic_memory>\n"
			+ "</ems_licgen_input>\n";

	@Test
	public void inputDocumentRoundTripsThroughJaxb() throws EMSException {
		LGInput input = (LGInput) EMSUtil.convertXml2Object(INPUT, LGInput.class);
		// trim removes only the leading and trailing whitespace, so any element the model drops or
		// reorders makes this comparison fail.
		assertEquals(INPUT.trim(), EMSUtil.convertObjectData2xml(input).trim());

		assertEquals("C7", input.getCustomer().getId());
		assertEquals("/opt/lib/libsntl_licgen.so", input.getVendorId().getProperty().get(0).getValue());
		LGProduct product = input.getProductList().get(0);
		assertEquals("Perpetual", product.getFeatureList().get(0).getLmName());
		assertTrue(product.getCloneProtection().getPhysicalMachineCustom().getEnforceAllAvailableIdentifiers());
		assertEquals(1, product.getCloneProtection().getPhysicalMachineCustom().getCriteria().getTolerance());
		LGIsvMemory memory = input.getDynamicMemory().getIsvMemory().get(0);
		assertEquals(65524, memory.getFileId());
		// INPUT has no size element, so getSize returns its -1 default.
		assertEquals(-1, memory.getSize());
		assertEquals("0A0B", memory.getSegment().get(0).getContent());
	}

	@Test
	public void attributesAreFoundByNameIgnoringCase() throws EMSException {
		LGInput input = (LGInput) EMSUtil.convertXml2Object(INPUT, LGInput.class);
		// Lookup here ignores case: enforcement_type finds ENFORCEMENT_TYPE, while C2V is not
		// present and gives null.
		assertEquals("SL-AdminMode", input.getLicenseAttributes().getAttribute("enforcement_type").getValue());
		assertNull(input.getLicenseAttributes().getAttribute("C2V"));
		// SAAS_FREQUENCY sits under product_attributes, so it is found through the first product
		// and not through the license attributes.
		assertEquals("30", LGUtil.getProductAttribute(input, LGAttributeKey.SAAS_FREQUENCY.value()).getValue());
		// "ann~bob" split on the literal ~ gives [ann, bob].
		assertEquals(java.util.Arrays.asList("ann", "bob"), LGUtil.convertStringToList(
				LGUtil.getEntitlementAttribute(input, LGAttributeKey.SAAS_USER_ID.name()).getValue(), "~"));
	}

	@Test
	public void outputDocumentRoundTripsThroughJaxb() throws EMSException {
		// Starting from null creates the output; passing it back appends to it, so LICENSE is
		// listed before VALIDATION_RESULT.
		LGOutput output = LGUtil.setPrimaryOutput(null, LGAttributeKey.HASP_LICENSE, "<v2c/>");
		output = LGUtil.setPrimaryOutput(output, LGAttributeKey.HASP_VALIDATION_RESULT, "valid");
		String xml = EMSUtil.convertObjectData2xml(output);
		// The value is text, so the marshaller escapes <v2c/> as &lt;v2c/&gt;, and primary_output
		// children sit three levels deep (twelve spaces).
		assertTrue(xml.contains("<primary_output>\n            <name>LICENSE</name>\n            <value>&lt;v2c/&gt;</value>"), xml);
		assertTrue(xml.indexOf("LICENSE") < xml.indexOf("VALIDATION_RESULT"));
		// Reading the XML back and writing it again must give the same text; this relies on
		// LGOutputData's no-argument constructor for unmarshalling.
		assertEquals(xml, EMSUtil.convertObjectData2xml(EMSUtil.convertXml2Object(xml, LGOutput.class)));
	}

	@Test
	public void badXmlAndDayEnd() {
		// The root element is never closed, so parsing fails, and convertXml2Object turns that
		// failure into an EMSException carrying the key.
		EMSException e = assertThrows(EMSException.class, () -> EMSUtil.convertXml2Object("<ems_licgen_input>", LGInput.class));
		// getMessageCode returns the stored key without resolving it through the resource bundle.
		assertEquals("error.licenseGeneratorInputException", e.getMessageCode());

		Calendar day = Calendar.getInstance();
		// Calendar.set does not touch the milliseconds from getInstance, but convertToDayEnd
		// overwrites them anyway.
		day.set(2026, Calendar.MARCH, 5, 8, 30, 0);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(EMSUtil.convertToDayEnd(day.getTimeInMillis()));
		// The result stays on day 5: an 8:30 start moves to 23:59:59.999 of the same day in the
		// default zone and does not roll over into the next day.
		assertEquals(5, end.get(Calendar.DAY_OF_MONTH));
		assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
		assertEquals(999, end.get(Calendar.MILLISECOND));
	}
}
