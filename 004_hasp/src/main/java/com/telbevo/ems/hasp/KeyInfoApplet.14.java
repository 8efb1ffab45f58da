package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class KeyInfoApplet extends Applet implements ActionListener,
		MouseListener {

	public static final Color DARK_GREEN = new Color(25, 127, 25);

	protected JFileChooser fileChooserV2C = null;
	protected List<KeyInfoByC2vApplet2.HaspInfo> lstHaspInfo = new ArrayList<KeyInfoByC2vApplet2.HaspInfo>();

	/**
	 * Directories are accepted so the chooser can navigate into them. The extension match ignores
	 * case.
	 */
	static class V2CFilter extends FileFilter {

		// Accept all directories and all .v2c files.
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}

			String filename = file.getName();
			return filename.toLowerCase().endsWith(".v2c");

		}

		public String getDescription() {
			return "*.v2c";
		}
	}

	/**
	 * Reads the whole file as UTF-8. Every line ends with "\n" in the result, even the last, and
	 * an empty file gives "". Errors on close are ignored.
	 */
	public String readC2V(File f) throws Exception {

		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(new FileInputStream(f), "UTF-8"));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
			return sb.toString();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (java.io.IOException e) {
			}
		}
	}

	/**
	 * ".v2c" is always appended to the chosen path, so "key" becomes "key.v2c". Cancelling the
	 * dialog writes nothing.
	 */
	protected void saveV2C(String contents) {
		logger.debug("saveV2c");
		int returnVal = fileChooserV2C.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File fileS = fileChooserV2C.getSelectedFile();
			if (fileS != null) {
				File file = new File(fileS.getAbsolutePath() + ".v2c");
				logger.debug("saveV2C() -> saving v2c to "
						+ file.getAbsolutePath());
				saveFile(file, contents);
			}
		}
	}

	/**
	 * Overwrites the file. Any write or close failure is logged and shown in the status labels,
	 * not thrown.
	 */
	protected void saveFile(File file, String v2c) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(v2c.getBytes("UTF-8"));
			out.flush();
		} catch (Exception ex) {
			logger.error("saveFile() -> Exception ", ex);
			lblStatusIcon.setText("X");
			lblExtractingFeaturesData.setText(localization.errError);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error("saveFile() -> Exception ", e);
				lblExtractingFeaturesData.setText(localization.errError);
			}
		}
	}

	/**
	 * Nearly every theme color comes from titleBarColor or titleBarBorderColor, so changing those
	 * two fields recolors most of the UI.
	 */
	public static class mytheme extends DefaultMetalTheme {
		Color titleBarColor = new javax.swing.plaf.ColorUIResource(185, 11, 103);
		Color titleBarBorderColor = new javax.swing.plaf.ColorUIResource(169,
				169, 169);

		public javax.swing.plaf.ColorUIResource getWindowBackground() {
			return new javax.swing.plaf.ColorUIResource(Color.white);
		}

		protected javax.swing.plaf.ColorUIResource getPrimary1() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		protected javax.swing.plaf.ColorUIResource getPrimary2() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		protected javax.swing.plaf.ColorUIResource getPrimary3() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		protected javax.swing.plaf.ColorUIResource getSecondary1() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		protected javax.swing.plaf.ColorUIResource getSecondary2() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		protected javax.swing.plaf.ColorUIResource getSecondary3() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getPrimaryControlDarkShadow() {
			return new javax.swing.plaf.ColorUIResource(
					new javax.swing.plaf.ColorUIResource(165, 167, 173));
		}

		public javax.swing.plaf.ColorUIResource getPrimaryControlShadow() {
			return new javax.swing.plaf.ColorUIResource(titleBarBorderColor);
		}

		public javax.swing.plaf.ColorUIResource getBlack() {
			return new javax.swing.plaf.ColorUIResource(titleBarBorderColor);
		}

		public javax.swing.plaf.ColorUIResource getWindowTitleForeground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getWindowTitleInactiveForeground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getWindowTitleBackground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getWindowTitleInactiveBackground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getAcceleratorForeground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getAcceleratorSelectedForeground() {
			return new javax.swing.plaf.ColorUIResource(titleBarColor);
		}

		public javax.swing.plaf.ColorUIResource getControlDarkShadow() {
			return new javax.swing.plaf.ColorUIResource(titleBarBorderColor);
		}

		public javax.swing.plaf.ColorUIResource getControlShadow() {
			return new javax.swing.plaf.ColorUIResource(titleBarBorderColor);
		}

		public javax.swing.plaf.ColorUIResource getControlHighlight() {
			return new javax.swing.plaf.ColorUIResource(titleBarBorderColor);
		}

		public javax.swing.plaf.ColorUIResource getControlDisabled() {
			return new javax.swing.plaf.ColorUIResource(Color.WHITE);
		}

		public javax.swing.plaf.FontUIResource getWindowTitleFont() {
			javax.swing.plaf.FontUIResource uiRResource = new javax.swing.plaf.FontUIResource(
					new Font("sans-serif", Font.PLAIN, 14));
			return uiRResource;
		}

	}

	protected Map<String, String> vendorCodeMap = new HashMap<String, String>();
	Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();
	protected Map<String, String> licgenErrDescMap = new HashMap<String, String>();
	Hasp hasp = null;
	Localization localization = null;
	boolean isCheckinKeyApplet = false;

	LookAndFeel lookandFeel = null;

	JLabel lblExtractingFeaturesData = new JLabel();
	JLabel lblStatusIcon = new JLabel();
	protected RoundCornerButton lblRemovePending = null;
	protected RoundCornerButton lblShowPending = null;
	AppletLogger logger = null;

	protected void clearTimeTamper(String haspId, String batchCode,
			String vClockTimeTag, String c2v) {

		logger.debug("clearTimeTamper() -> start...");

		// Default shown in the final error text when no later step sets a status.
		int status = -999;

		lblExtractingFeaturesData.setVisible(true);
		lblStatusIcon.setVisible(true);
		lblStatusIcon.setForeground(Color.red);

		lblShowPending.setVisible(false);
		lblRemovePending.setVisible(false);
		lblStatusIcon.setVisible(false);

		try {

			if (c2v != null) {
				String v2c = getClearTimeTamperV2cFromServer(c2v, vClockTimeTag);

				if (v2c != null) {

					// A reply holding "<v2c>" is a license update. Otherwise "5030" anywhere in it
					// is read as "already formatted", and anything else is parsed as
					// "code@@@message".
					if (v2c.contains("<v2c>")) {

						lblExtractingFeaturesData.setVisible(true);
						lblStatusIcon.setVisible(true);

						lblExtractingFeaturesData
								.setText(localization.msgKeyClearTimeTamperSuccessfuly);

						lblStatusIcon.setText("\u2713");
						lblStatusIcon.setForeground(DARK_GREEN);

						logger.debug("hiding logger.debug(clearTimeTamperJdialog);");

						// The check-in applet applies the update to the attached key at once.
						// Otherwise the user is asked where to save it as a file.
						if (this.isCheckinKeyApplet) {
							Hasp h = new Hasp(Hasp.HASP_DEFAULT_FID);
							// Limits the getInfo call below to the single key with this haspId.
							String feature = "<haspscope>\n" + "<hasp id=\""
									+ haspId + "\" />\n" + "</haspscope>";

							// batchCode must be non-null here. Either lookup can yield null when
							// the batch or vendor code is not mapped.
							String vCode = vendorCodeMap.get(batchCode.trim());
							String vendorExeCode = vendorExecutionCodeMap
									.get(vCode);
							h.update(v2c);
							status = h.getLastError();

							if (status != Hasp.HASP_STATUS_OK) {
								status = -999;
								return;
							} else {
								status = 0;
							}
							lblExtractingFeaturesData
									.setText(localization.msgKeyClearTimeTamperAppliedSuccessfuly);
							setComponentWidthX(lblExtractingFeaturesData,
									"label", "lblExtractingFeaturesData", 35,
									177, 450, 20);

							lblStatusIcon.setText("\u2713");
							lblStatusIcon.setForeground(DARK_GREEN);

							clearFeatureTable();
							clearFeatureAttributes();
							logger.debug("KeyInfoApplet.cleartimetamper -> before checkin the c2v status="
									+ status);
							if (status != 0) {
								return;
							}

							logger.debug("KeyInfoApplet.cleartimetamper -> update c2v and license state in database");

							// Reads the key's state back after the update so it can be sent to the
							// server.
							c2v = hasp.getInfo(feature,
									"<haspformat format=\"updateinfo\"/>",
									vendorExeCode);

							status = hasp.getLastError();
							logger.debug("KeyInfoApplet.cleartimetamper-> for haspid="
									+ haspId
									+ " hasp status after getting c2v = "
									+ status);

							if (c2v != null && c2v.trim().length() > 0
									&& status == 0) {

								logger.debug("Inside of if block KeyInfoApplet.cleartimetamper() --> c2vObject found ");
								String infoXML = getInfoFromServer(c2v);
								// An "ERR_CODE:" reply is cleaned up for the log only, and the
								// update is still treated as applied.
								if (infoXML != null
										&& infoXML.trim().startsWith("ERR_CODE")) {
									String ercCode = infoXML.replaceAll(
											"ERR_CODE:", "");
									ercCode = ercCode.replaceAll("\n", " ");
									ercCode = ercCode.replaceAll("\r", " ");
									ercCode = chopErrMessagePrefixLable(ercCode);
									ercCode = chopErrMessageSuffixLable(ercCode);
									logger.debug("KeyInfoApplet.cleartimetamper->checkInc2v Error Generated  ->\t"
											+ ercCode);
								}
								logger.debug("KeyInfoApplet.cleartimetamper-> Successfully checkcked In c2v ");

							}

						} else {

							// Sets lookandFeel and refreshes the frame before the save dialog
							// opens, so the chooser is drawn with it.
							UIManager.setLookAndFeel(lookandFeel);
							Frame frame = findParentFrame();
							SwingUtilities.updateComponentTreeUI(frame);

							frame.pack();

							saveV2C(v2c);

						}
						return;
					} else if (v2c.contains("5030")) {
						lblExtractingFeaturesData.setVisible(true);
						lblExtractingFeaturesData
								.setText(localization.msgKeyAlreadyFormatted);
						return;
					}

					try {
						// StringTokenizer treats each '@' as a delimiter on its own, and runs of
						// them as one split, so "12@@@Bad key" gives "12" and then "Bad key".
						StringTokenizer st = new StringTokenizer(v2c.trim(),
								"@@@");
						if (st.hasMoreTokens()) {
							// get the error code
							String errCode = st.nextToken();
							// A non-numeric code throws into the empty catch below, and the method
							// falls through to the generic error label with status still -999.
							status = Integer.parseInt(errCode.trim());
						}
						if (st.hasMoreTokens()) {
							// get the error message
							String token = st.nextToken();
							token = chopErrMessagePrefixLable(token);
							token = chopErrMessageSuffixLable(token);
							licgenErrDescMap.put(status + "", token);

							lblExtractingFeaturesData.setVisible(true);
							lblExtractingFeaturesData.setText(token);
							lblStatusIcon.setVisible(true);
							lblStatusIcon.setText("X");
							lblStatusIcon.setForeground(Color.RED);
							return;
						}
					} catch (Exception e1) {

					}

				} else {
					status = -998;
				}
			}
		} catch (Exception e1) {
			logger.error("format() -> Exception", e1);
			lblStatusIcon.setText("X");
			lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey);
		}

		// Reached only when no branch returned: no c2v given (-999), a null server reply (-998),
		// an error reply without a message token, or an exception.
		lblStatusIcon.setText("X");
		lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey
				+ " (" + status + ")");

	}

	/**
	 * Returns the first entry whose haspId equals the argument, or null when none match. Entries
	 * must have a non-null haspId.
	 */
	protected KeyInfoByC2vApplet2.HaspInfo getSelectedHaspFromList(String haspId) {

		logger.debug("getSelectedHaspFromList() -> haspId = " + haspId);
		for (Iterator<?> iterator = lstHaspInfo.iterator(); iterator.hasNext();) {
			KeyInfoByC2vApplet2.HaspInfo hi = (KeyInfoByC2vApplet2.HaspInfo) iterator.next();
			if (hi.haspId.equals(haspId)) {
				return hi;
			}
		}
		return null;
	}

	/**
	 * Walks up the container chain. Returns null when the applet has no Frame ancestor.
	 */
	protected Frame findParentFrame() {
		Container p = this;
		while (p != null && !(p instanceof Frame)) {
			p = p.getParent();
		}
		return (Frame) p;
	}

}
