package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;

@SuppressWarnings("serial")
public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {


	Boolean isSessionExist = false;

	String vclockTime = null;

	boolean isDllsInstalled = false;

	/** true when the current operation was launched by the check-in button */
	boolean isCheckInBtnClicked = false;

	// key: batch code, value: vendor identifier
	protected Map<String, String> vendorCodeMap = new HashMap<String, String>();
	// key: vendor identifier, value: vendor execution code
	Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();
	// map each hasp_id with its batch code
	protected HashMap<String, String> haspVendorMap = new HashMap<String, String>();

	Hasp hasp = null;

	Localization localization = null;

	/** Used to build various url(s) */
	String baseUrl = null;

	JTable tblKeys = null;
	RoundCornerButton btnRefresh  = new RoundCornerButton();
	RoundCornerButton btnFormat = new RoundCornerButton();
	RoundCornerButton btnClearTimeTamper = new RoundCornerButton();
	RoundCornerButton btnCheckin = new RoundCornerButton();
	RoundCornerButton btnViewDetails = new RoundCornerButton();
	RoundCornerButton btnBlink = new RoundCornerButton();

	LookAndFeel lookandFeel = null;

	JTabbedPane tabbedPane = null;

	JLabel lblExtractingFeaturesData = new JLabel();
	JLabel lblStatusIcon = new JLabel();

	protected String jSessionId = null;

	/** Displays "remove pending" link */
	protected RoundCornerButton lblRemovePending = null;
	/** Displays "show pending" link */
	protected RoundCornerButton lblShowPending = null;
	/** Displays "force introduce" link */
	protected RoundCornerButton lblForceIntroduce = null;

	AppletLogger logger = null;

	public boolean handleDlls2() {
		boolean retval = true;
		String jrePath = HaspDllInstallTool.getJRELibPath();
		List<String> batchess = new ArrayList<String>();
		try {
			boolean anyNewDllsNeedToBeInstalled = false;
			boolean isHaspJavaDllInstalled = HaspDllInstallTool.isDllExistInPath(jrePath);
			if (!isHaspJavaDllInstalled) {
				anyNewDllsNeedToBeInstalled = true;
			}

			String key_batch_code = getParameter("batch_code");
			StringTokenizer st = new StringTokenizer(key_batch_code,",");
			while(st.hasMoreTokens())
				batchess.add(st.nextToken());

			// if HASPJava.dll exists in jrePath then check for <batch_code>.dll in the same place
			if (!anyNewDllsNeedToBeInstalled) {
				for(String batchCode : batchess){
					if(batchCode.equals("37515"))
						batchCode = "demo";
					boolean isExists = HaspDllInstallTool.isDllExistInPath(jrePath, "hasp_windows_" + batchCode + ".dll");
					if (!isExists) {
						anyNewDllsNeedToBeInstalled = true;
						break;
					}
				}
			}

			if (anyNewDllsNeedToBeInstalled) {
				logger.debug("handleDlls2() -> new dlls need to be installed");

				String msg = localization.msgNoRuntimeComponenets + jrePath;
				int res = JOptionPane.showConfirmDialog(this, msg, "", JOptionPane.YES_NO_OPTION);

				// if OK clicked, then proceed, otherwise - exit
				try {
					if (res == 0) { //OK clicked to install dll
						if (!isHaspJavaDllInstalled) {
							logger.debug("handleDlls2() -> I'm about to install HASPJava.dll ...");
							HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "applet/dlls/HASPJava.dll", jrePath + "/HASPJava.dll", jSessionId);
							logger.debug("handleDlls2() -> HASPJava.dll installed");
						}
						for(String batchCode : batchess){
							if(batchCode.equals("37515"))
								batchCode = "demo";
							boolean isExists = HaspDllInstallTool.isDllExistInPath(jrePath, "hasp_windows_" + batchCode + ".dll");
							if (!isExists) {
								logger.debug("handleDlls2() -> about to install dll for the following batch code = "+ batchCode );
								if(batchCode.equals("demo"))
									HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "applet/dlls/hasp_windows_" + "demo" + ".dll", jrePath + "/" + dllFileName(batchCode), jSessionId);
								else
									HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "vendorLib.html?v=" + batchCode, jrePath + "/" + dllFileName(batchCode), jSessionId);
							}
						}
					} 
				} catch (IOException e) {
					logger.error("handleDlls2() -> IOException", e);
					String manualPath = getManualDllInstallationPath();
					if (manualPath != null) {
						try {
							if (!isHaspJavaDllInstalled) {
								logger.debug("getting ready to copy HASPJava.dll to "+manualPath);
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "applet/dlls/HASPJava.dll", manualPath + "/HASPJava.dll", jSessionId);
							}
							for(String batchCode : batchess){
								if(batchCode.equals("37515"))
									batchCode = "demo";
								boolean isExists = HaspDllInstallTool.isDllExistInPath(manualPath, "hasp_windows_" + batchCode + ".dll");
								if (!isExists) {
									logger.debug("getting ready to install in manually selected dir dll for "+batchCode );
									if(batchCode.equals("demo") || batchCode.equals("37515"))
										HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "applet/dlls/hasp_windows_" + "demo" + ".dll", manualPath + "/" + dllFileName(batchCode), jSessionId);
									else
										HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl() + "vendorLib.html?v=" + batchCode, manualPath + "/" + dllFileName(batchCode), jSessionId);

									logger.debug("dll manually copied for "+batchCode);
								}
							}
							retval = false;
							msg = getMessageAfterManualCopyingDll();
							JOptionPane.showMessageDialog(this, msg);
						} catch (Exception ee) {
							logger.error("Exception trying to manually copy files to a dir location", ee);
						}
					}
				} catch (Exception e) {
					logger.error("handleDlls2() -> exception installing dlls", e);					
					msg = localization.errErrorInstallingRuntimeDLLs;
					if (e.getMessage() != null) {
						msg += " (" + e.getMessage() + ")";
					}
					JOptionPane.showMessageDialog(this, msg, localization.errError, JOptionPane.ERROR_MESSAGE);
				}
			}

		} catch (Exception e) {
			logger.error("handleDlls2() -> exception installing dlls", e);

			JOptionPane.showMessageDialog(this, localization.errErrorEvaluatingRuntimeDLLs, localization.errError, JOptionPane.ERROR_MESSAGE);
		}
		return retval;
	}

	/**
	 * Builds the runtime dll file name for a batch code; the name must be a single path element
	 */
	private static String dllFileName(String batchCode) {
		String name = "hasp_windows_" + batchCode + ".dll";
		if (!new File(name).getName().equals(name)) {
			throw new IllegalArgumentException("Invalid batch code: " + batchCode);
		}
		return name;
	}


	/**
	 * Creates base URL (without the name of the file) used to fetch resources for the applet
	 * @return base url as String
	 */
	protected String createBaseUrl() {
		logger.debug("createBaseUrl");
		if (baseUrl != null) {
			return baseUrl;
		}

		String path = getCodeBase().getProtocol() + "://" + getCodeBase().getHost();
		if (getCodeBase().getPort() > 0) {
			path += ":" + getCodeBase().getPort();
		}
		path += getCodeBase().getPath();
		if (getCodeBase().getPath().toLowerCase().startsWith("/c:")) {
			path = "http://localhost:8080/ems/";
		}
		return path;
	}

	/**
	 * Hides all messages and pending actions'  links
	 */
	protected void hidePendingMessagesAndLinks() {
		lblStatusIcon.setVisible(false);

		lblExtractingFeaturesData.setVisible(false);

		lblForceIntroduce.setVisible(false);
		lblRemovePending.setVisible(false);
		lblShowPending.setVisible(false);
	}

	/**
	 * Performs actions upon pressing of a button (Refresh, Check in, Format, Clear time tamper, View details, Blink keys)
	 * @param e the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		isCheckInBtnClicked = false;

		setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 180, 450, 20);

		tabbedPane.grabFocus();
		if (this.hasp == null) {
			this.hasp = new Hasp(0L);
		}

		if (hasp != null) {
			Component c = (Component)e.getSource();

			if ( c.getName() != null && c.getName().equals("btnRefresh")
					&& !(btnRefresh.getForeground().equals(Color.gray))) {
				// Refresh button pressed

				logger.debug("actionPerformed() -> refresh button clicked");

				// check if session exist
				logger.debug("check session exist");
				boolean isSessionExist = checkSession();
				if (!isSessionExist)
					return;

				btnFormat.setForeground(Color.gray);
				btnFormat.setEnabled(false);

				btnClearTimeTamper.setForeground(Color.gray);
				btnClearTimeTamper.setEnabled(false);

				btnCheckin.setForeground(Color.gray);
				btnCheckin.setEnabled(false);

				btnViewDetails.setForeground(Color.gray);
				btnViewDetails.setEnabled(false);

				btnRefresh.setForeground(Color.gray);
				btnRefresh.setEnabled(false);

				btnBlink.setForeground(Color.gray);
				btnBlink.setEnabled(false);

				this.lblExtractingFeaturesData.setText("");
				this.lblExtractingFeaturesData.setVisible(false);
				this.lblStatusIcon.setVisible(false);
				lblStatusIcon.setText("");

				this.lblForceIntroduce.setVisible(false);
				this.lblShowPending.setVisible(false);
				this.lblRemovePending.setVisible(false);

				tblKeys.grabFocus();

				refresh();

				setComponentForeground(btnRefresh, "button", "btnRefresh", Color.WHITE);
				btnRefresh.setEnabled(true);

				if (tblKeys.getRowCount() > 0) {
					setComponentForeground(btnBlink, "button", "btnBlink", Color.WHITE);
					btnBlink.setEnabled(true);
				} else {
					btnBlink.setEnabled(false);
				}
				setComponentForeground(tblKeys, "button", "tblKeys", Color.WHITE);
				tblKeys.setForeground(Color.BLACK);

			} else if (c.getName() != null && c.getName().equals("btnCheckin")
					&& !(btnCheckin.getForeground().equals(Color.gray))) {
				logger.debug("actionPerformed() -> checking button clicked");
				if (tblKeys.getRowCount() == 0) {
					logger.debug("actionPerformed() -> no rows in table returning");
					return;
				}

				try {
					isSessionExist = false;
					getInfoFromServer("");
				} catch (Exception e1) {
					logger.debug("ClearTimeTamper button clicked, testing session exist" + e1);
				}
				if (isSessionExist) {
					this.isCheckInBtnClicked = true;
					this.lblForceIntroduce.setVisible(false);
					this.lblShowPending.setVisible(false);
					this.lblRemovePending.setVisible(false);

					btnFormat.setForeground(Color.gray);btnFormat.setEnabled(false);
					btnCheckin.setForeground(Color.gray);btnCheckin.setEnabled(false);
					btnRefresh.setForeground(Color.gray);btnRefresh.setEnabled(false);
					btnViewDetails.setForeground(Color.gray);btnViewDetails.setEnabled(false);
					btnBlink.setForeground(Color.gray);
					btnBlink.setEnabled(false);


					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					lblExtractingFeaturesData.setText(this.localization.msgGettingKeyData);
					lblExtractingFeaturesData.setVisible(true);
					lblStatusIcon.setVisible(false);
					lblStatusIcon.setText("");

					tblKeys.grabFocus();

					int selectedRowIndex = this.tblKeys.getSelectedRow();
					String haspId = (String)this.tblKeys.getValueAt(selectedRowIndex, 0);
					String bcode = (String)this.tblKeys.getValueAt(selectedRowIndex, 2);
					String vclockTime = (String)this.tblKeys.getValueAt(selectedRowIndex, 3);
					InitialFeaturesSetter ifs = new InitialFeaturesSetter(this,haspId,bcode,vclockTime);
					logger.debug("actionPerformed() -> InitialFeaturesSetter thread launched for hasp id=" + haspId);
					ifs.start();
				}
			} else if (c.getName() != null && c.getName().equals("btnFormat")
					&& !(btnFormat.getForeground().equals(Color.gray)) ) {
				try {
					isSessionExist = false;
					getInfoFromServer("");
				} catch (Exception e1) {
					logger.debug("ClearTimeTamper button clicked, testing session exist" + e1);
				}
				if (isSessionExist) {
					logger.debug("actionPerformed() -> format button clicked");

					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					btnFormat.setForeground(Color.gray);btnFormat.setEnabled(false);
					btnCheckin.setForeground(Color.gray);btnCheckin.setEnabled(false);
					btnRefresh.setForeground(Color.gray);btnRefresh.setEnabled(false);
					btnBlink.setForeground(Color.gray);btnBlink.setEnabled(false);
					btnClearTimeTamper.setForeground(Color.gray);btnClearTimeTamper.setEnabled(false);
					btnViewDetails.setForeground(Color.gray);btnViewDetails.setEnabled(false);

					lblStatusIcon.setVisible(false);

					int selectedRowIndex = tblKeys.getSelectedRow();
					String haspId = (String)this.tblKeys.getValueAt(selectedRowIndex, 0);
					String bcode = (String)this.tblKeys.getValueAt(selectedRowIndex, 2);

					tblKeys.grabFocus();

					Formatter formatter = new Formatter(haspId, bcode);
					logger.debug("actionPerformed() -> Formatter thread launched for hasp id=" + haspId);
					formatter.start();
				}
			} else if (c.getName() != null && c.getName().equals("btnClearTimeTamperCheckInKey")
					&& c.getForeground().equals(Color.white) ) {
				logger.debug("actionPerformed() -> Clear time tamper button checkin key clicked");
				lblExtractingFeaturesData.setVisible(false);
				lblStatusIcon.setVisible(false);
				logger.debug("disable message");
				try {
					isSessionExist = false;
					getInfoFromServer("");
				} catch (Exception e1) {
					logger.debug("ClearTimeTamper button clicked, testing session exist" + e1);
				}
				if (isSessionExist) {
					buildGUI(this.lookandFeel);
				}
			} else if (c.getName() != null && c.getName().equals("btnViewDetails")
					&& !(btnViewDetails.getForeground().equals(Color.gray))) {
				logger.debug("actionPerformed() -> view details button clicked");
				if (tblKeys.getRowCount() == 0)
					return;


				try {
					isSessionExist = false;
					getInfoFromServer("");
				} catch (Exception e1) {
					logger.debug("ClearTimeTamper button clicked, testing session exist" + e1);
				}

				if (isSessionExist) {
					boolean isFormatEnabled = btnFormat.isEnabled();
					this.lblForceIntroduce.setVisible(false);
					this.lblShowPending.setVisible(false);
					this.lblRemovePending.setVisible(false);

					btnFormat.setForeground(Color.gray);btnFormat.setEnabled(false);
					btnCheckin.setForeground(Color.gray);btnCheckin.setEnabled(false);
					btnRefresh.setForeground(Color.gray);btnRefresh.setEnabled(false);
					btnClearTimeTamper.setForeground(Color.gray);btnClearTimeTamper.setEnabled(false);

					btnBlink.setForeground(Color.gray);btnBlink.setEnabled(false);
					btnViewDetails.setForeground(Color.gray);btnViewDetails.setEnabled(false);

					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					lblExtractingFeaturesData.setText(this.localization.msgGettingKeyData);
					lblExtractingFeaturesData.setVisible(true);
					lblStatusIcon.setVisible(false);
					lblStatusIcon.setText("");

					tblKeys.grabFocus();

					int selectedRowIndex = tblKeys.getSelectedRow();
					String haspId = (String)this.tblKeys.getValueAt(selectedRowIndex, 0);
					String bcode = (String)this.tblKeys.getValueAt(selectedRowIndex, 2);
					logger.debug("actionPerformed() -> InitialFeaturesSetter launched for hasp id=" + haspId);
					InitialFeaturesSetter ifs = new InitialFeaturesSetter(this,haspId,bcode,true,isFormatEnabled);
					ifs.start();
				}

			} else if (c.getName() != null && c.getName().equals("btnBlink")
					&& !(btnViewDetails.getForeground().equals(Color.gray))) {
				String haspId = getSelectedHaspIds();
				logger.debug("actionPerformed() -> blink was clicked");
				try {
					isSessionExist = false;
					getInfoFromServer("");
				} catch (Exception e1) {
					logger.debug("ClearTimeTamper button clicked, testing session exist" + e1);
				}
				if (isSessionExist) {
					this.btnClearTimeTamper.setForeground(Color.WHITE);
					this.btnFormat.setForeground(Color.WHITE);	
					blink(haspId);
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}


	/**
	 * Test if selected key is plugged in
	 */
	protected boolean isSelectedKeyPluggedIn(String haspId) {
		logger.debug("Checking isSelectedKeyPluggedIn...");
		boolean retVal = true;
		String scope = "<?xml version='1.0' encoding='UTF-8' ?>" +
				" <haspscope>" + "<hasp id='" + haspId + "'/>" +

				"</haspscope>";
		String haspidInfoReqtemp= "<?xml version='1.0' encoding='UTF-8' ?> <haspformat root='hasp_info'> <hasp> <attribute name='id' /> </hasp> </haspformat>";

		try {
			Hasp hasp = new Hasp(0L);
			String batch_code = this.haspVendorMap.get(haspId);
			String vendorIdentifier = this.vendorCodeMap.get(batch_code.trim()).toString();
			String vcode =this.vendorExecutionCodeMap.get(vendorIdentifier);

			String infos = hasp.getInfo(scope,haspidInfoReqtemp,vcode);
			logger.debug("getKeysInfo() -> key info = " + infos);
			int status = hasp.getLastError();
			logger.debug("getKeysInfo() -> status = " + status);

			switch (status) {
			case 0:
				retVal = true;
				break;
			case 42: //Run-time is too old
				// Offer to install new runtime components
				int res = JOptionPane.showConfirmDialog(this, localization.msgOldRuntime);
				try {
					if (res == JOptionPane.OK_OPTION) {
						URL url = new URL(createBaseUrl() + "applet/dlls/HASPUserSetup.exe");
						this.getAppletContext().showDocument(url);
					}
				} catch (Exception e) {
				}
				break;
			case 15://Invalid XML format
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLFormat, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 36: //Invalid XML scope
				JOptionPane.showMessageDialog(this, this.localization.errInvalidXMLScope, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 50: // no hasp keys were found
				retVal = false;
				break;
			case 400:
				JOptionPane.showMessageDialog(this, this.localization.err400, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 33:
				JOptionPane.showMessageDialog(this, this.localization.msgRuntimeClosed, this.localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			default:
				JOptionPane.showMessageDialog(this, this.localization.errHaspGetInfoFailedWithCode + status, this.localization.errError, JOptionPane.ERROR_MESSAGE);
			}

		} catch (Throwable t) { // errors from the native library are caught too
			logger.error("getKeysInfo() -> Exception", t);

			if (isDllsInstalled) {
				JOptionPane.showMessageDialog(this, this.localization.errErrorgettingkeyinfo + t.getMessage(), this.localization.errError, JOptionPane.ERROR_MESSAGE);
			}
		}
		return retVal;
	}

	/**
	 * Blinks lights on the selected hasp key
	 */
	protected void blink(String haspId) {
		boolean isKeyPluggedIn = this.isSelectedKeyPluggedIn(haspId.trim());
		if(!isKeyPluggedIn){
			JOptionPane.showMessageDialog(this, this.localization.errGettingHaspId + haspId, this.localization.errError, JOptionPane.ERROR_MESSAGE);	
		}
		else{
			BlinkerThread bt = new BlinkerThread(this, haspId);
			bt.start();
		}
	}

	/**
	 * Returns the id of the selected Hasp key and records its batch code in haspVendorMap
	 * @return the selected Hasp key id, or null if no row is selected
	 */
	protected String getSelectedHaspIds() {
		int selectedRow = this.tblKeys.getSelectedRow();
		if (selectedRow >= 0) {
			String s = (String)this.tblKeys.getModel().getValueAt(selectedRow, 0); // first column
			String bcode = (String)this.tblKeys.getModel().getValueAt(selectedRow, 2);// third column
			if(bcode != null)
				bcode = bcode.trim();
			this.haspVendorMap.put(s.trim(), bcode);
			return s;
		} 
		return null;
	}
}
