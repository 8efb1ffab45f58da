package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

@SuppressWarnings("serial")
public class KeyInfoApplet extends Applet implements ActionListener, MouseListener {

    /** The clear time tamper JDialog */
    ClearTimeTamperJdialog clearTimeTamperJdialog = null;

    /** The calender j dialog. */
    JDialog calenderJdialog = null;

    /** The default theme. */
    MetalTheme defaultTheme = null;
 
    /** The list of vendor codes map */
    protected Map<String, String> vendorCodeMap = new HashMap<String, String>();

    /** The list of  Vendor Execution codes map */
    Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>();

    /** The localization properties file reference. */
    Localization localization = null;

    /** Checks Whether CheckinKey Applet is selected or Not */
    boolean isCheckinKeyApplet = false;

    /** The Haps Table */
    JTable tblKeys = null;

    /** The Refresh Button */
    RoundCornerButton btnRefresh = new RoundCornerButton();

    /** The Format Button */
    RoundCornerButton btnFormat = new RoundCornerButton();

    /** The clear time tamper Button */
    RoundCornerButton btnClearTimeTamper = new RoundCornerButton();

    /** The Checkin Button */
    RoundCornerButton btnCheckin = new RoundCornerButton();

    /** The view details Button */
    RoundCornerButton btnViewDetails = new RoundCornerButton();

    /** The blink Button */
    RoundCornerButton btnBlink = new RoundCornerButton();

    /* The theme variable */
    LookAndFeel lookandFeel = null;

    /** The Features Table */
    JTable tblFeatures = null;

    /** The status label */
    JLabel lblExtractingFeaturesData = new JLabel();

    /** The status label icon */
    JLabel lblStatusIcon = new JLabel();

    /** The Logger */
    AppletLogger logger = null;

    /** The Boolean value of Clear Time Tamper JDialog  if its loaded */
    boolean isClearTimeTamperLoaded = false;

    /* The class variable defining the Clear Time Tamper JDialog properties*/
    public class ClearTimeTamperJdialog extends JDialog {
        /**
         * dateTextField is read as MM/dd/yyyy. hhSpinner, mmSpinner and ssSpinner supply the time
         * of day for the manual choice.
         */
        private javax.swing.JComboBox newTimeComboBox;
        private javax.swing.JLabel dateLabel;
        private javax.swing.JLabel errorMessage;
        private javax.swing.JLabel ssLabel;
        private javax.swing.JSpinner ssSpinner;
        private javax.swing.JLabel hhLabel;
        private javax.swing.JSpinner hhSpinner;
        private javax.swing.JLabel mmLabel;
        private javax.swing.JSpinner mmSpinner;
        private javax.swing.JLabel newDateTimeLabel;
        private javax.swing.JTextField dateTextField;
        private javax.swing.JLabel serverTimeLabel;
        private javax.swing.JLabel timeLabel;

       /**
        * open Date Picker Screen.
        *
        * @param evt MouseEvent
        */
        private void dateTextFieldMouseClicked(java.awt.event.MouseEvent evt) {
            // Clears modality and the loaded flag before the calendar dialog opens.
            setModal(false);
            isClearTimeTamperLoaded = false;
            try {
                // The calendar uses Nimbus. Any failure to set it is only logged, and the calendar
                // opens with the current look and feel.
                UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            } catch (ClassNotFoundException e1) {
                logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme" + e1);
            } catch (InstantiationException e1) {
                logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme" + e1);
            } catch (IllegalAccessException e1) {
                logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme" + e1);
            } catch (UnsupportedLookAndFeelException e1) {
                logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme" + e1);
            } catch (Exception e1) {
                logger.debug("Exception in Clear time tamper(dateTextFieldMouseClicked) : Not able to set the look and feel of the dialog with EMS theme" + e1);
            }
            // The calendar is owned by this dialog's window and is document-modal, so it blocks
            // input to that window while it is open.
            calenderJdialog = new JDialog(SwingUtilities.windowForComponent(this), "", Dialog.ModalityType.DOCUMENT_MODAL);
            calenderJdialog.setResizable(false);
            calenderJdialog.setUndecorated(true);
            calenderJdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            calenderJdialog.setLocationRelativeTo(dateLabel);
            calenderJdialog.setBackground(new Color(230, 230, 230));
            calenderJdialog.setSize(new Dimension(290, 210));
            DatePickerAWT dp = new DatePickerAWT(dateTextField, calenderJdialog);
            dp.displayDate();
        }
    
