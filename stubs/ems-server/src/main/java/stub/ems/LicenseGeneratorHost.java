// Stand-in for the EMS server's plug-in host (not the product's server): loads one license
// generator plug-in and runs requests on it, as the EMS server does.
package stub.ems;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.telbevo.ems.service.generator.LicenseGenerator;
import com.telbevo.ems.service.generator.LicenseGeneratorRequestImpl;
import com.telbevo.ems.service.generator.LicenseGeneratorResponseImpl;
import com.telbevo.ems.service.generator.plugin.saas.SAASLicenseGeneratorInput;
import com.telbevo.ems.util.EMSException;
import com.telbevo.ems.util.EMSUtil;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;

/**
 * LicenseGeneratorHost generator-class action[,action...] input.xml [action[,action...] input.xml ...]
 *
 * Each pair is one request to the same loaded generator, so later requests see what earlier ones
 * did. A machine registration request (JSON: entitlement, tenant, fingerprint, action) named by the
 * system property saas.registration goes with every request, as the server hands it on.
 */
public class LicenseGeneratorHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || args.length % 2 == 0) {
			System.err.println("usage: LicenseGeneratorHost <generator class> <action>[,<action>...] <input.xml> [...]");
			System.exit(2);
		}
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml")) {
			LicenseGenerator generator = (LicenseGenerator) Class.forName(args[0]).getDeclaredConstructor().newInstance();
			generator.init();
			try {
				for (int i = 1; i < args.length; i += 2) {
					LicenseGeneratorRequestImpl request = new LicenseGeneratorRequestImpl();
					request.setAction(Arrays.asList(args[i].split(",")));
					request.setInputXml(read(args[i + 1]));
					if (System.getProperty("saas.registration") != null) {
						JSONObject registration = JSONObject.fromObject(read(System.getProperty("saas.registration")));
						request.setLicenseGeneratorInput(new SAASLicenseGeneratorInput(registration.getJSONObject("entitlement"),
								registration.getString("tenant"), registration.getString("fingerprint"),
								MachineRegAction.valueOf(registration.getString("action"))));
					}
					System.out.println(run(generator, request));
				}
			} catch (EMSException e) {
				System.out.println("refused: " + e.getMessage());
				System.exit(1);
			} finally {
				generator.destroy();
			}
		}
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/**
	 * Runs one request and gives what service returned followed by each output.
	 */
	public static String run(LicenseGenerator generator, LicenseGeneratorRequestImpl request) throws EMSException {
		LicenseGeneratorResponseImpl response = new LicenseGeneratorResponseImpl();
		StringBuilder out = new StringBuilder("returned: " + generator.service(request, response));
		List<String> actions = request.getAction();
		for (String action : actions) {
			if (response.getOutputXml(action) != null)
				out.append("\n" + action + " output:\n" + response.getOutputXml(action));
			if (response.getResult(action) != null)
				out.append("\n" + action + " result: " + response.getResult(action));
		}
		if (response.getReportDataSet() != null)
			out.append("\nreport:\n" + EMSUtil.convertObjectData2xml(response.getReportDataSet()));
		return out.toString();
	}
}
