/*
 * Runs in the browser to activate a license for one order. init reads the launch parameters,
 * fetches the vendor code and locale, checks that the native Hasp dlls and runtime are present and
 * current, and loads the key types the order needs. It then starts activate on its own thread.
 * activate lists the keys attached to the machine, keeps those matching the order and vendor, and
 * then either activates the host fingerprint directly or opens the key dialog so the user can pick
 * a key. InstallerThread reads a c2v from the chosen source, posts it to the server, writes the
 * returned v2c with Hasp.update and shows the outcome in the progress dialog. Fields such as
 * keysInfoList, relevantKeys, isSL, isHL and the two dialogs are created once and shared by these
 * threads, and messages queued in logMsgsList are written by the LoggerDumper thread every two
 * seconds.
 */
package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class includes the implementation of the FingerPrint applet.
 */
public class FingerPrintApplet extends Applet
{

	private static final long serialVersionUID = -4851953460052067389L;

	/**
	 * Format passed to Hasp.getInfo by getC2v. Together with scope1 it asks the local license
	 * manager for the host fingerprint, which becomes the c2v when the fingerprint is activated
	 * instead of a key.
	 */
	public static final String view = "<haspformat format=\"host_fingerprint\"/>";

	/**
	 * Format used by getKeysInfo to list connected keys. getKeysFromString reads back the id,
	 * type, configuration and key_model attributes and the vendor id requested here into KeyInfo
	 * objects.
	 */
	public static final String haspidInfoReq	=	"<haspformat root=\"my_custom_scope\">\n" +
	"  <hasp>\n" +
	"    <attribute name=\"id\" />\n" +
	"    <attribute name=\"key_model\" />\n" +
	"    <attribute name=\"type\" />\n" +
	"    <attribute name=\"configuration\" />\n" +
	"    <attribute name=\"form_factor\" />\n" +
	"    <vendor>     \t<attribute name=\"id\" />\n" +
	"    </vendor>   </hasp>\n" +
	"</haspformat>\n";


	/**
	 * Limits getInfo queries to the license manager on localhost. Both getKeysInfo and getC2v use
	 * it.
	 */
	public static final String scope1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
	"<haspscope>" +
	"<license_manager hostname=\"localhost\" />" +
	"</haspscope>";

	/**
	 * Format used by activateKey to read update info from one key, selected by a scope holding
	 * that key's id. The XML it returns is posted to the server as the c2v.
	 */
	public static final String view2 = "<haspformat format=\"updateinfo\"/>";

	/**
	 * Created once in init and reused by every activation. getC2v and doActivation write status
	 * and error text straight into its labels from the installer thread.
	 */
	protected ActivationProgressDialog activationProgressDialog = null;

	/**
	 * Stays empty. Both dialogs set their visible title text themselves, ActivationProgressDialog
	 * in its constructor and KeysActivationDialog in initDialog.
	 */
	protected String dialogTitle = "";

	/**
	 * component for localization
	 */
	protected Localization localization = null;

	/**
	 * main hasp object
	 */
	protected Hasp hasp = null;

	/**
	 * logger for this applet
	 */
	protected AppletLogger logger = null;

	/**
	 * a list of messages waiting to be displayed to the log file
	 */
	protected List<String> logMsgsList = new Vector<String>();

	/**
	 * for dumping non yet dumped log messages
	 */
	protected LoggerDumper loggerDumper = null;

	/**
	 * buttons font used in this applet
	 */
	protected Font buttonFont = new Font("sans-serif", Font.PLAIN, 12);

	/**
	 * dialog to get user activation decision in case of having 1+ keys 
	 */
	protected KeysActivationDialog keysActivationDialog = null;

	/**
	 * the JSESSIONID of this request
	 */
	protected String jSessionId = null;

	/**
	 * the encrypted JSESSIONID passed as applet parameter
	 */
	protected String jSessionIdParam = null;

	/**
	 * primary key id of the order in EMS db
	 */
	protected String pkId = null;

	/**
	 * vendor identifier coming from EMS, it is not the vendor code
	 */
	protected String vendorIdentifier = null;

	/**
	 * line item id in EMS db
	 */
	protected String lineItemId = null;

	/**
	 * a list of keys connected to the client machine
	 */
	List<KeyInfo> keysInfoList = null;

	/**
	 * a map of vendor identifiers to the corresponding vendor code
	 */
	Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();

	/**
	 * list of keys constructed from the feature information
	 * received from the server
	 */
	List<String> relevantKeys = null;

	/**
	 * Vendor code returned by vcode.html for vendorIdentifier. init stops when it is null, so
	 * every later Hasp call can pass it.
	 */
	private String vendorCode = null;

	/**
	 * Applet parameter used only to fill the batch column of the keys table; the dll handling uses
	 * vendorIdentifier instead.
	 */
	private String batchCode = null;

	/**
	 * Set by getRelevantkeysInfoList when any ordered key name contains SL. Nothing resets it, so
	 * a Refresh keeps values set by an earlier pass.
	 */
	private boolean isSL = false;

	/**
	 * Set by getRelevantkeysInfoList when any ordered key name contains HL. An order can set both
	 * this flag and isSL.
	 */
	private boolean isHL = false;

	/**
	 * Set by isSLUserModeOnly when the order holds exactly one key name and that name contains
	 * SL-UserMode. init then skips the runtime version and detection steps and goes straight to
	 * activation.
	 */
	private boolean isUserModeOnly = false;

	/**
	 * a map of vendor identifiers to the dll version required for that vendor
	 */
	protected Map<String, String> dllVersionsMap = new HashMap<String, String>();

	/**
	 * parses the style sheet and provides the
	 * style information configured in that style sheet
	 */
	AppletStyleSheetManager styleManager = null;

	/**
	 * The part of the order reply before the ;;;; separator, kept so isCrossLocking can search it
	 * later.
	 */
	private String hdataXML = null;

	/**
	 * forces the client to refresh the EMS window
	 * @throws Exception
	 */
	protected void refreshPage() throws Exception{
	    logger.debug("refreshPage method is called.");
		// Asks the browser to open a javascript: URL, which calls the page's own function with
		// true; the page does the refresh, not the applet. doActivation catches any exception from
		// here, so a failed refresh does not hide the result already shown.
		getAppletContext().showDocument(new URL("javascript:setRemainingActivations(true)"));
	}

	/**
	 * gets the buttons font which is configured in the stylesheet
	 * uses the bogusXXX instead of a real locale because for now 
	 * the same font is used for all locales
	 */
	protected void setButtonFont()
	{
		Font styleFont = styleManager.getFont("button", "bogusXXX");
		// A null font from the style manager keeps the sans-serif, plain, 12 point default from
		// the field, so buttonFont is never null.
		if(styleFont != null)
		{
			buttonFont = styleFont;
		}
		else
		{
			logger.debug("setButtonFont() -> got a null font from style manager");
		}
	}

	/**
	 * creates the style sheet manager
	 * @param localeCode
	 */
	protected void initStyle(String localeCode)
	{
		try
		{
			// Loads the fingerprint style sheet for the locale from the code base. On any failure
			// the no-argument manager is used instead, so styleManager is never null when
			// setButtonFont and setComponentWidthX call it.
			styleManager = new AppletStyleSheetManager(createBaseUrl() , "fingerprint", localeCode);
			logger.debug("AppletStyleSheetManager initialized successfuly");
		}
		catch(Exception e)
		{
			logger.error("error creating style sheet manager (creating bogus AppletStyleSheetManager)", e);
			styleManager = new AppletStyleSheetManager();
		}
		setButtonFont();
	}
	
	/**
	 * initializes the applet, 
	 * any exception thrown during initialization is silently ignored
	 */
	public void init()
	{	
		try
		{
			// All launch parameters are read first. Applet.getParameter gives null for any the
			// page omits, and none is checked here.
			jSessionIdParam = this.getParameter("chash");
			pkId = this.getParameter("pkId");
			vendorIdentifier  = this.getParameter("vendorIdentifier");
			lineItemId = this.getParameter("lineItemId");
			batchCode = this.getParameter("batchCode");
			// Must come before every other step, because each of them logs through this field.
			logger = new AppletLogger(this.getClass(), HaspDllInstallTool.getJRELibPath());
			logger.debug("================================================");
			logger.debug("init() -> logger initialized");
			try
			{
				// handleRuntimeVersions saves newer dlls with a _tmp suffix and then stops init.
				// This call runs at the start of every init, before any Hasp object is created.
				HaspDllInstallTool.renameNewVersionDlls(logger);
			}
			catch(Exception e)
			{
				logger.error("Exception when trying to rename new dlls",e);
			}

			try
			{
				// The session id decrypted from the chash parameter is sent as the JSESSIONID
				// cookie in the server requests below. If decryption fails, the field stays null
				// and the cookie is sent as JSESSIONID=null.
				jSessionId = AppletUtils.decrypt(jSessionIdParam);
			}
			catch (Exception e)
			{
				logger.error("error decrypting chash", e);
			}

			try
			{
				// getVendorCodeFromServer catches its own I/O errors and returns null. A null
				// vendor code ends init here, because the exception thrown falls to the outer
				// empty catch, so no dialog or activation follows.
				vendorCode = getVendorCodeFromServer(vendorIdentifier);
			}
			catch (Exception e)
			{
				logger.error("Not able to initailize vendorCode", e);
				throw new NullPointerException(localization.nullVendorCode);
			}
			if(vendorCode == null)
			{
				NullPointerException npe = new NullPointerException(localization.nullVendorCode);
				logger.error("vendorCode is coming null" , npe);
				throw npe;
			}

			// The locale lookup needs the decrypted session id. The Localization texts it loads
			// are read by both dialogs built below, so it has to run before them.
			String localeCode = Localization.getUserLocale(createBaseUrl(), jSessionId);
			logger.debug("FingerPrintApplet -> localeCode = " + localeCode);
			localization = new Localization(createBaseUrl(), localeCode);
            initStyle(localeCode);
            
			try
			{
				// The shared hasp field used by getC2v, activateKey and doActivation. If the
				// native library cannot load, the Throwable is dropped and the field stays null.
				hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
			}
			catch(Throwable t) {}
	
			// Paints title bars, borders and the option pane title panes in a single RGB colour
			// (185, 11, 103) with white caption text. EmsTheme uses the same colour.
			Color titleBarColor = new ColorUIResource(185, 11, 103);
			UIManager.put("activeTitleBackground", titleBarColor);
			UIManager.put("activeTitleForeground", titleBarColor);
			UIManager.put("inactiveTitleBackground", titleBarColor);
			UIManager.put("inactiveTitleForeground", titleBarColor);
			UIManager.put("inactiveCaption", titleBarColor);
			UIManager.put("activeCaptionText",new ColorUIResource(Color.white));
			UIManager.put("inactiveCaptionText" ,new ColorUIResource(Color.white));
			UIManager.put("activeCaption", titleBarColor);
	
			UIManager.put("borderDarkShadow", titleBarColor);
			UIManager.put("borderShadow", titleBarColor);
			UIManager.put("borderHighlight", titleBarColor);
			UIManager.put("borderLight", titleBarColor);
			UIManager.put("OptionPane.questionDialog.titlePane.foreground", titleBarColor);
			UIManager.put("OptionPane.questionDialog.titlePane.background", titleBarColor);
			UIManager.put("OptionPane.questionDialog.border.background", new ColorUIResource(230,230,230));
			// Decorated dialogs take their title bar from the look and feel, so the colours above
			// and EmsTheme reach the title bars. The setting applies to dialogs created after this
			// call, which is why the dialogs are built further down.
			JDialog.setDefaultLookAndFeelDecorated(true);
	
			EmsTheme theme = new EmsTheme();
	
			try
			{
				// Each possible failure is only logged. The theme below is still installed and the
				// dialogs are still created.
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			}
			catch(ClassNotFoundException e1)
			{
				logger.debug("Exception in KeysActivationDialog : Not able to set the look and feel of the dialog with EMS theme" + e1);
			}
			catch(InstantiationException e1)
			{
				logger.debug("Exception in KeysActivationDialog : Not able to set the look and feel of the dialog with EMS theme" + e1);
			}
			catch(IllegalAccessException e1)
			{
				logger.debug("Exception in KeysActivationDialog : Not able to set the look and feel of the dialog with EMS theme" + e1);
			}
			catch(javax.swing.UnsupportedLookAndFeelException e1)
			{
				logger.debug("Exception in KeysActivationDialog : Not able to set the look and feel of the dialog with EMS theme" + e1);
			}
			catch(Exception e1)
			{
				logger.debug("Exception in KeysActivationDialog : Not able to set the look and feel of the dialog with EMS theme" + e1);
			}
	
	
			// Installed before the two dialogs are built so that they are created with this theme.
			MetalLookAndFeel.setCurrentTheme(theme);
	
			// Both dialogs are built once here, modal to the frame that holds the applet. When
			// findParentFrame finds no frame they have no owner. Every activation and every
			// Refresh reuses them.
			activationProgressDialog = new ActivationProgressDialog(findParentFrame(), dialogTitle);
			keysActivationDialog =  new KeysActivationDialog(findParentFrame(), dialogTitle);
			activationProgressDialog.getRootPane().setBorder(BorderFactory.createLineBorder(new ColorUIResource(128,128,128)));
			ActivationProgressDialog.setDefaultLookAndFeelDecorated(true);
	
			keysActivationDialog.getRootPane().setBorder(BorderFactory.createLineBorder(new ColorUIResource(128,128,128)));
			KeysActivationDialog.setDefaultLookAndFeelDecorated(true);
	
			// Starts the thread that writes logMsgsList to the logger every two seconds. Its loop
			// never ends, so it runs for as long as the applet's JVM does.
			loggerDumper = new LoggerDumper();
			loggerDumper.start();
			logger.debug("init() -> logger dumper started...");
			logger.debug("init() -> complete");
	
			// Dll handling comes before any step that creates a Hasp object. handleDlls2 returns
			// false only after dlls were copied into a folder the user chose, and init then stops.
			boolean isContinue = handleDlls2();
	
			if(!isContinue) {
				return;
			}
			logger.debug("init() -> dlls handled");
	
			try
			{
				// Maps each vendor identifier to the dll version the server expects. If this
				// fails, the empty map from the field stays, and handleRuntimeVersions then looks
				// up a null version.
				dllVersionsMap = HaspDllInstallTool.getDllVersionsFromServer(vendorIdentifier, createBaseUrl()+"vendorLib.html", jSessionId, logger);
			}
			catch(Exception e)
			{
				logger.error("Error getting dll version information from server", e);
			}
	
	
			// Fills relevantKeys and hdataXML from the order. It must run before isSLUserModeOnly
			// and before activate, because both read relevantKeys.
			getRelevantKeysForCurPkId();
	
			isSLUserModeOnly();
	
			// An order made of a single user-mode SL key skips every runtime check and goes
			// straight to launchActivate.
			if(!isUserModeOnly)
			{
				// false means newer dlls were saved and the user was told so. init stops here and
				// leaves loading them to the next start.
				isContinue = handleRuntimeVersions();
	
				if(!isContinue) {
					return;
				}
				logger.debug("init() -> runtime versioning ended");
	
				
				// The server decides whether the installed runtime should be compared with its
				// version. The comparison runs only when that answer is true and
				// handleRuntimeDetection also found the runtime.
				boolean isUpgradeToLatestRTE = HaspDllInstallTool.isUpgradeToLatestRTE(createBaseUrl()+"upgradeToLatestRTE.html",jSessionId,logger);
				logger.debug("isUpgradeToLatestRTE -> " + isUpgradeToLatestRTE);
	
				boolean isRuntimeFound = this.handleRuntimeDetection();
				if(isRuntimeFound && isUpgradeToLatestRTE){
					this.handleHaspRuntimeVersionCheck();
				}
			}
			
			// Activation runs on its own thread so that init can return to the browser. The outer
			// catch swallows any exception from the steps above and leaves the applet idle.
			this.launchActivate();
		}
		catch(Exception e) {}
	}


