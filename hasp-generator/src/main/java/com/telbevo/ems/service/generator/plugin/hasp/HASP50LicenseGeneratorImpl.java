/*
 * Implements the HASP LicenseGenerator plugin by sending each requested action name to the
 * matching method of one HASPLicenseGeneratorUtil instance. service() first passes the request's
 * input XML to initLicGen and clears the response. It then runs the actions in list order and
 * stores each output in the response under the action name as given. listActions reports every
 * HASPLicenseGeneratorActions name, but service handles only some of them and throws EMSException
 * for the rest, for example VendorList or IsRedundantLicense.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import com.telbevo.ems.service.generator.LicenseGenerator;
import com.telbevo.ems.service.generator.LicenseGeneratorRequest;
import com.telbevo.ems.service.generator.LicenseGeneratorResponse;
import com.telbevo.ems.util.EMSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HASP50LicenseGeneratorImpl implements LicenseGenerator,
		Serializable {

	private static final long serialVersionUID = -8439683239294415756L;

	/**
	 * Log
	 */
	private final transient Log log = LogFactory.getLog(getClass());

	/**
	 * constants for vendor information
	 */
	private static final String VENDOR_NAME = "SafeNet Inc.";
	private static final String VENDOR_VERSION = "6.0";
	private static final String VENDOR_GENERATOR_NAME = "Sentinel LDK";

	/**
	 * Created once with the generator and shared by every service call; initLicGen is called on it
	 * before any action of a request runs.
	 */
	private HASPLicenseGeneratorUtil haspLicenseGeneratorUtil = new HASPLicenseGeneratorUtil();

	public String getVendorName() {
		return VENDOR_NAME;
	}

	public String getVersion() {
		return VENDOR_VERSION;
	}

	public String getGeneratorName() {
		return VENDOR_GENERATOR_NAME;
	}

	/**
	 * Builds a new list on each call from the enum constants in declaration order, so changing the
	 * returned list does not affect the enum.
	 */
	public List<String> listActions() {
		List<String> actionList = new ArrayList<String>();

		HASPLicenseGeneratorActions[] actions = HASPLicenseGeneratorActions
				.values();
		for (HASPLicenseGeneratorActions anAction : actions) {
			actionList.add(anAction.toString());
		}
		return actionList;
	}

	/**
	 * Nothing to release, and init prepares nothing either, because the util is created when the
	 * field is initialized.
	 */
	public void destroy() {

	}

	public void init() throws EMSException {
	}

	/**
	 * Returns the output of the last action run, since result is overwritten for each action,
	 * while every output is also kept in the response. Throws EMSException when request or
	 * response is null, when the action list is null or empty, or at the first unsupported name.
	 * Outputs of actions that ran before the failure stay in the response.
	 */
	public String service(LicenseGeneratorRequest request,
			LicenseGeneratorResponse response) throws EMSException {

		String result = null;

		if (request != null && response != null) {
			// Runs before the action list is checked, so initLicGen is still called when the
			// request then fails for having no actions.
			this.haspLicenseGeneratorUtil.initLicGen(request.getInputXml());

			result = null;
			// Clearing first keeps outputs from an earlier request on the same response object out
			// of this one.
			response.clearResult();

			log.debug("ldk service call");

			List<String> requestActions = request.getAction();
			if (requestActions != null && requestActions.size() != 0) {
				for (int i = 0; i < requestActions.size(); i++) {
					String actionItem = requestActions.get(i);
					log.debug("Performing Action: " + actionItem);

					// Names are matched ignoring case, so "generatelicense" selects
					// GenerateLicense, and that lowercase text, not the enum spelling, becomes the
					// response key.
					if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.ValidateLicense
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionValidateLicense(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.ClearClone
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionClearClone(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.EnableKey
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionEnableKey(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.ClearTimeTamper
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionClearTimeTamper(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GenerateLicense
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionGenerateLicense(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GetKeyTypes
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionGetKeyTypes(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GetCapableDevices
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionGetCapableDevices(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.DecodeC2V
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionDecodeC2V(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.FormatKey
									.toString()) == 0) {

						result = this.haspLicenseGeneratorUtil
								.actionFormatKey(request.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GetFeatureAttributesByEnforcementType
									.toString()) == 0) {

						result = haspLicenseGeneratorUtil
								.actionGetFeatureAttributesForEnforcementType(request
										.getInputXml());
						response.setOutputXml(actionItem, result);

					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.DecrementCountFromMasterKey
									.toString()) == 0) {

						result = haspLicenseGeneratorUtil
								.actionDecrementCountFromMasterKey(request
										.getInputXml());
						response.setOutputXml(actionItem, result);
					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GetMasterKeyInfo
									.toString()) == 0) {

						// The GetMasterKeyInfo action is served by the util method that reads
						// activation count and expiration, so the names differ on purpose and must
						// stay paired.
						result = haspLicenseGeneratorUtil
								.actionGetMasterKeyActivationCountExpiration(request
										.getInputXml());
						response.setOutputXml(actionItem, result);
					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GetVersion
									.toString()) == 0) {

						// GetVersion ignores the input XML and asks the util for its version text.
						result = haspLicenseGeneratorUtil.getLicgenVersion();

						response.setOutputXml(actionItem, result);
					} else if (actionItem
							.compareToIgnoreCase(HASPLicenseGeneratorActions.GenAuthorizationFile
									.toString()) == 0) {

						result = haspLicenseGeneratorUtil
								.actionGenAuthorizationFile(request.getInputXml());

						response.setOutputXml(actionItem, result);
					} else {
						// Thrown inside the loop, so actions listed after an unsupported one are
						// never run.
						throw new EMSException(
								"LicenseGenerationException", new String[] { "action: "
										+ actionItem + " is not supported." });
					}
				}
			} else {
				throw new EMSException("LicenseGenerationException",
						new String[] { "there is no actions." });
			}
		} else {
			throw new EMSException("LicenseGenerationException",
					new String[] { "parameters are invalid." });
		}

		return result;
	}

}