        /** Method invoked when the user click on the OK button in Clear Time Tamper dialog screen
         *
         * @param evt ActionEvent
         */
        private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {
            isClearTimeTamperLoaded = false;
            logger.debug("okBtnactionPerformed() -> Clear time tamper ok button clicked");
            setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35, 190, 450, 20);
            tblFeatures.grabFocus();
            // Nothing happens unless a row is selected in the key table.
            int selectedRow = tblKeys.getSelectedRow();
            String vClock_timeTag = null;
            if (selectedRow >= 0) {
                // Column 1 of the key table holds the hasp id. It is trimmed before the list
                // lookup.
                String haspId = (String) tblKeys.getValueAt(selectedRow, 1);
                KeyInfoByC2vApplet2.HaspInfo info = getSelectedHaspFromList(haspId.trim());
                String c2v = null;
                try {
                    // If the hasp id is not in the loaded list, the C2V is read from the attached
                    // key in updateinfo format. Otherwise it is read from the file stored with the
                    // list entry.
                    if (info == null) {
                        haspId = getSelectedHaspIds();
                        int status = -999;
                        Hasp hasp = new Hasp(0);
                        String scope = "<haspscope>\n" + "<hasp id=\"" + haspId + "\" />\n" + "</haspscope>";
                        String bcode = (String) tblKeys.getValueAt(tblKeys.getSelectedRow(), 2);
                        if (bcode != null) {
                            bcode = bcode.trim();
                        }
                        // The vendor code is found from the table's column 2 value, trimmed. The
                        // execution code is then found from the vendor code. A miss at either step
                        // is only logged.
                        String vCode = (String) vendorCodeMap.get(bcode);
                        logger.debug("vCode" + (vCode == null ? " not found" : " found"));
                        String vendorExeCode = (String) vendorExecutionCodeMap.get(vCode);
                        logger.debug("vendorExeCode" + (vendorExeCode == null ? " not found" : " found"));
                        logger.debug("view<haspformat format=\"updateinfo\"/>");
                        c2v = hasp.getInfo(scope, "<haspformat format=\"updateinfo\"/>", vendorExeCode);
                        status = hasp.getLastError();
                        logger.debug("clear time tamper in checkin key() -> status after getting c2v=" + status);
                        // A non-zero Hasp status shows err50 with a red X in the status label.
                        if (status != 0) {
                            lblExtractingFeaturesData.setText(localization.err50);
                            lblExtractingFeaturesData.setVisible(true);
                            lblStatusIcon.setVisible(true);
                            lblStatusIcon.setText("X");
                            lblStatusIcon.setForeground(Color.RED);
                        }
                    } else {
                        c2v = readC2V(info.file);
                    }
                    logger.debug("c2v read");
                    String dateString = null;
                    boolean isValidInput = true;
                    String vClockTimeString = null;
                    String str = (String) newTimeComboBox.getSelectedItem();
                    // The branch is chosen by the combo item's text, compared without case.
                    // Renaming the "Server time" item moves every choice into the manual date
                    // branch.
                    if ("Server time".equalsIgnoreCase(str)) {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        // Builds a yyyy-MM-ddTHH:mm:ss string from the local clock. The date comes
                        // from date and the time from cal.
                        vClockTimeString = dateFormat.format(date) + 'T' + sdf.format(cal.getTime());
                        logger.debug("vClockTimeString" + vClockTimeString);
                        vClock_timeTag = "<vclock_time>" + vClockTimeString + "</vclock_time>";
                    } else {
                        dateString = dateTextField.getText();
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        String currentDateStr = sdf.format(new Date());
                        Date currentDate = null;
                        Date inputDate = null;
                        try {
                            currentDate = sdf.parse(currentDateStr);
                            // Parsing is skipped for an empty field. inputDate then stays null and
                            // the empty check below handles it.
                            if (!"".equalsIgnoreCase(dateString)) {
                                inputDate = sdf.parse(dateString);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // An empty field is checked before the past-date test, so it shows
                        // msgValidDateError rather than msgPastDateNotAllowedError.
                        if ("".equalsIgnoreCase(dateString)) {
                            isValidInput = false;
                            errorMessage.setVisible(true);
                            errorMessage.setHorizontalAlignment(JLabel.CENTER);
                            errorMessage.setForeground(Color.red);
                            errorMessage.setText(localization.msgValidDateError);
                        } else if ((currentDate != null && inputDate != null && currentDate.compareTo(inputDate) > 0)) {
                            isValidInput = false;
                            errorMessage.setVisible(true);
                            errorMessage.setHorizontalAlignment(JLabel.CENTER);
                            errorMessage.setForeground(Color.red);
                            errorMessage.setText(localization.msgPastDateNotAllowedError);
                        } else {
                            // These casts assume the spinners use an Integer number model.
                            int hhSpinnerValue = (int) hhSpinner.getValue();
                            int mmSpinnerValue = (int) mmSpinner.getValue();
                            int ssSpinnerValue = (int) ssSpinner.getValue();
                            String hhSpinnerValueStr = Integer.toString(hhSpinnerValue);
                            String mmSpinnerValueStr = Integer.toString(mmSpinnerValue);
                            String ssSpinnerValueStr = Integer.toString(ssSpinnerValue);
                            // Each spinner value is padded to two digits to match HH:mm:ss. For
                            // example, 7, 5 and 30 become "07:05:30". Values of 10 and above are
                            // left as they are.
                            if (hhSpinnerValue < 10) {
                                hhSpinnerValueStr = "0" + Integer.toString(hhSpinnerValue);
                            }
                            if (mmSpinnerValue < 10) {
                                mmSpinnerValueStr = "0" + Integer.toString(mmSpinnerValue);
                            }
                            if (ssSpinnerValue < 10) {
                                ssSpinnerValueStr = "0" + Integer.toString(ssSpinnerValue);
                            }
                            String timeString = hhSpinnerValueStr + ":" + mmSpinnerValueStr + ":" + ssSpinnerValueStr;
                            logger.debug("dateString" + dateString);
                            logger.debug("timeString" + timeString);
                            String[] dateStringSplit = dateString.split("/");
                            // dateTextField must hold MM/dd/yyyy. Its parts are reordered to
                            // year-month-day, so month 3, day 7 and year Y give "Y-03-07T"
                            // followed by timeString.
                            vClockTimeString = dateStringSplit[2] + "-" + dateStringSplit[0] + "-" + dateStringSplit[1] + 'T' + timeString;
                            vClock_timeTag = "<vclock_time>" + vClockTimeString + "</vclock_time>";
                        }
                    }

                    // On invalid input the dialog stays open and errorMessage tells the user why.
                    if (isValidInput) {
                        logger.debug("vClock_timeTag" + vClock_timeTag);
                        String vid = "";
                        logger.debug("actionPerformed() -> ClearTimeTamper before thread launched");
                        // Restores the Metal theme saved in defaultTheme before the key update
                        // runs.
                        if (defaultTheme != null) {
                            MetalLookAndFeel.setCurrentTheme(defaultTheme);
                        }
                        lblStatusIcon.setVisible(false);
                        // The wait cursor is reset once clearTimeTamper returns.
                        setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        clearTimeTamper(haspId, vid.trim(), vClock_timeTag, c2v);

                        // In the checkin applet the key table is reloaded. Format and clear time
                        // tamper are then disabled until a key is chosen again.
                        if (isCheckinKeyApplet) {
                            refreshKeyTable();
                            btnFormat.setEnabled(false);
                            btnFormat.setForeground(Color.gray);
                            btnClearTimeTamper.setEnabled(false);
                            btnClearTimeTamper.setForeground(Color.gray);
                        }
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        btnCheckin.setForeground(Color.WHITE);
                        btnCheckin.setEnabled(true);
                        btnRefresh.setForeground(Color.WHITE);
                        btnRefresh.setEnabled(true);
                        btnBlink.setForeground(Color.WHITE);
                        btnBlink.setEnabled(true);
                        btnViewDetails.setForeground(Color.WHITE);
                        btnViewDetails.setEnabled(true);
                        logger.debug("lookandFeel" + lookandFeel);
                        // Restores the look and feel saved by buildGUI. The parent frame's tree is
                        // then updated and packed so its components redraw with it.
                        UIManager.setLookAndFeel(lookandFeel);
                        Frame frame = findParentFrame();
                        SwingUtilities.updateComponentTreeUI(frame);
                        frame.pack();

                        logger.debug("default theme" + defaultTheme);
                        lblExtractingFeaturesData.setFont(new java.awt.Font("sans-serif", java.awt.Font.BOLD, 12));
                        // The dialog is disposed only after a valid input has been submitted.
                        clearTimeTamperJdialog.dispose();

                    }
                } catch (Exception ex) {
                    logger.error("actionPerformed() -> Exception", ex);
                }
            }
        }
    
        /** Method invoked when the user click on the New Time Combo Box action in Clear Time Tamper dialog screen
         *
         * @param evt ActionEvent
         */
        private void newTimeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {

        }

        /** Method invoked when the user select an option from New Time Combo Box in Clear Time Tamper dialog screen
         *
         * @param evt ItemEvent
         */
        private void newTimeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
            String str = (String) newTimeComboBox.getSelectedItem();
            if ("Server time".equalsIgnoreCase(str)) {
                // Server time needs no date or time fields, so the dialog shrinks to 200 pixels
                // high and shows only the server time label.
                clearTimeTamperJdialog.setSize(400, 200);
                dateLabel.setVisible(false);
                dateTextField.setVisible(false);
                timeLabel.setVisible(false);
                hhSpinner.setVisible(false);
                mmSpinner.setVisible(false);
                ssSpinner.setVisible(false);
                hhLabel.setVisible(false);
                mmLabel.setVisible(false);
                ssLabel.setVisible(false);
                serverTimeLabel.setVisible(true);
                newDateTimeLabel.setVisible(false);

            } else {
                // Manual entry shows the date field, the hh/mm/ss spinners and their labels, at
                // 380 pixels high.
                clearTimeTamperJdialog.setSize(400, 380);
                dateLabel.setVisible(true);
                dateTextField.setVisible(true);
                timeLabel.setVisible(true);
                hhSpinner.setVisible(true);
                mmSpinner.setVisible(true);
                ssSpinner.setVisible(true);
                hhLabel.setVisible(true);
                mmLabel.setVisible(true);
                ssLabel.setVisible(true);
                serverTimeLabel.setVisible(false);
                newDateTimeLabel.setVisible(true);
            }
        }
    }
    
