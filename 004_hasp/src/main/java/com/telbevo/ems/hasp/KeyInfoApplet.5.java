package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {
	
	/**
	 * Holds the time of the row currently being built in exctractDataForTable.
	 */
	String vclockTime = null;
	
	
	public String vendorCode=null;
	
	protected static Icon ICON_KEY_PRO;
	protected static Icon ICON_KEY_MAX;
	protected static Icon ICON_KEY_NET;
	protected static Icon ICON_KEY_NET_TIME;
	protected static Icon ICON_KEY_TIME;
	protected static Icon ICON_KEY_MAX_MICRO;
	protected static Icon ICON_KEY_EXPRESS_CARD;
	protected static Icon ICON_KEY_DRIVE;
	private static Icon ICON_KEY_CHIP;
	
	protected static Icon ICON_KEY_BOARD;
	protected static Icon ICON_KEY_MICROSD;
	
	boolean isDllsInstalled = false;
	
	/**
	 * Keys are batch codes returned by the server, and values are the vendor identifiers read from
	 * the key info.
	 */
	protected Map<String,String> vendorCodeMap = new HashMap<String, String>(); 
	/**
	 * Keyed by vendor identifier, giving the code passed to getInfo for that vendor.
	 */
	Map<String,String> vendorExecutionCodeMap = new HashMap<String, String>();
	Hasp hasp=null;
	Localization localization = null;
	
	protected String jSessionId = null;
	
	/**
	 * Maps the raw key_model attribute to the name shown in the table. Models not listed here are
	 * shown raw.
	 */
	protected Map<String, String> keyTypeMap = new HashMap<String, String>();
	
	
	AppletLogger logger = null;
	

	
	/**********************************************/
	/**
	 * Gets the batchcode from the server given the vendor identifier
	 * */
	protected String getTheBatchcodeFromServer(String vendorIdentifier){
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		OutputStream out = null;
		
		String path = createBaseUrl();
				
		String urlPath = path + "v2b.html";
		try{
			url = new URL(urlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
				// The session cookie is sent so the request runs in the applet's server session.
				conn.setRequestProperty("Cookie", "JSESSIONID=" + this.jSessionId);
			
			out = conn.getOutputStream();
			String outPutData = "vi="+vendorIdentifier;
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();
			
			
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			String text = null;
			StringBuffer sb = new StringBuffer();
			while((text = reader.readLine())!=null){
				sb.append(text);
			}

			// Lines are joined without separators and the result trimmed, so a multi-line body
			// becomes one string.
			return sb.toString().trim();
		}
		catch(MalformedURLException e){
			logger.error("getTheBatchcodeFromServer() -> error getting the batch code from server for vendor identifier = " + vendorIdentifier  , e);
		}
		catch(ProtocolException e){
			logger.error("getTheBatchcodeFromServer() -> error getting the batch code from server for vendor identifier = " + vendorIdentifier  , e);
		}
		catch(IOException e){
			logger.error("getTheBatchcodeFromServer() -> error getting the batch code from server for vendor identifier = " + vendorIdentifier  , e);
		}
		catch(RuntimeException e){
			logger.error("getTheBatchcodeFromServer() -> error getting the batch code from server for vendor identifier = " + vendorIdentifier  , e);
		}
		finally{
			try{
				if(out!=null){
					out.close();
				}
				if(reader!=null){
					reader.close();
				}
				if(conn!=null){
					conn.disconnect();
				}
				
			}
			catch(Exception e){
				logger.error("getTheBatchcodeFromServer() -> error closing resources",e);
			}
		}
		// Null is returned after any failure. Callers then keep the vendor identifier as the batch
		// code.
		return null;
	}
	
	
	
	protected String extractBatchCode(String keysInfo){
		if(keysInfo==null){
			logger.debug("extractBatchCode() -> keysInfo string is null");
			return null;
		}
		
		logger.debug("extractBatchCode() -> keysInfo string = " + keysInfo);
		try{
				InputStream is = new ByteArrayInputStream(keysInfo.getBytes("UTF-8"));
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Input carrying a DOCTYPE makes parse throw. The catch below turns that into an
				// error dialog and a null result.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				
				NodeList nl = doc.getElementsByTagName("hasp");
				if(nl!=null&&nl.getLength()>0){
					for(int i =0;i<nl.getLength();i++){
						Element el = (Element)nl.item(i);
						if(el.getAttribute("key_model")==null){
							continue;
						}
						else if(el.getAttribute("key_model").equals("Basic")){
							continue;
						}
						else{
							// The second child node is cast to Element. A failure here reaches the
							// outer catch and shows the parsing-error dialog.
							String batch = ((Element)el.getChildNodes().item(1)).getAttribute("id");
							String batchFromServer = getTheBatchcodeFromServer(batch);
							if(batchFromServer!=null){
								// The server batch code maps back to the vendor identifier. When
								// the server call fails, the vendor identifier itself is returned
								// as the batch.
								this.vendorCodeMap.put(batchFromServer, batch);
								batch = batchFromServer;
							}
							return batch;
						}
					}
					
				}
				
			
					
		}
		catch(Exception e){
			logger.error("extractBatchCode() -> exception occured",e);
			JOptionPane.showMessageDialog(this, this.localization.errErrorParsing, this.localization.errError, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return null;
	}
	
	
	
	
	
	protected String extractHaspId(String keysInfo){
		if(keysInfo==null){
			logger.debug("extractHaspId() -> keysInfo string is null");
			return null;
		}
		
		logger.debug("extractHaspId() -> keysInfo string = " + keysInfo);
		try{
				InputStream is = new ByteArrayInputStream(keysInfo.getBytes("UTF-8"));
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				
				NodeList nl = doc.getElementsByTagName("hasp");
				if(nl!=null&&nl.getLength()>0){
					for(int i =0;i<nl.getLength();i++){
						Element el = (Element)nl.item(i);
						if(el.getAttribute("key_model")==null){
							continue;
						}
						else if(el.getAttribute("key_model").equals("Basic")){
							continue;
						}
						else{
							logger.debug("HASPIDDDDD" + el.getAttribute("id"));
							return el.getAttribute("id");
						}
					}
						
				}
				
			
					
		}
		catch(Exception e){
			logger.error("extractHaspId() -> exception occured",e);
			JOptionPane.showMessageDialog(this, this.localization.errErrorParsing, this.localization.errError, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		
		
		return null;
	}
	
	
	
	/**
	 * Builds one row per non-Basic key. Null input or no hasp elements returns null, and any
	 * exception shows the parsing-error dialog and returns null.
	 */
	protected ColumnData exctractDataForTable(String keysInfo){
		if(keysInfo==null){
			logger.debug("exctractDataForTable() -> keysInfo string is null");
			return null;
		}
		
		logger.debug("exctractDataForTable() -> keysInfo string = " + keysInfo);
		try{
				InputStream is = new ByteArrayInputStream(keysInfo.getBytes("UTF-8"));
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				
				NodeList nl = doc.getElementsByTagName("hasp");
				if(nl!=null&&nl.getLength()>0){
					
					// The array size comes from the same filter the loop below applies. If one
					// filter changes without the other, counter can run past sz or leave trailing
					// null rows.
					int sz = getKeyListSizeNotIncludingBase(nl);
					int counter = 0;
					ColumnData data = new ColumnData(sz);
					for(int i =0;i<nl.getLength();i++){
						String driverlessStr = "";
						Element el = (Element)nl.item(i);
						if(el.getAttribute("key_model")==null){
							continue;
						}
						else if(el.getAttribute("key_model").equals("Basic")){
							continue;
						}
						else{
							// Cells are stored with a leading space. The row index is counter, not
							// i, so skipped Basic or unmodelled entries leave no gaps in the
							// arrays.
							data.getHaspIds()[counter] = " " + el.getAttribute("id"); 
							
							String haspId = el.getAttribute("id"); 
							logger.debug("haspId haspId"+ haspId);
							
							
							String configuration = el.getAttribute("configuration");
							
							String prefix="";
							
							// Example: configuration "sentinelhl,driverless" with key_model "Pro"
							// absent from keyTypeMap gives " Sentinel-HL-Pro (Driverless)". An
							// empty configuration gives " HL-Pro".
							if(configuration!=null&&!configuration.equals("")){
								if(configuration.contains("sentinelhl")){
									prefix = "Sentinel-HL-";
								}
								else{
									prefix = "HL-";
								}
							}
							else{
								prefix = "HL-";
							}
							if(configuration!=null&& configuration.equalsIgnoreCase("sentinelhl,driverless")){
								driverlessStr = " (Driverless)";
							}
							
							String formFactor = el.getAttribute("form_factor");
							
							String km = this.keyTypeMap.get(el.getAttribute("key_model"));
							if(km==null){
								 data.getModels()[counter] = " " + prefix+el.getAttribute("key_model")+driverlessStr;
							}
							else{
								data.getModels()[counter] =  " "+prefix+km + driverlessStr;
							}
							
							
							String batch = "";
							try{
								// The second child node is cast to Element. Any failure here is
								// caught locally, so the row keeps whatever batch held, possibly
								// "", instead of aborting the table.
								batch = ((Element)el.getChildNodes().item(1)).getAttribute("id");
								String batchFromServer = getTheBatchcodeFromServer(batch);
								if(batchFromServer!=null){
									this.vendorCodeMap.put(batchFromServer, batch);
									batch = batchFromServer;
								}
							}
							catch(Exception e){
								logger.error("exctractDataForTable() -> error getting batch code from server for id=" + batch , e);
							}
							data.getBatchs()[counter] = " " + batch; 
							
							String keyModll = el.getAttribute("key_model");
							// The field is reset before each row, so a row whose lookup fails does
							// not inherit the previous row's time.
							vclockTime = null;
							int status = -999;
							Hasp hasppp = new Hasp(0L);
							String scope = "<haspscope>\n"
					    					+ "<hasp id=\""+haspId+"\" />\n"
					    					+ "</haspscope>";
							// This re-parses the whole keysInfo and takes the first non-Basic key,
							// not el. Every row therefore resolves its vendor execution code
							// through that first key, and each call posts to the server again.
							String bcode = extractBatchCode( keysInfo);
							String vCode = null;
							
							if(bcode!=null){
								bcode = bcode.trim();
							}
							
							// Two-step lookup: batch code to vendor identifier (filled at the puts
							// above), then vendor identifier to execution code. A miss at either
							// step yields null, which is passed to getInfo as is.
							vCode = this.vendorCodeMap.get(bcode);
							
							String vendorExeCode = this.vendorExecutionCodeMap.get(vCode);
							
							String c2v = hasppp.getInfo(scope,"<haspformat format=\"updateinfo\"/>",vendorExeCode);
							boolean isAcknowledged = false;
							String infoXML = getInfoFromServer(c2v, isAcknowledged);
							vclockTime = getVclockTime(infoXML);
							data.getVclockTime()[counter] = " " +vclockTime;
							
							
							// Form factor is checked before key_model, so a MicroSD, Board, Chip
							// or ExpressCard key gets that icon whatever its model. "nettime" must
							// stay ahead of "net", because startsWith("net") also matches
							// "nettime...". A model matching nothing leaves the icon slot null.
							if(keyModll!=null){
								keyModll = keyModll.toLowerCase();
								
								if(formFactor.contains("MicroSD")){
									data.getKeyImages()[counter] = ICON_KEY_MICROSD;
								}
								else if(formFactor.contains("Board")){
									data.getKeyImages()[counter] = ICON_KEY_BOARD;
								}
								else if(formFactor.contains("Chip")){
									data.getKeyImages()[counter] = ICON_KEY_CHIP;
								}
								else if(formFactor.equalsIgnoreCase("ExpressCard")){
									data.getKeyImages()[counter] = ICON_KEY_EXPRESS_CARD;
								}
								
								else if(keyModll.equals("pro")){
									data.getKeyImages()[counter] = ICON_KEY_PRO;
									
								}
								else if(keyModll.equals("maxmicro")){
									data.getKeyImages()[counter] = ICON_KEY_MAX_MICRO;
									
								}
								else if(keyModll.equals("max")){
									data.getKeyImages()[counter] = ICON_KEY_MAX;
									
								}
								
								else if(keyModll.equals("time")){
									data.getKeyImages()[counter] = ICON_KEY_TIME;
									
								}
								else if(keyModll.startsWith("nettime")){
									data.getKeyImages()[counter] = ICON_KEY_NET_TIME;
									
								}
								else if(keyModll.startsWith("net")){
									data.getKeyImages()[counter] = ICON_KEY_NET;
									
								}
								else if(keyModll.startsWith("drive")){
									data.getKeyImages()[counter] = ICON_KEY_DRIVE;
									
								}
								else if(keyModll.contains("express")){
									data.getKeyImages()[counter] = ICON_KEY_EXPRESS_CARD;
									
								}
								
								
							}
							
							counter++;
						}
					}
					
					return data;
				}
				
				
					
		}
		catch(Exception e){
			logger.error("exctractDataForTable() -> exception occured",e);
			JOptionPane.showMessageDialog(this, this.localization.errErrorParsing, this.localization.errError, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return null;
	}
	
	

	
	
	/**
	 * Counts hasp elements that have a key_model other than "Basic". This filter must stay
	 * identical to the loops that fill the arrays.
	 */
	protected int getKeyListSizeNotIncludingBase(NodeList nl){
		int counter=0;
		for(int i =0;i<nl.getLength();i++){
			Element el = (Element)nl.item(i);
			if(el.getAttribute("key_model")==null){
				continue;
			}
			else if(el.getAttribute("key_model").equals("Basic")){
				continue;
			}
			else{
				counter++;
			}
		}
		logger.debug("getKeyListSizeNotIncludingBase() -> size not including base = " +counter );
		return counter;
	}
	
	
	
	/*******************************************************************************************/
	protected String getKeysInfo(String vcode){
		logger.debug("getKeysInfo() -> getting key info...");
		// vcode must not be null. Leading and trailing whitespace is removed before it reaches
		// getInfo.
		vcode = vcode.trim();
		try{
			
			Hasp hasp = new Hasp(0L);
			String infos = hasp.getInfo("<haspscope>\n"
					+ "<hasp type=\"HASP-HL\" >\n"
					+ "<license_manager hostname=\"localhost\" />\n"
					+ "</hasp></haspscope>", 
					"<haspformat root=\"my_custom_scope\">\n"
					+ "  <hasp>\n"
					+ "    <attribute name=\"id\" />\n"
					+ "    <attribute name=\"key_model\" />\n"
					+ "    <attribute name=\"configuration\" />\n"
					+ "    <attribute name=\"form_factor\" />\n"
					+ "    <vendor>     \t<attribute name=\"id\" />\n"
					+ "    </vendor>   </hasp>\n"
					+ "</haspformat>\n",
					vcode);
			
			logger.debug("getKeysInfo() -> keys info xml  = " + infos);
			
			// Only status 0 returns the XML. Every other status shows a dialog, except 50, which
			// stays silent, and the method returns null.
			int status = hasp.getLastError();
			logger.debug("getKeysInfo() -> hasp status = " + status);
			switch (status) {
			case 0:
				return infos;
				
			case 15:
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLFormat, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 22:
				JOptionPane.showMessageDialog(this, this.localization.err22, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 33:
				JOptionPane.showMessageDialog(this, this.localization.msgRuntimeClosed, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 36:
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLScope, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 42:
				// the installed run-time is too old: offer the setup download
				int res = JOptionPane.showConfirmDialog(this, this.localization.msgOldRuntime);
				try{
					if(res == JOptionPane.OK_OPTION){
						URL url = new URL(this.createBaseUrl()+"applet/dlls/HASPUserSetup.exe");
						getAppletContext().showDocument(url);
					}
				}
				catch(Exception e){
					// the download page could not be opened; nothing more to do
				}
				
				break;
				
			case 50:
				break;
				
			case 400:
				JOptionPane.showMessageDialog(this, this.localization.err400, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			default:
				
				JOptionPane.showMessageDialog(this, this.localization.errHaspGetInfoFailedWithCode + status, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			}
			

			
		}
		catch(Throwable t){
			// Throwables are reported only once isDllsInstalled is true. Before that, failures
			// return null without a dialog.
			if(isDllsInstalled){
				logger.error("getKeysInfo() -> exception:",t);
				JOptionPane.showMessageDialog(this, this.localization.errErrorgettingkeyinfo + t.getMessage(), this.localization.errError, JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}
	
	
	/**
	 * This uses the vendorCode field untrimmed and logs nothing. Status 42 has no case here, so it
	 * falls to the generic error dialog.
	 */
	protected String getKeysInfo(){
		try{
			
			Hasp hasp = new Hasp(0L);
			String infos = hasp.getInfo("<haspscope>\n"
					+ "<hasp type=\"HASP-HL\" >\n"
					+ "<license_manager hostname=\"localhost\" />\n"
					+ "</hasp></haspscope>", 
					"<haspformat root=\"my_custom_scope\">\n"
					+ "  <hasp>\n"
					+ "    <attribute name=\"id\" />\n"
					+ "    <attribute name=\"key_model\" />\n"
					+ "    <attribute name=\"configuration\" />\n"
					+ "    <attribute name=\"form_factor\" />\n"
					+ "    <vendor>     \t<attribute name=\"id\" />\n"
					+ "    </vendor>   </hasp>\n"
					+ "</haspformat>\n",
					this.vendorCode);
			int status = hasp.getLastError();
			switch (status) {
			case 0:
				return infos;
				
			case 15:
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLFormat, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 22:
				JOptionPane.showMessageDialog(this, this.localization.err22, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 33:
				JOptionPane.showMessageDialog(this, this.localization.msgRuntimeClosed, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 36:
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLScope, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			case 50:
				break;
				
			case 400:
				JOptionPane.showMessageDialog(this, this.localization.err400, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
				
			default:
				
				JOptionPane.showMessageDialog(this, this.localization.errHaspGetInfoFailedWithCode + status, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			}
			

			
		}
		catch(Throwable t){
			if(isDllsInstalled){
				JOptionPane.showMessageDialog(this, this.localization.errErrorgettingkeyinfo + t.getMessage(), this.localization.errError, JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}
	
	

	/**
	 * Creates the shared Hasp only once. Later calls reuse it, and a failed creation leaves it
	 * null for the next attempt.
	 */
	protected void checkHasp(){
		try{
			if(hasp==null){
				hasp = new Hasp(0L);
			}
		}
		catch(Throwable t){
			if(isDllsInstalled){
				logger.error("checkHasp() -> exception ",t);
				JOptionPane.showMessageDialog(this, this.localization.errErrorcreatingHasp + t.getMessage(), this.localization.errErrorcreatingHasp, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	protected ColumnData mergeColumnDatas(List<ColumnData> colDataLst){
		if(colDataLst!=null&&colDataLst.size()>0){
		
			int rows = 0;
			for (ColumnData c :colDataLst ){
				if(c!=null){
					rows += c.getNumberOfRecs();
				}
			}
			
			logger.debug("mergeColumnDatas() -> number of rows to merge=" + rows);
			
			// Null entries are skipped. A total of zero rows, like an empty or null list, returns
			// null rather than an empty ColumnData.
			if(rows>0){
				ColumnData colData = new ColumnData(rows);
				int counter = 0;
				for (ColumnData c :colDataLst ){
					if(c!=null){
						for(int i =0;i<c.getNumberOfRecs();i++){
							colData.batchs[counter] = c.batchs[i];
							colData.haspIds[counter] = c.haspIds[i];
							colData.keyImages[counter] = c.keyImages[i];
							colData.models[counter] = c.models[i];
							colData.statuses[counter] = c.statuses[i];
							// A null vclockTime is not copied, so that slot keeps the value the
							// new ColumnData starts with.
							if(c.vclockTime[i]!=null){
								colData.vclockTime[counter] = c.vclockTime[i];
							}
							
							counter ++;
						}
					}
				}
				return colData;
			}
			else{
				return null;
			}
			
		}
		return null;
	}
	
	protected String getManualDllInstallationPath(){
		logger.debug("handleManualDllInstallation() -> displaying manual dll installation");
		String msg = localization.errErrorInstallingRuntimeDLLs;
		// replaceAll treats backslashes in the replacement as escapes, so each one is doubled to
		// come out once. For example, C:\jre\lib becomes C:\\jre\\lib here and is inserted as
		// C:\jre\lib. Every "<path>" occurrence is replaced.
		msg = msg.replaceAll("<path>", HaspDllInstallTool.getJRELibPath().replace("\\", "\\\\"));
		int res = JOptionPane.showConfirmDialog(this, msg, localization.errError, JOptionPane.YES_NO_OPTION);
		// YES_OPTION and OK_OPTION share the same value, so this tests for "Yes".
		if(res==JOptionPane.OK_OPTION){
			JFileChooser dirChooser = new JFileChooser();
			dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int dirChooseRes = dirChooser.showSaveDialog(this);
			if(dirChooseRes==JFileChooser.APPROVE_OPTION){
				File selectedDir = dirChooser.getSelectedFile();
				String dirPath = selectedDir.getAbsolutePath();
				logger.debug("handleManualDllInstallation() -> path selected for manual dll installation is " + dirPath);
				return dirPath;
			}
		}
		// Null means the user declined or cancelled the directory chooser.
		return null;
	}
	
	private String getMessageAfterManualCopyingDll(){
		String msg = localization.newDllsCopied;
		// Only the first "<path>" is replaced here, unlike replaceAll in
		// getManualDllInstallationPath.
		msg = msg.replaceFirst("<path>", HaspDllInstallTool.getJRELibPath().replace("\\", "\\\\")); 
		return msg;
	}

}
