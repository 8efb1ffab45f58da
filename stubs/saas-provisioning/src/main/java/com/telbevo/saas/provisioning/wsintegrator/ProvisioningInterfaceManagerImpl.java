// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.SortOrder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.telbevo.saas.provisioning.wsintegrator.connection.ThreadLocalContext;
import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;
import com.telbevo.saas.provisioning.wsintegrator.util.ContractLifeCycleStage;
import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;
import com.telbevo.saas.provisioning.wsintegrator.util.LicenseState;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;
import com.telbevo.saas.provisioning.wsintegrator.util.SaaSProvisioningInterfaceException;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.IdentityCount;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.LicenseAgreementDelta;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.LicenseAttribute;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.ServiceCatalogItemDelta;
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
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportData;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportParamAttribute;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ServiceCatalogItem;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.SkuInfo;

/**
 * An in-memory cloud provisioning service. It keeps the contracts with their status, life-cycle
 * stage and line items, the named users, the customer and entitlement fingerprints, the registered
 * and active machines, the sessions they open and a usage log, and answers every call from them.
 * Calls are accepted only from a thread whose signing information names an EMS node.
 */
public class ProvisioningInterfaceManagerImpl implements ProvisioningInterfaceManager {

	private static final long MAX_BILL_RANGE = 366L * 24 * 60 * 60 * 1000;

	/**
	 * Every contract, fingerprint, session and usage record lives only in the maps and lists of
	 * this one object, so a new instance starts empty, and no call leaves the process; the client
	 * library instead passes each call to the cloud provisioning service.
	 */
	private final Map<String, Contract> contracts = new LinkedHashMap<String, Contract>();
	private final Map<String, TreeSet<String>> customerFingerprints = new TreeMap<String, TreeSet<String>>();
	private final Map<String, String[]> sessions = new LinkedHashMap<String, String[]>();
	private final List<Object[]> usage = new ArrayList<Object[]>();
	private int sessionCount = 0;

	private static class Contract {
		ContractDetail detail;
		ContractLifeCycleStage stage;
		Map<String, ServiceCatalogItem> items = new LinkedHashMap<String, ServiceCatalogItem>();
		Map<String, ContractStatus> itemStatus = new HashMap<String, ContractStatus>();
		int namedUsers = -1;
		Map<String, Long> identities = new TreeMap<String, Long>();
		TreeSet<String> fingerprints = new TreeSet<String>();
		TreeSet<String> machines = new TreeSet<String>();
		TreeSet<String> activeMachines = new TreeSet<String>();
	}

	private static SaaSProvisioningInterfaceException refuse(String message) {
		return new SaaSProvisioningInterfaceException(message);
	}

	private void checkSigned() throws SaaSProvisioningInterfaceException {
		if (ThreadLocalContext.get() == null || ThreadLocalContext.get().getNodeInfo().getNodeIdentifier() == null)
			throw refuse("Your EMS instance is not identified: the call carries no node identifier.");
	}

	private Contract contract(String contractId) throws SaaSProvisioningInterfaceException {
		checkSigned();
		Contract contract = contracts.get(contractId);
		if (contract == null)
			throw refuse("Contract " + contractId + " does not exist.");
		return contract;
	}

	private ServiceCatalogItem item(Contract contract, String sku) throws SaaSProvisioningInterfaceException {
		ServiceCatalogItem item = contract.items.get(sku);
		if (item == null)
			throw refuse("SKU " + sku + " is not in contract " + contract.detail.getStrContractId() + ".");
		return item;
	}

	private ContractInfo info(Contract contract) {
		ContractInfo info = new ContractInfo();
		info.setContract(contract.detail);
		info.setContractStatus(contract.detail.getContractStatus());
		info.setContractLifeCycleStage(contract.stage);
		return info;
	}

	private void log(Contract contract, String machine, String event) {
		usage.add(new Object[] { new Date(), contract.detail.getStrContractId(), machine, event });
	}

