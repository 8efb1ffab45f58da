package com.telbevo.ems.hasp;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneLayout;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Applet that lists attached keys in a table with a column of buttons beside it. Most buttons
 * report through actionPerformed, but the hidden pending and introduce buttons report through
 * mouse events, so both listener interfaces are implemented.
 */
public class KeyInfoApplet extends Applet implements ActionListener,MouseListener {

	MetalTheme defaultTheme = null;	
	protected JFileChooser fileChooserV2C = null;
	protected static final Color SELECTED_BACKGROUND_COLOR = new Color(239,227,239);
	protected List<String> vendorCodes = new ArrayList<String>();
	protected Font buttonFont = new Font("sans-serif",Font.PLAIN, 12);
	Localization localization = null;
	boolean isCheckinKeyApplet = false;
	JScrollPane scrollPanel = null;
	JPanel topPanel = null;
	JTable tblKeys = null;		
	RoundCornerButton btnRefresh = new RoundCornerButton(); 
	RoundCornerButton btnFormat = new RoundCornerButton(); 	
	RoundCornerButton btnClearTimeTamper = new RoundCornerButton(); 	
	RoundCornerButton btnCheckin = new RoundCornerButton();	
	RoundCornerButton btnViewDetails = new RoundCornerButton(); 
	RoundCornerButton btnBlink = new RoundCornerButton();
	LookAndFeel lookandFeel = null;
	JPanel featurePanel = null;
	JPanel dynamicMPanel = null;
	JTable tblFeatures = null;
	JTable dynamicMTable = null;
	JScrollPane scrollPanelFeatures = null;
	JScrollPane scrollPanelDmemories = null;
	JPanel topPanelFeatures = null;
	
	JPanel jp = new JPanel();
	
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
	protected RoundCornerButton lblRemovePending = null;
	protected RoundCornerButton lblShowPending = null;
	protected RoundCornerButton lblForceIntroduce = null;
	protected RoundCornerButton btnGenerate = null;
	protected RoundCornerButton btnClose = null;
	/**
	 * Starts as an empty map, so the size logged in init still works when the server lookup
	 * throws.
	 */
	protected Map<String,String> dllVersionsMap = new  HashMap<String,String>();
	AppletLogger logger = null;
	boolean isClearTimeTamperLoaded = false;
	AppletStyleSheetManager styleManager = null;

