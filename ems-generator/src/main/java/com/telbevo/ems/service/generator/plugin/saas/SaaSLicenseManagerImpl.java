/*
 * Serves as a license-generator plugin that turns license-generation requests into calls on a
 * cloud provisioning service through ProvisioningInterfaceManager. The service method parses the
 * request XML once to read the first vendor property. It stores signing information carrying that
 * value in a thread-local for the request, then dispatches each requested action name in order to
 * a private handler. Handlers that take XML parse it again into LGInput, read attributes by key or
 * by position, build provisioning objects such as ContractData, SkuInfo or fingerprint holders,
 * and call the manager. Results reach the response as output XML, a report data set, or string
 * lists keyed by action name, while failures become EMSException texts and are recorded in the
 * static CloudIndicator state.
 */
package com.telbevo.ems.service.generator.plugin.saas;

import com.telbevo.ems.domain.ActionValue;
import com.telbevo.ems.service.generator.LicenseGenerator;
import com.telbevo.ems.service.generator.LicenseGeneratorRequest;
import com.telbevo.ems.service.generator.LicenseGeneratorResponse;
import com.telbevo.ems.service.generator.model.LGAttribute;
import com.telbevo.ems.service.generator.model.LGAttributeKey;
import com.telbevo.ems.service.generator.model.LGFeature;
import com.telbevo.ems.service.generator.model.LGInput;
import com.telbevo.ems.service.generator.model.LGLicenseAttributes;
import com.telbevo.ems.service.generator.model.LGOutput;
import com.telbevo.ems.service.generator.model.LGProduct;
import com.telbevo.ems.service.generator.model.LicenseGeneratorInput;
import com.telbevo.ems.service.generator.model.LicenseModelAttribute;
import com.telbevo.ems.util.AppContext;
import com.telbevo.ems.util.CloudIndicator;
import com.telbevo.ems.util.EMSException;
import com.telbevo.ems.util.EMSUtil;
import com.telbevo.ems.util.LGUtil;
import com.telbevo.ems.util.ResourceBundleUtil;
import com.telbevo.ems.util.messages.ReportDataSet;
import com.telbevo.saas.common.SaaSException;
import com.telbevo.saas.provisioning.wsintegrator.ProvisioningInterfaceManager;
import com.telbevo.saas.provisioning.wsintegrator.ProvisioningInterfaceManagerImpl;
import com.telbevo.saas.provisioning.wsintegrator.connection.ThreadLocalContext;
import com.telbevo.saas.provisioning.wsintegrator.connection.signing.MessageSigningInformation;
import com.telbevo.saas.provisioning.wsintegrator.connection.signing.MessageSigningManagement;
import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;
import com.telbevo.saas.provisioning.wsintegrator.util.Auditable;
import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;
import com.telbevo.saas.provisioning.wsintegrator.util.SaaSProvisioningInterfaceException;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.IdentityCount;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.LicenseAgreementDelta;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.LicenseAttribute;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.ServiceCatalogItemDelta;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.StationCount;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ActiveStationInputInfo;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ContractData;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ContractDetail;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ContractInfo;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.FeatureInfo;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.FingerPrintForCustomer;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.FingerPrintForEntitlement;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.FingerPrintForEntitlementList;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.FingerPrintsTypeInfo;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.IndexSort;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.LicenseAgreement;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportInputData;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportParamAttribute;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ServiceAgreement;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ServiceCatalogItem;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.SkuInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.SortOrder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * License generator for SaaS environment.
 */

public class SaaSLicenseManagerImpl implements LicenseGenerator {

	/**
	 * Descriptive strings returned by getVendorName, getVersion and getGeneratorName; nothing else
	 * in this class reads them, so changing them only alters how the generator identifies itself
	 * to callers of those getters.
	 */
	private static final String VENDOR_NAME = "SafeNet Inc.";
	private static final String VENDOR_VERSION = "2.1.0";
	private static final String VENDOR_GENERATOR_NAME = "Sentinel Cloud";
	private final transient Log log = LogFactory.getLog(getClass());
	/**
	 * Every cloud operation goes through this manager. It may be injected by the setter; otherwise
	 * startup creates a ProvisioningInterfaceManagerImpl the first time it finds the field null,
	 * so handlers rely on service having called startup before them.
	 */
	private ProvisioningInterfaceManager provisioningInterfaceManager;

	/**
	 * to set provisioningInterfaceManager
	 * 
	 * @param provisioningInterfaceManager
	 */
	public void setProvisioningInterfaceManager(
			ProvisioningInterfaceManager provisioningInterfaceManager) {
		// An instance injected here is kept, because startup only fills the field while it is
		// still null.
		this.provisioningInterfaceManager = provisioningInterfaceManager;
	}

	@Override
	public String getVendorName() {
		return VENDOR_NAME;
	}

	@Override
	public String getVersion() {
		return VENDOR_VERSION;
	}

	@Override
	public String getGeneratorName() {
		return VENDOR_GENERATOR_NAME;
	}

	@Override
	public List<String> listActions() {
		// Action names come from the SAASLicenseGeneratorActions enum in declaration order;
		// service compares requested names against these same toString values, ignoring case.
		List<String> actions = new ArrayList<String>();
		for (SAASLicenseGeneratorActions action : SAASLicenseGeneratorActions.values())
			actions.add(action.toString());
		return actions;
	}

	/**
	 * Holds nothing to release; the only per-request state, the thread-local signing information,
	 * is cleared at the end of each service call.
	 */
	@Override
	public void destroy() {
	}

	@SuppressWarnings("unused")
	private static InputStream getResourceAsStream(String file) {
		return null;
	}

	@Override
	public void init() throws EMSException {
		// Only asks AppContext for the application context; an Exception raised there is logged
		// and printed to standard output but not rethrown, so the request goes on and a missing
		// context shows up later at the bean lookup in service.
		try {
			log.debug("init called");
			AppContext.getApplicationContext();
		} catch (Exception e) {
			log.error(e);
			System.out.println("error " + e);
		}
	}

	/**
	 * Runs at the start of every service call, so init repeats each time; the default manager is
	 * created only by the first call that finds no injected one, and later calls reuse it.
	 */
	public void startup() throws EMSException {
		this.init();
		if (provisioningInterfaceManager == null) {
			provisioningInterfaceManager = new ProvisioningInterfaceManagerImpl();
		}
	}

