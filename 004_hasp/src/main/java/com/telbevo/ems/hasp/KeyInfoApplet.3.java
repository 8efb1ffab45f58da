package com.telbevo.ems.hasp;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;

/**
 * Applet that shows key data in three tabs: a feature table with a details box, a static memory
 * dump, and a dynamic memory table. Colours and fonts come from a stylesheet manager when one
 * could be created.
 */
public class KeyInfoApplet extends Applet  implements ActionListener, MouseListener{

  protected Font buttonFont= new Font("sans-serif", Font.PLAIN, 12);  
  Localization localization=null;
  JTabbedPane tabbedPane = null;
  JPanel featurePanel=null;
  JPanel memoryPanel=null;
  JPanel dynamicMPanel=null;
  JTable tblFeatures=null;
  JTable dynamicMTable=null;
  JPanel topPanelFeatures = null;
  JPanel featureDataPanel= new JPanel();
  JLabel lblFeatureDetailsTitle= new JLabel();
  JLabel lblLicenseTypeCap= new JLabel();
  JLabel lblFtrNameCap= new JLabel();
  JLabel lblValueCap= new JLabel();
  JLabel lblLocalCap= new JLabel();
  JLabel lblNetworkCap= new JLabel();
  JLabel lblConcurrencyCountCap= new JLabel();
  JLabel lblConcurrencyValueCap= new JLabel();
  JLabel lblAllowDetachingCap= new JLabel();
  JLabel lblRemoteDesktopCap= new JLabel();
  JLabel lblVirtualMachineCap= new JLabel();
  JLabel lblLicenseTypeVal= new JLabel();
  JLabel lblFtrNameVal= new JLabel();
  JLabel lblValueVal= new JLabel();
  JLabel lblLocalVal= new JLabel();
  JLabel lblNetworkVal= new JLabel();
  JLabel lblConcurrencyCountVal= new JLabel();
  JLabel lblConcurrencyValueVal= new JLabel();
  JLabel lblAllowDetachingVal= new JLabel();
  JLabel lblRemoteDesktopVal= new JLabel();
  JLabel lblVirtualMachineVal= new JLabel();
  JLabel lblExtractingFeaturesData = new JLabel();
  JScrollPane memScrollPanel= null;
  JTextArea txtLineNumber= null;
  JTextArea txtHexa= null;
  JTextArea txtMemoryString= null;
  JPanel pnlMemoryTxtAreas=null;
  JPanel pnlMemoryContainer=null;
  JLabel lblStatusIcon= new JLabel();
  AppletLogger logger= null;
  