	@Override
	public void init() {
		isClearTimeTamperLoaded = false;
		isCheckinKeyApplet = true;
		logger = new AppletLogger(getClass(),HaspDllInstallTool.getJRELibPath());	
		logger.debug("================================================");
		logger.debug("init() -> logger initialized");
		try {
			HaspDllInstallTool.renameNewVersionDlls(logger);
		} catch (Exception exc) {
			logger.error("Exception when trying to rename new dlls",exc);
		}		
		// If decryption throws, jSessionId keeps the raw parameter value, and that value is still
		// sent with the later server requests.
		jSessionId = getParameter("chash");
		try {
			jSessionId = AppletUtils.decrypt(jSessionId);
		} catch(Exception ex) {
			logger.error("error decrypting chash",ex);
		}	
		initKeyTypeMap();
		logger.debug("init() -> key type map initialized initialized");
		setInitParams();
		// On failure the assignment is skipped and the empty map from the field initialiser stays
		// in place.
		try {
			String bCode = getParameter("batch_code");
			logger.debug("init() -> getting dll version from server for : "+bCode);
			this.dllVersionsMap = HaspDllInstallTool.getDllVersionsFromServer(bCode,createBaseUrl()+ "vendorLib.html",jSessionId,logger);
		} catch (Exception exc ) {
			logger.error("Error getting dll version information from server",exc);
		}
		logger.debug("dll version map size = "+dllVersionsMap.size());
		setIcons();
		logger.debug("init() -> icons set");
		setLayout();
		// topPanel must exist before initKeyTable, which lays the key table into it.
		topPanel = new JPanel();
		// If either check fails, init ends here and the applet has no table or buttons.
		boolean isSuccess = handleDlls2();
		if(!isSuccess)
			return;
		boolean isContinue = handleRuntimeVersions();
		if(!isContinue) {
			return;
		}
		logger.debug("init() -> finished handling dlls");
		// Stays false when the lookup throws, which skips the runtime version check below.
		boolean isUpgradeToLatestRTE = false;
		try {
			isUpgradeToLatestRTE = HaspDllInstallTool.isUpgradeToLatestRTE(createBaseUrl()+ "upgradeToLatestRTE.html",jSessionId,logger);
			logger.debug("isUpgradeToLatestRTE -> " +isUpgradeToLatestRTE);
		} catch(Exception exc) {
			logger.error("Exception when trying to get isUpgradeToLatestRTE: ",exc);
		}
		boolean isRuntimeFound = handleRuntimeDetection();
		// The version check runs only when a runtime was found and the server asks for the latest
		// one. If the check fails, init stops before the table and buttons are built.
		if(isRuntimeFound == true && isUpgradeToLatestRTE == true) {
			if( !handleHaspRuntimeVersionCheck())
				return;
		}
		setTitle();
		// Check-in and View Details are created disabled before initKeyTable, because
		// refreshKeyTable enables them once key data is merged. Creating them after the table
		// would replace the enabled buttons with new disabled ones.
		btnViewDetails = createRoundCornerButton("btnViewDetails");
		btnViewDetails.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnViewDetails.setEnabled(false);
		btnViewDetails.setText(localization.capViewDetails);
		// The right-hand buttons all pass x 685, with y at 20, 50, 80, 110, 140 and 170.
		setComponentWidthX(btnViewDetails, "button", "btnViewDetails", 685, 20, 105, 25);
		btnViewDetails.addActionListener(this);
		btnViewDetails.setName("btnViewDetails");
		setComponentForeground(btnViewDetails, "button", "btnViewDetails", Color.WHITE);
		btnViewDetails.setFont(buttonFont);
		add(btnViewDetails);		
		
		btnFormat = createRoundCornerButton("btnFormat");
		btnFormat.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnFormat.setEnabled(false);
		btnFormat.setText(localization.capFormat);
		setComponentWidthX(btnFormat, "button", "btnFormat", 685, 80, 105, 25);
		btnFormat.addActionListener(this);
		btnFormat.setName("btnFormat");
		setComponentForeground(btnFormat, "button", "btnFormat", Color.WHITE);
		btnFormat.setFont(buttonFont);
		add(btnFormat);
		btnFormat.setVisible(true);		
	

		btnCheckin = createRoundCornerButton("btnCheckin");
		btnCheckin.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCheckin.setEnabled(false);
		btnCheckin.setText(localization.capCheckIn);
		setComponentWidthX(btnCheckin, "button", "btnCheckin", 685, 50, 105, 25);
		btnCheckin.addActionListener(this);
		btnCheckin.setName("btnCheckin");
		setComponentForeground(btnCheckin, "button", "btnCheckin", Color.WHITE);
		btnCheckin.setFont(buttonFont);
		add(btnCheckin);
		tblKeys = new JTable();	
		if(styleManager != null) {
			tblKeys.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblKeys"));
		} else {
			tblKeys.getTableHeader().setBackground(new Color(238,238,238));
		}
		initKeyTable();
		logger.debug("init() -> key table initialized");
		btnRefresh = createRoundCornerButton("btnRefresh");
		btnRefresh.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnRefresh.setText(localization.capRefresh);
		btnRefresh.setVisible(true);
		setComponentWidthX(btnRefresh, "button", "btnRefresh", 685, 140, 105, 25);
		btnRefresh.addActionListener(this);
		btnRefresh.setName("btnRefresh");
		btnRefresh.setFont(buttonFont);
		setComponentForeground(btnRefresh, "button", "btnRefresh", Color.WHITE);
		add(btnRefresh);
		
		// Blink is enabled only when the key table already has rows, so it must be built after
		// initKeyTable.
		btnBlink = createRoundCornerButton("btnBlink");
		btnBlink.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnBlink.setText(localization.capBlink);
		btnBlink.setVisible(true);
		setComponentWidthX(btnBlink, "button", "btnBlink", 685, 110, 105, 25);
		btnBlink.addActionListener(this);
		btnBlink.setName("btnBlink");
		btnBlink.setFont(buttonFont);
		setComponentForeground(btnBlink, "button", "btnBlink", Color.WHITE);
		if ( tblKeys != null && tblKeys.getRowCount()>0 ) 
			btnBlink.setEnabled(true);
		else
			btnBlink.setEnabled(false);
		add(btnBlink);
	     
		btnClearTimeTamper = createRoundCornerButton("btnClearTimeTamper");
		btnClearTimeTamper.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnClearTimeTamper.setText(localization.capClearTimeTamper);
		setComponentWidthX(btnClearTimeTamper, "button", "btnClearTimeTamper", 685, 170, 140, 25);
		// The component name differs from the style key "btnClearTimeTamper" passed above, so
		// anything matching on getName() sees "btnClearTimeTamperCheckInKey".
		btnClearTimeTamper.setName("btnClearTimeTamperCheckInKey");
		btnClearTimeTamper.addActionListener(this);
		btnClearTimeTamper.setFont(buttonFont);
		btnClearTimeTamper.setToolTipText("Clears time tamper");
		btnClearTimeTamper.setForeground(Color.GRAY);
		// Starts grey and disabled whatever keys are attached.
		btnClearTimeTamper.setEnabled(false);
		add(btnClearTimeTamper);
		
		// The chooser lists directories and .v2c files only.
		fileChooserV2C = new JFileChooser();
		fileChooserV2C.setFileFilter(new V2CFilter());
				
		// The three hidden buttons share the row at y 180. View spans x 450 to 550, Remove All
		// spans 563 to 663 and Force Introduce spans 568 to 668, so the last two overlap.
		lblRemovePending = createRoundCornerButton("lblRemovePending");
		lblRemovePending.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblRemovePending.setBounds(563, 180, 100, 22); 
		lblRemovePending.setText(localization.capRemoveAll);		
		lblRemovePending.setVisible(false);
		lblRemovePending.addMouseListener(this);
		lblRemovePending.setName("lblRemovePending");
		lblRemovePending.setFont(buttonFont);
		setComponentForeground(lblRemovePending, "button", "lblRemovePending", Color.WHITE);
		add(lblRemovePending);	
		
		lblShowPending = createRoundCornerButton("lblShowPending");
		lblShowPending.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblShowPending.setBounds(450, 180, 100, 22); 
		lblShowPending.setText(localization.capView);		
		lblShowPending.setVisible(false);
		lblShowPending.addMouseListener(this);
		lblShowPending.setName("lblShowPending");
		lblShowPending.setFont(buttonFont);
		setComponentForeground(lblShowPending, "button", "lblShowPending", Color.WHITE);
		add(lblShowPending);		
		
		lblForceIntroduce = createRoundCornerButton("lblForceIntroduce");
		lblForceIntroduce.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblForceIntroduce.setBounds(568, 180, 100, 22); 
		lblForceIntroduce.setText(localization.capForceIntroduce);		
		lblForceIntroduce.setVisible(false);
		lblForceIntroduce.addMouseListener(this);
		lblForceIntroduce.setName("lblForceIntroduce");
		lblForceIntroduce.setFont(buttonFont);
		setComponentForeground(lblForceIntroduce, "button", "lblForceIntroduce", Color.WHITE);
		add(lblForceIntroduce);	
		
		
		btnGenerate = createRoundCornerButton("btnGenerate");
		btnGenerate.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnGenerate.setFont(buttonFont);
		setComponentForeground(btnGenerate, "button", "btnGenerate", Color.WHITE);
		btnClose = new RoundCornerButton();
		btnClose.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnClose.setFont(buttonFont);
		setComponentForeground(btnClose, "button", "btnClose", Color.WHITE);
		setTabbedPane();
		logger.debug("init() -> tabbed pane set");
		logger.debug("init() -> complete initialization");	
		if(styleManager != null) {
			setBackground(styleManager.getBackgroundColor("applet", "checkin"));
		}
		// Theme and look and feel are captured only on the first init; a repeated init keeps the
		// first values.
		if(defaultTheme == null) {
			defaultTheme = MetalLookAndFeel.getCurrentTheme();
			this.lookandFeel = UIManager.getLookAndFeel();
		}
	}
	
	
	/**
	 * Row data for the dynamic memory table, held as three parallel arrays where index i of each
	 * array belongs to row i. The constructor sizes all three to numberOfRecs, but the setters
	 * replace an array without checking its length.
	 */
	static class DynamicMemoryColumnData {