	private static void setItems(Contract contract, List<ServiceCatalogItem> items) {
		contract.items.clear();
		contract.namedUsers = -1;
		if (items != null) {
			for (ServiceCatalogItem item : items) {
				contract.items.put(item.getStrSKU(), item);
				if (item.isNamedContract())
					contract.namedUsers = Math.max(contract.namedUsers, item.getNumberOfUser());
			}
		}
	}

	@Override
	public ContractInfo deployContract(ContractData contractData) throws SaaSProvisioningInterfaceException {
		checkSigned();
		String id = contractData.getContractDetail().getStrContractId();
		if (id == null)
			throw refuse("The contract has no id.");
		if (contracts.containsKey(id))
			throw refuse("Contract " + id + " is already deployed.");
		Contract contract = new Contract();
		contract.detail = contractData.getContractDetail();
		contract.stage = ContractLifeCycleStage.DEPLOYED;
		setItems(contract, contractData.getServiceCatalogItemList());
		contracts.put(id, contract);
		return info(contract);
	}

	@Override
	public ContractInfo reconfigureContract(ContractData contractData) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractData.getContractDetail().getStrContractId());
		contract.detail = contractData.getContractDetail();
		contract.stage = ContractLifeCycleStage.RECONFIGURED;
		setItems(contract, contractData.getServiceCatalogItemList());
		return info(contract);
	}

	private static int apply(ActionType action, int current, int value) {
		return action == ActionType.ADD ? current + value : action == ActionType.SUB ? current - value : value;
	}

	/**
	 * Applies the changes of a delta. Fewer named users than the contract has identities is
	 * refused as "error.invalid.identity.count;contract;old^new;identities".
	 */
	@Override
	public ContractInfo reconfigureContainer(ContractData contractData) throws SaaSProvisioningInterfaceException {
		ContractDetail delta = contractData.getContractDetail();
		Contract contract = contract(delta.getStrContractId());
		IdentityCount identityCount = delta.getIdentityCount();
		if (identityCount != null) {
			int named = apply(identityCount.getActionType(), Math.max(contract.namedUsers, 0), identityCount.getValue());
			if (named < contract.identities.size())
				throw refuse("error.invalid.identity.count;" + delta.getStrContractId() + ";" + contract.namedUsers + "^"
						+ named + ";" + contract.identities.size());
			contract.namedUsers = named;
		}
		if (delta.getContractStatus() != null)
			contract.detail.setContractStatus(delta.getContractStatus());
		if (delta.getStationCount() != null && delta.getStationCount().getValue() != null) {
			Integer stations = contract.detail.getStationCount() == null ? null : contract.detail.getStationCount().getValue();
			delta.getStationCount().setValue(apply(delta.getStationCount().getActionType(),
					stations == null ? 0 : stations, delta.getStationCount().getValue()));
			contract.detail.setStationCount(delta.getStationCount());
		}
		contract.detail.setVmEnabled(delta.isVmEnabled());
		contract.detail.setCloneDetectionEnabled(delta.isCloneDetectionEnabled());
		if (contractData.getServiceCatalogItemDeltaList() != null) {
			for (ServiceCatalogItemDelta itemDelta : contractData.getServiceCatalogItemDeltaList()) {
				applyItemDelta(contract, itemDelta);
			}
		}
		contract.stage = ContractLifeCycleStage.RECONFIGURED;
		return info(contract);
	}

	private void applyItemDelta(Contract contract, ServiceCatalogItemDelta delta) throws SaaSProvisioningInterfaceException {
		String sku = delta.getStrSKU();
		if (delta.getActionType() == ActionType.ADD) {
			if (contract.items.containsKey(sku))
				throw refuse("SKU " + sku + " is already in contract " + contract.detail.getStrContractId() + ".");
			ServiceCatalogItem item = new ServiceCatalogItem();
			item.setStrSKU(sku);
			item.setDisconnectedTime(delta.getDisconnectedTime());
			item.setServiceAgreement(delta.getServiceAgreement());
			item.setLicenseAgreementList(delta.getLicenseAgreementList());
			contract.items.put(sku, item);
		} else if (delta.getActionType() == ActionType.SUB) {
			item(contract, sku);
			contract.items.remove(sku);
			return;
		}
		ServiceCatalogItem item = item(contract, sku);
		if (delta.isNamedContract()) {
			item.setNamedContract(true);
			item.setNumberOfUser(delta.getNumberOfUser());
		}
		if (delta.getServiceAgreement() != null)
			item.setServiceAgreement(delta.getServiceAgreement());
		if (delta.getLicenseAgreementDeltaList() == null)
			return;
		for (LicenseAgreementDelta agreementDelta : delta.getLicenseAgreementDeltaList()) {
			LicenseAgreement agreement = null;
			for (LicenseAgreement candidate : item.getLicenseAgreementList()) {
				if (candidate.getFeatureId() == agreementDelta.getFeatureId())
					agreement = candidate;
			}
			if (agreement == null && !agreementDelta.isNew())
				throw refuse("Feature " + agreementDelta.getFeatureId() + " is not in SKU " + sku + ".");
			if (agreement == null) {
				agreement = new LicenseAgreement();
				agreement.setFeatureId(agreementDelta.getFeatureId());
				agreement.setLicenseAgreementAttributeMap(new HashMap<String, String>());
				item.getLicenseAgreementList().add(agreement);
			}
			agreement.setFeatureName(agreementDelta.getFeatureName());
			agreement.setLicenseModelName(agreementDelta.getLicenseModelName());
			for (Map.Entry<String, LicenseAttribute> attribute : agreementDelta.getAttributeMap().entrySet()) {
				if (attribute.getValue().getActionType() == ActionType.SUB)
					agreement.getLicenseAgreementAttributeMap().remove(attribute.getKey());
				else
					agreement.getLicenseAgreementAttributeMap().put(attribute.getKey(), attribute.getValue().getValue());
			}
		}
	}

	/**
	 * A contract can be deployed when it names itself, its customer and its status and has no
	 * line item without a SKU.
	 */
	@Override
	public boolean validateContractData(ContractData contractData) throws SaaSProvisioningInterfaceException {
		checkSigned();
		ContractDetail detail = contractData.getContractDetail();
		if (detail == null || detail.getStrContractId() == null || detail.getStrCustomerId() == null
				|| detail.getContractStatus() == null)
			return false;
		if (contractData.getServiceCatalogItemList() != null) {
			for (ServiceCatalogItem item : contractData.getServiceCatalogItemList()) {
				if (item.getStrSKU() == null)
					return false;
			}
		}
		return true;
	}

	@Override
	public ContractDetail getContractById(String contractId) throws SaaSProvisioningInterfaceException {
		return contract(contractId).detail;
	}

	@Override
	public ContractInfo updateContractStatus(ContractInfo contractInfo) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractInfo.getContract().getStrContractId());
		if (contractInfo.getContractStatus() == null)
			throw refuse("Unknown contract status.");
		contract.detail.setContractStatus(contractInfo.getContractStatus());
		return info(contract);
	}

	@Override
	public ContractStatus retrieveContractStatus(String contractId) throws SaaSProvisioningInterfaceException {
		return contract(contractId).detail.getContractStatus();
	}

	@Override
	public ServiceCatalogItem getSkuById(String contractId, String sku) throws SaaSProvisioningInterfaceException {
		return item(contract(contractId), sku);
	}

	@Override
	public List<SkuInfo> updateContractLineItemStatus(List<SkuInfo> skus) throws SaaSProvisioningInterfaceException {
		List<SkuInfo> updated = new ArrayList<SkuInfo>();
		for (SkuInfo sku : skus) {
			Contract contract = contract(sku.getContractId());
			item(contract, sku.getSku().getStrSKU());
			if (sku.getContractStatus() == null)
				throw refuse("Unknown status for SKU " + sku.getSku().getStrSKU() + ".");
			contract.itemStatus.put(sku.getSku().getStrSKU(), sku.getContractStatus());
			updated.add(retrieveContractLineItemStatus(sku));
		}
		return updated;
	}

	/**
	 * A line item whose own status was never set has the status of its contract.
	 */
	@Override
	public SkuInfo retrieveContractLineItemStatus(SkuInfo sku) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(sku.getContractId());
		String name = item(contract, sku.getSku().getStrSKU()).getStrSKU();
		SkuInfo result = new SkuInfo();
		result.setContractId(sku.getContractId());
		result.setSku(sku.getSku());
		ContractStatus status = contract.itemStatus.get(name);
		result.setContractStatus(status != null ? status : contract.detail.getContractStatus());
		return result;
	}

	private Contract namedContract(String customerId, String contractId) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractId);
		if (!contract.detail.getStrCustomerId().equals(customerId))
			throw refuse("Contract " + contractId + " does not belong to customer " + customerId + ".");
		if (contract.namedUsers < 0)
			throw refuse("Contract " + contractId + " has no named users.");
		return contract;
	}

	private static void checkLimit(Contract contract, int count) throws SaaSProvisioningInterfaceException {
		if (count > contract.namedUsers)
			throw refuse(count + " identities exceed the " + contract.namedUsers + " named users of contract "
					+ contract.detail.getStrContractId() + ".");
	}

	@Override
	public void addEnterpriseIdentites(String customerId, String contractId, List<String> identities, String tenantName)
			throws SaaSProvisioningInterfaceException {
		Contract contract = namedContract(customerId, contractId);
		for (String identity : identities) {
			if (contract.identities.containsKey(identity) || Collections.frequency(identities, identity) > 1)
				throw refuse("label.identityExist");
		}
		checkLimit(contract, contract.identities.size() + identities.size());
		for (String identity : identities)
			contract.identities.put(identity, System.currentTimeMillis());
	}

	@Override
	public void removeEnterpriseIdentites(String customerId, String contractId, List<String> identities)
			throws SaaSProvisioningInterfaceException {
		Contract contract = namedContract(customerId, contractId);
		for (String identity : identities) {
			if (!contract.identities.containsKey(identity))
				throw refuse("Identity " + identity + " does not exist.");
		}
		contract.identities.keySet().removeAll(identities);
	}

	/**
	 * The contract's identities become the given ones; those kept keep their modification time.
	 */
	@Override
	public void updateEnterpriseIdentites(String customerId, String contractId, List<String> identities,
			String tenantName) throws SaaSProvisioningInterfaceException {
		Contract contract = namedContract(customerId, contractId);
		if (new TreeSet<String>(identities).size() < identities.size())
			throw refuse("label.identityExist");
		checkLimit(contract, identities.size());
		contract.identities.keySet().retainAll(identities);
		for (String identity : identities) {
			if (!contract.identities.containsKey(identity))
				contract.identities.put(identity, System.currentTimeMillis());
		}
	}

	/**
	 * Sorts by the first column (a row's text), descending when asked, and keeps one page.
	 */
	private static List<String> page(List<String> rows, IndexSort indexSort) {
		Collections.sort(rows);
		if (indexSort.getSortOrder() == SortOrder.DESCENDING)
			Collections.reverse(rows);
		int from = Math.min(Math.max(indexSort.getStartRow(), 0), rows.size());
		return new ArrayList<String>(rows.subList(from, Math.min(from + indexSort.getPageSize(), rows.size())));
	}

	@Override
	public List<String> retrieveEnterpriseIdentites(String customerId, long modificationTime, String contractId,
			IndexSort indexSort) throws SaaSProvisioningInterfaceException {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, Long> identity : namedContract(customerId, contractId).identities.entrySet()) {
			if (identity.getValue() >= modificationTime)
				rows.add(identity.getKey());
		}
		return page(rows, indexSort);
	}

	@Override
	public void updateFeatureName(int featureId, FeatureInfo featureInfo) throws SaaSProvisioningInterfaceException {
		checkSigned();
		boolean found = false;
		for (Contract contract : contracts.values()) {
			for (ServiceCatalogItem item : contract.items.values()) {
				for (LicenseAgreement agreement : item.getLicenseAgreementList()) {
					if (agreement.getFeatureId() == featureId) {
						agreement.setFeatureName(featureInfo.getFeatureName());
						found = true;
					}
				}
			}
		}
		if (!found)
			throw refuse("Feature " + featureId + " is not in any contract.");
	}

	/**
	 * The status in force for the feature: its contract's, unless that is enabled, then its line
	 * item's.
	 */
	@Override
	public LicenseState retrieveLicenseState(String tenantName, String contractId, String sku, long featureId)
			throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractId);
		boolean found = false;
		for (LicenseAgreement agreement : item(contract, sku).getLicenseAgreementList())
			found |= agreement.getFeatureId() == featureId;
		if (!found)
			throw refuse("Feature " + featureId + " is not in SKU " + sku + ".");
		SkuInfo skuInfo = new SkuInfo();
		skuInfo.setContractId(contractId);
		skuInfo.setSku(contract.items.get(sku));
		ContractStatus status = contract.detail.getContractStatus();
		if (status == ContractStatus.ENABLE)
			status = retrieveContractLineItemStatus(skuInfo).getContractStatus();
		return new LicenseState(status.getType());
	}

	private List<Object[]> usage(Contract contract, Date from, Date to) {
		List<Object[]> records = new ArrayList<Object[]>();
		for (Object[] record : usage) {
			Date time = (Date) record[0];
			if (record[1].equals(contract.detail.getStrContractId()) && !time.before(from) && !time.after(to))
				records.add(record);
		}
		return records;
	}

	private static SimpleDateFormat format(String pattern, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (timeZone != null)
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format;
	}

	/**
	 * Usage records as "time,machine,event", time in the customer's time zone.
	 */
	@Override
	public List<String> retrieveUsageData(String tenantName, String contractId, String sku, Date from, Date to,
			IndexSort indexSort, String timeZone, int timeZoneId, boolean dst) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractId);
		item(contract, sku);
		SimpleDateFormat format = format("yyyy-MM-dd HH:mm:ss", timeZone);
		List<String> rows = new ArrayList<String>();
		for (Object[] record : usage(contract, from, to))
			rows.add(format.format(record[0]) + "," + record[2] + "," + record[3]);
		return page(rows, indexSort);
	}

	/**
	 * Usage counted per day (bill type 0) or per month (1) as "period,count".
	 */
	@Override
	public List<String> retrieveUsageBillData(String tenantName, String contractId, String sku, Date from, Date to,
			int billType, String timeZone, int timeZoneId, boolean dst) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractId);
		item(contract, sku);
		if (billType != 0 && billType != 1)
			throw refuse("Unknown billing type " + billType + ".");
		if (to.getTime() - from.getTime() > MAX_BILL_RANGE)
			throw refuse("Large volume of data requested: ask for one year at the most.");
		SimpleDateFormat format = format(billType == 0 ? "yyyy-MM-dd" : "yyyy-MM", timeZone);
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (Object[] record : usage(contract, from, to)) {
			String period = format.format(record[0]);
			counts.put(period, counts.containsKey(period) ? counts.get(period) + 1 : 1);
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, Integer> count : counts.entrySet())
			rows.add(count.getKey() + "," + count.getValue());
		return rows;
	}

	/**
	 * Open sessions of the contract as "sessionId,machine".
	 */
	@Override
	public List<String> retrieveCurrentSessions(String tenantName, String contractId, String sku, IndexSort indexSort)
			throws SaaSProvisioningInterfaceException {
		item(contract(contractId), sku);
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, String[]> session : sessions.entrySet()) {
			if (session.getValue()[0].equals(contractId))
				rows.add(session.getKey() + "," + session.getValue()[1]);
		}
		return page(rows, indexSort);
	}

	@Override
	public void removeCurrentSessions(List<String> sessionIds) throws SaaSProvisioningInterfaceException {
		checkSigned();
		for (String id : sessionIds) {
			if (!sessions.containsKey(id))
				throw refuse("Session " + id + " does not exist.");
		}
		for (String id : sessionIds) {
			String[] session = sessions.remove(id);
			log(contracts.get(session[0]), session[1], "LOGOUT");
		}
	}

	/**
	 * "currentSessions=n", "registeredMachines=n" and "namedUsers=n" of the contract.
	 */
	@Override
	public List<String> retrieveUsageCount(String tenantName, String customerId, String contractId, String sku)
			throws SaaSProvisioningInterfaceException {
		Contract contract = contract(contractId);
		item(contract, sku);
		int open = 0;
		for (String[] session : sessions.values())
			open += session[0].equals(contractId) ? 1 : 0;
		return new ArrayList<String>(Arrays.asList("currentSessions=" + open, "registeredMachines="
				+ contract.machines.size(), "namedUsers=" + contract.namedUsers));
	}

	/**
	 * Reports "Contracts" (contractId, customerId, status, stage) and "Usage" (time, contractId,
	 * machine, event). A parameter named like a column keeps the rows with that value.
	 */
	@Override
	public ReportData retrieveReportData(String reportName, List<ReportParamAttribute> parameters)
			throws SaaSProvisioningInterfaceException {
		checkSigned();
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> columns;
		if ("Contracts".equalsIgnoreCase(reportName)) {
			columns = Arrays.asList("contractId", "customerId", "status", "stage");
			for (Contract contract : contracts.values())
				rows.add(Arrays.asList(contract.detail.getStrContractId(), contract.detail.getStrCustomerId(),
						String.valueOf(contract.detail.getContractStatus()), String.valueOf(contract.stage)));
		} else if ("Usage".equalsIgnoreCase(reportName)) {
			columns = Arrays.asList("time", "contractId", "machine", "event");
			SimpleDateFormat format = format("yyyy-MM-dd HH:mm:ss", null);
			for (Object[] record : usage)
				rows.add(Arrays.asList(format.format(record[0]), (String) record[1], (String) record[2], (String) record[3]));
		} else {
			throw refuse("Report " + reportName + " does not exist.");
		}
		ReportData report = new ReportData(reportName, columns);
		for (List<String> row : rows) {
			boolean kept = true;
			for (ReportParamAttribute parameter : parameters) {
				int column = columns.indexOf(parameter.getParamName());
				kept &= column < 0 || parameter.getParamValue() == null || parameter.getParamValue().equals(row.get(column));
			}
			if (kept)
				report.addRow(row);
		}
		return report;
	}

	/**
	 * The entitlement is the contract of that id. Registering makes the machine active and opens a
	 * session for it; unregistering closes them.
	 */
	@Override
	public Boolean registerMachineWithEntitlement(String entitlementId, String fingerprint, MachineRegAction action,
			String tenantName) throws SaaSProvisioningInterfaceException {
		Contract contract = contract(entitlementId);
		if (action == MachineRegAction.REGISTER) {
			if (contract.detail.getContractStatus() != ContractStatus.ENABLE)
				throw refuse("Entitlement " + entitlementId + " is not enabled.");
			if (!contract.machines.add(fingerprint))
				throw refuse("Machine " + fingerprint + " is already registered with " + entitlementId + ".");
			contract.activeMachines.add(fingerprint);
			sessions.put("S" + (++sessionCount), new String[] { entitlementId, fingerprint });
		} else {
			if (!contract.machines.remove(fingerprint))
				throw refuse("Machine " + fingerprint + " is not registered with " + entitlementId + ".");
			closeMachine(contract, fingerprint);
		}
		log(contract, fingerprint, action.name());
		return Boolean.TRUE;
	}

	private void closeMachine(Contract contract, String machine) {
		contract.activeMachines.remove(machine);
		Iterator<String[]> open = sessions.values().iterator();
		while (open.hasNext()) {
			String[] session = open.next();
			if (session[0].equals(contract.detail.getStrContractId()) && session[1].equals(machine))
				open.remove();
		}
	}

	/**
	 * Reads <fingerprint owner_attribute="id">value</fingerprint>: {owner id, value}.
	 */
	private String[] fingerprint(String xml, String ownerAttribute) throws SaaSProvisioningInterfaceException {
		checkSigned();
		try {
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!element.hasAttribute(ownerAttribute))
				throw refuse("The fingerprint has no " + ownerAttribute + ".");
			return new String[] { element.getAttribute(ownerAttribute), element.getTextContent().trim() };
		} catch (SaaSProvisioningInterfaceException e) {
			throw e;
		} catch (Exception e) {
			throw refuse("The fingerprint is not valid XML: " + e.getMessage());
		}
	}

	private static String list(String root, String ownerAttribute, String owner, String item, Iterable<String> values) {
		StringBuilder xml = new StringBuilder("<" + root + " " + ownerAttribute + "=\"" + owner + "\">");
		for (String value : values)
			xml.append("<" + item + ">" + value + "</" + item + ">");
		return xml.append("</" + root + ">").toString();
	}

	private TreeSet<String> customerFingerprints(String customerId) {
		if (!customerFingerprints.containsKey(customerId))
			customerFingerprints.put(customerId, new TreeSet<String>());
		return customerFingerprints.get(customerId);
	}

	@Override
	public boolean addFingerprint(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "customer_id");
		return customerFingerprints(fp[0]).add(fp[1]);
	}

	@Override
	public boolean deleteFingerprint(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "customer_id");
		return customerFingerprints(fp[0]).remove(fp[1]);
	}

	@Override
	public String retrieveFingerprints(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "customer_id");
		return list("fingerprints", "customer_id", fp[0], "fingerprint", customerFingerprints(fp[0]));
	}

	@Override
	public boolean addFingerprintForEntitlement(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "contract_id");
		return contract(fp[0]).fingerprints.add(fp[1]);
	}

	@Override
	public ContractDetail deleteFingerprintForEntitlementX(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "contract_id");
		Contract contract = contract(fp[0]);
		if (!contract.fingerprints.remove(fp[1]))
			throw refuse("Fingerprint " + fp[1] + " is not registered with " + fp[0] + ".");
		return contract.detail;
	}

	@Override
	public String retrieveFingerprintsForEntitlement(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "contract_id");
		return list("fingerprints", "contract_id", fp[0], "fingerprint", contract(fp[0]).fingerprints);
	}

	/**
	 * The same fingerprints as one line of text for a page: "contract: fp1, fp2".
	 */
	@Override
	public String retrieveFingerprintsForEntitlementUI(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerprintXML(), "contract_id");
		return fp[0] + ": " + String.join(", ", contract(fp[0]).fingerprints);
	}

	@Override
	public Boolean deleteFingerprintForEntitlement(FingerPrintForEntitlementList fingerprints)
			throws SaaSProvisioningInterfaceException {
		boolean all = true;
		for (FingerPrintForEntitlement fingerprint : fingerprints.getListOfFingerPrintForEntitlement()) {
			String[] fp = fingerprint(fingerprint.getFingerprintXML(), "contract_id");
			all &= contract(fp[0]).fingerprints.remove(fp[1]);
		}
		return all;
	}

	@Override
	public int retrieveEntitlementFingerprintsCount(String contractId) throws SaaSProvisioningInterfaceException {
		return contract(contractId).fingerprints.size();
	}

	@Override
	public String retrieveActiveMachines(ActiveStationInputInfo input) throws SaaSProvisioningInterfaceException {
		String contractId = input.getActiveStationInput();
		return list("active_machines", "contract_id", contractId, "machine", contract(contractId).activeMachines);
	}

	/**
	 * Deactivates the machine and closes its sessions; "false" when it was not active.
	 */
	@Override
	public String deleteActiveMachines(FingerPrintsTypeInfo fingerprint) throws SaaSProvisioningInterfaceException {
		String[] fp = fingerprint(fingerprint.getFingerPrintsType(), "contract_id");
		Contract contract = contract(fp[0]);
		boolean active = contract.activeMachines.contains(fp[1]);
		closeMachine(contract, fp[1]);
		if (active)
			log(contract, fp[1], "DEACTIVATE");
		return String.valueOf(active);
	}
}