  AppletStyleSheetManager styleManager=null;
  
/**
 * Builds the three tabs (features, static memory, dynamic memory) and the status row. logger and
 * localization must already be set because both are dereferenced here. styleManager may be null,
 * and every styled colour then falls back to RGB 238,238,238.
 */
protected void setTabbedPane(){
    logger.debug("setTabbedPane");
    featurePanel = new JPanel();
    memoryPanel = new JPanel();
    dynamicMPanel= new JPanel();
    // A style lookup happens only when a manager exists. Otherwise the panels use the fixed light
    // grey.
    if(styleManager!=null){
      featurePanel.setBackground(styleManager.getBackgroundColor("panel", "featurePanel"));
      memoryPanel.setBackground(styleManager.getBackgroundColor("panel", "memoryPanel"));
      dynamicMPanel.setBackground(styleManager.getBackgroundColor("panel", "dynamicMPanel"));
    }else{
      featurePanel.setBackground(new Color(238,238,238));
      memoryPanel.setBackground(new Color(238,238,238));
      dynamicMPanel.setBackground(new Color(238,238,238));
    }
    
   
    setComboMemory();
    pnlMemoryTxtAreas = new JPanel();
    pnlMemoryTxtAreas.setVisible(true);
    txtLineNumber = new JTextArea(10,10);

    txtLineNumber.setBackground(Color.WHITE);
    // One bold 15 pt font, based on the line-number area's default font name, is shared by all
    // three memory areas. Each area then has the same line height, so a line number, its hex text
    // and its string text stay on the same row.
    Font f= new Font(txtLineNumber.getFont().getFontName(), Font.BOLD, 15);
    txtLineNumber.setFont(f);
    txtLineNumber.setForeground(Color.GRAY);
    
    txtLineNumber.setEditable(false);
    txtHexa = new JTextArea(10, 50);
    txtHexa.setBackground(Color.WHITE);
    txtHexa.setFont(f);
    txtHexa.setForeground(Color.BLACK);
    txtHexa.setEditable(false);
    txtMemoryString = new JTextArea(10,20);

    txtMemoryString.setBackground(Color.WHITE);
    txtMemoryString.setFont(f);
    txtMemoryString.setForeground(Color.BLACK);
    txtMemoryString.setEditable(false);
    
    pnlMemoryTxtAreas.add(txtLineNumber);
    pnlMemoryTxtAreas.add(txtHexa);
    pnlMemoryTxtAreas.add(txtMemoryString);
   
    pnlMemoryTxtAreas.setBackground(Color.WHITE);
    // Horizontal scrolling is never offered. A wide row is clipped, while a tall dump scrolls
    // vertically.
    memScrollPanel = new JScrollPane(pnlMemoryTxtAreas, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    
    memScrollPanel.setLayout(new ScrollPaneLayout());
    pnlMemoryContainer= new JPanel();
    pnlMemoryContainer.setBounds(10, 40, 750, 250);
    pnlMemoryContainer.setVisible(true);
    pnlMemoryContainer.setLayout(new BorderLayout());
    pnlMemoryContainer.add(memScrollPanel);
    memoryPanel.add(pnlMemoryContainer);
    topPanelFeatures = new JPanel();
   
   
    tabbedPane = new JTabbedPane();
    if(styleManager!=null){
      tabbedPane.setBackground(styleManager.getBackgroundColor("tab", "tabbedPane"));
    }else{
      tabbedPane.setBackground(new Color(238,238,238));
    }
    
    // feature panel which shows feature details along with selected feature
    featurePanel.setVisible(true);
    featurePanel.setBounds(20,230,300,350);
    // With no layout manager, each label stays where its bounds put it. Captions sit at x=10 with
    // width 140, and values sit at x=185. Rows step down 25 px from y=30 (30, 55, 80 … 255).
    featureDataPanel.setLayout(null);
    featureDataPanel.setBounds(420,30,340,260);
    featureDataPanel.setBackground(Color.WHITE);
   
    featureDataPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    // creating dynamic memory panel
    dynamicMPanel.setVisible(true);
    dynamicMPanel.setBounds(20,230,300,350);
    dynamicMPanel.setLayout(null);
    dynamicMPanel.setBounds(420,30,340,260);
    dynamicMPanel.setBackground(Color.WHITE);
    dynamicMPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    
    
    Font fnt= new Font("Dialog", Font.PLAIN, 11);
    Font fnt2= new Font("Dialog", Font.BOLD, 12);
    
    // feature panel details
    lblFeatureDetailsTitle.setText(localization.capFeatureProperties);
    setComponentWidthX(lblFeatureDetailsTitle, "label","lblFeatureDetailsTitle", 110,8,170,20);
    lblFeatureDetailsTitle.setFont(fnt2);
    lblFtrNameCap.setFont(fnt);
    lblFtrNameCap.setText(localization.capFeatureName+":");
    setComponentWidthX(lblFtrNameCap, "label","lblFtrNameCap", 10, 30, 140, 20);
    lblFtrNameCap.setHorizontalAlignment(SwingConstants.LEFT);
    featureDataPanel.add(lblFtrNameCap);
    setComponentWidthX(lblFtrNameVal, "label","lblFtrNameVal", 185,30,130,20);
    featureDataPanel.add(lblFtrNameVal);
    lblFtrNameVal.setForeground(Color.GRAY);
     lblLicenseTypeCap.setFont(fnt);
    lblLicenseTypeCap.setText(localization.capLicenseType);
     setComponentWidthX(lblLicenseTypeCap, "label","lblLicenseTypeCap", 10,55, 140, 20);
    lblLicenseTypeCap.setHorizontalAlignment(SwingConstants.LEFT);
    featureDataPanel.add( lblLicenseTypeCap);
    setComponentWidthX( lblLicenseTypeVal, "label","lblLicenseTypeVal", 185,55,130,20);
    featureDataPanel.add(lblLicenseTypeVal);
    lblLicenseTypeVal.setForeground(Color.GRAY);
    
    lblValueCap.setFont(fnt);
    lblValueCap.setText(localization.capValue);
    lblValueCap.setHorizontalAlignment(SwingConstants.LEFT);
    setComponentWidthX( lblValueCap, "label","lblValueCap", 10,80, 140, 20);
    featureDataPanel.add( lblValueCap);
    setComponentWidthX( lblValueVal, "label","lblValueVal", 185, 80,130,20);
    featureDataPanel.add(  lblValueVal );
    lblValueVal.setForeground(Color.GRAY);
    
    lblLocalCap.setFont(fnt);
    lblLocalCap.setText(localization.capLocal);
    lblLocalCap.setHorizontalAlignment(SwingConstants.LEFT);
    setComponentWidthX(lblLocalCap, "label", "lblLocalCap", 10,105,140,20);
    featureDataPanel.add(lblLocalCap);
    setComponentWidthX(lblLocalVal, "label", "lblLocalVal",185,105,130, 20);
    featureDataPanel.add(lblLocalVal);
    
    
    lblNetworkCap.setFont(fnt);
    lblNetworkCap.setText(localization.capNetwork);
    setComponentWidthX(lblNetworkCap, "label", "lblNetworkCap", 10,130,140, 20);
    lblNetworkCap.setHorizontalAlignment(SwingConstants.LEFT);
    featureDataPanel.add( lblNetworkCap);
    setComponentWidthX(lblNetworkVal, "label","lblNetworkVal",185,130,130,20);
    featureDataPanel.add( lblNetworkVal);
    
    lblConcurrencyCountCap.setFont(fnt);
    lblConcurrencyCountCap.setText(localization.capConcurrencyType);
    setComponentWidthX(lblConcurrencyCountCap, "label","lblConcurrencyCountCap", 10,155,140,20);
    featureDataPanel.add(lblConcurrencyCountCap);
    lblConcurrencyCountCap.setHorizontalAlignment(SwingConstants.LEFT);
    setComponentWidthX( lblConcurrencyCountVal, "label", "lblConcurrencyCountVal",185, 155, 130,20);
    featureDataPanel.add(  lblConcurrencyCountVal);
    lblConcurrencyCountVal.setForeground(Color.GRAY);
    
    lblConcurrencyValueCap.setFont(fnt);
    lblConcurrencyValueCap.setText(localization.capConcurrencyValue);
    setComponentWidthX(lblConcurrencyValueCap, "label","lblConcurrencyValueCap",10,180,140,20);
    lblConcurrencyValueCap.setHorizontalAlignment(SwingConstants.LEFT);
    featureDataPanel.add( lblConcurrencyValueCap);
    setComponentWidthX( lblConcurrencyValueVal, "label", "lblConcurrencyValueVal",185,180,130,20);
    featureDataPanel.add(  lblConcurrencyValueVal);
    lblConcurrencyValueVal.setForeground(Color.GRAY);
    
    lblAllowDetachingCap.setFont(fnt);
    lblAllowDetachingCap.setText(localization.capAllowDetaching);
    setComponentWidthX(lblAllowDetachingCap, "label","lblAllowDetachingCap",10, 205,140,20);
    lblAllowDetachingCap.setHorizontalAlignment(SwingConstants.LEFT);
    setComponentWidthX(lblAllowDetachingVal, "label", "lblAllowDetachingVal",185,205,130,20);
    
    
    lblRemoteDesktopCap.setFont(fnt);
    lblRemoteDesktopCap.setText(localization.capEnableRemoteDesktop);
    setComponentWidthX(lblRemoteDesktopCap, "label","lblRemoteDesktopCap",10,230,140,20);
    lblRemoteDesktopCap.setHorizontalAlignment(SwingConstants.LEFT);
    featureDataPanel.add(lblRemoteDesktopCap);
    setComponentWidthX(lblRemoteDesktopVal, "label","lblRemoteDesktopVal",185,230,140,20);
    featureDataPanel.add(lblRemoteDesktopVal);
    
    lblVirtualMachineCap.setFont(fnt);
    lblVirtualMachineCap.setText(localization.capEnableVirtualMachine);
    lblVirtualMachineCap.setHorizontalAlignment(SwingConstants.LEFT);
    setComponentWidthX(lblVirtualMachineCap, "label", "lblVirtualMachineCap",10,255, 140,20);
    setComponentWidthX(lblVirtualMachineVal,"label","lblVirtualMachineVal",185,255,140,20);
    
   
    
    // The title goes into featureDataPanel after the rows, at y=8 above the first row at y=30.
    featureDataPanel.add(lblFeatureDetailsTitle);
    featurePanel.add(  featureDataPanel);
    
    dynamicMTable= new JTable();
    tblFeatures= new JTable();
    
    // Only the header is styled. The table body is always white.
    if(styleManager!=null){
      tblFeatures.getTableHeader().setBackground(styleManager.getTableColumnHeaderBackgroundColor("table","tblFeatures"));
    }else{
      tblFeatures.getTableHeader().setBackground(new Color(238,238,238));
    }

    dynamicMTable.setBackground(Color.WHITE);
    dynamicMTable.setVisible(true);
    
    tblFeatures.setBackground(Color.WHITE);
    
    tabbedPane.setVisible(true);
    tabbedPane.setBounds(12,210,780,340);
    // The tab pane is added to the applet before its tabs are filled. The same three panels built
    // above become the tab contents.
    add(tabbedPane);  

    tabbedPane.addTab(localization.capFeatures, featurePanel);
    
    tabbedPane.addTab(localization.capStaticMemory, memoryPanel);
    tabbedPane.addTab(localization.capDynamicMemory, dynamicMPanel);
   
    initFeatureTable();
    initDynamicMemoryTable();
        
    // The icon spans x=20 to 35 (20 + 15), and the message starts at x=35, so the icon sits
    // directly left of the message on the same y=180 row. Both start hidden.
    setComponentWidthX(lblStatusIcon, "label", "lblStatusIcon", 20, 180, 15,20);
    lblStatusIcon.setVisible(false);
    add(lblStatusIcon);
    
    setComponentWidthX(lblExtractingFeaturesData, "label", "lblExtractingFeaturesData", 35,180,450,20);
    lblExtractingFeaturesData.setText(localization.msgGettingKeyData);
    lblExtractingFeaturesData.setVisible(false);
    add(lblExtractingFeaturesData);
  }
  
  /**
   * Requires styleManager to be set, so call this only after initStyle. When the stylesheet gives
   * no font, buttonFont keeps its 12 pt plain sans-serif default.
   */
  protected void setButtonFont(){
    Font styleFont= styleManager.getFont("button", "bogusXXX");
    if(styleFont!=null){
      buttonFont= styleFont;
    }else{
      logger.debug("setButtonFont() -> got a null font from style manager");
    }
  }
  
  /**
   * Any exception while building the stylesheet manager falls back to the no-argument manager, so
   * styleManager is never null after this method. setButtonFont runs after that and dereferences
   * it.
   */
  protected void initStyle(String localeCode){
    
    try{
      styleManager= new AppletStyleSheetManager(createBaseUrl(),"checkin", localeCode);
      logger.debug("AppletStyleSheetManager initialized successfuly");
    }catch(Exception e){
      logger.error("error creating style sheet manager (creating bogus AppletStyleSheetManager)", e);
      styleManager= new AppletStyleSheetManager();
    }
    setButtonFont();
  }
  
  /**
   * Requires a non-null styleManager. With no stylesheet colour for buttonId, the button keeps
   * RoundCornerButton's own default colour.
   */
  protected RoundCornerButton createRoundCornerButton(String buttonId){
    Color clr= styleManager.getBackgroundColor("button", buttonId);
    if(clr==null){
      return new RoundCornerButton();
    }else{
      return new RoundCornerButton(clr);
    }
  }
  
  /**
   * Requires a non-null styleManager. A null stylesheet colour means the caller's defaultColor is
   * used.
   */
  protected void setComponentForeground(Component comp, String componentType, String compId, Color defaultColor){
    Color clr=styleManager.getForegroundColor(componentType,compId);
    if(clr==null){
      comp.setForeground(defaultColor);
    }else{
      comp.setForeground(clr);
    }
  }
}
