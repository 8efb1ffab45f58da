package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {

	ClearTimeTamperJdialog clearTimeTamperJdialog = null;
	boolean isDllsInstalled = false;
	Hasp hasp = null;
	Localization localization = null;
	JTable tblKeys = null;
	RoundCornerButton btnFormat = new RoundCornerButton();
	RoundCornerButton btnClearTimeTamper = new RoundCornerButton();
	JTable tblFeatures = null;
	JLabel lblExtractingFeaturesData = new JLabel();
	JTextArea txtLineNumber = null;
	JTextArea txtHexa = null;
	JTextArea txtMemoryString = null;
	JLabel lblStatusIcon = new JLabel();
	protected String jSessionId = null;
	AppletLogger logger = null;

	static class ProductFeatureData {
		String productName = null;
		String productId = null;
		String featureName = null;
		String featureId = null;
	}

	static class DynamicMemoryData {
		String fileId = null;
		String memoryType = null;
		String content = null;
	}

	/**
	 * Three parallel arrays sized to the record count and indexed by table row. The setters can
	 * replace one array without the others, so lengths must be kept equal by callers.
	 */
	static class DynamicMemoryColumnData {

		public DynamicMemoryColumnData(int numberOfRecs) {
			fileIds = new Object[numberOfRecs];
			memoryTypes = new Object[numberOfRecs];
			contents = new Object[numberOfRecs];
		}

		Object[] fileIds = null;
		Object[] memoryTypes = null;
		Object[] contents = null;

		public Object[] getFileIds() {
			return fileIds;
		}

		public void setFileIds(Object[] fileIds) {
			this.fileIds = fileIds;
		}

		public Object[] getMemoryTypes() {
			return memoryTypes;
		}

		public void setMemoryTypes(Object[] memoryTypes) {
			this.memoryTypes = memoryTypes;
		}

		public Object[] getContents() {
			return contents;
		}

		public void setContents(Object[] contents) {
			this.contents = contents;
		}
	}

	class ScrollIniitiator extends Thread {
		/**
		 * This runs on its own thread 200 ms after it is started. It resets the memory view to
		 * position (1,0) with the vertical bar at the top. Failures are only logged.
		 */
		public void run() {
			try{
				sleep(200);
				memScrollPanel.getViewport().setViewPosition(new Point(1,0));
				memScrollPanel.getVerticalScrollBar().setValue(0);
				memScrollPanel.repaint();
			} catch (Exception e){
				logger.error("ScrollIniitiator.run() -> Exception ", e);
			}
		}
	}

	protected String getClearTimeTamperV2cFromServer(String c2v, String vClockTimeTag) {

		logger.debug("getClearTimeTamperV2cFromServer");
		String path= createBaseUrl();
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		OutputStream out = null;				
		String postData = null;
		try {
			String urlPath = path+"clearTimeTamper.html";
			url = new URL(urlPath);
			conn = (HttpURLConnection)url.openConnection();

			logger.debug("conn"+conn);	
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);		
			conn.setRequestProperty("Cookie", "JSESSIONID="+ this.jSessionId);

			logger.debug("conn"+conn);	
			out = conn.getOutputStream();
			logger.debug("conn"+out);		
			// The body is form-style key=value pairs joined by "&", with values written as given.
			postData = "c2v="+c2v+"&vClockTimeTag="+vClockTimeTag;
			out.write(postData.getBytes("UTF-8"));				
			out.flush();				
			StringBuffer contents = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String text = null;
			// Each line gets a trailing newline and the trim below removes the last one. An empty
			// body gives "".
			while ((text = reader.readLine()) != null) {
				contents.append(text).append("\n");
			}

			// The header is checked only after the whole body is read. A "false" value, in any
			// letter case, shows the timeout dialog but the body is still returned to the caller.
			String hf = conn.getHeaderField("sessionValid");
			if (hf != null && hf.toLowerCase().equals("false")){
				JOptionPane.showMessageDialog(this, this.localization.msgSessionTimeout, this.localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			// The dialog is hidden and disposed only on this success path. On IOException it stays
			// open and null is returned.
			this.clearTimeTamperJdialog.setVisible(false);
			this.clearTimeTamperJdialog.dispose();
			String data = contents.toString().trim();
			return data; 
		} catch (IOException e) {
			logger.error("getClearTimeTamperV2cFromServer() -> exception while getting clear time tamper V2C from server", e);
			return null;
		} 
		finally{
			// Close failures are ignored. Resources close in the order reader, output stream,
			// connection.
			try{
				if (reader != null) reader.close();
				if (out != null) out.close();
				if (conn != null) conn.disconnect();				
			}
			catch(IOException e){				
			}
		}

	}//end of getClearTimeTamperV2cFromServer

	protected String getClearCloneV2cFromServer(String c2v) {
		String path= createBaseUrl();

		logger.debug("getClearCloneV2cFromServer");
		URL url = null;
		HttpURLConnection conn = null;		
		BufferedReader reader = null;
		OutputStream out = null;		
		try {
			String urlPath = path+"clearClone.html";
			url = new URL(urlPath);
			conn = (HttpURLConnection)url.openConnection();

			logger.debug("conn"+conn);	
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);	
			conn.setRequestProperty("Cookie", "JSESSIONID="+ this.jSessionId);
			logger.debug("conn"+conn);	
			out = conn.getOutputStream();
			logger.debug("conn"+out);		
			c2v = "c2v="+c2v;
			out.write(c2v.getBytes("UTF-8"));				
			out.flush();				
			StringBuffer contents = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String text = null;
			while ((text = reader.readLine()) != null) {
				contents.append(text).append("\n");
			}

			String hf = conn.getHeaderField("sessionValid");
			if (hf != null && hf.toLowerCase().equals("false")){
				JOptionPane.showMessageDialog(this, this.localization.msgSessionTimeout, this.localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			String data = contents.toString().trim();

			return data; 
		} catch (IOException e) {
			logger.error("getClearCloneV2cFromServer() -> exception while getting clear clone V2C from server", e);
			return null;
		} 
		finally{
			try{
				if (reader != null) reader.close();
				if (out != null) out.close();
				if (conn != null) conn.disconnect();				
			}
			catch(IOException e){				
			}
		}

	}//end of getClearCloneV2cFromServer

	/**
	 * Synchronized on the applet, like the other clear methods, so they do not interleave.
	 */
	public synchronized void clearTable() {
		DefaultTableModel model = (DefaultTableModel)tblKeys.getModel();
		model.setNumRows(0);
		logger.debug("clearTable() -> Table cleared");
	}

	/**
	 * The key table is reloaded first. Feature, attribute and memory views are then cleared, so
	 * nothing from the previous selection stays shown.
	 */
	protected void refresh() {
		clearTable();//this clears the table
		refreshKeyTable();//this will reinitialize the table with fresh data.
		tblKeys.grabFocus();
		clearFeatureTable();
		clearFeatureAttributes();
		clearMemoryTab();
		}

	/**
	 * Clearing time tamper is allowed only when configuration_info children include both
	 * driverless and sentinelhl.
	 */
	public boolean isClearTimeTamperAllowed(String xml) {
		logger.debug("isClearTimeTamperAllowed called");
		logger.debug("xml" + xml);
		boolean isClearTimeTamper = false;
		boolean isSentinelhl = false;
		boolean isDriverless = false;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();           
			Document document = builder.parse( new InputSource(new StringReader(xml)) );

			// Both flags persist across configuration_info elements, so driverless and sentinelhl
			// may sit under different ones. The break below leaves only the inner loop. Only
			// direct children count, not deeper descendants.
			NodeList flowList=document.getElementsByTagName("configuration_info");
			for(int i=0;i<flowList.getLength();i++){
				NodeList childList= flowList.item(i).getChildNodes();//get all children
				for(int j=0;j<childList.getLength();j++) {
					Node childNode = childList.item(j);
					if("driverless".equals(childNode.getNodeName()))
						isDriverless = true;
					if("sentinelhl".equals(childNode.getNodeName()))
						isSentinelhl = true;
					if(isSentinelhl && isDriverless)
						break;
				}
			}
			if(isSentinelhl && isDriverless)
				isClearTimeTamper = true;
		}
		catch(Exception e){
			logger.debug("Exception :"+e);
		}
		logger.debug("isClearTimeTamper"+isClearTimeTamper);
		return isClearTimeTamper;
	}

	public synchronized void clearMemoryTab() {
		logger.debug("calling clearMemoryTab");
		txtLineNumber.setText("");
		txtHexa.setText("");
		txtMemoryString.setText("");
		txtLineNumber.repaint();		
		txtHexa.repaint();
		txtMemoryString.repaint();
		// A new scroll thread is started on every call.
		ScrollIniitiator si = new ScrollIniitiator();
		si.start();
	}

	public synchronized void clearFeatureTable() {
		DefaultTableModel model = (DefaultTableModel)tblFeatures.getModel();
		model.setNumRows(0);
		logger.debug("clearFeatureTable() -> Table cleared");
		logger.debug("btnFormat" + btnFormat);
		// Both buttons are greyed and disabled with the feature table. They stay so until code
		// elsewhere enables them.
		btnFormat.setForeground(Color.gray);
		btnFormat.setEnabled(false);
		btnClearTimeTamper.setForeground(Color.GRAY);
		btnClearTimeTamper.setEnabled(false);
	}

	protected String getDynamicMemoryInfo(String scope, String vendorCode) {
		try{
			// A new local Hasp is created per call, and it shadows the hasp field.
			Hasp hasp = new Hasp(0L);
			if (vendorCode == null){
				logger.debug("getDynamicMemoryInfo() -> vendorCode = null!");
			}
			else{
				// Only the first five characters are logged. A vendor code shorter than five
				// characters throws here, is caught below as a Throwable and yields null.
				logger.debug("getDynamicMemoryInfo() -> vendorCode = " + vendorCode.substring(0,5) + "..."); 
			}
			logger.debug("getDynamicMemoryInfo() -> getting ready to query hasp " + " : <haspformat>\n" + "<feature>\n" + "<attribute name=\"id\"/>\n" + "<attribute name=\"name\"/>  \n" + "<product>\n" + "<attribute name=\"id\"/>\n" + "<attribute name=\"name\"/>  \n" + "</product>\n" + "</feature>\n" + "</haspformat>");
			String infos = hasp.getInfo(scope, "<haspformat format=\"updateinfo\"/>", vendorCode);
			logger.debug("getDynamicMemoryInfo() -> got the following infos: " + infos);
			int status = hasp.getLastError();
			logger.debug("getDynamicMemoryInfo() -> status = " + status);
			// Only status 0 returns data. Every other status shows its message and falls through
			// to return null. Status 50 is reported in the status label with a red X instead of a
			// dialog.
			switch(status){
			case 0:
				return infos;
			case 400:
				JOptionPane.showMessageDialog(this, localization.err400, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;

			case 15:
				JOptionPane.showMessageDialog(this, localization.errInvalidXMLFormat, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 22:
				JOptionPane.showMessageDialog(this, localization.err22, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 36:
				JOptionPane.showMessageDialog(this, localization.errInvalidXMLScope, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 33:
				JOptionPane.showMessageDialog(this, localization.msgRuntimeClosed, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 50:
				lblExtractingFeaturesData.setText(localization.err50);
				lblExtractingFeaturesData.setVisible(true);
				lblStatusIcon.setVisible(true);
				lblStatusIcon.setText("X");
				lblStatusIcon.setForeground(Color.RED);
				break;
			default:
				JOptionPane.showMessageDialog(this, localization.errHaspGetInfoFailedWithCode + status, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
		catch (Throwable t){
			logger.error("getDynamicMemoryInfo() -> Exception occured ", t);		
			if (this.isDllsInstalled) JOptionPane.showMessageDialog(this, localization.errErrorgettingkeyinfo + t.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);			
		} 

		return null;
	}

	protected String getFeatureKeysInfo(String scope, String vendorCode) {
		try{
			// A new local Hasp is created per call, and it shadows the hasp field.
			Hasp hasp = new Hasp(0L);
			if (vendorCode == null){
				logger.debug("getFeatureKeysInfo() -> vendorCode = null!");
			}
			else{
				// Only the first five characters are logged. A code shorter than five characters
				// ends in the catch below and yields null.
				logger.debug("getFeatureKeysInfo() -> vendorCode = " + vendorCode.substring(0,5) + "..."); 
			}
			logger.debug("getFeatureKeysInfo() -> getting ready to query hasp " + " : <haspformat>\n" + "<feature>\n" + "<attribute name=\"id\"/>\n" + "<attribute name=\"name\"/>  \n" + "<product>\n" + "<attribute name=\"id\"/>\n" + "<attribute name=\"name\"/>  \n" + "</product>\n" + "</feature>\n" + "</haspformat>");
			String infos = hasp.getInfo(scope, "<haspformat>\n" + "<feature>\n" + "<attribute name=\"id\"/>\n" +  "<attribute name=\"name\"/>  \n"+ "<product>\n" + "<attribute name=\"id\"/>\n" + "<attribute name=\"name\"/>  \n" + "</product>\n" + "</feature>\n" + "</haspformat>", vendorCode);
			logger.debug("getFeatureKeysInfo() -> got the following infos: " + infos);
			int status = hasp.getLastError();
			logger.debug("getFeatureKeysInfo() -> status = " + status);
			switch(status){
			case 0:
				return infos;
			case 400:
				JOptionPane.showMessageDialog(this, localization.err400, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;


			case 15:
				JOptionPane.showMessageDialog(this, localization.errInvalidXMLFormat, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 22:
				JOptionPane.showMessageDialog(this, localization.err22, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 36:
				JOptionPane.showMessageDialog(this, localization.errInvalidXMLScope, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 33:
				JOptionPane.showMessageDialog(this, localization.msgRuntimeClosed, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 50:
				lblExtractingFeaturesData.setText(localization.err50);
				lblExtractingFeaturesData.setVisible(true);
				lblStatusIcon.setVisible(true);
				lblStatusIcon.setText("X");
				lblStatusIcon.setForeground(Color.RED);
				break;

			default:
				JOptionPane.showMessageDialog(this, localization.errHaspGetInfoFailedWithCode + status, localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
		catch (Throwable t){
			logger.error("getFeatureKeysInfo() -> Exception occured ", t);		
			if (this.isDllsInstalled) JOptionPane.showMessageDialog(this, localization.errErrorgettingkeyinfo + t.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);			
		} 

		return null;
	}

	/**
	 * Returns one row per isv_memory element, or null on null input, no such elements, or any
	 * error. Errors also show a dialog.
	 */
	protected DynamicMemoryColumnData extractDataForDynamicMemoryTable(String featureInfo) {
		logger.debug("Inside exctractDataForDynamicMemoryTable" + featureInfo);
		if (featureInfo == null) return null;		

		try{
			InputStream is = new ByteArrayInputStream(featureInfo.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);

			NodeList nl = doc.getElementsByTagName("isv_memory");
			if (nl != null && nl.getLength() > 0) {	

				List<DynamicMemoryData> dmDataList = new ArrayList<DynamicMemoryData>();
				// search all isv memory tags
				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE){ 
						DynamicMemoryData dmData = new DynamicMemoryData();					
						Element el = (Element) nl.item(i);
						
						dmData.memoryType = el.getAttribute("attribute");
						// Each isv_memory element must have content and file_id descendants. If
						// either is missing, item(0) is null and the RuntimeException handler
						// below shows the error dialog.
						dmData.content = el.getElementsByTagName("content").item(0).getTextContent(); 
						dmData.fileId = el.getElementsByTagName("file_id").item(0).getTextContent(); 
						dmDataList.add(dmData);
					}					
				}
				DynamicMemoryColumnData data = new DynamicMemoryColumnData(dmDataList.size());
				
				for (int i = 0; i < dmDataList.size(); i++){
					DynamicMemoryData dmData = dmDataList.get(i);
					// Every cell is prefixed with a space, so a file id of 12 is shown as " 12".
					data.getFileIds()[i] = " " + dmData.fileId;
					data.getContents()[i] = " " + dmData.content;
					data.getMemoryTypes()[i] = " " + dmData.memoryType;
				}				
				return data;				
			}

		}
		catch(UnsupportedEncodingException e){
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (ParserConfigurationException e) {
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch(IOException e){
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (SAXException e) {
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (RuntimeException e){
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e){
			logger.error("Error in exctractDataForDynamicMemoryTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);		
			return null;
		}
		logger.debug("extract data for dynamic memory successful");
		// This is reached only when the document has no isv_memory element.
		return null;
	}

	/**
	 * Returns feature and product columns sorted by product id, or null on null input, no
	 * features, or any error.
	 */
	protected FeatureColumnData exctractDataForFeatureTable(String featureInfo) {
		if (featureInfo == null) return null;		

		try{
			InputStream is = new ByteArrayInputStream(featureInfo.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);

			// This matches feature elements at any depth. Null is returned when there are none.
			NodeList nl = doc.getElementsByTagName("feature");
			if (nl != null && nl.getLength() > 0) {	

				List<ProductFeatureData> pfdList = new ArrayList<ProductFeatureData>();
				// search all feature and product tags
				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE){ 
						ProductFeatureData pfd = new ProductFeatureData();					
						Element el = (Element) nl.item(i);

						pfd.featureId = el.getAttribute("id");
						pfd.featureName = el.getAttribute("name");

						// This searches all descendants, but only the first product found is used.
						NodeList nl2 = el.getElementsByTagName("product");
						// A feature without a product keeps id "0" and a null name, unless the
						// server lookup below fills it in.
						pfd.productId = "0";
						if (nl2 != null && nl2.getLength() > 0) {
							el = (Element) nl2.item(0);
							pfd.productId = el.getAttribute("id");
							pfd.productName = el.getAttribute("name");
						}

						// Features with id "0" are dropped. A missing id attribute reads as "" and
						// is kept.
						if (pfd.featureId != null && !pfd.featureId.equals("0")){
							pfdList.add(pfd);
						}
					}
				}
				logger.debug("exctractDataForFeatureTable() -> getting product and feature names from server...");
				//before returning the list, set the product and feature names
				this.getProductAndFeatureNamesFromServer(pfdList);
				logger.debug("exctractDataForFeatureTable() -> got product and feature names from server");
				this.sortByProductId(pfdList);
				FeatureColumnData data = new FeatureColumnData(pfdList.size());
				for (int i = 0; i < pfdList.size(); i++){
					ProductFeatureData pfd = pfdList.get(i);
					// The four arrays are filled at the same index, so row i describes one feature
					// across all columns.
					data.getFeatureIDs()[i] = " " + pfd.featureId;
					data.getFeatureNames()[i] = " " + pfd.featureName;
					data.getProductIDs()[i] = " " + pfd.productId;
					data.getProductNames()[i] = " " + pfd.productName;
				}
				return data;
			}
			return null;
		}
		catch(UnsupportedEncodingException e){
			logger.error("Error in exctractDataForFeatureTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (ParserConfigurationException e) {
			logger.error("Error in exctractDataForFeatureTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch(IOException e){
			logger.error("Error in exctractDataForFeatureTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (SAXException e) {
			logger.error("Error in exctractDataForFeatureTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);			
			return null;
		}
		catch (RuntimeException e){
			logger.error("Error in exctractDataForFeatureTable", e);
			JOptionPane.showMessageDialog(this, localization.errGettingFeaturesPproductsForKey, localization.errError, JOptionPane.ERROR_MESSAGE);		
			return null;
		}
	}

	/**
	 * Blanks the product columns for features whose product id is "0", which is the value set when
	 * no product element exists.
	 */
	protected void setEmptyStringInProdIdZero (List<ProductFeatureData> pfdList){
		ProductFeatureData pfd = null;
		//iterate through each element of the list and assign it an empty string if it's id is zero
		for (Iterator<ProductFeatureData> iter = pfdList.iterator(); iter.hasNext();) {
			pfd = iter.next();
			if("0".equals(pfd.productId)){
				pfd.productId = "";
				pfd.productName = "";
			}
		}
	}

}
