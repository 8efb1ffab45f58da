package com.telbevo.ems.hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Applet showing keys, their features and memory. Its own mouse listener acts on labels by
 * component name, and the inner threads run the slow key operations.
 */
public class KeyInfoApplet extends Applet implements ActionListener,
                MouseListener {

        @Override
        public void mouseClicked(MouseEvent arg0) {

        }

        @Override
        public void mouseEntered(MouseEvent arg0) {

        }

        @Override
        public void mouseExited(MouseEvent arg0) {

        }

        @Override
        public void mousePressed(MouseEvent arg0) {

        }

        @Override
        public void mouseReleased(MouseEvent arg0) {
                logger.debug("Mouse releases");
                try {
                        // The Nimbus look and feel is set on every release, before any dialog
                        // below is built. Any failure is only logged, and the dialog then opens
                        // with the current look and feel.
                        UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                } catch (ClassNotFoundException e1) {
                        logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme"
                                        + e1);
                } catch (InstantiationException e1) {
                        logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme"
                                        + e1);
                } catch (IllegalAccessException e1) {
                        logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme"
                                        + e1);
                } catch (UnsupportedLookAndFeelException e1) {
                        logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme"
                                        + e1);
                } catch (Exception e1) {
                        logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme"
                                        + e1);
                }
                Component c = (Component) arg0.getSource();
                if (c != null && c.isVisible()) {
                        // Dispatch is by component name, so a component with no name set would
                        // fail here. The names checked must match those given when the labels are
                        // created.
                        if (c.getName().equals("lblRemovePending")) {
                                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                removeAllPending();
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        } else if (c.getName().equals("lblShowPending")) {
                                Frame f = findParentFrame();
                                PendingDialog dialog = new PendingDialog(f, "View Pending", true,
                                                pendingOrderXml, btnGenerate, btnClose, createBaseUrl(),
                                                localization);
                                dialog.setjSessionId(jSessionId);
                                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                                // Centres a 400-wide box on the screen. On a 1920x1080 screen this
                                // gives x = 760 and y = 340. The height used is 347, but the
                                // vertical offset is computed from 400.
                                dialog.setBounds(dim.width / 2 - 400 / 2, dim.height / 2 - 400 / 2,
                                                400, 347);
                                dialog.setVisible(true);
                                dialog.setResizable(false);
                                dialog.getContentPane().setBackground(Color.white);
                        } else if (c.getName().equals("lblForceIntroduce")) {
                                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                lblForceIntroduce.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                // The synchronizing message stays in the label after
                                // forceIntroduce() returns. Only the button is hidden.
                                lblExtractingFeaturesData
                                                .setText(localization.msgSynchronizing);
                                forceIntroduce();
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                lblForceIntroduce.setCursor(new Cursor(Cursor.HAND_CURSOR));
                                lblForceIntroduce.setVisible(false);
                                tblKeys.grabFocus();
                        }
                }

                // Focus returns to the keys table after every release, whichever label was
                // clicked.
                tblKeys.grabFocus();
        }

        String vclockTime = null;

        public String vendorCode = null;
        public final static Color DARK_GREEN = new Color(25, 127, 25);
        boolean isCheckInBtnClicked = false;

        /**
         * Maps a trimmed batch code to a vendor id. Used together with vendorExecutionCodeMap in
         * KeyTableMouseListener.mouseReleasedAction.
         */
        protected Map<String, String> vendorCodeMap = new HashMap<String, String>();
        /**
         * Maps a vendor id to the vendor code passed to the key queries. A missing entry yields
         * null, which is passed on as is.
         */
        Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();
        Localization localization = null;

        /**
         * Holds the table displaying the keys.
         **/
        JTable tblKeys = null;

        RoundCornerButton btnRefresh = new RoundCornerButton();
        RoundCornerButton btnFormat = new RoundCornerButton();
        RoundCornerButton btnClearTimeTamper = new RoundCornerButton();
        RoundCornerButton btnCheckin = new RoundCornerButton();
        RoundCornerButton btnViewDetails = new RoundCornerButton();
        RoundCornerButton btnBlink = new RoundCornerButton();
        /**
         * Holds the table displaying the features.
         **/
        JTable tblFeatures = null;

        JLabel lblExtractingFeaturesData = new JLabel();

        /**
         * Holds the combo box of memory type.
         **/
        JComboBox cmbMemoryType = null;

        JLabel lblStatusIcon = new JLabel();

        protected String jSessionId = null;
        protected RoundCornerButton lblForceIntroduce = null;

        /**
         * Stores the content of the read only memory.
         **/
        protected byte[] readOnlyMemory = null;

        /**
         * Stores the content of the read write memory.
         **/
        protected byte[] readWriteMemory = null;

        protected String pendingOrderXml = null;

        protected RoundCornerButton btnGenerate = null;
        protected RoundCornerButton btnClose = null;

        AppletLogger logger = null;

        /**
         * Holds the data to be shown in the dynamic memory tab.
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

        /**
         * Listener for the keys table. A press clears the feature, attribute and memory views.
         * Loading is done by mouseReleasedAction, which callers invoke directly because
         * mouseReleased is empty.
         */
        class KeyTableMouseListener implements MouseListener {
                KeyInfoApplet applet = null;

                public KeyTableMouseListener(KeyInfoApplet _applet) {
                        applet = _applet;
                }

                public void mouseClicked(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                @Override
                public void mousePressed(MouseEvent e) {
                        // Pending messages and links are hidden before the views are cleared, so
                        // no stale pending state shows for the newly chosen key.
                        hidePendingMessagesAndLinks();
                        mousePressedAction(e);
                }

                public void mousePressedAction(MouseEvent e) {
                        logger.debug("mousePressedAction");
                        lblStatusIcon.setVisible(false);
                        clearFeatureTable();
                        clearFeatureAttributes();
                        clearMemoryTab();
                }

                public void mouseReleased(MouseEvent e) {

                }

                public void mouseReleasedAction(MouseEvent e, String vendorCode) {
                        mouseReleasedAction(e, vendorCode, false);
                }

                /**
                 * Two lookups turn a batch code into a vendor code: batch code (trimmed) to vendor
                 * id, then vendor id to vendor code. Only the first five characters of the vendor
                 * code are written to the log.
                 */
                public void mouseReleasedAction(MouseEvent e, String vendorCode,
                                boolean isViewOnly) {
                        String vCode = vendorCodeMap.get(vendorCode.trim());
                        String vendorExeCode = vendorExecutionCodeMap.get(vCode);
                        if (vendorExeCode == null) {
                                logger.debug("vc is null for vi:" + vCode);
                        } else {
                                logger.debug("vc  for vi:" + vCode + " = "
                                                + vendorExeCode.substring(0, 5));
                        }
                        handleMouseEvent(vendorExeCode, isViewOnly);
                }

                protected void handleMouseEvent(String vendorCode) {
                        handleMouseEvent(vendorCode, false);
                }

                /**
                 * Loads features, dynamic memory and both memory areas for the key in the selected
                 * row. With no row selected, only the cursor is reset.
                 */
                protected void handleMouseEvent(String vendorCode, boolean isViewDetails) {
                        applet.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        int selectedRowIndex = applet.tblKeys.getSelectedRow();
                        // Resets the memory view to index 0, which is read-write, so it matches
                        // the area displayed at the end of this method.
                        if (cmbMemoryType != null) {
                                cmbMemoryType.setSelectedIndex(0);
                        }
                        boolean showNoData = false;

                        if (selectedRowIndex >= 0) {
                                if (tblFeatures != null) {
                                        clearFeatureTable();
                                }

                                clearFeatureAttributes();
                                String keyId = (String) applet.tblKeys.getValueAt(
                                                selectedRowIndex, 0);
                                // An empty or null key id skips every query. The feature table and
                                // memory handling below still run.
                                if ((keyId == null) || (keyId.equals(""))) {
                                } else {
                                        // Builds a scope that names exactly one key. The key id is
                                        // put in place of the X_X_X placeholder.
                                        String scope = "<haspscope>\n<hasp id=\"X_X_X\" />\n</haspscope>".replaceAll(
                                                        "X_X_X", keyId);
                                        logger.debug("handleMouseEvent() -> getting feature keys info...");
                                        String info = getFeatureKeysInfo(scope, vendorCode);
                                        String infoDMC2V = getDynamicMemoryInfo(scope, vendorCode);
                                        String infoDMXML = null;
                                        String[] dataFromServer = null;
                                        // The dynamic memory C2V is sent to the server and the
                                        // reply is split. Any failure only leaves dataFromServer
                                        // null, so the dynamic memory table is then not refreshed.
                                        try {

                                                infoDMXML = getInfoFromServer(infoDMC2V);
                                                dataFromServer = splitCheckinResult(infoDMXML);
                                        } catch (Exception e) {
                                                logger.debug("getDynamicMemoryInfo called, recived exception"
                                                                + e);
                                        }
                                        logger.debug("infoDM" + infoDMXML);
                                        DynamicMemoryColumnData dataDM = null;
                                        if (dataFromServer != null) {
                                                dataDM = extractDataForDynamicMemoryTable(dataFromServer[0]);
                                        }

                                        FeatureColumnData data = null;
                                        data = exctractDataForFeatureTable(info);
                                        if (data != null) {
                                                refreshFeatureTable(data);
                                        }
                                        if (dataDM != null) {
                                                refreshDynamicMemoryTable(dataDM);
                                        }
                                        // "No features" means the data parsed but the feature id
                                        // list is null or empty. If data itself is null, the label
                                        // is left untouched.
                                        if ((data != null)
                                                        && ((data.getFeatureIDs() == null) || ((data
                                                                        .getFeatureIDs() != null) && (data
                                                                        .getFeatureIDs().length == 0)))) {
                                                if (!isViewDetails) {
                                                        // Outside view-details mode, an existing
                                                        // error-getting-key-info message is kept and the
                                                        // status icon shown. Any other existing text gets
                                                        // the no-features message appended after two spaces.
                                                        // An empty label gets the message alone.
                                                        if ((lblExtractingFeaturesData.getText() != null)
                                                                        && !lblExtractingFeaturesData.getText().equals(
                                                                                        "")) {
                                                                if (lblExtractingFeaturesData.getText().equals(
                                                                                localization.errErrorgettingkeyinfo)) {
                                                                        lblStatusIcon.setVisible(true);
                                                                        showNoData = true;
                                                                } else {
                                                                        lblExtractingFeaturesData
                                                                                        .setText(lblExtractingFeaturesData.getText()
                                                                                                        + "  "
                                                                                                        + localization.msgNoFeaturesOnKey);
                                                                        lblStatusIcon.setVisible(false);
                                                                        showNoData = true;
                                                                }
                                                        } else {
                                                                lblExtractingFeaturesData
                                                                                .setText(localization.msgNoFeaturesOnKey);
                                                                lblStatusIcon.setVisible(false);
                                                                showNoData = true;
                                                        }
                                                } else {
                                                        // In view-details mode the no-features message
                                                        // replaces the label text, unless the label already
                                                        // shows the error message.
                                                        if (lblExtractingFeaturesData.getText().equals(
                                                                        localization.errErrorgettingkeyinfo)) {
                                                                lblStatusIcon.setVisible(true);
                                                                showNoData = true;
                                                        } else {
                                                                lblExtractingFeaturesData
                                                                                .setText(localization.msgNoFeaturesOnKey);
                                                                lblStatusIcon.setVisible(false);
                                                                showNoData = true;
                                                        }
                                                }
                                        }

                                }
                                // Selects the first feature and replays a press and a release with
                                // a null event, so the attribute pane shows that feature without a
                                // user click.
                                if (tblFeatures.getRowCount() > 0) {
                                        ListSelectionModel selectionModel = tblFeatures
                                                        .getSelectionModel();
                                        selectionModel.setSelectionInterval(0, 0);
                                        FeatureTableMouseListener listener = new FeatureTableMouseListener();
                                        listener.mousePressed(null);
                                        listener.mouseReleased(null);
                                }

                                // Memory Table Handling
                                int selection = cmbMemoryType.getSelectedIndex();
                                // The row is read again after the slow queries above. If the
                                // selection is gone, memory is not read and the method returns
                                // here.
                                int selectedIndex = tblKeys.getSelectedRow();
                                if (selectedIndex < 0) {
                                        return;
                                }
                                String haspId = (String) tblKeys.getValueAt(selectedIndex, 0);
                                // Both areas are read every time, so ComboBoxItemListener can
                                // switch between them without reading the key again. Index 0 shows
                                // read-write and index 1 read-only.
                                readOnlyMemory = null;
                                readWriteMemory = null;
                                readOnlyMemory = readMemory(true, haspId);
                                readWriteMemory = readMemory(false, haspId);
                                if (selection == 0) {
                                        displyMemoryData(false, readWriteMemory);
                                } else if (selection == 1) {
                                        displyMemoryData(true, readOnlyMemory);
                                }
                        }
                        applet.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }

        }

        /**
         * Attributes of one feature. A null Boolean means the value was not set.
         */
        static class FeatureAttributes {
                String licenseType = null;
                String value = null;
                Boolean local = null;
                Boolean network = null;
                String concurrencyCount = null;
                String concurrencyValue = null;
                Boolean allowDetaching = null;
                Boolean remoteDesktop = null;
                Boolean vm = null;

        }

        /**
         * Switches the memory view using the arrays cached by handleMouseEvent. Nothing is shown
         * while no key row is selected.
         */
        class ComboBoxItemListener implements ItemListener {

                @Override
                public void itemStateChanged(ItemEvent e) {
                        int selection = cmbMemoryType.getSelectedIndex();
                        int selectedIndex = tblKeys.getSelectedRow();
                        if (selectedIndex < 0) {
                                return;
                        }
                        if (selection == 0) {
                                displyMemoryData(false, readWriteMemory);
                        } else if (selection == 1) {
                                displyMemoryData(true, readOnlyMemory);
                        }
                }

        }

        /**
         * Background thread that either loads key details (view details) or checks in and then
         * reloads. Whatever the outcome, it then re-enables the action buttons.
         */
        class InitialFeaturesSetter extends Thread {
                KeyInfoApplet applet = null;
                String haspId = null;
                String batchCodde = null;
                boolean viewDetails = false;
                boolean isFormatEnabled = true;
                /**
                 * Shadows the applet's vclockTime. Only the constructor taking a String time sets
                 * it, and the other constructors leave it null.
                 */
                String vclockTime = null;

                public InitialFeaturesSetter(KeyInfoApplet _applet, String _haspId,
                                String bcode, String vclockTime) {
                        batchCodde = bcode;
                        applet = _applet;
                        haspId = _haspId;
                        this.vclockTime = vclockTime;
                }

                public InitialFeaturesSetter(KeyInfoApplet _applet, String _haspId,
                                String bcode, boolean _viewDetails) {
                        batchCodde = bcode;
                        applet = _applet;
                        haspId = _haspId;
                        viewDetails = _viewDetails;

                }

                public InitialFeaturesSetter(KeyInfoApplet _applet, String _haspId,
                                String bcode, boolean _viewDetails, boolean _isFormatenabled) {
                        batchCodde = bcode;
                        applet = _applet;
                        haspId = _haspId;
                        viewDetails = _viewDetails;
                        isFormatEnabled = _isFormatenabled;
                }

                public void run() {
                        try {
                                applet.lblExtractingFeaturesData
                                                .setText(localization.msgGettingKeyData);
                                applet.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                lblForceIntroduce.setVisible(false);

                                // Fixed 500 ms pause after the getting-key-data message is shown
                                // and before any key work.
                                int delay = 500; // milliseconds
                                sleep(delay);
                                if (viewDetails) {
                                        // handle the view details case
                                        KeyTableMouseListener listener = new KeyTableMouseListener(
                                                        applet);
                                        listener.mousePressedAction(null);
                                        logger.debug("InitialFeaturesSetter.run() -> before calling mouseReleasedAction...");

                                        // Passes true so handleMouseEvent takes the view-details
                                        // branch for the no-features message.
                                        listener.mouseReleasedAction(null, batchCodde, true);
                                } else {

                                        // not the view details case: check in, then reload the key data
                                        logger.debug("InitialFeaturesSetter.run() -> getting resdy to checkin, hasp id ="
                                                        + haspId);
                                        boolean res = checkIn(haspId, batchCodde);
                                        // Key data is reloaded only when checkIn reports success.
                                        // On failure the views stay cleared.
                                        if (res) {
                                                KeyTableMouseListener listener = new KeyTableMouseListener(
                                                                applet);
                                                listener.mousePressedAction(null);
                                                listener.mouseReleasedAction(null, batchCodde);
                                        }

                                }

                        } catch (Exception e) {
                                logger.error("InitialFeaturesSetter.run() -> Exception", e);
                        } finally {
                                applet.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                        // Format is re-enabled only when the constructor allowed it. The other
                        // buttons are always re-enabled here, after an exception too.
                        if (isFormatEnabled) {
                                btnFormat.setEnabled(true);
                                btnFormat.setForeground(Color.WHITE);
                        }
                        btnCheckin.setEnabled(true);
                        btnCheckin.setForeground(Color.WHITE);
                        btnRefresh.setEnabled(true);
                        btnRefresh.setForeground(Color.WHITE);
                        btnViewDetails.setEnabled(true);
                        btnViewDetails.setForeground(Color.WHITE);
                        btnBlink.setForeground(Color.WHITE);
                        btnBlink.setEnabled(true);
                        // Clear time tamper is enabled only after a check-in click, and only when
                        // the vclock time differs from the not-enabled message, ignoring case and
                        // surrounding spaces.
                        if (isCheckInBtnClicked) {
                                if (localization.msgNotEnabled.trim().equalsIgnoreCase(
                                                vclockTime.trim())) {
                                        btnClearTimeTamper.setForeground(Color.GRAY);
                                        btnClearTimeTamper.setEnabled(false);
                                } else {
                                        setComponentForeground(btnClearTimeTamper, "button",
                                                        "btnClearTimeTamper", Color.WHITE);
                                        btnClearTimeTamper.setEnabled(true);
                                }
                        } else {
                                btnClearTimeTamper.setForeground(Color.GRAY);
                                btnClearTimeTamper.setEnabled(false);
                        }

                        // Removes the getting-key-data message and keeps any text added since,
                        // such as a check-in result.
                        if ((lblExtractingFeaturesData.getText() != null)
                                        && lblExtractingFeaturesData.getText().contains(
                                                        localization.msgGettingKeyData)) {
                                lblExtractingFeaturesData.setText(lblExtractingFeaturesData
                                                .getText().replace(localization.msgGettingKeyData, ""));
                        }
                        // A check-in success message anywhere in the label turns the status icon
                        // into a dark green check mark.
                        if ((lblExtractingFeaturesData.getText() != null)
                                        && lblExtractingFeaturesData.getText().contains(
                                                        localization.capCheckInSuccessful)) {
                                lblStatusIcon.setVisible(true);
                                lblStatusIcon.setText("\u2713");
                                lblStatusIcon.setForeground(DARK_GREEN);
                        }
                        lblExtractingFeaturesData.setVisible(true);

                }
        }

        class Formatter extends Thread {
                private String haspId = null;
                private String batchCodde = null;

                public Formatter(String haspId, String bCodde) {
                        batchCodde = bCodde;
                        this.haspId = haspId;
                }

                public void run() {
                        lblStatusIcon.setVisible(false);
                        try {
                                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                format(haspId, batchCodde);
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        } catch (Exception e) {
                                logger.error("Formatter.run() -> Exception ", e);
                        }
                        // The buttons are re-enabled even if format threw. btnFormat is not
                        // touched by this thread.
                        btnCheckin.setForeground(Color.WHITE);
                        btnCheckin.setEnabled(true);
                        btnRefresh.setForeground(Color.WHITE);
                        btnRefresh.setEnabled(true);

                        btnBlink.setForeground(Color.WHITE);
                        btnBlink.setEnabled(true);
                        btnViewDetails.setForeground(Color.WHITE);
                        btnViewDetails.setEnabled(true);
                }
        }

        /**
         * Runs clearClone for the key and batch code, then re-enables the buttons, btnFormat
         * included, whether or not clearClone succeeded.
         */
        class ClearClone extends Thread {
                private String haspId = null;
                private String batchCodde = null;

                public ClearClone(String haspId, String bCodde) {
                        batchCodde = bCodde;
                        this.haspId = haspId;
                }

                public void run() {
                        logger.debug("ClearClone Thread in execution");
                        lblStatusIcon.setVisible(false);
                        try {
                                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                KeyInfoByC2vApplet2 keyInfoByC2vApplet2 = new KeyInfoByC2vApplet2();
                                logger.debug(keyInfoByC2vApplet2.toString());
                                keyInfoByC2vApplet2.clearClone(haspId, batchCodde);
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        } catch (Exception e) {
                                logger.error("Formatter.run() -> Exception ", e);
                        }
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
                }
        }

}
