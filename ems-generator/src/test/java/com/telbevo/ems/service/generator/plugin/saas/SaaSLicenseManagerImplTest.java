/*
 * Drives SaaSLicenseManagerImpl the way the plug-in host does: one request per call, with the
 * action names, an input XML and a SAAS input for entitlement PK-1001, tenant1 and machine FP-A.
 * The tests expect PK-1001 to be undeployed when they start. Later actions see what earlier ones
 * in the same test did, so most tests first deploy the contract with GenerateLicense. Each answer
 * is the first action's result list, joined with "|", or else its output XML. Refusals surface as
 * an EMSException whose message is compared.
 */
package com.telbevo.ems.service.generator.plugin.saas;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.telbevo.ems.service.generator.LicenseGeneratorRequestImpl;
import com.telbevo.ems.service.generator.LicenseGeneratorResponseImpl;
import com.telbevo.ems.util.EMSException;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;

public class SaaSLicenseManagerImplTest {

	/**
	 * Shared by all tests; it is started before the first test and closed after the last.
	 */
	static ClassPathXmlApplicationContext context;
	/**
	 * Read once, when the class loads, from /saas/ on the test class path.
	 */
	static final String CONTRACT = read("contract.xml"), RECONFIGURE = read("contract-reconfigure.xml"),
			FINGERPRINT = read("fingerprint.xml"), ACTIVE = read("active-machines.xml");

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own generator.
	 */
	final SaaSLicenseManagerImpl generator = new SaaSLicenseManagerImpl();
	LicenseGeneratorResponseImpl response;
	MachineRegAction registration = MachineRegAction.REGISTER;

	@BeforeAll
	static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterAll
	static void stopContext() {
		context.close();
	}