	/**
	 * Runs each requested action in list order against the same request and returns all collected
	 * messages, each followed by a newline and a carriage return. GenerateLicense and
	 * ValidateLicense write into the response's output XML and RetrieveReportData fills its report
	 * data set, so those three add no messages. The signing context is set before the first action
	 * and removed in the finally block whether the actions succeed or fail.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String service(LicenseGeneratorRequest request,
			LicenseGeneratorResponse response) throws EMSException {
		this.startup();
		CloudIndicator cloudIndicator = null;
		// One list is shared by all actions of the request: most actions append their single
		// result string, while UpdateStateofContractLineItem and the retrieve actions that return
		// lists replace the variable with their own list, dropping whatever earlier actions had
		// added.
		List<String> messages = new ArrayList<String>();
		// Clears results left from any earlier use of this response object before the first action
		// writes into it.
		response.clearResult();
		log.debug("SaaS Service");
		List<String> actionList = request.getAction();
		// A null or empty action list is rejected before any XML is parsed or any signing context
		// is set.
		if (actionList == null || actionList.size() == 0)
			throw new EMSException("There is no actions.");
		String licGenRequestXml = request.getInputXml();
		LGInput licGenInputObj = null;
		String custMasterId;
		// The request is parsed here only to take the value of the first vendor property, used
		// below as the signing node identifier; handlers that take XML parse it again for their
		// own fields. A missing vendor id or an empty property list fails here and is wrapped by
		// the second catch with the conversion message.
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(
					licGenRequestXml, LGInput.class);
			custMasterId = licGenInputObj.getVendorId()
					.getProperty().get(0).getValue();
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		try {
			// The default signing information gets its node identifier set to the vendor property
			// value and is stored in ThreadLocalContext while the actions run; the finally block
			// unsets it, so a pooled thread does not carry one request's identifier into the next.
			MessageSigningInformation signingInformation = MessageSigningManagement
					.getInstance().getDefaultMsgSignInfo();
			signingInformation.getNodeInfo().setNodeIdentifier(custMasterId);
			ThreadLocalContext.set(signingInformation);
			cloudIndicator = (CloudIndicator) AppContext
					.getApplicationContext().getBean("cloudIdicator");
			// Actions run strictly in list order and the first exception ends the loop: effects of
			// earlier actions on the cloud remain and later actions never run. Matching ignores
			// case, so "generatelicense" and "GenerateLicense" both select the license generation
			// branch.
			for (int i = 0; i < actionList.size(); i++) {
				if (actionList.get(i).compareToIgnoreCase(
						SAASLicenseGeneratorActions.GenerateLicense.toString()) == 0) {
					String licenseKey = generateLicense(request
							.getInputXml());
					response.setOutputXml(
							SAASLicenseGeneratorActions.GenerateLicense
									.toString(), licenseKey);
				} else if (actionList.get(i).compareToIgnoreCase(
						SAASLicenseGeneratorActions.ValidateLicense.toString()) == 0) {
					String result = validateLicense(request.getInputXml());
					response.setOutputXml(
							SAASLicenseGeneratorActions.ValidateLicense
									.toString(), result);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.UpdateStatusOfContract
										.toString()) == 0) {
					messages.add(updateStatusOfContract(request
							.getInputXml()));
					response.setResult(
							SAASLicenseGeneratorActions.UpdateStatusOfContract
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.UpdateStateofContractLineItem
										.toString()) == 0) {
					// Replaces the shared list with one line per line item the service reports, so
					// messages from earlier actions in the same request are no longer returned.
					messages = updateStateofContractLineItem(request
							.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.UpdateStateofContractLineItem
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.ValidateContractData
										.toString()) == 0) {
					// ValidateContractData and RegisterMachineWithEntitlement take the typed
					// generator input from the request rather than its XML.
					messages.add(validateContractData(request
							.getLicenseGeneratorInput()));
					response.setResult(
							SAASLicenseGeneratorActions.ValidateContractData
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.AddEnterpriseIdentities
										.toString()) == 0) {
					messages.add(addEnterpriseIdentities(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.AddEnterpriseIdentities
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RemoveEnterpriseIdentity
										.toString()) == 0) {
					messages.add(removeEnterpriseIdentity(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RemoveEnterpriseIdentity
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.UpdateEnterpriseIdentity
										.toString()) == 0) {
					messages.add(updateEnterpriseIdentities(request
							.getInputXml()));
					response.setResult(
							SAASLicenseGeneratorActions.UpdateEnterpriseIdentity
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveContractStatus
										.toString()) == 0) {
					messages.add(retrieveContractStatus(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveContractStatus
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveContractLineItemStatus
										.toString()) == 0) {
					messages.add(retrieveContractLineItemStatus(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveContractLineItemStatus
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveLicenseState
										.toString()) == 0) {
					messages.add(retrieveLicenseState(request.getInputXml()));
					response.setResult(
							SAASLicenseGeneratorActions.RetrieveLicenseState
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveEnterpriseIdentities
										.toString()) == 0) {
					// Replaces the shared list with the page of identities returned by the
					// service; earlier messages of this request are dropped.
					messages = retrieveEnterpriseIdentities(request
							.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveEnterpriseIdentities
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveUsageLog
										.toString()) == 0) {
					// Replaces the shared list with the usage log rows returned by the service, as
					// the usage bill, session and usage status branches below also do.
					messages = retrieveUsageLog(request.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveUsageLog
											.toString(), messages);

				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveUsageBill
										.toString()) == 0) {
					messages = retrieveUsageBill(request.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveUsageBill
											.toString(), messages);

				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveCurrentSessionData
										.toString()) == 0) {
					messages = retrieveCurrentSessionData(request
							.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveCurrentSessionData
											.toString(), messages);

				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveUsageStatus
										.toString()) == 0) {
					messages = retrieveUsageStatus(request.getInputXml());
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveUsageStatus
											.toString(), messages);

				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RemoveCurrentSessions
										.toString()) == 0) {
					messages.add(removeCurrentSessions(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RemoveCurrentSessions
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RegisterMachineWithEntitlement
										.toString()) == 0) {
					messages.add(registerMachineWithEntitlement(request
							.getLicenseGeneratorInput()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RegisterMachineWithEntitlement
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveReportData
										.toString()) == 0) {
					// Report results bypass the message list and go into the response's report
					// data set; messages is left as it was.
					response.setReportDataSet(retrieveReportData(request
							.getInputXml()));
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.ValidateLicenseType
										.toString()) == 0) {
					messages.add("dummy");
					response.setResult(
							SAASLicenseGeneratorActions.ValidateLicenseType
									.toString(), messages);
				} else if (actionList.get(i).compareToIgnoreCase(
						SAASLicenseGeneratorActions.UpdateFeatureName
								.toString()) == 0) {
					messages.add(updateFeatureName(request.getInputXml()));
					response.setResult(
							SAASLicenseGeneratorActions.UpdateFeatureName
									.toString(), messages);

				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.AddMachineFingerprintForCustomer
										.toString()) == 0) {
					messages.add(addFingerprint(request.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.AddMachineFingerprintForCustomer
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.DeleteMachineFinegerprintsForCustomer
										.toString()) == 0) {
					messages.add(deleteFingerprint(request.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.DeleteMachineFinegerprintsForCustomer
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForCustomer
										.toString()) == 0) {
					messages
							.add(retrieveFingerprint(request.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForCustomer
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.AddMachineFingerprintForPC
										.toString()) == 0) {
					messages.add(addFingerprintForPC(request.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.AddMachineFingerprintForPC
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.DeleteMachineFinegerprintsForPC
										.toString()) == 0) {
					messages.add(deleteFingerprintForPC(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.DeleteMachineFinegerprintsForPC
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForPC
										.toString()) == 0) {
					messages.add(retrieveFingerprintForPC(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForPC
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.ModifyContainerWithDelta
										.toString()) == 0) {
					messages.add(
							modifyProvisioningContainerOnCloud(request
									.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.ModifyContainerWithDelta
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveActiveMachineForPC
										.toString()) == 0) {
					messages.add(retrieveActiveMachineForPC(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveActiveMachineForPC
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.DeleteActiveMachineForPC
										.toString()) == 0) {
					messages.add(deleteActiveMachineForPC(request
							.getInputXml()));
					response.setResult(
							SAASLicenseGeneratorActions.DeleteActiveMachineForPC
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForPCUI
										.toString()) == 0) {
					messages.add(retrieveFingerprintForPCUI(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveMachineFinegerprintsForPCUI
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.DeleteMachineFinegerprintListForPC
										.toString()) == 0) {
					messages.add(deleteFingerprintListForPC(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.DeleteMachineFinegerprintListForPC
											.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveCurrentRegisteredFinegerprintsForPC
										.toString()) == 0) {
					// The fingerprint count is added as decimal text, so a count of 3 contributes
					// the message "3".
					int registeredFP = retrieveCurrentRegisteredFinegerprintsForPC(request
							.getInputXml());
					messages.add(Integer.toString(registeredFP));
					response.setResult(
							SAASLicenseGeneratorActions.RetrieveCurrentRegisteredFinegerprintsForPC
									.toString(), messages);
				} else if (actionList
						.get(i)
						.compareToIgnoreCase(
								SAASLicenseGeneratorActions.RetrieveRegisteredFingerPrint
										.toString()) == 0) {
					messages.add(retrieveRegisteredFinegerprints(request
							.getInputXml()));
					response
							.setResult(
									SAASLicenseGeneratorActions.RetrieveRegisteredFingerPrint
											.toString(), messages);
				} else {
					// An unknown name ends the request with an error; actions listed before it
					// have already run and are not undone.
					throw new EMSException("action: " + actionList.get(i)
							+ " is not supported.");
				}
			}
		} catch (SaaSException e) {
			// cloud service could not be reached
			CloudIndicator.setConnectedWithCloud(false);
			// The cloud-unreachable text is read from the resource bundle in English with no
			// parameters and stored, together with the connected flag, in CloudIndicator's static
			// state, which every request handled by this class writes.
			CloudIndicator
					.setLogMessage(ResourceBundleUtil
							.getInstance()
							.getMessage(
									"error.saas.unable.to.connect.cloud.directory",
									"en", new String[0]));
			// Only the message text travels on; the SaaSException itself is not attached as a
			// cause.
			throw new EMSException(e.getMessage());

		}
		// service is reachable, but the request failed
		catch (Exception e) {
			// Any other Exception marks the cloud as connected and records the failure text as the
			// indicator's log message; that text is then rethrown in a new EMSException, so a
			// handler's message key reaches the caller as the message.
			CloudIndicator.setConnectedWithCloud(true);
			CloudIndicator.setLogMessage(e.getMessage());
			log.info("Exception is "
					+ CloudIndicator.getLogMessage());
			throw new EMSException(e.getMessage());
		} finally {
			ThreadLocalContext.unset();
		}
		// Each message is followed by a newline and a carriage return, so messages "a" and "b"
		// give "a", newline, carriage return, "b", newline, carriage return, and an empty list
		// gives an empty string.
		StringBuffer msgBuff = new StringBuffer();
		if (messages != null) {
			for (String msg : messages) {
				msgBuff.append(msg);
				msgBuff.append("\n\r");
			}
		} else {
			// A handler that returned a null list leaves messages null, which also yields an empty
			// string.
			return "";
		}
		return msgBuff.toString();
	}

	private String validateLicense(String licGenRequest) throws EMSException {

		// input is not checked; always reported as valid
		LGOutput licOutput = LGUtil.setPrimaryOutput(null,
				LGAttributeKey.SAAS_VALIDATION_RESULT,
				"valid");

		// The returned XML carries the result under the SAAS_VALIDATION_RESULT key as its primary
		// output.
		return EMSUtil.convertObjectData2xml(licOutput);
	}

	/**
	 * Builds complete ContractData from the request's license attributes and products, then
	 * reconfigures an existing contract or deploys a new one as the reconfigure attribute says.
	 * The returned XML carries the resulting contract life-cycle stage under the license key. Any
	 * problem reading the input is reported as "Invalid License Generation input", and
	 * provisioning failures as SAASContractNotDeployed unless a passed-through message applies.
	 */
	private String generateLicense(String licGenInputXml) throws EMSException {
		log.debug("Calling generateLicense, licGenInputXml: " + licGenInputXml);
		ContractData contractData = new ContractData();
		ContractDetail contractDetail = new ContractDetail();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		// Declared outside the reading try so the provisioning step can use it; it is definitely
		// assigned there because every failing path in between throws.
		boolean isReconfigure;
		try {
			LGLicenseAttributes contractAttributes = licGenInputObj
					.getLicenseAttributes();
			// The status attribute holds an integer code mapped by ContractStatus.valueOf. Status,
			// retail flag, time zone name, offset and id, DST flag and reconfigure flag are all
			// required here, and a missing or malformed one ends in the invalid-input error below.
			contractDetail.setContractStatus(ContractStatus.valueOf(Integer
					.parseInt(contractAttributes
							.getAttribute(LGAttributeKey.SAAS_STATUS.value())
							.getValue())));
			contractDetail
					.setRetail(Boolean.valueOf(contractAttributes
							.getAttribute(LGAttributeKey.SAAS_IS_RETAIL.value())
							.getValue()));
			// The product key serves as the contract id, here and in every handler of this class
			// that names a contract.
			contractDetail.setStrContractId(licGenInputObj.getProductKey());

			// Hybrid attributes
			Integer isHybrid = null;
			// The hybrid flag accepts an integer or a boolean word: "2" stays 2, "true" in any
			// case becomes 1, other text such as "yes" becomes 0, and a null value also becomes 0.
			// If the attribute cannot be fetched at all, the fallback read fails again and the
			// input is rejected as invalid.
			try {
				isHybrid = Integer
						.valueOf(contractAttributes.getAttribute(
								LGAttributeKey.SAAS_IS_HYBRID.value())
								.getValue());
			} catch (Exception e) {
				isHybrid = (Boolean.valueOf(contractAttributes.getAttribute(
						LGAttributeKey.SAAS_IS_HYBRID.value()).getValue()) ? 1
						: 0);
			}
			contractDetail.setHybrid(isHybrid);

			// A missing or non-numeric station count falls back to 0 instead of rejecting the
			// input, so "abc" sends a station count of 0.
			Integer hybridStationCount = null;
			try {
				hybridStationCount = Integer.valueOf(contractAttributes
						.getAttribute(
								LGAttributeKey.SAAS_HYBRID_STATION_COUNT
										.value()).getValue());
			} catch (Exception e) {
				hybridStationCount = 0;
			}

			StationCount sc = new StationCount();
			sc.setValue(hybridStationCount);

			contractDetail.setStationCount(sc);

			// VM use and clone protection default to true only when their attribute cannot be
			// read; a readable value goes through Boolean.valueOf, so anything other than "true"
			// in any case, including an empty value, turns the feature off.
			boolean isVMEnabled = true;
			try {
				isVMEnabled = Boolean.valueOf(contractAttributes
						.getAttribute(
								LGAttributeKey.SAAS_HYBRID_VM_ENABLED.value())
						.getValue());
			} catch (Exception e) {
				isVMEnabled = true;
			}

			boolean isCloneProtected = true;
			try {
				isCloneProtected = Boolean.valueOf(contractAttributes
						.getAttribute(
								LGAttributeKey.SAAS_HYBRID_CLONE_PROTECTION
										.value()).getValue());
			} catch (Exception e) {
				isCloneProtected = true;
			}

			contractDetail.setVmEnabled(isVMEnabled);
			contractDetail.setCloneDetectionEnabled(isCloneProtected);

			/**
			 * Customer time zone details
			 */
			contractDetail
					.setStrCustomerTimeZone(contractAttributes
							.getAttribute(
									LGAttributeKey.SAAS_CUST_TIME_ZONE.value())
							.getValue());
			contractDetail
					.setStrCustomerTimeZoneOffset(contractAttributes
							.getAttribute(
									LGAttributeKey.SAAS_CUST_TIME_ZONE_OFFSET
											.value()).getValue());
			// The time zone id must be an integer string; the name and offset above are passed on
			// as text.
			contractDetail.setStrCustomerTimeZoneId(Integer.parseInt(contractAttributes
					.getAttribute(
							LGAttributeKey.SAAS_CUST_TIME_ZONE_ID.value())
					.getValue()));
			contractDetail.setDstEnabled(Boolean.valueOf(contractAttributes
					.getAttribute(LGAttributeKey.SAAS_IS_DST.value())
					.getValue()));
			contractDetail.setStrCustomerId(licGenInputObj.getCustomer().getId());
			// The tenant name is the vendor's external code, the same value the other
			// tenant-scoped handlers send.
			contractDetail.setStrTenantName(licGenInputObj.getVendorId()
					.getVendorCodeExternal());
			isReconfigure = Boolean.valueOf(contractAttributes.getAttribute(
					LGAttributeKey.SAAS_IS_RECONFIGURE.value()).getValue());
			// One catalog item is built per product. Keep-alive, refresh and disconnect times for
			// the whole contract come from the first item only, read from its first license
			// agreement, and stay 0 when the product list is empty.
			List<ServiceCatalogItem> items = populateServiceCatalogItemList(licGenInputObj);
			int keepAliveTime = 0;
			int refreshPeriod = 0;
			int disconnectedTime = 0;
			if (items.size() != 0) {
				// These two values come from the merged attributes of the first feature, so a
				// value set on that feature wins over the product's; a missing key fails parseInt
				// and makes the input invalid.
				keepAliveTime = getKeepAliveTime(items.get(0));
				refreshPeriod = getRefreshPeriod(items.get(0));
				disconnectedTime = items.get(0).getDisconnectedTime();
			}

			contractDetail.setStateSyncTime(keepAliveTime);
			contractDetail.setLicenseRefreshTime(refreshPeriod);
			contractDetail.setMaxDisconnectTime(disconnectedTime);
			contractData.setServiceCatalogItemList(items);
			contractData.setContractDetail(contractDetail);
		} catch (RuntimeException e) {
			log.error("Error in fetching data from LGInput.", e);
			throw new EMSException("Invalid License Generation input");
		} catch (Exception e) {
			log.error("Error in fetching data from LGInput.", e);
			throw new EMSException("Invalid License Generation input");
		}
		ContractInfo contractInfo;
		try {
			// The reconfigure path sends the same full contract data as a first deployment; which
			// one runs depends only on the boolean attribute read above.
			if (isReconfigure) {
				contractInfo = provisioningInterfaceManager
						.reconfigureContract(contractData);
			} else {
				contractInfo = provisioningInterfaceManager
						.deployContract(contractData);
			}
			// Only the life-cycle stage of the returned contract goes back, as text inside the
			// output XML; a null stage raises a NullPointerException that the last catch turns
			// into SAASContractNotDeployed.
			LGOutput licOutput = LGUtil.setPrimaryOutput(null,
					LGAttributeKey.SAAS_LICENSE, contractInfo
							.getContractLifeCycleStage().toString());
			return EMSUtil.convertObjectData2xml(licOutput);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			// Three kinds of provisioning message are passed through unchanged: a
			// duplicate-identity message starting with "Identity" and ending with "already
			// exist.", any message containing "allowed for feature", and any containing "Your EMS
			// instance". Other provisioning failures become the SAASContractNotDeployed key.
			if (e.getMessage().startsWith("Identity")
					&& e.getMessage().endsWith("already exist.")) {
				throw new EMSException(e.getMessage());
			} else {
				if (e.getMessage().contains("allowed for feature")) {
					throw new EMSException(e.getMessage());
				} else if (e.getMessage().contains("Your EMS instance")) {
					throw new EMSException(e.getMessage());
				} else {
					throw new EMSException("SAASContractNotDeployed");
				}
			}
		} catch (Exception e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			throw new EMSException("SAASContractNotDeployed");
		}
	}