		public DynamicMemoryColumnData(int numberOfRecs) {
			this.fileIds = new Object[numberOfRecs];
			this.memoryTypes = new Object[numberOfRecs];
			this.contents = new Object[numberOfRecs];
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
	
	/**
	 * Accepts directories so the chooser can navigate into them. Files match on a case-insensitive
	 * ".v2c" suffix, so "KEY.V2C" is listed too.
	 */
	static class V2CFilter extends FileFilter {
		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}
			String filename = file.getName();
			return filename.toLowerCase().endsWith(".v2c");
		}
		@Override
		public String getDescription() {
			return "*.v2c";
		}
	}
		
	/**
	 * Blanks every feature detail label, including the feature name.
	 */
	protected void clearFeatureAttributes() {
		this.lblLicenseTypeVal.setText("");
		this.lblValueVal.setText("");
		this.lblLocalVal.setText("");
		this.lblNetworkVal.setText("");
		this.lblConcurrencyCountVal.setText("");
		this.lblConcurrencyValueVal.setText("");
		this.lblAllowDetachingVal.setText("");
		this.lblRemoteDesktopVal.setText("");
		this.lblVirtualMachineVal.setText("");
		this.lblFtrNameVal.setText("");
	}
	
	/**
	 * Fills the key table before laying it out, so tblKeys and topPanel must already exist.
	 */
	protected void initKeyTable() {
		logger.debug("initKeyTable() -> refreshing key table...");
		refreshKeyTable();
		logger.debug("initKeyTable() -> key table refreshed");
		topPanel.setLayout(new BorderLayout());
		topPanel.setBackground(Color.WHITE);
		topPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		topPanel.setVisible(true);
		topPanel.setBounds(12, 20, 650, 150);		
		add(topPanel);			
		
		tblKeys.setBackground(Color.WHITE);		
		tblKeys.getTableHeader().setReorderingAllowed(false);
		scrollPanel = new JScrollPane(tblKeys);
		scrollPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		scrollPanel.setLayout(new ScrollPaneLayout());
		scrollPanel.setVisible(true);
		topPanel.add(scrollPanel,BorderLayout.CENTER);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		add(topPanel);
	}
	