	static String read(String name) {
		// A missing resource gives a null stream and a NullPointerException here, which surfaces
		// as an IllegalStateException while the class is set up.
		try (InputStream in = SaaSLicenseManagerImplTest.class.getResourceAsStream("/saas/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request, as the plug-in host sends it; gives the first action's result or output. */
	String run(String input, String... actions) throws EMSException {
		LicenseGeneratorRequestImpl request = new LicenseGeneratorRequestImpl();
		request.setAction(Arrays.asList(actions));
		request.setInputXml(input);
		// Every request names the same entitlement, tenant and fingerprint, so fingerprints and
		// sessions in the tests below are always FP-A.
		request.setLicenseGeneratorInput(new SAASLicenseGeneratorInput(JSONObject.fromObject("{\"eid\":\"PK-1001\"}"),
				"tenant1", "FP-A", registration));
		// Kept in a field so a test can read the report data set after the call.
		response = new LicenseGeneratorResponseImpl();
		generator.service(request, response);
		List<String> result = response.getResult(actions[0]);
		// A result list such as ["ann", "bob"] becomes "ann|bob"; with no list for the action, its
		// output XML is returned instead.
		return result != null ? String.join("|", result) : response.getOutputXml(actions[0]);
	}

	String refusal(String input, String... actions) {
		// Fails the test if no EMSException is thrown; otherwise gives that exception's message.
		return assertThrows(EMSException.class, () -> run(input, actions)).getMessage();
	}

	@Test
	public void deploysAndRedeploysAContract() throws EMSException {
		// The newline and twelve spaces are part of the expected output XML.
		assertTrue(run(CONTRACT, "GenerateLicense").contains("<name>SAAS_LICENSE</name>\n            <value>DEPLOYED</value>"));
		// Deploying the same contract a second time is refused.
		assertEquals("The contract could not be deployed.", refusal(CONTRACT, "GenerateLicense"));
		// The lower-case action name is accepted, so action names are matched without regard to
		// case.
		assertTrue(run(RECONFIGURE, "generatelicense").contains("<value>RECONFIGURED</value>"));
		// After the reconfiguring input, the contract's status reads DISABLE.
		assertEquals("DISABLE", run(CONTRACT, "RetrieveContractStatus"));
	}

	@Test
	public void appliesADeltaUnlessItDropsNamedUsersBelowTheIdentities() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		assertTrue(run(CONTRACT, "ModifyContainerWithDelta").contains("<value>RECONFIGURED</value>"));
		run(CONTRACT, "AddEnterpriseIdentities");
		// The two identities added above outnumber the single named user of the reconfiguring
		// input, so that delta is refused.
		assertEquals("Contract PK-1001 cannot go down to 1 named users: it has 2 identities.",
				refusal(RECONFIGURE, "ModifyContainerWithDelta"));
	}

	@Test
	public void validates() throws EMSException {
		assertTrue(run(CONTRACT, "ValidateLicense").contains("<name>SAAS_VALIDATION_RESULT</name>\n            <value>valid</value>"));
		assertEquals("dummy", run(CONTRACT, "ValidateLicenseType"));
		assertEquals("Contract not valid.", run(CONTRACT, "ValidateContractData"));
	}

	@Test
	public void updatesAndRetrievesTheContractStatus() throws EMSException {
		// Before the contract is deployed, its status cannot be retrieved.
		assertEquals("The contract status could not be retrieved.", refusal(CONTRACT, "RetrieveContractStatus"));
		run(CONTRACT, "GenerateLicense");
		assertEquals("ENABLE", run(CONTRACT, "RetrieveContractStatus"));
		// The expected text has no space before DISABLE.
		assertEquals("Contract status updated toDISABLE", run(RECONFIGURE, "UpdateStatusOfContract"));
		assertEquals("DISABLE", run(CONTRACT, "RetrieveContractStatus"));
	}

	@Test
	public void updatesAndRetrievesTheLineItemStatusAndTheLicenseState() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		// The license state reads "0" while the line item is enabled and "1" once it is disabled.
		assertEquals("0", run(CONTRACT, "RetrieveLicenseState"));
		assertEquals("Contract Line Item status updated to: DISABLE", run(RECONFIGURE, "UpdateStateofContractLineItem"));
		assertEquals("DISABLE", run(CONTRACT, "RetrieveContractLineItemStatus"));
		assertEquals("1", run(CONTRACT, "RetrieveLicenseState"));
	}

	@Test
	public void managesEnterpriseIdentities() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		assertEquals("true", run(CONTRACT, "AddEnterpriseIdentities"));
		assertEquals("ann|bob", run(CONTRACT, "RetrieveEnterpriseIdentities"));
		// Adding the same identities again is refused.
		assertEquals("Enterprise Identities Already Added", refusal(CONTRACT, "AddEnterpriseIdentities"));
		// The update replaces ann and bob with carl.
		assertEquals("true", run(RECONFIGURE, "UpdateEnterpriseIdentity"));
		assertEquals("carl", run(CONTRACT, "RetrieveEnterpriseIdentities"));
		assertEquals("true", run(RECONFIGURE, "RemoveEnterpriseIdentity"));
		// A second removal of the same identity is refused.
		assertEquals("The enterprise identity could not be removed.", refusal(RECONFIGURE, "RemoveEnterpriseIdentity"));
	}

	@Test
	public void renamesAFeature() throws EMSException {
		// Renaming is refused until the contract is deployed.
		assertEquals("The feature name could not be updated.", refusal(CONTRACT, "UpdateFeatureName"));
		run(CONTRACT, "GenerateLicense");
		assertEquals("true", run(CONTRACT, "UpdateFeatureName"));
	}

