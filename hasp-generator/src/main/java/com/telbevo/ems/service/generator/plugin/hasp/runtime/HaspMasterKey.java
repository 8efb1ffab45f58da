/*
 * Decides whether a vendor's feature is usable by querying HASP keys through the Aladdin Hasp API
 * and caching what the keys report. isFeatureExpired is the entry point: it checks a static
 * in-memory cache of key details, then a per-thread list of known-unavailable features, and only
 * then asks the keys. It first asks for the ids of keys that carry the vendor's derived feature
 * id, narrowing them by a second query for extended vendor ids, and then asks each key for its
 * features. Each key read is stored through addToMemoryCache, and a feature found expired or
 * absent is added to the per-thread list. featureLogin relies on the static haspID that a prior
 * isFeatureExpired call records, so the two must be called in that order; lastError carries the
 * Hasp status between the query steps.
 */
package com.telbevo.ems.service.generator.plugin.hasp.runtime;

import Aladdin.Hasp;

import com.telbevo.ems.domain.AvailableExpirationFeature;
import com.telbevo.ems.domain.AvaliablePerpetualFeature;
import com.telbevo.ems.domain.MasterKeyDetails;
import com.telbevo.ems.util.EMSUtil;
import com.telbevo.ems.util.ResourceBundleUtil;
import com.telbevo.ems.web.ThreadLocalCache;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HaspMasterKey {

	/**
	 * Passed as the vendor code to every getInfo and loginScope call in this class.
	 */
	private final String masterVendorCode = "YOUR_VENDOR_CODE";
			
	/**
	 * Status of the most recent failed Hasp query. isFeatureExpired resets it to 0 before its key
	 * search and tests it to tell "no keys found" from "query failed"; featureLogin resets it
	 * before logging in.
	 */
	private int lastError = 0;
	
	/**
	 * Static, so every instance shares it. isFeatureExpired sets it to the first key on which
	 * feature 2, 6, 12 or 19 is unexpired, and featureLogin reads it to scope its login.
	 */
	private static String haspID = null;
	
	/**
	 * Static result of the last isFeatureExpired check: true once the feature was found in the
	 * memory cache or on a queried key.
	 */
	private static boolean featAvailable = false;
	/**
	 * Feature id whose license counter_fix value holds the upper part of an extended vendor id;
	 * see parseHaspListAndExtractHaspId.
	 */
	public static final int EXTENDED_VENDOR_ID_FEATURE = 65504;
	public static final int HASP_SRM_MIN_VENDOR_ID = 65536;
	/**
	 * 1024*1024, the top of the derived feature id range that getDerivedFeatureId counts down
	 * from.
	 */
	public static final int BASE_CEF = 1048576;
	private static final Log log = LogFactory.getLog(HaspMasterKey.class);
	
	
	/**
	 * Set to the current time by each isPresentInMemoryCache call that does not throw.
	 */
	private static long lastAccessedTime = 0;
	/**
	 * Keyed by the vendor id as a decimal string. Each put stores the shared masterKeyDetailsList
	 * itself, not a separate per-vendor list.
	 */
	private static Map<String, List<MasterKeyDetails>> masterKeyCache = new ConcurrentHashMap<String, List<MasterKeyDetails>>();
	/**
	 * Copy-on-write, so lookups can iterate while addToMemoryCache replaces entries. It holds one
	 * MasterKeyDetails per key id.
	 */
	private static  List<MasterKeyDetails> masterKeyDetailsList = new CopyOnWriteArrayList<MasterKeyDetails>();
	

	
	/**
	 * Replaces any cached entries for this key id, matched case-insensitively, with fresh details
	 * built from info, so repeated queries of one key do not pile up. The old entries are removed
	 * before the new details are built, so an exception while building them, such as a non-numeric
	 * feature id, is logged and leaves no entry for that key.
	 */
	private static synchronized void addToMemoryCache(haspInfo info, int vendorId, String haspId){
		  List<MasterKeyDetails> tmpMasterKeyDetailsList = new ArrayList<MasterKeyDetails>();
		  MasterKeyDetails mkDetails = new MasterKeyDetails();
		  try {
			  for (MasterKeyDetails masterKeyDetail : masterKeyDetailsList) {
				if(masterKeyDetail.getHaspId().equalsIgnoreCase(haspId)){
					tmpMasterKeyDetailsList.add(masterKeyDetail);
				}
			}
			masterKeyDetailsList.removeAll(tmpMasterKeyDetailsList);
			log.debug("Reloading Master Key cache for the haspId:"+haspId);
			String strVendorId = Integer.toString(vendorId);
			// The vendor id is stored as a string because isPresentInMemoryCache looks the map up
			// by its string form.
			populateMasterKeyDetails(mkDetails, info, strVendorId, haspId);
			masterKeyDetailsList.add(mkDetails);
			masterKeyCache.put(strVendorId,masterKeyDetailsList );
		}catch (Exception e) {
			log.error("Error occurred while addToMemoryCache, exception=" + e.getCause());
		}
	}
	
	/**
	 * Sorts the usable features with ids 2, 6, 9 or 12 into perpetual and time-limited lists by
	 * license type, compared case-insensitively; features with any other license type are dropped.
	 * Expiration values are kept as strings that isPresentInMemoryCache multiplies by 1000 and
	 * compares with the millisecond clock.
	 */
	private static void populateMasterKeyDetails(MasterKeyDetails mkDetails, haspInfo info, String strVendorId, String haspId){
		mkDetails.setVendorId(strVendorId);
		mkDetails.setHaspId(haspId);
		List<AvaliablePerpetualFeature> perpetualList = new ArrayList<AvaliablePerpetualFeature>();
		List<AvailableExpirationFeature> expirationList = new ArrayList<AvailableExpirationFeature>();
		Iterator<FeatureTag> itr = info.getfeature().iterator();
		while(itr.hasNext()){
			FeatureTag ftr = itr.next();
			if(ftr.isUsable() && isValidEMSFeature(ftr.getId())){
				if(ftr.getLicenseTag().getLicense_type().equalsIgnoreCase("perpetual")){
					AvaliablePerpetualFeature perpetualFeature = new AvaliablePerpetualFeature();
					perpetualFeature.setFeatureId(ftr.getId());
					perpetualList.add(perpetualFeature);	
				}else if(ftr.getLicenseTag().getLicense_type().equalsIgnoreCase("expiration")){
					AvailableExpirationFeature expFtr = new AvailableExpirationFeature();
					expFtr.setFeatureId(ftr.getId());
					expFtr.setExpirationDate(ftr.getLicenseTag().getExp_date());
					expirationList.add(expFtr);
				}else if(ftr.getLicenseTag().getLicense_type().equalsIgnoreCase("trial")){
					AvailableExpirationFeature expFtr = new AvailableExpirationFeature();
					String ftrId = ftr.getId();
					String startDate = ftr.getLicenseTag().getTime_start();
					
					String totalTime = ftr.getLicenseTag().getTotal_time();
					String expDate = null;
					
					// An uninitialized trial has no start time, so its total time alone is stored
					// as the expiration. A null start leaves the expiration null, and
					// isPresentInMemoryCache counts a null expiration as expired.
					if(startDate!=null && startDate.equalsIgnoreCase("uninitialized")){
						expDate = totalTime;
					}else if(startDate!=null && !startDate.equalsIgnoreCase("uninitialized")){
						// A non-numeric start or total time throws NumberFormatException, which
						// propagates up to the catch in addToMemoryCache.
						Long start_time = Long.parseLong(startDate);
						Long tot_time = Long.parseLong(totalTime);
						expDate = new Long(start_time + tot_time).toString();
					}
					expFtr.setFeatureId(ftrId);
					expFtr.setExpirationDate(expDate);
					expirationList.add(expFtr);
				}
			}
		  }
		mkDetails.setAvailablePerpetualFeatures(perpetualList);
		mkDetails.setAvailableExpirationFeatures(expirationList);
	  }
	
	 /**
	  * Unmarshals xmlData into an instance of the sample object's runtime class, building a fresh
	  * JAXB context on each call. Any exception is logged and null is returned, so callers must
	  * null-check the result.
	  */
	 public static Object convertXml2ObjectData(String xmlData, Object packageClasName) {
         Object result = null;
         JAXBContext context;
         try {
             StringReader reader = new StringReader(xmlData);
             context = JAXBContext.newInstance(packageClasName.getClass());
             Unmarshaller un = context.createUnmarshaller();
             // A null schema turns off schema validation during unmarshalling.
             un.setSchema(null);
             result = (Object) un.unmarshal(reader);
         } catch (JAXBException e) {
            
             log.error("JAXBException occurred while parsing xmlData=" + xmlData + "exception="
                     + e.getCause());
         } catch (Exception e) {
           
             log.error("Error occurred while parsing xmlData=" + xmlData + "exception="
                     + e.getCause());
         }
         return result;
     }
	
	/**
	 * True when any bit at position 18 or above is set, which for a non-negative id means 262144
	 * (1<<18) or more. For example, 100 gives false, and 786532 (3<<18 plus 100) gives true.
	 */
	private boolean isExtendedVendorId(int vendorId){
		   boolean toReturn = false;
	        if((vendorId & (~((1<<18)-1))) != 0){
	            toReturn = true;
	        }
	        return toReturn;
	   }

  /* For non extended version, the HASP Feature ID has the advantage of being
     offset such that the first member of the family is FeatureID 1048576 (1024*1024).
     So we calculate the CEF ( Customer id and vendor id Encrypted Feature ID) which will be
     the descending of the CEF base id as (("1024 * 1024) - (vendor-Id * License Id Offset(4))). 
      */
  /* For extended version, we calculate the CEF by descending the CEF base, adjusting between FID values
     according to  (("1024 * 1024) - (((extended vendor-Id & 262143)) * License Id Offset(4)))
     262143 is the mask 00000000000111111111111111111 */

   private int getDerivedFeatureId(int vendorId){
	   int derivedFeatureId = 0 ;
	  
	   if (!this.isExtendedVendorId(vendorId)){
    		// Example: vendor id 100 gives 1048576 - 400 = 1048176. The extended id 786532 masks
    		// down to 100 and gives the same 1048176.
    		derivedFeatureId = BASE_CEF - ( vendorId * 4); 
	   } else {
    	    derivedFeatureId = BASE_CEF - (( ( vendorId &  262143 ))*4) ;
	   }
	   return derivedFeatureId;
   }

	/**
	 * Returns the bits above the low 18, such as 786532 >> 18 = 3, or 0 for a non-extended id.
	 * parseHaspListAndExtractHaspId matches this value against the counter_fix of feature 65504.
	 */
	private int  getExtendedVendorIdValue(int extendedVendorId){
		int toReturn=0;
		if(this.isExtendedVendorId(extendedVendorId)){
			toReturn = extendedVendorId>>18; 
		}
		return toReturn;
	}
	
	/**
	 * Method to get hasp id for extended vendor id.
	 * @param haspIds
	 * @param vendorId
	 * @return hasp ids whose extended vendor id matches, or null
	 */
	private String[] getHaspIdForExtendedVendorId(String[]haspIds, int vendorId){
			// Asks every key listed in haspIds for its feature ids and licenses in one getInfo
			// call, then keeps only the keys whose feature 65504 matches the extended part of
			// vendorId. Parse failures are logged and give null; a getInfo failure also stores its
			// status in lastError.
			String[] haspIdList = null;
			Hasp fExtendedHasp= null;
			String thehaspIDs = "";
			String strHaspIDs = "<?xml version='1.0' encoding='UTF-8' ?> <haspscope>";
			String strHaspFeatureIds = "</haspscope>";
			String HaspHeader= "<?xml version='1.0' encoding='UTF-8' ?> <haspformat root='haspscope'> <hasp> <attribute name='id' />  <feature>\n\t<attribute name=\"id\" />\n\t<element name=\"license\" />\n </feature>\n</hasp> </haspformat>";
			for (int i=0 ;i<haspIds.length;i++){
				// Builds one hasp element per id inside a single haspscope; ids A and B give
				// <haspscope><hasp id='A'/><hasp id='B'/></haspscope>.
				thehaspIDs = thehaspIDs +"<hasp id='"+ haspIds[i]+"'/>";
			}
			thehaspIDs = strHaspIDs + thehaspIDs + strHaspFeatureIds;
			// Constructed with 0 here, while getHaspID passes the requested feature id.
			fExtendedHasp = new Hasp(0);
			String rhs = fExtendedHasp.getInfo(thehaspIDs, HaspHeader, masterVendorCode);
			if (fExtendedHasp.getLastError() == 0 && rhs != null) {
				if(rhs!=null && !rhs.equals("")){
				try {
					ByteArrayInputStream input = new ByteArrayInputStream(rhs.getBytes("UTF-8"));
					// EMSUtil supplies the factory. Any parse error is caught below and only
					// logged.
					DocumentBuilderFactory documentBuilderFactory = EMSUtil.newDocumentBuilderFactory();
					DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document document = documentBuilder.parse(input);
					
					NodeList hasps = document.getElementsByTagName("hasp");
					haspIdList = parseHaspListAndExtractHaspId(hasps,vendorId);
					
				}catch(RuntimeException re){
					String errMsg = ResourceBundleUtil.getInstance().getMessage(
						     "error.errMasterErrorParsingHaspInfoXml", "", new String[0]) ;
					log.error(errMsg);
				}catch(Exception e){
					String errMsg = ResourceBundleUtil.getInstance().getMessage(
					     "error.errMasterErrorParsingHaspInfoXml", "", new String[0]) ;
					log.error(errMsg);
				}
				}else{
					String errMsg = ResourceBundleUtil.getInstance().getMessage(
						     "error.errMasterHaspReturnedNoData", "", new String[0]) ;
						log.error(errMsg);
				}
			} else {
				log.error("hasp.getInfo return status:" + fExtendedHasp.getLastError());
				lastError = fExtendedHasp.getLastError();
				haspIdList = null;
			}
			return haspIdList;
		}
	
	/**
	 * Method to parse hasp format.
	 * @param hasps
	 * @param vendorId
	 * @return hasp ids whose extended vendor id matches, or null
	 */
	protected String[] parseHaspListAndExtractHaspId(NodeList hasps, int vendorId){
		// Matches are written from index 0 in document order into an array sized for every hasp
		// element, so trailing slots stay null when fewer keys match. Null is returned when the
		// list is empty or nothing matches. Example: with three keys, only the second having
		// counter_fix 3, and vendorId>>18 equal to 3, the result is [id2, null, null].
		int j=0,k=0;
		Element eElement;
		String[] haspIDList =null;
		int etenedVendorIdValue = getExtendedVendorIdValue(vendorId);
		if(hasps.getLength()!=0){
			haspIDList= new String[hasps.getLength()];
		}else{
			return null;
		}
		for (int i=0 ; i<hasps.getLength(); i++){
			eElement = (Element)hasps.item(i);
			String hid = eElement.getAttribute("id");
			NodeList features = eElement.getElementsByTagName("feature");
			if (features!=null && features.getLength()>0){
				for (k=0 ;k<features.getLength();k++){
					Element myElement = (Element)features.item(k);
					// A non-numeric feature id throws NumberFormatException, which the caller's
					// RuntimeException handler logs.
					int fid = Integer.parseInt(myElement.getAttribute("id"));
					if (fid == EXTENDED_VENDOR_ID_FEATURE){
						NodeList licenses = myElement.getElementsByTagName("license");
						int ef_vendor_id = 0;
						// Only the first counter_fix of the first license is read, and a feature
						// 65504 with no license is skipped.
						if(licenses.getLength()!=0){
							Element l=(Element)licenses.item(0);
							NodeList cf= l.getElementsByTagName("counter_fix");
							ef_vendor_id =Integer.parseInt(cf.item(0).getTextContent());
						}else{
							continue;
						}
						if(ef_vendor_id == etenedVendorIdValue){
							haspIDList[j]=hid;
							j++;
						}
					}
				}
			}
		}
		
		if(j >0){
		return haspIDList;
		}else{
			return null;
		}
	}
				
	/**
	 * Get Hasp ID for the given feature id and vendor id
	 * 
	 * @param fetureID
	 * @param fvendorCode
	 * @return String[] of hasp id for the given feature and vendor id
	 */
	private String[] getHaspID(long fetureID, int fvendorCode) {
		// Finds the keys carrying the vendor's derived feature id and collects their ids in
		// getInfo order. For an extended vendor id, getHaspIdForExtendedVendorId narrows them
		// further. Any getInfo or unmarshalling failure is logged, stores the Hasp status in
		// lastError and returns null.
		int i = 0;
		Hasp fHasp = null;
		haspInfo fhaspInfo;
		String[] haspList = null;
		int derivedVendorCode = this.getDerivedFeatureId(fvendorCode);

		String fExprOutFrm2="<?xml version='1.0' encoding='UTF-8' ?> <haspformat root='haspscope'>  <hasp>  <attribute name='id' />  </hasp> </haspformat>";
		// The scope selects keys by the derived feature id, not by fetureID itself, and the output
		// format asks only for each key's id.
		String fExprScope2= "<?xml version='1.0' encoding='UTF-8' ?> <haspscope> <feature id='" + derivedVendorCode + "'/></haspscope>";
		fHasp = new Hasp(fetureID);
		String rhs = fHasp.getInfo(fExprScope2, fExprOutFrm2, masterVendorCode);
		if (fHasp.getLastError() == 0 && rhs != null) {
			fhaspInfo = (haspInfo)convertXml2ObjectData(rhs, new haspInfo());
			if((fhaspInfo!=null) && (fhaspInfo.getHasp()!=null)){
			haspList = new String[fhaspInfo.getHasp().size()];
			  for (HaspTag hasp : fhaspInfo.getHasp()) {
				  if(haspList !=null){
					  haspList[i]=hasp.getId();
					  i++;
				  }
			   }
			  if(isExtendedVendorId(fvendorCode)){
				  haspList =  getHaspIdForExtendedVendorId(haspList,fvendorCode);
			  }
			}else{
				log.error("Error in creating haspInfo Object");
				lastError = fHasp.getLastError();
				haspList = null;
			}
		} else {
			log.error("hasp.getInfo return status:" + fHasp.getLastError());
			lastError = fHasp.getLastError();
			haspList = null;
		}
		return haspList;
	}
	
	/**
	 * Returns true when the feature is expired, absent, or the keys cannot be queried. A
	 * memory-cache hit answers false at once without touching the keys, and a hit in the
	 * per-thread list answers true. Only a miss in both queries the keys and refreshes both
	 * caches.
	 */
	public synchronized  boolean isFeatureExpired(long featuerId,int vendorCode) {
		String fExprOutFrm1 = "<?xml version='1.0' encoding='UTF-8' ?> <haspformat root='haspscope'> <feature> <attribute name='usable' />  <attribute name='expired' />  <attribute name='id' />    <element name='license' /></feature> </haspformat>";
		String fExprScope1;
		Hasp fHasp;
		haspInfo fhaspInfo=null;
		boolean isExpired =true;
		String strVendorCode	= new Integer(vendorCode).toString();
		String vendorCodeFeatureId    = (new Long(featuerId)).toString();
		boolean isMemoryFtrAvailable = isPresentInMemoryCache(strVendorCode, vendorCodeFeatureId);
		log.debug("Feature Id:"+featuerId+", present in MasterKey Memory Cache="+isMemoryFtrAvailable);
	    if(isMemoryFtrAvailable){	
			isExpired = false;
			featAvailable = true;
		}else{
		     boolean isSessionFtrAvailable = isPresentOnSessionCache(vendorCodeFeatureId);
			 if(!isSessionFtrAvailable){
		         log.debug("About to call Get HaspInfo for feature Id:"+featuerId);
		         // Reset so that haspID and featAvailable come only from this call's key search; a
		         // memory-cache hit leaves haspID as an earlier call set it.
		         lastError = 0;
				 haspID =null;
				 featAvailable=false;
				 List <String> ftrList = new ArrayList<String>();
				 String[] array= getHaspID(featuerId, vendorCode);
				 if(array!=null){
					 Collections.addAll(ftrList,array);
				 }
				 // No keys plus a recorded error means the key list query failed, so the call
				 // reports expired without touching the per-thread list. No keys without an error
				 // falls through and records the feature as unavailable.
				 if(ftrList.size()==0 && lastError != 0){
					 return true; 
				 }
				 for (String hasp : ftrList) {
						log.debug("Traversing features of Master Key ID:"+hasp);
						fExprScope1 = "<?xml version='1.0' encoding='UTF-8' ?> <haspscope> <hasp id='" + hasp+ "'/></haspscope>";
						fHasp = new Hasp(featuerId);
						String rhsLicenseInfo = fHasp.getInfo(fExprScope1, fExprOutFrm1, masterVendorCode);
						// A failed query on one key skips that key, and isExpired keeps the value
						// from earlier keys.
						if (fHasp.getLastError() == 0 && rhsLicenseInfo != null) {
							fhaspInfo =(haspInfo)convertXml2ObjectData(rhsLicenseInfo, new haspInfo());
							if((fhaspInfo!=null) && (fhaspInfo.getfeature()!=null)){
								// Every key whose reply unmarshals refreshes the memory cache,
								// even when the feature is absent on it, so later calls may answer
								// from memory.
								addToMemoryCache(fhaspInfo,vendorCode, hasp);
								for (FeatureTag featureTag : fhaspInfo.getfeature()) {
									// just compare the ID and stop once it is found
									if (featureTag.getId().equalsIgnoreCase(Long.toString(featuerId))) {
										featAvailable = true;
										if (featureTag.isExpired()) {
											isExpired = true;
										} else {
											isExpired = false;
										}
										log.info("feature Id: " + featuerId
												+ ", isExpired: "
												+ featureTag.isExpired());
										break;
									}
								}
							}else{
								isExpired = true;
								log.error("Unable to get info for feature Id:"+ featuerId +" Error in creating haspInfo Object");
								continue;
							}
						} else {
							log.error("Unable to get info for feature Id: " + featuerId+ " hasp.getInfo return status:" + fHasp.getLastError());
							continue;
						}
						
						// If the hasp dose not have the feature enabled, it should proceed to the next hasp to search for the feature
						if ((!isExpired)
								&&( ( featuerId == 2 ) || (featuerId== 12) || (featuerId==6) || (featuerId==19) ) )  // break if we find for these features
						 {
							this.haspID = hasp;
							break;
						}
					}
				// if the feature is expired or unavailable, add it to the Session-cache of un-available features.
				 if(isExpired || !featAvailable){
					  this.addToSessionCache(vendorCodeFeatureId);
				}
			 }else{
				// The feature is in the per-thread unavailable list, so the keys are not queried.
				isExpired = true;
			 }
	   }
		return isExpired;
	}

	public boolean isFeatAvailable() {
		return featAvailable;
	}
	
	/*
	 * This is to log into a Feature which so that it can be consumed.
	 */

	public int featureLogin(long featuerId,int vendorCode) {
		// Returns 0 on a memory-cache hit without logging in, and -1 when isFeatureExpired has
		// recorded no key. Otherwise it returns the Hasp status after a login scoped to that key.
		// This local variable shadows the lastError field.
		int lastError = -1;
		Hasp fHasp = null;
		String fExprScope1;
		boolean isMemoryFtrAvailable = isPresentInMemoryCache( (new Integer(vendorCode)).toString() , (new Long(featuerId)).toString() );
		log.debug("Feature Id:"+featuerId+", present in Cache="+isMemoryFtrAvailable);
		if(isMemoryFtrAvailable){
			lastError = 0;
		} else {
			  this.lastError = 0;
			  String lHaspID = this.haspID;
			  if (lHaspID == null)
				 return -1;
			  fHasp = new Hasp(featuerId);
			  fExprScope1 = "<?xml version='1.0' encoding='UTF-8' ?> <haspscope><hasp id='" + lHaspID + "'/></haspscope>";
			  // A successful login is closed at once, so the call only checks that the feature can
			  // be logged into on that key and holds no session. Status 41 gets its own log line,
			  // and every status is returned.
			  if (fHasp.loginScope(fExprScope1, masterVendorCode)) {
			  	fHasp.logout();
			  } else if (fHasp.getLastError() == 41) {
				  log.error("Unable to consume feature Id:"+ featuerId +" hasp.getInfo return status:" + fHasp.getLastError());
			  }
			  lastError = fHasp.getLastError();
		  }
		return lastError;
	}
	
	
	
	/**
	 * True when any cached key of this vendor lists the feature as perpetual, or as time-limited
	 * with an expiration still in the future. Expiration values are multiplied by 1000 and
	 * compared with System.currentTimeMillis, so a value of 1500 means 1500000 ms, which has
	 * already passed. Exceptions are logged rather than thrown.
	 */
	private static synchronized boolean isPresentInMemoryCache(String vendorId, String featureId){
		boolean isPresent=false;
		boolean isPresentInPerpetual = false,isPresentInExpiration = false, isExpiredInExpiration = true;
		try{
			List<MasterKeyDetails> masterKeyDetailsList = masterKeyCache.get(vendorId);
			if (masterKeyDetailsList != null && !masterKeyDetailsList.isEmpty()){
				log.debug("For Feature with Id: "+featureId+" and vendor Id:"+vendorId+", "+masterKeyDetailsList.size()+" master keys found in Cache");
				if(masterKeyDetailsList.size()<=0){
					return isPresent;
				}
				for (MasterKeyDetails masterKeyDetail : masterKeyDetailsList) {
					List<AvaliablePerpetualFeature> perpetualFtrs = masterKeyDetail.getAvailablePerpetualFeatures();
					for (AvaliablePerpetualFeature availablePerpetualFeature : perpetualFtrs) {
						if(availablePerpetualFeature.getFeatureId().equals(featureId)){
							isPresentInPerpetual = true;
							isPresent = true;
							log.debug("Perpetual Feature with Id: "+featureId+", not yet expired.");
							break;
						}
					}
					List<AvailableExpirationFeature> expirationFtrs = masterKeyDetail.getAvailableExpirationFeatures();
					for (AvailableExpirationFeature availableExpirationFeature : expirationFtrs) {
						if(availableExpirationFeature.getFeatureId().equals(featureId)){
							long currenttime = System.currentTimeMillis();
							long differenceInTime = currenttime - lastAccessedTime;
							log.debug("Difference in time when last time accessed: "+differenceInTime);
							// A negative gap, where the clock reads earlier than at the previous
							// lookup, skips this expiration entry.
							if(differenceInTime>=0){
								isPresentInExpiration = true;
								isPresent = true;
								String expDate = availableExpirationFeature.getExpirationDate();
								if((expDate!=null) && !expDate.equals("")){
									Long expiryTime = Long.parseLong(expDate)*1000;
									long differenceInTimeFeature = expiryTime - System.currentTimeMillis();
									if(differenceInTimeFeature>0)
									{
										isExpiredInExpiration = false;
										log.debug("Time based Feature with Id: "+featureId+", not yet expired.");
										break;										
									}
								}
							}
						}
					}
				}
				
				// The flags gathered over all keys decide the result here, overriding the
				// isPresent set inside the loops. A time-limited match counts only if at least one
				// matching entry is unexpired.
				if((isPresentInPerpetual)||(isPresentInExpiration && !isExpiredInExpiration)){
					isPresent = true;
				}
				else{
					isPresent =false;
				}
			}
		lastAccessedTime = System.currentTimeMillis();
		}catch(Exception e){
			log.error("Error occurred while isPresentInMemoryCache, exception=" + e.getCause());
		}
		return isPresent;
	}
	
	/**
	 * Reads the per-thread list of unavailable feature ids through a new ThreadLocalCache. A hit
	 * also sets featAvailable to false.
	 */
	private synchronized boolean isPresentOnSessionCache(String featureId){
		boolean isPresentOnSession = false;
		ThreadLocalCache cache = new ThreadLocalCache();
		List<String> unavailableFtrs  = cache.getUnavailableFtrs();
		if(unavailableFtrs!=null && featureId!=null && featureId !=""){
			for (String availableFtrId : unavailableFtrs) {
				if(availableFtrId.equals(featureId)){
					isPresentOnSession = true;
					featAvailable = false;
					log.debug("Feature with Id:"+ featureId+", found in un available feature list Session-Cache="+isPresentOnSession );
					break;
				}
			}
		}
		log.debug("Feature with Id:"+ featureId+", found in un available feature list Session-Cache="+isPresentOnSession );
		return isPresentOnSession;
	}
	
	/**
	 * Appends the id, creating the list when none is stored, and writes the list back so the next
	 * isPresentOnSessionCache call on this thread sees it.
	 */
	private synchronized void addToSessionCache(String featureId){
		ThreadLocalCache cache = new ThreadLocalCache();
		List<String> unavailableFtrs  = cache.getUnavailableFtrs();
		if(unavailableFtrs==null) {
			unavailableFtrs = new ArrayList<String>();
		}
		log.debug("Size of Session-Cache of un available features="+unavailableFtrs.size());
		unavailableFtrs.add(featureId);
		log.debug("Feature with Id:"+ featureId+", added to Session-Cache of un available feature list");
		cache.setUnavailableFtrs(unavailableFtrs);
	}

	/**
	 * Only feature ids 2, 6, 9 and 12 pass, so only these are cached in memory by
	 * populateMasterKeyDetails. A non-numeric id throws NumberFormatException.
	 */
	private static boolean isValidEMSFeature(String featureId){
		boolean toRet = false;
		int ftrId = Integer.parseInt(featureId);
		if(ftrId==6 || ftrId==12 || ftrId==9 || ftrId==2){
			toRet =true;
		}
		return toRet;
	}
}
