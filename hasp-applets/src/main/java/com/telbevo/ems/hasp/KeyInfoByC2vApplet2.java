package com.telbevo.ems.hasp;

import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Check in C2V applet
 */
public class KeyInfoByC2vApplet2 extends KeyInfoApplet {
	
	private static final long serialVersionUID = -7198890536992200457L;
	Font labelFont = new Font("sans-serif", Font.PLAIN, 12); // Typeface

	// /////////////////////////////////////////////////////////////////////
	// UI COMPONENTS
	// /////////////////////////////////////////////////////////////////////

	protected JLabel lblRehostCap = null;
	
	protected JLabel lblRehostVal = null;

	protected Color titleBarColor = new Color(107, 42, 109);

	/**
	 * These initial buttons are placeholders: init replaces btnUpload, btnChooseFile,
	 * btnViewC2VDetails and btnClearCloneProtection with styled ones from createRoundCornerButton,
	 * and only the replacements get listeners and are added to the panel.
	 */
	protected RoundCornerButton btnUpload = new RoundCornerButton();
	protected RoundCornerButton btnChooseFile = new RoundCornerButton();
	protected RoundCornerButton btnViewC2VDetails = new RoundCornerButton();
	protected RoundCornerButton btnClearCloneProtection = new RoundCornerButton();
	protected JTextField txtFile = null;

	protected CheckboxGroup cbg;

	protected JTextField dateTextField = new JTextField(15);
	protected JTextField timeTextField = new JTextField(15);
	/**
	 * Created in init with C2VFilter and multi-selection on, so chooseFileAction can hand several
	 * files at once to setFilesToTable.
	 */
	protected JFileChooser fileChooser = null;
	
	/**
	 * Key currently shown in the feature pane: set from parseInfoXml during check-in or view
	 * details, and read by setHaspDataAndFeatures, extractDataForFeatureTable and
	 * readAndSetFeatureAttributes, which expects it to be set.
	 */
	protected HaspInfo haspInfo = null;

	/**
	 * Loaded by setAdditionalIcons from the server's image folder; being static, they are shared
	 * by every applet instance, and an icon stays null if loading throws before its assignment, in
	 * which case getRelevantIconForKeyType returns null for that type.
	 */
	protected static Icon ICON_KEY_HASPSL;

	protected static Icon ICON_KEY_HASPCERT;

	private static Icon ICON_KEY_CHIP;

	/**
	 * Caption and value for the locked state of the selected feature; readAndSetFeatureAttributes
	 * sets the caption to strLock and the value to a check mark, an X or the not-applicable text.
	 */
	protected JLabel lblLockedCap = new JLabel();

	protected JLabel lblLockedVal = new JLabel();

	protected JLabel lblCloneMsg = new JLabel();

	/**
	 * Caption text for lblLockedCap, set in init to the localized provisional caption.
	 */
	protected String strLock = "";

	/**
	 * Look and feel captured once in init; actionPerformed reinstalls it and refreshes the parent
	 * frame's component tree on every button event.
	 */
	LookAndFeel lookandFeel = null;

	protected String cloneMessage = "";

	/**
	 * Maps a key id to the vclock time text from its server info; rebuilt from scratch by each
	 * setFilesToTable call and looked up ignoring case by displayKeysInTable, which copies the
	 * match into HaspInfo.vclockTime.
	 */
	Map<String, String> vclockTimeKeyIdMap = null;

	Map<String, String> vclockTimeKeyIdPrevValuesMap = null;

	/**
	 * Server error code that setFilesToTable answers with the master key I/O message; that method
	 * compares against the literal 5025 rather than this constant, so the two must stay equal.
	 */
	public static final int HASP_LG_MASTER_KEY_IO_ERROR = 5025;

	/**
	 * Server error code for which setFilesToTable shows the provisional-product message.
	 */
	public static final int HASP_FIND_PROVISIONAL_C2V_ERROR = 10001;

	/**
	 * Built by initStyle; if its construction throws, an instance from the no-argument constructor
	 * is used instead. The style overrides below call it without a null check, so initStyle has to
	 * run before any of them.
	 */
	AppletStyleSheetManager styleManager = null;
	

	// //////////////////////////////////////////////////////////////////
	// Initialization
	// //////////////////////////////////////////////////////////////////
	
	@Override
	protected void setComboMemory(){
		// Combo entry 0 is read-write memory and entry 1 read-only memory; ComboBoxItemListener
		// and refreshFeatureTable rely on that index order. The memory panel uses absolute
		// positioning, so the bounds set here are final.
		String arrMemTypes[] = { localization.capReadWriteMemory, localization.capReadOnlyMemory };
		cmbMemoryType = new JComboBox(arrMemTypes);
		cmbMemoryType.setBounds(10, 10, 750, 20);
		memoryPanel.setLayout(null);
		memoryPanel.add(cmbMemoryType);
			
		cmbMemoryType.addItemListener(new ComboBoxItemListener());
		
	}
	
	/**
	 * @param batchCodes
	 *            A comma separated list of vendor code identifiers
	 */
	@Override
	protected void parseVendorCodes(String batchCodes){
		// Each comma-separated token is recorded as an accepted vendor identifier and costs one
		// server call for its execution code. StringTokenizer drops empty tokens, so "A,,B" yields
		// two entries; a null argument makes the tokenizer throw, which init catches and logs, so
		// nothing is added.
		StringTokenizer st = new StringTokenizer(batchCodes, ",");
		while(st.hasMoreTokens()){
			String bch = st.nextToken();			
			vendorCodes.add(bch);
			
			String vc = getVendorCodeFromServer(bch);
			vendorExecutionCodeMap.put(bch, vc);
		}
	}
	
	/**********************************************/
	/****************** STYLE *********************/
	/**********************************************/	
	
	@Override
	protected void setButtonFont(){
		// Keeps the inherited buttonFont when the style sheet has no button font.
		Font styleFont = styleManager.getFont("button", "bogusXXX");
		if(styleFont!=null){
			buttonFont = styleFont;
		}else{
			logger.debug("setButtonFont() -> got a null font from style manager");
		}
	}
	
	/**
	 * Uses the style sheet's foreground for this component id when it has one, else the given
	 * default.
	 */
	@Override
	protected void setComponentForeground(Component comp, String componentType, String compId, Color defaultColor){
		Color clr = styleManager.getForegroundColor(componentType, compId);
		if(clr==null){
			comp.setForeground(defaultColor);
		}else{
			comp.setForeground(clr);
		}
	}

	/**
	 * Style sheet entries may override x and width, each independently; y and height always come
	 * from the caller. For example, a styled x of 20 with no styled width gives setBounds(20, y,
	 * width, height).
	 */
	@Override
	protected void setComponentWidthX(Component comp, String componentType, String compId, 
			Integer x, Integer y, Integer width, Integer height){
		Integer styledWidth = styleManager.getWidth(componentType, compId);
		Integer styledX = styleManager.getX(componentType, compId);
		
		if(styledWidth == null && styledX == null){
			comp.setBounds(x, y, width, height);
		}else if(styledWidth != null && styledX != null){
			comp.setBounds(styledX, y, styledWidth, height);
		}else if(styledWidth == null){
			comp.setBounds(styledX, y, width, height);
		}else{
			comp.setBounds(x, y, styledWidth, height);
		}
	}
	
	/**
	 * Loads the "checkinc2v" style sheet for the locale from the applet's base URL, falling back
	 * to a manager built with no arguments on any error, then derives buttonFont from whichever
	 * manager was built.
	 */
	@Override
	protected void initStyle(String localeCode){
		try{
			styleManager = new AppletStyleSheetManager(createBaseUrl(), "checkinc2v", localeCode);
			logger.debug("AppletStyleSheetManager initialized successfuly");
		}catch(Exception e){
			logger.error("error creating style sheet manager (creating bogus AppletStyleSheetManager)", e);
			styleManager = new AppletStyleSheetManager();
		}
		setButtonFont();		
	}
	
	/**
	 * A style sheet background for the button id selects the colored constructor; otherwise the
	 * default RoundCornerButton is used.
	 */
	@Override
	protected RoundCornerButton createRoundCornerButton(String buttonId){
		Color clr = styleManager.getBackgroundColor("button", buttonId);
		if(clr==null){
			return new RoundCornerButton();
		}else{
			return new RoundCornerButton(clr);
		}
	}
	
	/**********************************************/
	/***************** E N D    S T Y L E *********/
	/**********************************************/
	
