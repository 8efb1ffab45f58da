// Stand-in for the EMS server's use of the protection-key license generator plug-in (not the
// product's server code): every V2C it makes and every C2V it reads goes through the project's
// HASP50LicenseGeneratorImpl, with an ems_licgen_input document like the server's.
package stub.ems;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.telbevo.ems.service.generator.LicenseGenerator;
import com.telbevo.ems.service.generator.LicenseGeneratorRequestImpl;
import com.telbevo.ems.service.generator.LicenseGeneratorResponseImpl;
import com.telbevo.ems.service.generator.plugin.hasp.HASP50LicenseGeneratorImpl;
import com.telbevo.ems.util.EMSException;

/**
 * One plug-in instance; its actions DecodeC2V, FormatKey, ClearClone, ClearTimeTamper and
 * GenerateLicense, each of the four that make a V2C between GetMasterKeyInfo and
 * DecrementCountFromMasterKey in the same request (the vendor's master-key check). The plug-in
 * keeps a per-thread handle on the license generation library: every call must come from the same
 * thread (the server runs its handlers on one thread).
 * <p>
 * The library is the one named by the system property {@value #LIBRARY_PROPERTY}, else
 * stubs/licgen/target/libsntl_licgen.so when it exists relative to the working directory, else
 * ../licgen/target/libsntl_licgen.so.
 */
public class Licensing {

	public static final String LIBRARY_PROPERTY = "ems.licgen.library";

	/** What CONCURRENT_INSTANCES takes for an unlimited count. */
	private static final String UNLIMITED = "10000000";

	private final LicenseGenerator generator = new HASP50LicenseGeneratorImpl();
	private final String library;

	public Licensing() throws Exception {
		library = libraryPath();
		generator.init();
	}

	public static String libraryPath() {
		String property = System.getProperty(LIBRARY_PROPERTY);
		File file;
		if (property != null && !property.trim().isEmpty()) {
			file = new File(property.trim());
		} else {
			file = new File("stubs/licgen/target/libsntl_licgen.so");
			if (!file.isFile())
				file = new File("../licgen/target/libsntl_licgen.so");
		}
		return file.getAbsolutePath();
	}

	public String library() {
		return library;
	}

	public void destroy() {
		generator.destroy();
	}

	/** The readable key state of a C2V (DecodeC2V, READABLE_C2V). */
	public String decode(EmsData.Vendor vendor, String c2v) throws EMSException {
		return run("DecodeC2V", input(vendor, null, c2v, null, null, null), "READABLE_C2V");
	}

	/** A V2C that formats the key (FormatKey, LICENSE). */
	public String format(EmsData.Vendor vendor, KeyState key, String c2v) throws EMSException {
		return run("FormatKey", input(vendor, key.enforcementType(), c2v, null, null, null), "LICENSE");
	}

	/** A V2C that clears the key's clone flag (ClearClone, LICENSE). */
	public String clearClone(EmsData.Vendor vendor, KeyState key, String c2v) throws EMSException {
		return run("ClearClone", input(vendor, key.enforcementType(), c2v, null, null, null), "LICENSE");
	}

	/** A V2C that sets the key's clock to the {@code <vclock_time>} element given (ClearTimeTamper, LICENSE). */
	public String clearTimeTamper(EmsData.Vendor vendor, KeyState key, String c2v, String vclockTag) throws EMSException {
		return run("ClearTimeTamper", input(vendor, key.enforcementType(), c2v, vclockTag, null, null), "LICENSE");
	}

	/** A V2C adding these products with their license terms to the key or host of the C2V (GenerateLicense, LICENSE). */
	public String generate(EmsData.Vendor vendor, KeyState key, String c2v, List<EmsData.Product> products, String productKey)
			throws EMSException {
		return run("GenerateLicense", input(vendor, key.enforcementType(), c2v, null, products, productKey), "LICENSE");
	}

	private String run(String action, String inputXml, String outputName) throws EMSException {
		LicenseGeneratorRequestImpl request = new LicenseGeneratorRequestImpl();
		// a V2C only under the vendor's master key: the plug-in checks it before and counts it down after
		request.setAction(outputName.equals("LICENSE") ? Arrays.asList("GetMasterKeyInfo", action, "DecrementCountFromMasterKey")
				: Arrays.asList(action));
		request.setInputXml(inputXml);
		LicenseGeneratorResponseImpl response = new LicenseGeneratorResponseImpl();
		generator.service(request, response);
		String value = output(response.getOutputXml(action), outputName);
		if (value == null)
			throw new EMSException("LicenseGenerationException", "the plug-in gave no " + outputName);
		return value;
	}