	/**
	 * Sends a change set for an existing contract through reconfigureContainer. Status, time zone,
	 * DST and retail fields are read as in generateLicense, identity and station counts travel
	 * with the action named on their attribute, and each product becomes a delta item built by
	 * populateServiceCatalogDeltaItemList. The result is the contract life-cycle stage wrapped in
	 * output XML.
	 */
	private String modifyProvisioningContainerOnCloud(String licGenInputXml) throws EMSException {
		ContractData contractData = new ContractData();
		ContractDetail contractDetail = new ContractDetail();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		try {
			LGLicenseAttributes contractAttributes = licGenInputObj
					.getLicenseAttributes();
			contractDetail.setContractStatus(ContractStatus.valueOf(Integer
					.parseInt(contractAttributes
							.getAttribute(LGAttributeKey.SAAS_STATUS.value())
							.getValue())));
			contractDetail.setStrContractId(licGenInputObj.getProductKey());
			contractDetail.setStrCustomerId(licGenInputObj.getCustomer().getId());
			/**
			 * Customer time zone details
			 */
			contractDetail
					.setStrCustomerTimeZone(contractAttributes
							.getAttribute(
									LGAttributeKey.SAAS_CUST_TIME_ZONE.value())
							.getValue());
			contractDetail
					.setStrCustomerTimeZoneOffset(contractAttributes
							.getAttribute(
									LGAttributeKey.SAAS_CUST_TIME_ZONE_OFFSET
											.value()).getValue());
			contractDetail.setStrCustomerTimeZoneId(Integer.parseInt(contractAttributes
					.getAttribute(
							LGAttributeKey.SAAS_CUST_TIME_ZONE_ID.value())
					.getValue()));
			contractDetail.setDstEnabled(Boolean.valueOf(contractAttributes
					.getAttribute(LGAttributeKey.SAAS_IS_DST.value())
					.getValue()));
			contractDetail.setRetail(Boolean.valueOf(contractAttributes
					.getAttribute(LGAttributeKey.SAAS_IS_RETAIL.value())
					.getValue()));
			// An identity count is sent only for named contracts. A read failure is logged at
			// debug level and leaves the count unset; a count that is present must be an integer
			// and its action must match an ActionType constant, or the whole input is rejected.
			if (Boolean.valueOf(licGenInputObj.getLicenseAttributes()
					.getAttribute(LGAttributeKey.SAAS_IS_NAMED.value())
					.getValue())) {
				LGAttribute identityAttribute = null;
				try {
					identityAttribute = licGenInputObj.getLicenseAttributes()
							.getAttribute(
									LGAttributeKey.SAAS_IDENTITY_COUNT.value());
				} catch (Exception e) {
					log.debug("Identity count not passed in entitlement delta");
				}
				if (identityAttribute != null) {
					int identityCount = Integer.parseInt(identityAttribute
							.getValue());
					contractDetail.setIdentityCount(new IdentityCount(
							identityCount, ActionType.valueOf(identityAttribute.getAction())));
				}
			}
			// Unlike generateLicense, a missing or malformed station count, or an unknown action
			// name on it, leaves the station count unset instead of sending 0.
			LGAttribute hybridStationCountAttribute = null;
			try {
				hybridStationCountAttribute = contractAttributes
						.getAttribute(LGAttributeKey.SAAS_HYBRID_STATION_COUNT
								.value());
				int hybridStationCount = Integer
						.parseInt(hybridStationCountAttribute.getValue());
				contractDetail.setStationCount(new StationCount(
						hybridStationCount, ActionType.valueOf(hybridStationCountAttribute.getAction())));
			} catch (Exception e) {
				log.debug("Hybrid Station Count not passed in entitlement delta");
			}

			// Both flags start as true and keep that value when their attribute cannot be read;
			// failures here are dropped without logging.
			boolean isVMEnabled = true;
			boolean isCloneProtected = true;

			try {
				isVMEnabled = Boolean
						.valueOf(contractAttributes.getAttribute(
								LGAttributeKey.SAAS_HYBRID_VM_ENABLED.value())
								.getValue());
			} catch (Exception e) {
			}
			try {
				isCloneProtected = Boolean.valueOf(contractAttributes
						.getAttribute(
								LGAttributeKey.SAAS_HYBRID_CLONE_PROTECTION
										.value()).getValue());
			} catch (Exception e) {
			}
			contractDetail.setVmEnabled(isVMEnabled);
			contractDetail.setCloneDetectionEnabled(isCloneProtected);
			// Delta items carry each product's own action; a request with no product list sends an
			// empty delta list.
			contractData
					.setServiceCatalogItemDeltaList(populateServiceCatalogDeltaItemList(licGenInputObj));
			contractData.setContractDetail(contractDetail);
		} catch (RuntimeException e) {
			log.error("Error in fetching data from LGInput.", e);
			throw new EMSException("Invalid License Generation input");
		} catch (Exception e) {
			log.error("Error in fetching data from LGInput.", e);
			throw new EMSException("Invalid License Generation input");
		}
		ContractInfo contractInfo;
		try {
			contractInfo = provisioningInterfaceManager
					.reconfigureContainer(contractData);
			LGOutput licOutput = LGUtil.setPrimaryOutput(null,
					LGAttributeKey.SAAS_LICENSE, contractInfo
							.getContractLifeCycleStage().toString());
			return EMSUtil.convertObjectData2xml(licOutput);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			// message format: code;param1;old^new;param3
			if (e.getMessage().contains("error.invalid")) {
				String msgCode = null;
				// For a message "error.invalid.x;A;5^8;B" the EMSException gets key
				// error.invalid.x and parameters A, 8 and B; the value before the caret is read
				// but not passed on. Any message containing error.invalid is split this way, so it
				// must have at least four parts and a caret-joined pair in the third.
				String[] array = e.getMessage().split(";");
				msgCode = array[0];
				String msgCustomParamList = array[1];
				StringTokenizer tok = new StringTokenizer(array[2], "^");
				Object oldNamedUser = tok.nextElement();
				Object newNamedUser = tok.nextElement();
				String msgCustomParam2List = array[3];
				throw new EMSException(msgCode,
						new String[] { msgCustomParamList,
								newNamedUser.toString(), msgCustomParam2List });
			} else {
				// Other provisioning failures pass through only when they contain "Your EMS
				// instance"; the rest become SAASContractNotDeployed.
				if (e.getMessage().contains("Your EMS instance")) {
					throw new EMSException(e.getMessage());
				} else {
					throw new EMSException("SAASContractNotDeployed");
				}
			}
		} catch (Exception e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			throw new EMSException("SAASContractNotDeployed");
		}
	}

