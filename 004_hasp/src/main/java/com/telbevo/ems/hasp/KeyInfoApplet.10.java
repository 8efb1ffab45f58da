package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import org.w3c.dom.Element;

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {
	
	/**
	 * Blinks the selected key's LED through the local service and disables the action buttons
	 * meanwhile. Any failure is swallowed, so the buttons are always restored afterwards.
	 */
	class BlinkerThread extends Thread {
	  
	    KeyInfoApplet applet = null;
		String haspId = null;
	    BlinkerThread(KeyInfoApplet app, String haspId) {
	      applet = app;
	      
	      this.haspId = haspId;
	    }
	    
	    public void run() {
	    	// Format and clear-time-tamper depend on the selected key, so their states are saved
	    	// here and restored after the blink. The other buttons are always re-enabled.
	    	boolean isFormatEnabled = applet.btnFormat.isEnabled(); 
	    	boolean isClearTimeTamperEnabled = applet.btnClearTimeTamper.isEnabled();
	    	applet.btnClearTimeTamper.setEnabled(false);
	    	applet.btnRefresh.setEnabled(false);
	    	applet.btnFormat.setEnabled(false);
	    	applet.btnCheckin.setEnabled(false);
	    	applet.btnViewDetails.setEnabled(false);
	    	applet.btnBlink.setEnabled(false);
	    	
	      try {
	    	  // With a null haspId the thread only waits 700 ms and then restores the buttons.
	    	  sleep(700);
	    	  if(haspId != null) {
	    		  sendBlinkCommand(true, haspId);
	    		  
	    		  // The LED stays on for 3000 ms, then a blink-off is sent for the same id.
	    		  sleep(3000);
	    		  sendBlinkCommand(false, haspId);
				} 
			} catch (Throwable e) { }
			
			applet.btnRefresh.setEnabled(true);
			logger.debug("isClearTimeTamperEnabled->" + isClearTimeTamperEnabled);
			if(isClearTimeTamperEnabled) {
				applet.btnClearTimeTamper.setEnabled(true);
				applet.btnClearTimeTamper.setForeground(Color.WHITE);
			}else {
				applet.btnClearTimeTamper.setEnabled(false);
				applet.btnClearTimeTamper.setForeground(Color.GRAY);
			}
			
			if(isFormatEnabled) {
				applet.btnFormat.setEnabled(true);
				setComponentForeground(applet.btnFormat, "button", "btnFormat", Color.WHITE);
			}else {
				applet.btnFormat.setEnabled(false);
				applet.btnFormat.setForeground(Color.GRAY);
			}
			
			applet.btnCheckin.setEnabled(true);
			applet.btnViewDetails.setEnabled(true);
			applet.btnBlink.setEnabled(true);
			
			applet.btnBlink.repaint();
	    }
	    
		protected void sendBlinkCommand(boolean blinkOn, String haspId) {
			// Local service on port 1947. The id goes in the query as blinkon= or blinkoff=.
			String url = "http://localhost:1947/_int_/action.html?";
			if(!blinkOn) {
				url += "blinkoff=" + haspId;
			}else {
				url += "blinkon=" + haspId;
			}
			URL _url = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				_url = new URL(url);
				conn = (HttpURLConnection) _url.openConnection();
				conn.setRequestProperty("Referer", "http://127.0.0.1:1947");
				in = conn.getInputStream();
				// At most 1000 bytes of the reply are read and then discarded. Only the request
				// matters, and errors are only logged.
				byte data[] = new byte[1000];
				in.read(data);
			} catch (RuntimeException e) {
				logger.debug(e.getMessage());
			} catch (Exception e) {
				logger.debug(e.getMessage());
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {}
			}
		}	    
	  } 

	  /**
	   * Parallel arrays of one length. Index i in every array describes the same key record.
	   */
	  static class ColumnData {

		private int numberOfRecs;
		
		public ColumnData(int numberOfRecs) {
			
			this.numberOfRecs = numberOfRecs;
			haspIds = new Object[numberOfRecs];
			models = new Object[numberOfRecs];
			batchs = new Object[numberOfRecs];
			keyImages = new Object[numberOfRecs];
			statuses = new Object[numberOfRecs];
			vclockTime = new Object[numberOfRecs];
		}

		private Object[] haspIds = null;

		private Object[] models = null;

		private Object[] batchs = null;

		private Object[] statuses = null;
		
		private Object[] keyImages = null;
		
		private Object[] vclockTime = null;

		
		/**
		 * @return the vclockTime
		 */
		public Object[] getVclockTime() {
			return vclockTime;
		}

		/**
		 * @param vclockTime the vclockTime to set
		 */
		public void setVclockTime(Object[] vclockTime) {
			this.vclockTime = vclockTime;
		}

		/**
		 * @return the keyImages
		 */
		public Object[] getKeyImages() {
			return keyImages;
		}

		/**
		 * @param keyImages the keyImages to set
		 */
		public void setKeyImages(Object[] keyImages) {
			this.keyImages = keyImages;
		}

		/**
		 * @return the numberOfRecs
		 */
		public int getNumberOfRecs() {
			return numberOfRecs;
		}

		/**
		 * @param numberOfRecs the numberOfRecs to set
		 */
		public void setNumberOfRecs(int numberOfRecs) {
			// Changes only the count. The arrays keep the size they were created with.
			this.numberOfRecs = numberOfRecs;
		}

		/**
		 * @return the haspIds
		 */
		public Object[] getHaspIds() {
			return haspIds;
		}

		/**
		 * @param haspIds the haspIds to set
		 */
		public void setHaspIds(Object[] haspIds) {
			this.haspIds = haspIds;
		}

		/**
		 * @return the models
		 */
		public Object[] getModels() {
			return models;
		}

		/**
		 * @param models the models to set
		 */
		public void setModels(Object[] models) {
			this.models = models;
		}

		/**
		 * @return the batchs
		 */
		public Object[] getBatchs() {
			return batchs;
		}

		/**
		 * @param batchs the batchs to set
		 */
		public void setBatchs(Object[] batchs) {
			this.batchs = batchs;
		}

	}	  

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
	 * Parallel arrays indexed by record, sized by the constructor argument.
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

		/**
		 * @return the fileIds
		 */
		public Object[] getFileIds() {
			return fileIds;
		}

		/**
		 * @param fileIds the fileIds to set
		 */
		public void setFileIds(Object[] fileIds) {
			this.fileIds = fileIds;
		}

		/**
		 * @return the memoryTypes
		 */
		public Object[] getMemoryTypes() {
			return memoryTypes;
		}

		/**
		 * @param memoryTypes the memoryTypes to set
		 */
		public void setMemoryTypes(Object[] memoryTypes) {
			this.memoryTypes = memoryTypes;
		}

		/**
		 * @return the contents
		 */
		public Object[] getContents() {
			return contents;
		}

		/**
		 * @param contents the contents to set
		 */
		public void setContents(Object[] contents) {
			this.contents = contents;
		}
		
		
	}

	/**
	 * Parallel arrays indexed by record. Index i in each array belongs to the same product
	 * feature.
	 */
	static class FeatureColumnData {
		
		public FeatureColumnData(int numberOfRecs) {
			
			productNames = new Object[numberOfRecs];
			productIDs  = new Object[numberOfRecs];
			use_vclock = new Object[numberOfRecs];
			physicalMachineCloneProtections = new Object[numberOfRecs];
			virtualMachineCloneProtections = new Object[numberOfRecs];
			featureNames = new Object[numberOfRecs];
			featureIDs = new Object[numberOfRecs];
		}
		
		Object[] productNames = null;

		Object[] productIDs = null;
		
		Object[] use_vclock = null;
		
		/**
		 * @return the use_vclock
		 */
		public Object[] getUse_vclock() {
			return use_vclock;
		}

		/**
		 * @param use_vclock the use_vclock to set
		 */
		public void setUse_vclock(Object[] use_vclock) {
			this.use_vclock = use_vclock;
		}

		Object[] featureNames = null;

		Object[] featureIDs = null;

		Object[] physicalMachineCloneProtections = null;
		
		Object[]  virtualMachineCloneProtections= null;

		/**
		 * @return the productNames
		 */
		public Object[] getProductNames() {
			return productNames;
		}

		/**
		 * @param productNames the productNames to set
		 */
		public void setProductNames(Object[] productNames) {
			this.productNames = productNames;
		}

		/**
		 * @return the productIDs
		 */
		public Object[] getProductIDs() {
			return productIDs;
		}

		/**
		 * @param productIDs the productIDs to set
		 */
		public void setProductIDs(Object[] productIDs) {
			this.productIDs = productIDs;
		}

		/**
		 * @return the featureNames
		 */
		public Object[] getFeatureNames() {
			return featureNames;
		}

		/**
		 * @param featureNames the featureNames to set
		 */
		public void setFeatureNames(Object[] featureNames) {
			this.featureNames = featureNames;
		}

		/**
		 * @return the featureIDs
		 */
		public Object[] getFeatureIDs() {
			return featureIDs;
		}

		/**
		 * @param featureIDs the featureIDs to set
		 */
		public void setFeatureIDs(Object[] featureIDs) {
			this.featureIDs = featureIDs;
		}

		/**
		 * @return the physicalMachineCloneProtections
		 */
		public Object[] getPhysicalMachineCloneProtections() {
			return physicalMachineCloneProtections;
		}

		/**
		 * @param physicalMachineCloneProtections the physicalMachineCloneProtections to set
		 */
		public void setPhysicalMachineCloneProtections(Object[] physicalMachineCloneProtections) {
			this.physicalMachineCloneProtections = physicalMachineCloneProtections;
		}

		/**
		 * @return the virtualMachineCloneProtections
		 */
		public Object[] getVirtualMachineCloneProtections() {
			return virtualMachineCloneProtections;
		}

		/**
		 * @param virtualMachineCloneProtections the virtualMachineCloneProtections to set
		 */
		public void setVirtualMachineCloneProtections(Object[] virtualMachineCloneProtections) {
			this.virtualMachineCloneProtections = virtualMachineCloneProtections;
		}
	}
	
	
	String vclockTime = null;

	protected Map<String, String> vendorCodeMap = new HashMap<String, String>();

	Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();

	JTable tblKeys = null;
	
	RoundCornerButton btnRefresh = new RoundCornerButton();
	RoundCornerButton btnFormat = new RoundCornerButton();
	RoundCornerButton btnClearTimeTamper = new RoundCornerButton();
	RoundCornerButton btnCheckin = new RoundCornerButton();
	RoundCornerButton btnViewDetails = new RoundCornerButton();
	RoundCornerButton btnBlink = new RoundCornerButton();
	
	JTable tblFeatures = null;
	
	JScrollPane memScrollPanel = null;
	
	JTextArea txtLineNumber = null;
	
	JTextArea txtHexa = null;
	
	JTextArea txtMemoryString = null;
	
	AppletLogger logger  =null;

	/**
	 * Returns counter_fix minus counter_var as a string, e.g. 10 and 3 give "7". A missing or
	 * non-integer attribute fails the parse and gives null.
	 */
	protected String calculateExecutionsLicenseType(Element license) {
		String strCounterFix = license.getAttribute("counter_fix");
		String strCounterVar = license.getAttribute("counter_var");
		
		if(strCounterVar == null || strCounterFix == null ) {
			return null;
		}
		
		try{
			int intCounterFix = Integer.parseInt(strCounterFix);
			int intCounterVar = Integer.parseInt(strCounterVar);
			
			return "" + (intCounterFix - intCounterVar);
		}catch(Exception e) {
			return null;
		}
	}

	/**
	 * reads memory after a login via xml-scope.
	 */
	protected byte[] readMemory(boolean isReadOnlyMemory, String haspId) {
		// Returns null when there is no id, the login fails, or the read fails or leaves a nonzero
		// status.
		if(haspId == null) {
			return null;
		}
		
		logger.debug("readMemory() -> reading memory for hasp id=" + haspId + " started...");
		String scope = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>    <hasp id=\"" + haspId + "\" />" +

		"</haspscope>";
	
		Hasp hasp = new Hasp(0L);
	
		// Requires a selected row in tblKeys. Column 2 is trimmed and looked up in vendorCodeMap,
		// and that result in vendorExecutionCodeMap.
		int selectedRowIndex = tblKeys.getSelectedRow();
		String bcode = (String)tblKeys.getValueAt(selectedRowIndex, 2);
	
		String vCode = null;
		if(bcode != null) {
			bcode = bcode.trim();
		}
		vCode = vendorCodeMap.get(bcode);
	
		String vendorExeCode = vendorExecutionCodeMap.get(vCode);
	
		// The login is still attempted without a code. The failure then shows in loginScope's
		// result.
		if(vendorExeCode == null) {
			logger.debug("readMemory() -> vc is null for vi = " + vCode);
		}
	
		boolean loginStatus = hasp.loginScope(scope,
				vendorExeCode);
	
		if (!loginStatus) {
			logger.debug("readMemory() Login Failed -> status = " + hasp.getLastError());
			return null;
		}
	
		logger.debug("readMemory() Login Success-> status after reading memory=" + hasp.getLastError());
	
		if(isReadOnlyMemory) {
			int offset = 0;
			// 65525 is the read-only memory file id
			byte[] data = new byte[hasp.getSize(65525L)];
			boolean retval = hasp.read(65525L, offset, data);
			int status = hasp.getLastError();
	
			if (!retval) {
				logger.debug("readMemory() -> read only memory return =" + retval);
				logger.debug("readMemory() -> status after reading read only memory=" + status);
	
				data = null;
			}
	
			// A nonzero last error discards the data even when read returned true.
			if (status != 0) {
				data = null;
			}
	
			return data;
		}else {
					int offset = 0;
					// 65524 is the read-write memory file id
					byte[] data = new byte[hasp.getSize(65524L)];
					boolean retval = hasp.read(65524L, offset, data);
					int status = hasp.getLastError();
	
			if (!retval) {
				logger.debug("readMemory() -> read write memory return =" + retval);
				logger.debug("readMemory() -> status after reading raed write memory=" + status);
	
				data = null;
			}
	
			if (status != 0) {
				data = null;
			}
			
			return data;
		}
	}

	protected void displyMemoryData(boolean isReadOnlyMemory,  byte[] memory) {

		// With null memory the three text areas keep their previous contents.
		if (memory != null) {
			String rows = createMemoryRowNumbers(memory.length);
			txtLineNumber.setText(rows);
			txtHexa.setText(createHexaDataString(memory));
			txtMemoryString.setText(createTextDataString(memory));

			txtLineNumber.repaint();
			txtHexa.repaint();
			txtMemoryString.repaint();
			// Scrolling back to the top runs on its own thread after a 200 ms delay, so it happens
			// after the new text is set.
			ScrollIniitiator si = new ScrollIniitiator();
			si.start();
		}

	}
	
	class ScrollIniitiator extends Thread {
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			try {
				sleep(200);
				memScrollPanel.getViewport().setViewPosition(new Point(1, 0));
				memScrollPanel.getVerticalScrollBar().setValue(0);
				memScrollPanel.repaint();
				
			}catch(Exception e) {
				logger.error("ScrollIniitiator.run() -> Exception ", e);
			}
		}
		
	}

	/**
	 * Builds the character column from the comma-separated hex tokens of convertBytes2HexString.
	 * Returns null if any step throws.
	 */
	private String createTextDataString(byte[] data) {
		try {
			ClipboardGrabber cg = new ClipboardGrabber();
			logger.debug("converting bytes to hex...");
			String s = cg.convertBytes2HexString(data);

			StringBuffer sb = new StringBuffer();
			StringTokenizer st = new StringTokenizer(s, ",");
			char c = 0;
			int counter = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				counter++;

				// Tokens are read as base 16, e.g. "41" gives 65, shown as 'A'.
				int val = Integer.valueOf(token, 16);

				// Values of zero or below are shown as '-'.
				if (val <= 0) {
					c = '-';
					if (counter % 16 == 0) {
						sb.append(c);
						sb.append('\n');
					} else {
						sb.append(c);
					}

					continue;
				}

				c = (char) val;

				// A newline follows every 16th character, so lines line up with the hex and offset
				// columns.
				if (counter % 16 == 0) {
					sb.append(c);
					sb.append('\n');
				} else {
					sb.append(c);
				}
			}
			
			String s2 = sb.toString();
	
			return s2;
		}catch(Exception e) {
			logger.error("error creating text memory", e);
		}
		
		return null;
	}

	protected List<String> splitMemString(String s) {

		List<String> lst = new ArrayList<String>();

		// A null input gives an empty list, not null.
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, ",");

			while (st.hasMoreTokens()) {
				lst.add(st.nextToken());
			}

			return lst;
		}

		return lst;
	}

	/**
	 * Formats the bytes as two-digit hex, 16 per line, separated by spaces.
	 */
	protected String createHexaDataString(byte[] data) {
		StringBuffer sb = new StringBuffer();

		ClipboardGrabber cg = new ClipboardGrabber();
		// data must hold at least two bytes, because this line reads data[0] and data[1].
		logger.debug("createHexaDataString() -> first few bytes= " + data[0] + "," + data[1]);
		
		String byteStr = cg.convertBytes2HexString(data);
		
		logger.debug("createHexaDataString() -> byte string of mem = " + byteStr);
		
		List<String> bytes = splitMemString(byteStr);

		for (int i = 1; i <= bytes.size(); i++) {

			String j = (String) bytes.get(i - 1);

			if (i % 16 == 0) {

				if (j.equals("0")) {
					sb.append("00\n");
					continue;
				}
				// Single-digit tokens are padded, e.g. "a" becomes "0a".
				if (j.length() == 1) {
					j = "0" + j;
				}
				sb.append(j + "\n");

			} else {
				if (j.equals("0")) {
					sb.append("00 ");
					continue;
				}
				if (j.length() == 1) {
					j = "0" + j;
				}
				sb.append(j + " ");
			}
		}

		return sb.toString();
	}

	/**
	 * Writes one offset label per full 16-byte row. A trailing partial row gets no label, e.g. 40
	 * bytes give "0x000" and "0x010" only.
	 */
	protected String createMemoryRowNumbers(int numberOfBytes) {
		int rows = numberOfBytes / 16;
	
		StringBuffer sb = new StringBuffer();
	
	
		for (int i = 0; i < rows; i++) {
			String s = Integer.toHexString(i * 16);
	
			// Offsets are padded to three hex digits. Offsets of 0x1000 and up match no case and
			// add no line.
			switch(s.length()) {
			case 1:
				sb.append("0x00" + s + "\n");
				break;
			case 2:
				sb.append("0x0" + s + "\n");
				break;	
			case 3:
				sb.append("0x" + s + "\n");
				break;
			}
		}
	
		return sb.toString();
	}

	/**
	 * Loads the attributes of the clicked feature for the selected key.
	 */
	class FeatureTableMouseListener implements MouseListener {

		public void mouseClicked(MouseEvent event) {
			// Click and release both call the handler, so one click can load the attributes twice.
			handleMouseEvent();
			
		}

		public void mouseEntered(MouseEvent event) {
			 

		}

		public void mouseExited(MouseEvent event) {
			 
			 
		}

		public void mousePressed(MouseEvent event) {
			 
		}

		public void mouseReleased(MouseEvent event) {
			handleMouseEvent();
		}

		protected void handleMouseEvent(){
			int selectedFTRowIndex = tblFeatures.getSelectedRow();
			int selectedKTRowIndex = tblKeys.getSelectedRow();
			// A feature row is assumed to imply a selected key row. Key column 0 gives the hasp
			// id, and feature columns 1 and 3 give the product and feature ids.
			if(selectedFTRowIndex >= 0){
				clearFeatureAttributes();
				
				String haspId = (String)tblKeys.getValueAt(selectedKTRowIndex, 0);
				String productId = (String)tblFeatures.getValueAt(selectedFTRowIndex, 1);
				String featureId = (String)tblFeatures.getValueAt(selectedFTRowIndex, 3);
				readAndSetFeatureAttributes(haspId , productId, featureId);
			}
		}
	}

}
