package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {

    public static final Color DARK_GREEN = new Color(25, 127, 25);
    protected Map<String, String> vendorCodeMap = new HashMap<String, String>();
    Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();
    Localization localization = null;
    JTable tblKeys = null;
    JLabel lblExtractingFeaturesData = new JLabel();
    JLabel lblStatusIcon = new JLabel();
    protected String jSessionId = null;
    protected RoundCornerButton lblRemovePending = null;
    protected RoundCornerButton lblShowPending = null;
    AppletLogger logger = null;

    /*
     * This method sends the force introduce to server and returns the response
     */
    protected String sendForceIntroduce(String c2v) {
        // Returns the reply body with its line breaks removed, because each line from readLine is
        // appended directly. Returns "-1" when the URL, connection, write or read fails. Callers
        // count only "0" (after trimming) as success, so "-1" and any other body are both treated
        // as failure.
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        // The base is joined to the page name with no separator added, so it must end with one.
        // For example, a base ending in "/ems/" gives ".../ems/forceIntroduce.html".
        String path = createBaseUrl();
        String urlPath = path + "forceIntroduce.html";
        try {
            logger.debug("sendForceIntroduce() -> sending force intoduce command to server...");
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The session is carried only by this hand-set cookie. While jSessionId is still null,
            // the header holds the text "JSESSIONID=null".
            conn.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
            out = conn.getOutputStream();
            // The c2v text goes into the body unchanged after the "c2v=" prefix, and the whole
            // body is sent as UTF-8 bytes.
            String outPutData = "c2v=" + c2v;
            out.write(outPutData.getBytes("UTF-8"));
            out.flush();
            // Opening the input stream is what waits for the reply. An HTTP error status throws
            // IOException here, and the method then returns "-1".
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String text = null;
            StringBuffer sb = new StringBuffer();
            while ((text = reader.readLine()) != null) {
                sb.append(text);
            }
            // The header is read only after the body. A value of "false" in any letter case shows
            // the timeout dialog and resets the cursor, but the body is still returned and judged
            // by the caller.
            String hf = conn.getHeaderField("sessionValid");
            if (hf != null && hf.toLowerCase().equals("false")) {
                JOptionPane.showMessageDialog(this, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                logger.debug("sendForceIntroduce() -> Error session timeout");
            }
            String res = sb.toString();
            logger.debug("sendForceIntroduce() -> force introduce sent");
            return res;
        } catch (MalformedURLException e) {
            logger.error("Error in sendForceIntroduce", e);
            return "-1";
        } catch (ProtocolException e) {
            logger.error("Error in sendForceIntroduce", e);
            return "-1";
        } catch (IOException e) {
            logger.error("Error in sendForceIntroduce", e);
            return "-1";
        } catch (RuntimeException e) {
            logger.error("Error in sendForceIntroduce", e);
            return "-1";
        } finally {
            // A failure while closing is ignored and does not change the value already returned.
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }

    protected void forceIntroduce() {
        // Column 0 holds the key id placed in the scope, and column 2 holds the code looked up in
        // vendorCodeMap.
        int selectedRowIndex = this.tblKeys.getSelectedRow();
        String haspId = (String) this.tblKeys.getValueAt(selectedRowIndex, 0);
        String bcode = (String) this.tblKeys.getValueAt(selectedRowIndex, 2);
        // This starting value is always replaced by getLastError before it is tested.
        int status = -999;
        Hasp hasppp = new Hasp(0L);
        // The scope limits getInfo to the single key whose id was selected.
        String scope = "<haspscope>\n"
                + "<hasp id=\"" + haspId + "\" />\n"
                + "</haspscope>";
        // The code is trimmed so that padding in the table cell does not miss the map key.
        if (bcode != null) {
            bcode = bcode.trim();
        }
        //get vendor code
        String vCode = vendorCodeMap.get(bcode);
        // The code maps to a vendor code, which maps to the execution code. If either lookup finds
        // nothing, null is passed on to getInfo.
        String vendorExeCode = vendorExecutionCodeMap.get(vCode);

        String c2v = hasppp.getInfo(scope, "<haspformat format=\"updateinfo\"/>", vendorExeCode);
        status = hasppp.getLastError();
        logger.debug("forceIntroduce() -> hasp status after getting c2v for hasp id=" + haspId + " = " + status);
        // Only status 0 leads to a server call. Any other status shows the error text without
        // contacting the server.
        if (status == 0) {
            try {
                String res = sendForceIntroduce(c2v);
                // The server reply must be exactly "0" after trimming. The "-1" from a failed send
                // also ends in the error branch.
                if (res != null && res.trim().equals("0")) {
                    this.lblExtractingFeaturesData.setText(localization.msgForceAllPendingSuccess);
                    this.lblExtractingFeaturesData.setVisible(true);
                    this.lblStatusIcon.setText("\u2713");
                    this.lblStatusIcon.setForeground(DARK_GREEN);
                    this.lblStatusIcon.setVisible(true);

                } else {
                    this.lblExtractingFeaturesData.setText(localization.errForceAllPending);
                    this.lblExtractingFeaturesData.setVisible(true);
                    this.lblStatusIcon.setText("X");
                    this.lblStatusIcon.setForeground(Color.red);
                    this.lblStatusIcon.setVisible(true);
                }
            } catch (Exception e) {
                this.lblExtractingFeaturesData.setText(localization.errForceAllPending);
                this.lblExtractingFeaturesData.setVisible(true);
                this.lblStatusIcon.setText("X");
                this.lblStatusIcon.setForeground(Color.red);
                this.lblStatusIcon.setVisible(true);
            }
        } else {
            this.lblExtractingFeaturesData.setText(localization.errForceAllPending);
            this.lblExtractingFeaturesData.setVisible(true);
            this.lblStatusIcon.setText("X");
            this.lblStatusIcon.setForeground(Color.red);
            this.lblStatusIcon.setVisible(true);
        }
    }


    /*
     * This method sends the c2v to server and returns the response
     */
    protected String sendRemoveAllToServer(String c2v) {
        // Same contract as sendForceIntroduce, posted to removeAllPending.html: the body without
        // line breaks on success, "-1" on failure.
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        String path = createBaseUrl();
        logger.debug("sendRemoveAllToServer() -> createBaseUrl() = " + path);
        String urlPath = path + "removeAllPending.html";
        try {
            logger.debug("sendRemoveAllToServer() -> sending remove all command to server...");
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
            out = conn.getOutputStream();
            String outPutData = "c2v=" + c2v;
            out.write(outPutData.getBytes("UTF-8"));
            out.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String text = null;
            StringBuffer sb = new StringBuffer();
            while ((text = reader.readLine()) != null) {
                sb.append(text);
            }
            // As in sendForceIntroduce, a "false" session header shows the dialog but the body is
            // still returned.
            String hf = conn.getHeaderField("sessionValid");
            if (hf != null && hf.toLowerCase().equals("false")) {
                JOptionPane.showMessageDialog(this, localization.msgSessionTimeout, localization.msgSessionTimeoutTitle, JOptionPane.ERROR_MESSAGE);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                logger.debug("sendRemoveAllToServer() -> session timeout");
            }
            String res = sb.toString();
            logger.debug("sendRemoveAllToServer() -> finished");
            return res;
        } catch (MalformedURLException e) {
            logger.error("Error in sendRemoveAllToServer", e);
            return "-1";
        } catch (ProtocolException e) {
            logger.error("Error in sendRemoveAllToServer", e);
            return "-1";
        } catch (IOException e) {
            logger.error("Error in sendRemoveAllToServer", e);
            return "-1";
        } catch (RuntimeException e) {
            logger.error("Error in sendRemoveAllToServer", e);
            return "-1";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }

    protected void removeAllPending() {
        logger.debug("removeAllPending() -> start...");
        int selectedRowIndex = this.tblKeys.getSelectedRow();
        String haspId = (String) this.tblKeys.getValueAt(selectedRowIndex, 0);
        // Same column layout as forceIntroduce: column 0 is the key id, column 2 is the code.
        String bc = (String) this.tblKeys.getValueAt(selectedRowIndex, 2);
        int status = -999;

        Hasp hasppp = new Hasp(0L);
        String scope = "<haspscope>\n"
                + "<hasp id=\"" + haspId + "\" />\n"
                + "</haspscope>";

        //get vendor code
        String vCode = vendorCodeMap.get(bc.trim());
        String vendorExeCode = vendorExecutionCodeMap.get(vCode);

        String c2v = hasppp.getInfo(scope, "<haspformat format=\"updateinfo\"/>", vendorExeCode);
        status = hasppp.getLastError();
        logger.debug("removeAllPending() -> status code for hasp id=" + haspId + " = " + status);
        // Only status 0 from getInfo leads to the remove-all request.
        if (status == 0) {
            try {
                String res = sendRemoveAllToServer(c2v);
                // Only "0" after trimming counts as success.
                if (res != null && res.trim().equals("0")) {
                    this.lblExtractingFeaturesData.setText(localization.msgRemoveAllPendingSuccess);
                    this.lblExtractingFeaturesData.setVisible(true);
                    this.lblStatusIcon.setText("\u2713");
                    this.lblStatusIcon.setForeground(DARK_GREEN);
                    this.lblStatusIcon.setVisible(true);
                    // Hide the pending labels
                    this.lblRemovePending.setVisible(false);
                    this.lblShowPending.setVisible(false);
                } else {
                    this.lblExtractingFeaturesData.setText(localization.errRemoveAllPending);
                    this.lblExtractingFeaturesData.setVisible(true);
                    this.lblStatusIcon.setText("X");
                    this.lblStatusIcon.setForeground(Color.red);
                    this.lblStatusIcon.setVisible(true);
                }

            } catch (Exception e) {
                logger.error("removeAllPending() -> Exception", e);
                this.lblExtractingFeaturesData.setText(localization.errRemoveAllPending);
                this.lblExtractingFeaturesData.setVisible(true);
                this.lblStatusIcon.setText("X");
                this.lblStatusIcon.setForeground(Color.red);
                this.lblStatusIcon.setVisible(true);
            }
        } else {
            this.lblExtractingFeaturesData.setText(localization.errRemoveAllPending);
            this.lblExtractingFeaturesData.setVisible(true);
            this.lblStatusIcon.setText("X");
            this.lblStatusIcon.setForeground(Color.red);
            this.lblStatusIcon.setVisible(true);
        }
    }

    /*
     * Dialog for clearing the time tamper.
     */
    public class ClearTimeTamperJdialog extends javax.swing.JDialog {


        /**
         * This is an inner class. initComponents reads the enclosing applet's localization and
         * calls its setComponentForeground, so it can only be built from an applet instance whose
         * localization is already set.
         */
        private ButtonGroup rdBtnGrp;
        /** The BackgroundPanel. */
        private javax.swing.JPanel backgroundPanel;
        /** The cancel application control. */
        private javax.swing.JButton cancelBtn;
        private javax.swing.JLabel dateLabel;
        /** The ok application control. */
        private javax.swing.JButton okBtn;
        /** Label to show the hour. */
        private javax.swing.JLabel hhLabel;
        /** Label to show the min. */
        private javax.swing.JLabel mmLabel;
        /** Label to show the sec. */
        private javax.swing.JLabel ssLabel;
        /** Field to enter the date. */
        private javax.swing.JTextField dateTextField;
        /** Label to show the error messages. */
        private javax.swing.JLabel errorMessage;
        private javax.swing.JLabel timeLabel;
        /** The hh control. */
        private javax.swing.JSpinner hhSpinner;
        /** The mm control. */
        private javax.swing.JSpinner mmSpinner;
        /** The ss control. */
        private javax.swing.JSpinner ssSpinner;
        private javax.swing.JLabel setNewTime;
        private javax.swing.JComboBox newTimeComboBox;
        private javax.swing.JLabel serverTimeLabel;
        private javax.swing.JLabel newDateTimeLabel;

        /**
         * Creates new form ClearTimeTamperJdialog
         * @param parent the parent frame.
         * @param modal determines whether this dialog is modal or not.
         */
        public ClearTimeTamperJdialog(final java.awt.Frame parent, final boolean modal) {

            // initComponents must run first. It creates the controls hidden below and calls pack,
            // which gives the size used for centring.
            super(parent, modal);
            initComponents();
            // The date, time and hint controls start hidden to match the combo box, which starts
            // on its first item, the server time choice.
            dateLabel.setVisible(false);
            dateTextField.setVisible(false);
            timeLabel.setVisible(false);

            hhSpinner.setVisible(false);
            mmSpinner.setVisible(false);
            ssSpinner.setVisible(false);
            hhLabel.setVisible(false);
            mmLabel.setVisible(false);
            ssLabel.setVisible(false);
            newDateTimeLabel.setVisible(false);

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            // Centres the dialog on the screen. For example, a 1920-wide screen and a 400-wide
            // dialog give x = 760. A dialog larger than the screen gets a negative coordinate.
            int x = (screenSize.width - this.getWidth()) / 2;
            int y = (screenSize.height - this.getHeight()) / 2;
            this.setLocation(x, y);
        }

        @SuppressWarnings("unchecked")
        private void initComponents() {

            rdBtnGrp = new ButtonGroup();
            backgroundPanel = new javax.swing.JPanel();
            setNewTime = new javax.swing.JLabel();
            dateLabel = new javax.swing.JLabel();
            timeLabel = new javax.swing.JLabel();
            dateTextField = new javax.swing.JTextField();
            okBtn = new RoundCornerButton();
            cancelBtn = new RoundCornerButton();
            // The white text colour is applied as soon as each button is created, before its text
            // is set further down.
            setComponentForeground(okBtn, "button", "okBtn", Color.WHITE);
            setComponentForeground(cancelBtn, "button", "cancelBtn", Color.WHITE);
            errorMessage = new javax.swing.JLabel();
            hhSpinner = new javax.swing.JSpinner();
            mmSpinner = new javax.swing.JSpinner();
            ssSpinner = new javax.swing.JSpinner();
            hhLabel = new javax.swing.JLabel();
            mmLabel = new javax.swing.JLabel();
            ssLabel = new javax.swing.JLabel();
            newTimeComboBox = new javax.swing.JComboBox<String>();
            serverTimeLabel = new javax.swing.JLabel();
            newDateTimeLabel = new javax.swing.JLabel();

            // Closing the window disposes the dialog, the same end state as pressing Cancel.
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setTitle(localization.msgClearTimeTamper + "                                                                                                               ");
            backgroundPanel.setBackground(new java.awt.Color(255, 255, 255));
            setNewTime.setText(localization.setNewTime + " :");
            dateLabel.setText(localization.msgdate + " :");
            timeLabel.setText(localization.msgtime + " :");
            dateTextField.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent evt) {
                    dateTextFieldMouseClicked(evt);
                }
            });
            okBtn.setText(localization.msgok);
            okBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    okBtnActionPerformed(evt);
                }
            });
            cancelBtn.setText(localization.msgcancel);
            cancelBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    cancelBtnActionPerformed(evt);
                }
            });
            // The hour spinner allows 0 to 23, and the minute and second spinners 0 to 59. All
            // start at 0 and step by 1.
            hhSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 23, 1));
            hhSpinner.setToolTipText("");
            mmSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 59, 1));
            ssSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 59, 1));
            hhLabel.setText("(HH):");
            mmLabel.setText("(MM):");
            ssLabel.setText("(SS)");
            // Item order is relied on: index 0 is the server time choice and index 1 is the date
            // and time choice. The constructor's hidden controls match index 0 being selected
            // first.
            newTimeComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{localization.serverTime, localization.msgDateAndTime}));
            newTimeComboBox.setName("");
            // Both an item listener and an action listener are registered, so one selection change
            // can reach both handlers.
            newTimeComboBox.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    newTimeComboBoxItemStateChanged(evt);
                }
            });
            newTimeComboBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    newTimeComboBoxActionPerformed(evt);
                }
            });

            // This text and the next label are fixed English strings and are not taken from
            // localization.
            serverTimeLabel.setText("Server time will be set in the V2C.");

            newDateTimeLabel.setText("Enter the date and time to be set in V2C.");

            javax.swing.GroupLayout backgroundPanelLayout = new javax.swing.GroupLayout(backgroundPanel);
            backgroundPanel.setLayout(backgroundPanelLayout);
            // Error message, combo box and inputs share one left-aligned column set 20 pixels in.
            // OK and Cancel are pushed to the right edge with a 31-pixel margin.
            backgroundPanelLayout.setHorizontalGroup(
                    backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGap(20, 20, 20)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(errorMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 286, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(setNewTime)
                    .addComponent(dateLabel, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(timeLabel, javax.swing.GroupLayout.Alignment.TRAILING))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(newDateTimeLabel)
                    .addComponent(newTimeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(serverTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 193, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(hhSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(hhLabel)))
                    .addGap(18, 18, 18)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mmSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(mmLabel)))
                    .addGap(18, 18, 18)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(ssLabel))
                    .addComponent(ssSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                    .addContainerGap(78, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, backgroundPanelLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(okBtn)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(cancelBtn)
                    .addGap(31, 31, 31)));
            // The vertical order runs: error line, combo box, hint, date, server time note,
            // spinners, their unit labels, then the buttons.
            backgroundPanelLayout.setVerticalGroup(
                    backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(backgroundPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(errorMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(newTimeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(setNewTime))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(newDateTimeLabel)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dateLabel)
                    .addComponent(dateTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(serverTimeLabel)
                    .addGap(21, 21, 21)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(timeLabel)
                    .addComponent(hhSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(mmSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ssSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ssLabel)
                    .addComponent(mmLabel)
                    .addComponent(hhLabel))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 51, Short.MAX_VALUE)
                    .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okBtn)
                    .addComponent(cancelBtn))
                    .addContainerGap(42, Short.MAX_VALUE)));



            // The background panel fills the whole content pane in both directions.
            javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(backgroundPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(0, 0, 0)));
            layout.setVerticalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(backgroundPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(0, 0, 0)));



            // pack sizes the dialog to the layout's preferred size, and the constructor's centring
            // depends on that size.
            pack();
        }

        /**
         * cancelBtnActionPerformed.
         *
         * @param evt the action event.
         */
        private void cancelBtnActionPerformed(final java.awt.event.ActionEvent evt) {
            // The dialog is hidden and then disposed, which releases its window resources.
            setVisible(false);
            dispose();
        }
    }
   
}