    /*
     * Builds and shows the Clear Time Tamper dialog
     */
    public void buildGUI(LookAndFeel currentLookandFeel) {
        // Kept so that okBtnActionPerformed can put the caller's look and feel back.
        lookandFeel = currentLookandFeel;

        // The dialog is built and shown on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // These UIManager keys are global. The title and border colours apply to every
                // later decorated window, not just this dialog.
                Color titleBarColor = new ColorUIResource(185, 11, 103);
                UIManager.put("activeTitleBackground", titleBarColor);
                UIManager.put("activeTitleForeground", titleBarColor);
                UIManager.put("inactiveTitleBackground", titleBarColor);
                UIManager.put("inactiveTitleForeground", titleBarColor);
                UIManager.put("inactiveCaption", titleBarColor);
                UIManager.put("activeCaptionText", new ColorUIResource(Color.white));
                UIManager.put("inactiveCaptionText", new ColorUIResource(Color.white));
                UIManager.put("activeCaption", titleBarColor);
                UIManager.put("borderDarkShadow", titleBarColor);
                UIManager.put("borderShadow", titleBarColor);
                UIManager.put("borderHighlight", titleBarColor);
                UIManager.put("borderLight", titleBarColor);
                // Decorated dialogs let the Metal look and feel draw the title bar with the
                // colours above.
                JDialog.setDefaultLookAndFeelDecorated(true);
                mytheme newLookAndFeel = new mytheme();
                isClearTimeTamperLoaded = true;

                logger.debug("UIMANAGER.getLookAndFeel()-" + UIManager.getLookAndFeel());
                try {
                    // A failure here is only logged, and the dialog is built with the current look
                    // and feel.
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                } catch (ClassNotFoundException e1) {
                    logger.debug("Exception in Clear time tamper : Not able to set the look and feel of the dialog with EMS theme" + e1);
                } catch (InstantiationException e1) {
                    logger.debug("Exception in Clear time tamper : Not able to set the look and feel of the dialog with EMS theme" + e1);
                } catch (IllegalAccessException e1) {
                    logger.debug("Exception in Clear time tamper : Not able to set the look and feel of the dialog with EMS theme" + e1);
                } catch (UnsupportedLookAndFeelException e1) {
                    logger.debug("Exception in Clear time tamper : Not able to set the look and feel of the dialog with EMS theme" + e1);
                } catch (Exception e1) {
                    logger.debug("Exception in Clear time tamper : Not able to set the look and feel of the dialog with EMS theme" + e1);
                }
                logger.debug("defaultTheme" + defaultTheme);
                if (!isClearTimeTamperLoaded) {
                    MetalLookAndFeel.setCurrentTheme(newLookAndFeel);
                } else {
                    JDialog.setDefaultLookAndFeelDecorated(true);
                }
                // Requires at least one frame in the process. With none, frames[0] throws.
                Frame[] frames = Frame.getFrames();
                logger.debug("frames" + frames[0]);
                Frame f = (JFrame) SwingUtilities.getAncestorOfClass(Frame.class, frames[0]);
                clearTimeTamperJdialog = new ClearTimeTamperJdialog(f, true);
                clearTimeTamperJdialog.getRootPane().setBorder(BorderFactory.createLineBorder(new ColorUIResource(128, 128, 128)));
                clearTimeTamperJdialog.setLocationRelativeTo(f);
                clearTimeTamperJdialog.setModal(true);
                ClearTimeTamperJdialog.setDefaultLookAndFeelDecorated(true);     
                // The initial height matches the server time layout.
                // newTimeComboBoxItemStateChanged resizes the dialog when the choice changes.
                clearTimeTamperJdialog.setSize(400, 200);
                // Closing the window hides and disposes both this dialog and the calendar dialog.
                clearTimeTamperJdialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        clearTimeTamperJdialog.setEnabled(true);
                        clearTimeTamperJdialog.setVisible(false);
                        clearTimeTamperJdialog.dispose();
                        calenderJdialog.setVisible(false);
                        calenderJdialog.dispose();
                    }
                });
                // The dialog is modal, so this call returns only after the dialog is hidden.
                clearTimeTamperJdialog.setVisible(true);
            }
        });
    }
    
    /**
     * Hides and disposes the Clear Time Tamper and calendar dialogs.
	 *
	 */
	private void close() {
        // Hides and disposes both dialogs so that neither window outlives the applet's use of it.
        logger.debug("close called.");
        clearTimeTamperJdialog.setVisible(false);
        clearTimeTamperJdialog.dispose();
        calenderJdialog.setVisible(false);
        calenderJdialog.dispose();
        
    }
    
    /**
     * Called when the applet is stopped. Both dialog windows are released here as well.
     */
    public void stop() {
        super.stop();
        logger.debug("stop called.");
        clearTimeTamperJdialog.setVisible(false);
        clearTimeTamperJdialog.dispose();
        calenderJdialog.setVisible(false);
        calenderJdialog.dispose();
    }
    
    /**
     * Called before the applet is unloaded. Both dialogs are disposed here as well.
     */
    public void destroy() {
        super.destroy();
        logger.debug("destroy called.");
        clearTimeTamperJdialog.setVisible(false);
        clearTimeTamperJdialog.dispose();
        calenderJdialog.setVisible(false);
        calenderJdialog.dispose();
    }
}
