package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applet that lists attached keys and gets vendor codes from the server for the batch identifiers
 * given in its parameters.
 */
public class KeyInfoApplet extends Applet implements ActionListener,MouseListener {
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
	protected static Icon ICON_RECYCLE;
	protected static Icon ICON_REFRESH;
	protected static Icon ICON_BINK;
	protected static Icon ICON_INFO;
	protected static Icon ICON_ERROR;
	private static Icon ICON_SUCCESS;
	protected List<String> vendorCodes = new ArrayList<String>();
	Map<String,String> vendorExecutionCodeMap = new HashMap<String,String>();
	Localization localization = null;
	JLabel lblTitle = new JLabel();
	JPanel memoryPanel = null;
	JComboBox cmbMemoryType = null;
	protected String jSessionId = null;
	protected String dllVersionInServer = null;
	protected String batchCode = null;
	protected String haspJavaDllVersionInServer = null;
	protected String lmsVersion = null;
    List<String> vendorsIdentifiers = new ArrayList<String>();
    AppletLogger logger = null;
    
	class ComboBoxItemListener implements ItemListener  {
		
		/**
		 * Index 0 shows read-write memory and index 1 read-only, matching the item order built in
		 * setComboMemory. Nothing is shown while no key row is selected.
		 */
		public void itemStateChanged(ItemEvent e) {
			int selection = cmbMemoryType.getSelectedIndex();  
		    int selectedIndex = tblKeys.getSelectedRow();
		    if(selectedIndex < 0) {
		    	return;
		    }
		    if(selection == 0) {
		        displyMemoryData(false,readWriteMemory);		        
		    }else if(selection == 1) {
		    	displyMemoryData(true,readOnlyMemory);
		    }
						
		}
		
	}
	