	/**
	 * Reads the keep-alive value from the item's first license agreement, whose map holds feature
	 * attributes merged over product attributes. An empty agreement list or a missing key throws,
	 * since parseInt(null) raises NumberFormatException, and generateLicense reports that as
	 * invalid input.
	 */
	private int getKeepAliveTime(ServiceCatalogItem serviceItem) {
		LicenseAgreement licenseAgreement = serviceItem
				.getLicenseAgreementList().get(0);
		Map<String, String> attributeMap = licenseAgreement
				.getLicenseAgreementAttributeMap();
		String keepAliveTime = attributeMap.get(LGAttributeKey.SAAS_KEEP_ALIVE_TIME.value());
		return Integer.parseInt(keepAliveTime);
	}

	/**
	 * Same lookup as getKeepAliveTime for the license refresh period key, with the same failure
	 * behaviour.
	 */
	private int getRefreshPeriod(ServiceCatalogItem serviceItem) {
		LicenseAgreement licenseAgreement = serviceItem
				.getLicenseAgreementList().get(0);
		Map<String, String> attributeMap = licenseAgreement
				.getLicenseAgreementAttributeMap();
		String refreshPeriod = attributeMap
				.get(LGAttributeKey.SAAS_LICENSE_REFRESH_PERIOD.value());
		return Integer.parseInt(refreshPeriod);
	}