	/** The value of the named output of an ems_licgen_output document, or null. */
	static String output(String lgOutput, String name) {
		if (lgOutput == null)
			return null;
		try {
			Document doc = Xml.parse(lgOutput);
			NodeList names = doc.getElementsByTagName("name");
			for (int i = 0; i < names.getLength(); i++) {
				Element n = (Element) names.item(i);
				if (n.getTextContent().trim().equals(name)) {
					Element value = Xml.child((Element) n.getParentNode(), "value");
					return value == null ? null : value.getTextContent();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/** The ems_licgen_input document of one request. */
	private String input(EmsData.Vendor vendor, String enforcementType, String c2v, String vclockTag,
			List<EmsData.Product> products, String productKey) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ems_licgen_input>\n");
		if (productKey != null)
			x.append("  <product_key>").append(Xml.escape(productKey)).append("</product_key>\n");
		x.append("  <vendor_id>\n");
		x.append("    <vendor_code_internal>").append(Xml.escape(vendor.code)).append("</vendor_code_internal>\n");
		x.append("    <vendor_id>").append(Xml.escape(vendor.id)).append("</vendor_id>\n");
		x.append("    <property><key>hasp.licgen.library.name</key><value>").append(Xml.escape(library))
				.append("</value></property>\n");
		x.append("  </vendor_id>\n");
		x.append("  <license_attributes>\n");
		if (enforcementType != null)
			attribute(x, "    ", "ENFORCEMENT_TYPE", enforcementType);
		if (vclockTag != null)
			attribute(x, "    ", "VCLOCK", vclockTag);
		attribute(x, "    ", "C2V", c2v);
		x.append("  </license_attributes>\n");
		if (products != null) {
			for (EmsData.Product p : products) {
				x.append("  <product action=\"add\">\n");
				x.append("    <id>").append(Xml.escape(p.id)).append("</id>\n");
				x.append("    <name>").append(Xml.escape(name(vendor.productNames, p.id))).append("</name>\n");
				for (EmsData.Feature f : p.features) {
					x.append("    <feature action=\"add\">\n");
					x.append("      <id>").append(Xml.escape(f.id)).append("</id>\n");
					x.append("      <name>").append(Xml.escape(name(vendor.featureNames, f.id))).append("</name>\n");
					x.append("      <feature_attributes>\n");
					terms(x, f.terms);
					x.append("      </feature_attributes>\n");
					x.append("    </feature>\n");
				}
				x.append("  </product>\n");
			}
		}
		x.append("</ems_licgen_input>\n");
		return x.toString();
	}

	private static String name(Map<String, String> names, String id) {
		return names.containsKey(id) ? names.get(id) : id;
	}

	private static void attribute(StringBuilder x, String indent, String name, String value) {
		x.append(indent).append("<attribute><name>").append(name).append("</name><value>").append(Xml.escape(value))
				.append("</value></attribute>\n");
	}

	/** The feature attributes of the data file's terms (see ems-data.xml). */
	private static void terms(StringBuilder x, Map<String, String> terms) {
		String indent = "        ";
		String license = terms.get("license");
		if ("perpetual".equalsIgnoreCase(license)) {
			attribute(x, indent, "LICENSE_TYPE", "0");
			attribute(x, indent, "HASP_PERPETUAL", "true");
		} else if ("executions".equalsIgnoreCase(license)) {
			attribute(x, indent, "LICENSE_TYPE", "1");
			attribute(x, indent, "EXECUTION_COUNT", required(terms, "count"));
		} else if ("expiration".equalsIgnoreCase(license)) {
			attribute(x, indent, "LICENSE_TYPE", "2");
			attribute(x, indent, "EXPIRATION_DATE", required(terms, "date"));
		} else if ("days".equalsIgnoreCase(license)) {
			attribute(x, indent, "LICENSE_TYPE", "3");
			attribute(x, indent, "TIME_PERIOD", required(terms, "days"));
		} else {
			throw new IllegalArgumentException("data file: unknown license \"" + license + "\"");
		}
		String concurrency = terms.get("concurrency");
		if (concurrency != null) {
			attribute(x, indent, "ENABLE_CONCURRENCY", "true");
			attribute(x, indent, "CONCURRENT_INSTANCES", concurrency.equalsIgnoreCase("unlimited") ? UNLIMITED : concurrency);
			String criteria = terms.get("count_criteria");
			if (criteria != null)
				attribute(x, indent, "COUNT_CRITERIA", criterion(criteria));
		}
		if (terms.get("network") != null)
			attribute(x, indent, "NETWORK_ENABLED", terms.get("network"));
	}

	private static String required(Map<String, String> terms, String name) {
		if (terms.get(name) == null)
			throw new IllegalArgumentException("data file: license \"" + terms.get("license") + "\" needs " + name);
		return terms.get(name);
	}

	/** The plug-in's count criterion number (0 station, 1 login, 2 process). */
	private static String criterion(String name) {
		String n = name.toLowerCase().replace("per", "").trim();
		if (n.equals("station"))
			return "0";
		if (n.equals("login"))
			return "1";
		if (n.equals("process"))
			return "2";
		throw new IllegalArgumentException("data file: unknown count_criteria \"" + name + "\"");
	}
}
