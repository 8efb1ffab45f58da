/*
 * Shows a block of memory in an applet as three side-by-side tables: offset labels, a 16-column
 * grid of two-character hex bytes, and one character per byte. init reads the memoryType and
 * display parameters to fix the row count and label format, then builds the tables. setMemory or
 * setMemoryAtOrderTime parse an XML list of segments into MemoryByte objects placed by absolute
 * position and write them into both tables; getMemory reads the edited grid back into those
 * segments and returns them as XML. Painting, mouse drags and key events share segments,
 * selectedCells, isBytesSelected, isSAOT and cellEditableIndicationMap: the byte renderer fills
 * the editability map, which the table model, keyReleased and paste then read. Order-time mode
 * (isSAOT) sorts segments by id and takes per-segment editability from free_memory.
 */
package com.telbevo.ems.hasp;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Listens to its own tables: mouse and key events come from tblByteMap and from the text field
 * used as its cell editor, so selection, copy, paste and editing logic all run in this class.
 */
public class MemoryMapApplet extends Applet implements MouseListener, KeyListener , CaretListener{
	

	private static final long serialVersionUID = 7383525483815025313L;
	
	/**
	 * Grid of numberOfRows × 16 strings; "??" marks a cell with no loaded byte or one refused for
	 * editing, and "" a "00" cell blanked for typing.
	 */
	protected JTable tblByteMap = null;
	
	/**
	 * Single-column table of offset labels built once in initTableComponenet; refreshTable does
	 * not rebuild it.
	 */
	protected JTable tblRowNumber = null;
	
	/**
	 * Mirrors tblByteMap cell by cell with the character each byte stands for, "." for "00" and
	 * for cells not yet filled.
	 */
	protected JTable tblText = null;
	
	protected JPanel topPanel = new JPanel();
	
	protected JScrollPane scrollPanel = null;
	
	protected JPanel tablePanel = null;
	
	/**
	 * Zero until init sets DISPLY_TYPE_HEX or DISPLY_TYPE_DEC; only createMemoryRowNumbers reads
	 * it.
	 */
	protected int displyType = 0;
	
	

	/**
	 * Keys are "row-col", e.g. "3-10". Written only by MyCellRenderer while isBytesSelected is
	 * false and cleared on each load, so editability is known only for cells painted since the
	 * last load.
	 */
	protected Map<String, Boolean> cellEditableIndicationMap = new HashMap<String, Boolean>();
	
	boolean isCellEditable= true;
	
	/**
	 * Cell value captured on a click or navigation key; moveCellPos writes it back when a single
	 * non-hex character is typed.
	 */
	protected String currentCellVal = null;
	
	/**
	 * Starts at (0,0); moveCellPos records the cell being edited so refershLastVisitedCell can
	 * later reset its text character.
	 */
	protected Cell lastVisitedCell = new Cell();
	
	/**
	 * These are row counts; numberOfRows holds one of them. Each row has BYTES_IN_ROW cells, so
	 * 252 rows cover 4032 bytes and 128 rows cover 2048.
	 */
	public static final int ROWS_IN_RW=252;
	
	public static final int ROWS_IN_RO=128;
	
	/**
	 * The wrap at column 15 in fillMissingCells and moveCellPos matches this width.
	 */
	public static final int BYTES_IN_ROW=16;
	
	public static final int DISPLY_TYPE_HEX=1;
	
	public static final int DISPLY_TYPE_DEC=2;
	
	protected boolean isAppletEnabled = true;
	
	/**
	 * 0xffffff, i.e. 16777215; getForeColor compares a packed RGB value against half of it.
	 */
	public static final int MAX_COLOR = Integer.parseInt("ffffff",16);
	
	/*
	 * Licence memory map number of rows
	 */
	protected int numberOfRows=0;
	
	/*
	 * Default applet logger.
	 */
	AppletLogger logger = null;

	
	/*
	 * A flag indicating if SAOT 
	 */
	boolean isSAOT = false;
	
	/**
	 * Set after a drag selection; while true the byte renderer paints selectedCells blue and stops
	 * recording editability. Cleared when parsing replaces segments, and by
	 * SelectionFlagInitializer.
	 */
	boolean isBytesSelected = false;
	
	/*
	 * Starting mouse click position
	 */
	Point startSelectionPoint = null;
	
	/*
	 * Selected cells
	 */
	List<Cell> selectedCells=null;
	
	/**
	 * Replaced, not merged, by each successful parse; getMemory returns null while it is empty.
	 */
	List<Segment> segments = new ArrayList<Segment>();
	