	/**
	 * Posts one vendor identifier to vcode.html within the current session and returns the
	 * response body, or null on any failure.
	 */
	protected String setVendorCodeFromServer(String vendorIdentifier) {
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		OutputStream out = null;
		String path = createBaseUrl();
		String urlPath = path + "vcode.html";
		try {
			url = new URL(urlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The session id goes in the cookie so the server answers within this user's session.
			conn.setRequestProperty("Cookie","JSESSIONID=" + jSessionId);
			out = conn.getOutputStream();
			String outPutData = "v=" + vendorIdentifier;
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	        String text = null;
	        StringBuffer sb = new StringBuffer();
	        // readLine drops line terminators, so a multi-line body comes back joined with no
	        // separators.
	        while ((text = reader.readLine()) != null) {
	          sb.append(text);
	        }
	        String hf = conn.getHeaderField("sessionValid");
			// An expired session only triggers a dialog; the body read so far is still returned.
			if(hf != null && hf.toLowerCase().equals("false")) {
				JOptionPane.showMessageDialog(this, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
				setCursor (new Cursor(Cursor.DEFAULT_CURSOR));
			}
	        return sb.toString();
		}  catch (MalformedURLException e) {
			logger.error("Error in setVendorCodeFromServer",e);
		}  catch (ProtocolException e) {
			logger.error("Error in setVendorCodeFromServer",e);
		}  catch (IOException e) {
			logger.error("Error in setVendorCodeFromServer",e);
		}    catch (RuntimeException e) {
			logger.error("Error in setVendorCodeFromServer",e);
		}     
		finally {
			try {
				if(out != null) {
					out.close();
				}
				if(reader != null) {
					reader.close();
				}
				if(conn != null) {
					conn.disconnect();
				}
			}catch(Exception e) {
				
			}	
		}		
		return null;		 
	}
	
	/**
	 * Checks both the runtime executable and that LMS answers with the first identifier's vendor
	 * code. On any exception it returns true, so the caller carries on as if the runtime were
	 * present.
	 */
	protected boolean handleRuntimeDetection() {
		try {
			String vident = vendorsIdentifiers.get(0);
			// The map is looked up with the trimmed identifier.
			String vcode =  vendorExecutionCodeMap.get(vident.trim());
			Hasp hasper = new Hasp(Hasp.HASP_DEFAULT_FID);
			boolean isExeExist =  HaspDllInstallTool.isRuntimeExeExists(logger);
			boolean isLMSInstalled = HaspDllInstallTool.isLMSUpAndRunning(hasper,vcode,logger);
			boolean isExist = (isExeExist && isLMSInstalled);
			if(!isExist) { 
				logger.debug("handleRuntimeDetection()->runtime was not detected");
				displayRuntimeHandling();
			}
			return isExist;
		}catch(Exception e) {
			logger.error("handleRuntimeDetection()->error detecting runtime",e);
			JOptionPane.showMessageDialog(this, e.getMessage(), localization.errErrorcreatingHasp, JOptionPane.ERROR_MESSAGE);
			return true;
		}
	}
	
	/**
	 * Fetches one vendor code per comma-separated identifier. Empty tokens such as the middle of
	 * "a,,b" are skipped by StringTokenizer. A failed fetch still adds null to both the list and
	 * the map.
	 */
	protected void parseVendorCodes(String batchCodes) {
		StringTokenizer st = new StringTokenizer(batchCodes, ",");
		while (st.hasMoreTokens()) {
			String bch = st.nextToken();
			String vc = setVendorCodeFromServer(bch);
			vendorCodes.add(vc);
			vendorExecutionCodeMap.put(bch,vc);
			if(vc == null) {
				logger.debug("parseVendorCodes() -> vc is null for vi :" + bch);
			}else {
				logger.debug("parseVendorCodes() -> vc for vi : " + bch + " = " + vc.substring(0, 5) + "...");
			}
			
		}
	}
	
	protected String[] splitCheckinResult(String res) {
		if(res == null) {
			return null;
		}
		int pos = res.indexOf("@#$$#@");
		String[] splitedRes = new String[3];
		if(pos != -1) {
			String tmp = res.substring(0,pos);  //session num			
			splitedRes[0] = tmp;
			pos = pos + "@#$$#@".length();
			int pos2 = res.indexOf("@#$$#@",pos);
			if(pos2 != -1) {
				tmp = res.substring(pos,pos2);  //return value
				splitedRes[1] = tmp;
				pos2 = pos2 + "@#$$#@".length();
				tmp = res.substring(pos2,res.length());  
				splitedRes[2] = tmp;
			}			
		}
		return splitedRes;
	}
	
	/**
	 * Counts "pending" elements at any depth. Any parse failure, including null input, returns 0,
	 * the same as an empty order list.
	 */
	protected int getNumberOfPendingOrderd(String pendingOrdersXML) {
		try {			
			InputStream is = new ByteArrayInputStream(pendingOrdersXML.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);		
			NodeList nl = doc.getElementsByTagName("pending");
			int counter = 0;
			if(nl != null) {
				for(int i=0; i<nl.getLength(); i++) {					
					Node el = nl.item(i);
					if(el.getNodeType() == Node.ELEMENT_NODE) {
						counter++;
					}
				}
				return counter;
			}else {
				return counter;
			}			
		} catch (UnsupportedEncodingException e) {
			logger.error("Error in getNumberOfPendingOrderd",e);
		} catch (ParserConfigurationException e) {
			logger.error("Error in getNumberOfPendingOrderd",e);
		} catch (IOException e) {
			logger.error("Error in getNumberOfPendingOrderd",e);
		} catch (SAXException e) {
			logger.error("Error in getNumberOfPendingOrderd",e);
		}  catch (RuntimeException e) {
			logger.error("Error in getNumberOfPendingOrderd",e);
		}       
		return 0;
	}
	
	
	protected void setIcons() {
		// Localization is built here, so dialogs and captions that read it depend on this method
		// running first.
		String localeCode = Localization.getUserLocale(createBaseUrl(),jSessionId);
		logger.debug("setIcons() -> user locale code is " + localeCode);
		localization = new Localization(createBaseUrl(),localeCode);		
		initStyle(localeCode);
		try { 
			// The key-type images are scaled to 20x19. The icons from blink_on onward keep their
			// native size.
			Image img = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_pro.png"));
			img = img.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_PRO = new ImageIcon(img);
	
			Image img2 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_max.png"));
			img2 = img2.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_MAX = new ImageIcon(img2);
	
			Image img3 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_net_time.png"));
			img3 = img3.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_NET_TIME = new ImageIcon(img3);
	
			Image img4 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_net.png"));
			img4 = img4.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_NET = new ImageIcon(img4);
	
			Image img5 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_time.png"));
			img5 = img5.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_TIME = new ImageIcon(img5);
	
			Image img6 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_maxmicro.png"));
			img6 = img6.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_MAX_MICRO = new ImageIcon(img6);
			
			Image img7 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_drive.png"));
			img7 = img7.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_DRIVE = new ImageIcon(img7);
			
			Image img8 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_expresscard.png"));
			img8 = img8.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_EXPRESS_CARD = new ImageIcon(img8);
			
			Image img9 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_chip.png"));
			img9 = img9.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_CHIP = new ImageIcon(img9);
			
			Image img10 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_board.png"));
			img10 = img10.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_BOARD = new ImageIcon(img10);
			
			Image img11 = Toolkit.getDefaultToolkit().getImage(new URL(createBaseUrl() + "applet/images/key_type_microSD.png"));
			img11 = img11.getScaledInstance(20, 19, Image.SCALE_DEFAULT);
			ICON_KEY_MICROSD = new ImageIcon(img11);
			
			ICON_BINK =new ImageIcon(new URL( createBaseUrl() + "applet/images/blink_on.png"));
			
			ICON_RECYCLE =new ImageIcon(new URL( createBaseUrl() + "applet/images/Format.png"));
			ICON_REFRESH =new ImageIcon(new URL(createBaseUrl() + "applet/images/refresh.png"));
			ICON_ERROR =new ImageIcon(new URL(createBaseUrl() + "applet/images/error_round.png"));
			ICON_INFO =new ImageIcon(new URL(createBaseUrl() + "applet/images/information.png"));
			ICON_SUCCESS =new ImageIcon(new URL(createBaseUrl() + "applet/images/check_mark_round.png"));
		} catch (Exception e) {
			logger.error("Error in setIcons method",e);
		}		
	}



	protected void displayRuntimeHandling() {
		
		// A result of 0 is YES_OPTION; the installer is then opened through the browser.
		int res = JOptionPane.showConfirmDialog(this , localization.msgRuntimeInstalled , "", JOptionPane.YES_NO_OPTION);
		try {
			if(res == 0) {
				URL url = new URL(createBaseUrl() + "applet/dlls/HASPUserSetup.exe");
				getAppletContext().showDocument(url);
			}
		} catch (Exception e) {}	
		
	}

	
	/**
	 * Prompts for an update when the installed LMS version is below the server's lms_version.
	 * Without that parameter no check is made.
	 */
	protected void checkLMSVersion() { 
		if(lmsVersion == null) {
			return;
		}
		Long lmsVerInServer = Long.parseLong(lmsVersion.trim());
		Long lmsVer = null;
		try {
			long[] lmsV = LMSVersionFinder.getLMSVersion();
			// Element 0 equal to zero means the lookup succeeded, and only then is element 1 taken
			// as the version. A zero version counts as not installed.
			if(lmsV[0] == 0) {
				if(lmsV[1] != 0) {
					lmsVer = new Long(lmsV[1]);
				}else {
					displayRuntimeHandling();
				}
				
			}else {
				displayRuntimeHandling();
			}
			if(lmsVer != null) {
				if(lmsVer < lmsVerInServer) {
					int res = JOptionPane.showConfirmDialog(this , localization.msgOldRuntime );
					try {
						if(res == 0) {
							URL url = new URL(createBaseUrl() + "applet/dlls/HASPUserSetup.exe");
							getAppletContext().showDocument(url);
						}
					} catch (Exception e) {}	
				}
			}else {
				displayRuntimeHandling();
			}
		}catch(Exception e) {
			displayRuntimeHandling();
		}
	}
	
	
	/**
	 * Identifiers are split before vendor codes are fetched, and an empty or missing batch_code
	 * falls back to "demo".
	 */
	protected void setInitParams() {
		dllVersionInServer = getParameter("dll_version");
		batchCode = getParameter("batch_code");
		if(batchCode == null || batchCode.equals("")) {
			batchCode = "demo";
		}		
    	splitVendorIdentifiers(batchCode);
    	parseVendorCodes(batchCode);		
		haspJavaDllVersionInServer = getParameter("haspjava_dll_version");
		lmsVersion = getParameter("lms_version");
	}
	
	protected void setLayout() {
		// With no layout manager every component has to be placed with explicit bounds.
		this.setLayout(null);
		try {
			// If the Windows look and feel can't be loaded, the current one is kept.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e1) {}
	}
	
	protected void setTitle() {
		setComponentWidthX(lblTitle, "label","lblTitle", 370, 10, 200, 30);
		lblTitle.setVisible(true);
		add(lblTitle);
	}
	
    protected void setComboMemory() {
    	// The order here fixes the indices that ComboBoxItemListener acts on. memoryPanel and
    	// localization must already be set.
    	String[] memoryTypes = {localization.capReadWriteMemory, localization.capReadOnlyMemory};
    	cmbMemoryType = new JComboBox(memoryTypes);
    	cmbMemoryType.setBounds(10, 10, 750, 20);
    	memoryPanel.setLayout(null);
    	memoryPanel.add(cmbMemoryType);
    	cmbMemoryType.addItemListener(new ComboBoxItemListener());
    }

}