	/**
	 * topPanelFeatures, featurePanel and tblFeatures must be created beforehand. featurePanel uses
	 * absolute positioning, so the bounds set here alone decide placement.
	 */
	protected void initFeatureTable() {
		refreshFeatureTable(null);		
		topPanelFeatures.setLayout(new BorderLayout());
		topPanelFeatures.setVisible(true);
		topPanelFeatures.setBounds(15, 30, 395, 260);
		topPanelFeatures.setBackground(Color.WHITE);
		tblFeatures.setOpaque(true);
		scrollPanelFeatures = new JScrollPane(tblFeatures);		
		scrollPanelFeatures.setLayout(new ScrollPaneLayout());
		scrollPanelFeatures.getViewport().setBackground(Color.WHITE);	
		scrollPanelFeatures.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		scrollPanelFeatures.setVisible(true);
		topPanelFeatures.add(scrollPanelFeatures, BorderLayout.CENTER);	
		featurePanel.setLayout(null);
		featurePanel.add(topPanelFeatures);	
	}
	/**
	 * dynamicMPanel and dynamicMTable must be created beforehand.
	 */
	protected void initDynamicMemoryTable() {		
		logger.debug("Inside initDynamicMemoryTable");
		refreshDynamicMemoryTable(null);		
		dynamicMPanel.setLayout(new BorderLayout());
		dynamicMPanel.setBounds(15, 30, 395, 260);
		dynamicMPanel.setBackground(Color.WHITE);
		dynamicMTable.setOpaque(true);	
		dynamicMTable.setVisible(true);
		scrollPanelDmemories = new JScrollPane(dynamicMTable);		
		scrollPanelDmemories.setLayout(new ScrollPaneLayout());
		scrollPanelDmemories.getViewport().setBackground(Color.WHITE);
		scrollPanelDmemories.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		scrollPanelDmemories.setVisible(true);
		dynamicMPanel.add(scrollPanelDmemories);
		
	}
	