	@Override
    public void init() {
		// The logger comes first so later steps can report failures. The decrypted "chash"
		// parameter becomes jSessionId, sent as the JSESSIONID cookie on every server request; if
		// decryption throws, jSessionId keeps the raw parameter value.
		logger = new AppletLogger(this.getClass(), HaspDllInstallTool.getJRELibPath());

		logger.debug("================================================");
        logger.debug("init() -> logger initialized");
        jSessionId = this.getParameter("chash");
    	try{
    		jSessionId = AppletUtils.decrypt(jSessionId);
    	}catch(Exception e){
    		logger.error("error decrypting chash", e);
    	}
    	
    	try {
    		setInitParams();
    	} catch (Exception e) {
    		logger.error("error setting init parametes", e);
    	}
        
		// Icons are set up before any key row can be shown, since displayKeysInTable places an
		// icon in each row.
		setIcons();
		setAdditionalIcons();
        setLayout();
        setTitle();
        setTabbedPane();
        
        topPanelFeatures.setBounds(15, 18, 395, 280);
        tblFeatures.setBackground( Color.WHITE );

        // A missing or malformed batch_code is logged and the applet continues; vendorCodes then
        // holds only the tokens added before the failure, and isC2VHasAuthorizedBatchCode rejects
        // C2Vs whose vendor is not among them.
        String bchCode = this.getParameter("batch_code");
        try{
        	parseVendorCodes(bchCode);
        }catch(Exception e){
        	logger.error("error parsing vendor codes", e);
        }
        
        tabbedPane.setBounds(12, 220, 800, 340);
        // styleManager may still be null here, so these reads are guarded and fall back to a fixed
        // color.
        if(styleManager != null){
        	tabbedPane.setBackground(styleManager.getBackgroundColor("tab", "tabbedPane"));
        }else{
        	tabbedPane.setBackground(new Color(238, 238, 238));
        }
		
		// Remember the default theme and look and feel.
		if (this.defaultTheme == null) {
			// Captured only on the first init, so a later init keeps the theme and look and feel
			// that were active at first.
			this.defaultTheme = MetalLookAndFeel.getCurrentTheme();
			lookandFeel = UIManager.getLookAndFeel();
		}
		
		strLock = localization.capProvisional;

		featureDataPanel.setBounds(420, 18, 360, 280);
		
		//***********************************************************
		//**** Locked ****
		setComponentWidthX(lblLockedCap, "label", "lblLockedCap", 10, 255, 140, 20);
		lblLockedCap.setHorizontalAlignment(SwingConstants.TRAILING);
		lblLockedCap.setText(strLock);
		
		setComponentWidthX(lblLockedVal, "label", "lblLockedVal", 185, 255, 140, 20);
		lblLockedVal.setText("");
		
		cloneMessage = localization.msgClone;
		
		// Fresh panel and key table; the header color is applied before initKeyTable builds the
		// table's contents.
		topPanel = new JPanel();
		tblKeys = new JTable();
		
		if(styleManager != null){
			tblKeys.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblKeys"));
		}else{
			tblKeys.getTableHeader().setBackground(new Color(238, 238, 238));			
		}
		
		initKeyTable();
				
		topPanel.setBounds(12, 10, 650, 175);
		
		// The rehost caption and value start hidden; parseRehost shows them only when the info XML
		// has a rehost type.
		lblRehostCap = new JLabel(localization.capRehost+":");
		lblRehostCap.setVisible(false);
		setComponentWidthX(lblRehostCap, "label", "lblRehostCap", 250, 100, 100, 20);
		lblRehostCap.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblRehostVal = new JLabel();
		lblRehostVal.setVisible(false);
		setComponentWidthX(lblRehostVal, "label", "lblRehostVal", 370, 100, 100, 20);
		
		add(lblRehostCap);
		add(lblRehostVal);
		
		
		//********************* Buttons *************************		
        // File upload button:
		btnChooseFile = createRoundCornerButton("btnChooseFile");
		btnChooseFile.setText(localization.capChooseFiles);
		setComponentWidthX(btnChooseFile, "button", "btnChooseFile", 673, 10, 140, 25);
        btnChooseFile.addActionListener( this );
        // The component name is what actionPerformed dispatches on, so it must match the string
        // tested there; the same holds for every named button below.
        btnChooseFile.setName("btnChooseFile");
        btnChooseFile.setFont(buttonFont);
        setComponentForeground(btnChooseFile, "button", "btnChooseFile", Color.white);
        add(btnChooseFile);

        btnViewC2VDetails = createRoundCornerButton("btnViewC2VDetails");
        btnViewC2VDetails.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnViewC2VDetails.setText( localization.capViewDetails );
        // Stays disabled until chooseFileAction loads at least one key.
        btnViewC2VDetails.setEnabled(false);
        btnViewC2VDetails.setToolTipText(localization.capViewDetails);
        setComponentWidthX(btnViewC2VDetails, "button", "btnViewC2VDetails", 673, 40, 140, 25);

        btnViewC2VDetails.addActionListener( this );
        btnViewC2VDetails.setName("btnViewC2VDetails");
        // A GRAY foreground doubles as the inactive marker: actionPerformed ignores btnUpload
        // while its foreground is GRAY and acts on btnFormat, btnClearCloneProtection,
        // btnClearTimeTamper and btnViewC2VDetails only when their foreground equals white.
        btnViewC2VDetails.setForeground(Color.GRAY);
        btnViewC2VDetails.setFont(buttonFont);
        add(btnViewC2VDetails);
        
        // Check-in button:
        btnUpload = createRoundCornerButton("btnUpload");
        btnUpload.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnUpload.setText( localization.capCheckIn );
        btnUpload.setEnabled(false);
        btnUpload.setToolTipText("Loads a C2V file");
        setComponentWidthX(btnUpload, "button", "btnUpload", 673, 70, 140, 25);
        
        btnUpload.addActionListener( this );
        btnUpload.setName("btnUpload");
        btnUpload.setForeground(Color.GRAY);
        btnUpload.setFont(buttonFont);
        add(btnUpload);
        
        btnFormat = createRoundCornerButton("btnFormat");
        btnFormat.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnFormat.setText( localization.capFormat );
        btnFormat.setEnabled(false);
        setComponentWidthX(btnFormat, "button", "btnFormat", 673, 100, 140, 25);
        btnFormat.addActionListener( this );
        btnFormat.setName("btnFormat");
        btnFormat.setFont(buttonFont);
        setComponentForeground(btnFormat, "button", "btnFormat", Color.WHITE);
        add(btnFormat);
        
        // /////
        // Choosers:
        fileChooser = new JFileChooser();
        // C2V files only, several at once; the V2C chooser below is the one saveV2C opens for
        // saving.
        fileChooser.setFileFilter(new C2VFilter());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooserV2C = new JFileChooser();
        fileChooserV2C.setFileFilter(new KeyInfoApplet.V2CFilter());
		
        setComponentWidthX(lblAllowDetachingCap, "label", "lblAllowDetachingCap", 10, 205, 140, 20);
        lblAllowDetachingCap.setHorizontalAlignment(SwingConstants.LEFT);
        
        setComponentWidthX(lblAllowDetachingVal, "label", "lblAllowDetachingVal", 185, 205, 130, 20);
        
		featureDataPanel.add(lblAllowDetachingCap);
		featureDataPanel.add(lblAllowDetachingVal);		
		featureDataPanel.add(lblVirtualMachineCap);
		featureDataPanel.add(lblVirtualMachineVal);

		// Red message area for clone notices; parseInfoXml only ever clears it.
		setComponentWidthX(lblCloneMsg, "label", "lblCloneMsg", 20, 190, 300, 20);
		lblCloneMsg.setText("");
		lblCloneMsg.setForeground(Color.RED);
		this.add(lblCloneMsg);
		
		// Feature selection is tracked twice: this mouse listener and the selection listener below
		// both show the details of the selected row.
		tblFeatures.addMouseListener(new FeatureTableMouseListener());
		
		tblFeatures.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                int selectedFTRowIndex = tblFeatures.getSelectedRow();
                
                if (selectedFTRowIndex >= 0){
                	clearFeatureAttributes();
                    // Column 1 holds the product id and column 5 the feature id, matching the
                    // column order refreshFeatureTable builds; the values keep their leading space
                    // and are trimmed when matched.
                    String productId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 1);
                    String featureId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 5);
        			readAndSetFeatureAttributes(null, productId, featureId);
    			}
            }
        });
		
		// The status text and its icon share the row at y=190; the icon sits in the narrow slot at
		// x=20 just left of the text at x=35.
		lblExtractingFeaturesData.setVisible(false);
		setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
		setComponentWidthX(lblStatusIcon, "label", "lblStatusIcon", 20, 190, 15, 20);
		
		btnFormat.setForeground(Color.GRAY);
		btnFormat.setEnabled(false);
		
		btnClearCloneProtection = createRoundCornerButton("btnClearCloneProtection");
		btnClearCloneProtection.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnClearCloneProtection.setText( localization.capClearClone );
		setComponentWidthX(btnClearCloneProtection, "button", "btnClearCloneProtection", 673, 130, 140, 25);
		btnClearCloneProtection.setName("btnClearCloneProtection");
		
		btnClearCloneProtection.addActionListener(this);
		btnClearCloneProtection.setFont(buttonFont);
		btnClearCloneProtection.setToolTipText("Clears clone");
		
		btnClearCloneProtection.setForeground(Color.GRAY);
		// Enabled only by a check-in that reports a clone on an sl-legacy or SL-AdminMode key.
		btnClearCloneProtection.setEnabled(false);
		add(btnClearCloneProtection);
		
		btnClearTimeTamper = createRoundCornerButton("btnClearTimeTamper");
		btnClearTimeTamper.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnClearTimeTamper.setText( localization.capClearTimeTamper );
		setComponentWidthX(btnClearTimeTamper, "button", "btnClearTimeTamper", 673, 160, 140, 25);
		btnClearTimeTamper.setName("btnClearTimeTamper");
		btnClearTimeTamper.addActionListener(this);
		btnClearTimeTamper.setFont(buttonFont);
		btnClearTimeTamper.setToolTipText("Clears time tamper");
		btnClearTimeTamper.setForeground(Color.GRAY);
		// Enabled only when a check-in reply passes isClearTimeTamperAllowed.
		btnClearTimeTamper.setEnabled(false);
		add(btnClearTimeTamper);		
        
		// These three act through mouse clicks handled by this applet's MouseListener rather than
		// action events; all start hidden, and lblForceIntroduce sits at the same position as
		// lblRemovePending.
		lblRemovePending = createRoundCornerButton("lblRemovePending");
		lblRemovePending.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblRemovePending.setBounds(523, 195, 140, 25);
		lblRemovePending.setText( localization.capRemoveAll );
		lblRemovePending.setVisible(false);
		lblRemovePending.addMouseListener(this);
		lblRemovePending.setName("lblRemovePending");
		lblRemovePending.setFont(buttonFont);
		setComponentForeground(lblRemovePending, "button", "lblRemovePending", Color.WHITE);
		add(lblRemovePending);       
        
		lblShowPending = createRoundCornerButton("lblShowPending");
		lblShowPending.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblShowPending.setBounds(380, 195, 140, 25);
		lblShowPending.setText( localization.capView );
		lblShowPending.setVisible(false);
		lblShowPending.addMouseListener(this);
		lblShowPending.setName("lblShowPending");
		lblShowPending.setFont(buttonFont);
		setComponentForeground(lblShowPending, "button", "lblShowPending", Color.WHITE);
		add(lblShowPending);	
		
		lblForceIntroduce = createRoundCornerButton("lblForceIntroduce");
		lblForceIntroduce.setCursor(new Cursor(Cursor.HAND_CURSOR));
		lblForceIntroduce.setBounds(523, 195, 140, 22);
		lblForceIntroduce.setText( localization.capForceIntroduce );
		lblForceIntroduce.setVisible(false);
		lblForceIntroduce.addMouseListener(this);
		lblForceIntroduce.setName("lblForceIntroduce");
		lblForceIntroduce.setFont(buttonFont);
		setComponentForeground(lblForceIntroduce, "button", "lblForceIntroduce", Color.WHITE);
		add(lblForceIntroduce);
		
		// The generate and close buttons are styled here but not added to this panel; btnGenerate
		// keeps a fixed white foreground while btnClose follows the style sheet.
		btnGenerate = createRoundCornerButton("btnGenerate");
		btnGenerate.setFont(buttonFont);
		btnGenerate.setForeground(Color.WHITE);
		
		btnClose = new RoundCornerButton();
		btnClose.setFont(buttonFont);
		setComponentForeground(btnClose, "button", "btnClose", Color.WHITE);
		
		logger.debug("init() -> method ended successfuly");		
		
		// The applet background follows the style sheet only when a manager exists.
		if(styleManager != null){
			tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));			
			this.setBackground(styleManager.getBackgroundColor("applet", "checkinc2v"));
		}else{
			tblFeatures.getTableHeader().setBackground(new Color(238, 238, 238));				
		}
    }

	@Override
	protected void setTableSelectedBackground(JTable tbl, String componentType, String compId, Color defaultColor){
		Color clr = styleManager.getSelectionBackgroundColor(componentType, compId);
		if(clr==null){
			tbl.setSelectionBackground(defaultColor);
		}else{
			tbl.setSelectionBackground(clr);
		}
	}
	
	@Override
	protected void refreshKeyTable() {
		// Rebuilds tblKeys with an empty read-only model whose column order is fixed: file name,
		// key id, batch, model, vclock time and icon. Actions read the key id from column 1 and
		// displayKeysInTable fills rows in this same order.
		MyDefaultTableModel model = new MyDefaultTableModel(); 

		model.addColumn(localization.capFileName); 
		model.addColumn(localization.capHASPKeyID);
		model.addColumn(localization.capBatch);
		model.addColumn(localization.capModel);
        model.addColumn(localization.capVclockTime);
        model.addColumn(" ");
		
		tblKeys.setModel( model );
		
		setTableSelectedBackground(tblKeys, "table", "tblKeys", SELECTED_BACKGROUND_COLOR);		
		tblKeys.setSelectionForeground(java.awt.Color.BLACK);
		
		// A new KeyTableMouseListener is registered on each refresh.
		tblKeys.addMouseListener(new KeyTableMouseListener(this));
		
		// Col 1: File
		TableColumn column = null;
		column = tblKeys.getColumnModel().getColumn(0);
		column.setPreferredWidth(120);
		
		// Col 2: Key ID
		column = tblKeys.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);
		
		// Col 3: Batch
		column = tblKeys.getColumnModel().getColumn(2);
		column.setPreferredWidth(70);

		// Col 4: Model
		column = tblKeys.getColumnModel().getColumn(3);
		// The model column keeps its default width plus 88 pixels, the one width set relative to
		// the default.
		column.setPreferredWidth(column.getPreferredWidth()+88);
		
		//Col 5: vClockTime
		column = tblKeys.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
		
		// Icon:
	    column = tblKeys.getColumnModel().getColumn(5);
	    column.setPreferredWidth(10);

	    // The icon column borrows the table's Icon editor and renderer so the Icon objects placed
	    // there by displayKeysInTable are drawn as images rather than text.
	    column.setCellEditor(tblKeys.getDefaultEditor(Icon.class));
	    column.setCellRenderer(tblKeys.getDefaultRenderer(Icon.class));
	    
	    // Selection:
		tblKeys.setRowSelectionAllowed(true);
		tblKeys.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		tblKeys.setFillsViewportHeight(true);			
		tblKeys.setBackground( jp.getBackground() );
		tblKeys.setRowHeight(30);
		tblKeys.setBackground(new java.awt.Color(230, 230, 230));
		
		//select default without checkin
		if(tblKeys.getRowCount() > 0){
			ListSelectionModel selectionModel = tblKeys.getSelectionModel();
			selectionModel.setSelectionInterval( 0, 0 );
		}
		
	}

	/**
	 * Loads three extra key icons from the server's applet/images folder. The toolkit loads images
	 * lazily, so a missing file is not reported here, while a malformed base URL is logged and
	 * leaves the remaining icons unset.
	 */
	protected void setAdditionalIcons(){
		try {
			Image img = Toolkit.getDefaultToolkit().getImage(
					new URL(createBaseUrl()+"applet/images/HASPSL.png"));
			ICON_KEY_HASPSL = new ImageIcon(img);

			Image img1 = Toolkit.getDefaultToolkit().getImage(
					new URL(createBaseUrl()+"applet/images/HASPCERT.png"));
			ICON_KEY_HASPCERT = new ImageIcon(img1);
			
			Image img2 = Toolkit.getDefaultToolkit().getImage(
					new URL(createBaseUrl()+"applet/images/key_type_chip.png"));
			ICON_KEY_CHIP = new ImageIcon(img2);
			
		} catch (Exception e) {
			logger.error("setAdditionalIcons() -> Exception occured", e);
		}
	}

	@Override
	protected void refreshFeatureTable( FeatureColumnData data ){
		
		// Header that answers tool tips from a per-column string array, indexed by model column so
		// reordered columns keep their text; a missing array or an index past its end counts as no
		// tip.
		class ToolTipHeader extends JTableHeader {
			String[] toolTips;
			
			public ToolTipHeader(TableColumnModel model) {
				super(model);
			}
			
			public String getToolTipText( MouseEvent e ) {
				String retStr;
				
				int col = columnAtPoint(e.getPoint());
				
				// Binds the header to tblFeatures and reapplies its styled background each time a
				// tool tip is asked for.
				setTable(tblFeatures);
				tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));
				int modelCol = getTable().convertColumnIndexToModel(col);
			
				try {
					retStr = toolTips[modelCol];
				} catch (NullPointerException ex) {
					retStr = "";
				} catch (ArrayIndexOutOfBoundsException ex) {
					retStr = "";
				}

				// An empty tip falls back to JTableHeader's own tool tip for the point.
				if (retStr.length() < 1)
					retStr = super.getToolTipText(e);

				return retStr;
			}
			
			public void setToolTipStrings(String[] ts) {
				this.toolTips = ts;
			}
		}
		// Resets the memory view to read-write; if the index changes, ComboBoxItemListener redraws
		// the memory display.
		cmbMemoryType.setSelectedIndex(0);
		logger.debug("refreshFeatureTable() -> refreshing start...");
		// Local model class, separate from the static MyDefaultTableModel, that likewise makes
		// every cell read-only.
		class MyDefaultTableModel extends DefaultTableModel {
			public boolean isCellEditable(int row, int col) { 
			return false; 
			} 
		} 
		 
		MyDefaultTableModel model = new MyDefaultTableModel(); 

		// Column order is fixed: product name, product id, physical and virtual clone protection,
		// feature name, feature id. The selection listeners read columns 1 and 5 and
		// readAndSetFeatureAttributes reads column 4, so a new column must keep these positions. A
		// null argument gives headers with no rows.
		if( data == null ) {
			model.addColumn(localization.capProductName);
			model.addColumn(localization.capProductID);
			model.addColumn(localization.capPhysicalMachineCloneProtection);
			model.addColumn(localization.capVirtualMachineCloneProtection);
			model.addColumn(localization.capFeatureName);
			model.addColumn(localization.capFeatureID);
			
		} else {
			// Each column is filled from a parallel array in FeatureColumnData; index i across all
			// six arrays describes one feature.
			model.addColumn(localization.capProductName, data.getProductNames());
			model.addColumn(localization.capProductID, data.getProductIDs());
			
			model.addColumn(localization.capPhysicalMachineCloneProtection, data.getPhysicalMachineCloneProtections());
			model.addColumn(localization.capVirtualMachineCloneProtection, data.getVirtualMachineCloneProtections());
			
			model.addColumn(localization.capFeatureName, data.getFeatureNames());
			model.addColumn(localization.capFeatureID, data.getFeatureIDs());
			
		}
		
		tblFeatures.setModel(model);
		
		String[] columnToolTips = {};
		
		if( data == null ) {
			columnToolTips = new String[] { localization.capProductName, localization.capProductID ,localization.capPhysicalMachineCloneProtection, localization.capVirtualMachineCloneProtection,localization.capFeatureName, localization.capFeatureID };
		}
		
		tblFeatures.setRowSelectionAllowed(true);
		tblFeatures.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		tblFeatures.setFillsViewportHeight(true);			
		tblFeatures.setBackground( Color.WHITE );
		tblFeatures.setRowHeight(30);
		
		setTableSelectedBackground(tblFeatures, "table", "tblKeys", SELECTED_BACKGROUND_COLOR);
		tblFeatures.setSelectionForeground(java.awt.Color.BLACK);
		
		tblFeatures.addMouseListener(new FeatureTableMouseListener());
		
		tblFeatures.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                int selectedFTRowIndex = tblFeatures.getSelectedRow();
                
                if (selectedFTRowIndex >= 0){
                	clearFeatureAttributes();
                    String productId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 1);
                    String featureId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 5);
                    readAndSetFeatureAttributes(null, productId, featureId);
    			}
            }
        });
		
		logger.debug("refreshFeatureTable() -> refreshing ended");
	}
	
	
	// //////////////////////////////////////////////////////////////////////////
	// PendingOrder:
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public boolean setPendingOrdersIfExist(String _pendingOrdersXml){
		// The return value drives actionPerformed: true means pending orders or an empty feature
		// table and keeps btnFormat disabled, while false sends it on to the force-introduce
		// check. A null or empty XML is shown as a failure to get key info and returns false.
		if(_pendingOrdersXml==null || _pendingOrdersXml.equals("")){
			logger.debug("setPendingOrdersIfExist() -> pendingOrderXml is null");
			
			lblStatusIcon.setVisible(true);
			lblStatusIcon.setText("X");
			lblStatusIcon.setForeground(Color.red);
			lblExtractingFeaturesData.setText(localization.errErrorgettingkeyinfo);
			lblShowPending.setVisible(false);
			lblRemovePending.setVisible(false);
			return false;
		}
		
		logger.debug("setPendingOrdersIfExist() -> pendingOrderXml = "+_pendingOrdersXml);
		this.pendingOrderXml = _pendingOrdersXml;
		
		// getNumberOfPendingOrders reads the count from the XML; the whole string is also kept in
		// pendingOrderXml.
		int numOfPendings = getNumberOfPendingOrders(_pendingOrdersXml);
		logger.debug("setPendingOrdersIfExist() -> number of pendings = "+numOfPendings);
		
		if(numOfPendings > 0){
			lblStatusIcon.setVisible(true);
			lblShowPending.setVisible(true);
			lblRemovePending.setVisible(true);

			lblStatusIcon.setText("");
			lblStatusIcon.setForeground(Color.blue);

			lblExtractingFeaturesData.setVisible(true);
			String msg = localization.capPendingMsg;
			// The count is passed as a String, so the localized pattern must use a string
			// placeholder such as %s; with 3 pendings it receives "3".
			msg = String.format(msg, numOfPendings+"");
			lblExtractingFeaturesData.setText(msg);
		}else{
			
			// With no pendings, a key that has features clears the status area and returns false,
			// while a key without features shows the no-features message and returns true.
			if(tblFeatures.getRowCount()!=0){
				lblStatusIcon.setVisible(false);
				lblExtractingFeaturesData.setVisible(false);
				lblShowPending.setVisible(false);
				lblRemovePending.setVisible(false);
				return false;
			}else{
				lblStatusIcon.setVisible(false);
				lblExtractingFeaturesData.setVisible(true);
				lblExtractingFeaturesData.setText(localization.msgNoFeaturesOnKey);				
				lblShowPending.setVisible(false);
				lblRemovePending.setVisible(false);
			}
			
			
		}
		return true;
	}
	
	
	
	@Override
	protected void forceIntroduce(){
		
		
		// Works on the key in the selected tblKeys row. With no row selected, getValueAt(-1)
		// throws and the catch shows the failure message.
		try{
			logger.debug("force Introduce...");
			int selectedRow = tblKeys.getSelectedRow();
			
			// The key id cell holds a leading space added by displayKeysInTable, hence the trim
			// before the lookup.
			String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
			HaspInfo info = getSelectedHaspFromList(haspId.trim());
			logger.debug("removie pending c2v file path =  "+info.file.getAbsolutePath());  
			
			File file = info.file;
	
			logger.debug("forceIntroduce() -> method start for file "+file.getAbsolutePath());
			String c2v = readC2V(file);
			logger.debug("forceIntroduce() -> sending force intoduce");
			String res = sendForceIntroduce(c2v);
			logger.debug("forceIntroduce() -> sending force intoduce result = "+res);
			// The server signals success with a reply that trims to "0"; anything else, including
			// null, is reported as a failure.
			if(res!=null && res.trim().equals("0")){
				lblExtractingFeaturesData.setText(localization.msgForceAllPendingSuccess);
				lblExtractingFeaturesData.setVisible(true);
				lblStatusIcon.setText(CHECK_MARK);
				lblStatusIcon.setForeground(DARK_GREEN);
				lblStatusIcon.setVisible(true);
			}else{
				lblExtractingFeaturesData.setText(localization.errForceAllPending);
				lblExtractingFeaturesData.setVisible(true);
				lblStatusIcon.setText("X");
				lblStatusIcon.setForeground(Color.red);
				lblStatusIcon.setVisible(true);
			}

		}catch(Exception e){
			logger.error("forceIntroduce() -> Exception", e);
			lblExtractingFeaturesData.setText(localization.errForceAllPending);
			lblExtractingFeaturesData.setVisible(true);
			lblStatusIcon.setText("X");
			lblStatusIcon.setForeground(Color.red);
			lblStatusIcon.setVisible(true);
		}
	}
	
	
	
	@Override
	protected void removeAllPending(){
		
		// Mirrors forceIntroduce for the selected key, but on success it also hides the view and
		// remove-pending buttons.
		try{
			logger.debug("Removing all pendings...");
			
			int selectedRow = tblKeys.getSelectedRow();
			
			String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
			logger.debug("Hasp id for removing all pendings "+haspId);
			HaspInfo info = getSelectedHaspFromList(haspId.trim()); 
			logger.debug("removie pending c2v file path =  "+info.file.getAbsolutePath());  
			
			File file = info.file;
			String c2v = readC2V(file);
			logger.debug("removeAllPending() -> c2v read");
			if(c2v!=null){
				String res = sendRemoveAllToServer(c2v);
				logger.debug("removeAllPending() -> resault of remove all after sending to server = "+res);
				if(res!=null && res.trim().equals("0")){
					lblExtractingFeaturesData.setText(localization.msgRemoveAllPendingSuccess);
					lblExtractingFeaturesData.setVisible(true);
					lblStatusIcon.setText(CHECK_MARK);
					lblStatusIcon.setForeground(DARK_GREEN);
					lblStatusIcon.setVisible(true);
					
					lblRemovePending.setVisible(false);
					lblShowPending.setVisible(false);
				}else{
					lblExtractingFeaturesData.setText(localization.errRemoveAllPending);
					lblExtractingFeaturesData.setVisible(true);
					lblStatusIcon.setText("X");
					lblStatusIcon.setForeground(Color.red);
					lblStatusIcon.setVisible(true);
				}
			}else{
				// A null C2V is only logged; the status area is left as it was.
				logger.debug("removeAllPending() -> Error: reading the c2v is null");
			}

		}catch(Exception e){
			logger.error("removeAllPending() -> Exception", e);
			lblExtractingFeaturesData.setText(localization.errRemoveAllPending);
			lblExtractingFeaturesData.setVisible(true);
			lblStatusIcon.setText("X");
			lblStatusIcon.setForeground(Color.red);
			lblStatusIcon.setVisible(true);
		}
	}
	
    /**
     * Decides whether a C2V belongs to one of the vendors given in batch_code. The id attribute of
     * the last vendor element wins and must equal a vendorCodes entry exactly, case included; a
     * C2V with no vendor element is accepted, and a parse error rejects it. For example,
     * batch_code "A1,B2" accepts a C2V whose vendor id is "B2".
     */
    protected boolean isC2VHasAuthorizedBatchCode(String c2v){
    	
    	String vIdentifier = null;
    	try {

	        InputStream is = new ByteArrayInputStream( c2v.getBytes("UTF-8") );

	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);		
			
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        Document doc = builder.parse( is );
	        NodeList nl = doc.getElementsByTagName("vendor");
	        
	        if(nl!=null){
	        	if( nl.getLength() > 0 ){
	                for( int i = 0; i < nl.getLength(); i++ ){
	                	Node n = nl.item(i);
	                	
	                	if( n.getNodeType() == Node.ELEMENT_NODE ) {
	                		Element e = (Element)nl.item(i);
	                		vIdentifier = e.getAttribute("id");
	                	}
	                }
	                
	                // A vendor id found in no vendorCodes entry leaves the loop and reaches the
	                // final return false.
	                if(vIdentifier!=null){
	                	Iterator iterator = vendorCodes.iterator();
	                    
	                	String vcode = null;
	                    while( iterator.hasNext() ) {

	                            vcode = (String) iterator.next();
	                            if( vcode.equals( vIdentifier ) )
	                                    return true ;
	                    }
	                }else{
	                	return false;
	                }
	        	}else{
	        		return true;	//this happens when there are no authorization so checkin is allowed
	        	}
	        }else{
	        	return true;	//this happens when there are no authorization so checkin is allowed
	        }
	        
    	} catch (Exception e) {
    		logger.error("isC2VHasAuthorizedBatchCode() -> Exception", e);
    	}
	    return false;
    }
    
    
    
	@Override
	public void actionPerformed( ActionEvent e ) {
		// Runs the inherited handling first, then dispatches on the source component's name. Every
		// branch except clear clone first probes the server with getInfoFromServer(""), after
		// clearing isSessionExist, and goes on only if the flag is true afterwards, so the probe
		// is what must set it.
		logger.debug("actionPerformed()-> enter method...");
		Frame frame = null; 
		 try{
			 // A NoClassDefFoundError from the inherited handler is dropped silently and any other
			 // Throwable is logged, so this class's branches still run.
			 super.actionPerformed( e );
		 }catch(NoClassDefFoundError nce){
			 
		 }catch(Throwable t){
			 logger.error(t);
		 }
		 
		 try{
			 // Reinstalls the look and feel captured in init and redraws the parent frame, packing
			 // it so its scroll bars match the new layout.
			 UIManager.setLookAndFeel(lookandFeel);
			 frame = findParentFrame();
			 SwingUtilities.updateComponentTreeUI(frame);
			 frame.pack();	//refresh frame for proper scrollbars

			 logger.debug("default theme"+defaultTheme);

		 }catch(UnsupportedLookAndFeelException unsupE){
			 unsupE.printStackTrace();
		 }
		lblExtractingFeaturesData.setFont(new Font("sans-serif", Font.BOLD, 12));

		Component c = (Component)e.getSource();
		
		tabbedPane.grabFocus();
		
		// Check in proceeds only while btnUpload's foreground is not GRAY; chooseFileAction gives
		// it the styled color once files are loaded.
		if( c.getName() != null && c.getName().equals("btnUpload") && !btnUpload.getForeground().equals(Color.GRAY)){

			logger.debug("actionPerformed() -> checkin button clicked");
	        try{
	        	isSessionExist = false;
	        	getInfoFromServer("");        	
	        }catch(Exception ex){
				logger.debug("ClearTimeTamper button clicked, testing session exist"+ex);	        	
	        }
			if(isSessionExist){
			
				setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
				
				tabbedPane.grabFocus();
				lblStatusIcon.setVisible(false);
			          
				lblExtractingFeaturesData.setVisible(false);
			
				// Only a selected row is checked in; a row index of -1 skips straight to restoring
				// the cursor.
				int selectedRow = tblKeys.getSelectedRow();
				if(selectedRow >=0 ){
					String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
					HaspInfo info = getSelectedHaspFromList(haspId.trim());
					try {
						File file = info.file;
						logger.debug("actionPerformed() -> reading c2v from file "+file.getName());
						String c2v = readC2V(file);
						if(c2v!=null){
			
							// The vendor check runs on the file text before any server call, so an
							// unlisted vendor gets the not-authorized message without a request.
							if(isC2VHasAuthorizedBatchCode(c2v)){
								logger.debug("actionPerformed() -> c2v has authorization for batch code");
								
								lblLockedVal.setText("");
			
								lblExtractingFeaturesData.setVisible(true);
								lblExtractingFeaturesData.setText(localization.msgGettingKeyData);
								// The detail labels and feature table are emptied first so nothing
								// from the previously shown key remains if the reply turns out to
								// be an error.
								clearFeatureAttributes();
								refreshFeatureTable(null);
								
								logger.debug("actionPerformed() -> getting info from server for c2v file = "+file.getName());  
								String infoXML = getInfoFromServer(c2v);
								logger.debug("actionPerformed() -> info gotten from server = "+infoXML);
								
								// The parts of the reply are used by index: 0 is the key info XML,
								// 1 the pending-orders XML and 2 the force-introduce data.
								String[] dataFromServer = splitCheckinResult(infoXML);

								
								// Enable the clear time tamper button only when allowed
								if(dataFromServer != null && isClearTimeTamperAllowed(dataFromServer[0])) {
									// Time tamper clearing is decided before the error checks
									// below, so the button is updated even when one of them
									// returns early.
									setComponentForeground(btnClearTimeTamper, "button", "btnClearTimeTamper", Color.WHITE);
									btnClearTimeTamper.setEnabled(true);
								} else {
									setComponentForeground(btnClearTimeTamper, "button", "btnClearTimeTamper", Color.WHITE);
									btnClearTimeTamper.setForeground(Color.GRAY);
									btnClearTimeTamper.setEnabled(false);
								}
								
								if(dataFromServer==null){
									lblStatusIcon.setText("X");
									lblStatusIcon.setForeground(Color.red);
									
									tblFeatures.setBackground(Color.WHITE);
									return;
								}else if(infoXML!=null && infoXML.trim().startsWith("ERR_CODE")){
									// Error replies read "ERR_CODE:" followed by text; the prefix
									// is removed, line breaks become spaces and the prefix and
									// suffix labels are chopped before display.
									String errCode = infoXML.replaceAll("ERR_CODE:", "");
									
									lblExtractingFeaturesData.setVisible(true);
									errCode = errCode.replaceAll("\n", " ");
									errCode = errCode.replaceAll("\r", " ");
									errCode = chopErrMessagePrefixLabel(errCode);
									errCode = chopErrMessageSuffixLabel(errCode);
									lblExtractingFeaturesData.setText(errCode);
									lblExtractingFeaturesData.setBounds(35, 190, 450, 20);
									lblStatusIcon.setText("X");
									lblStatusIcon.setVisible(true);
									lblStatusIcon.setForeground(Color.RED);
									tblFeatures.setBackground(Color.WHITE);
									return;
								}else if(isCloneExist(dataFromServer[0])){
									// A detected clone stops the check-in; only sl-legacy and
									// SL-AdminMode keys get btnClearCloneProtection enabled.
									logger.debug("isCloneExist-->True");
									lblExtractingFeaturesData.setVisible(true);
									lblExtractingFeaturesData.setText(localization.msgClone);
									lblExtractingFeaturesData.setBounds(35, 190, 450, 20);
									lblStatusIcon.setText("X");
									lblStatusIcon.setVisible(true);
									lblStatusIcon.setForeground(Color.RED);
									tblFeatures.setBackground(Color.WHITE);
									
									boolean check=isSL_LegacyAdmin(dataFromServer[0]);
									if(check){
										setComponentForeground(btnClearCloneProtection, "button", "btnClearCloneProtection", Color.WHITE);
										btnClearCloneProtection.setEnabled(true);
									}
									
									return;
								}else{
									// Success path: the info XML replaces haspInfo and the
									// read-write and read-only buffers, then drives the feature
									// table, the memory view and the dynamic memory table.
									haspInfo = parseInfoXml(dataFromServer[0]);
									logger.debug("actionPerformed() -> info xml parsed");
		
									setHaspDataAndFeatures();
									
									// Display readWriteMemory by default
									displayMemoryData(false, readWriteMemory);
									DynamicMemoryColumnData dmData = extractDataForDynamicMemoryTable(dataFromServer[0]);
									if(dmData != null){
										logger.debug("dynamic data"+dmData.toString());	
									}
									
									refreshDynamicMemoryTable(dmData);
			
									// Format becomes available after a successful check-in; the
									// pending-order check below may disable it again.
									setComponentForeground(btnFormat, "button", "btnFormat", Color.WHITE);
									btnFormat.setEnabled(true);
		
									// Selecting row 0 fires the feature selection listeners, which
									// fill the detail labels for the first feature.
									if (tblFeatures.getRowCount() > 0) {
										ListSelectionModel selectionModel = tblFeatures.getSelectionModel();
										selectionModel.setSelectionInterval( 0, 0 );
										
										FeatureTableMouseListener listener = new FeatureTableMouseListener();
									
										JTableHeader tblHeader = tblFeatures.getTableHeader();
										tblFeatures.setTableHeader(tblHeader);
									}else {
										lblExtractingFeaturesData.setVisible(true);
										lblExtractingFeaturesData.setText(localization.msgNoFeaturesOnKey);
									}

									logger.debug("actionPerformed() -> checking for pending...");
									// Pending orders take precedence: only when
									// setPendingOrdersIfExist returns false is the force-introduce
									// data consulted, and only when neither applies is the plain
									// success text shown.
									boolean b = setPendingOrdersIfExist(dataFromServer[1]);
									if(!b){
										logger.debug("actionPerformed() -> checking for force introduce...");									
										b = setForceIntroduceIfExists(dataFromServer[2]);
										btnFormat.setEnabled(true);
										btnFormat.setForeground(Color.WHITE);
										if(!b){
											lblExtractingFeaturesData.setVisible(true);
											lblExtractingFeaturesData.setText(localization.capCheckInSuccessful+" "+localization.msgNoFeaturesOnKey);
										}
									}else{
										logger.debug("Pending order exists so disabling format button");
										btnFormat.setEnabled(false);
										btnFormat.setForeground(Color.GRAY);
									}
									
									// An HL-Basic key overrides whatever status text was set above
									// with the basic-key notice and a red X.
									if(haspInfo!=null && haspInfo.keyType!=null && 
											haspInfo.keyType.equals("HL-Basic")){
										
										lblExtractingFeaturesData.setVisible(true);
										lblExtractingFeaturesData.setText(localization.msgBasicKey);
										
										lblStatusIcon.setText("X");
										lblStatusIcon.setForeground(Color.red);
										lblStatusIcon.setVisible(true);
									}
									
									// If the status text is still the bare no-features message, it
									// becomes a success message with a green check, because the
									// check-in itself went through.
									if(lblExtractingFeaturesData.getText()!=null && lblExtractingFeaturesData.getText().equals(localization.msgNoFeaturesOnKey)){
										lblExtractingFeaturesData.setText(localization.capCheckInSuccessful+" "+localization.msgNoFeaturesOnKey);
										lblStatusIcon.setText(CHECK_MARK);
										lblStatusIcon.setForeground(DARK_GREEN);
										
										lblStatusIcon.setVisible(true);
									}
								} // end of else
							}else{
								lblExtractingFeaturesData.setText(localization.msgNotAuthorizedForBatchCode);
								lblExtractingFeaturesData.setVisible(true);
								
								lblStatusIcon.setText("X");
								lblStatusIcon.setForeground(Color.RED);
								lblStatusIcon.setVisible(true);
								
							}
							
							tblFeatures.setBackground(Color.WHITE);
							
						}
					} catch (Exception ex) {
						logger.error("actionPerformed() -> Exception", ex);
					} finally {
						// Restores the cursor and focus whether or not reading the file or the
						// server call threw.
						setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
						tabbedPane.grabFocus();
					}
				}
			}
			// Restores the cursor even when the session probe failed or no row was selected.
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}else if( c.getName() != null && c.getName().equals("btnChooseFile" )){

			logger.debug("actionPerformed() -> choose file button clicked");
	        try{
	        	isSessionExist = false;
	        	getInfoFromServer("");        	
	        }catch(Exception ex){
				logger.debug("ClearTimeTamper button clicked, testing session exist"+ex);	        	
	        }
			// chooseFileAction runs only while the session is still valid.
			if(isSessionExist){
				chooseFileAction();
			}
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			
		} else if( c.getName() != null && c.getName().equals("btnFormat") && c.getForeground().equals(Color.white) ) {

			logger.debug("actionPerformed() -> format button clicked");
	        try{
	        	isSessionExist = false;
	        	getInfoFromServer("");        	
	        }catch(Exception ex){
				logger.debug("ClearTimeTamper button clicked, testing session exist"+ex);	        	
	        }
			if(isSessionExist){		
				
				setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
				
				tblFeatures.grabFocus();
		
				int selectedRow = tblKeys.getSelectedRow();
		
				if(selectedRow >=0 ){
					String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
					HaspInfo info = getSelectedHaspFromList(haspId.trim());
					try {
						File file = info.file;
						String c2v = readC2V(file);
						
						String vid = "";
						
						// The selected key id, still carrying its leading table space, and an
						// empty vendor id are handed to Formatter, which is started rather than
						// run inline.
						Formatter formatter = new Formatter(haspId, vid.trim());
						logger.debug("actionPerformed() -> Formatter thread launched");
						
						formatter.start();
					} catch (Exception ex) {
						logger.error("actionPerformed() -> Exception", ex);
					}
				}
			}

			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));			
			// CLEAR-CLONE button
		} else if( c.getName() != null && c.getName().equals("btnClearCloneProtection") && c.getForeground().equals(Color.white) ) {

			// Clear clone skips the session probe and runs synchronously on the event thread under
			// a wait cursor. Whatever clearClone reports, the check-in, refresh, blink, view
			// details and format buttons are re-enabled afterwards.
			logger.debug("actionPerformed() -> Clear Clone button clicked");
				
			setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
			tblFeatures.grabFocus();
				
			int selectedRow = tblKeys.getSelectedRow();
					
			if(selectedRow >=0 ){
				String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
				HaspInfo info = getSelectedHaspFromList(haspId.trim());
				try {
					File file = info.file;
					String c2v = readC2V(file);
					String vid = "";
					logger.debug("actionPerformed() -> ClearClone before thread launched");
					lblStatusIcon.setVisible(false);
					
					setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
					clearClone(haspId, vid.trim());
					setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
					
					btnCheckin.setForeground(Color.WHITE);
					btnCheckin.setEnabled(true);
					btnRefresh.setForeground(Color.WHITE);
					btnRefresh.setEnabled(true);
					btnBlink.setForeground(Color.WHITE);
					btnBlink.setEnabled(true);
					btnViewDetails.setForeground(Color.WHITE);
					btnViewDetails.setEnabled(true);
					btnFormat.setForeground(Color.WHITE);
					btnFormat.setEnabled(true);
				} catch (Exception ex) {
					logger.error("actionPerformed() -> Exception", ex);
				}
			}
		}
				// CLEAR-TIMETAMPER button
		  else if( c.getName() != null && c.getName().equals("btnClearTimeTamper") && c.getForeground().equals(Color.white) ) {
		          // Clear time tamper hides the status area, then, if the session is valid,
		          // rebuilds the GUI with the saved look and feel through buildGUI.
		          logger.debug("actionPerformed() -> Clear time tamper button clicked");
		          lblExtractingFeaturesData.setVisible(false);
		          lblStatusIcon.setVisible(false);
		          try{
		  			isSessionExist = false;		        	
		        	getInfoFromServer("");
		        }catch(Exception ex){
					logger.debug("ClearTimeTamper button clicked, testing session exist"+ex);
		        }
				if(isSessionExist){
					buildGUI(lookandFeel);
				}
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		} else if( c.getName() != null && c.getName().equals("btnViewC2VDetails") && c.getForeground().equals(Color.white)){

			logger.debug("actionPerformed() -> view details button clicked");
	        try{
	        	isSessionExist = false;
	        	getInfoFromServer("");        	
	        }catch(Exception ex){
				logger.debug("ClearTimeTamper button clicked, testing session exist"+ex);	        	
	        }
			// View details hides pending notices before handleViewDetails repaints the feature
			// pane.
			if(isSessionExist){			
				hidePendingMessagesAndLinks();
				handleViewDetails();
			}
			
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));		
		}
	}
	
	
	protected void chooseFileAction(){
		logger.debug("chooseFileAction() -> start...");
		tabbedPane.grabFocus();
		
        // Modal open dialog; anything but approval leaves the table and buttons untouched.
        int returnVal = fileChooser.showOpenDialog( this );
       
        if(returnVal == JFileChooser.APPROVE_OPTION) {
  
        	File[] files = fileChooser.getSelectedFiles();
        	if( files != null ) {
        		
    			// Upload and view details are enabled before loading and disabled again if no key
    			// is listed, so they track whether tblKeys has rows.
    			setComponentForeground(btnUpload, "button", "btnUpload", Color.WHITE);
        		btnUpload.setEnabled(true);
      			btnViewC2VDetails.setEnabled(true);
      			
      			setComponentForeground(btnViewC2VDetails, "button", "btnViewC2VDetails", Color.WHITE);
      			
        		// setFilesToTable must run first: it rebuilds lstHaspInfo and the vclock map that
        		// displayKeysInTable reads.
        		setFilesToTable( files );
        		displayKeysInTable();
        		
        		if(tblKeys.getRowCount()==0){
        			btnUpload.setEnabled(false);
        			btnViewC2VDetails.setEnabled(false);
        		}

        		hidePendingMessagesAndLinks();
        		
    			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

    			// Selecting row 0 makes the first listed key the target of the next button press.
    			if(tblKeys.getRowCount()>0){
	    			ListSelectionModel selectionModel = tblKeys.getSelectionModel();
	    			selectionModel.setSelectionInterval( 0, 0 );
    			}
        	}
       	}
	}
	
	
	
	/**
	 * Parses file and puts in table.
	 */
	protected void setFilesToTable(File[] c2vFiles){

		// Collects problems across the whole selection and shows at most one dialog at the end.
		// errorCode keeps the code of the last server error seen, so with several failing files
		// only that one picks the message.
		boolean errorLoading = false;
		int errorCode = -1;
		// Cleared before the null check, so a null argument also drops the previous vclock times.
		this.vclockTimeKeyIdMap = null;
		if(c2vFiles!=null){
			logger.debug("setFilesToTable() -> number of files to set = "+c2vFiles.length);
			
			List<HaspInfo> haspInfoList = new ArrayList<HaspInfo>();
			vclockTimeKeyIdMap = new HashMap<String, String>();
			for(File f : c2vFiles){
			
				try{
					String c2v = readC2V(f);
					// These checks only flag the file; parseC2V still runs on it, and a file
					// without vendor and hasp ids is flagged there as well.
					if(c2v==null){
						errorLoading = true;
					}else if(c2v.trim().equals("")){
						errorLoading = true;
					}else if(!c2v.trim().toLowerCase().contains("<c2v>") || !c2v.trim().toLowerCase().contains("</c2v>")){				
						errorLoading = true;
					}
	
					String[] c2vData = parseC2V(c2v);
					if(c2vData!=null){

							// Authorization is checked per file, so unlisted vendors are skipped
							// while others in the same selection still load.
							if(isC2VHasAuthorizedBatchCode(c2v)){

								logger.debug("setFilesToTable() -> getting info from server for file "+f.getName());
								String infoXML = getInfoViewDetailsFromServer(c2v);
								// The vclock time is read from the raw reply before the reply is
								// known to be valid, and recorded below only for keys that load.
								vclockTime = getVclockTime(infoXML);
								logger.debug("setFilesToTable() -> info xml from server : "+infoXML);
								
								if(infoXML==null || infoXML.trim().startsWith("ERR_CODE:")){
									errorLoading = true;
									String temp = "ERR_CODE:";
									// The code sits between the "ERR_CODE:" prefix and the first
									// '$'; for example "ERR_CODE:5025$..." yields 5025. A reply
									// with no '$' makes substring throw, which the outer catch
									// turns into a plain load error.
									errorCode = Integer.parseInt(infoXML.trim().substring(temp.length(), infoXML.indexOf('$')));
									logger.debug("setFilesToTable() -> info xml from server for c2v is null or not valid or contains error with errorCode="+errorCode);
									logger.debug("setFilesToTable() -> info xml = "+infoXML);
								}else{
									HaspInfo info = parseInfoXml(infoXML);

									// The batch code name comes from the server using the C2V's
									// vendor id, c2vData[1]; the name-to-vendor pair is remembered
									// in vendorCodeMap.
									String bcode = getTheBatchcodeFromServer(c2vData[1]);
									
									if(bcode==null){
										logger.debug("setFilesToTable() -> got null batch code");
										// A null name ends the loop over files, so files after
										// this one are not read; keys gathered so far are still
										// merged below.
										break;
									}
									vendorCodeMap.put(bcode, c2vData[1]);
									
									info.batchCodeName = bcode;
									
									info.file = f;
									haspInfoList.add(info);
									
									this.vclockTimeKeyIdMap.put(info.haspId, vclockTime);

								}
							}else{
								errorLoading = true;
								logger.debug("setFilesToTable() -> c2v doesnt contain authorized batch code");
							}
					}else{
						errorLoading = true;
					}
			
				}catch(Exception e){
					// Any exception, including a read failure, marks the file as not loaded
					// without stopping the loop.
					errorLoading = true;
				}
			}
			
			if(errorLoading){
				logger.debug("setFilesToTable() -> some files have not been loaded");
				// Known server codes pick a specific message; every other problem, including ones
				// without a server code, shows the generic invalid-C2V message.
				if(errorCode==5025){
					JOptionPane.showMessageDialog(this, localization.msgMasterKeyIOError, localization.capCheckInC2V, JOptionPane.INFORMATION_MESSAGE);
				}else if(errorCode==9007){
					JOptionPane.showMessageDialog(this, localization.errorMsgInvalidC2VFile, localization.capCheckInC2V, JOptionPane.INFORMATION_MESSAGE);
				}else if(errorCode==HASP_FIND_PROVISIONAL_C2V_ERROR ){
					JOptionPane.showMessageDialog(this, localization.provisionalProduct, localization.capCheckInC2V, JOptionPane.INFORMATION_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(this, localization.msgSomeInvalidC2V, localization.capCheckInC2V, JOptionPane.INFORMATION_MESSAGE);
				}
			}
			logger.debug("setFilesToTable() -> merging files");				
			// The new keys are merged with those already listed and replace lstHaspInfo; a
			// selection in which every file failed still keeps the earlier keys.
			lstHaspInfo = mergedHaspInfoList(haspInfoList);
		}
	}

	
	protected void displayKeysInTable(){
		logger.debug("displayKeysInTable() -> current row count = "+tblKeys.getRowCount());
		// Expects tblKeys to carry the MyDefaultTableModel installed by refreshKeyTable; rows are
		// removed from the last index down so the remaining indexes stay valid while deleting.
		MyDefaultTableModel model = (MyDefaultTableModel) tblKeys.getModel();
		if(tblKeys.getRowCount()>0){
			for(int i = tblKeys.getRowCount()-1 ; i >= 0; i--){
				model.removeRow(i);
			}
		}
		
		logger.debug("displayKeysInTable() ->row count after remove all rows = "+tblKeys.getRowCount());
		
		for(HaspInfo info : lstHaspInfo){
			// HL-Basic keys, compared ignoring case, and keys with no type are left out of the
			// table.
			if(info.keyType!=null && !info.keyType.toLowerCase().equals("hl-basic")){
				String tmpKeyType = info.keyType;

			    String vclockTime = null;
			    // The vclock time is matched on key id ignoring case and copied onto the HaspInfo,
			    // so it survives later redraws even after a new selection rebuilds the map.
			    if(vclockTimeKeyIdMap!=null){
			    	for(Map.Entry<String, String> entry:vclockTimeKeyIdMap.entrySet()){
			    		
				    	if(entry.getKey().equalsIgnoreCase(info.haspId)){
			    			logger.debug("vclockTimeKeyIdMap inside"+entry.getValue());
				    		vclockTime = entry.getValue();
				    		info.vclockTime = vclockTime;
				    		break;
				    	}
			    	}
			    }
			    // Text cells get a leading space for display, which is why readers of column 1
			    // trim before looking up the key; the last cell holds the Icon for the key type.
			    Object[] objs = { " "+info.file.getName(),
	 	    			" "+info.haspId,
	 	    			" "+info.batchCodeName,
	 	    			" "+tmpKeyType,
	 	    			""+info.vclockTime ,
	 	    			getRelevantIconForKeyType(info.keyType) } ; 
	 	    	model.addRow( objs );
			}
		}
	}
	

	
	
	/**
	 * Merges a new file selection into the keys already listed. Entries are compared by trimmed
	 * haspId, and the comparison keeps the entry with the highest updateCounter; on a tie it
	 * takes the entry being compared against. The result holds at most one entry per absolute file
	 * path. Its order follows the HashMap, not the order in which the files were chosen.
	 */
	protected List<HaspInfo> mergedHaspInfoList(List<HaspInfo> infoLst){
		// First pass: for each new entry, the best entry with the same key id from a different
		// file takes its place. Example: files A and B of one key with counters 3 and 5 both
		// resolve to B, giving [B, B].
		List<HaspInfo> tmpLst = new ArrayList<HaspInfo>();
		
		boolean anyMergedFiles = false;
		logger.debug("mergedHaspInfoList() -> infoLst size = "+infoLst.size());
		for(HaspInfo inf : infoLst){
			
			HaspInfo tmp = null;
			if(infoLst.size()>1){
				for(HaspInfo inf2 : infoLst){
					if(inf.haspId.trim().equals(inf2.haspId.trim())){
						
						if(!inf.file.getAbsoluteFile().equals(inf2.file.getAbsoluteFile())){
							HaspInfo best = tmp != null ? tmp : inf;
							if(best.updateCounter > inf2.updateCounter){
								tmp = best;
							}else{
								tmp = inf2;
							}
							anyMergedFiles = true;
						}
					}
				}
			}
			if(tmp==null){
				tmp = inf;
			}
			
			tmpLst.add(tmp);
		}
		
		// The second pass repeats the choice over earlier and new entries together, comparing each
		// entry with itself too, and the map keeps the first winner per file path, so the [B, B]
		// example collapses to one entry.
		List<HaspInfo> tmpLst2 = new ArrayList<HaspInfo>();
		//in case of first checkin on top of existing this.lstHaspInfo
		Map<String, HaspInfo> tmpMap = new HashMap<String, HaspInfo>();
		tmpLst2.addAll(this.lstHaspInfo);
		tmpLst2.addAll(tmpLst);
		logger.debug("mergedHaspInfoList() -> tmpLst2.size = "+tmpLst2.size());
		for(HaspInfo inf : tmpLst2){
			HaspInfo tmp = null;
			
			if(tmpLst2.size()>1){
				for(HaspInfo inf2 : tmpLst2){
					if(inf.haspId.trim().equals(inf2.haspId.trim())){
						HaspInfo best = tmp != null ? tmp : inf;
						if(best.updateCounter > inf2.updateCounter){
							tmp = best;
						}else{
							tmp = inf2;
						}
						if(!inf.file.getAbsolutePath().equals(inf2.file.getAbsolutePath())){
							anyMergedFiles = true;
						}
					}
				}
			}
			
			if(tmp==null){
				tmp = inf;
			}
			
			if(tmpMap.get(tmp.file.getAbsolutePath())==null){
				tmpMap.put(tmp.file.getAbsolutePath(), tmp);
			}
		}
		
		// One notice is shown when any two files for the same key met in either pass.
		if(anyMergedFiles){
			JOptionPane.showMessageDialog(this, localization.msgMergeFiles, localization.capCheckInC2V, JOptionPane.INFORMATION_MESSAGE);
		}
		
		List<HaspInfo> tmpLst3 = new ArrayList<HaspInfo>();

		logger.debug("mergedHaspInfoList() -> map.size = "+tmpMap.size());
		logger.debug("mergedHaspInfoList() -> tmpMap.values().size = "+tmpMap.values().size());
		tmpLst3.addAll(tmpMap.values());
		logger.debug("mergedHaspInfoList() -> tmpLst3.size = "+tmpMap.size());
		return tmpLst3;
	}
	
	
	
	/**
	 * True when haspId equals one of the ids exactly; a null or empty list gives false. Ids read
	 * by getDisplayedHaspIdsInTable keep their leading space, so a trimmed id does not match them.
	 */
	protected boolean isHaspIdAlreadyDisplayed(String haspId, List<String> haspIds){
		if(haspIds==null){
			return false;
		}
		if(haspIds.size()==0){
			return false;
		}
		
		for(String hspId : haspIds){
			if(haspId.equals(hspId)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the key id cells of every row in table order, leading space included; an empty table
	 * gives an empty list, never null.
	 */
	protected List<String> getDisplayedHaspIdsInTable(){
		List<String> haspIds = new ArrayList<String>();
		
		int rowCount = tblKeys.getRowCount();
		if(rowCount>0){
			for(int i = 0; i < rowCount; i++){
		    	String hspid = (String) tblKeys.getValueAt(i, 1);
		    	haspIds.add(hspid);
		    	logger.debug("getDisplayedHaspIdsInTable() -> hasp id from table = "+hspid);
			}
			
			return haspIds;
		}else{
			return haspIds;
		}
	}
	
	/**
	 * 
	 * @param c2v The c2v data
	 * @return two cells array with and id of hasp an vendor in that order
	 */
	protected String[] parseC2V(String c2v){
		// Uses the same DOM settings as the other parsers here. When several vendor or hasp
		// elements exist, the last one's id is kept; any parse or runtime error is logged at debug
		// level and yields null.
		try{
	        InputStream is = new ByteArrayInputStream( c2v.getBytes("UTF-8") );

	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);

	        DocumentBuilder builder = dbf.newDocumentBuilder();

	        Document doc = builder.parse( is );
	        NodeList nlVendor = doc.getElementsByTagName("vendor");
	        NodeList nlHasp = doc.getElementsByTagName("hasp");
	        if(nlVendor==null || nlHasp==null){
	        	return null;
	        }
	        
	        String vendor = null;
	        String haspId = null;
	        
	        for(int i = 0; i < nlVendor.getLength(); i++) {
                if( nlVendor.item( i ).getNodeType() == Node.ELEMENT_NODE ) {
                	Element elm = (Element)nlVendor.item(i);                    
                	// getAttribute returns an empty string, not null, for a missing attribute, so
                	// an element without id gives an empty id rather than a null result.
                	if(elm.getAttribute("id")!=null){
                		vendor = elm.getAttribute("id");
                	}
                }
			}
	        
	        for(int i = 0; i < nlHasp.getLength(); i++) {
                if( nlHasp.item( i ).getNodeType() == Node.ELEMENT_NODE ) {
                	Element elm = (Element)nlHasp.item(i);                    
                	if(elm.getAttribute("id")!=null){
                		haspId = elm.getAttribute("id");
                	}
                }
			}
	        
	        if(vendor==null || haspId==null){
	        	return null;
	        }
			
	        return new String[]{haspId, vendor};
	        
		}catch(RuntimeException e){
			logger.debug(e.getMessage());
			return null;
		}catch(Exception e){
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Linear search of lstHaspInfo by exact key id; callers trim the table cell first because it
	 * carries a leading space. Returns null when no entry matches.
	 */
	@Override
	protected HaspInfo getSelectedHaspFromList(String haspId){
		logger.debug("getSelectedHaspFromList() -> haspId = "+haspId);
		for(HaspInfo info : lstHaspInfo){
			if(info.haspId.equals(haspId)){
				return info;
			}
		}
		return null;
	}
	
	
	/**
	 * Shows the selected key's details through the view variant of the server request, without the
	 * pending-order, force-introduce, clone or time-tamper handling that check-in does. With no
	 * selected row it does nothing.
	 */
	protected void handleViewDetails(){
		
		setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
	
		tabbedPane.grabFocus();
		lblStatusIcon.setVisible(false);
		
		lblExtractingFeaturesData.setVisible(false);
		
		int selectedRow = tblKeys.getSelectedRow();
		
		if(selectedRow >=0 ){
			String haspId = (String)tblKeys.getValueAt(selectedRow, 1);
			HaspInfo info = getSelectedHaspFromList(haspId.trim());
	
			try {
				String c2v = readC2V(info.file);
				
				if(c2v!=null){
	
					if(isC2VHasAuthorizedBatchCode(c2v)){
						lblLockedVal.setText("");
						
						lblExtractingFeaturesData.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgGettingKeyData);
						clearFeatureAttributes();
						refreshFeatureTable(null);
						
						logger.debug("handleViewDetails() -> getting info details from server for file="+info.file.getName());  
						String infoXML = getInfoViewDetailsFromServer(c2v);
						logger.debug("handleViewDetails() -> xml with info gotten from server = "+infoXML);
						
						// Early returns still run the finally block, so the cursor and focus are
						// restored.
						if(infoXML==null){
							lblStatusIcon.setText("X");
							lblStatusIcon.setForeground(Color.red);
							tblFeatures.setBackground(Color.WHITE);
							return;
						}
						
						if(infoXML!=null && infoXML.trim().startsWith("ERR_CODE")){
							String errCode = infoXML.replaceAll("ERR_CODE:", "");
							logger.debug("handleViewDetails() -> error code returned from server "+errCode);
							
							lblExtractingFeaturesData.setVisible(true);
							errCode = errCode.replaceAll("\n", " ");
							errCode = errCode.replaceAll("\r", " ");
							errCode = chopErrMessagePrefixLabel(errCode);
							errCode = chopErrMessageSuffixLabel(errCode);
							lblExtractingFeaturesData.setText(errCode);
							
							// The error text is laid out under its own style id, so the style
							// sheet can size error messages apart from normal status text.
							setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesDataVersion2", 35, 190, 450, 20);
							
							lblStatusIcon.setText("X");
							lblStatusIcon.setVisible(true);
							lblStatusIcon.setForeground(Color.RED);
							
							tblFeatures.setBackground(Color.WHITE);
							return;
						}
	
						haspInfo = parseInfoXml(infoXML);
						logger.debug("handleViewDetails() -> infoXML parsed");
						
						//set HaspData
						setHaspDataAndFeatures();
						
						// Display readWriteMemory by default
						displayMemoryData(false, readWriteMemory);
						logger.debug("handleViewDetails() -> memory data displayed");
						setComponentForeground(btnViewC2VDetails, "button", "btnViewC2VDetails", Color.WHITE);
						btnViewC2VDetails.setEnabled(true);
						
						if (tblFeatures.getRowCount() > 0) {
							ListSelectionModel selectionModel = tblFeatures.getSelectionModel();
							selectionModel.setSelectionInterval( 0, 0 );
							
							// Calling the listener directly with null events works because
							// handleMouseEvent ignores the event and reads the table selection
							// instead.
							FeatureTableMouseListener listener = new FeatureTableMouseListener();
							listener.mousePressed(null);
							listener.mouseReleased(null);
							
							JTableHeader tblHeader = tblFeatures.getTableHeader();
					    	tblFeatures.setTableHeader(tblHeader);
					    	lblExtractingFeaturesData.setText("");
						}else {
							logger.debug("handleViewDetails() -> no features found");
							lblExtractingFeaturesData.setVisible(true);
							lblExtractingFeaturesData.setText(localization.msgNoFeaturesOnKey);
						}
						
						if(haspInfo.keyType!=null && haspInfo.keyType.equals("HL-Basic")){
							logger.debug("handleViewDetails() -> found HL-Basic");
							lblExtractingFeaturesData.setVisible(true);
							lblExtractingFeaturesData.setText(localization.msgBasicKey);
							
							lblStatusIcon.setText("X");
							lblStatusIcon.setForeground(Color.red);
							lblStatusIcon.setVisible(true);
						}
					}else{
						lblExtractingFeaturesData.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgNotAuthorizedForBatchCode);
						
						lblStatusIcon.setText("X");
						lblStatusIcon.setForeground(Color.red);
						lblStatusIcon.setVisible(true);
					}
					
					tblFeatures.setBackground(Color.WHITE);
				}
			} catch (Exception ex) {
				logger.error("handleViewDetails() -> Exception ", ex);
			} finally {
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				tabbedPane.grabFocus();
			}
		}
	}
	
	
	/**
	 * Posts the C2V to c2vinfo.html as the form data "view=true&c2v=" plus the URL-encoded text,
	 * with the session cookie, and returns the whole reply with each line ending in "\n". Sets the
	 * wait cursor for callers to restore; I/O errors reach the caller after the streams are
	 * closed.
	 */
	protected String getInfoViewDetailsFromServer(String c2v) throws Exception{
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		
		String path = createBaseUrl();

	    URL url = null;
	    HttpURLConnection conn = null;
	    BufferedReader reader = null;
	    OutputStream out = null;
	       
	    String urlPath = path + "c2vinfo.html";
	    
		try {
		
			url = new URL( urlPath );
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod( "POST" );
		    conn.setDoInput( true );
		    conn.setDoOutput( true );
		    conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId);
		    
		    // add parameters
		    out = conn.getOutputStream();
		    String outPutData = "view=true&c2v="+URLEncoder.encode(c2v, "UTF-8");
		    out.write( outPutData.getBytes(Charset.forName("UTF-8")) );
		    out.flush();		    
		    
		    // read content
		    StringBuffer contents = new StringBuffer();
		    String text = null;
		    
			logger.debug("getInfoViewDetailsFromServer() -> getting utf-8 data");
			reader = new BufferedReader( new InputStreamReader( conn.getInputStream(), "UTF-8" ) );
			
			 while( (text=reader.readLine()) != null ){
			        contents.append(text).append("\n");
			 }
			 
			// A sessionValid header of "false", in any case, shows the timeout dialog, but the
			// reply body is still returned.
			String hf = conn.getHeaderField("sessionValid");
			if(hf!=null){
				if(hf.toLowerCase().equals("false")){
					JOptionPane.showMessageDialog(KeyInfoByC2vApplet2.this, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.OK_OPTION);
					setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				}
			}
			 
		    return contents.toString();
		    
		} finally {
			 try {
				if( reader != null )
					reader.close();
					
			        if( out != null )
			             out.close();

			        if( conn != null )
			             conn.disconnect();
				
			} catch (Exception e) {
				logger.error("handleViewDetails() -> Exception ", e);
			}
		}
	}
	
	/**
	 * Empties only the allow-detaching value label.
	 */
	public void clearAll(){
		lblAllowDetachingVal.setText("");
	}
	
	/**
	 * Returns the id attribute of the last vendor element: null when there is none or parsing
	 * fails, and an empty string when that element has no id.
	 */
	protected String getVendorCodeFromC2V(String c2v){
		try{
		        InputStream is = new ByteArrayInputStream( c2v.getBytes("UTF-8") );
		        
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        String FEATURE = null;

		        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
		        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
		        dbf.setFeature(FEATURE, true);

		        // Disable external general entities
		        FEATURE = "http://xml.org/sax/features/external-general-entities";
		        dbf.setFeature(FEATURE, false);

		        // Disable external parameter entities
		        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
		        dbf.setFeature(FEATURE, false);

		        // Disable external DTDs as well
		        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
		        dbf.setFeature(FEATURE, false);

		        // Disable XInclude and entity expansion
		        dbf.setXIncludeAware(false);
		        dbf.setExpandEntityReferences(false);
		        
		        DocumentBuilder builder = dbf.newDocumentBuilder();
		        Document doc = builder.parse( is );
		        NodeList nl = doc.getElementsByTagName("vendor");
		        if(nl==null || nl.getLength() <= 0){
		        	return null;
		        }
		        Element vendor = null;
		        for( int i = 0; i < nl.getLength(); i++ ){
		        	Node n = nl.item(i);
		        	if( n.getNodeType() == Node.ELEMENT_NODE ) {
		        		vendor = (Element)nl.item(i);
		        	}
		        }
		        
		        String vId = null;
		        if(vendor!=null){
		        	vId = vendor.getAttribute("id");
		        }
		       return vId;
	    	} catch (Exception e) {
	    		logger.error("getVendorCodeFromC2V() -> Exception ", e);
	    		return null;
	    	}
	}
	
	/**
	 * Same as getVendorCodeFromC2V, but for the id of the last hasp element.
	 */
	protected String getHaspIdFromC2V(String c2v){
		try{
	        InputStream is = new ByteArrayInputStream( c2v.getBytes("UTF-8") );
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);				
			
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        Document doc = builder.parse( is );
	        NodeList nl = doc.getElementsByTagName("hasp");
	        if(nl==null || nl.getLength() <= 0){
	        	return null;
	        }
	        
	        Element hasp = null;
            for( int i = 0; i < nl.getLength(); i++ ){
                    Node n = nl.item(i);
                    if( n.getNodeType() == Node.ELEMENT_NODE ) {
                            hasp = (Element)nl.item(i);
                    }
            }
            
            String haspId = null;
            if(hasp!=null){
            	haspId = hasp.getAttribute("id");
            }

           return haspId;
        	
    	} catch (Exception e) {
    		logger.error("getHaspIdFromC2V() -> Exception ", e);
    	}
    	return null;
	}
	
	
	
	/**
	 * The ".v2c" extension is appended to whatever path the user picks; a cancelled dialog saves
	 * nothing.
	 */
	@Override
	protected void saveV2C( String v2c ){
		int returnVal = fileChooserV2C.showSaveDialog( this );
       
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooserV2C.getSelectedFile();
        	if( file != null ) {
        		
        		File f = new File(file.getAbsolutePath()+".v2c");
        		logger.debug("saveV2C() -> saving v2c to "+f.getAbsolutePath());
        		saveFile(f, v2c);
        	}
       	}
	}
	
	
	/**
	 * Asks the server for a formatting V2C for the key in the selected tblKeys row and, when the
	 * reply holds a v2c element, offers to save it and disables btnFormat.
	 */
	@Override
	protected void format(String haspId, String batchCode){
		logger.debug("format() -> start...");
		// status keeps STATUS_ERR_EXCEPTION unless a null reply or a numeric error code replaces
		// it; it ends up in parentheses in the generic failure text.
		int status =STATUS_ERR_EXCEPTION;
		
		lblExtractingFeaturesData.setVisible(true);
		
		lblStatusIcon.setVisible(true);
		lblStatusIcon.setForeground(Color.red);
		
		lblShowPending.setVisible(false);
		lblRemovePending.setVisible(false);
		
		lblStatusIcon.setVisible(false);
		int selectedRow = tblKeys.getSelectedRow();
		
		try{
			String haspId2 = (String)tblKeys.getValueAt(selectedRow, 1);
			HaspInfo info = getSelectedHaspFromList(haspId2.trim());

			String c2v = readC2V(info.file);
			logger.debug("format() -> C2V read");
			if(c2v!=null){
				String v2c = getFormatV2cFromServer(c2v);
				if(v2c==null){
					status = STATUS_ERR_NULL_V2C;
				}else{
					// Reply cases, in order: text containing "<v2c>" is success, text containing
					// 5030 is reported as already formatted, and anything else is read as an error
					// code and message.
					if(v2c.contains("<v2c>")){
						lblExtractingFeaturesData.setVisible(true);
						lblStatusIcon.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgKeyFormattedSuccessfuly);
						lblStatusIcon.setText(CHECK_MARK);
						lblStatusIcon.setForeground(DARK_GREEN);
						saveV2C(v2c);
						
						btnFormat.setForeground(Color.GRAY);
						btnFormat.setEnabled(false);
						return;
					}else if(v2c.contains("5030")){
						lblExtractingFeaturesData.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgKeyAlreadyFormatted);
						return;
					}
					
					try{
						// StringTokenizer treats "@@@" as a set of delimiter characters, so any
						// run of '@' separates the parts; "42@@@Bad input" gives status 42 and the
						// message "Bad input", which is also cached in licgenErrDescMap under
						// "42".
						StringTokenizer st = new StringTokenizer(v2c.trim(), "@@@");
						if(st.hasMoreTokens()){
							status = Integer.parseInt(st.nextToken().trim());
						}
						
						if(st.hasMoreTokens()){
							String msg = st.nextToken();
							
							msg = chopErrMessagePrefixLabel(msg);
							msg = chopErrMessageSuffixLabel(msg);
							
							licgenErrDescMap.put(status+"", msg);
							lblExtractingFeaturesData.setVisible(true);
							lblExtractingFeaturesData.setText(msg);
							
							lblStatusIcon.setVisible(true);
							lblStatusIcon.setText("X");
							lblStatusIcon.setForeground(Color.RED);
							return;
						}
						
					}catch(Exception e){
					}
				}
			}
		}catch(Exception e){
			logger.error("format() -> Exception", e);
			lblStatusIcon.setText("X");
			lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey);
		}
		
		// Reached on a null reply, a reply with a code but no message, an unparsable code or an
		// exception; for a bare "42" the text ends with " (42)".
		lblStatusIcon.setText("X");
		lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey+" ("+status+")");
		return;
	}
	
	/**
	 * Same flow as format, but requests a clear-clone V2C and reports success with the clear-clone
	 * message; the 5030 case reuses the already-formatted text and failures reuse the formatting
	 * error text.
	 */
	protected void clearClone(String haspId, String batchCode){
		logger.debug("clearClone() -> start...");
		int status =STATUS_ERR_EXCEPTION;
		
		lblExtractingFeaturesData.setVisible(true);
		
		lblStatusIcon.setVisible(true);
		lblStatusIcon.setForeground(Color.red);
		
		lblShowPending.setVisible(false);
		lblRemovePending.setVisible(false);
		
		lblStatusIcon.setVisible(false);
		int selectedRow = tblKeys.getSelectedRow();
		String c2v=null;
		try{
			String haspId2 = (String)tblKeys.getValueAt(selectedRow, 1);
			HaspInfo info = getSelectedHaspFromList(haspId2.trim());

			 c2v = readC2V(info.file);
			logger.debug("clearClone -> C2V read");
			
			if(c2v!=null){
		
				String v2c = getClearCloneV2cFromServer(c2v);
				if(v2c==null){
					status = STATUS_ERR_NULL_V2C;
				}else{
					if(v2c.contains("<v2c>")){
						lblExtractingFeaturesData.setVisible(true);
						lblStatusIcon.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgKeyClearCloneSuccessfuly);
						lblStatusIcon.setText(CHECK_MARK);
						lblStatusIcon.setForeground(DARK_GREEN);
						saveV2C(v2c);
						
						btnFormat.setForeground(Color.GRAY);
						btnFormat.setEnabled(false);
						return;
					}else if(v2c.contains("5030")){
						lblExtractingFeaturesData.setVisible(true);
						lblExtractingFeaturesData.setText(localization.msgKeyAlreadyFormatted);
						return;
					}
					
					try{
						StringTokenizer st = new StringTokenizer(v2c.trim(), "@@@");
						if(st.hasMoreTokens()){
							status = Integer.parseInt(st.nextToken().trim());
						}
						
						if(st.hasMoreTokens()){
							String msg = st.nextToken();
							
							msg = chopErrMessagePrefixLabel(msg);
							msg = chopErrMessageSuffixLabel(msg);
							
							licgenErrDescMap.put(status+"", msg);
							lblExtractingFeaturesData.setVisible(true);
							lblExtractingFeaturesData.setText(msg);
							
							lblStatusIcon.setVisible(true);
							lblStatusIcon.setText("X");
							lblStatusIcon.setForeground(Color.RED);
							return;
						}
						
					}catch(Exception e){
					}
				}
			}
		}catch(Exception e){
			logger.error("format() -> Exception", e);
			lblStatusIcon.setText("X");
			lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey);
		}
		
		lblStatusIcon.setText("X");
		lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey+" ("+status+")");
		return;
	}
	

	/**
	 * Pushes haspInfo into the feature pane. A null haspInfo or an HL-Basic key returns at once;
	 * otherwise the key's vendor identifier is resolved to a batch code name, remembered in
	 * vendorCodeMap, and the feature table is rebuilt.
	 */
	protected void setHaspDataAndFeatures(){
		if(this.haspInfo == null){
			return;
		}
		logger.debug("setHaspDataAndFeatures() -> setting hasp and features");
		
		Icon ico = null;
		if(haspInfo.keyType!=null){
			
			if(haspInfo.keyType.equals("HL-Basic")){
				return;
			}
			String kt = haspInfo.keyType.replaceAll("HASP-HL", "");
			kt = kt.replaceAll("Sentinel-HL", "");
			kt = haspInfo.keyType.replaceAll("_", " ");
			
			logger.debug("setHaspDataAndFeatures() -> haspInfo.keyType = "+haspInfo.keyType);
			ico = getRelevantIconForKeyType(haspInfo.keyType);
		}

		String haspId = haspInfo.haspId;
		if(haspInfo.batchCode!=null){
			// This costs a server round trip on every display; a null name is simply not recorded.
			String bcode = getTheBatchcodeFromServer(haspInfo.batchCode);
			
			if(bcode!=null){
				this.vendorCodeMap.put(bcode, haspInfo.batchCode);
			}

		}
		FeatureColumnData fcd = extractDataForFeatureTable();
		refreshFeatureTable(fcd);
	}
	
	/**
	 * Posts "vi=" plus the vendor identifier to v2b.html with the session cookie and returns the
	 * reply lines joined without separators and trimmed. Any exception is logged and gives null,
	 * which stops setFilesToTable from loading further files.
	 */
	@Override
	protected String getTheBatchcodeFromServer(String vendorIdentifier){
		logger.debug("getTheBatchcodeFromServer() -> getting batch code from server for vendor identifier "+vendorIdentifier);

	    URL url = null;
	    HttpURLConnection conn = null;
	    BufferedReader reader = null;
	    OutputStream out = null;
	    String path = createBaseUrl();
	    
	 	String urlPath = path + "v2b.html";
	 	try {
	 		url = new URL( urlPath );
	 		conn = (HttpURLConnection) url.openConnection();
	 		conn.setRequestMethod( "POST" );
	 		conn.setDoInput( true );
	 		conn.setDoOutput( true );
	 		conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId);
	 		
	 		// add parameters
	 		out = conn.getOutputStream();
	 		String outPutData = "vi="+vendorIdentifier;
	 		out.write( outPutData.getBytes(Charset.forName("UTF-8")) );
	 		out.flush();
	 		
	 		reader = new BufferedReader( new InputStreamReader( conn.getInputStream(), Charset.forName("UTF-8")) );
	 		String text = null;
	 		StringBuffer sb = new StringBuffer();
	 		while( (text=reader.readLine()) != null ){
	 			sb.append(text);
	 		}
	 		 
	 		
	 		// On a sessionValid header of "false" the session-ended dialog appears, yet the
	 		// trimmed reply is still returned.
	 		String hf = conn.getHeaderField("sessionValid");
	 		if(hf!=null){
	 			if(hf.toLowerCase().equals("false")){
	 				JOptionPane.showMessageDialog(this, localization.msgSessionEnded, localization.errError, JOptionPane.OK_OPTION);
					setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	 				logger.debug("getTheBatchcodeFromServer() ->session timeout ");
	 			}
	 		}
	 		
	 		return sb.toString().trim();
	 		
	 	} catch (Exception e) {
	 		logger.error("getTheBatchcodeFromServer() -> Exception", e);
	 	}finally{
	 		try{
                    if( out != null )
                            out.close();
                    if (reader != null) 
                    	reader.close();
                    if( conn != null )
                            conn.disconnect();
            } catch( Exception e ){
            	logger.error("getTheBatchcodeFromServer() -> Exception", e);
            }
	 	}
	 	return null;
	}
	
	
	/**
	 * Builds the six parallel column arrays from haspInfo, leaving out feature 0. The arrays are
	 * sized by the count of non-zero features, and each kept feature is written at its list index
	 * minus the zeros skipped so far: ids [0, 5, 0, 7] give two rows, index 1 going to row 0 and
	 * index 3 to row 1.
	 */
	protected FeatureColumnData extractDataForFeatureTable() {
		logger.debug("inside keyinfoByC2VApplet2 extractdatafeaturetable");
		
		if( haspInfo == null )
			return null;
		
		int numOfFeatures = 0;
		for(int i = 0; i < this.haspInfo.features.size(); i++){
			Feature f = this.haspInfo.features.get(i);
			if(!f.featureId.trim().equals("0")){
				numOfFeatures++;
			}
		}
		// With no non-zero features the no-features notice is shown here, and the empty data still
		// reaches refreshFeatureTable.
		if(numOfFeatures==0){
			lblExtractingFeaturesData.setVisible(true);
			lblExtractingFeaturesData.setText(localization.msgNoFeaturesOnKey);
		}
		
		FeatureColumnData data = new FeatureColumnData(numOfFeatures);
		logger.debug("extractDataForFeatureTable() -> number of features = "+this.haspInfo.features.size());
		logger.debug("extractDataForFeatureTable() -> number of features without feature 0 = "+numOfFeatures);
		
		try{
			
			// number of feature 0 entries skipped so far
			int skippedFeatureZeros = 0;
			
			for( int i = 0; i < this.haspInfo.features.size(); i++ ) {
				logger.debug("extractDataForFeatureTable() -> looping feature at index "+i);
				Feature f = this.haspInfo.features.get(i);
				
				// A feature without a product name gets one built from the localized pattern, with
				// the key id as {0} and the product id as {1}; the name is stored on the Feature,
				// so later calls reuse it.
				if(f.productName==null || f.productName.equals("")){
					// build a product name from the key id and the product id
					MessageFormat formatter = new MessageFormat("");
					formatter.applyPattern(localization.lblAutoProductName);
					Object[] args = { this.haspInfo.haspId, f.productId };
					f.productName = formatter.format(args);
				}
				
				
				if(f.featureId == null || f.featureId.trim().equals("0")){
					
					skippedFeatureZeros++;
				
				}else{
					logger.debug("extractDataForFeatureTable() -> "+f.toString());
					
					// Cells carry a leading space for display; an empty cell stands for a null
					// value or the literal text "null".
					data.getFeatureIDs()[i - skippedFeatureZeros] =  " "+ f.featureId ;
					data.getFeatureNames()[i - skippedFeatureZeros]= " "+ f.featureName;

					if(f.productId==null){
						data.getProductIDs()[i - skippedFeatureZeros] = "";
					}else{
						data.getProductIDs()[i - skippedFeatureZeros] = " "+f.productId;
					}
					
					if(f.productName!=null && !f.productName.equalsIgnoreCase("null") ){
						data.getProductNames()[i - skippedFeatureZeros] = " "+f.productName;
					}else{
						data.getProductNames()[i - skippedFeatureZeros] = "";
					}
					if(f.physicalMachineCloneProtection!=null && !f.physicalMachineCloneProtection.equalsIgnoreCase("null") ){
						data.getPhysicalMachineCloneProtections()[i - skippedFeatureZeros] = " "+f.physicalMachineCloneProtection;
					}else{
						data.getPhysicalMachineCloneProtections()[i - skippedFeatureZeros] = "";
					}
					if(f.virtualMachineCloneProtection!=null && !f.virtualMachineCloneProtection.equalsIgnoreCase("null")){
						data.getVirtualMachineCloneProtections()[i - skippedFeatureZeros] = " "+f.virtualMachineCloneProtection;
					}else{
						data.getVirtualMachineCloneProtections()[i - skippedFeatureZeros] = "";
					}
				}
			}//for loop
			logger.debug("extractDataForFeatureTable() -> extracting data ended");
			logger.debug("extractDataForFeatureTable() -> physical clone Protection Value:");
			logger.debug("extractDataForFeatureTable() -> virtual clone Protection Value:");
		}catch(Throwable e){
			// Any error ends the fill early, leaving later rows empty, and the partly filled data
			// is still returned.
			logger.debug("extractDataForFeatureTable() -> exception: "+e.getMessage());
		}
		return data;
	
	}

	
	/**
	 * Chooses an icon by substring of the lower-cased key type, first match winning, so longer
	 * names are tested before shorter ones: "max-micro" before "max", "nettime" before "net" and
	 * "time". The driverless suffix from parseInfoXml contains "drive", so a type matching nothing
	 * earlier, such as "X (Driverless)", gets the drive icon. No match or a null type gives null.
	 */
	public Icon getRelevantIconForKeyType(String keyType){
		if(keyType==null){
			return null;
		}
		
		logger.debug("getRelevantIconForKeyType() -> getting relevant key icon for key type ="+keyType);
		
		logger.debug(ICON_KEY_BOARD.toString());
		logger.debug(ICON_KEY_MICROSD.toString());

		String kt = keyType.toLowerCase();

		
		if(kt.contains("microsd")){
			return ICON_KEY_MICROSD;
		}else if(kt.contains("board")){
			return ICON_KEY_BOARD;
		}else if(kt.contains("chip")){
			return ICON_KEY_CHIP;
		}else if(kt.contains("chip")){ 
			return ICON_KEY_CHIP;
		}else if(kt.contains("chip")){ 
			return ICON_KEY_CHIP;
		}else if(kt.contains("pro")){
			return ICON_KEY_PRO;
		}else if(kt.contains("max-micro")){
			return ICON_KEY_MAX_MICRO;
		}else if(kt.contains("max")){
			return ICON_KEY_MAX;
		}else if(kt.contains("nettime")){
			return ICON_KEY_NET_TIME;
		}else if(kt.contains("net")){
			return ICON_KEY_NET;
		}else if(kt.contains("time")){
			return ICON_KEY_TIME;
		}else if(kt.contains("hasp-sl")){
			return ICON_KEY_HASPSL;
		}else if(kt.contains("sl-legacy")){
			return ICON_KEY_HASPSL;
		}else if(kt.contains("sl-adminmode")){
			return ICON_KEY_HASPCERT;
		}else if(kt.contains("sl-usermode")){
			return ICON_KEY_HASPCERT;
		}else if(kt.contains("drive")){
			return ICON_KEY_DRIVE;
		}else if(kt.contains("card")){
			return ICON_KEY_EXPRESS_CARD;
		}
		
		return null;
	}
	
	/**
	 * Reads the file as UTF-8 line by line, so CR LF endings become "\n" and every line, the last
	 * included, ends with "\n"; an empty file gives "". It returns text or throws, and the reader
	 * is closed either way.
	 */
	@Override
	public String readC2V(File file) throws Exception {
		BufferedReader in = null;
		try{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while( (line=in.readLine()) != null ){
				sb.append(line+"\n");
			}
			
			return sb.toString();
		}finally{
			try{
				if(in!=null)
					in.close();
			}catch(Exception e){

			}
		}
	}
	
	/**
	 * Hides the rehost labels first so a previous key's value cannot linger, then shows the first
	 * type element under each rehost element; with several rehost elements the last one's type is
	 * what stays displayed.
	 */
	protected void parseRehost(Document doc){
		logger.debug("parseRehost() -> parsing rehost...");
		lblRehostCap.setVisible(false);
		lblRehostVal.setVisible(false);
		
        NodeList nl = doc.getElementsByTagName( "rehost" );
        if(nl==null || nl.getLength() <= 0){
        	return;
        }
        
        for(int i = 0;  i < nl.getLength(); i++ ) {
            if( nl.item(i).getNodeType() == Node.ELEMENT_NODE ) {
                Element elmRehost = (Element)nl.item(i);
                NodeList nl2 = elmRehost.getElementsByTagName("type");
                if(nl2!=null && nl2.getLength() > 0){
                    for(int j = 0; j < nl2.getLength(); j++ ) {
                        if( nl2.item( j ).getNodeType() == Node.ELEMENT_NODE ) {
                            Element elmRehostType = (Element)nl2.item( j );
                            lblRehostCap.setVisible(true);
                            lblRehostVal.setVisible(true);
                            lblRehostVal.setText(elmRehostType.getTextContent());
                            break;
                        }
                    }
                }
            }
        }
        
	}
	
	/**
	 * Looks only at direct children of the first key element and is true when a clone_detected
	 * child reads "Yes" in any case. The text is not trimmed, so whitespace around it gives false,
	 * as do a parse error and a missing key.
	 */
	protected boolean isCloneExist(String xml){
		logger.debug("isCloneExist() -> input xml = "+xml);
		boolean isClone = false;
		if(xml==null){
			return isClone;
		}
		try{
	        InputStream is = new ByteArrayInputStream( xml.getBytes("UTF-8") );
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);
	        
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        Document doc = builder.parse( is );
	        NodeList nl = doc.getElementsByTagName("key");
	        
	        if(nl==null || nl.getLength() <= 0){
	        	return isClone;
	        } else {
	        	//Hasp at index 0 will contain the elements for which we need to parse
	        	Element Hasp = (Element)nl.item(0);
	            NodeList haspChildren = Hasp.getChildNodes();
	            if (haspChildren!=null && haspChildren.getLength()>0){
	            	for(int i=0; i< haspChildren.getLength();i++){
	                	if(haspChildren.item(i).getNodeType() == Node.ELEMENT_NODE){
	                		Element cloneChild=(Element)haspChildren.item(i);
	                		if(cloneChild.getTagName()!=null && (cloneChild.getTagName().equals("clone_detected"))){
	                			String isCloneStr = cloneChild.getTextContent();
	                			if(isCloneStr.equalsIgnoreCase("Yes")){
	                				logger.debug("isCloneExist() - true");
	                				isClone = true;
	                				return isClone;
	                			}
	                		}
	                	}
	                }	
	            }
	        }
    	} catch (Exception e) {
    		logger.error("isCloneExist() -> Exception parsing", e);
    	}
		return isClone;
	}
	
	/**
	 * True when the first key element has a direct type child equal, ignoring case, to "sl-legacy"
	 * or "SL-AdminMode"; actionPerformed uses it to decide whether a detected clone may be
	 * cleared.
	 */
	protected boolean isSL_LegacyAdmin(String xml){
		logger.debug("isSL_Legacy() -> input xml = "+xml);
		boolean isSL_Legacy = false;
		if(xml==null){
			return isSL_Legacy;
		}
		try{
	        InputStream is = new ByteArrayInputStream( xml.getBytes("UTF-8") );
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);
	        
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        Document doc = builder.parse( is );
	        NodeList nl = doc.getElementsByTagName("key");
	        
	        if(nl==null || nl.getLength() <= 0){
	        	return isSL_Legacy;
	        } else {
	        	//Hasp at index 0 will contain the elements for which we need to parse
	        	Element Hasp = (Element)nl.item(0);
	        	NodeList haspChildren = Hasp.getChildNodes();
	            if (haspChildren!=null && haspChildren.getLength()>0){
	            	for(int i=0; i< haspChildren.getLength();i++){
	                	if(haspChildren.item(i).getNodeType() == Node.ELEMENT_NODE){
	                		Element cloneChild=(Element)haspChildren.item(i);
	                		if(cloneChild.getTagName()!=null && (cloneChild.getTagName().equals("type"))){
	                			String isCloneStr = cloneChild.getTextContent();
	                			if(isCloneStr.equalsIgnoreCase("sl-legacy") || isCloneStr.equalsIgnoreCase("SL-AdminMode")){
	                				isSL_Legacy = true;
	                				logger.debug("isSL_Legacy() -> true");
	                				break;
	                			}
	                		}
	                	}
	                }	
	            }
	        }
    	} catch (Exception e) {
    		logger.error("isSL_Legacy() -> Exception parsing", e);
    	}
		logger.debug("isSL_Legacy()"+isSL_Legacy);
		return isSL_Legacy;
	}
	
	/**
	 * Turns the server's key info XML into a HaspInfo and, as side effects, replaces
	 * readWriteMemory and readOnlyMemory and updates the rehost and clone labels. Only direct
	 * children of the first key element fill the key fields. Any exception is logged and yields
	 * null.
	 */
	protected HaspInfo parseInfoXml(String xml){		
		// MAIN METHOD for parsing
		logger.debug("parseInfoXml() -> parsing info xml = "+xml);
		if(xml==null){
			return null;
		}

        try{
            HaspInfo hi = new HaspInfo();
            
            InputStream is = new ByteArrayInputStream( xml.getBytes("UTF-8") );
            

	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        String FEATURE = null;

	        // Disallow DTDs (doctypes) so that XML entity attacks are prevented
	        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	        dbf.setFeature(FEATURE, true);

	        // Disable external general entities
	        FEATURE = "http://xml.org/sax/features/external-general-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external parameter entities
	        FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	        dbf.setFeature(FEATURE, false);

	        // Disable external DTDs as well
	        FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	        dbf.setFeature(FEATURE, false);

	        // Disable XInclude and entity expansion
	        dbf.setXIncludeAware(false);
	        dbf.setExpandEntityReferences(false);
	        
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        
	        Document doc = builder.parse( is );
	        NodeList nl = doc.getElementsByTagName("key");
	        
	        if(nl==null || nl.getLength() <= 0){
	        	return null;
	        }

	        // Collected separately and appended at the very end, so the SL test and setFeatures
	        // see the bare type.
	        String keyTypeSuffix = "";
	        Element key = (Element)nl.item(0);
	        NodeList keyChildren = key.getChildNodes();
	        if (keyChildren!=null && keyChildren.getLength()>0){
	        	for(int i=0; i< keyChildren.getLength();i++){
	        		if(keyChildren.item(i).getNodeType() == Node.ELEMENT_NODE){
	        			Element keyChild=(Element)keyChildren.item(i);
	        			if(keyChild.getTagName()!=null && ( keyChild.getTagName().equals("id"))){
	        				hi.haspId = keyChild.getTextContent();
	        			} else if (keyChild.getTagName()!=null && ( keyChild.getTagName().equals("type"))){
	        				hi.keyType = keyChild.getTextContent();
	        			} else if (keyChild.getTagName()!=null && ( keyChild.getTagName().equals("configuration_info"))){ 
	        				keyTypeSuffix = getKeyTypeSuffix(keyChild);
	        			} else if (keyChild.getTagName()!=null && ( keyChild.getTagName().equals("vendor"))){ 
	        				hi.batchCode = getBatchCode(keyChild);
	        			} else if (keyChild.getTagName()!=null && ( keyChild.getTagName().equals("update_counter"))){
	        				String counterText = keyChild.getTextContent();
	        				if(counterText!=null){
	        					try{
	        						// A missing or non-numeric counter leaves updateCounter at 0,
	        						// so that file loses to another file of the same key with a
	        						// positive counter in mergedHaspInfoList.
	        						hi.updateCounter = Integer.parseInt(counterText.trim());
	        					}catch(Exception e){
	        						logger.debug("parseInfoXml() -> error parsing update counter "+counterText.trim());
	        					}
	        				}
	        			}
	        		}
	        	}

	        	parseRehost(doc);

	        	// Products are collected from the whole document, not only from under the key
	        	// element.
	        	NodeList nlProds = doc.getElementsByTagName( "product" );

	        	// SL key types, "HASP-SL" or any type containing "sl-", get features marked as not
	        	// HL; every other type is treated as HL.
	        	if(hi!=null && (hi.keyType.equalsIgnoreCase("HASP-SL") || hi.keyType.toLowerCase().contains("sl-"))){
	        		setFeatures(nlProds, hi, false);
	        	}else{
	        		setFeatures(nlProds, hi, true);
	        	}
	        }

	        // This block only ever clears lblCloneMsg; clone notices reach the user through
	        // actionPerformed instead.
	        NodeList nlClone = doc.getElementsByTagName( "clone_detected" );
	        
	        if(nlClone!=null && nlClone.getLength() > 0){
	            for( int m = 0; m < nlClone.getLength(); m++ ) {
	                 Node n = nlClone.item(m);
	                 
	                 if( n.getNodeType() == Node.ELEMENT_NODE ) {
	                 	 Element elmclone = (Element)nlClone.item(m);
	                 	 if(elmclone==null){
	                 		 lblCloneMsg.setText("");
	                 		 break;
	                 	 }
	                 	 String sclone = elmclone.getTextContent();
	                 	 if(sclone==null){
	                 		 lblCloneMsg.setText("");
	                 		 break;
	                 	 }
	                 		                 	 
	                 	 if(!sclone.equalsIgnoreCase("yes")){
	                 		 lblCloneMsg.setText("");
	                 	 }
	                 	 break;
	                 }
	            }
	        }else{
	        	lblCloneMsg.setText("");
	        	
	        }
	        
	        // Set read-write memory
	        NodeList nlRWMemory = doc.getElementsByTagName( "rw_memory" );	        
	        // Only the first rw_memory element is used. Empty text leaves the previous buffer
	        // unchanged, text that base64_decode rejects sets the buffer to null, and an absent
	        // element gives a zero-filled buffer of 4032 bytes.
	        if(nlRWMemory!=null && nlRWMemory.getLength() > 0){
	            for( int m = 0; m < nlRWMemory.getLength(); m++ ) {
	                 Node n = nlRWMemory.item(m);
	                 
	                 if( n.getNodeType() == Node.ELEMENT_NODE ) {
	                 	 Element elmRWMemory = (Element)nlRWMemory.item(m);                 	
	                 	 String memText = elmRWMemory.getTextContent();
	                 	 if(memText!=null && !memText.equals("")){
	                 		readWriteMemory = base64_decode(memText);
	                 	 }
	                 	 break;
	                 }
	            }
	        }else{
	        	// No memory element, so use a zero-filled buffer
	        	readWriteMemory = new byte[4032];
	        }
	        
	        // Set read-only memory
	        NodeList nlROMemory = doc.getElementsByTagName( "ro_memory" );
	        
	        // Same rules for read-only memory, with a zero-filled 2048-byte buffer when the
	        // element is absent.
	        if(nlROMemory!=null && nlROMemory.getLength() > 0){
	            for( int m = 0; m < nlROMemory.getLength(); m++ ) {
	                 Node n = nlROMemory.item(m);
	                 
	                 if( n.getNodeType() == Node.ELEMENT_NODE ) {
	                 	 Element elmROMemory = (Element)nlROMemory.item(m);                 	
	                 	 String memText = elmROMemory.getTextContent();
	                 	 if(memText!=null && !memText.equals("")){
	                 		readOnlyMemory = base64_decode(memText);
	                 	 }
	                 	 break;
	                 }
	            }
	        }else{
	        	// No memory element, so use a zero-filled buffer
	        	readOnlyMemory = new byte[2048];
	        }

	        // For example, a type "T" whose configuration_info has a driverless element becomes "T
	        // (Driverless)".
	        hi.keyType = hi.keyType + keyTypeSuffix;
			
	        return hi;
        }catch(RuntimeException e){
        	logger.error("parseInfoXml() -> Exception parsing", e);
        	return null;
        }catch(Exception e){
        	logger.error("parseInfoXml() -> Exception parsing", e);
        	return null;
        }
	}

	
	/**
	 * Builds Feature records for every product element: product-level id, name and clone
	 * protection are read from direct children and copied onto each of the product's feature
	 * elements, which are found at any depth. Only features that fillLocked leaves locked are
	 * added to hi.features.
	 */
	protected void setFeatures(NodeList nlProds, HaspInfo hi, boolean isHL){
		
	    if(nlProds!=null && nlProds.getLength() > 0) {
            for( int i = 0; i < nlProds.getLength(); i++ ) {
                 Element elmProd = (Element)nlProds.item(i);
                 NodeList prodChildren = elmProd.getChildNodes();
                 String prodId = null;
                 String prodName = null;
                 String physicalMachineCloneProtection = null;
                 String virtualMachineCloneProtection = null;
                 
                 if (prodChildren!=null && prodChildren.getLength()>0){
 	            	for(int j=0; j< prodChildren.getLength();j++){
 	                	if(prodChildren.item(j).getNodeType() == Node.ELEMENT_NODE){
 	                		Element elmProdChild=(Element)prodChildren.item(j);
 	                		
 	                		if(elmProdChild!=null && elmProdChild.getTagName()!=null && elmProdChild.getTagName().equalsIgnoreCase("id")){
 	                			prodId = elmProdChild.getTextContent();
 	                		}
 	                		if(elmProdChild!=null && elmProdChild.getTagName()!=null && elmProdChild.getTagName().equalsIgnoreCase("name")){
 	                			prodName = elmProdChild.getTextContent();
 	                		}
 	                		
 	                		// clone_protection_ex
 	                		if(elmProdChild!=null && elmProdChild.getTagName()!=null && elmProdChild.getTagName().equalsIgnoreCase("clone_protection_ex")){
 	                			// The clone_protection_ex form gives separate physical and virtual
 	                			// machine values, while the yes/no clone_protection form maps both
 	                			// to "PlatformDefault" or "Disable". If both appear, whichever
 	                			// comes later among the children wins.
 	                			NodeList cloneChildren = elmProdChild.getChildNodes();
 	                			
 	                			if (cloneChildren!=null && cloneChildren.getLength()>0){
 	                				for(int k=0; k< cloneChildren.getLength();k++){
 	                					if(cloneChildren.item(k).getNodeType() == Node.ELEMENT_NODE){
 	                						Element elmCloneId=(Element)cloneChildren.item(k);
 	                						if(elmCloneId.getTagName().equalsIgnoreCase("physical_machine")){
 	                							physicalMachineCloneProtection = elmCloneId.getTextContent();	
 	                						}
 	                						if(elmCloneId.getTagName().equalsIgnoreCase("virtual_machine")){
 	                							virtualMachineCloneProtection = elmCloneId.getTextContent();	
 	                						}
 	                						
 	                					}
 	                				}
 	                			}
 	                		}
 	                		
 	                		if(elmProdChild!=null && elmProdChild.getTagName()!=null && elmProdChild.getTagName().equalsIgnoreCase("clone_protection")){
 	                			String cloneProtection = elmProdChild.getTextContent();
 	                			if(cloneProtection!=null && cloneProtection.length()>0){
 	                				if(cloneProtection.equalsIgnoreCase("yes")){
 	                					physicalMachineCloneProtection = "PlatformDefault";
 	                					virtualMachineCloneProtection = "PlatformDefault";
 	                				}else{ 	//No
	                					physicalMachineCloneProtection = "Disable";
	                					virtualMachineCloneProtection = "Disable";
									}
 	                			}
 	                		}
 	                	}
 	                }	
 	            }
                 
                 
                 NodeList features = elmProd.getElementsByTagName( "feature" );

                 
                 if(features!=null && features.getLength() > 0){
 	                for( int k = 0; k < features.getLength(); k++ ) {
 	                	 Node n = features.item(k);
 	                     
 	                     if( n.getNodeType() == Node.ELEMENT_NODE ) {
 	                   	    Element elmFeature = (Element)features.item(k);

 	                    	if(elmFeature!=null){                   		
 	                    		//**************** hasp-sl *****************
 	        					Feature feature = new Feature();
 	        					fillLocked(feature, elmFeature);
 	        					
     	                    	// getElementsByTagName searches all descendants, so the first id
     	                    	// element in document order is taken as the feature id; the same
     	                    	// holds for the name below.
     	                    	NodeList nlFeatureId = elmFeature.getElementsByTagName( "id" );
     	                    	if(nlFeatureId!=null){
	    	                    	for( int v = 0; v < nlFeatureId.getLength(); v++ ) {
	    	                    		Node n1 = nlFeatureId.item(v);
	    	                    		
	    	                    		if( n1.getNodeType() == Node.ELEMENT_NODE ) {
	    	                    			Element elmFeatureId = (Element)nlFeatureId.item(v);
	    	                    			if(elmFeatureId!=null){
	    	                    				feature.featureId = elmFeatureId.getTextContent();
	    	                    			}
	    	                    			break;
	    	                    		}
	    	                    	}
     	                    	}
     	                    	
     	                    	NodeList nlFeatureName = elmFeature.getElementsByTagName( "name" );
     	                    	if(nlFeatureName!=null){
	    	                    	for( int v = 0; v < nlFeatureName.getLength(); v++ ) {
	    	                    		Node n1 = nlFeatureName.item(v);
	    	                    		
	    	                    		if( n1.getNodeType() == Node.ELEMENT_NODE ) {
	    	                    			Element elmFeatureName = (Element)nlFeatureName.item(v);
	    	                    			if(elmFeatureName!=null){
	    	                    				feature.featureName = elmFeatureName.getTextContent();
	    	                    			}
	    	                    			break;
	    	                    		}
	    	                    	}
                    			}
         	                    
 	        					feature.productId = prodId;
 	        					feature.productName = prodName;
 	        					
 	        					feature.physicalMachineCloneProtection = physicalMachineCloneProtection;
 	        					
 	        					feature.virtualMachineCloneProtection = virtualMachineCloneProtection;
 	        					  	        					
 	        					feature.isHL = isHL;
     	                    	
 	                    		// Only the first license_properties element fills the License.
 	                    		NodeList nlLicense = elmFeature.getElementsByTagName( "license_properties" );
     	                    	if(nlLicense!=null && nlLicense.getLength() > 0){
	    	                    	for( int v = 0; v < nlLicense.getLength(); v++ ) {
	    	                    		Node n1 = nlLicense.item(v);
	    	                    		
	    	                    		if( n1.getNodeType() == Node.ELEMENT_NODE ) {
	    	                    			Element elmLic = (Element)nlLicense.item(v);
	    	                    			if(elmLic!=null){
	    	                    				fillLicenseInfo(feature, elmLic);
	    	                    			}
	    	                    			break;
	    	                    		}
	    	                    	}
     	                    	}
     	                    	
 	        					// A feature marked with locked "no" is dropped here, so the
 	        					// feature table never lists it.
 	        					if(feature.locked){
 	        						// add feature only if it is locked.
 	        						hi.features.add(feature);
 	        					}

 	        					logger.debug("setFeatures() -> "+feature.toString());
     	                    }
 	                    }
 	                }
                 }
            } 	//end for loop
    }
}
	

	
	/**
	 * Fills a fresh License from one license_properties element through four helpers, each setting
	 * its own fields, and attaches it to the feature, replacing any earlier License.
	 */
	protected void fillLicenseInfo(Feature f, Element license){
		logger.debug("fillLicenseInfo() -> starting to fill the license info...");
		License lic = new License();
		setRemoteDesktop(lic, license);
		setVM(lic, license);
		setLisenceType(lic, license, f);
		fillConcurrency(lic, license);
		f.license = lic;
		logger.debug("fillLicenseInfo() -> "+f.toString());
	}
	
	/**
	 * Only the first locked element counts. Its text, trimmed and compared ignoring case, must be
	 * "no" to clear locked and return true; every other case, a missing element included, leaves
	 * locked true and returns false.
	 */
	protected boolean fillLocked(Feature f, Element feature){
		NodeList nl = feature.getElementsByTagName( "locked" );
		if(nl!=null && nl.getLength() > 0){
			Element elmLocked = (Element)nl.item(0);
			if(elmLocked!=null){
				String s = elmLocked.getTextContent();
				if(s!=null){
					if(s.trim().equalsIgnoreCase("no")){
						f.locked = false;
						return true;
					}
					f.locked = true;
				}else{
					f.locked = true;
				}
			}else{
				f.locked = true;
			}
		}else{
			f.locked = true;
		}
		
		return false;
	}
	
	/**
	 * localAccess is always set to true. Without a concurrency element, networkAccess and
	 * detachable keep their false defaults and concurrencyValue and concurrencyType stay null, for
	 * which readAndSetFeatureAttributes shows the unlimited and station defaults.
	 */
	protected void fillConcurrency(License lic, Element license){
		lic.localAccess = true;
		logger.debug("Lisence info:"+lic.toString());
		
		NodeList nl = license.getElementsByTagName( "concurrency" );
		
		if(nl!=null && nl.getLength() > 0){
			Element elmConcurrency = (Element)nl.item(0);
			
			NodeList nl2 = elmConcurrency.getElementsByTagName( "network_access" );
			if(nl2!=null && nl2.getLength() > 0){
				Element elmNetwork = (Element)nl2.item(0);
				if(elmNetwork!=null){
					String val = elmNetwork.getTextContent();
					if(val!=null){
						val = val.trim();
						if(val.equalsIgnoreCase("yes")){
							lic.networkAccess = true;
						}else{
							lic.networkAccess = false;
						}
					}
				}				
			}

			lic.localAccess = true;
			
			NodeList nl3 = elmConcurrency.getElementsByTagName( "count" );
			if(nl3!=null && nl3.getLength() > 0){
				Element elmConcurrencyVal = (Element)nl3.item(0);
				if(elmConcurrencyVal!=null){
					String val = elmConcurrencyVal.getTextContent();
					if(val!=null){
						// Only "Unlimited" is localized; other counts are kept as raw, untrimmed
						// text, and a missing count element also means unlimited.
						if(val.trim().equalsIgnoreCase("Unlimited")){
							lic.concurrencyValue = localization.capUnlimited;
						}else{
							lic.concurrencyValue = val;
						}
					}
				}else{
					lic.concurrencyValue = localization.capUnlimited;
				}
			}else{
				lic.concurrencyValue = localization.capUnlimited;
			}
			
			NodeList nl4 = elmConcurrency.getElementsByTagName( "count_criteria" );
			if(nl4!=null && nl4.getLength() > 0){
				Element elmConcurrencyType = (Element)nl4.item(0);
				if(elmConcurrencyType!=null){
					String val = elmConcurrencyType.getTextContent();
					if(val!=null){
						// strip the "Per" prefix, e.g. PerStation -> Station
						val = val.replaceAll("Per", "");
						val = val.replaceAll("per", "");
						val = val.replaceAll("PER", "");
						
						// After stripping, "station" in any case maps to the localized station
						// text, while any other criterion, such as "PerLogin", is shown as the
						// trimmed remainder "Login". replaceAll removes every occurrence of the
						// prefix, not only a leading one.
						if(val!=null && val.trim().equalsIgnoreCase("station")){
							lic.concurrencyType = localization.capStationVal;
						}else{
							lic.concurrencyType = val.trim();
						}
					}
				}else{
					lic.concurrencyType = localization.capStationVal;
				}
			}else{
				lic.concurrencyType = localization.capStationVal;
			}
			
			NodeList nl5 = elmConcurrency.getElementsByTagName( "detachable" );
			if(nl5!=null && nl5.getLength() > 0){
				Element elmDetachable = (Element)nl5.item(0);
				if(elmDetachable!=null){
					String val = elmDetachable.getTextContent();
					if(val!=null){
						// The text is compared untrimmed with "yes", ignoring case.
						if(val.equalsIgnoreCase("yes")){
							lic.detachable = true;
						}else{
							lic.detachable = false;
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Each license form overwrites licenseType, so when several are present the last one checked
	 * wins: perpetual, then days_to_expiration, then execution_count, then expiration_date.
	 */
	protected void setLisenceType(License lic, Element license, Feature f){
		NodeList nl = license.getElementsByTagName( "perpetual" );
		if(nl!=null && nl.getLength() > 0){
			lic.licenseType = localization.capLicTypePerpetual;
			lic.value = localization.capUnlimited;
		}
		String currentDateStr="";
		String endDateStr="";
		String endDateContent="";
		Date endDate=null;
		Date currentDate=null;
		
		NodeList nl2 = license.getElementsByTagName( "days_to_expiration" );
	    NodeList nl2EndDate = license.getElementsByTagName( "usage_end_date" );
	    logger.debug("nl2EndDate"+nl2EndDate);
	    // item(0) of an empty node list is null, so a missing usage_end_date skips the date
	    // arithmetic below.
	    Element endDateElt = (Element)nl2EndDate.item(0);
	    logger.debug("endDateElt"+endDateElt);
	    String[] endDateTempSplit = null;
	    int remainingDays=0;
		
	    if(endDateElt!=null){
	    	endDateContent = endDateElt.getTextContent().trim();
	    	logger.debug("endDateContent"+endDateContent);
	    	if(endDateContent!=null && !"".equalsIgnoreCase(endDateContent)&& !"uninitialized".equalsIgnoreCase(endDateContent)){
				endDateTempSplit = endDateContent.split("-");
				logger.debug("endDateTempSplit"+endDateTempSplit.length);
				if(endDateTempSplit.length>0){
					// A yyyy-MM-dd end date is reordered into dd/MM/yyyy for the formatter.
					endDateStr = endDateTempSplit[2]+"/"+endDateTempSplit[1]+"/"+endDateTempSplit[0];
				}
				logger.debug("endDateStr"+endDateStr);
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				try {
					endDate = formatter.parse(endDateStr);
					Calendar cal = Calendar.getInstance();					
					currentDateStr = formatter.format(cal.getTime());
					currentDate = formatter.parse(currentDateStr);
					logger.debug("EndDate->"+endDate);
					logger.debug("CurrentDate->"+currentDate);
					// Both dates are cut to midnight, today by formatting and reparsing it, and
					// the gap in milliseconds is divided by 86400000, the milliseconds in a day;
					// an end date ten days ahead gives 10, and a past date gives a negative count.
					remainingDays = (int) ((endDate.getTime() - currentDate.getTime())/86400000);
           } catch (ParseException e) {
				e.printStackTrace();
			}
           }
	    }
		
		if(nl2!=null && nl2.getLength() > 0){
			lic.licenseType = localization.capLicTypeTimePeriod;
			Element exDays = (Element)nl2.item(0);
			if(exDays!=null){
				long days = 0;
				try{
					String strdays = exDays.getTextContent().trim();
					days = Long.parseLong(strdays);
				}catch(Exception e){
					logger.error("setLisenceType() -> Exception", e);
				}
				
				
				// The singular day label is used only when days_to_expiration reads exactly "1";
				// the number itself comes from the end date when one is set and is not
				// "uninitialized", otherwise from days_to_expiration, which counts as 0 if
				// unparsable.
				if(exDays.getTextContent()!=null && exDays.getTextContent().equals("1")){
					if(endDateElt!=null && !"uninitialized".equalsIgnoreCase(endDateContent)){
						lic.value = remainingDays+" "+localization.capDay;
					}else{
						lic.value = days+" "+localization.capDay;
						}
				}else{
					if(endDateElt!=null && !"uninitialized".equalsIgnoreCase(endDateContent)){
						lic.value = remainingDays+" "+localization.capDays;
					}
					else{
						lic.value = days+" "+localization.capDays;	
					}
				}
			}
		}
		
		NodeList nl3 = license.getElementsByTagName( "execution_count" );
		if(nl3!=null && nl3.getLength() > 0){
			lic.licenseType = localization.capLicTypeExecCount;
			Element exCount = (Element)nl3.item(0);
			if(exCount!=null){
				lic.value = exCount.getTextContent();
			}
		}
		logger.debug("lic.value = "+lic.value);
		
		logger.debug("Getting used_execution_count...");
		NodeList nl3a = license.getElementsByTagName( "used_execution_count" );
		// used_execution_count turns the total into what remains: a count of 10 with 3 used shows
		// "7". If lic.value is not a plain number, the error is logged and the value is kept.
		if(nl3a!=null && nl3a.getLength() > 0){
			Element exUsedCount = (Element)nl3a.item(0);
			if(exUsedCount!=null){
				logger.debug("Got used_execution_count = "+exUsedCount.getTextContent());
				try{
					if(lic.value!=null && exUsedCount.getTextContent()!=null){
						int ec = Integer.parseInt(lic.value.trim());
						int euc = Integer.parseInt(exUsedCount.getTextContent().trim());
						int val = ec - euc; //remaining
						lic.value = val+"";
					}
				}catch(Exception e){
					logger.error("Error calculating current executions ", e);
				}
			}
		}
		
		
		
		NodeList nl4 = license.getElementsByTagName( "expiration_date" );
		if(nl4!=null && nl4.getLength() > 0){
			lic.licenseType = localization.capLicTypeExecDate;
			Element exCount = (Element)nl4.item(0);
			if(exCount!=null){
				String v = exCount.getTextContent();
				if(v!=null){
					// Reformats yyyy-MM-dd as dd-MMM-yyyy, with the month abbreviation from the
					// default locale, and appends " GMT"; unparsable text leaves the previous
					// value.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try{
						Date d = sdf.parse(v.trim());
						SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
						lic.value = sdf2.format(d) + " GMT";
					}catch(Exception e){
						logger.error("setLisenceType() -> Exception", e);
					}
				}
			}
		}
	}

/**
 * virtualMachine is true only for text equal to "yes" ignoring case; without the element the field
 * keeps its false default.
 */
protected void setVM(License lic, Element license){
	NodeList nlVM = license.getElementsByTagName( "virtual_machine_access" );
	
	if(nlVM!=null && nlVM.getLength() > 0){
		Element elmVM = (Element)nlVM.item(0);
		if(elmVM!=null && elmVM.getTextContent()!=null){
			
			String s = elmVM.getTextContent().toLowerCase();
			if( s.equals("yes") ) {
				lic.virtualMachine = true;
			}else{
				lic.virtualMachine = false;
			}
		}
	}
}
	
	
	/**
	 * remoteDesktop follows the same rule: "yes" in any case sets it, other text clears it, and a
	 * missing element leaves the false default.
	 */
	protected void setRemoteDesktop(License lic, Element license){
		NodeList nlDesktop = license.getElementsByTagName( "remote_desktop_access" );
		
		if(nlDesktop!=null && nlDesktop.getLength() > 0){
			Element elmDesktop = (Element)nlDesktop.item(0);
			if(elmDesktop!=null && elmDesktop.getTextContent()!=null){
				
				String s = elmDesktop.getTextContent().toLowerCase();
				if( s.equals("yes") ) {
					lic.remoteDesktop = true;
				}else{
					lic.remoteDesktop = false;
				}
			}
		}
	}
	
	/**
	 * Prefers the text of the first id element anywhere under the vendor element and falls back to
	 * the vendor's id attribute; a null element or an error gives an empty string.
	 */
	protected String getBatchCode(Element vendor){
		if(vendor==null){
			return "";
		}
		
	    NodeList nl = vendor.getElementsByTagName("id");
	    if(nl!=null && nl.getLength() > 0){
	    	Element id = (Element)nl.item(0);
	    	if(id!=null){
	    		return id.getTextContent();
	    	}
	    }
	    
	    try{
	    	String batchCodeId = vendor.getAttribute("id");
	    	if(batchCodeId==null){
	    		return "";
	    	}else{
	    		return batchCodeId;
	    	}
	    }catch(Exception e){
	    	logger.error("getBatchCode() -> Exception", e);
	    	return "";
	    }
	}
	
	/**
	 * Any driverless element under configuration_info, whatever its content, yields the "
	 * (Driverless)" suffix; otherwise the suffix is empty.
	 */
	protected String getKeyTypeSuffix(Element configuration){
		String driverlessStr="";
		if(configuration==null){
			return "";
		}
	    NodeList nl = configuration.getElementsByTagName("driverless");
	    if(nl!=null && nl.getLength() > 0){
	    	driverlessStr=" (Driverless)";
	    }
	    return driverlessStr;
	}
	
	/**
	 * Fills the detail labels for the feature whose trimmed product and feature ids match the
	 * given ones. Requires haspInfo to be set and a row selected in tblFeatures, because the
	 * feature name is read from column 4 of that row.
	 */
	@Override
	protected void readAndSetFeatureAttributes(String haspid, String prodid, String featureid){
		List<Feature> features = this.haspInfo.features;
		// A blank product id becomes "0", so a row whose product cell is empty matches only a
		// feature with product id "0".
		if(prodid==null || prodid.trim().equals("")){
			prodid="0";
		}
		
		int selectedFTRowIndex = tblFeatures.getSelectedRow();
		lblFtrNameVal.setText((String)tblFeatures.getValueAt(selectedFTRowIndex, 4));
		
		logger.debug("-------------"+tblFeatures.getValueAt(selectedFTRowIndex, 5)
				+ "----------------------"+tblFeatures.getValueAt(selectedFTRowIndex, 2) +
				"-------------------------------------------------------------" + tblFeatures.getValueAt(selectedFTRowIndex, 4));
		
		if(features!=null){
			logger.debug("readAndSetFeatureAttributes() -> features size = "+features.size());
			for( Feature f : features ) {
				// Trimming matters because table cells carry a leading space: the cell " 5"
				// matches feature id "5". Every matching feature rewrites the labels, so the last
				// match is what shows.
				if( f.featureId != null && featureid != null && prodid != null && f.productId != null &&
						f.featureId.trim().equals(featureid.trim()) && f.productId.trim().equals(prodid.trim()) ) {
					logger.debug("readAndSetFeatureAttributes() -> "+f.toString());

					License lic = f.license;
					if(lic!=null){

						if(lic.licenseType==null){
							lblLicenseTypeVal.setText("");
						}else{
							lblLicenseTypeVal.setText(lic.licenseType);
						}
						if(lic.value==null){
							lblValueVal.setText("");
						}else{
							lblValueVal.setText(lic.value);
						}
						if(lic.remoteDesktop){
							lblRemoteDesktopVal.setText(CHECK_MARK);
							lblRemoteDesktopVal.setForeground(DARK_GREEN);
						}else{
							lblRemoteDesktopVal.setText("X");
							lblRemoteDesktopVal.setForeground(Color.RED);
						}
						// For HL features, virtual machine, detaching and locked do not apply and
						// show the not-applicable text, with the locked value drawn in white.
						if(!f.isHL){
							if(lic.virtualMachine){
								lblVirtualMachineVal.setText(CHECK_MARK);
								lblVirtualMachineVal.setForeground(DARK_GREEN);
							}else{
								lblVirtualMachineVal.setText("X");
								lblVirtualMachineVal.setForeground(Color.RED);
							}
							
							if(lic.detachable){
								lblAllowDetachingVal.setText(CHECK_MARK);
								lblAllowDetachingVal.setForeground(DARK_GREEN);
							}else{
								lblAllowDetachingVal.setText("X");
								lblAllowDetachingVal.setForeground(Color.RED);
							}
							
							if(!f.locked){
								lblLockedCap.setText(strLock);
								lblLockedVal.setText(CHECK_MARK);
								lblLockedVal.setForeground(DARK_GREEN);
							}else{
								lblLockedCap.setText(strLock);
								lblLockedVal.setText("X");
								lblLockedVal.setForeground(Color.RED);
							}
						}else{
							lblVirtualMachineVal.setText(localization.capNotApplicable);
							lblAllowDetachingVal.setText(localization.capNotApplicable);
							
							lblLockedVal.setText(localization.capNotApplicable);
							lblLockedVal.setForeground(Color.white);
						}
						
						
						if(lic.networkAccess){
							lblNetworkVal.setText(CHECK_MARK);
							lblNetworkVal.setForeground(DARK_GREEN);
						}else{
							lblNetworkVal.setText("X");
							lblNetworkVal.setForeground(Color.RED);
						}
						if(lic.concurrencyValue!=null){
							lblConcurrencyValueVal.setText(lic.concurrencyValue);
						}else{
							lblConcurrencyValueVal.setText(localization.capUnlimited);
						}
						if(lic.concurrencyType!=null){
							lblConcurrencyCountVal.setText(lic.concurrencyType);
						}else{
							lblConcurrencyCountVal.setText(localization.capStationVal);
						}
						if(lic.localAccess){	//always set by fillConcurrency
							lblLocalVal.setText(CHECK_MARK);
							lblLocalVal.setForeground(DARK_GREEN);
						}else{
							lblLocalVal.setText("X");
							lblLocalVal.setForeground(Color.RED);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a base64 character to its 6-bit value; 64 for the padding
	 * character and 65 for an invalid character.
	 */
	protected byte base64_decode_char(char input){
		// Letters, digits, '+' and '/' follow the standard base64 alphabet: 'A' is 0, 'a' is 26
		// and '0' is 52.
		if(input >= 'A' && input <= 'Z'){
			return (byte)(input - 'A');
		}
		if(input >= 'a' && input <= 'z'){
			return (byte)(input - 'a' + 26);
		}
		if(input >= '0' && input <= '9'){
			return (byte)(input - '0' + 52);
		}
		if(input == '+'){
			return 62;
		}
		if(input == '/'){
			return 63;
		}
		if(input == '='){
			return 64;
		}
		return 65;
	}

	/**
	 * Decodes a base64 string; returns null when the input is empty or not valid base64.
	 */
	protected byte[] base64_decode(String input){
		// Input must be non-empty with a length that is a multiple of four, and padding may only
		// occupy the last one or two places.
		int length = 0;
		int pad_count = 0;
		int temp = 0;
		length = input.length();
		if(length == 0 || length % 4 != 0){
			return null;
		}
		
		// validate the characters and count the padding
		for(int i = 0; i < length; i++){
			// '=' is allowed only as the final character, or as the second to last when the last
			// is also '='; "QQ==" counts two pads, while "QQ=Q" and "Q=QQ" are rejected.
			temp = base64_decode_char(input.charAt(i));
			if(temp == 64){
				if(i != length - 1 && i != length - 2){
					return null;
				}
				if(i == length - 2){
					if(base64_decode_char(input.charAt(i + 1)) != 64){
						return null;
					}
					pad_count++;
				}else{
					pad_count++;
				}
			}
			if(temp == 65){
				return null;
			}
		}
		
		// Decodes whole quanta into a buffer of three bytes per four characters, padding included,
		// and trims the pad bytes afterwards.
		byte[] output_array = new byte[length / 4 * 3];
		int i = 0;
		int j = 0;
		while(i < length){
			int val = 0;
			for(int k = 0; k < 4; k++){
				byte index = base64_decode_char(input.charAt(i + k));
				// Each 6-bit value is ORed in and the accumulator shifted, leaving the 24 bits in
				// bits 6 to 29; padding contributes zero bits.
				val |= index & 0x3f;
				val <<= 6;
			}
			// The extra shift of 2 moves the 24 bits to the top so val >> 24 yields each byte in
			// turn: "QUJD" gives the values 16, 20, 9 and 3 and the bytes 0x41, 0x42 and 0x43.
			val <<= 2;
			for(int l = 0; l < 3; l++){
				output_array[j + l] = (byte)(val >> 24);
				val <<= 8;
			}
			i += 4;
			j += 3;
		}
		
		// With pads, fewer bytes are kept: "QQ==" keeps one of the three bytes written.
		byte[] output = new byte[length / 4 * 3 - pad_count];
		System.arraycopy(output_array, 0, output, 0, length / 4 * 3 - pad_count);
		return output;
	}

	/**
	 * Memory text is decoded by base64_decode for either memory type, so invalid text gives null.
	 */
	@Override
	protected byte[] readMemory(boolean isReadOnlyMemory, String memory){
		return base64_decode(memory);
	}

	/**
	 * Accepts directories so the chooser can navigate, plus files whose name ends in ".c2v"
	 * ignoring case.
	 */
	static class C2VFilter extends FileFilter {
		public boolean accept( File file ) {
			if( file.isDirectory() )
				return true;
			
			String filename = file.getName();
			return filename.toLowerCase().endsWith(".c2v");
		}
		
		public String getDescription() {
		  return "*.c2v";
		}
	}
	
	
	
	/**
	 * One key as listed in tblKeys: haspId and keyType come from the info XML, batchCode is the
	 * vendor identifier and batchCodeName the name the server returns for it, file is the C2V it
	 * was read from, and updateCounter, 0 when absent, decides which file wins in
	 * mergedHaspInfoList.
	 */
	static class HaspInfo {
		int updateCounter=0;
		String	haspId = null;
		File	file = null;
		String	keyType = null;
		String	batchCode = null;
		String  batchCodeName = null;
		String  vclockTime = null;
		List<Feature>	features = new ArrayList<Feature>();
	}
	
	/**
	 * One licensed feature of a product as shown in the feature table; locked is cleared only by
	 * an explicit "no", and isHL selects which detail labels apply.
	 */
	static class Feature {
		String productId = null;
		String productName = null;
		String physicalMachineCloneProtection=null;
		String virtualMachineCloneProtection = null;
		String featureId = null;
		String featureName = null;
		License	license = null;
		boolean locked = true;	//locked by default
		
		boolean isHL = false;
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			
			sb.append("productId="+productId);
			sb.append("\r\n");
			sb.append("featureId="+featureId);
			sb.append("\r\n");
			if(license!=null){
				sb.append("license="+license.toString());
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Decoded license_properties of one feature; the flags default to false, and null strings are
	 * shown with defaults by readAndSetFeatureAttributes.
	 */
	static class License {
		boolean remoteDesktop = false;
		boolean virtualMachine = false;
		boolean networkAccess = false;
		boolean	localAccess = false;
		boolean	detachable = false;
		String 	licenseType = null;
		String 	concurrencyType = null;
		String 	concurrencyValue = null;
		String 	value = null;
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("License:");
			sb.append("\r\n");
			sb.append("remoteDesktop="+remoteDesktop);
			sb.append("\r\n");
			sb.append("virtualMachine="+virtualMachine);
			sb.append("\r\n");
			sb.append("networkAccess="+networkAccess);
			sb.append("\r\n");
			sb.append("localAccess="+localAccess);
			sb.append("\r\n");
			sb.append("detachable="+detachable);
			sb.append("\r\n");
			sb.append("licenseType="+licenseType);
			sb.append("\r\n");
			sb.append("concurrencyType="+concurrencyType);
			sb.append("\r\n");
			sb.append("concurrencyValue="+concurrencyValue);
			sb.append("\r\n");
			sb.append("value="+value);
			return sb.toString();
		}
	}

	/**
	 * Shows the applet in a window: args[0] is the codebase (the EMS root, ending in '/'), then
	 * the applet parameters as name=value, e.g. chash=... batch_code=37515.
	 */
	public static void main( String[] args ) throws Exception {
		// Everything after args[0] is split at the first '=', so a value may itself contain '='.
		final URL codeBase = new URL(args[0]);
		final Map<String, String> params = new HashMap<String, String>();
		for(int i = 1; i < args.length; i++){
			params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		KeyInfoByC2vApplet2 applet = new KeyInfoByC2vApplet2();
		// The stub answers getParameter from those pairs and uses the codebase as document base;
		// the applet context is null.
		applet.setStub(new java.applet.AppletStub(){
			public boolean isActive(){ return true; }
			public URL getDocumentBase(){ return codeBase; }
			public URL getCodeBase(){ return codeBase; }
			public String getParameter(String name){ return params.get(name); }
			public java.applet.AppletContext getAppletContext(){ return null; }
			public void appletResize(int width, int height){ }
		});
		Frame frame = new Frame("Check in C2V");
		frame.add(applet);
		frame.setSize(840, 600);
		frame.addWindowListener(new java.awt.event.WindowAdapter(){
			public void windowClosing(java.awt.event.WindowEvent e){ System.exit(0); }
		});
		// init runs before the frame is shown, so all components exist when it first paints.
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
	
	/**
	 * Reapplies the styled header background on enter, exit, click and release, and on click or
	 * release shows the selected feature's details; mousePressed does nothing.
	 */
	class FeatureTableMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent arg0) {
			handleMouseEvent();			
		}

		public void mouseEntered(MouseEvent arg0) {
			tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));
	    	JTableHeader tblHeader = tblFeatures.getTableHeader();
	    	tblFeatures.setTableHeader(tblHeader);
		}

		public void mouseExited(MouseEvent arg0) {
			tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));			
	    	JTableHeader tblHeader = tblFeatures.getTableHeader();
	    	tblFeatures.setTableHeader(tblHeader);
		}

		public void mousePressed(MouseEvent arg0) {
			
		}

		public void mouseReleased(MouseEvent arg0) {
			handleMouseEvent();			
		}
		
		protected void handleMouseEvent(){
			int selectedFTRowIndex = tblFeatures.getSelectedRow();
			
			if(selectedFTRowIndex >= 0){
				clearFeatureAttributes();
				String productId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 1);
                String featureId = (String) tblFeatures.getValueAt(selectedFTRowIndex, 5);
                readAndSetFeatureAttributes(null, productId, featureId);
			}
			tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table", "tblFeatures"));
			JTableHeader tblHeader = tblFeatures.getTableHeader();
	    	tblFeatures.setTableHeader(tblHeader);
		}
	}
	
	/**
	 * Index 0 shows the read-write buffer and index 1 the read-only buffer, matching
	 * setComboMemory's order; item events fire for both deselection and selection, so one change
	 * may redraw the view twice.
	 */
	class ComboBoxItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// refresh the dynamic table
			int selection = cmbMemoryType.getSelectedIndex();
			if(selection == 0) { // Read-Write Memory
				displayMemoryData(false, readWriteMemory);
			} else if(selection == 1) { // Read-Only Memory
				displayMemoryData(true, readOnlyMemory);
			}
		}
	}
	
	/**
	 * Read-only model for tblKeys, which displayKeysInTable casts to. refreshFeatureTable declares
	 * its own local class of the same name, so the feature table's model is not this type.
	 */
	static class MyDefaultTableModel extends DefaultTableModel {
		public MyDefaultTableModel(){
			super();
		}
		
		public boolean isCellEditable(int row, int col) { 
		return false; 
		} 
	}
	
	@Override
	public void destroy(){
       super.destroy();
       logger.debug("destroy called.");
    }
	
	/**
	 * Hides and then disposes the clear-time-tamper and calendar dialogs.
	 */
	private void close(){
		logger.debug("close called.");
	    clearTimeTamperJdialog.setVisible( false );
	    clearTimeTamperJdialog.dispose();
	    calendarJdialog.setVisible( false );
	    calendarJdialog.dispose();
	}
	
	@Override
	public void stop(){
		super.stop();
		logger.debug("stop called.");
	}
    
}