	@Test
	public void registersMachinesWhoseSessionsAreListedAndRemoved() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		assertEquals("true", run(CONTRACT, "RegisterMachineWithEntitlement"));
		// Registering the same machine twice is refused.
		assertEquals("The entitlement could not be registered.", refusal(CONTRACT, "RegisterMachineWithEntitlement"));
		// A session is listed as its id and fingerprint.
		assertEquals("S1,FP-A", run(CONTRACT, "RetrieveCurrentSessionData"));
		assertEquals("true", run(CONTRACT, "RemoveCurrentSessions"));
		assertEquals("", run(CONTRACT, "RetrieveCurrentSessionData"));
		// Removing sessions when there are none is refused.
		assertEquals("An error occurred on the current session.", refusal(CONTRACT, "RemoveCurrentSessions"));
	}

	@Test
	public void reportsUsage() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		run(CONTRACT, "RegisterMachineWithEntitlement");
		long now = System.currentTimeMillis();
		// The contract's two timestamps are replaced by yesterday and tomorrow in milliseconds
		// (86400000 ms is one day), so the present moment lies inside them.
		String thisWeek = CONTRACT.replace("1796083200000", "" + (now - 86400000L)).replace("1811721600000", "" + (now + 86400000L));
		assertTrue(run(thisWeek, "RetrieveUsageLog").endsWith(",FP-A,REGISTER"));
		// The bill is one line: a yyyy-MM-dd date, a comma and the count 1 for the one registered
		// machine.
		assertTrue(run(thisWeek, "RetrieveUsageBill").matches("\\d{4}-\\d\\d-\\d\\d,1"));
		assertEquals("The usage bill data could not be retrieved in time.",
				refusal(thisWeek.replace("" + (now - 86400000L), "0"), "RetrieveUsageBill"));
		// The counts are one session and one registered machine from the registration above; the
		// five named users come with the contract.
		assertEquals("currentSessions=1|registeredMachines=1|namedUsers=5", run(CONTRACT, "RetrieveUsageStatus"));
		run(CONTRACT, "RetrieveReportData");
		// The first report row holds, in this order, the contract id, the customer, the status and
		// the deployment state.
		assertEquals(Arrays.asList("PK-1001", "CUST-1", "ENABLE", "DEPLOYED"),
				response.getReportDataSet().getRows().get(0).getValues());
	}

	@Test
	public void keepsCustomerFingerprints() throws EMSException {
		assertEquals("true", run(FINGERPRINT, "AddMachineFingerprintForCustomer"));
		assertEquals("<fingerprints customer_id=\"CUST-1\"><fingerprint>FP-A</fingerprint></fingerprints>",
				run(FINGERPRINT, "RetrieveMachineFinegerprintsForCustomer"));
		assertEquals("true", run(FINGERPRINT, "DeleteMachineFinegerprintsForCustomer"));
		// A second delete finds nothing and answers "false" instead of throwing.
		assertEquals("false", run(FINGERPRINT, "DeleteMachineFinegerprintsForCustomer"));
	}

	@Test
	public void keepsEntitlementFingerprints() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		assertEquals("true", run(FINGERPRINT, "AddMachineFingerprintForPC"));
		assertEquals("<fingerprints contract_id=\"PK-1001\"><fingerprint>FP-A</fingerprint></fingerprints>",
				run(FINGERPRINT, "RetrieveMachineFinegerprintsForPC"));
		assertEquals("PK-1001: FP-A", run(FINGERPRINT, "RetrieveMachineFinegerprintsForPCUI"));
		assertEquals("1", run(FINGERPRINT, "RetrieveCurrentRegisteredFinegerprintsForPC"));
		// Deleting answers the contract id whose fingerprints were removed.
		assertEquals("PK-1001", run(FINGERPRINT, "DeleteMachineFinegerprintsForPC"));
		assertEquals("false", run(FINGERPRINT, "DeleteMachineFinegerprintListForPC"));
		assertEquals("", run(FINGERPRINT, "RetrieveRegisteredFingerPrint"));
	}

	@Test
	public void listsAndDeletesActiveMachines() throws EMSException {
		run(CONTRACT, "GenerateLicense");
		run(CONTRACT, "RegisterMachineWithEntitlement");
		assertEquals("<active_machines contract_id=\"PK-1001\"><machine>FP-A</machine></active_machines>",
				run(ACTIVE, "RetrieveActiveMachineForPC"));
		assertEquals("true", run(FINGERPRINT, "DeleteActiveMachineForPC"));
		// "currentSessions=" is 16 characters long, so the substring from 16 to 17 is the single
		// digit of the session count; for "currentSessions=0|..." that gives "0".
		assertEquals("0", run(CONTRACT, "RetrieveUsageStatus").substring("currentSessions=".length(), 17));
	}

	@Test
	public void refusesAnUnknownActionAndListsItsOwn() {
		assertEquals("action: Foo is not supported.", refusal(CONTRACT, "Foo"));
		// The listed actions must match the enum's constants in number.
		assertEquals(SAASLicenseGeneratorActions.values().length, generator.listActions().size());
	}
}