	/**
	 * Replaces the model on each call. Null data gives the four headers with no rows. With data,
	 * DefaultTableModel grows the row count to the longest column and leaves the missing cells
	 * null.
	 */
	protected void refreshFeatureTable(FeatureColumnData data) {
		// Read-only model, so cells never enter edit mode.
		class MyDefaultTableModel extends DefaultTableModel 
		{
		    public MyDefaultTableModel() {
				super();
			}
			@Override
		    public boolean isCellEditable(int row, int col)
		    {
		       return false;
		    }
		    
		}
		MyDefaultTableModel model =  new MyDefaultTableModel();
		if (data == null) {
			model.addColumn(localization.capProductName);				
			model.addColumn(localization.capProductID);
			model.addColumn(localization.capFeatureName);				
			model.addColumn(localization.capFeatureID);
		} 
		else {				
			model.addColumn(localization.capProductName, data.getProductNames());
			model.addColumn(localization.capProductID, data.getProductIDs());
			model.addColumn(localization.capFeatureName, data.getFeatureNames());
			model.addColumn(localization.capFeatureID, data.getFeatureIDs());	
		}
		tblFeatures.setModel(model);		
		tblFeatures.setRowSelectionAllowed(true);
		tblFeatures.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblFeatures.setFillsViewportHeight(true);		
		tblFeatures.setRowHeight(30);
		setTableSelectedBackground(tblFeatures, "table", "tblKeys", SELECTED_BACKGROUND_COLOR);
		tblFeatures.setSelectionForeground(Color.BLACK);
		FeatureTableMouseListener ftml = new FeatureTableMouseListener();
		
		tblFeatures.addMouseListener(ftml);
	}
	/**
	 * Works like refreshFeatureTable but with three columns. Without a style manager the header
	 * falls back to grey (238,238,238).
	 */
	protected void refreshDynamicMemoryTable(DynamicMemoryColumnData data) {		
		logger.debug("Inside refreshDynamicMemoryTable");
		class MyDefaultTableModel extends DefaultTableModel 
		{
		    public MyDefaultTableModel() {
				super();
			}
			@Override
		    public boolean isCellEditable(int row, int col)
		    {
		       return false;
		    }
		    
		}
		MyDefaultTableModel model =  new MyDefaultTableModel();
		if (data == null) {
			model.addColumn(localization.capFileId);				
			model.addColumn(localization.capMemoryType);
			model.addColumn(localization.capContent);							
		} 
		else {				
			model.addColumn(localization.capFileId, data.getFileIds());
			model.addColumn(localization.capMemoryType, data.getMemoryTypes());
			model.addColumn(localization.capContent, data.getContents());				
		}
		dynamicMTable.setModel(model);		
		dynamicMTable.setRowSelectionAllowed(true);
		dynamicMTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dynamicMTable.setFillsViewportHeight(true);		
		dynamicMTable.setRowHeight(30);
		setTableSelectedBackground(dynamicMTable, "table", "tblKeys", SELECTED_BACKGROUND_COLOR);
		dynamicMTable.setSelectionForeground(Color.BLACK);
		if(styleManager != null) {
			dynamicMTable.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));
		} else {
			dynamicMTable.getTableHeader().setBackground(new Color(238,238,238));
		}
	}
	
	/**
	 * Queries key info for each vendor code, extracts one ColumnData per code and merges them into
	 * a single table model. With no vendor codes the merge receives an empty list.
	 */
	protected void refreshKeyTable() {
		ColumnData cdata = null;
		List<ColumnData> colDataLst = new ArrayList<ColumnData> ();
		for(String vndorCode : vendorCodes) {
			String keyInfo = getKeysInfo(vndorCode);
			try {
				logger.debug("extractDataForTable");
			} catch(Exception ex ) {
				logger.debug("");
			}
			logger.debug("getKeysInfo() -> merging column data ******"+keyInfo);
			ColumnData _cdata = exctractDataForTable(keyInfo);
			colDataLst.add(_cdata);
		}
		logger.debug("refreshKeyTable() -> merging column data");
		cdata = mergeColumnDatas(colDataLst);
		logger.debug("refreshKeyTable() -> columns merged");
				
		class MyDefaultTableModel extends DefaultTableModel{
		    public MyDefaultTableModel()
		    {
		      super();
		    }
		    @Override
		    public boolean isCellEditable(int row, int col)
		    {
		       return false;
		    }	   
		    
		}
		MyDefaultTableModel model =  new MyDefaultTableModel();
		// With no merged data the table shows headers only, and the Check-in and View Details
		// buttons keep their current state.
		if (cdata == null)  {		
			model.addColumn(localization.capHASPKeyID);				
			model.addColumn(localization.capModel);
			model.addColumn(localization.capBatch);				
			model.addColumn(localization.capVclockTime);				
			model.addColumn(" ");
		} 
		else {	
			// Merged data enables Check-in and View Details.
			setComponentForeground(btnCheckin, "button", "btnCheckin", Color.WHITE);
			btnCheckin.setEnabled(true);
			setComponentForeground(btnViewDetails, "button", "btnViewDetails", Color.WHITE);
			btnViewDetails.setEnabled(true);
			
			model.addColumn(localization.capHASPKeyID, cdata.getHaspIds());
			model.addColumn(localization.capModel, cdata.getModels());
			model.addColumn(localization.capBatch, cdata.getBatchs());	
			if(cdata.getVclockTime() != null)
				model.addColumn(localization.capVclockTime, cdata.getVclockTime());	
			model.addColumn(" ", cdata.getKeyImages());
		}
		
		tblKeys.setModel(model);
		setTableSelectedBackground(tblKeys, "table", "tblKeys", SELECTED_BACKGROUND_COLOR);
		tblKeys.setSelectionForeground(Color.BLACK);
			
		KeyTableMouseListener ktml = new KeyTableMouseListener(this);		
		tblKeys.addMouseListener(ktml);		
		// Widths are set by column index, so they follow the addColumn order above. Index 4 is the
		// narrow key image column.
		TableColumn column = null;
        column = tblKeys.getColumnModel().getColumn(0);
        column.setPreferredWidth(130);        
        column = tblKeys.getColumnModel().getColumn(1);
        column.setPreferredWidth(138);
        column = tblKeys.getColumnModel().getColumn(2);
        column.setPreferredWidth(130);        
        column = tblKeys.getColumnModel().getColumn(3);
        column.setPreferredWidth(130);
        column = tblKeys.getColumnModel().getColumn(4);
        column.setPreferredWidth(10);        
        // The last column shows the key image
        tblKeys.getColumnModel().getColumn(4).setCellEditor(tblKeys.getDefaultEditor(Icon.class));
       tblKeys.getColumnModel().getColumn(4).setCellRenderer(tblKeys.getDefaultRenderer(Icon.class));
	  
		tblKeys.setRowSelectionAllowed(true);
		tblKeys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblKeys.setFillsViewportHeight(true);		
		tblKeys.setBackground(jp.getBackground());
		tblKeys.setRowHeight(30);		
		tblKeys.setBackground(Color.WHITE);	
			
		// Selects the first row whenever rows exist, so a key is selected without a click.
		if ( tblKeys.getRowCount()>0 ) {
			ListSelectionModel selectionModel = tblKeys.getSelectionModel();
			selectionModel.setSelectionInterval(0, 0);
		}
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
