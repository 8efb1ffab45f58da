package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {
	
	/**
	 * Colour used for the check marks of enabled flags.
	 */
	public static final Color DARK_GREEN = new Color(25, 127, 25);
	protected Map<String,String> vendorCodeMap = new HashMap<String,String>();
	/**
	 * Maps a vendor id, as stored in vendorCodeMap values, to the code passed to getInfo.
	 */
	Map<String,String> vendorExecutionCodeMap = new HashMap<String,String>();
	Hasp hasp = null;
	Localization localization = null;
	JTable tblKeys = null;
	JTable tblFeatures = null;
	JLabel lblLicenseTypeVal = new JLabel();
	JLabel lblFtrNameVal = new JLabel();
	JLabel lblValueVal = new JLabel();
	JLabel lblLocalVal = new JLabel();
	JLabel lblNetworkVal = new JLabel();
	JLabel lblConcurrencyCountVal = new JLabel();
	JLabel lblConcurrencyValueVal = new JLabel();
	JLabel lblAllowDetachingVal = new JLabel();
	JLabel lblRemoteDesktopVal = new JLabel();
	JLabel lblVirtualMachineVal = new JLabel();
	protected String jSessionId = null;
	
	AppletLogger logger = null;
	
	/**
	 * Ids come from the key; the names are filled in from the server reply and are left unchanged
	 * when no name is returned.
	 */
	static class ProductFeatureData {
		String productName = null;
		String productId = null;
		String featureName = null;
		String featureId = null;
	}
	
	/**
	 * Null flags are shown the same as false.
	 */
	static class FeatureAttributes {
		String licenseType=null;
		String value=null;
		Boolean local=null;
		Boolean network=null;
		String concurrencyCount=null;
		String concurrencyValue=null;
		Boolean allowDetaching=null;
		Boolean remoteDesktop=null;
		Boolean vm=null;
	}
	
	
	/**
	 * Sorts in place, ascending by numeric product id.
	 */
	protected void sortByProductId(List<ProductFeatureData> pfdList) {
		class ProductIdComparitor implements Comparator<ProductFeatureData> {
			public int compare(ProductFeatureData arg0, ProductFeatureData arg1) {
				// Ids are compared as trimmed integers, so "10" sorts after "9". A null or
				// non-numeric id throws out of Collections.sort.
				if (Integer.parseInt(arg0.productId.trim()) > Integer.parseInt(arg1.productId.trim())) {
					return 1;
				} else if (Integer.parseInt(arg0.productId.trim()) == Integer.parseInt(arg1.productId.trim())) {
					return 0;
				} else {
					return -1;
				}
			}
		}
		ProductIdComparitor comp = new ProductIdComparitor();
		Collections.sort(pfdList, comp);
	}
	
	
	protected void getProductAndFeatureNamesFromServer(List<ProductFeatureData> pfdList) {
		// get batch code from table
		int selectedRow = tblKeys.getSelectedRow();
		// Assumes a key row is selected; column 2 holds the batch code.
		String batchCode = (String) tblKeys.getValueAt(selectedRow, 2);
		if (pfdList != null) {
			// get unique list of product ids and feature ids
			List<String> prodIdentifierList = getUniqueProductIds(pfdList);
			List<String> featIdentifierList = getUniqueFeatureIds(pfdList);
			
			// build request xml string
			String requestXml = createXmlStringForServer(
					batchCode, prodIdentifierList, featIdentifierList);
			
			// get reponse xml with product and feature names from server
			String resp = getProductAndFeatureNamesFromServer(requestXml);
			if (resp != null) {
				try {
					InputStream is = new ByteArrayInputStream(resp.getBytes("UTF-8"));
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// A reply with any DOCTYPE fails to parse. The error is logged and the names
					// stay as they were.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					Map<String,String> featureMap = createFeatureMap(doc);
					Map<String,String> productMap = createProductMap(doc);

					for (ProductFeatureData pfd : pfdList) {
						// Lookups use the ids exactly as stored, untrimmed, so they must match the
						// pid and fid text in the reply.
						String pName = productMap.get(pfd.productId);
						String fName = featureMap.get(pfd.featureId);
						if (pName != null) {
							pfd.productName = pName;
						}
						if (fName != null) {
							pfd.featureName = fName;
						}
					}
				} catch (UnsupportedEncodingException e) {
					logger.error("Error in getProductAndFeatureNamesFromServer",e);
				} catch (ParserConfigurationException e) {
					logger.error("Error in getProductAndFeatureNamesFromServer",e);
				} catch (IOException ioEx) {
					logger.error("Error in getProductAndFeatureNamesFromServer",ioEx);
				} catch (SAXException sax) {
					logger.error("Error in getProductAndFeatureNamesFromServer",sax);
				} catch (RuntimeException e ) {
					logger.error("Error in getProductAndFeatureNamesFromServer",e);
				}
			}
		}
	}
	
	/**
	 * Builds a pid to pname map. Errors are logged and whatever was collected so far is returned.
	 */
	protected Map<String,String> createProductMap(Document doc) {
		Map<String,String> productMap = new HashMap<String,String>();
		try {
			NodeList nl = doc.getElementsByTagName("product");
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element elm = (Element) nl.item(i);
						String fid = elm.getAttribute("pid");
						String fname = elm.getAttribute("pname");
						if (fid != null && fname != null) {
							productMap.put(fid, fname);
						}
					}					
				}
			}
		} catch (Exception e) {
			logger.error("createProductMap() -> Exception occured", e);
		}
		return productMap;
	}

	/**
	 * Builds a fid to fname map, with the same error handling as createProductMap.
	 */
	protected Map<String,String> createFeatureMap(Document doc) {
		Map<String,String> featureMap = new HashMap<String,String>();
		try {
			NodeList nl = doc.getElementsByTagName("feature");
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element elm = (Element) nl.item(i);
						String fid = elm.getAttribute("fid");
						String fname = elm.getAttribute("fname");
						if (fid != null && fname != null) {
							featureMap.put(fid, fname);
						}
					}					
				}
			}
		} catch (Exception e) {
			logger.error("createFeatureMap() -> Exception occured", e);
		}
		return featureMap;
	}

	

	/**
	 * Posts the request as a single "data" form field and sends the session cookie so the server
	 * sees the applet's session. Returns null on any failure, which makes the caller skip the name
	 * update.
	 */
	protected String getProductAndFeatureNamesFromServer(String requestXml)  {
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		OutputStream out = null;
		String path = createBaseUrl();
		String urlPath = path + "keyAdditionalInfo.html";
		try {
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);

			out = conn.getOutputStream();
			String outPutData = "data=" + requestXml;
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();
			String text = null;
			reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			// readLine strips line ends, so the reply lines are joined with no separator.
			while ((text = reader.readLine()) != null) {
				sb.append(text);
			}
			return sb.toString().trim();
		} catch (MalformedURLException e) {
			logger.error("getProductAndFeatureNamesFromServer() -> Exception occured", e);
			return null;
		} catch (ProtocolException e) {
			logger.error("getProductAndFeatureNamesFromServer() -> Exception occured", e);
			return null;
		} catch (IOException e) {
			logger.error("getProductAndFeatureNamesFromServer() -> Exception occured", e);
			return null;
		} catch (RuntimeException e) {
			logger.error("getProductAndFeatureNamesFromServer() -> Exception occured", e);
			return null;
		} finally {
			// Errors while closing are ignored so that they cannot replace the return value.
			try {
				if (out != null)
					out.close();
				if (reader != null) 
					reader.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * De-duplicates through map keys, so the order of the result is unspecified.
	 */
	protected List<String> getUniqueProductIds(List<ProductFeatureData> pfdList) {
		Map<String,String> map = new HashMap<String,String>();
		for (ProductFeatureData pfd : pfdList) {
			map.put(pfd.productId, pfd.productId);
		}
		List<String> res = new ArrayList<String>(map.keySet());
		return res;
	}

	protected List<String> getUniqueFeatureIds(List<ProductFeatureData> pfdList) {
		Map<String,String> map = new HashMap<String,String>();
		for (ProductFeatureData pfd : pfdList) {
			map.put(pfd.featureId, pfd.featureId);
		}
		List<String> res = new ArrayList<String>(map.keySet());
		return res;
	}

	/**
	 * The vendor id is looked up by the trimmed batch code.
	 */
	protected String createXmlStringForServer(String batchCode, List<String> prodIdentifierList, List<String> featIdentifierList) {
		StringBuffer sb = new StringBuffer();
		sb.append("<request>\n");
		sb.append("<vendor vid=\"" + vendorCodeMap.get(batchCode.trim()) + "\"></vendor>\n");
		sb.append("<products ids=\"" + listToString(prodIdentifierList) + "\"></products>\n");
		sb.append("<features ids=\"" + listToString(featIdentifierList) + "\"></features>\n");
		sb.append("</request>");
		logger.debug("createXmlStringForServer() -> xml request string = " + sb.toString());
		return sb.toString();
	}
	/**
	 * Joins with commas; ["3","7"] gives "3,7", and null or empty gives "".
	 */
	protected String listToString(List<String> lst) {
		if (lst == null || lst.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String s : lst) {
			sb.append(s + ",");
		}
		String res = sb.toString();
		return res.substring(0, res.length()-1);
	}

	
	
	
	protected void readAndSetFeatureAttributes(String haspid, String prodid, String featureid) {
		if (haspid == null ||  prodid == null || featureid == null) {
			return;
		}

		String scope =  
			"<haspscope>\n" +
			"<hasp id=\"X_HASP_ID\" >\n" +
			"<product id=\"X_PROD_ID\" >\n" +
			"<feature id=\"X_FEAT_ID\" />\n" +
			"</product>\n" +
			"</hasp>\n" +
			"</haspscope>"
			;
		
		// replaceAll treats the replacement as a regex replacement, so a '$' or '\' in an id would
		// be interpreted rather than copied.
		scope = scope.replaceAll("X_HASP_ID", haspid);
		scope = scope.replaceAll("X_PROD_ID", prodid);
		scope = scope.replaceAll("X_FEAT_ID", featureid);
		// An empty product id drops the product element, so the feature is matched directly under
		// the key.
		if(prodid == null || prodid.trim().equals(""))
		{
			scope = "<haspscope>\n" +
					"<hasp id=\"X_HASP_ID\" >\n" +
					"<feature id=\"X_FEAT_ID\" />\n" +
					"</hasp>\n" +
					"</haspscope>";
			scope = scope.replaceAll("X_HASP_ID", haspid);
			scope = scope.replaceAll("X_FEAT_ID", featureid);
		}
		int selectedFTRowIndex = tblFeatures.getSelectedRow();
		logger.debug("2->"+tblFeatures.getValueAt(selectedFTRowIndex, 2));
        lblFtrNameVal.setText((String)tblFeatures.getValueAt(selectedFTRowIndex, 2));
		logger.debug("readAndSetFeatureAttributes()->scope=*****"+scope);
		// This local Hasp shadows the field, which is not used here.
		Hasp hasp = new Hasp(0);
		
		// look up the vendor execution code for the selected key's batch code
		int selectedRowIndex = tblKeys.getSelectedRow();
	    // Two lookups: batch code to vendor id, then vendor id to execution code. A missing entry
	    // at either step passes null on to getInfo.
	    String bcode = (String) tblKeys.getValueAt(selectedRowIndex, 2);
	    String vCode = null;
	    if(bcode != null)bcode = bcode.trim();
	    vCode = vendorCodeMap.get(bcode);
	        
		String vendorExeCode =vendorExecutionCodeMap.get(vCode);
	   if(vendorExeCode == null){
		  logger.debug("readAndSetFeatureAttributes() -> vc is null for vi = "+vCode);
	   }
		
		String infos = hasp.getInfo(scope, 
			"<haspformat root=\"hasp_info\">\n" +
			"<hasp>\n" +
			"<feature>\n" +
			"<attribute name=\"id\" />\n" +
			"<attribute name=\"name\" />\n" +
			"<attribute name=\"license\" />\n" +
			"<attribute name=\"vmenabled\" />\n" +
			"<attribute name=\"detachable\" />\n" +
			"<attribute name=\"concurrency\" />\n" +
			"<product>\n" +
			"<attribute name=\"id\" />\n" +
			"</product>\n" +
			"</feature>\n" +
			"</hasp>\n" +
			"</haspformat>"
			,vendorExeCode
		);
		logger.debug("readAndSetFeatureAttributes()->key infos = ********& "+infos);
		FeatureAttributes attribs = parseFeatures(infos);
		// When parsing fails, every label keeps the value from the previous selection.
		if (attribs != null) {
			
			if(attribs.licenseType!=null){
				lblLicenseTypeVal.setText(attribs.licenseType);
			}else{
				lblLicenseTypeVal.setText("");
			}
			if(attribs.value!=null){
				lblValueVal.setText(attribs.value);
			}else{
				lblValueVal.setText("");
			}
			
			// A null flag shows the red X, the same as false.
			if(attribs.local!=null && attribs.local)
			{
			lblLocalVal.setText(new String("\u2713")); // check mark
			lblLocalVal.setForeground(DARK_GREEN);
			}
			else
			{
			lblLocalVal.setText("X");
			lblLocalVal.setForeground(Color.RED);
			}
			
			if(attribs.network!=null && attribs.network)
			{
			lblNetworkVal.setText(new String("\u2713")); // check mark
			lblNetworkVal.setForeground(DARK_GREEN);
			}
			else
			{
				lblNetworkVal.setText("X");
				lblNetworkVal.setForeground(Color.RED);
			}
			
			
			if(attribs.concurrencyCount!=null){
			lblConcurrencyCountVal.setText(attribs.concurrencyCount);
			}
			else{
				lblConcurrencyCountVal.setText("");
			}
			
			
			if(attribs.concurrencyValue!=null){
			lblConcurrencyValueVal.setText(attribs.concurrencyValue);
			}else{
				lblConcurrencyValueVal.setText("");
			}
			
			if(attribs.allowDetaching!=null && attribs.allowDetaching)
			{
			lblAllowDetachingVal.setText(new String("\u2713")); // check mark
			lblAllowDetachingVal.setForeground(DARK_GREEN);
			}
			else
			{
				lblAllowDetachingVal.setText("X");
				lblAllowDetachingVal.setForeground(Color.RED);
			} 
			
			if(attribs.remoteDesktop!=null && attribs.remoteDesktop)
			{
				lblRemoteDesktopVal.setText(new String("\u2713")); // check mark
				lblRemoteDesktopVal.setForeground(DARK_GREEN);
			}
			else
			{
				lblRemoteDesktopVal.setText("X");
				lblRemoteDesktopVal.setForeground(Color.RED);
			}

			if(attribs.vm!=null && attribs.vm)
			{
				lblVirtualMachineVal.setText(new String("\u2713")); // check mark
				lblVirtualMachineVal.setForeground(DARK_GREEN);
			}
			else
			{
				lblVirtualMachineVal.setText("X");
				lblVirtualMachineVal.setForeground(Color.RED);
			}

			
			
		}
	}

	//By defult all feature name should start with uppercase first letter.
		protected String toSentenceCase(String s){		
		if(s!=null && s.length()>0){
			String firstChar = s.substring(0, 1);
			String firstCharUpper = firstChar.toUpperCase();
			// replaceFirst takes the first character as a regex and changes only that character;
			// "station" becomes "Station". An empty string returns null, not "".
			s=s.replaceFirst(firstChar, firstCharUpper);
			return s;
		}else {
			return null;
		}
	}
	protected FeatureAttributes parseFeatures(String infos) {
		if (infos == null) {
			return null;
		}
		try {
			InputStream is = new ByteArrayInputStream(infos.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			NodeList nl = doc.getElementsByTagName("feature");
			if (nl != null && nl.getLength() > 0) {
				// Only the first feature element in the reply is used.
				Element elm = (Element) nl.item(0);
				FeatureAttributes fa = new FeatureAttributes();
				
				String lt = elm.getAttribute("license_type");
				String value=""; 
				// Unrecognised license types keep their raw text and an empty value. "trial" keeps
				// its raw name until the check below, which matches it in any case.
				if(lt!=null){
					if(lt.toLowerCase().equals("perpetual")){
						value = localization.capUnlimited;
						lt=localization.capLicTypePerpetual;
					}
					else if(lt.toLowerCase().equals("executions")){
						value = calculateExecutionsLicenseType(elm);
						lt=localization.capLicTypeExecCount;
					}
					else if(lt.toLowerCase().equals("trial")){
						value = calculateTrialLicenseType(elm);
					}
					else if(lt.toLowerCase().equals("expiration")){
						value = calculateExpirationType(elm)+ " GMT";
						lt=localization.capLicTypeExecDate;
					}
				}
				fa.value=value;
				if(lt!=null && lt.equalsIgnoreCase("trial")){													
					lt=localization.capLicTypeTimePeriod;	
				}
				logger.debug("Localized License Type *** "+lt);
				fa.licenseType=toSentenceCase(lt);
				
				
				// DOM getAttribute returns "" for a missing attribute, so an absent flag parses as
				// false rather than staying null.
				String vm = elm.getAttribute("vmenabled");
				if (vm != null) {
					fa.vm = Boolean.parseBoolean(vm);
				}

				String detachable = elm.getAttribute("detachable");
				if (detachable != null) {
					fa.allowDetaching = Boolean.parseBoolean(detachable);
				}

				String export = elm.getAttribute("export");

				// Export flags start false and are set only by matching tokens. Tokens are not
				// trimmed, so "local,network" ticks both but " network" matches nothing. "display"
				// stands for remote desktop.
				fa.network=false;
				fa.remoteDesktop=false;
				fa.local=false;
				
				if (export != null) {
					StringTokenizer st = new StringTokenizer(export, ",");
					while (st.hasMoreTokens()) {
						String s= st.nextToken();
						if (s == null || s.equals("")){
							continue;
						}else if (s.equalsIgnoreCase("network")) {
							fa.network=true;
						}else if (s.equalsIgnoreCase("display")) {
							fa.remoteDesktop=true;
						}else if (s.equalsIgnoreCase("local")) {
							fa.local=true;
						}					
					}
				}				
				String countType = elm.getAttribute("count");
				// Only "station" is localised. Other count values are shown as given, with the
				// first letter upper-cased.
				if(countType!=null && countType.trim().equalsIgnoreCase("station")){
					countType = localization.capStationVal;
				}
				fa.concurrencyCount=toSentenceCase(countType);
				
				String seats=elm.getAttribute("seats");
				// "Unlimited" is matched in any case and replaced by the localised caption.
				if(seats!=null && seats.trim().equalsIgnoreCase("Unlimited")){				
					seats=localization.capUnlimited;
				}
				fa.concurrencyValue=toSentenceCase(seats);
				
				return fa;
			}
		} catch (UnsupportedEncodingException e) {
			logger.error("parseFeatures() -> Exception occured ", e);
			return null;
		} catch (ParserConfigurationException e) {
			logger.error("parseFeatures() -> Exception occured ", e);
			return null;
		} catch (SAXException e) {
			logger.error("parseFeatures() -> Exception occured ", e);
			return null;
		} catch (IOException e) {
			logger.error("parseFeatures() -> Exception occured ", e);
			return null;
		}
		catch (RuntimeException e) {
			logger.error("parseFeatures() -> Exception occured ", e);
			return null;
		}
		return null;
	}
	
	protected String calculateExpirationType(Element license) {
		String strDate = license.getAttribute("exp_date");
		if(strDate != null) {
			
			// exp_date is read as seconds since the epoch and scaled to milliseconds; for example
			// 86400 becomes 86400000 ms, one day after the epoch. A non-numeric value throws
			// NumberFormatException, which parseFeatures catches, so the labels keep their old
			// values.
			long lngExpDate = Long.parseLong(strDate.trim());
			lngExpDate = lngExpDate * 1000;
			Date d = new Date(lngExpDate);
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			String sDate ="";
			sDate = sdf.format(d);
			logger.debug("Before GMT"+ sDate);
			// Only the second format, in GMT, is returned. The first uses the default time zone
			// and is only logged. Month names follow the default locale.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			sDate = sdf.format(d);
			logger.debug("After GMT"+sDate);
			return sDate;
		}else return localization.errError;
	}
	/**
	 * Returns days left as text, the expired caption, or the error caption when either attribute
	 * is null or unparsable.
	 */
	protected String calculateTrialLicenseType(Element license) {
		String strTimeStart = license.getAttribute("time_start");
		String strTotalTime = license.getAttribute("total_time");
		if (strTimeStart != null && strTotalTime != null) {
			// "time_start" - "uninitialized" if the license has not been started yet,
			// otherwise the time that the license has started.
			if (strTimeStart != null && strTimeStart.toLowerCase().equals("uninitialized")) {
				// -999 marks an unstarted trial. A real start time of -999 would also be read as
				// unstarted.
				strTimeStart = "-999";
			}
			// "total_time" - Total time (in seconds) for trial license.

			try {
				long intTimeStart = Long.parseLong(strTimeStart);
				long intTotalTime = Long.parseLong(strTotalTime);
				// Current Time in Seconds
				long now = System.currentTimeMillis() / 1000L;
				long seconds = 0;
				if (intTimeStart == -999) { 
					// license not initialized yet
					// time left is same as lease.
					seconds = intTotalTime;
				}else {
					// license initialized, find elapsed time, subtract from lease
					seconds = intTotalTime - (now - intTimeStart); 
				}
				// convert seconds to days
				long days = seconds/60/60/24;
				// return days
				if (days == 1L) {
					return days + " " + localization.capDay;
				}else if (days < 1L) {
					return localization.capExpired;
				}else { 
					return days + " " + localization.capDays;
				}
			} catch (Exception e) {
				logger.error("calculateTrialLicenseType() -> Exception occured ", e);
				return localization.errError;
			}
		}
		logger.debug("calculateTrialLicenseType() -> ERROR: can't calculate! strTimeStart or strTotalTime is null");
		return localization.errError;
	}
	

}