	/**
	 * Both the setup executable check and the license manager check must pass for the runtime to
	 * count as found. If either fails, the user is offered the installer and false is returned, so
	 * init skips the version check. An exception shows an error box and returns true, so the
	 * version check still runs.
	 */
	protected boolean handleRuntimeDetection()
	{
		try
		{
			Hasp hasper = new Hasp(Hasp.HASP_DEFAULT_FID);
			boolean isExeExist=HaspDllInstallTool.isRuntimeExeExists(logger);
		    boolean isLMSInstalled = HaspDllInstallTool.isLMSUpAndRunning(hasper,vendorCode,logger);
			boolean isExist=isExeExist && isLMSInstalled;
			if (!isExist)
			{
				logger.debug("handleRuntimeDetection()->runtime was not detected");
				this.displayRuntimeHandling();
			}
			return isExist;
		}
		catch(Exception e)
		{
			logger.error("handleRuntimeDetection()->error detecting runtime", e);
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					localization.errErrorcreatingHasp, JOptionPane.ERROR_MESSAGE);
			return true;
		}
	}

	/**
	 * Yes opens the installer executable under the code base in the browser. No, or closing the
	 * box, does nothing, and a malformed URL is ignored.
	 */
	protected void displayRuntimeHandling()
	{

		JDialog.setDefaultLookAndFeelDecorated(true);

		int res = JOptionPane.showConfirmDialog(this, localization.msgRuntimeInstalled,
				"                                                                                                                                                                               ", //blank title that widens the dialog
				JOptionPane.YES_NO_OPTION);

		try
		{
			if (res == JOptionPane.YES_OPTION)
			{
				URL url = new URL(createBaseUrl()+"applet/dlls/HASPUserSetup.exe");
				getAppletContext().showDocument(url);
			}
		}
		catch(Exception e){}

	}


	/**
	 * Compares the installed runtime with the version named by vendorLib.html and offers the
	 * installer when the installed one is older. Every failure, including creating the Hasp
	 * object, is only logged.
	 */
	protected void handleHaspRuntimeVersionCheck()
	{
		String url = createBaseUrl()+"vendorLib.html";
		logger.debug("handleHaspRuntimeVersionCheck() -> url for checking version is " + url);
		try
		{
			// This Hasp object is used only for the version comparison below and is separate from
			// the shared field.
			Hasp hasper = new Hasp(Hasp.HASP_DEFAULT_FID);
			logger.debug("handleHaspRuntimeVersionCheck() -> getting runtime version from server");
			String runtimeVerFromServer = HaspDllInstallTool.getRuntimeVersionFromServer(url, jSessionId);

			logger.debug("handleHaspRuntimeVersionCheck() -> runtimeVerFromServer = " + runtimeVerFromServer);

			if(HaspDllInstallTool.isOlderRuntimeVersionInstalled(runtimeVerFromServer, hasper, vendorCode, logger))
			{
				logger.debug("handleHaspRuntimeVersionCheck() -> older runtime detected");

				JDialog.setDefaultLookAndFeelDecorated(true);

				int res = JOptionPane.showConfirmDialog(this, localization.msgOldRuntime,
						"                                                                                                                                                                               ", //blank title that widens the dialog
						JOptionPane.YES_NO_OPTION);

				if (res == JOptionPane.YES_OPTION)
				{
					URL url2 = new URL(createBaseUrl()+"applet/dlls/HASPUserSetup.exe");
					logger.debug("getting ready to install HASPUserSetup.exe...");
					getAppletContext().showDocument(url2);
				}
			}
		}
		catch(Exception e)
		{
			logger.error("handleHaspRuntimeVersionCheck() -> Exception occured ", e);
		}
	}

	/**
	 * asks the user for path where to place the dlls
	 * @return
	 */
	protected String getManualDllInstallationPath()
	{
		logger.debug("handleManualDllInstallation() -> displaying manual dll installation");

		String msg = localization.errErrorInstallingRuntimeDLLs;
		// replaceAll treats backslashes in the replacement as escapes, so each one in the path is
		// doubled first. C:\jre\lib becomes C:\\jre\\lib, which is inserted as C:\jre\lib. Every
		// <path> in the message is replaced.
		msg = msg.replaceAll("<path>", HaspDllInstallTool.getJRELibPath().replace("\\", "\\\\"));

		JDialog.setDefaultLookAndFeelDecorated(true);

		int res = JOptionPane.showConfirmDialog(this, msg,
				localization.errError +
				"                                                                                                                                                            ", //padding that widens the dialog
				JOptionPane.YES_NO_OPTION);

		// Returns the chosen folder only when the user answers Yes and then approves the chooser.
		// Any other answer gives null, and both callers treat null as giving up the manual copy.
		if (res == JOptionPane.YES_OPTION)
		{
			JFileChooser dirChooser = new JFileChooser();
			dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int dirChooseRes = dirChooser.showSaveDialog(this);
			if(dirChooseRes == JFileChooser.APPROVE_OPTION)
			{
				String dirPath = dirChooser.getSelectedFile().getAbsolutePath();
				logger.debug("handleManualDllInstallation() -> path selected for manual dll installation is " + dirPath);
				return dirPath;
			}
		}
		return null;
	}

	/**
	 * 
	 * @return a custom message that can be printed out for the user
	 * after a manual replace of the dlls
	 */
	private String getMessageAfterManualCopyingDll()
	{
		String msg = localization.newDllsCopied;
		// Uses the same backslash doubling as getManualDllInstallationPath, but fills in only the
		// first <path>.
		msg = msg.replaceFirst("<path>", HaspDllInstallTool.getJRELibPath().replace("\\", "\\\\"));
		return msg;
	}

	/**
	 * Checks the HASPJava dll and the current vendor's dll against the server versions and, after
	 * a Yes, downloads newer ones beside the JRE under _tmp names. Returns false whenever new
	 * files were placed, or when the Hasp library failed to load although its dll exists, so init
	 * stops. Returns true otherwise, including after most errors.
	 */
	public boolean handleRuntimeVersions()
	{
		logger.debug("handleRuntimeVersions() -> method start");

		boolean retVal = true;

		boolean isJavaOld = false;

		String jrePath = HaspDllInstallTool.getJRELibPath();

		String url = createBaseUrl()+"vendorLib.html";

		List<String> dllsForInstall = new ArrayList<String>();
		try
		{
			// The Java dll version from vendorLib.html is compared with the installed one. An
			// IOException this early reaches the IOException catch below with nothing queued, so
			// no folder prompt follows.
			String haspJavaVersion = HaspDllInstallTool.getHaspJavaDllVersionFromServer(url, jSessionId);
			isJavaOld = HaspDllInstallTool.isOlderJavaDllInstalled(haspJavaVersion, logger);

			logger.debug("handleRuntimeVersions() -> creating Hasp...");
			Hasp hasper = null;
			try
			{
				// If the native library fails to load but the dll file exists, the user is told
				// new dlls are installed and false is returned at the end. If the file does not
				// exist, the Throwable is rethrown and only logged by the last catch.
				hasper = new Hasp(Hasp.HASP_DEFAULT_FID);
			}
			catch(Throwable t)
			{
				logger.debug("handleRuntimeVersions() -> Hasp creation failed.. now trying if dll exist");
				boolean isHaspJavaDllInstalled = HaspDllInstallTool.isDllExistInPath(HaspDllInstallTool.getJRELibPath());
				if(isHaspJavaDllInstalled)
				{
					JOptionPane.showMessageDialog(this, localization.newDllsInstalled);
					retVal = false;
				}
				else {
					throw t;
				}
			}
			logger.debug("handleRuntimeVersions() -> Hasp created");

			// Looks up the version for the current vendor only, so dllsForInstall can hold at most
			// this one identifier.
			String dllFromServerVersion = dllVersionsMap.get(vendorIdentifier);
			boolean isVersionOld = HaspDllInstallTool.isOlderDllVersionInstalled(dllFromServerVersion, hasper, vendorCode, logger, vendorIdentifier);
			logger.debug("handleRuntimeVersions() -> is dll version old = " + isVersionOld + " for vendor = " + vendorIdentifier);


			if(isVersionOld)
			{
				dllsForInstall.add(vendorIdentifier);
			}

			try{
				// Switches the look and feel for the prompt below. Failures are ignored and the
				// current look and feel stays.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}catch(Exception e){}

			// Prompts when the vendor dll or the Java dll is older. On Yes the files are written
			// as name_tmp beside the existing ones, not over them.
			if (dllsForInstall.size() > 0 || isJavaOld)
			{
				JDialog.setDefaultLookAndFeelDecorated(true);

				int res = JOptionPane.showConfirmDialog(this, localization.msgOldDlls,
						"                                                                                                                                                                               ", //blank title that widens the dialog
						JOptionPane.YES_NO_OPTION);

				if (res == JOptionPane.YES_OPTION)
				{
					for(String vi : dllsForInstall)
					{
						logger.debug("handleRuntimeVersions() -> installing newer version dll for vendor = " + vi);
						// The identifier 37515 is treated as the demo vendor and gets the shared
						// demo dll. Any other identifier X is fetched from vendorLib.html?v=X and
						// saved as hasp_windows_X.dll_tmp, with its path checked by dllPathInDir.
						if(vi.trim().equals("37515"))
						{
							logger.debug("handleRuntimeVersions() -> installing newer version dll for Demo vendor = " + vi);
							HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/hasp_windows_demo.dll",
									jrePath+"/hasp_windows_demo.dll" + "_tmp", jSessionId);
						}
						else
						{
							HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"vendorLib.html?v="+vi,
									dllPathInDir(jrePath, "hasp_windows_"+vi+".dll" + "_tmp"), jSessionId);
						}

					}
					if(isJavaOld)
					{
						HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/HASPJava.dll",
								jrePath+"/HASPJava.dll" + "_tmp", jSessionId);
					}

					JOptionPane.showMessageDialog(this, localization.newDllsInstalled);
					retVal = false;
				}
			}
		}
		catch(IOException ex)
		{
			// Any IOException from a download or a write lands here. If something was queued, the
			// user is asked for another folder, and the files are saved there under their final
			// names without the _tmp suffix.
			logger.error("handleRuntimeVersions() -> IOException", ex);

			if (dllsForInstall.size() > 0 || isJavaOld)
			{
				String manualPath = this.getManualDllInstallationPath();
				if(manualPath != null)
				{
					try
					{
						for(String vi : dllsForInstall)
						{
							logger.debug("handleRuntimeVersions() -> installing newer version dll for vendor = " + vi);
							if(vi.equalsIgnoreCase("37515"))
							{
								logger.debug("handleRuntimeVersions() -> installing newer version dll for Demo vendor = " + vi);
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/hasp_windows_demo.dll",
										manualPath+"/hasp_windows_demo.dll", jSessionId);
							}
							else
							{
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"vendorLib.html?v="+vi,
										dllPathInDir(manualPath, "hasp_windows_"+vi+".dll"), jSessionId);
							}

							logger.debug("dll manually copied for " + vi);
						}
						if(isJavaOld)
						{
							HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/HASPJava.dll",
									manualPath+"/HASPJava.dll", jSessionId);
						}
						// Tells the user where the files went, filling in the JRE lib path, and
						// returns false so init stops.
						JOptionPane.showMessageDialog(this, this.getMessageAfterManualCopyingDll());
						retVal = false;
					}
					catch(Exception ee)
					{
						JOptionPane.showMessageDialog(this,
								"Error installing dll for batch code  " + ee.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);
						logger.error("Exception trying to manually copy files to a dir location",ee);
					}
				}
			}
		}
		catch(Exception e)
		{
			logger.error("handleRuntimeVersions() -> Error installing new dll version ", e);
		}
		catch(Throwable t)
		{
			logger.error("handleRuntimeVersions() -> Error installing new dll version (Throwable)", t);
		}

		return retVal;
	}


	/**
	 * builds the path of a dll file inside the given folder, making sure
	 * the file name does not lead outside of that folder
	 * @param dir folder the dll is placed in
	 * @param fileName name of the dll file
	 * @return the path of the dll file
	 */
	private static String dllPathInDir(String dir, String fileName) throws IOException
	{
		String path = dir + "/" + fileName;
		File file = new File(path);
		File parent = file.getParentFile();
		// Appending "/" lets the folder itself be made canonical, and the file's parent is made
		// canonical too, so the two are compared as resolved paths.
		File base = new File(dir + "/").getCanonicalFile();
		// The name must stay the last path element, and its parent must resolve to the same
		// folder. For dir /jre/lib, hasp_windows_7.dll passes. ../x.dll fails because getName
		// returns x.dll, which differs from the name given, and a name containing a slash fails
		// the same way; both throw.
		if(!file.getName().equals(fileName) || parent == null || !base.equals(parent.getCanonicalFile()))
		{
			throw new IllegalArgumentException("Invalid dll file name: " + fileName);
		}
		return path;
	}

	/**
	 * @return true if applet continues, false otherwise
	 */
	public boolean handleDlls2()
	{

		// Starts true. Only a successful copy into a folder the user chose sets it to false.
		boolean retVal = true;

		String jrePath = HaspDllInstallTool.getJRELibPath();
		logger.debug("handleDlls2() -> jrepath = " + jrePath);

		String batch = vendorIdentifier;

		try
		{
			boolean anyNewDllsNeedToBeInstalled = false;

			//condition to check whether we need to attempt installation of latest dlls,first we check the runtime dll, 
			//if not exists we attempt installation of the HASPJava FIRST, then we check the vendor specific dlls. 
			//Note that we're not checking whether a new version of the dll is available or not

			boolean isHaspJavaDllInstalled = HaspDllInstallTool.isDllExistInPath(jrePath);
			// When the Java dll is missing, the vendor dll check below is skipped. Both dlls are
			// then handled after the prompt.
			if(!isHaspJavaDllInstalled)
			{
				anyNewDllsNeedToBeInstalled = true;
			}

			logger.debug("handleDlls2() -> tokenizing = " + batch);
			logger.debug("handleDlls2() -> tokenizing ended ");
			if(!anyNewDllsNeedToBeInstalled)
			{
				// The demo identifier maps to the file name hasp_windows_demo.dll, and any other
				// identifier X maps to hasp_windows_X.dll.
				if(batch.equals("37515"))
				{
					batch = "demo";
				}

				logger.debug("handleDlls2() -> checking if the following dll exists in jre path hasp_windows_"
						+ batch + ".dll");
				boolean isExists = HaspDllInstallTool.isDllExistInPath(jrePath,"hasp_windows_"+batch+".dll");
				logger.debug("handleDlls2() -> is hasp_windows_" + batch + ".dll exists = " + isExists);
				if(!isExists)
					anyNewDllsNeedToBeInstalled = true;
			}

			if(anyNewDllsNeedToBeInstalled)
			{

				JDialog.setDefaultLookAndFeelDecorated(true);

				// The JRE lib path is appended to the message so the user sees where the files
				// will go.
				int res = JOptionPane.showConfirmDialog(this, localization.msgNoRuntimeComponenets + jrePath,
						"                                                                                                                                                                               ", //blank title that widens the dialog
						JOptionPane.YES_NO_OPTION);

				try
				{
					if (res == JOptionPane.YES_OPTION)
					{
						// Here the files are written straight into the JRE folder under their
						// final names, unlike the _tmp copies made in handleRuntimeVersions.
						// retVal stays true, so init goes on.
						if(!isHaspJavaDllInstalled) {
							logger.debug("handleDlls2() -> I'm about to install HASPJava.dll ...");
							HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/HASPJava.dll",
									jrePath+"/HASPJava.dll", jSessionId);
							logger.debug("handleDlls2() -> HASPJava.dll installed");
						}

						if(batch.equals("37515"))
						{
							batch = "demo";
						}

						boolean isExists = HaspDllInstallTool.isDllExistInPath(jrePath,"hasp_windows_"+batch+".dll");

						if(!isExists)
						{
							logger.debug("getting ready to install dll for " + batch);
							if(batch.equals("demo") || batch.equals("37515"))
							{
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/hasp_windows_demo.dll",
										dllPathInDir(jrePath, "hasp_windows_"+ batch + ".dll"), jSessionId);
							}
							else
							{
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"vendorLib.html?v="+batch,
										dllPathInDir(jrePath, "hasp_windows_"+ batch + ".dll"), jSessionId);
							}
							logger.debug("dll installed for " + batch);
						}
						logger.debug("handleDlls2() -> dlls installed");
					}
					else
					{
						logger.debug("handleDlls2() -> No was clicked");
					}
				}
				catch(IOException e)
				{
					// A failed download or write here offers the manual folder path. Other
					// exceptions only show the install error, with the exception text in brackets
					// when there is one.
					logger.error("handleDlls2() -> IOException", e);

					String manualPath = this.getManualDllInstallationPath();

					if(manualPath  != null)
					{
						try
						{
							if(!isHaspJavaDllInstalled) {
								logger.debug("getting ready to copy HASPJava.dll to " + manualPath);
								HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/HASPJava.dll",
										manualPath+"/HASPJava.dll", jSessionId);
							}
							if(batch.equals("37515"))
							{
								batch = "demo";
							}
							// The existence check looks in the chosen folder, so a vendor dll
							// already there is not downloaded again.
							boolean isExists = HaspDllInstallTool.isDllExistInPath(manualPath,"hasp_windows_"+batch+".dll");
							if(!isExists)
							{
								logger.debug("getting ready to install in manually selected dir dll for " + batch);
								if(batch.equals("demo") || batch.equals("37515"))
								{
									HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"applet/dlls/hasp_windows_demo.dll",
											dllPathInDir(manualPath, "hasp_windows_"+ batch + ".dll"), jSessionId);
								}
								else
								{
									HaspDllInstallTool.saveFileGottenFromServer(createBaseUrl()+"vendorLib.html?v="+batch,
											dllPathInDir(manualPath, "hasp_windows_"+ batch + ".dll"), jSessionId);
								}
								logger.debug("dll manually copied for " + batch);

							}

							JOptionPane.showMessageDialog(this, this.getMessageAfterManualCopyingDll());
							retVal = false;

						}
						catch(Exception ee)
						{
							JOptionPane.showMessageDialog(this,
									"Error installing dll for batch code  " + ee.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);
							logger.error("Exception trying to manually copy files to a dir location",ee);
						}
					}

				}
				catch(Exception e)
				{
					logger.error("handleDlls2() -> Exception", e);
					String msg = localization.errErrorInstallingRuntimeDLLs;
					if(e.getMessage() != null)
					{
						msg += " (" + e.getMessage() + ")";
					}
					JOptionPane.showMessageDialog(this,
							msg,
							localization.errError, JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch(Exception e)
		{
			// Errors before the prompt, such as in the dll existence checks, show the evaluation
			// error and return true, so init still goes on.
			logger.error("handleDlls2() -> Exception", e);
			JOptionPane.showMessageDialog(this,
					localization.errErrorEvaluatingRuntimeDLLs,
					localization.errError, JOptionPane.ERROR_MESSAGE);
		}

		return retVal;
	}

	/**
	 * @param vendorIdentifier -> vendor identifier
	 * @return -> vendor code
	 */
	protected String getVendorCodeFromServer(String vendorIdentifier)
	{
		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		OutputStream out = null;

		String path = createBaseUrl();
		String urlPath = path + "vcode.html";
		try
		{
			url = new URL(urlPath);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The cookie ties the request to the user's server session, so jSessionId must be
			// decrypted before this runs, as init does.
			conn.setRequestProperty("Cookie","JSESSIONID="+jSessionId);
			out = conn.getOutputStream();

			// The identifier is sent unencoded as form field v. The whole reply, joined with its
			// line breaks dropped, becomes the vendor code, so a reply of AB on one line and CD on
			// the next gives ABCD.
			String outPutData = "v=" + vendorIdentifier;
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String text = null;
			StringBuffer sb = new StringBuffer();
			while ((text = reader.readLine()) != null)
			{
				sb.append(text);
			}
			return sb.toString();
		}
		catch (MalformedURLException e)
		{
			logger.error("Error in getVendorCodeFromServer", e);
		}
		catch (IOException e)
		{
			logger.error("Error in getVendorCodeFromServer", e);
		}
		catch (RuntimeException e)
		{
			logger.error("Error in getVendorCodeFromServer", e);
		}
		finally
		{
			// Runs whether or not the read succeeded, and close errors are ignored. Any caught
			// error makes the method return null.
			try
			{
				if (out != null)
					out.close();
				if (reader != null)
					reader.close();
				if (conn != null)
					conn.disconnect();
			}
			catch (Exception e)
			{
			}

		}
		return null;
	}

	/**
	 * @param vcode vendor code
	 * @return a String containing the keys information
	 * returned by the hasp
	 */
	protected String getKeysInfo(String vcode)
	{

		try
		{
			// A new Hasp object is made for each call, separate from the shared field, so listing
			// keys does not depend on whether init managed to create that field.
			Hasp hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
			String infos = hasp.getInfo(scope1, haspidInfoReq, vcode);
			// getInfo reports failure through getLastError rather than by throwing, so the status
			// decides the result. Only OK returns the XML; every other status shows a message or
			// prompt and the method returns null.
			int status = hasp.getLastError();

			logger.debug("getKeysInfo() -> get info returned status code = " + status);
			switch (status) {
			case Hasp.HASP_STATUS_OK:
				return infos;
			case 15:
				JOptionPane.showMessageDialog(this,
						localization.errInvalidXMLFormat,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 22:
				JOptionPane.showMessageDialog(this,
						localization.err22,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 33:
				JOptionPane.showMessageDialog(this,
						localization.msgRuntimeClosed,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 36:
				JOptionPane.showMessageDialog(this,
						localization.errInvalidXMLScope,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			// This status offers the runtime installer instead of an error box. The confirm dialog
			// has Yes, No and Cancel, and only Yes opens the installer URL.
			case 42:

				JDialog.setDefaultLookAndFeelDecorated(true);

				int res = JOptionPane.showConfirmDialog(this, localization.msgOldRuntime);

				try
				{
					if (res == JOptionPane.YES_OPTION)
					{
						URL url = new URL(createBaseUrl()+"applet/dlls/HASPUserSetup.exe");
						getAppletContext().showDocument(url);
					}
				}
				catch(Exception e){}

				break;
			case 50:

				JOptionPane.showMessageDialog(this,
						localization.msgNoKeyConnected,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			case 400:
				JOptionPane.showMessageDialog(this,
						localization.err400,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			default:
				JOptionPane.showMessageDialog(this,
						localization.errHaspGetInfoFailedWithCode + status,
						localization.errError, JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
		catch(Throwable t)
		{
			// Any Throwable, including a failed native load, is logged and also gives null.
			// activate treats null as a reason to try the fingerprint.
			logger.error("getKeysInfo() -> error getting key info", t);
		}
		return null;
	}


	/**
	 * reads the keys connected to the machine, keeps the ones relevant
	 * to the order and launches either the fingerprint activation or
	 * the keys activation dialog
	 */
	public void activate()
	{
		logger.debug("Calling activate().");
		// Runs on ActivateThread, started from init and again by each click on Refresh.
		String keysInfo = getKeysInfo(vendorCode);

		if(keysInfo != null)
		{
			// Every listed key is parsed. getRelevantkeysInfoList then keeps only those matching
			// the order and vendor and sets isSL and isHL, so the size checked below is counted
			// after filtering.
			keysInfoList = getKeysFromString(keysInfo);

			this.getRelevantkeysInfoList();

			// With no matching key, an order naming any SL type activates the fingerprint, an
			// order naming only HL types shows the no-HL-key dialog, and an order naming neither
			// does nothing.
			if(keysInfoList.size() == 0 )
			{
				if(keysActivationDialog.isVisible())
					keysActivationDialog.setVisible(false);

				if(isSL)
				{
					logMsgsList = new ArrayList<String>();
					logMsgsList.add("installFingerPrint() -> pkId=" + pkId);
					launchActivation(true);
				}
				else if(!isSL && isHL)
					showProgressBarDialogError();
			}
			else
			{
				// Any matching key, even a single one, leads to the key dialog path. There
				// showKeyActivationDialog decides from the key count and the order type what to
				// show.
				logMsgsList.add("FingerPrintApplet.activate() -> more than 1 key detected launching dialog...");
				logger.debug("FingerPrintApplet.activate() -> more than 1 key detected launching dialog...");
				logMsgsList.add("BEFORE: launchKeysActivation");
				launchActivation(false);
			}
		}
		else
		{
			// When the key list could not be read, the fingerprint activation is tried anyway.
			// getKeysInfo has already shown the reason.
			launchActivation(true);
		} //error here was caught by getKeysInfo(..) 
	}





	/**
	 * launches activation, the fingerprint activation runs
	 * in a new thread so that this method returns immediately
	 */
	protected void launchActivation(boolean isFingerPrint)
	{
		// Fingerprint activation starts the installer thread and then the progress dialog thread.
		// The installer waits 500 ms before its first Hasp call while the modal dialog opens on
		// its own thread.
		if(isFingerPrint)
		{
			InstallerThread thread = new InstallerThread(isFingerPrint);
			thread.start();
			launchProgressBarDialog();
		}
		else {
			launchKeysActivation();
		}
	}


	/**
	 * launches the progress bar dialog
	 */
	protected void launchProgressBarDialog()
	{
		// A separate thread is needed because the dialog is modal, and setVisible(true) blocks its
		// caller until the dialog closes.
		ProgressBarDisplayerThread launcher = new ProgressBarDisplayerThread();
		launcher.start();
	}


	/**
	 * launches the dialog that enables the user to choose what to do
	 */
	protected void launchKeysActivation()
	{
		// The key dialog is also modal, so it is shown from its own thread so that activate's
		// thread is not blocked.
		KeysDialogDisplayerThread launcher = new KeysDialogDisplayerThread();
		launcher.start();
	}


	/**
	 * launches the activate method
	 */
	protected void launchActivate()
	{
		logger.debug("Launch Activate");
		// activate reads keys and may show modal dialogs, so it runs off the caller's thread. Each
		// Refresh click starts a new one.
		ActivateThread launcher = new ActivateThread();
		launcher.start();
	}


	/**
	 * creates a document builder that rejects doctype declarations,
	 * so no external entities get resolved
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}


	/**
	 * Turns the getInfo XML into KeyInfo objects, one for each hasp element. Parse errors are
	 * logged and give an empty list, so the result is never null.
	 */
	protected List<KeyInfo> getKeysFromString(String keysInfoXml)
	{
		List<KeyInfo> keysList = new ArrayList<KeyInfo>();
		logger.debug("getKeysFromString() -> KeyInfo = " + keysInfoXml);
		logger.debug("getKeysFromString() -> parsing...");
		try
		{
			InputStream in = new ByteArrayInputStream(keysInfoXml.getBytes("UTF-8"));
			DocumentBuilder builder = newDocumentBuilder();
			Document doc = builder.parse(in);

			NodeList nl = doc.getElementsByTagName("hasp");
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					String id = "";
					String type = "";
					String keyIdentifier = "";
					String vendorId = "";
					String configuration="";

					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
					{
						Element elm = (Element) nl.item(i);
						id = elm.getAttribute("id");
						type = elm.getAttribute("type");
						// keyIdentifier keeps the type exactly as read, because type is rewritten
						// below for HL keys. getRelevantkeysInfoList tests keyIdentifier to tell
						// HL keys from SL keys.
						keyIdentifier = type;
						configuration=elm.getAttribute("configuration");
						// An HL type becomes a prefix plus key_model. A configuration containing
						// sentinelhl selects the longer prefix; any other or empty configuration
						// gives HL-, so key_model X with an empty configuration gives HL-X. DOM
						// getAttribute returns an empty string for a missing attribute.
						if(type.indexOf("HL") != -1)
						{
							String prefix = "";
							if(configuration != null && !configuration.equals(""))
							{
								if(configuration.contains("sentinelhl"))
									prefix = "Sentinel-HL-";
								else
									prefix = "HL-";
							} 
							else
								prefix = "HL-";

							type = prefix + elm.getAttribute("key_model");
						}
						logger.debug("getKeysFromString() -> id=" + id + ";;" + "type=" + type);

						// When a hasp element has several vendor elements, the last one's id is
						// kept.
						NodeList nlVendor = elm.getElementsByTagName("vendor");
						if (nlVendor != null && nlVendor.getLength() > 0)
						{
							for (int j = 0; j < nlVendor.getLength(); j++)
							{
								if (nlVendor.item(j).getNodeType() == Node.ELEMENT_NODE)
								{
									Element elmVendor = (Element) nlVendor.item(j);
									vendorId = elmVendor.getAttribute("id");
									logger.debug("getKeysFromString() -> vendorId=" + vendorId);
								}
							}
						}
						logger.debug("getKeysFromString() -> creating key info object");
						logger.debug("generating KeyInfo id - "+ id + ", type - " + type + ", vendorId - " + vendorId + ", configuration - " +  configuration+", ki - "+keyIdentifier);
						KeyInfo temp = new KeyInfo(id, type, vendorId, configuration,keyIdentifier);
						logger.debug("getKeysFromString() -> key info object added to keys list");
						keysList.add(temp);
					}
				}
				// Returns here when at least one hasp element exists. With none, the empty list at
				// the end is returned.
				return keysList;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error("getKeysFromString() -> error parsing",e);
		}
		catch (ParserConfigurationException e)
		{
			logger.error("getKeysFromString() -> error parsing",e);
		}
		catch (SAXException e)
		{
			logger.error("getKeysFromString() -> error parsing",e);
		}
		catch (IOException e)
		{
			logger.error("getKeysFromString() -> error parsing",e);
		}
		catch (RuntimeException e)
		{
			logger.error("getKeysFromString() -> error parsing",e);
		}
		return keysList;
	}


	/**
	 * a thread that launches the activate function
	 *
	 */
	class ActivateThread extends Thread
	{
		public void run()
		{
			activate();
		}
	}

	/**
	 * simply launches the showProgressBarDialog() method
	 *
	 */
	class ProgressBarDisplayerThread extends Thread
	{
		public void run()
		{
			showProgressBarDialog();
		}
	}

	/**
	 * Passes vendorCode and pkId as they are when the thread runs, not when it is created.
	 */
	class KeysDialogDisplayerThread extends Thread
	{
		public void run()
		{
			showKeyActivationDialog(vendorCode, pkId);
		}
	}

	/**
	 * a Thread that takes care of dumping all the log messages
	 * that are added to an array in logMsgsList
	 *
	 */
	class LoggerDumper extends Thread
	{
		public void run()
		{
			while(true)
			{
				try
				{
					// Every two seconds all queued messages are written, then removed from the
					// last index down to 0. For three messages, size becomes 2 and indices 2, 1
					// and 0 are removed.
					sleep(2000);
					if(logMsgsList != null && logMsgsList.size() > 0)
					{
						for(int i = 0; i < logMsgsList.size(); i++)
						{
							logger.debug(logMsgsList.get(i));
						}
						int size = logMsgsList.size();
						if(--size >= 0)
							for(int i = size; i >= 0; i--)
							{
								logMsgsList.remove(i);
							}
					}
				}
				catch(Exception e)
				{
					// Any error, including an interrupted sleep, is logged and the loop goes on.
					logger.error("Logger error", e);
				}
			}
		}
	}

	/**
	 * displays the keys activation dialog in case the user has 1+ keys 
	 * (this dialog can be cancelled and an action can be taken)
	 *
	 */
	class KeysActivationDialog extends JDialog implements ActionListener
	{
		private static final long serialVersionUID = -3403190880260466100L;

		JTextPane txtPnKeys = null;

		JRadioButton rdbFingerprint = null;

		JPanel pnlRadioBtn = null;

		JRadioButton rdbKey = null;

		JPanel pnlkeysList = null;
		JScrollPane sclKeysTable = null;
		JTable tblKeys = null;

		RoundCornerButton btnRefresh = null;

		RoundCornerButton btnActivate = null;

		RoundCornerButton btnClose = null;

		String pk = null;

		String vcode = null;



		/**
		 * Modal to the applet frame and laid out with absolute positions. Its content is built by
		 * initDialog each time showKeyActivationDialog runs, not here.
		 */
		public KeysActivationDialog(Frame f, String title)
		{
			super(f, title, true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			setLayout(null);
		}

		public void actionPerformed(ActionEvent ae)
		{

			Component comp = (Component) ae.getSource();
			// Both radio buttons are hidden on every action. They stay in the dialog because
			// activateFromKeysDialog and showProgressBarDialog read their selection.
			rdbFingerprint.setVisible(false);
			rdbKey.setVisible(false);
			// Components are told apart by the names set in initDialog and drawRadioButtons, so
			// renaming one there needs the same change here.
			if (comp.getName() != null && comp.getName().equals("btnActivate"))
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Starts the installer and progress threads and returns at once, so the wait
				// cursor shows only briefly.
				activateFromKeysDialog();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			else if (comp.getName() != null && comp.getName().equals("rdbFingerprint"))
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				tblKeys.setEnabled(false);
				rdbFingerprint.setSelected(true);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			}
			else if (comp.getName() != null && comp.getName().equals("rdbKey"))
			{

				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				tblKeys.setEnabled(true);
				rdbFingerprint.setSelected(false);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			else if (comp.getName() != null && comp.getName().equals("btnCloseKeys"))
			{
				this.setVisible(false);
				this.dispose();
			}
			else if (comp.getName() != null && comp.getName().equals("btnRefresh"))
			{
				// Refresh runs activate again on a new thread, which rebuilds this dialog's
				// content through initDialog when keys still match.
				launchActivate();
			}
		}

		protected void activateFromKeysDialog()
		{
			// rdbKey starts selected and rdbFingerprint does not, so unless the fingerprint
			// button's action has run, activation uses the row chosen in the table.
			if(rdbFingerprint != null && rdbFingerprint.isSelected()) {
				InstallerThread thread = new InstallerThread(true);
				thread.start();
				launchProgressBarDialog();
			}
			else
			{
				InstallerThread thread = new InstallerThread(false);
				thread.start();
				launchProgressBarDialog();
			}
		}

		protected void initDialog(String _vcode, String _pk)
		{
			// Clears the previous content so that a Refresh does not add a second set of
			// components.
			this.getContentPane().removeAll();
			setTitle(localization.capKeyActivation +
					"                                                                                                                                        ");
			//doesn't really matter the width, just used for shifting by a few pixels...

			pk = _pk;
			vcode = _vcode; 

			pnlRadioBtn = new JPanel();
			pnlRadioBtn.setLayout(null);
			pnlRadioBtn.setBounds(20, 20, 500, 110);

			this.add(pnlRadioBtn);

			drawRadioButtons();

			pnlkeysList = new JPanel();
			pnlkeysList.setLayout(new BorderLayout());
			pnlkeysList.setBounds(20, 140, 400, 200);
			pnlkeysList.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			this.add(pnlkeysList);
			drawKeysTable();

			btnRefresh = new RoundCornerButton(localization.btnRefresh);
			// These default bounds are used unless the style sheet sets x or width for this id. y
			// and height always come from here.
			setComponentWidthX(btnRefresh, "button", "btnRefresh", 150, 360, 100, 25);
			btnRefresh.addActionListener(this);
			btnRefresh.setName("btnRefresh");
			btnRefresh.setForeground(Color.WHITE);
			btnRefresh.setVisible(true);
			this.add(btnRefresh);

			btnActivate = new RoundCornerButton(localization.btnActivate);
			setComponentWidthX(btnActivate, "button", "btnActivate", 250, 360, 100, 25);
			btnActivate.addActionListener(this);
			btnActivate.setName("btnActivate");
			btnActivate.setForeground(Color.WHITE);
			btnActivate.setVisible(true);
			this.add(btnActivate);


			btnClose = new RoundCornerButton();
			setComponentWidthX(btnClose, "button", "btnClose", 350, 360, 70, 25);
			btnClose.setForeground(Color.WHITE);
			btnClose.setText(localization.btnClose);
			btnClose.setName("btnCloseKeys");
			btnClose.addActionListener(this);
			btnClose.setFont(buttonFont);
			btnClose.setBorder(BorderFactory.createEmptyBorder());
			this.add(btnClose);
		}

		protected void drawRadioButtons()
		{
			txtPnKeys = new JTextPane();
			txtPnKeys.setBounds(0, 0, 400, 50);
			txtPnKeys.setText(localization.msgFingerprintMultipleSLConnected);
			txtPnKeys.setEditable(false);
			pnlRadioBtn.add(txtPnKeys);


			rdbFingerprint = new JRadioButton(localization.rdbFingerprint, false);
			// A height of one pixel and setVisible(false) keep both buttons out of sight. They
			// still hold the choice read elsewhere.
			rdbFingerprint.setBounds(0, 1, 100, 1);
			rdbFingerprint.setName("rdbFingerprint");
			rdbFingerprint.setBackground(Color.WHITE);
			rdbFingerprint.addActionListener(this);
			rdbFingerprint.setSelected(false);
			rdbFingerprint.setVisible(false);
			pnlRadioBtn.add(rdbFingerprint);

			rdbKey = new JRadioButton(localization.rdbKey,true);
			rdbKey.setBounds(0, 1, 100, 1);
			rdbKey.setName("rdbKey");
			rdbKey.setBackground(Color.WHITE);
			rdbKey.addActionListener(this);
			rdbKey.setSelected(true);
			rdbKey.setVisible(false);
			pnlRadioBtn.add(rdbKey);

			pnlRadioBtn.setBackground(Color.WHITE);

			// Putting both buttons in one group lets only one be selected at a time, so selecting
			// one clears the other.
			groupButton();
		}

		private void groupButton() {
			ButtonGroup bg1 = new ButtonGroup();
			bg1.add(rdbFingerprint);
			bg1.add(rdbKey);
		}


		protected void drawKeysTable()
		{
			initKeyTable();
			sclKeysTable = new JScrollPane(tblKeys);
			sclKeysTable.setBounds(0, 0, 400, 210);
			sclKeysTable.setBorder(BorderFactory.createLineBorder(Color.gray));
			sclKeysTable.setLayout(new ScrollPaneLayout());
			sclKeysTable.getViewport().setBackground(Color.WHITE);
			sclKeysTable.setVisible(true);
			pnlkeysList.add(sclKeysTable, BorderLayout.CENTER);
		}

		protected void initKeyTable()
		{
			class MyDefaultTableModel extends DefaultTableModel
			{
				public MyDefaultTableModel()
				{

				}


				/**
				 * Every cell is read-only, while rows can still be selected.
				 */
				public boolean isCellEditable(int row, int col)
				{
					return false;
				}
			}

			MyDefaultTableModel model = new MyDefaultTableModel();

			// One row for each kept key, with id, batch and type columns filled by fillTableData.
			ColumnData data = fillTableData();

			model.addColumn(localization.lblKeyID, data.ids);
			model.addColumn(localization.lblBatch, data.batches);
			model.addColumn(localization.lblKeyType,data.types);

			tblKeys = new JTable();

			tblKeys.setBounds(0, 0, 400, 200);
			tblKeys.getTableHeader().setBackground(new Color(238,238,238));
			tblKeys.setModel(model);
			tblKeys.setSelectionBackground(new Color(247, 223, 230));
			tblKeys.setSelectionForeground(Color.BLACK);
			tblKeys.setRowSelectionAllowed(true);
			tblKeys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Preselects the first row so activateKey has a row index even if the user picks none.
			// This needs at least one row, which activate ensures by opening the dialog only when
			// a key matched.
			tblKeys.setRowSelectionInterval(0,0);
			DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) tblKeys.getTableHeader().getDefaultRenderer();
			headerRenderer.setHorizontalAlignment(JLabel.LEFT);

			tblKeys.setRowHeight(30);
			tblKeys.getColumnModel().getColumn(0).setPreferredWidth(150);
			tblKeys.getColumnModel().getColumn(1).setPreferredWidth(80);
			tblKeys.getColumnModel().getColumn(2).setPreferredWidth(130);
		}

		protected ColumnData fillTableData()
		{
			// The arrays are sized to keysInfoList, so the table shows exactly the keys left by
			// getRelevantkeysInfoList, in the same order.
			ColumnData data = new ColumnData(keysInfoList.size());

			for(int i = 0; i < keysInfoList.size(); i++)
			{
				data.getIds()[i] = " " + keysInfoList.get(i).keyId;

				String keyType = " "+keysInfoList.get(i).keyType;
				logger.debug("fillTableData keyType - " +keyType + ", keysInfoList.get(i).configuration - " + keysInfoList.get(i).configuration);
				// A configuration equal to sentinelhl,driverless (ignoring case) appends
				// (Driverless), so HL-X becomes " HL-X (Driverless)". A configuration equal to
				// haspsl-legacy replaces the type with " SL-Legacy". The leading spaces pad the
				// cells.
				if(keysInfoList.get(i).configuration.equalsIgnoreCase("sentinelhl,driverless")) {
					keyType = keyType + " (Driverless)";
				}
				if(keysInfoList.get(i).configuration.equalsIgnoreCase("haspsl-legacy")) {
					keyType = " SL-Legacy";
				}
				
				data.getTypes()[i] = keyType;

				data.getBatches()[i] = " " + batchCode;
			}

			return data;
		}


		/**
		 * Three arrays indexed alike, so index i of ids, types and batches describes the same key.
		 */
		class ColumnData
		{
			public ColumnData(int numberOfRecs)
			{
				this.numberOfRecs = numberOfRecs;
				ids = new Object[numberOfRecs];
				types = new Object[numberOfRecs];
				batches = new Object[numberOfRecs];
			}
			private int numberOfRecs;

			private Object[] ids = null;
			private Object[] types = null;
			private Object[] batches = null;

			public int getNumberOfRecs()
			{
				return numberOfRecs;
			}
			public void setNumberOfRecs(int numberOfRecs)
			{
				this.numberOfRecs = numberOfRecs;
			}
			public Object[] getIds()
			{
				return ids;
			}
			public void setIds(Object[] ids)
			{
				this.ids = ids;
			}
			public Object[] getTypes()
			{
				return types;
			}
			public void setTypes(Object[] types)
			{
				this.types = types;
			}

			public Object[] getBatches()
			{
				return batches;
			}

		}

	}

	/**
	 * progress bar dialog
	 *
	 */
	class ActivationProgressDialog extends JDialog implements ActionListener
	{

		private static final long serialVersionUID = -8600387832759598222L;

		protected JLabel lblStatus = null;

		protected JLabel lblErrMsg = null;

		protected JLabel lblErrMsg2 = null;

		protected JProgressBar progress = new JProgressBar(0, 100);

		protected RoundCornerButton btnCloseProg = null;

		public ActivationProgressDialog(Frame f, String title)
		{
			// Built once in init. The installer thread later writes lblStatus, both error labels
			// and progress directly.
			super(f, title, true);
			setTitle(localization.capActivating +
					"                                                                                                                                                                 ");

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			setLayout(null);

			this.setBackground(Color.WHITE);
			this.getContentPane().setBackground(Color.white);

			lblStatus = new JLabel();
			setComponentWidthX(lblStatus, "label", "lblStatus", 18, 25, 350, 20);

			lblStatus.setText(localization.msgReadingFingerpring);
			this.add(lblStatus);

			progress.setBounds(20, 70, 450, 15);
			progress.setIndeterminate(true);
			this.add(progress);

			lblErrMsg = new JLabel();
			// lblErrMsg shares y 70 with the progress bar and stays hidden until an error, when
			// the bar is hidden instead. For status 48, doActivation moves the two error labels to
			// y 45 and 60.
			setComponentWidthX(lblErrMsg, "label", "lblErrMsg", 20, 70, 450, 20);
			lblErrMsg.setForeground(Color.RED);
			lblErrMsg.setVisible(false);
			lblErrMsg.setText("");
			this.add(lblErrMsg);


			lblErrMsg2 = new JLabel();
			setComponentWidthX(lblErrMsg2, "label", "lblErrMsg2", 20, 90, 450, 20);
			lblErrMsg2.setForeground(Color.RED);
			lblErrMsg2.setVisible(false);
			lblErrMsg2.setText("");
			this.add(lblErrMsg2); 


			btnCloseProg = new RoundCornerButton();
			setComponentWidthX(btnCloseProg, "button", "btnCloseProg", 215, 140, 70, 25);
			btnCloseProg.setForeground(Color.WHITE);
			btnCloseProg.setText(localization.btnClose);
			btnCloseProg.setName("btnClose");
			btnCloseProg.addActionListener(this);
			btnCloseProg.setFont(buttonFont);
			btnCloseProg.setBorder(BorderFactory.createEmptyBorder());
			this.add(btnCloseProg);
			this.requestFocus();
			

		}

		/**
		 * Clears and hides both error labels before disposing, so the next activation starts
		 * without old messages. activationProgressDialog is this same dialog, since init creates
		 * only one.
		 */
		public void actionPerformed(ActionEvent e) {

			Component c = (Component)e.getSource();

			if (c.getName().equals("btnClose"))
			{
				activationProgressDialog.lblErrMsg.setText("");
				activationProgressDialog.lblErrMsg2.setText("");
				activationProgressDialog.lblErrMsg.setVisible(false);	
				activationProgressDialog.lblErrMsg2.setVisible(false);
				activationProgressDialog.setVisible(false);
				activationProgressDialog.dispose();
			}
		}

		public synchronized void setNewStatusMsg(String msg)
		{
			// Used for progress steps. Final results are written to lblStatus directly by
			// doActivation and getC2v.
			lblStatus.setText(msg);
		}


	}

	/**
	 * a thread which launches the installation process - either 
	 * for a selected key or for the fingerprint
	 *
	 */
	class InstallerThread extends Thread
	{
		protected boolean isFingerPrint = true;

		public InstallerThread(boolean _isFingerprint){
			isFingerPrint = _isFingerprint;
		}

		public void run()
		{
			logger.debug("InstallerThread.run() -> isFingerPrint = "+isFingerPrint);
			try
			{
				// Waits half a second before the first Hasp call. An interrupt is ignored.
				sleep(500);
			}
			catch(Exception e){}
			if(isFingerPrint){
				activateFingerPrint();
			}
			else {
				activateKey();
			}
		}

		protected void activateFingerPrint()
		{
			// Uses the shared hasp field from init, with the host fingerprint as the c2v. When
			// getC2v returns null, doActivation shows the null-license message.
			String c2v = getC2v(vendorCode, hasp);
			doActivation(c2v);
		}

		/**
		 * reads the c2v of the key selected in the keys table
		 * and activates it
		 */
		protected void activateKey()
		{
			// The table rows were built from keysInfoList in order, so the selected row index
			// points directly into that list. initKeyTable preselects row 0.
			int index = keysActivationDialog.tblKeys.getSelectedRow();

			String id = keysInfoList.get(index).keyId;
			// The scope names only the selected key. For id 123 it holds <hasp id="123" />, and
			// whatever getInfo returns is passed on as the c2v.
			String scope = "<haspscope>\n" +
			"<hasp id=\"" + id + "\" />\n" +
			"</haspscope>";
			String c2v = hasp.getInfo(scope, view2, vendorCode);

			doActivation(c2v);
		}

		/**
		 * Returns the id attribute of the last hasp element in the v2c, or null for null or empty
		 * input. A parse failure appends a message key to error and returns whatever id was found
		 * by then, possibly an empty string.
		 */
		private String getHaspIdFromV2C(String xmlV2C,StringBuilder error) {

			String haspID=null;
			if(error == null){
				error =new  StringBuilder();
			}
			if(xmlV2C == null || xmlV2C.equals(""))
				return haspID;
			try
			{
				InputStream is = new ByteArrayInputStream(xmlV2C.getBytes("UTF-8"));
				DocumentBuilder builder = newDocumentBuilder();
				Document doc = builder.parse(is);
				NodeList nodeLst = doc.getElementsByTagName("hasp");
				if (nodeLst != null && nodeLst.getLength() > 0)
				{

					for (int s = 0; s < nodeLst.getLength(); s++)
					{
						Node node = nodeLst.item(s);

						if (node.getNodeType() == Node.ELEMENT_NODE)
						{
							Element el = (Element) node;

							String tempHaspId = el.getAttribute("id");
							if(tempHaspId!=null){
								haspID=tempHaspId;
							}
							
						}
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				error.append("error.errTargetErrorParsingHaspInfoXml");
			}
			catch (ParserConfigurationException e)
			{
				error.append("error.errTargetErrorParsingHaspInfoXml");
			}
			catch (SAXException e)
			{
				error.append("error.errTargetErrorParsingHaspInfoXml");
			}
			catch (IOException e)
			{
				error.append("error.errTargetErrorParsingHaspInfoXml");
			}

			return haspID;
		}

		protected void doActivation(String c2v)
		{
			logMsgsList.add("InstallerThread.doActivation() -> c2v: " + c2v);
			if(c2v != null)
			{
				//getting license from our page and updating the hasp key !
				String v2c = null;
				activationProgressDialog.setNewStatusMsg(localization.msgRenewingUpdate);
				// Posts the c2v with pkId. The reply is either a license or an error string, and
				// the <v2c> test below tells them apart.
				v2c = getNewLisenceFromServer(c2v, pkId);
				logger.debug("InstallerThread.doActivation() -> v2c: " + v2c);
				if(v2c != null)
				{
					logger.debug("InstallerThread.doActivation() -> v2c not null");
					logger.debug("InstallerThread.doActivation() -> does it contain v2c " + c2v.toLowerCase().contains("<v2c>"));

					// The test ignores case, so <V2C> also counts as a license.
					if(v2c.toLowerCase().contains("<v2c>"))
					{

						activationProgressDialog.setNewStatusMsg(localization.msgInstallingUpdate);
						logMsgsList.add("InstallerThread.doActivation() -> getting ready to update via hasp...");
						// Writes the license. The code reads the outcome from getLastError right
						// after the call.
						hasp.update(v2c);

						int status = hasp.getLastError();
						logger.debug("int status = hasp.getLastError(); =   " + status);
						logMsgsList.add("InstallerThread.doActivation() -> status after update: " + status);

						if(status == Hasp.HASP_STATUS_OK)
						{
							StringBuilder error= new StringBuilder();
							String haspId = null;
							try{
								haspId = getHaspIdFromV2C(v2c, error);
								logger.debug("Hasp Id ->"+haspId);

							}catch(Exception e){ e.printStackTrace();}

							// Widened so the success text fits. For id 123 it ends with the
							// forkeyId text followed by 123, while an empty id shows the plain
							// success text.
							activationProgressDialog.lblStatus.setSize(370, 20);

							if(haspId != null && !"".equalsIgnoreCase(haspId)){
								activationProgressDialog.lblStatus.setText(localization.msgSuccessActivation+" "+ localization.forkeyId+" "+haspId);
							}else{
								activationProgressDialog.lblStatus.setText(localization.msgSuccessActivation);
							}

							activationProgressDialog.progress.setVisible(false);
							// The key dialog is closed after success and after every failure too,
							// leaving the progress dialog to show the result.
							keysActivationDialog.setVisible(false);
							keysActivationDialog.dispose();
							try
							{
								refreshPage();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						else
						{
							activationProgressDialog.lblStatus.setText(localization.errError);
							// Status 48 gets a two-line message with the runtime-missing text and
							// still refreshes the page. Any other status shows the
							// failed-activation text followed by the number.
							if (status==48){
								setComponentWidthX(activationProgressDialog.lblErrMsg, "label", "lblErrMsg", 20, 45, 450, 20);
								setComponentWidthX(activationProgressDialog.lblErrMsg2, "label", "lblErrMsg2", 20, 60, 480, 20);
								activationProgressDialog.lblErrMsg2.setVisible(true);
								activationProgressDialog.lblErrMsg.setText(localization.msgFailedActivation + " " + status +"."+localization.msgFailedActivationContactIsv);
								activationProgressDialog.lblErrMsg2.setText(localization.msgFailedActivationRuntimeMissing);
								try
								{
									refreshPage();
								}catch(Exception e){
									e.printStackTrace();
								}

							}else{
								activationProgressDialog.lblErrMsg.setText(localization.msgFailedActivation+" " + status);	
							}
							activationProgressDialog.lblErrMsg.setVisible(true);
							activationProgressDialog.progress.setVisible(false);
							keysActivationDialog.setVisible(false);
							keysActivationDialog.dispose();
						}
					}
					else
					{
						// v2c contains error message not v2c
						StringTokenizer st = new StringTokenizer(v2c, "@@@");
						activationProgressDialog.lblStatus.setText(localization.errError);
						activationProgressDialog.lblErrMsg.setVisible(true);
						activationProgressDialog.lblErrMsg2.setVisible(true);
						activationProgressDialog.progress.setVisible(false);
						keysActivationDialog.setVisible(false);
						keysActivationDialog.dispose();

						if(st.hasMoreTokens())
						{
							String errCode = st.nextToken();
							if(st.hasMoreTokens())
							{
								String errMsg = st.nextToken();
								if(errMsg != null)
								{
									StringTokenizer stt = new StringTokenizer(errMsg, ":");
									if(stt.hasMoreTokens())
									{
										String msg1 = stt.nextToken();
										String msg2 = "";
										if(stt.hasMoreTokens())
										{
											msg2 = stt.nextToken();
										}
										activationProgressDialog.lblStatus.setText(localization.errError);
										setLabelData(activationProgressDialog.lblErrMsg, localization.msgFailedActivation2 + " (" + errCode +") "+msg1);
										setLabelData(activationProgressDialog.lblErrMsg2, msg2);
										activationProgressDialog.progress.setVisible(false);
										keysActivationDialog.setVisible(false);
										keysActivationDialog.dispose();
									}
									else {
										activationProgressDialog.lblStatus.setText(localization.errError);
										setLabelData(activationProgressDialog.lblErrMsg, localization.msgFailedActivation2 + " (" + errCode +") " + errMsg);
										activationProgressDialog.progress.setVisible(false);
										keysActivationDialog.setVisible(false);
										keysActivationDialog.dispose();
									}
								}									
							}
						}
					}
				}
			}
			else
			{
				// Reached only when no c2v was read. It ends like the other paths, with the
				// progress bar hidden and the key dialog closed.
				activationProgressDialog.lblStatus.setText(localization.errError );
				activationProgressDialog.lblErrMsg.setText(localization.msgNullV2C);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				keysActivationDialog.setVisible(false);
				keysActivationDialog.dispose();
			}
		}

		private void setLabelData(JLabel label,String data) {
			// Null or empty text shows a dash. Otherwise the full text becomes the tooltip and the
			// label gets 22 pixels for each started block of 100 characters, at most three lines:
			// 250 characters give 3 lines (66 px) and 100 characters give 1 line (22 px).
			if(data == null){
				label.setText("-");
			}else if(data.equals("")){
				label.setText("-");
			}else{
				label.setToolTipText(data);

				int lines = (data.length() % 100) == 0 ? (data.length() / 100) : ((data.length() / 100)+1);
				lines = lines > 3 ? 3 :lines;

				Dimension dim = label.getSize();
				dim.height = 22 * lines;
				label.setSize(dim);
				data = "<html><body>" +data+"</body></html>";
				label.setText(data);
			}

		}
	}

	/**
	 * key info object which is built from the keys information string received from the hasp
	 *
	 */
	static class KeyInfo
	{

		/**
		 * keyType holds display text, rewritten for HL keys in getKeysFromString and for SL keys
		 * in getRelevantkeysInfoList. keyIdentifier keeps the type as the key reported it.
		 */
		protected String keyId = null;
		protected String keyType = null;
		protected String vendor = null;
		protected String configuration = null;
		protected String keyIdentifier=null;
		
		public String getConfiguration() {
			return configuration;
		}

		public void setConfiguration(String configuration) {
			this.configuration = configuration;
		}

		public KeyInfo(){}

		public KeyInfo(String _keyId, String _keyType, String _vendor,String _configuration, String _keyIdentifier)
		{
			keyId = _keyId;
			keyType = _keyType;
			vendor = _vendor;
			this.configuration = _configuration;
			this.keyIdentifier=_keyIdentifier;
		}
		

		public String getKeyIdentifier() {
			return keyIdentifier;
		}

		public void setKeyIdentifier(String keyIdentifier) {
			this.keyIdentifier = keyIdentifier;
		}

		public String getKeyId()
		{
			return keyId;
		}
		public void setKeyId(String keyId)
		{
			this.keyId = keyId;
		}
		public String getKeyType()
		{
			return keyType;
		}
		public void setKeyType(String keyType)
		{
			this.keyType = keyType;
		}
		public String getVendor()
		{
			return vendor;
		}
		public void setVendor(String vendor)
		{
			this.vendor = vendor;
		}
	}

	/**
	 * get lists of feature names coming from the order
	 * this method will update the relevantKeys array of strings
	 */
	protected void getRelevantKeysForCurPkId()
	{
		String path = createBaseUrl();
		String urlPath = null;

		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		String text = null;
		OutputStream out = null;
		try
		{
			urlPath = path+"burner.html";
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie","JSESSIONID="+jSessionId);
			out = conn.getOutputStream();

			// pkId and lineItemId come straight from the applet parameters and are sent unencoded.
			// The action field asks the server for the order's key list.
			String outPutData = "&pkId=" + pkId + "&lineItemId=" + lineItemId + "&action=get_order_info";
			logger.debug("OrderInfoFetcher.run() -> outPutData = " + outPutData);
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();


			StringBuffer contents = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			while ((text = reader.readLine()) != null)
			{
				contents.append(text).append("\n");
			}

			// A sessionValid header equal to false, ignoring case, shows the timeout message, but
			// the reply body is still parsed below.
			String hf=conn.getHeaderField("sessionValid");
			if(hf != null && hf.toLowerCase().equals("false"))
			{
				JOptionPane.showMessageDialog(null, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
				logger.debug("OrderInfoFetcher.run() -> session timeout");
			} 

			String orderInfo = contents.toString().trim();

			// A fallback reply with the same info/error/keys layout and ;;;; ending as a server
			// reply. It is used when isProductWithNoFeatureError is true, and since every key name
			// in it contains HL, such orders are handled as HL orders.
			String mock="<info><error>0</error><keys><key>Sentinel-HL-Time</key><key>Sentinel-HL-Max</key><key>Sentinel-HL-Max-Micro</key><key>Sentinel-HL-Drive</key><key>Sentinel-HL-Express-Card</key><key>Sentinel-HL-Pro</key><key>Sentinel-HL-Basic</key><key>Sentinel-HL-Max-Chip</key><key>Sentinel-HL-NetTime-10</key><key>Sentinel-HL-NetTime-250</key><key>Sentinel-HL-NetTime-250+</key><key>Sentinel-HL-Net-10</key><key>Sentinel-HL-Net-250</key><key>Sentinel-HL-Net-250+</key></keys></info> ;;;;";
			
			logger.debug("OrderInfoFetcher.run() -> orderDetailsXML = " + orderInfo);
			// After trim the string is never null, so this branch always runs. A reply without
			// ;;;; makes splitHeaderInfo throw, which the RuntimeException catch logs, and
			// relevantKeys is left unchanged.
			if(orderInfo != null) {
				String[] hdata = splitHeaderInfo(orderInfo);
				if(this.isProductWithNoFeatureError(hdata[0])) {
					hdata=splitHeaderInfo(mock);
					
				}
				// Only the part before ;;;; is kept and parsed. The part after it is dropped.
				hdataXML = hdata[0];
				logger.debug("hdataXML = " + hdataXML);
				parseOrderInfo(hdata[0]);
			}
		}
		catch (MalformedURLException e)
		{
			logger.error("OrderInfoFetcher.run() -> Exception", e);
		}
		catch (IOException e)
		{
			logger.error("OrderInfoFetcher.run() -> Exception", e);
		}
		catch (RuntimeException e)
		{
			logger.error("OrderInfoFetcher.run() -> Exception", e);
		}
		finally
		{
			try
			{
				if(reader != null)
					reader.close();
				if(out != null)
					out.close();
				if(conn != null)
					conn.disconnect();
			}
			catch(IOException e)
			{
				logger.error("OrderInfoFetcher.run() -> Exception", e);
			}
		}
	}
	
	public String[] splitHeaderInfo(String headerInfo) {
		String[] res  = new String[2];
		// Splits at the first ;;;;, which must be present: A;;;;B gives A and B, and A;;;; gives A
		// and an empty string. Without it, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int pos = headerInfo.indexOf(";;;;");
		res[0] = headerInfo.substring(0, pos);
		res[1] = headerInfo.substring(pos+4, headerInfo.length());
		return res;
	}
	
	protected boolean isProductWithNoFeatureError(String capableDevicesXml) {
		boolean isNoFeatureProblem = false;
		try
		{
			InputStream is = new ByteArrayInputStream(capableDevicesXml.getBytes("UTF-8"));
			DocumentBuilder builder = newDocumentBuilder();
			Document doc = builder.parse(is);

			// Only the first error element counts. Its text equal to 5009, ignoring surrounding
			// spaces, gives true, while a parse failure or a missing element gives false.
			NodeList nl = doc.getElementsByTagName("error");
			String errCode = null;
			if (nl != null && nl.getLength() > 0)
			{
				errCode = nl.item(0).getTextContent();
				if(errCode.trim().equalsIgnoreCase("5009")) {
					isNoFeatureProblem = true;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error("Error in isProductWithNoFeatureError",e);
		}
		catch (ParserConfigurationException e)
		{
			logger.error("Error in isProductWithNoFeatureError",e);
		}
		catch (SAXException e)
		{
			logger.error("Error in isProductWithNoFeatureError",e);
		}
		catch (IOException e)
		{
			logger.error("Error in isProductWithNoFeatureError",e);
		}
		catch (RuntimeException e)
		{
			logger.error("Error in isProductWithNoFeatureError",e);
		}
	
		return isNoFeatureProblem;
	}

	/**
	 * get the list of needed features out of the capable device xml
	 * @param capableDevicesXml the capable device xml which contains needed feature info
	 */
	protected void parseOrderInfo(String capableDevicesXml)
	{
		try
		{
			InputStream is = new ByteArrayInputStream(capableDevicesXml.getBytes("UTF-8"));
			DocumentBuilder builder = newDocumentBuilder();
			Document doc = builder.parse(is);

			// Every key element anywhere in the document is collected, whatever its parent.
			NodeList nlKeys = doc.getElementsByTagName("key");
			setRelevantKeys(nlKeys);
			
			
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error("Error in parseOrderInfo",e);
		}
		catch (ParserConfigurationException e)
		{
			logger.error("Error in parseOrderInfo",e);
		}
		catch (SAXException e)
		{
			logger.error("Error in parseOrderInfo",e);
		}
		catch (IOException e)
		{
			logger.error("Error in parseOrderInfo",e);
		}
		catch (RuntimeException e)
		{
			logger.error("Error in parseOrderInfo",e);
		}
	}

	protected void setRelevantKeys(NodeList nlKeys)
	{
		logger.debug("setRelevantKeys"+nlKeys);
		// The list is replaced rather than added to, so each order fetch starts fresh. A null node
		// list leaves it empty, and each name is trimmed before it is added.
		relevantKeys = new ArrayList<String>();
		if(nlKeys == null)
			return;
		for(int i = 0; i < nlKeys.getLength(); i++)
		{
			String key = nlKeys.item(i).getTextContent();

			if(key != null)
			{
				key = key.trim();
				logger.debug("Adding relevant key ->" + key);
				relevantKeys.add(key);
			}
		}
		logger.debug("number of relevant keys->" + relevantKeys.size());
	}
	
	/**
	 * Sets isSL and isHL from the ordered key names, then keeps each connected key that matches an
	 * ordered name and the vendor. keysInfoList is replaced by the kept keys.
	 */
	protected void getRelevantkeysInfoList()
	{
		logger.debug("getRelevantkeysInfoList"+"  "+keysInfoList);
		List<KeyInfo> newKeysInfoList = new ArrayList<KeyInfo>();
		// The ordered key types tell SL and HL orders apart, also when no key is connected
		for(String relevantKey : relevantKeys)
		{
			logger.debug(relevantKey+"SLCheck" + relevantKey.indexOf("SL"));
			// Plain substring tests on the ordered names: any name containing SL sets isSL, any
			// containing HL sets isHL, and both can be set.
			if(relevantKey.indexOf("SL") > -1)
				isSL = true;
			if(relevantKey.indexOf("HL") > -1)
				isHL = true;
		}

		for(KeyInfo key  : keysInfoList)
		{
			logger.debug("FingerPrintApplet.getRelevantkeysInfoList() -> checking key type = " + key.getKeyType()+"--size->"+relevantKeys.size());
			
			for(String relevantKey : relevantKeys)
			{
				// An HL key matches when the ordered name, with dashes removed and lower-cased,
				// contains the key's display type treated the same way: an ordered HL-X-Y contains
				// key type HL-X, as hlxy contains hlx. An SL key matches the other way round, when
				// its configuration contains the ordered name. Both need the key's vendor id to
				// equal vendorIdentifier, ignoring case.
				if(key.getKeyIdentifier().trim().toLowerCase().indexOf("hl") > -1)
				{	
					if(relevantKey.trim().replaceAll("-", "").toLowerCase().contains(key.getKeyType().replaceAll("-", "").trim().toLowerCase()) && key.getVendor().equalsIgnoreCase(vendorIdentifier))
					{
						logger.debug("FingerPrintApplet.getRelevantkeysInfoList() -> adding HL key " + key.keyId);
						newKeysInfoList.add(key);
						break;
					}
				}
				else if(key.getKeyIdentifier().trim().toLowerCase().indexOf("sl") > -1)
				{	
					if(key.getConfiguration().trim().replaceAll("-", "").toLowerCase().contains(relevantKey.trim().replaceAll("-", "").toLowerCase()) && key.getVendor().equalsIgnoreCase(vendorIdentifier))
					{
						logger.debug("FingerPrintApplet.getRelevantkeysInfoList() -> adding SL key " + key.keyId);
						// Matching SL keys get a display type from their configuration, with
						// usermode tested before adminmode. The break makes sure each key is added
						// only once.
						if(key.configuration.contains("usermode"))
							key.setKeyType("SL-UserMode");
						else if (key.configuration.contains("adminmode"))
							key.setKeyType("SL-AdminMode");
						newKeysInfoList.add(key);
						break;
					}
				}
			}
		}

		// Replaces the list, so a second call works on keys already filtered. activate parses the
		// keys again before each call.
		this.keysInfoList = newKeysInfoList;
		logger.debug("FingerPrintApplet.getRelevantkeysInfoList() -> keysInfoList.size =" + keysInfoList.size());
	}
	
	protected void isSLUserModeOnly()
	{
		// Only an order with exactly one key name can qualify. With two names, even if both are
		// user mode, the flag stays false.
		if(relevantKeys.size() != 1)
			return;
		for(String relevantKey : relevantKeys)
		{
			if(relevantKey.indexOf("SL-UserMode") > -1){
				isUserModeOnly = true;
			}
		}
	}



	/**
	 * builds the base URL of the applet
	 * @return
	 */
	protected String createBaseUrl()
	{

		String path = getCodeBase().getProtocol() + "://" + getCodeBase().getHost();
		if(getCodeBase().getPort() > 0)
			path += ":" + getCodeBase().getPort();
		path += getCodeBase().getPath();

		// A code base whose path starts with a local c: drive is replaced by a fixed local server
		// address.
		if(getCodeBase().getPath().toLowerCase().startsWith("/c:"))
			path = "http://localhost:8080/ems/";

		return path;
	}

	/**
	 * connects to the hasp to get c2v
	 * @param vcode vendor code
	 * @param hasp
	 */
	protected String getC2v(String vcode, Hasp hasp) {
		// Follows getKeysInfo's status handling, but writes errors into the progress dialog
		// instead of message boxes, because that dialog is open while this runs.
		logMsgsList.add("getKeysInfo() -> getting keys info...");
		String infos = null;
		try
		{
			infos = hasp.getInfo(scope1, view, vcode);
			logMsgsList.add("getKeysInfo() -> getting keys info: " + infos);
			int status = hasp.getLastError();
			logMsgsList.add("getKeysInfo() -> status = " + status);
			switch (status) {
			case Hasp.HASP_STATUS_OK:
				return infos;
			case 15:
				activationProgressDialog.lblErrMsg.setText(localization.errInvalidXMLFormat);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError);
				break;
			case 22:
				activationProgressDialog.lblErrMsg.setText(localization.err22);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError);
				break;
			case 33:
				activationProgressDialog.lblErrMsg.setText(localization.msgRuntimeClosed);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError);
				break;
			case 36:
				activationProgressDialog.lblErrMsg.setText(localization.errInvalidXMLScope);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError);
				break;
			// Status 50 leaves the dialog as it is, and the method returns null.
			case 50:
				break;
			case 400:
				activationProgressDialog.lblErrMsg.setText(localization.err400);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError);
				break;
			default:
				activationProgressDialog.lblErrMsg.setText(localization.errHaspGetInfoFailedWithCode + status);
				activationProgressDialog.lblErrMsg.setVisible(true);
				activationProgressDialog.progress.setVisible(false);
				activationProgressDialog.lblStatus.setText(localization.errError );
				break;
			}
		}
		catch(Throwable t)
		{
			// Any Throwable is only queued for the log, and the caller gets null.
			logMsgsList.add("getKeysInfo() -> exception:" + t.getMessage());
		}
		return null;
	}

	private boolean isCrossLocking() {
		logger.debug("Calling isCrossLocking hdataXML - "+hdataXML);
		// True when the stored order XML contains SL-AdminMode and also contains HL anywhere. Both
		// are plain substring tests over the whole XML.
		if(hdataXML != null && hdataXML.indexOf("SL-AdminMode") != -1 && hdataXML.indexOf("HL") != -1 )
		{
			logger.debug("Found Cross Locking");
			return true;
		}
		return false;
	}
	
	/**
	 * Displays the dialog in case of keys existence
	 * @param vcode vendor code
	 * @param pk primary key id in the EMS database
	 */
	protected void showKeyActivationDialog(String vcode, String pk)
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		// Placed 200 px left of and 300 px above the screen centre at 450 by 420. initDialog must
		// run before the branches below, because they set text on its components.
		keysActivationDialog.setBounds(dim.width/2 - 200, dim.height/2 - 300, 450, 420);
		keysActivationDialog.setResizable(false);
		keysActivationDialog.getContentPane().setBackground(Color.white);
		keysActivationDialog.initDialog(vcode, pk);
		try{
			// Hides the page's please-wait element through a javascript: URL. Failures are
			// ignored.
			getAppletContext().showDocument(new URL("javascript:hideDivPleasewaitmain()"));
		}catch(Exception e){	}
		
		logger.debug("isSL - "+isSL+", isHL - "+isHL);
		
		// With exactly one key: SL-only orders show the one-key text, and HL-only orders with
		// cross locking show the dialog. Other HL-only orders skip the dialog and click Activate,
		// and orders with both show the multiple-key text. With neither flag set, nothing is
		// shown.
		if(keysInfoList.size() == 1)
		{
			if(isSL && !isHL) {
				keysActivationDialog.txtPnKeys.setText(localization.msgFingerprintOneSLConnected);
				keysActivationDialog.setVisible(true);
			}
			else if(isCrossLocking() && isHL && !isSL) {
				if(!keysActivationDialog.isVisible()){
					keysActivationDialog.setVisible(true);
				}
			}
			else if(!isSL && isHL) {
				if(keysActivationDialog.isVisible()){
					keysActivationDialog.setVisible(false);
				}
				// doClick runs the Activate handler, which starts activation of the preselected
				// row with the progress dialog, without the key dialog being shown.
				keysActivationDialog.btnActivate.doClick();
			}
			else if(isSL && isHL){
				keysActivationDialog.setVisible(true);
				keysActivationDialog.txtPnKeys.setText(localization.msgFingerprintMultipleSLConnected);
			}

		}
		else if(keysInfoList.size() > 1)
		{
			// With several keys the dialog always opens. For HL-only orders the fingerprint choice
			// is also disabled.
			if(isSL && !isHL){
				keysActivationDialog.txtPnKeys.setText(localization.msgFingerprintMultipleSLConnected);
			}
			else if(!isSL && isHL){
				keysActivationDialog.txtPnKeys.setText(localization.msgFingerprintMultipleHLConnected);
				keysActivationDialog.rdbFingerprint.setEnabled(false);
				keysActivationDialog.rdbFingerprint.setVisible(false);
			}
			else if(isSL && isHL){
				keysActivationDialog.txtPnKeys.setText(localization.msgFingerprintMultipleSLConnected);
			}

			keysActivationDialog.setVisible(true);
		}

	}

	/**
	 * Displays the progress bar dialog
	 */
	protected void showProgressBarDialog()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		activationProgressDialog.setBounds(dim.width/2 - 200, dim.height/2 - 300, 570, 220);
		activationProgressDialog.setResizable(false);
		activationProgressDialog.getContentPane().setBackground(Color.white);
		try{
			getAppletContext().showDocument(new URL("javascript:hideDivPleasewaitmain()"));
		}catch(Exception e){	}

		// The status text follows the fingerprint button when it is selected and otherwise the
		// order type: SL-only orders show the fingerprint text, and all others show the key text.
		if(keysActivationDialog.rdbFingerprint != null && keysActivationDialog.rdbFingerprint.isSelected())
			activationProgressDialog.setNewStatusMsg(localization.msgReadingFingerpring);
		else if(isSL && !isHL)
			activationProgressDialog.setNewStatusMsg(localization.msgReadingFingerpring);
		else
			activationProgressDialog.setNewStatusMsg(localization.msgReadingKey);

		activationProgressDialog.progress.setVisible(true);

		// The dialog is modal, so this thread waits here until it closes.
		activationProgressDialog.setVisible(true);
	}

	/**
	 * Displays the dialog in case of no HL Key 
	 */
	protected void showProgressBarDialogError()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		activationProgressDialog.setBounds(dim.width/2 - 200, dim.height/2 - 300, 570, 220);
		activationProgressDialog.setResizable(false);
		activationProgressDialog.getContentPane().setBackground(Color.white);
		try{
			getAppletContext().showDocument(new URL("javascript:hideDivPleasewaitmain()"));
		}catch(Exception e){	}

		// Same placement as the progress dialog, but with the no-HL-key message and no progress
		// bar. activate uses it for HL orders with no matching key.
		activationProgressDialog.setNewStatusMsg(localization.msgFingerprintNoHLConnected);
		activationProgressDialog.progress.setVisible(false);
		activationProgressDialog.setVisible(true);
	}


	protected Frame findParentFrame() {
		// Walks up the container chain. An applet with no Frame above it gives null, and the
		// dialogs are then created without an owner.
		for (Container c = this; c != null; c = c.getParent()) {
			if (c instanceof Frame) {
				return (Frame)c;
			}
		}
		return null;
	}

	/**
	 * gets the actual new license from the EMS server
	 * @param c2v the c2v to be used for getting the license
	 * @param pkId pk id as a string
	 * @return
	 */
	protected String getNewLisenceFromServer(String c2v, String pkId)
	{
		logger.debug("getNewLisenceFromServer() -> getting license ...");
		String path = createBaseUrl();
		String urlPath = null;

		URL url = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		String text = null;
		OutputStream out = null;
		try
		{
			if(c2v == null)
				return null;
			urlPath = path+"burner.html";
			logger.debug("getNewLisenceFromServer() -> url path to server = " + urlPath);
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie","JSESSIONID="+jSessionId);
			out = conn.getOutputStream();

			// The c2v is URL-encoded because it is XML and can hold characters such as < and &.
			// pkId is sent as it is.
			String outPutData = "pkId=" + pkId + "&action=burn&c2v=" + URLEncoder.encode(c2v, "UTF-8");
			logger.debug("getNewLisenceFromServer() -> data sent to server in body = " + outPutData);
			out.write(outPutData.getBytes("UTF-8"));
			out.flush();


			StringBuffer contents = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// The response code is read only for the log. A 4xx or 5xx reply makes getInputStream
			// throw an IOException, which is handled below.
			int resCode = conn.getResponseCode();
			logger.debug("http response from server = " + resCode);
			while ((text = reader.readLine()) != null)
			{
				contents.append(text).append("\n");
			}

			// A session timeout shows a message and returns null. Otherwise the trimmed body is
			// returned whatever it holds, and doActivation sorts it into a license or an error.
			String hf=conn.getHeaderField("sessionValid");
			if(hf != null && hf.toLowerCase().equals("false"))
			{
				logger.debug("getNewLisenceFromServer() -> error  - session timeout");
				JOptionPane.showMessageDialog(null, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
			} 
			else {
				return contents.toString().trim();
			}
		}
		catch (IOException e)
		{
			logger.debug("getNewLisenceFromServer() -> exception " + e.getMessage());
			// Connection errors show a message box, which blocks the installer thread until it is
			// closed, and then null is returned.
			JOptionPane.showMessageDialog(null, "Error connecting to server: " + e.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);
		}
		catch (RuntimeException e)
		{
			logger.debug("getNewLisenceFromServer() -> exception " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Error connecting to server: " + e.getMessage(), localization.errError, JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			try
			{
				if(reader != null)
					reader.close();
				if(out != null)
					out.close();
				if(conn != null)
					conn.disconnect();
			}
			catch(IOException e){}
		}

		return null;
	}

	/**
	 * sets the bounds of a component, using the width and x configured
	 * in the style sheet when available and the given values otherwise
	 * @param comp
	 * @param componentType
	 * @param compId
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void setComponentWidthX(Component comp,String componentType,String compId,Integer x,Integer y,Integer width,Integer height) {

		// x and width each come from the style sheet when it sets them for this type and id,
		// otherwise from the arguments. y and height always come from the arguments. A style width
		// of 120 with no style x gives bounds (x, y, 120, height).
		Integer styleWidth = this.styleManager.getWidth(componentType, compId);
		Integer styleX = this.styleManager.getX(componentType, compId);
		if(styleWidth == null && styleX == null) {
			comp.setBounds(x.intValue(), y.intValue(), width.intValue(), height.intValue());
		}
		else if(styleWidth != null && styleX != null){
			comp.setBounds(styleX, y, styleWidth, height);
		}
		else if(styleWidth == null) {
			comp.setBounds(styleX, y, width, height);
		}
		else if(styleX == null) {
			comp.setBounds(x, y, styleWidth, height);
		}

	}

	public static class EmsTheme extends DefaultMetalTheme
	{
		/**
		 * The accent colour fills all primary and secondary theme colours and the window titles.
		 * The grey is used for shadows, highlights and getBlack.
		 */
		Color titleBarColor = new ColorUIResource(185, 11, 103);
		Color titleBarBorderColor = new ColorUIResource(169,169,169);


		public ColorUIResource getWindowBackground()
		{
			return new ColorUIResource(Color.white);
		}

		protected ColorUIResource getPrimary1() {
			return new ColorUIResource(titleBarColor);
		}


		protected ColorUIResource getPrimary2() {
			return new ColorUIResource(titleBarColor);
		}


		protected ColorUIResource getPrimary3() {
			return new ColorUIResource(titleBarColor);
		}


		protected ColorUIResource getSecondary1() {
			return new ColorUIResource(titleBarColor);
		}


		protected ColorUIResource getSecondary2() {
			return new ColorUIResource(titleBarColor);
		}


		protected ColorUIResource getSecondary3() {
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getPrimaryControlDarkShadow() {
			return new ColorUIResource(new ColorUIResource(165,167,173));
		}

		public ColorUIResource getPrimaryControlShadow() {
			return new ColorUIResource(titleBarBorderColor);
		}

		public ColorUIResource getBlack() {
			return new ColorUIResource(titleBarBorderColor);
		}

		public ColorUIResource getWindowTitleForeground() {
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getWindowTitleInactiveForeground() {
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getWindowTitleBackground() {
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getWindowTitleInactiveBackground() {
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getAcceleratorForeground()
		{
			return new ColorUIResource(titleBarColor);
		}


		public ColorUIResource getAcceleratorSelectedForeground()
		{
			return new ColorUIResource(titleBarColor);
		}

		public ColorUIResource getControlDarkShadow(){
			return new ColorUIResource(titleBarBorderColor);
		}

		public ColorUIResource getControlShadow(){
			return new ColorUIResource(titleBarBorderColor);
		}

		public ColorUIResource getControlHighlight(){
			return new ColorUIResource(titleBarBorderColor);
		}

		public ColorUIResource getControlDisabled(){
			return new ColorUIResource(Color.WHITE);
		}

		public FontUIResource getWindowTitleFont() {
			// Uses the same font family as buttonFont's default, at 14 points.
			return new FontUIResource(new Font("sans-serif", Font.PLAIN, 14));
		}

	}


}