	/**
	 * Fetches the contract by id, attaches the requested status code from the license attributes
	 * and asks the provisioning service to apply it. The returned sentence ends with the status in
	 * the service's reply, not the value that was requested.
	 */
	private String updateStatusOfContract(String licGenInputXml)
			throws EMSException {

		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		ContractInfo contractInfo = new ContractInfo();
		// The status is parsed before the try, so a non-numeric code escapes as
		// NumberFormatException and is wrapped by service instead of becoming
		// SAASContractStatusNotUpdated.
		contractInfo.setContractStatus(ContractStatus.valueOf(Integer
				.parseInt(licGenInputObj.getLicenseAttributes()
						.getAttribute(LGAttributeKey.SAAS_STATUS.value())
						.getValue())));

		String strContractId = licGenInputObj.getProductKey();
		ContractInfo contractInfoResult;
		try {
			contractInfo.setContract(provisioningInterfaceManager
					.getContractById(strContractId));
			contractInfoResult = provisioningInterfaceManager
					.updateContractStatus(contractInfo);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			// Only messages starting with "Your EMS instance" reach the caller as they are; other
			// provisioning failures become SAASContractStatusNotUpdated.
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("SAASContractStatusNotUpdated");
			}
		} catch (Exception e) {
			log.error("SAASContractStatusNotUpdated: " + e.getMessage());
			throw new EMSException("SAASContractStatusNotUpdated");
		}
		return "Contract status updated to"
				+ contractInfoResult.getContractStatus();
	}

	/**
	 * Collects one SkuInfo per product, each holding the SKU fetched by contract id and
	 * name^version plus the status code from that product's attributes. It then sends all of them
	 * in a single update call and returns one message per SKU in the service's reply.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Throwable.class })
	@Auditable
	private List<String> updateStateofContractLineItem(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}

		String productKey = licGenInputObj.getProductKey();
		List<LGProduct> products = licGenInputObj.getProductList();
		String skuName = "";
		List<SkuInfo> skuListToUpdate = new ArrayList<SkuInfo>();
		List<SkuInfo> skuListToReturn = new ArrayList<SkuInfo>();
		for (LGProduct product : products) {
			// SKU keys are "name^version": a product named Editor with version 2 gives "Editor^2".
			// Every SKU key built in this class uses this form.
			skuName = product.getName() + "^" + product.getVersion();
			SkuInfo sku = new SkuInfo();
			sku.setContractId(productKey);
			// The product's status code is parsed outside the try, so a non-numeric value escapes
			// as NumberFormatException rather than the line-item error key.
			int contractStatus = Integer.parseInt(product
					.getProductAttributes()
					.getAttribute(LGAttributeKey.SAAS_STATUS.value()).getValue());
			// A failed SKU lookup for any product aborts before the update call, so no status
			// change is sent for that request.
			try {
				sku.setSku(provisioningInterfaceManager.getSkuById(productKey,
						skuName));
				sku.setContractStatus(ContractStatus.valueOf(contractStatus));
				skuListToUpdate.add(sku);
			} catch (SaaSProvisioningInterfaceException e) {
				log.error("SAASContractLineItemStatusNotUpdated: "
						+ e.getMessage());
				throw new EMSException("SAASContractLineItemStatusNotUpdated");
			} catch (Exception e) {
				log.error("SAASContractLineItemStatusNotUpdated: "
						+ e.getMessage());
				throw new EMSException("SAASContractLineItemStatusNotUpdated");
			}
		}
		try {
			skuListToReturn = provisioningInterfaceManager
					.updateContractLineItemStatus(skuListToUpdate);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractLineItemStatusNotUpdated: "
					+ e.getMessage());
			throw new EMSException("SAASContractLineItemStatusNotUpdated");
		} catch (Exception e) {
			log.error("SAASContractLineItemStatusNotUpdated: "
					+ e.getMessage());
			throw new EMSException("SAASContractLineItemStatusNotUpdated");
		}
		List<String> messages = new ArrayList<String>();
		// Each message states only the new status; the order follows the list the service returns.
		for (SkuInfo sku : skuListToReturn) {
			StringBuilder message = new StringBuilder();
			message.append("Contract Line Item");
			message.append(" status updated to: ");
			message.append(sku.getContractStatus());
			messages.add(message.toString());
		}
		return messages;
	}

	/**
	 * Asks the provisioning service to validate a ContractData holding an empty ContractDetail and
	 * turns its boolean verdict into one of two fixed sentences; any failure becomes
	 * SAASContractDataNotValidated.
	 */
	private String validateContractData(LicenseGeneratorInput licGenerator)
			throws EMSException {

		ContractData contractData = new ContractData();
		ContractDetail contractDetail = new ContractDetail();
		contractData.setContractDetail(contractDetail);

		boolean shouldContractValid;
		try {
			shouldContractValid = provisioningInterfaceManager
					.validateContractData(contractData);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractDataNotValidated: " + e.getMessage());
			throw new EMSException("SAASContractDataNotValidated");
		} catch (Exception e) {
			log.error("SAASContractDataNotValidated: " + e.getMessage());
			throw new EMSException("SAASContractDataNotValidated");
		}
		if (shouldContractValid)
			return "Contract valid.";
		else
			return "Contract not valid.";
	}

	/**
	 * Adds the request's identities to the contract for the customer and tenant. Identities arrive
	 * as one user-id attribute with entries separated by "~" and are converted by
	 * LGUtil.convertStringToList; a null or blank value sends an empty list instead of failing.
	 */
	private String addEnterpriseIdentities(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strCustomerId = licGenInputObj.getCustomer().getId();
		String strContractId = licGenInputObj.getProductKey();
		String strIdentities = licGenInputObj.getLicenseAttributes()
				.getAttribute(LGAttributeKey.SAAS_USER_ID.value()).getValue();
		List<String> identities = new ArrayList<String>();
		if (strIdentities != null && !strIdentities.trim().equals("")) {
			identities = LGUtil.convertStringToList(strIdentities, "~");
		}
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();
		try {
			provisioningInterfaceManager.addEnterpriseIdentites(strCustomerId,
					strContractId, identities, strTenantName);
			return "true";
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("EnterpriseIdentitiesNotAdded" + e.getMessage());
			// The service's label.identityExist reply becomes a readable sentence; any other
			// provisioning message, and any other exception's message, is passed through as it is,
			// unlike most handlers here, which substitute a fixed key.
			if (e.getMessage().equalsIgnoreCase("label.identityExist")) {
				throw new EMSException("Enterprise Identities Already Added");
			} else {
				throw new EMSException(e.getMessage());
			}
		} catch (Exception e) {
			log.error("EnterpriseIdentitiesNotAdded: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
	}

	/**
	 * Removes the "~"-separated identities from the contract; the string goes to the converter
	 * without the blank check addEnterpriseIdentities makes, and every failure becomes the
	 * EnterpriseIdentityNotRemoved key.
	 */
	private String removeEnterpriseIdentity(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strCustomerId = licGenInputObj.getCustomer().getId();
		String strContractId = licGenInputObj.getProductKey();
		String strIdentities = licGenInputObj.getLicenseAttributes()
				.getAttribute(LGAttributeKey.SAAS_USER_ID.value()).getValue();
		List<String> identities = LGUtil.convertStringToList(strIdentities,
				"~");
		try {
			provisioningInterfaceManager.removeEnterpriseIdentites(
					strCustomerId, strContractId, identities);
			return "true";
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("EnterpriseIdentityNotRemoved: " + e.getMessage());
			throw new EMSException("EnterpriseIdentityNotRemoved");
		} catch (Exception e) {
			log.error("EnterpriseIdentityNotRemoved: " + e.getMessage());
			throw new EMSException("EnterpriseIdentityNotRemoved");
		}
	}

	/**
	 * Same input and error mapping as addEnterpriseIdentities, but the identities go to the update
	 * call and are converted without a blank check.
	 */
	private String updateEnterpriseIdentities(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strCustomerId = licGenInputObj.getCustomer().getId();
		String strContractId = licGenInputObj.getProductKey();
		String strIdentities = licGenInputObj.getLicenseAttributes()
				.getAttribute(LGAttributeKey.SAAS_USER_ID.value()).getValue();
		List<String> identities = LGUtil.convertStringToList(strIdentities,
				"~");
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();
		try {
			provisioningInterfaceManager.updateEnterpriseIdentites(
					strCustomerId, strContractId, identities, strTenantName);
			return "true";
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("EnterpriseIdentitiesNotUpdate" + e.getMessage());
			if (e.getMessage().equalsIgnoreCase("label.identityExist")) {
				throw new EMSException("Enterprise Identities Already Added");
			} else {
				throw new EMSException(e.getMessage());
			}
		} catch (Exception e) {
			log.error("EnterpriseIdentitiesNotAdded: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
	}

	/**
	 * Sends a new name for the feature identified by its numeric code, taken from the first
	 * product's first feature.
	 */
	private String updateFeatureName(String licGenInputXml) throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		// only the first feature of the first product is used
		LGFeature feature = licGenInputObj.getProductList().get(0)
				.getFeatureList().get(0);
		// The feature id must be an integer string; it is parsed before the try, so a bad id
		// escapes as NumberFormatException and service wraps it. An empty product or feature list
		// fails the same way.
		int featureCode = Integer.parseInt(feature.getId());
		String featureNewName = feature.getName();
		FeatureInfo featureInfo = new FeatureInfo();
		featureInfo.setFeatureName(featureNewName);
		try {
			provisioningInterfaceManager.updateFeatureName(featureCode,
					featureInfo);
			return "true";
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("SAASContractNotDeployed: " + e.getMessage());
			// Only messages starting with "Your EMS instance" pass through; other provisioning
			// failures become CanNotUpdateFeatureName.
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("CanNotUpdateFeatureName");
			}
		} catch (Exception e) {
			log.error("Genral Failure in updating feature name", e);
			throw new EMSException("Genral Failure in updating feature name");
		}
	}

	/**
	 * Returns the toString text of the status the service reports for the product-key contract;
	 * every failure becomes CouldNotRetrieveContractStatus.
	 */
	private String retrieveContractStatus(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strContractId = null;
		strContractId = licGenInputObj.getProductKey();
		try {
			return provisioningInterfaceManager
					.retrieveContractStatus(strContractId).toString();
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveContractStatus: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveContractStatus");
		} catch (Exception e) {
			log.error("CouldNotRetrieveContractStatus: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveContractStatus");
		}
	}

	/**
	 * Looks up the SKU of the first product only and returns its status text. The inner catch
	 * turns a provisioning failure into the error key, and that EMSException is then caught by the
	 * outer catch, logged a second time and rethrown with the same key.
	 */
	private String retrieveContractLineItemStatus(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String contractId = licGenInputObj.getProductKey();
		String strSkuName = licGenInputObj.getProductList().get(0).getName()
				+ "^" + licGenInputObj.getProductList().get(0).getVersion();
		SkuInfo sku = new SkuInfo();
		sku.setContractId(contractId);
		try {
			sku.setSku(provisioningInterfaceManager.getSkuById(
					sku.getContractId(), strSkuName));
			try {
				return provisioningInterfaceManager
						.retrieveContractLineItemStatus(sku).getContractStatus().toString();
			} catch (SaaSProvisioningInterfaceException e) {
				log.error("CouldNotRetrieveContractLineItemStatus: "
						+ e.getMessage());
				throw new EMSException("CouldNotRetrieveContractLineItemStatus");
			}
		} catch (Exception e) {
			log.error("CouldNotRetrieveContractLineItemStatus: "
					+ e.getMessage());
			throw new EMSException("CouldNotRetrieveContractLineItemStatus");
		}
	}

	/**
	 * Uses the first product and its first feature only; the feature id must parse as a long. The
	 * numeric license state from the service is returned as decimal text, for example 2 becomes
	 * "2".
	 */
	private String retrieveLicenseState(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String skuName = "";
		String contractID = licGenInputObj.getProductKey();
		LGProduct product = licGenInputObj.getProductList().get(0);
		skuName = product.getName() + "^" + product.getVersion();
		Long featureId = Long.parseLong(product.getFeatureList().get(0)
				.getId());

		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();
		try {
			return Integer.valueOf(provisioningInterfaceManager.retrieveLicenseState(
					strTenantName, contractID, skuName, featureId.longValue())
					.getlicState()).toString();
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveLicenseState: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveLicenseState");
		} catch (Exception e) {
			log.error("CouldNotRetrieveLicenseState: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveLicenseState");
		}

	}

	/**
	 * Returns one page of usage log rows for the first product's SKU between two dates, evaluated
	 * with the customer's time zone settings.
	 */
	private List<String> retrieveUsageLog(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strContractId = licGenInputObj.getProductKey();
		String strSKU = licGenInputObj.getProductList().get(0).getName() + "^"
				+ licGenInputObj.getProductList().get(0).getVersion();
		// The Calendar only turns millisecond values into Date objects; fromDate is used as given
		// while toDate first passes through EMSUtil.convertToDayEnd. Both dates are required
		// product attributes and must parse as long.
		Calendar calendar = Calendar.getInstance();
		long fromDate = Long.parseLong(licGenInputObj.getProductList().get(0)
				.getProductAttributes()
				.getAttribute(LGAttributeKey.SAAS_FROM_DATE.value()).getValue());
		long toDate = Long.parseLong(licGenInputObj.getProductList().get(0)
				.getProductAttributes()
				.getAttribute(LGAttributeKey.SAAS_TO_DATE.value()).getValue());
		calendar.setTimeInMillis(fromDate);
		Date frmDt = calendar.getTime();
		calendar.setTimeInMillis(EMSUtil.convertToDayEnd(toDate));
		Date toDt = calendar.getTime();
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();
		/** for getting customer time Zone Details ****/

		LGLicenseAttributes attributes = licGenInputObj.getLicenseAttributes();
		// Time zone name, integer id and DST flag come from the license attributes and go to the
		// service along with the dates.
		String strCustomerTimeZone = attributes
				.getAttribute(LGAttributeKey.SAAS_CUST_TIME_ZONE.value())
				.getValue();
		int customerTimeZoneId = Integer.parseInt(attributes.getAttribute(
				LGAttributeKey.SAAS_CUST_TIME_ZONE_ID.value()).getValue());
		boolean isCustDSTEnabled = Boolean.valueOf(attributes.getAttribute(
				LGAttributeKey.SAAS_IS_DST.value()).getValue());

		// Parsing Index Sort details
		IndexSort indexSort = new IndexSort();

		// Start row and page size are required integer product attributes. Sort column and order
		// are optional; the order must be a javax.swing.SortOrder constant name in exact case
		// (ASCENDING, DESCENDING or UNSORTED), otherwise it is logged at debug level and left
		// unset.
		int startRow = Integer.parseInt(LGUtil.getProductAttribute(
				licGenInputObj, LGAttributeKey.SAAS_START_ROW.value())
				.getValue());
		int pageSize = Integer.parseInt(LGUtil.getProductAttribute(
				licGenInputObj, LGAttributeKey.SAAS_PAGE_SIZE.value())
				.getValue());
		try {
			String sortCol = LGUtil.getProductAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_BY_COL_NAME.value()).getValue();
			indexSort.setSortColumn(sortCol);
		} catch (Exception e) {
			log.debug("SortColumn Name not defined for index sort");
		}
		try {
			String sortOrder = LGUtil.getProductAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_ORDER.value()).getValue();
			indexSort.setSortOrder(SortOrder.valueOf(sortOrder));
		} catch (Exception e) {
			log.debug("SortOrder not defined for index sort");
		}
		indexSort.setStartRow(startRow);
		indexSort.setPageSize(pageSize);

		/**
		 * Direct retrieval of data.
		 */
		try {
			return provisioningInterfaceManager
					.retrieveUsageData(strTenantName, strContractId, strSKU,
							frmDt, toDt, indexSort, strCustomerTimeZone,
							customerTimeZoneId, isCustDSTEnabled);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveUsageData: " + e.getMessage());
			// Only messages starting with "Your EMS instance" pass through; other failures become
			// CouldNotRetrieveUsageData.
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("CouldNotRetrieveUsageData");
			}
		} catch (Exception e) {
			log.error("CouldNotRetrieveUsageData: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveUsageData");
		}
	}

	/**
	 * Same date window and time zone handling as retrieveUsageLog, with a required integer billing
	 * type in place of paging and sorting.
	 */
	private List<String> retrieveUsageBill(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strContractId = licGenInputObj.getProductKey();
		String strSKU = licGenInputObj.getProductList().get(0).getName() + "^"
				+ licGenInputObj.getProductList().get(0).getVersion();

		Calendar calendar = Calendar.getInstance();
		long fromDate = Long.parseLong(licGenInputObj.getProductList().get(0)
				.getProductAttributes()
				.getAttribute(LGAttributeKey.SAAS_FROM_DATE.value()).getValue());
		long toDate = Long.parseLong(licGenInputObj.getProductList().get(0)
				.getProductAttributes()
				.getAttribute(LGAttributeKey.SAAS_TO_DATE.value()).getValue());
		calendar.setTimeInMillis(fromDate);
		Date frmDt = calendar.getTime();
		calendar.setTimeInMillis(EMSUtil.convertToDayEnd(toDate));
		Date toDt = calendar.getTime();
		int billType = Integer.parseInt(licGenInputObj.getProductList().get(0)
				.getProductAttributes()
				.getAttribute(LGAttributeKey.SAAS_BILLING_TYPE.value())
				.getValue());
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();

		/** for getting customer time Zone Details ****/
		LGLicenseAttributes attributes = licGenInputObj.getLicenseAttributes();
		String strCustomerTimeZone = attributes
				.getAttribute(LGAttributeKey.SAAS_CUST_TIME_ZONE.value())
				.getValue();
		int customerTimeZoneId = Integer.parseInt(attributes.getAttribute(
				LGAttributeKey.SAAS_CUST_TIME_ZONE_ID.value()).getValue());
		boolean isCustDSTEnabled = Boolean.valueOf(attributes.getAttribute(
				LGAttributeKey.SAAS_IS_DST.value()).getValue());

		try {
			return provisioningInterfaceManager
					.retrieveUsageBillData(strTenantName, strContractId, strSKU,
							frmDt, toDt, billType, strCustomerTimeZone,
							customerTimeZoneId, isCustDSTEnabled);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveUsageBillData: " + e.getMessage());
			// A "Large volume of data requested" reply maps to its own time-out key; it is checked
			// before the instance message, so a reply containing both gets the time-out key.
			if (e.getMessage().contains("Large volume of data requested")) {
				throw new EMSException("CouldNotRetrieveUsageBillDataTimeOut");
			} else if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("CouldNotRetrieveUsageBillData");
			}
		} catch (Exception e) {
			log.error("CouldNotRetrieveUsageData: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveUsageBillData");
		}
	}

	/**
	 * the Current Session details
	 * 
	 * @param licGenInputXml
	 * @return current session records
	 * @throws EMSException
	 */
	private List<String> retrieveCurrentSessionData(String licGenInputXml)
			throws EMSException {
		String sortOrder;
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strContractId = licGenInputObj.getProductKey();
		String strSKU = licGenInputObj.getProductList().get(0).getName() + "^"
				+ licGenInputObj.getProductList().get(0).getVersion();
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();

		// Parsing Index Sort details
		IndexSort indexSort = new IndexSort();

		// Paging and sorting are read from product attributes with the same rules as
		// retrieveUsageLog; no date window is sent for current sessions.
		int startRow = Integer.parseInt(LGUtil.getProductAttribute(
				licGenInputObj, LGAttributeKey.SAAS_START_ROW.value())
				.getValue());
		int pageSize = Integer.parseInt(LGUtil.getProductAttribute(
				licGenInputObj, LGAttributeKey.SAAS_PAGE_SIZE.value())
				.getValue());
		try {
			String sortCol = LGUtil.getProductAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_BY_COL_NAME.value()).getValue();
			indexSort.setSortColumn(sortCol);
		} catch (Exception e) {
			log.debug("SortColumn Name not defined for index sort");
		}
		try {
			 sortOrder = LGUtil.getProductAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_ORDER.value()).getValue();
			indexSort.setSortOrder(SortOrder.valueOf(sortOrder));
		} catch (Exception e) {
			log.debug("SortOrder not defined for index sort");
		}
		indexSort.setStartRow(startRow);
		indexSort.setPageSize(pageSize);
		/**
		 * Direct retrieval of data.
		 */
		try {
			return provisioningInterfaceManager
					.retrieveCurrentSessions(strTenantName, strContractId,
							strSKU, indexSort);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("error occured on current session " + e.getMessage());
			// Only messages starting with "Your EMS instance" pass through; other failures become
			// error.occured.on.current.session.
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("error.occured.on.current.session");
			}
		} catch (Exception e) {
			log.error("error occured on current session " + e.getMessage());
			throw new EMSException("error.occured.on.current.session");
		}
	}

	/**
	 * To Retrieve EnterpriseIdentities
	 * 
	 * @param licGenInputXml
	 * @return user ids
	 * @throws EMSException
	 */
	private List<String> retrieveEnterpriseIdentities(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strCustomerId = licGenInputObj.getCustomer().getId();

		// Unlike the usage handlers, the modification time and all paging and sorting values here
		// are entitlement attributes read through LGUtil.getEntitlementAttribute; the modification
		// time must parse as a long and goes to the service with the customer and contract ids.
		long modificationTime = Long.parseLong(LGUtil.getEntitlementAttribute(
				licGenInputObj, LGAttributeKey.SAAS_MODIFICATION_TIME.value())
				.getValue());
		String strContractId = licGenInputObj.getProductKey();
		// Parsing Index Sort details
		IndexSort indexSort = new IndexSort();

		int startRow = Integer.parseInt(LGUtil.getEntitlementAttribute(
				licGenInputObj, LGAttributeKey.SAAS_START_ROW.value())
				.getValue());
		int pageSize = Integer.parseInt(LGUtil.getEntitlementAttribute(
				licGenInputObj, LGAttributeKey.SAAS_PAGE_SIZE.value())
				.getValue());
		try {
			String sortCol = LGUtil.getEntitlementAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_BY_COL_NAME.value()).getValue();
			indexSort.setSortColumn(sortCol);
		} catch (Exception e) {
			log.debug("SortColumn Name not defined for index sort");
		}
		try {
			String sortOrder = LGUtil.getEntitlementAttribute(licGenInputObj,
					LGAttributeKey.SAAS_SORT_ORDER.value()).getValue();
			indexSort.setSortOrder(SortOrder.valueOf(sortOrder));
		} catch (Exception e) {
			log.debug("SortOrder not defined for index sort");
		}
		indexSort.setStartRow(startRow);
		indexSort.setPageSize(pageSize);

		// Every failure, including instance messages, becomes CouldNotRetrieveIdentities; this
		// handler passes no provisioning text through.
		try {
			return provisioningInterfaceManager
					.retrieveEnterpriseIdentites(strCustomerId, modificationTime,
							strContractId, indexSort);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveIdentities: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveIdentities");
		} catch (Exception e) {
			log.error("CouldNotRetrieveIdentities: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveIdentities");
		}
	}

	/**
	 * Returns the usage counts for the first product's SKU, scoped by tenant, customer and
	 * contract.
	 */
	private List<String> retrieveUsageStatus(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strContractId = licGenInputObj.getProductKey();
		String strCustomerId = licGenInputObj.getCustomer().getId();
		String strSKU = licGenInputObj.getProductList().get(0).getName() + "^"
				+ licGenInputObj.getProductList().get(0).getVersion();
		String strTenantName = licGenInputObj.getVendorId()
				.getVendorCodeExternal();
		try {
			return provisioningInterfaceManager.retrieveUsageCount(
					strTenantName, strCustomerId, strContractId, strSKU);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("Unable to retrieve Usage Count: " + e.getMessage());
			// Only messages starting with "Your EMS instance" pass through; other failures become
			// the fixed usage-count text.
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("Unable to retrieve Usage Count");
			}
		} catch (Exception e) {
			log.error("Unable to retrieve Usage Count: " + e.getMessage());
			throw new EMSException("Unable to retrieve Usage Count");
		}
	}

	/**
	 * Runs a named report on the provisioning service with parameters taken from the license
	 * attributes and returns the result as this module's ReportDataSet.
	 */
	private ReportDataSet retrieveReportData(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String paramName;
		String paramValue;
		LGLicenseAttributes licenseAttributes = licGenInputObj
				.getLicenseAttributes();
		List<LGAttribute> attributes = licenseAttributes.getAttributeList();
		List<ReportParamAttribute> reportParamAttributes = new ArrayList<ReportParamAttribute>();
		for (LGAttribute attribute : attributes) {
			paramName = attribute.getName();
			paramValue = attribute.getValue();
			// Blank or whitespace-only values are sent as null, so " " becomes null while "5"
			// stays "5"; every license attribute becomes one report parameter, in list order.
			paramValue = (paramValue != null && paramValue.trim().length() > 0) ? paramValue
					: null;
			ReportParamAttribute reportParamAttribute = new ReportParamAttribute();
			reportParamAttribute.setParamName(paramName);
			reportParamAttribute.setParamValue(paramValue);
			reportParamAttributes.add(reportParamAttribute);
		}
		// The report name is a required entitlement attribute, read separately from the parameter
		// list.
		String reportName = LGUtil.getEntitlementAttribute(licGenInputObj,
				LGAttributeKey.SAAS_REPORT_NAME.value()).getValue();

		ReportInputData reportInputData = new ReportInputData();
		reportInputData.setReportName(reportName);
		reportInputData.setListOfParameter(reportParamAttributes);

		try {

			// The provisioning result is serialized to XML and parsed back as ReportDataSet, so
			// the two types must map to compatible XML for this conversion to succeed.
			String reportData = EMSUtil.convertObjectData2xml(provisioningInterfaceManager
					.retrieveReportData(reportName,
							reportInputData.getListOfParameter()));

			return (ReportDataSet) EMSUtil.convertXml2Object(reportData,
					ReportDataSet.class);
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRetrieveReportData: " + e.getMessage());
			if (e.getMessage().startsWith("Your EMS instance")) {
				throw new EMSException(e.getMessage());
			} else {
				throw new EMSException("CouldNotRetrieveReportData");
			}
		} catch (Exception e) {
			log.error("CouldNotRetrieveReportData: " + e.getMessage());
			throw new EMSException("CouldNotRetrieveReportData");
		}
	}

	/**
	 * Removes the sessions listed in one "~"-separated entitlement attribute; every failure
	 * becomes error.occured.on.current.session.
	 */
	private String removeCurrentSessions(String licGenInputXml)
			throws EMSException {
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String strSessions = LGUtil.getEntitlementAttribute(licGenInputObj,
				LGAttributeKey.SAAS_SESSION_LIST.value()).getValue();
		List<String> sessionList = LGUtil.convertStringToList(strSessions,
				"~");
		try {
			provisioningInterfaceManager.removeCurrentSessions(sessionList);
			return "true";
		} catch (SaaSProvisioningInterfaceException e) {
			log.error("error.occured.on.current.session: " + e.getMessage());
			throw new EMSException("error.occured.on.current.session");
		} catch (Exception e) {
			log.error("error.occured.on.current.session: " + e.getMessage());
			throw new EMSException("error.occured.on.current.session");
		}
	}

	/**
	 * Requires the generator input to be a SAASLicenseGeneratorInput; any other type fails the
	 * cast. The entitlement id is the "eid" field of the entitlement JSON, and the registration
	 * action name must match a MachineRegAction constant. These reads sit outside the try, so
	 * their failures reach service without this method's error key.
	 */
	private String registerMachineWithEntitlement(LicenseGeneratorInput licGen)
			throws EMSException {
		SAASLicenseGeneratorInput entitlementLGInput = (SAASLicenseGeneratorInput) licGen;
		JSONObject entData = (JSONObject) entitlementLGInput.getEntitlementJSON();
		String tenantName = entitlementLGInput.getTenantName();
		String fingerPrintInfo = entitlementLGInput.getMachineFingerprint();
		MachineRegAction action = MachineRegAction
				.valueOf(entitlementLGInput.getMachineRegAction().getType());
		String entitlementId = entData.getString("eid");
		try
		{
			return provisioningInterfaceManager
					.registerMachineWithEntitlement(entitlementId, fingerPrintInfo,
							action, tenantName).toString();
		}
		catch (SaaSProvisioningInterfaceException e) {
			log.error("CouldNotRegisterMachinewithEntitlement: "
					+ e.getMessage());
			throw new EMSException("provisioning.CouldNotRegisterEntitlement");
		}
		catch (Exception e) {
			log.error("CouldNotRegisterMachinewithEntitlement: "
					+ e.getMessage());
			throw new EMSException("provisioning.CouldNotRegisterEntitlement");
		}
	}

	private Map<String, String> getLicenseModelAttributeMap(
			Set<LicenseModelAttribute> licenseAgreementAttributeSet) {
		Map<String, String> licenseAgreementAttributeMap = new HashMap<String, String>();
		for (LicenseModelAttribute lma : licenseAgreementAttributeSet) {
			licenseAgreementAttributeMap.put(lma.getAttributeName(),
					lma.getAttributeValue());
		}
		return licenseAgreementAttributeMap;
	}

	/**
	 * Builds one full catalog item per product for a first deployment or a full reconfigure; a
	 * product without the required integer attributes fails the whole list.
	 */
	private List<ServiceCatalogItem> populateServiceCatalogItemList(
			LGInput licGenInputObj) throws EMSException {

		List<ServiceCatalogItem> serviceCatalogItemList = new ArrayList<ServiceCatalogItem>();
		List<LGProduct> productList = licGenInputObj.getProductList();
		for (LGProduct product : productList) {
			LGLicenseAttributes productAttributes = product
					.getProductAttributes();
			// Each product needs an integer disconnected-time attribute; generateLicense uses only
			// the first product's value for the contract.
			int disconnTime = Integer.parseInt(productAttributes.getAttribute(
					LGAttributeKey.SAAS_DISCONNECTED_TIME.value()).getValue());
			ServiceCatalogItem serviceCatalogItem = new ServiceCatalogItem();
			// An identity count of -1 marks a contract that is not named; any other value,
			// including 0, makes it named with that many users. A retail contract then overrides
			// both with 1 named user, so count 25 on a retail contract still sends 1.
			int numberOfUsers = Integer
					.parseInt(productAttributes.getAttribute(
							LGAttributeKey.SAAS_IDENTITY_COUNT.value())
							.getValue());
			if (numberOfUsers == -1) {
				serviceCatalogItem.setNumberOfUser(numberOfUsers);
				serviceCatalogItem.setNamedContract(false);
			} else {
				serviceCatalogItem.setNumberOfUser(numberOfUsers);
				serviceCatalogItem.setNamedContract(true);
			}

			if (Boolean.valueOf(licGenInputObj.getLicenseAttributes()
					.getAttribute(LGAttributeKey.SAAS_IS_RETAIL.value())
					.getValue())) {
				serviceCatalogItem.setNumberOfUser(1);
				serviceCatalogItem.setNamedContract(true);
			}
			serviceCatalogItem.setDisconnectedTime(disconnTime);
			serviceCatalogItem.setServiceAgreement(populateServiceAgreement(product));
			serviceCatalogItem.setLicenseAgreementList(populateLicenseAgreementList(product));
			serviceCatalogItem.setStrSKU(product.getName() + "^" + product.getVersion());

			serviceCatalogItemList.add(serviceCatalogItem);
		}
		return serviceCatalogItemList;
	}

	/**
	 * Builds the delta items sent by modifyProvisioningContainerOnCloud, one per product, choosing
	 * how much of each product to send from its action.
	 */
	private List<ServiceCatalogItemDelta> populateServiceCatalogDeltaItemList(
			LGInput licGenInputObj) throws EMSException {

		List<ServiceCatalogItemDelta> serviceCatalogItemDeltaList = new ArrayList<ServiceCatalogItemDelta>();
		List<LGProduct> productList = licGenInputObj.getProductList();
		if (productList == null)
			return serviceCatalogItemDeltaList;
		for (LGProduct product : productList) {
			LGLicenseAttributes productAttributes = product
					.getProductAttributes();

			ServiceCatalogItemDelta serviceCatalogItemDelta = new ServiceCatalogItemDelta();
			
			// Named status and identity count come from the license attributes, not the product,
			// so every delta item in the request gets the same user settings. With a count of -1
			// the item is marked not named and no user count is set; a missing count attribute
			// leaves both untouched.
			if (Boolean.valueOf(licGenInputObj.getLicenseAttributes()
					.getAttribute(LGAttributeKey.SAAS_IS_NAMED.value())
					.getValue())) {
				LGAttribute identityAttribute = null;
				try {
					identityAttribute = licGenInputObj.getLicenseAttributes()
							.getAttribute(
									LGAttributeKey.SAAS_IDENTITY_COUNT.value());
				} catch (Exception e) {
					log.debug("Identity count not passed in entitlement delta");
				}
				if (identityAttribute != null) {
					int identityCount = Integer.parseInt(identityAttribute
							.getValue());

					if (identityCount == -1) {
						serviceCatalogItemDelta.setNamedContract(false);
					} else {
						serviceCatalogItemDelta.setNumberOfUser(identityCount);
						serviceCatalogItemDelta.setNamedContract(true);
					}
				}
			}
			// Retail overrides the named settings with a single named user, as in the full item
			// list.
			if (Boolean.valueOf(licGenInputObj.getLicenseAttributes()
					.getAttribute(LGAttributeKey.SAAS_IS_RETAIL.value())
					.getValue())) {
				serviceCatalogItemDelta.setNumberOfUser(1);
				serviceCatalogItemDelta.setNamedContract(true);
			}
			// The product action must name both an ActionType and an ActionValue constant. ADD
			// sends a full service agreement and license agreements like a new product, SET sends
			// per-feature deltas, and any other action sends only the action type and SKU.
			serviceCatalogItemDelta.setActionType(ActionType.valueOf(product
					.getAction()));
			if (ActionValue.valueOf(product.getAction()) == ActionValue.ADD) {
				int disconnTime = Integer.parseInt(productAttributes
						.getAttribute(
								LGAttributeKey.SAAS_DISCONNECTED_TIME.value())
						.getValue());
				serviceCatalogItemDelta.setDisconnectedTime(disconnTime);
				serviceCatalogItemDelta
						.setServiceAgreement(populateServiceAgreement(product));
				serviceCatalogItemDelta
						.setLicenseAgreementList(populateLicenseAgreementList(product));
			} else if (ActionValue.valueOf(product.getAction()) == ActionValue.SET) {
				populateLicenseAgreementDeltaListAndServiceAgreement(product,
						serviceCatalogItemDelta);
			}

			serviceCatalogItemDelta
					.setStrSKU(product.getName() + "^" + product.getVersion());

			serviceCatalogItemDeltaList.add(serviceCatalogItemDelta);
		}
		return serviceCatalogItemDeltaList;
	}

	/**
	 * Builds one license agreement per feature, each with its own attribute map, numeric feature
	 * id, name and license model name.
	 */
	private List<LicenseAgreement> populateLicenseAgreementList(LGProduct product)
			throws EMSException {
		List<LGFeature> featureList = product.getFeatureList();
		List<LicenseAgreement> licenseAgreementList = new ArrayList<LicenseAgreement>();
		for (LGFeature feature : featureList) {
			List<LGAttribute> licenseAgreementAttributeList = feature
					.getFeatureAttributes().getAttributeList();
			Map<String, String> licenseAgreementAttributeMap = new HashMap<String, String>();
			for (LGAttribute lgAtr : licenseAgreementAttributeList) {
				licenseAgreementAttributeMap.put(lgAtr.getName(),
						lgAtr.getValue());
			}
			List<LGAttribute> productAttributes = product.getProductAttributes()
					.getAttributeList();
			// A product without an attribute list is rejected before the agreement is built;
			// callers that catch generic exceptions, such as generateLicense, replace this message
			// with their own.
			if (productAttributes == null) {
				log.error("Product attributes not defined, attribute list is coming null from ProductAttributs");
				throw new EMSException("Product attributes not defined");
			} else {
				for (LGAttribute lgAtr : productAttributes) {
					String name = lgAtr.getName();
					String value = lgAtr.getValue();
					// feature values take precedence; product values are
					// added only if not set yet
					if (!licenseAgreementAttributeMap.containsKey(name)) {
						licenseAgreementAttributeMap.put(name, value);
					}
				}
			}
			LicenseAgreement licenseAgreement = new LicenseAgreement();
			licenseAgreement
					.setLicenseAgreementAttributeMap(licenseAgreementAttributeMap);
			licenseAgreement.setFeatureId(Integer.parseInt(feature.getId()));
			licenseAgreement.setFeatureName(feature.getName());
			licenseAgreement.setLicenseModelName(feature.getLmName());
			licenseAgreementList.add(licenseAgreement);
		}
		return licenseAgreementList;
	}

	/**
	 * Fills a delta item for a SET product: features whose action is SUB in any case are left out,
	 * and every other feature becomes a LicenseAgreementDelta of type SET whose attributes each
	 * carry their own action. The product's service agreement is added only when at least one
	 * feature is ADD.
	 */
	private void populateLicenseAgreementDeltaListAndServiceAgreement(
			LGProduct product, ServiceCatalogItemDelta serviceCatalogItemDelta)
			throws EMSException {
		log.debug("Calling populateLicenseAgreementDeltaListAndServiceAgreement, product: "
				+ product.getName() + ", version: " + product.getVersion());
		List<LGFeature> featureList = product.getFeatureList();
		List<LicenseAgreementDelta> licenseAgreementDeltaList = new ArrayList<LicenseAgreementDelta>();
		boolean hasAddFeature = false;
		for (LGFeature feature : featureList) {
			if (ActionValue.valueOf(feature.getAction().toUpperCase()) != ActionValue.SUB) {
				List<LGAttribute> licenseAgreementAttributeList = feature
						.getFeatureAttributes().getAttributeList();
				Map<String, LicenseAttribute> licenseAgreementAttributeMap = new HashMap<String, LicenseAttribute>();
				if (licenseAgreementAttributeList != null
						&& !licenseAgreementAttributeList.isEmpty()) {
					// Attribute actions must name ActionType constants; a null or empty attribute
					// list gives an empty map.
					for (LGAttribute lgAtrTemp : licenseAgreementAttributeList) {
						String name = lgAtrTemp.getName();
						String value = lgAtrTemp.getValue();
						licenseAgreementAttributeMap.put(name,
								new LicenseAttribute(value, ActionType
										.valueOf(lgAtrTemp.getAction())));
					}
				}

				log.debug("Feature: " + feature.getName() + ", action: "
						+ feature.getAction());

				// Check if the feature is added newly in the entitlement
				if (!hasAddFeature) {
					// Once one feature is ADD the flag stays true for the rest of the loop; later
					// features cannot reset it.
					hasAddFeature = StringUtils.isBlank(feature.getAction()) ? false
							: ActionValue.valueOf(feature.getAction()) == ActionValue.ADD ? true
									: false;
				}
				// The third argument flags this feature as newly added when its action is exactly
				// ADD.
				LicenseAgreementDelta licenseAgreementDelta = new LicenseAgreementDelta(
						licenseAgreementAttributeMap, ActionType.SET,
						StringUtils.isBlank(feature.getAction()) ? false
								: ActionValue.valueOf(feature.getAction()) == ActionValue.ADD ? true
										: false);
				licenseAgreementDelta
						.setFeatureId(Integer.parseInt(feature.getId()));
				licenseAgreementDelta.setFeatureName(feature.getName());
				licenseAgreementDelta.setLicenseModelName(feature.getLmName());
				licenseAgreementDeltaList.add(licenseAgreementDelta);
			}
		}

		if (hasAddFeature) {
			log.debug("One or more feature came for inclusion in this entitlement transactions");
			serviceCatalogItemDelta
					.setServiceAgreement(populateServiceAgreement(product));
		}

		serviceCatalogItemDelta
				.setLicenseAgreementDeltaList(licenseAgreementDeltaList);
	}

	/**
	 * The service agreement carries only the product's frequency attribute, keyed by its own
	 * attribute name; a product without that attribute fails here.
	 */
	private ServiceAgreement populateServiceAgreement(LGProduct product) {
		Map<String, String> serviceAgreementAttributeMap = new HashMap<String, String>();
		String frequency = LGAttributeKey.SAAS_FREQUENCY.value();
		serviceAgreementAttributeMap.put(frequency, product
				.getProductAttributes().getAttribute(frequency).getValue());
		ServiceAgreement serviceAgreement = new ServiceAgreement();
		serviceAgreement
				.setServiceAgreementAttributeMap(serviceAgreementAttributeMap);
		return serviceAgreement;
	}

	/**
	 * Takes the value of the first license attribute, whatever its name, as the customer
	 * fingerprint XML. The boolean reply becomes "true" or "false", and any failure passes the
	 * underlying message through.
	 */
	private String addFingerprint(String licGenInputXml) throws EMSException {
		boolean addFPValue = false;
		FingerPrintForCustomer fingerPrintForCustomer = new FingerPrintForCustomer();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForCustomer.setFingerprintXML(fingerprint);
		try {
			addFPValue = provisioningInterfaceManager
					.addFingerprint(fingerPrintForCustomer);
		} catch (Exception e) {
			log.error("CouldNotAddFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		if (addFPValue)
			return "true";
		else
			return "false";
	}

	/**
	 * Entitlement-level counterpart of addFingerprint: same positional input and result strings,
	 * sent to addFingerprintForEntitlement.
	 */
	private String addFingerprintForPC(String licGenInputXml)
			throws EMSException {
		boolean addFPValue = false;
		FingerPrintForEntitlement fingerPrintForEntitlement = new FingerPrintForEntitlement();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForEntitlement.setFingerprintXML(fingerprint);
		try {
			addFPValue = provisioningInterfaceManager
					.addFingerprintForEntitlement(fingerPrintForEntitlement);
		} catch (Exception e) {
			log.error("CouldNotAddFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		if (addFPValue)
			return "true";
		else
			return "false";
	}

	/**
	 * Customer-level delete with the same positional input as addFingerprint; returns "true" or
	 * "false" from the service's reply.
	 */
	private String deleteFingerprint(String licGenInputXml)
			throws EMSException {
		boolean deleteFPValue = false;
		FingerPrintForCustomer fingerPrintForCustomer = new FingerPrintForCustomer();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForCustomer.setFingerprintXML(fingerprint);

		try {
			deleteFPValue = provisioningInterfaceManager
					.deleteFingerprint(fingerPrintForCustomer);

		} catch (Exception e) {
			log.error("CouldNotAddFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		if (deleteFPValue)
			return "true";
		else
			return "false";
	}

	/**
	 * Deletes one entitlement fingerprint given as the first license attribute and returns the
	 * contract id from the service's reply rather than a boolean.
	 */
	private String deleteFingerprintForPC(String licGenInputXml)
			throws EMSException {
		FingerPrintForEntitlement fingerPrintForEntitlement = null;
		LGInput licGenInputObj = null;
		fingerPrintForEntitlement = new FingerPrintForEntitlement();
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForEntitlement.setFingerprintXML(fingerprint);
		try {
			return provisioningInterfaceManager
					.deleteFingerprintForEntitlementX(fingerPrintForEntitlement)
					.getStrContractId();
		} catch (Exception e) {
			log.error("CouldNotDeleteFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
	}

	/**
	 * Returns the service's fingerprint text for the customer fingerprint given as the first
	 * license attribute.
	 */
	private String retrieveFingerprint(String licGenInputXml)
			throws EMSException {
		FingerPrintForCustomer fingerPrintForCustomer = new FingerPrintForCustomer();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForCustomer.setFingerprintXML(fingerprint);
		try {
			return provisioningInterfaceManager
					.retrieveFingerprints(fingerPrintForCustomer);
		} catch (Exception e) {
			log.error("CouldNotAddFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
	}

	/**
	 * Entitlement-level counterpart of retrieveFingerprint, with the same positional input and
	 * pass-through error message.
	 */
	private String retrieveFingerprintForPC(String licGenInputXml)
			throws EMSException {
		FingerPrintForEntitlement fingerPrintForEntitlement = new FingerPrintForEntitlement();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForEntitlement.setFingerprintXML(fingerprint);
		try {
			return provisioningInterfaceManager
					.retrieveFingerprintsForEntitlement(fingerPrintForEntitlement);
		} catch (Exception e) {
			log.error("CouldNotRetrieveFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
	}

	/**
	 * Passes the first license attribute's value as active-station input and returns the service's
	 * reply text unchanged.
	 */
	private String retrieveActiveMachineForPC(String licGenInputXml)
			throws EMSException {

		String activeMachineInfo = "";
		ActiveStationInputInfo activeMachinesHolder = new ActiveStationInputInfo();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String activeMachineInput = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		activeMachinesHolder.setActiveStationInput(activeMachineInput);

		try {
			activeMachineInfo = provisioningInterfaceManager
					.retrieveActiveMachines(activeMachinesHolder);
		} catch (Exception e) {
			log.error("CouldNotFindActiveMachines: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		return activeMachineInfo;
	}

	/**
	 * Sends the first license attribute's value in a FingerPrintsTypeInfo holder to
	 * deleteActiveMachines and returns the reply text.
	 */
	private String deleteActiveMachineForPC(String licGenInputXml)
			throws EMSException {

		String activeMachineInfo = "";
		FingerPrintsTypeInfo activeMachinesHolder = new FingerPrintsTypeInfo();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String activeMachineInput = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		activeMachinesHolder.setFingerPrintsType(activeMachineInput);

		try {
			activeMachineInfo = provisioningInterfaceManager
					.deleteActiveMachines(activeMachinesHolder);
		} catch (Exception e) {
			log.error("CouldNotDeleteActiveMachines: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		return activeMachineInfo;
	}

	/**
	 * Same input as retrieveFingerprintForPC, sent to the UI retrieval call instead.
	 */
	private String retrieveFingerprintForPCUI(String licGenInputXml)
			throws EMSException {
		String fingerPrintInfo = "";
		FingerPrintForEntitlement fingerPrintForEntitlement = new FingerPrintForEntitlement();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fingerPrintForEntitlement.setFingerprintXML(fingerprint);
		try {
			fingerPrintInfo = provisioningInterfaceManager
					.retrieveFingerprintsForEntitlementUI(fingerPrintForEntitlement);
		} catch (Exception e) {
			log.error("CouldNotRetrieveFingerprint: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		return fingerPrintInfo;
	}

	/**
	 * Wraps the single fingerprint in a one-element list for the list-based delete call, then
	 * returns the Boolean reply as "true" or "false".
	 */
	private String deleteFingerprintListForPC(String licGenInputXml)
			throws EMSException {

		Boolean deleteFPValue = false;
		FingerPrintForEntitlementList fingerPrintForEntitlementList = new FingerPrintForEntitlementList();
		List<FingerPrintForEntitlement> fpList = new ArrayList<FingerPrintForEntitlement>();
		FingerPrintForEntitlement fp = new FingerPrintForEntitlement();
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String fingerprint = licGenInputObj.getLicenseAttributes()
				.getAttributeList().get(0).getValue();
		fp.setFingerprintXML(fingerprint);
		fpList.add(fp);
		fingerPrintForEntitlementList.setListOfFingerPrintForEntitlement(fpList);

		try {
			deleteFPValue = provisioningInterfaceManager
					.deleteFingerprintForEntitlement(fingerPrintForEntitlementList);

		} catch (Exception e) {
			log.error("CouldNotDeleteFingerprints: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		return deleteFPValue.toString();
	}

	/**
	 * Unlike the other fingerprint handlers, the input is read from a named attribute rather than
	 * by position; the count returned by the service goes back to service as an int.
	 */
	private int retrieveCurrentRegisteredFinegerprintsForPC(String licGenInputXml)
			throws EMSException {

		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml,
					LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: "
					+ e.getMessage());
		}
		String currentRegisteredFingerprints = licGenInputObj.getLicenseAttributes()
				.getAttribute(LGAttributeKey.SAAS_FINGER_PRINT_CURRENT_REGISTERED_FOR_CONTAINER.value())
				.getValue();
		int fingerPrintCount = 0;
		try {
			fingerPrintCount = provisioningInterfaceManager
					.retrieveEntitlementFingerprintsCount(currentRegisteredFingerprints);
		} catch (Exception e) {
			log.error("CouldNotDeleteActiveMachines: " + e.getMessage());
			throw new EMSException(e.getMessage());
		}
		return fingerPrintCount;
	}

	private String retrieveRegisteredFinegerprints(String licGenInputXml)
			throws EMSException {

		String featureNameList = "";
		LGInput licGenInputObj = null;
		try {
			licGenInputObj = (LGInput) EMSUtil.convertXml2Object(licGenInputXml, LGInput.class);
		} catch (EMSException e) {
			throw e;
		} catch (Exception e) {
			throw new EMSException("Error in convering input xml to LGInput: " + e.getMessage());
		}
		licGenInputObj.getLicenseAttributes();
		return featureNameList;
	}
}