	/**
	 * Row and column of a table cell; selections are lists of these in row-major order.
	 */
	static class Cell {
		int columnIndex;
		int rowIndex;
	}
	
	
	/**
	 * Lower-case only; isHexText lower-cases its input before matching.
	 */
	char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	
	/*
	 * (non-Javadoc)
	 * @see java.applet.Applet#init()
	 * */
	public void init(){
		/*
		 * Intitialize logger file with Jre path.
		 */
		logger = new AppletLogger(getClass(),HaspDllInstallTool.getJRELibPath());
		logger.debug("init() -> intializing applet...");
		// A missing display parameter or "hex" in any case gives hex labels, any other value
		// decimal. A missing memoryType or "rw" (trimmed, any case) gives 252 rows; any other
		// value gives 128.
		String memType = getParameter("memoryType");
		String disp = getParameter("display");
		if (disp==null){
			this.displyType = DISPLY_TYPE_HEX;
		}else{
		   if (disp.toLowerCase().equals("hex")){
			   this.displyType = DISPLY_TYPE_HEX;
		   }else{
			   this.displyType = DISPLY_TYPE_DEC;
		   }
		}
		/*
		 * Set the number of rows.
		 */
		if (memType!=null){
			if (memType.trim().toLowerCase().equals("rw")){
				this.numberOfRows = ROWS_IN_RW;
			}else{
				this.numberOfRows = ROWS_IN_RO;
			}
		}else{
			this.numberOfRows = ROWS_IN_RW;
		}
		/*
		 * Set the layout
		 */
		this.setLayout(null);
		/*
		 * Set look & feel
		 */
        try {
            // If the Windows look and feel cannot be loaded the exception is dropped and the
            // default look stays.
            UIManager
                    .setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        /*
         * Initialize the table
         */
        logger.debug("initializing map table...");
        // Must run after numberOfRows and displyType are set, because column data and row labels
        // are built from them.
        this.initTable();
        logger.debug("map table initialized successfuly");
        logger.debug("map applet initialized successfuly");
	}
	
	/**
	 * Create single memory row numbers based on the current display type
	 * 
	 * @param rowIndex - current rowIndex
	 * @return - returns a string with the current row numbers
	 */
	protected String createMemoryRowNumbers(int rowIndex){
		// The label is the row's first byte offset, rowIndex × 16. Hex pads to three digits after
		// "0x" and ends with a newline: row 1 gives "0x010\n", row 251 (offset 4016) gives
		// "0xfb0\n". Offsets needing four or more hex digits fall to default and give "". Decimal
		// gives the bare number, e.g. "4016", with no newline.
		StringBuffer sb = new StringBuffer();
		String s = null;
		if (this.displyType==DISPLY_TYPE_HEX){
			s = Integer.toHexString(rowIndex*BYTES_IN_ROW);
			switch (s.length()) {
			case 1:
					sb.append("0x00"+s+"\n");
				break;
			case 2:
					sb.append("0x0"+s+"\n");
				break;
			case 3:
					sb.append("0x"+s+"\n");
				break;
			default:
				break;
			}
		}else{
			s=rowIndex*BYTES_IN_ROW+"";
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * Creates the memory txt  column data.
	 * 
	 * @return String array of column data.
	 */
	protected String[] createTxtColumnData(){
		// One "." per row: the text column before any byte is loaded.
		String[] colData = new String[numberOfRows];
		for (int i=0;i<numberOfRows;i++) {
			colData[i]="."; 
		}
		return colData;
	}
	
	/**
	 * Creates the memory row number column date.
	 * 
	 * @return String array of column data.
	 * 
	 * @see this.createMemoryRowNumbers.
	 */
	protected String [] createLineNumberColumnData(){
		String[] colData = new String[numberOfRows];
		for (int i=0;i<numberOfRows;i++) {
			// Each label gets a leading space.
			colData[i]=" "+createMemoryRowNumbers(i);
		}
		return colData;
	}
	
	/**
	 * Creates initial column values.
	 * 
	 * @return String array of initial column values.
	 */
	protected String [] createColumnData(){
		String[] colData = new String[numberOfRows];
		for (int i=0;i<numberOfRows;i++) {
			// "??" fills every cell until setByteDataInTables writes segment bytes.
			colData[i]="??"; 
		}	
		return colData;
	}
	
	/**
	 * Refreshes and reInitialized by bytemap table.
	 */
	protected void refreshTable(){
		
		MyDefaultTableModel model = new MyDefaultTableModel();
		for (int i=0;i<BYTES_IN_ROW;i++){
			// Each call adds one column of numberOfRows values; the first call also sizes the
			// model to numberOfRows rows.
			model.addColumn("",createColumnData());
		}	
		MyCellRenderer renderer = new MyCellRenderer();
		// Registered for Object so it paints every byte cell, with selection and segment colors.
		this.tblByteMap.setDefaultRenderer(Object.class, renderer);
		this.tblByteMap.setCellSelectionEnabled(false);
		// setModel recreates the TableColumns from the new model, so cell editors and widths must
		// be set after it, as below.
		this.tblByteMap.setModel(model);
		/*
		 * Sets the key listeners to the underlying table.
		 */
		this.setKeyListenersToTable();
		// Fixed 25-pixel columns; setMaxWidth keeps the layout from stretching them.
		int cols = tblByteMap.getColumnCount();
		for(int i=0;i<cols;i++)
	    {
	        TableColumn tc = tblByteMap.getColumnModel().getColumn(i);
	        tc.setWidth(25);
	        tc.setPreferredWidth(25);
	        tc.setMaxWidth(25);	       
	    }	
		
		// The text table gets its own 16 columns of "." so its cells line up with the byte grid.
		TblTextDefaultTableModel model2 = new TblTextDefaultTableModel();
		for (int i=0;i<BYTES_IN_ROW;i++) {
			model2.addColumn("",createTxtColumnData());
		}
		TextCellRenderer textCellRenderer = new TextCellRenderer();
		this.tblText.setDefaultRenderer(Object.class, textCellRenderer);
		this.tblText.setModel(model2);
		// Uses the byte table's column count, which equals the text table's 16.
		int colsTxtTble = tblByteMap.getColumnCount();
		for(int i=0;i<colsTxtTble;i++)
	    {
	        TableColumn tc = tblText.getColumnModel().getColumn(i);
	        tc.setWidth(4);
	        tc.setPreferredWidth(4);
	        tc.setMaxWidth(4);
	    }
	}
	
	/**
	 * Inits all tables associated with the current map.
	 */
	protected void initTableComponenet() {
		this.tblText = new JTable();
		this.tblText.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		this.tblText.setCellSelectionEnabled(false);
		this.tblText.setShowGrid(false);
		this.tblByteMap = new JTable();
		this.tblByteMap.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// Mouse and key events on the byte grid drive selection, copy, paste and editing in this
		// class.
		this.tblByteMap.addMouseListener(this);
		this.tblByteMap.setTableHeader(null);
		this.tblByteMap.addKeyListener(this);
		this.tblByteMap.setColumnSelectionAllowed(true);
		// Runs after tblText and tblByteMap exist, since refreshTable sets models on both.
		this.refreshTable();
		this.tblRowNumber = new JTable();
		this.tblRowNumber.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// Row labels are read-only and built from numberOfRows and displyType as they are at this
		// moment.
		TblRowNumDefaultTableModel model = new TblRowNumDefaultTableModel();
		model.addColumn("",createLineNumberColumnData());
		this.tblRowNumber.setModel(model);
		this.tblRowNumber.setCellSelectionEnabled(false);
		TableColumn tc = tblRowNumber.getColumnModel().getColumn(0);
        tc.setWidth(45);
        tc.setPreferredWidth(45);
        tc.setMaxWidth(45);	    
	}
	
	/**
	 * Sets the key listener into the table.
	 */
	protected void setKeyListenersToTable() {
        // One shared JTextField editor for all 16 columns; its key events reach keyReleased, which
        // commits and advances after two typed characters.
        JTextField f = new JTextField();
        f.addKeyListener(this);//table
        f.addCaretListener(this);
        f.setBorder(BorderFactory.createEmptyBorder());
        DefaultCellEditor cell = new DefaultCellEditor(f);
        // Works on the columns of the current model, so it must run after setModel in
        // refreshTable.
        Enumeration<TableColumn> columnEnum = tblByteMap.getColumnModel().getColumns();
        while (columnEnum.hasMoreElements()){
            TableColumn tc = columnEnum.nextElement();
            tc.setCellEditor(cell);
        }
	}
	
	
	/**
	 * Inits current map tables.
	 */
	protected void initTable(){
		this.initTableComponenet();
		this.topPanel.setLayout(new BorderLayout());
		this.topPanel.setVisible(true);
        // The applet layout is null (set in init), so topPanel needs explicit bounds to appear.
        this.topPanel.setBounds(20,20,730,407);
        this.add(this.topPanel);
        // JPanel's default flow layout puts row labels, byte grid and text table side by side in
        // that order.
        this.tablePanel = new JPanel();
        this.tablePanel.add(this.tblRowNumber);
        this.tablePanel.add(this.tblByteMap);
        this.tablePanel.add(this.tblText);
        this.tablePanel.setBackground(new Color(240, 240, 240));
        this.scrollPanel = new JScrollPane(tablePanel);
        this.tablePanel.setBorder(BorderFactory.createEmptyBorder());
        this.scrollPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        this.scrollPanel.setLayout(new ScrollPaneLayout());
        this.scrollPanel.setVisible(true);
        scrollPanel.setColumnHeaderView(null);
        scrollPanel.setBackground(Color.WHITE);
        this.topPanel.setBackground(Color.WHITE);
        this.topPanel.add(scrollPanel, BorderLayout.CENTER);
        this.tblByteMap.setBackground(Color.WHITE);
        this.tblRowNumber.setBackground(Color.WHITE);
		this.add(topPanel);
	}
	
	/**
	 * Fills all the empty cells in the table with 00 values.
	 */
	protected void scanAndFillEmptyCells(){
		// Undoes the "" left when a "00" cell is blanked for typing: any null or blank cell
		// becomes "00" again. Runs on each mouse press and key release, so a blank lasts only
		// until the next one.
		int rows = this.tblByteMap.getRowCount();
		int cols = this.tblByteMap.getColumnCount();
		for (int col=0;col<cols;col++){
			for (int row=0;row<rows;row++) {
				String val = (String)this.tblByteMap.getValueAt(row, col);
				if (val == null || val.trim().equals("")) {
					this.tblByteMap.setValueAt("00", row, col);
				}
			}
		}
	}
	
	/**
	 * Set memory XML data in order time.
	 * @param memoryDataXML String XML.
	 */
	public void setMemoryAtOrderTime(String memoryDataXML){
		// isSAOT must be set before parsing: Segment.parseHexDataString reads this field to decide
		// whether bytes carry their segment's editability.
		this.isSAOT = true;
		this.parseMemoryDataXml(memoryDataXML,true);
		SwingUtilities.updateComponentTreeUI(this.tblByteMap);
		SwingUtilities.updateComponentTreeUI(this.tblText);
		// Cells that no segment covers keep their earlier values, since only segment byte
		// positions are written.
		this.setByteDataInTables();
	}
	
	/**
	 * Sets memory XML data in runtime.
	 * @param memoryDataXML String XML.
	 */
	public void setMemory(String memoryDataXML){
		logger.debug("setMemory()-> method start...");
		logger.debug("setMemory()-> memoryDataXML = "+memoryDataXML);
		// Runtime mode: segments keep their XML order and every byte keeps the default editable
		// flag.
		this.isSAOT = false;
		this.parseMemoryDataXml(memoryDataXML,false);
		SwingUtilities.updateComponentTreeUI(this.tblByteMap);
		SwingUtilities.updateComponentTreeUI(this.tblText);
		this.setByteDataInTables();
		logger.debug("setMemory()-> method ended...");
	}
	
	
	/**
	 * Set memory XML data in order time.
	 * @param memoryDataXML String XML.
	 */
	public void setMemoryAtOrderTime(String memoryDataXML, boolean enabled){
		// When false, MyDefaultTableModel.isCellEditable refuses every cell until a later call
		// passes true.
		this.isAppletEnabled = enabled;
		this.isSAOT = true;
		this.parseMemoryDataXml(memoryDataXML,true);
		SwingUtilities.updateComponentTreeUI(this.tblByteMap);
		SwingUtilities.updateComponentTreeUI(this.tblText);
		this.setByteDataInTables();
	}
	
	/**
	 * Sets memory XML data in runtime.
	 * @param memoryDataXML String XML.
	 */
	public void setMemory(String memoryDataXML, boolean enabled){
		logger.debug("setMemory()-> method start...");
		// Same as setMemory(String) but also sets isAppletEnabled, which gates all cell editing in
		// the table model.
		this.isAppletEnabled = enabled;
		this.isSAOT = false;
		logger.debug("setMemory()-> memory xml = " +memoryDataXML);
		this.parseMemoryDataXml(memoryDataXML,false);
		SwingUtilities.updateComponentTreeUI(this.tblByteMap);
		SwingUtilities.updateComponentTreeUI(this.tblText);
		this.setByteDataInTables();
		logger.debug("setMemory()-> method ended...");
	}
	
	/**
	 * Returns exactly what getMemory returns; the load mode makes no difference here.
	 */
	public String getMemoryAtOrderTime(){
		return getMemory();
	}
	

	/**
	 * Extracts the memory data from the byte map table.
	 * 
	 * @return String extracted xml data.
	 * 
	 */
	public String getMemory(){
		// validate the current memory
		// verify that all the bytes are still within range,
		// populate the segments with the new data
		if (this.segments!=null && this.segments.size()>0) {
			StringBuffer sb = new StringBuffer();
			sb.append("<segments>\n");
			for (Segment segment : this.segments) {
				sb.append("<segment>\n");
				List<MemoryByte> bytes = segment.getMemoryBytes();
				for (MemoryByte mb : bytes) {
					GridPoint gp = mb.getGridPoint();
					// Each byte is read from its grid cell and written back into its MemoryByte,
					// so this call also updates the segments. Only exactly two hex digits are
					// kept; "", "??" or anything else becomes "00".
					String hex = (String) this.tblByteMap.getValueAt(gp.row, gp.col);
					if (hex.length()==2) {
						if (this.isHexText(hex)) {
							mb.setValue(hex);
						}else{
							mb.setValue("00");
						}						
					}else{
						mb.setValue("00");
					}				
				}
				// Only id and the concatenated byte values go out, in the order held in segments;
				// bytes 0a, ff and 00 give <hexData>0aff00</hexData>.
				sb.append("<id>"+segment.getId()+"</id>\n");
				sb.append("<hexData>"+segment.bytes2String()+"</hexData>\n");
				sb.append("</segment>\n");
			}
			sb.append("</segments>");
			return sb.toString();
		}
		// No loaded segments gives null rather than an empty segments document.
		return null;
	}
	
	
	/**
	 * Writes each segment's bytes into the grid at position / 16, position % 16 and the matching
	 * character into the text table. Segments are written in list order, so where two overlap the
	 * later one's value stays, matching getByteAtPosition choosing the last match for colors.
	 */
	public void setByteDataInTables(){
		if (this.segments != null) {
			for (Segment seg : this.segments) {
				List<MemoryByte> memoryBytes = seg.getMemoryBytes();
				if(memoryBytes!=null){
					for (MemoryByte mb : memoryBytes) {
						GridPoint point = mb.getGridPoint();
						// Every byte position must lie inside the numberOfRows × 16 grid, since
						// DefaultTableModel throws for rows outside it.
						this.tblByteMap.setValueAt(mb.value, point.getRow(), point.getCol());
						// hex2char parses the trimmed value as hex, so loaded values must be hex
						// digits or this throws and the remaining writes do not happen.
						this.tblText.setValueAt(this.hex2char(mb.value.trim()), point.getRow(), point.getCol());
					}
				}
			}
		}
	}
	
	
	/**
	 * Parses the extracted xml.
	 * @param memoryDataXML String XML.
	 * @param isSAOT boolean flag indicating if it's a Saot.
	 */
	protected void parseMemoryDataXml(String memoryDataXML, boolean isSAOT){
		// Built locally and assigned only after the whole document parses, so a parse failure
		// leaves the previous segments, selection flag and map in place.
		List<Segment> segs = new ArrayList<Segment>();
		try {
			// A null memoryDataXML throws here and is swallowed below like any other failure.
			InputStream is = new ByteArrayInputStream(memoryDataXML.getBytes("UTF-8"));
			DocumentBuilder db = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			// getElementsByTagName searches the whole document, so segment elements at any depth
			// are taken, in document order.
			NodeList nlSegments = doc.getElementsByTagName("segment");
			if (nlSegments!=null && nlSegments.getLength()>0) {
				for (int i=0;i<nlSegments.getLength();i++) {
		           if( nlSegments.item(i).getNodeType() == Node.ELEMENT_NODE ){                  
		                Element elmSegment = (Element)nlSegments.item(i);
		                // A segment with no length element or a non-numeric one throws and
		                // abandons the whole load.
		                Segment seg = parseSegmentElement(elmSegment,isSAOT);
		                segs.add(seg);		                
		           }
				}
			}
			this.segments=segs;
			// A selection of the previous map no longer holds; the renderer records editability again
			this.isBytesSelected = false;
			this.cellEditableIndicationMap.clear();
			// Uses the isSAOT parameter, which both callers pass equal to the field.
			if (isSAOT) {
				// Orders by the integer value of the trimmed id, so "10" comes after "9". An id
				// that is not an integer makes the sort throw, which is swallowed after segments,
				// the flag and the map were already reset.
				class SegmentComparator implements Comparator<Segment> {
					public int compare(Segment o1, Segment o2) {						
						int id1 = Integer.parseInt(o1.getId().trim());
						int id2 = Integer.parseInt(o2.getId().trim());
						if (id1 > id2) {
							return 1;
						}else{
							return -1;
						}
					}	
				}
				Collections.sort(this.segments, new SegmentComparator());
			}
		}catch (RuntimeException e) {
		}catch (Exception e) {
		}
	}
	
	
	/**
	 * Gets the firest node inside parent tag.
	 * @param tagName name of the tag defining the node
	 * @param parent parent element
	 * @return String value enclosed by the tag inside parent element.
	 */
	protected String getSingleNodeValue(String tagName,Element parent) {
		// Searches all descendants, not only direct children, so a nested element of the same name
		// can match. Returns the text of the first match, or null when there is none.
		NodeList nl = parent.getElementsByTagName(tagName);
		if (nl!=null && nl.getLength()>0) {
			for (int i=0;i<nl.getLength();i++) {
				if( nl.item(i).getNodeType() == Node.ELEMENT_NODE ){                  
	                Element elm = (Element)nl.item(i);
	                return elm.getTextContent();
		        }
			}
		}else{
			return null;
		} 
		return null;
	}
	
	
	/**
	 * Extracts a Segment / Runtime from a single segment DOM segmentElement.
	 * @param segment containing single segment data in xml form
	 * @param isSAOT boolean indicating if it's a Saot 
	 * @return Segment object
	 */
	protected Segment parseSegmentElement(Element segment,boolean isSAOT){
		// The offset stays text and is parsed as hex later in Segment; length is parsed as decimal
		// here.
		String offset = this.getSingleNodeValue("offset", segment);
		String length = this.getSingleNodeValue("length", segment);
		int len = Integer.parseInt(length.trim());
		String color = this.getSingleNodeValue("color", segment);
		// Segment reads this text as consecutive two-character hex pairs.
		String hexData = this.getSingleNodeValue("base64data", segment);
		String id = this.getSingleNodeValue("id", segment);
		String saot = this.getSingleNodeValue("free_memory", segment);
		// Only a case-insensitive "true" makes the segment editable; a missing element gives
		// false.
		boolean isEditable = Boolean.parseBoolean(saot);
		// Runtime segments use the constructor without the flag, so they keep isEditable true.
		if (!isSAOT) {
			return new Segment(id,offset,len,color,hexData);
		}else{
			return new Segment(id,offset,len,color,hexData,isEditable);
		}
	
	}
	
	
	/**
	 * Clicks are handled through mousePressed and mouseReleased instead.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
	

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Compared with the release point in mouseReleased to tell a click from a drag.
		this.startSelectionPoint = e.getPoint();
		// Restores "00" in any cell blanked by an earlier click before a new selection starts.
		this.scanAndFillEmptyCells();	
	}

	/**
	 * Refreshes the last cell visited
	 */
	protected void refershLastVisitedCell(){
		// Only a cell left empty gets "." in the text table; any other value leaves the text cell
		// alone. Checks (0,0) until moveCellPos records a cell.
		String s=(String)this.tblByteMap.getValueAt(lastVisitedCell.rowIndex, lastVisitedCell.columnIndex);
		logger.debug("Inside refreshlastvisitedcell"+s+"--lastVisitedCell.rowIndex"+"-- lastVisitedCell.columnIndex"+lastVisitedCell.columnIndex);
		if(s.equals("")){
			s=".";
			logger.debug("s.equals empty"+s);
			this.tblText.setValueAt(s, lastVisitedCell.rowIndex, lastVisitedCell.columnIndex);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		/*
		 * first, check if the mouse release has clicked on a single cell
		 * that contains data. if true set the 0 point to the current cell
		 */
		if (this.startSelectionPoint.x == e.getPoint().x && this.startSelectionPoint.y == e.getPoint().y) {
			// The cell comes from the table's own selection, already moved by the press. Blanking
			// "00" lets typing start from an empty cell; a "??" cell just ends with no selection.
			int row = this.tblByteMap.getSelectedRow();
			int col = this.tblByteMap.getSelectedColumn();
			String s = (String)this.tblByteMap.getValueAt(row, col);
			this.currentCellVal = s;
			if (s.equals("00")) {
				this.tblByteMap.setValueAt("", row, col);
				this.selectedCells=null;
				SwingUtilities.updateComponentTreeUI(this.tblByteMap);
				return;
			}else{
				if (s.equals("??")) {
					this.selectedCells=null;
					SwingUtilities.updateComponentTreeUI(this.tblByteMap);
					return;
				}
			}
		}	
		// Other clicks and any drag reach here: the range between press and release becomes the
		// selection.
		this.refershLastVisitedCell();
		this.selectedCells = this.getSelectedCells(this.startSelectionPoint, e.getPoint());
		// Turns the rectangular hit list into the contiguous byte run from its first to its last
		// cell.
		this.selectedCells = this.fillMissingCells(selectedCells);
		// From here the renderer paints selectedCells blue and stops recording editability until
		// the flag is cleared.
		this.isBytesSelected = true;
		SwingUtilities.updateComponentTreeUI(this.tblByteMap);
	}
	
	/**
	 * Gets selected cells from the JTable
	 * 
	 * @param start start mouse position
	 * @param end end mouse position
	 * @return List of Cell that designated by 
	 */
	public List<Cell> getSelectedCells(Point start,Point end) {
		// Every cell rectangle is tested against the press and release points, with the press
		// taken as the upper-left end.
		int rowCount = this.tblByteMap.getRowCount();
		int colCount = this.tblByteMap.getColumnCount();
		List<Cell> selectedCells = new ArrayList<Cell>();

		// Rows are the outer loop, so the list is in row-major order; fillMissingCells relies on
		// that to take the first and last element as the run's ends.
		for (int row=0;row<rowCount;row++) {
			for (int column=0;column<colCount;column++) {
				Rectangle r = this.tblByteMap.getCellRect(row, column, true);
				// The first test takes cells whose top-left corner lies in the box from press to
				// release; the next three take cells the drag crosses without holding their
				// corner; the last keeps the cell that strictly contains the press point.
				if (
					(r.x>=start.x && r.y>=start.y && r.x<=end.x && r.y<=end.y) 
					|| (r.x>=start.x && r.x<=end.x && r.y<=start.y && (r.y+r.height)>=end.y)
					|| (r.x<=start.x && (r.x+r.width)>=start.x && r.y<=start.y && (r.y+r.height)>=end.y)
					|| (r.x<=start.x && (r.x+r.width)>=start.x && r.y>=start.y && (r.y+r.height)<=end.y)
					|| (r.x<start.x && (r.x+r.width)>start.x && r.y<start.y && (r.y+r.height)>(start.y))
						) {
					Cell cell = new Cell();
					cell.rowIndex=row;
					cell.columnIndex=column;
					selectedCells.add(cell);
				}
			}
		}
		return selectedCells;
	}
	
	protected List<Cell> fillMissingCells(List<Cell> cells) {
		if (cells!=null && cells.size()>1) {
			List<Cell> newCells = new ArrayList<Cell>();
			Cell firstCell = cells.get(0);
			Cell lastCell = cells.get(cells.size()-1);
			int currentRow = firstCell.rowIndex;
			int currentCol = firstCell.columnIndex;
			// Walks row-major from the first selected cell to the last, wrapping after column 15,
			// so a rectangular drag becomes a contiguous byte run: first (row 0, col 14) and last
			// (row 1, col 1) give (0,14), (0,15), (1,0), (1,1). A one-cell list is returned
			// unchanged.
			while(currentRow != lastCell.rowIndex || currentCol != lastCell.columnIndex){
				Cell cell = new Cell();
				cell.rowIndex=currentRow;
				cell.columnIndex=currentCol;
				newCells.add(cell);
				if (currentCol<15) {
					currentCol++;
				} else {
					currentCol=0;
					currentRow++;
				}
			}
			newCells.add(lastCell);
			return newCells;
		}else{
			return cells;
		}
	}

	/**
	 * One block of bytes from the XML: its hex offset places the first byte and its color paints
	 * every byte it holds. As an inner class it reads the applet's isSAOT while parsing.
	 */
	class Segment {
		
		private String id;
		private String offset;
		private int length;
		private String color;
		private String hexData;
		/**
		 * Rebuilt by every parseHexDataString call; the four-argument constructor leaves it empty.
		 */
		private List<MemoryByte> memoryBytes=new ArrayList<MemoryByte>();
		private boolean isEditable=true; // default is runtime;
		
		/**
		 * Linear scan comparing derived grid points; called for every painted cell through
		 * getByteAtPosition.
		 */
		public MemoryByte getMemoryByteInPosition(int row,int col) {
			if (this.memoryBytes!=null) {
				for (MemoryByte mb : this.memoryBytes) {
					GridPoint point = mb.getGridPoint();
					if (point.getCol()==col && point.getRow()==row) {
						return mb;
					}
				}
				return null;
			}
			return null;
		}
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("Segment[offset="+this.offset+",length="+this.length+",color="+this.color+",hexData="+this.hexData+",id="+this.id+"]");
			return sb.toString();
		}
		/**
		 * Parses no data, so the segment holds no bytes.
		 */
		public Segment(String id,String offset,int length,String color) {
			this.id = id;
			this.offset = offset;
			this.length = length;
			this.color = color;
		}
		
		/**
		 * Parsing happens in the constructor, so a null hexaData throws from toCharArray.
		 */
		public Segment(String id,String offset,int length,String color,String hexaData){
			this.id = id;
			this.offset = offset;
			this.length = length;
			this.color = color;
			this.hexData = hexaData;
			this.parseHexDataString(this.hexData);
		}
		
		public Segment(String id,String offset,int length,String color,String hexaData,boolean isEditable){
			this.id = id;
			this.offset = offset;
			this.length = length;
			this.color = color;
			this.hexData = hexaData;
			this.isEditable = isEditable;
			this.parseHexDataString(this.hexData);
		}
		public boolean isEditable(){
			return this.isEditable;
		}
		/**
		 * Concatenates byte values in list order, parsed bytes first then any zero padding;
		 * getMemory calls it after copying grid values in.
		 */
		public String bytes2String(){
			StringBuffer sb = new StringBuffer();
			if(this.memoryBytes!=null && this.memoryBytes.size()>0){
				for (MemoryByte mb : this.memoryBytes) {
					sb.append(mb.getValue());
				}
			} 	
			return sb.toString();
		}
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<MemoryByte> getMemoryBytes() {
			return memoryBytes;
		}

		public String getOffset() {
			return offset;
		}
		
		public int getLength() {
			return length;
		}
		public String getColorAsHexString(){
			return this.color;
		}
		public Color getColor() {
			// Color.decode accepts "#rrggbb"; getForeColor parses the same string after dropping
			// "#", so the two agree for that form.
			return Color.decode(this.color);
		}
		public String getHexData() {
			return hexData;
		}
		public void setHexData(String hexData) {
			this.hexData = hexData;
			this.parseHexDataString(this.hexData);
		}
		protected void parseHexDataString(String hexData){
			this.memoryBytes = new ArrayList<MemoryByte>();
			char [] chars = hexData.toCharArray();
			char highDigit = 'a';
			int startPos = Integer.parseInt(this.offset, 16);
			int indx=0;
			// Characters are taken in pairs, high digit first. Offset "10" with "0aff" gives "0a"
			// at position 16 (row 1, col 0) and "ff" at 17 (row 1, col 1). An odd trailing
			// character makes no byte.
			for (int i=0;i<chars.length;i++) {
				indx++;
				if (indx%2==0) {
					// indx counts characters read, so indx/2 - 1 is the zero-based index of the
					// pair just completed.
					int pos = startPos+indx/2-1;
					StringBuffer sb = new StringBuffer(2);
					sb.append(highDigit);
					sb.append(chars[i]);
					// Reads the applet field, not a parameter, so the caller must have set it
					// before the segment is built.
					if (isSAOT) {
						MemoryByte mb = new MemoryByte(sb.toString(),this.getColor(),pos,this.getColorAsHexString(),this.isEditable);
						this.memoryBytes.add(mb);
					}else{
						MemoryByte mb = new MemoryByte(sb.toString(),this.getColor(),pos,this.getColorAsHexString());
						this.memoryBytes.add(mb);
					}
				}else{
					highDigit=chars[i];
				}
			}
			// Shorter data is padded with "00" bytes up to length; with length 4 the example above
			// adds positions 18 and 19. Longer data is kept in full.
			if (this.memoryBytes.size()<this.length) {
				int missing = this.length-this.memoryBytes.size();
				// Padding starts right after the last full pair, since hexData.length()/2 rounds
				// down.
				int lastpos = hexData.length()/2;
				for (int i=0;i<missing;i++) {
					if (isSAOT) {
						MemoryByte mb = new MemoryByte("00",this.getColor(),startPos+lastpos+i,this.getColorAsHexString(),this.isEditable);
						this.memoryBytes.add(mb);
					}else{
						MemoryByte mb = new MemoryByte("00",this.getColor(),startPos+lastpos+i,this.getColorAsHexString());
						this.memoryBytes.add(mb);
					}
				}
			}
		}
		
	}
	
	/**
	 * Sleeps one second, then clears isBytesSelected so later paints use segment colors and record
	 * editability again; an interruption during the sleep leaves the flag unchanged.
	 */
	class SelectionFlagInitializer extends Thread{
		@Override
		public void run(){
			try {
				sleep(1000);
				isBytesSelected = false;
			} catch (Exception e) {
			}
		 }
	}
	
	/**
	 * The constructor takes column before row, the reverse of the table's (row, col) calls.
	 */
	static class GridPoint{
		
		private int col;
		private int row;
		
		public GridPoint(int col,int row) {
			this.col = col;
			this.row = row;
		}

		public int getCol() {
			return col;
		}

		public int getRow() {
			return row;
		}	
	}
	
	
	/**
	 * Position is the absolute byte index in the map, not relative to its segment.
	 */
	static class MemoryByte{
		
		private String value;
		private Color color;
		private int position;
		private String colorHexa=null;
		/**
		 * True unless built in order-time mode from a segment whose free_memory is not "true".
		 */
		private boolean editable = true;
		
		public boolean isEditable(){
			return this.editable;
		}
		public String getColorHexa() {
			return colorHexa;
		}
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("MemoryByte[value="+this.value+",position="+this.position+"]");	
			return sb.toString();
		}
		public MemoryByte(String value,Color color,int position,String colorHexa){
			this.value = value;
			this.color = color;
			this.position = position;
			this.colorHexa=colorHexa;
		}
		
		public MemoryByte(String value,Color color,int position,String colorHexa,boolean isEditable){
			this.value = value;
			this.color = color;
			this.position = position;
			this.colorHexa=colorHexa;
			this.editable = isEditable;
		}
		/**
		 * Row and column follow from position: 37 gives row 2, column 5. Positions past
		 * numberOfRows × 16 give rows the table lacks.
		 */
		public GridPoint getGridPoint() {
			int row = this.position / BYTES_IN_ROW;
			int col = this.position % BYTES_IN_ROW;
			return new GridPoint(col,row);
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Color getColor() {
			return color;
		}
		public void setColor(Color color) {
			this.color = color;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}	
	}
	
	
	/**
	 * Row labels never enter edit mode.
	 */
	static class TblRowNumDefaultTableModel extends DefaultTableModel{
	
		
		public TblRowNumDefaultTableModel() {
			super();
		}
		@Override
	    public boolean isCellEditable(int row, int col){  
			/*
			 * Disable all row number cells
			 */
			return false;	
	    }  
	}
	
	/**
	 * Text cells change only through setValueAt calls in this class, never by typing.
	 */
	static class TblTextDefaultTableModel extends DefaultTableModel{
		public TblTextDefaultTableModel() {
			super();
		}
		@Override
	    public boolean isCellEditable(int row, int col){  
			/*
			 * Disable all text cells
			 */
			return false;	
	    }  
	}
	

	
	/**
	 * Paints text cells with their byte's segment color; cells without a byte get white background
	 * and gray text. Selection is not shown here.
	 */
	class TextCellRenderer extends DefaultTableCellRenderer {
		
		public TextCellRenderer() {
		}
		@Override  
	    public Component getTableCellRendererComponent(JTable table, Object value,  
	            boolean isSelected, boolean hasFocus, int row, int column) {  
	        Component c = super.getTableCellRendererComponent(table, value,  
	                isSelected, hasFocus, row, column);  
	        // The last segment covering this cell wins, as in setByteDataInTables.
	        MemoryByte mb = getByteAtPosition(row, column);
	        if (mb==null){
	         	c.setBackground(Color.WHITE);
	            c.setForeground(Color.GRAY);	
	        }else{
	         	c.setBackground(mb.getColor());
	            c.setForeground(getForeColor(mb.getColorHexa()));	
			}
	        return c;  
	    }  
	}
	
	
    /**
     * Besides coloring, this is where each cell's editability is recorded, so cells must be
     * painted before keyReleased or isCellEditable can find them editable in order-time mode.
     */
    class MyCellRenderer extends DefaultTableCellRenderer {   
    	
    	public MyCellRenderer() {
		}
        @Override  
        public Component getTableCellRendererComponent(JTable table, Object value,  
                boolean isSelected, boolean hasFocus, int row, int column) {  
            Component c = super.getTableCellRendererComponent(table, value,  
                    isSelected, hasFocus, row, column);  
            // While a selection is active, selected cells are blue with white text and others keep
            // segment colors; editability is not recorded in this branch.
            if (isBytesSelected) {
	            if (selectedCells!=null) {
	            	if(isInRange(row,column)){
	            		c.setBackground(Color.BLUE);
		            	c.setForeground(Color.WHITE);
	            	}else{
	            		MemoryByte mb = getByteAtPosition(row, column);
		            	if (mb==null){
		            		c.setBackground(Color.WHITE);
			            	c.setForeground(Color.GRAY);	
		            	}else{
		            		c.setBackground(mb.getColor());
			            	c.setForeground(getForeColor(mb.getColorHexa()));	
						}
		            }
	            }else{
	            	MemoryByte mb = getByteAtPosition(row, column);
	            	if (mb==null){
	            		c.setBackground(Color.WHITE);
		            	c.setForeground(Color.GRAY);	
	            	}else{
	            		c.setBackground(mb.getColor());
		            	c.setForeground(getForeColor(mb.getColorHexa()));	
					}
	            }
            }else{
            	// No active selection: segment colors, and each cell holding a byte has its
            	// editable flag recorded under "row-col".
            	MemoryByte mb = getByteAtPosition(row, column);
            	if (mb==null){
            		c.setBackground(Color.WHITE);
	            	c.setForeground(Color.GRAY);	
            	}else{
            		String key = mb.getGridPoint().row+"-"+mb.getGridPoint().getCol();
            		cellEditableIndicationMap.put(key, mb.isEditable());
            		c.setBackground(mb.getColor());
	            	c.setForeground(getForeColor(mb.getColorHexa()));	
				}
            }
            return c;  
        }  
        /**
         * Checks  if a specific cell is inside the selected bytes.
         * @param row
         * @param column
         * @return
         */
        private boolean isInRange(int row,int column) {
        	// Linear search of the selection, run for every painted cell.
        	Iterator<Cell> iterator = selectedCells.iterator();
			while (iterator.hasNext()) {
				Cell cell = iterator.next();
				if (cell.rowIndex==row && cell.columnIndex==column) {
					return true;
				}
			}
        	return false;
        }
    }  
    

        
        
    
    class MyDefaultTableModel extends DefaultTableModel{

		public MyDefaultTableModel() {
			super();
		}
		@Override
	    public boolean isCellEditable(int row, int col){  
			// isAppletEnabled overrides both modes.
			if (!isAppletEnabled) {
				return false;
			}
			// Order-time mode allows editing only where the renderer recorded true; unpainted or
			// byte-less cells have no key and stay closed.
			if (isSAOT) {
				String key = row+"-"+col;
				Boolean isEditable = cellEditableIndicationMap.get(key);
				if (isEditable==null) {
					return false;
				}
				if (isEditable) {
					return true;
				}else{
					return false;
				}
			}
			// Runtime mode leaves every cell editable here; keyReleased still closes the editor on
			// cells without a recorded key.
			return true;
		}
		@Override
		public void setValueAt(Object value, int row, int col){
			super.setValueAt(value, row, col);
		}
	}
    

	/**
	 * Handles copy and paste of the selected bytes through the clipboard.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		ClipboardGrabber cg = new ClipboardGrabber();
        // Ctrl+V pastes into the selection in order; Ctrl+C copies it. Other keys do nothing here;
        // editing is handled in keyReleased.
        if (e.getKeyCode() == KeyEvent.VK_V && (e.getModifiers()&InputEvent.CTRL_MASK)!=0) {
        		String pasteData = cg.getClipboardData(this);
        		if (pasteData!=null) {
        			this.setClipboardPasteData(pasteData);
				}
        }else{
        	 if (e.getKeyCode() == KeyEvent.VK_C && (e.getModifiers()&InputEvent.CTRL_MASK)!=0) {
        		 try {
					String s = this.createCopyString();
					// A failure while building or handing over the copy string is swallowed.
					cg.setClipboardData(s, this);
				} catch (Exception e2) {
				}				
        	 }
        }
	}
	
	protected String createCopyString(){
		// Joins selected values with commas in selection order, stopping at the first "??" cell:
		// "0a", "ff", "??", "01" gives "0a,ff". No selection gives null.
		if (this.selectedCells!=null && this.selectedCells.size()>0) {
			StringBuffer sb = new StringBuffer();
			for (Cell cell : this.selectedCells) {
				String val = (String)this.tblByteMap.getValueAt(cell.rowIndex, cell.columnIndex);
				if (val==null) {
					return null;
				}else{
					if(val.equals("??")){
						String s = sb.toString();
						s = s.substring(0,s.length()-1);
						return s;
					}else{
						sb.append(val);
						sb.append(",");
					}
				}
			}
			String s = sb.toString();
			// Drops the trailing comma.
			s = s.substring(0,s.length()-1);
			return s;
		}else{
			return null;
		}
	}
	
	protected void setClipboardPasteData(String data){
		// Tokens go to selected cells one by one; extra tokens are dropped, and with fewer tokens
		// the remaining cells keep their values. Three selected cells and "01,02" set only the
		// first two.
		List<String> hexData = this.clipboardDataStringToHexList(data);
		if (this.selectedCells!=null) {
			int indx = 0;
			for (Cell cell : this.selectedCells) {
				String cellVal = (String)this.tblByteMap.getValueAt(cell.rowIndex, cell.columnIndex);
				if (cellVal!=null) {
					// Order-time mode stops the whole paste at the first cell not recorded as
					// editable; earlier cells keep what was pasted.
					if (isSAOT) {
						Boolean b = this.cellEditableIndicationMap.get(cell.rowIndex+"-"+cell.columnIndex);
						if (b==null) {
							return;
						}else{
							if (!b) {
								return;
							}else{
								if (indx < hexData.size()) {
									String hex = hexData.get(indx);
									this.tblByteMap.setValueAt(hex, cell.rowIndex, cell.columnIndex);
									// The text mirror follows the byte value, with "00" shown as
									// ".".
									char c = this.hex2char(hex);
									StringBuffer sb = new StringBuffer();
									sb.append(c);
									this.tblText.setValueAt(sb.toString(), cell.rowIndex, cell.columnIndex);
									indx++;
								}
							}
						}
					}else{
						// Runtime mode stops at the first "??" cell instead.
						if (cellVal.equals("??")) {
							return;
						}else{
							if (indx < hexData.size()) {
								String hex = hexData.get(indx);
								this.tblByteMap.setValueAt(hex, cell.rowIndex, cell.columnIndex);
								char c = this.hex2char(hex);
								StringBuffer sb = new StringBuffer();
								sb.append(c);
								this.tblText.setValueAt(sb.toString(), cell.rowIndex, cell.columnIndex);
								indx++;
							}
						}
					}
				}
			}
		}
	}
	
	protected List<String> clipboardDataStringToHexList(String data){
		List<String> lst = new ArrayList<String>();
		// Tokens are trimmed, so "0a, ff" yields "ff". The list ends before the first token that
		// is not two hex digits, so pasting stops there.
		StringTokenizer st = new StringTokenizer(data, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() != 2 || !isHexText(token)) {
				break;
			}
			lst.add(token);
		}
		return lst;
	}
	
	/**
	 * "00" shows as "."; other values become the char with that code, e.g. "41" gives 'A'. Text
	 * that is not hex throws NumberFormatException.
	 */
	protected char hex2char(String hex){
		if (hex.equals("00")) {
			return '.';
		}else{
			return (char) Integer.parseInt(hex, 16);
		}
	}
    /**
     * Commits the edited cell value and moves the selection to the next cell.
     */
    protected void moveCellPos(){
    	int row = this.tblByteMap.getSelectedRow();
		int col = this.tblByteMap.getSelectedColumn();
		lastVisitedCell.columnIndex=col;
		lastVisitedCell.rowIndex=row;
		// Reads the editor's uncommitted text, so this runs while the cell is still being edited.
		String val = (String)this.tblByteMap.getCellEditor(row,col).getCellEditorValue();
		logger.debug("inside moveCellPos"+col+row+ val);
        	if (val!=null){
			// A value containing "??" is a cell with no byte: editing stops and "??" is put back.
			if (val.contains("??")){
				logger.debug("val contains ??");
				this.tblByteMap.getCellEditor(row,col).stopCellEditing();
				this.tblByteMap.setValueAt("??", row, col);
				return;
			}
			// Only the first two characters are kept, committed and validated; non-hex input
			// leaves the cell empty. Valid input is mirrored as a character in the text table, and
			// the selection moves right, wrapping from column 15 to the next row, if there is one.
			if (val.length()>=2){
				this.tblByteMap.getCellEditor(row,col).stopCellEditing();
				val = val.substring(0,2);
				this.tblByteMap.setValueAt(val, row, col);
				logger.debug("val length>=2 --"+val+row+col+isHexText(val));
				if (!isHexText(val)){
					this.tblByteMap.setValueAt("", row, col);
					return;
				}
				char c = hex2char(val);
				logger.debug("c"+c);
				StringBuffer sb = new StringBuffer();
				sb.append(c);
				this.tblText.setValueAt(sb.toString(), row, col);
				logger.debug("sb"+sb+row+col);
				int currRow = row;
				int currCol = col;
				// The hard-coded 15 matches BYTES_IN_ROW.
				if (col==15){
					col=0;
					row++;
				}else{
					col++;
				}
				// the last cell of the last row has no next cell
				if (row >= this.tblByteMap.getRowCount()) return;
				this.tblByteMap.changeSelection(row, col, false, false);	
				this.tblByteMap.requestFocus();
				String nextVal = (String)this.tblByteMap.getValueAt(row, col);
				logger.debug("valval"+nextVal+row+col);
				// A "00" next cell is blanked so the next keystrokes start empty; a "??" next cell
				// sends the selection back to the cell just edited.
				if (nextVal.equals("00")) {
					this.tblByteMap.setValueAt("", row, col);
				}else{
					if (nextVal.contains("??")){
						this.tblByteMap.setValueAt("??", row, col);
						this.tblByteMap.changeSelection(currRow, currCol, false, false);
						this.tblByteMap.requestFocus();
					}
				}	
			}else{
				// Zero or one character: a non-hex character cancels the edit and restores
				// currentCellVal, while empty text or one hex digit stays open for more typing.
				if (!isHexText(val))	{
					logger.debug("!isHexText(val)--"+currentCellVal+row+col);
					this.tblByteMap.getCellEditor(row,col).stopCellEditing();
					this.tblByteMap.setValueAt(currentCellVal, row, col); 
				}
				}
        	}
    }
    
	@Override
	public void keyReleased(KeyEvent e) {
		// Restores "00" in blanked cells first, so a cell blanked but left without typing does not
		// stay empty.
		this.scanAndFillEmptyCells();
		int row = this.tblByteMap.getSelectedRow();
		int col = this.tblByteMap.getSelectedColumn();
		String key = row+"-"+col;
		// Editability comes from the renderer's map: a missing key closes the editor and shows
		// "??", false closes the editor, true continues below.
		Boolean isEditableCell = this.cellEditableIndicationMap.get(key);
		logger.debug("keyReleased()->"+isEditableCell);
		if (isEditableCell!=null) {
			if (isEditableCell) {
				logger.debug("e.getKeyCode()"+e.getKeyCode());
				// Navigation keys behave like a click on the newly selected cell.
				if ((e.getKeyCode()== KeyEvent.VK_TAB) ||(e.getKeyCode() == KeyEvent.VK_RIGHT)||(e.getKeyCode() == KeyEvent.VK_LEFT)||(e.getKeyCode() == KeyEvent.VK_DOWN)||(e.getKeyCode() == KeyEvent.VK_UP)||(e.getKeyCode() == KeyEvent.VK_ENTER)){
					String s = (String)this.tblByteMap.getValueAt(row, col);
					logger.debug("s"+s+"--row"+row+"--col"+col);
					this.currentCellVal=s;
					if (s.equals("00")) {
						this.tblByteMap.setValueAt("", row, col);
						this.selectedCells=null;
						SwingUtilities.updateComponentTreeUI(this.tblByteMap);
						logger.debug("s.equals(00)->"+this.tblByteMap);
						return;
					}else{
						if (s.equals("??")) {
							this.selectedCells=null;
							SwingUtilities.updateComponentTreeUI(this.tblByteMap);
							logger.debug("s.equals(??)->"+this.tblByteMap);
							return;
						}
					}
					logger.debug("calling now refreshlastvisited cell");
					this.refershLastVisitedCell();
				}else{
					// Shift alone, or a key while no editor is open, does nothing.
					if (e.getKeyCode() == KeyEvent.VK_SHIFT || !this.tblByteMap.isEditing()) {
						logger.debug("shift pressed.");
					}else{
						// Any other key released while a byte is edited goes through moveCellPos, which
						// commits and advances once two characters are typed.
						logger.debug("calling now moveCellPos cell");
						this.moveCellPos();
					} 	
				}
			}else{
				this.tblByteMap.getCellEditor(row,col).stopCellEditing();
			}				
		}else{			
			this.tblByteMap.getCellEditor(row,col).stopCellEditing();
			this.tblByteMap.setValueAt("??", row, col); 
		}	
	}
	
	/**
	 * Every character must be a hex digit in either case; the empty string passes, so callers
	 * check length where it matters.
	 */
	private  boolean isHexText(String txt){
		logger.debug("insied isHexText");
		txt = txt.toLowerCase();
		for (int i=0;i<txt.length();i++) {
			boolean isFound = false;
			char c = txt.charAt(i);
			for (int j=0;j<this.hexChars.length;j++) {
				if (this.hexChars[j]==c) {
					logger.debug("insied isHexText isFound"+isFound);
					isFound=true;
				}
			}
			if (!isFound) {
				logger.debug("insied isHexText return false");
				return false;
			}
		}
		logger.debug("insied isHexText return true");
		return true;
			
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}
	
	/**
	 * Compares the whole packed RGB value with half of 0xffffff, so red weighs most: "#808080"
	 * (8421504) gets black text, "#00ffff" (65535) white. Expects hex digits with an optional "#".
	 */
	protected Color getForeColor(String color){
		color = color.replaceAll("#", "");
		int clr = Integer.parseInt(color, 16);
		if (clr<MAX_COLOR/2) {
			return Color.WHITE;
		}else{
			return Color.BLACK;
		}
	}

	/**
	 * Returns the byte from the last segment covering the cell, or null; in order-time mode
	 * segments are sorted by id, so the highest id wins.
	 */
	protected MemoryByte getByteAtPosition(int row,int col){
		MemoryByte lastMatch = null;
		if (this.segments!=null) {
			for (Segment seg : this.segments) {
				MemoryByte mb = seg.getMemoryByteInPosition(row, col);
				if (mb != null){
					lastMatch= mb;
				}
			}
			return lastMatch;
		}
		return lastMatch;
	}


	/**
	 * The editor's caret listener; caret moves need no handling.
	 */
	@Override
	public void caretUpdate(CaretEvent e) {
		
	}
	
	/**
	 * Reads a fixed local file as UTF-8 and joins its lines without separators; errors are logged
	 * and whatever was read so far is returned.
	 */
	private String readXmlFile(){
		BufferedReader in = null;
		StringBuffer sb = new StringBuffer();
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream("c:/memory.xml"), Charset.forName("UTF-8")));			
			String line = null;
			while ((line = in.readLine()) != null) {
		      sb.append(line);	
			}
		}catch (RuntimeException e) {
			logger.debug(e.getMessage());
		}catch (Exception e) {
			logger.debug(e.getMessage());
		}finally{
			try {
				if (in!=null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
	
}
