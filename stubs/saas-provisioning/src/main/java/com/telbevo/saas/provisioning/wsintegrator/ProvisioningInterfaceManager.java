// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator;

import java.util.Date;
import java.util.List;

import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;
import com.telbevo.saas.provisioning.wsintegrator.util.LicenseState;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;
import com.telbevo.saas.provisioning.wsintegrator.util.SaaSProvisioningInterfaceException;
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
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportData;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ReportParamAttribute;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ServiceCatalogItem;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.SkuInfo;

/**
 * The calls the EMS makes on the cloud provisioning service. A SKU is "name^version"; every call
 * may be refused with a SaaSProvisioningInterfaceException.
 */
public interface ProvisioningInterfaceManager {

	ContractInfo deployContract(ContractData contractData) throws SaaSProvisioningInterfaceException;

	ContractInfo reconfigureContract(ContractData contractData) throws SaaSProvisioningInterfaceException;

	ContractInfo reconfigureContainer(ContractData contractData) throws SaaSProvisioningInterfaceException;

	boolean validateContractData(ContractData contractData) throws SaaSProvisioningInterfaceException;

	ContractDetail getContractById(String contractId) throws SaaSProvisioningInterfaceException;

	ContractInfo updateContractStatus(ContractInfo contractInfo) throws SaaSProvisioningInterfaceException;

	ContractStatus retrieveContractStatus(String contractId) throws SaaSProvisioningInterfaceException;

	ServiceCatalogItem getSkuById(String contractId, String sku) throws SaaSProvisioningInterfaceException;

	List<SkuInfo> updateContractLineItemStatus(List<SkuInfo> skus) throws SaaSProvisioningInterfaceException;

	SkuInfo retrieveContractLineItemStatus(SkuInfo sku) throws SaaSProvisioningInterfaceException;

	void addEnterpriseIdentites(String customerId, String contractId, List<String> identities, String tenantName)
			throws SaaSProvisioningInterfaceException;

	void removeEnterpriseIdentites(String customerId, String contractId, List<String> identities)
			throws SaaSProvisioningInterfaceException;

	void updateEnterpriseIdentites(String customerId, String contractId, List<String> identities, String tenantName)
			throws SaaSProvisioningInterfaceException;

	List<String> retrieveEnterpriseIdentites(String customerId, long modificationTime, String contractId,
			IndexSort indexSort) throws SaaSProvisioningInterfaceException;

	void updateFeatureName(int featureId, FeatureInfo featureInfo) throws SaaSProvisioningInterfaceException;

	LicenseState retrieveLicenseState(String tenantName, String contractId, String sku, long featureId)
			throws SaaSProvisioningInterfaceException;

	List<String> retrieveUsageData(String tenantName, String contractId, String sku, Date from, Date to,
			IndexSort indexSort, String timeZone, int timeZoneId, boolean dst) throws SaaSProvisioningInterfaceException;

	List<String> retrieveUsageBillData(String tenantName, String contractId, String sku, Date from, Date to,
			int billType, String timeZone, int timeZoneId, boolean dst) throws SaaSProvisioningInterfaceException;

	List<String> retrieveCurrentSessions(String tenantName, String contractId, String sku, IndexSort indexSort)
			throws SaaSProvisioningInterfaceException;

	void removeCurrentSessions(List<String> sessionIds) throws SaaSProvisioningInterfaceException;

	List<String> retrieveUsageCount(String tenantName, String customerId, String contractId, String sku)
			throws SaaSProvisioningInterfaceException;

	ReportData retrieveReportData(String reportName, List<ReportParamAttribute> parameters)
			throws SaaSProvisioningInterfaceException;

	Boolean registerMachineWithEntitlement(String entitlementId, String fingerprint, MachineRegAction action,
			String tenantName) throws SaaSProvisioningInterfaceException;

	boolean addFingerprint(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException;

	boolean deleteFingerprint(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException;

	String retrieveFingerprints(FingerPrintForCustomer fingerprint) throws SaaSProvisioningInterfaceException;

	boolean addFingerprintForEntitlement(FingerPrintForEntitlement fingerprint) throws SaaSProvisioningInterfaceException;

	ContractDetail deleteFingerprintForEntitlementX(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException;

	String retrieveFingerprintsForEntitlement(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException;

	String retrieveFingerprintsForEntitlementUI(FingerPrintForEntitlement fingerprint)
			throws SaaSProvisioningInterfaceException;

	Boolean deleteFingerprintForEntitlement(FingerPrintForEntitlementList fingerprints)
			throws SaaSProvisioningInterfaceException;

	int retrieveEntitlementFingerprintsCount(String contractId) throws SaaSProvisioningInterfaceException;

	String retrieveActiveMachines(ActiveStationInputInfo input) throws SaaSProvisioningInterfaceException;

	String deleteActiveMachines(FingerPrintsTypeInfo fingerprint) throws SaaSProvisioningInterfaceException;
}
