package com.telbevo.ems.hasp;

import Aladdin.Hasp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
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
import java.util.StringTokenizer;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Applet that shows the license status of HASP keys and exchanges key
 * information with the server.
 */

public class KeyInfoApplet extends Applet implements ActionListener, MouseListener{

    Boolean isSessionExist=false;              // Checks whether the session is available or not

    public final static Color DARK_GREEN=new Color(25,127,25);  // dark green color

    protected Map<String, String> vendorCodeMap = new HashMap<String, String>(); // Maps batch codes to vendor codes

    Map<String, String> vendorExecutionCodeMap = new HashMap<String, String>(); // Maps vendor codes to the codes passed to the Hasp API

    protected Map<String, String> licgenErrDescMap = new HashMap<String, String>(); // Contains the number of pairs of error code and error description

    Hasp hasp = null;         // object of <code>Hasp</code>

    Localization localization = null; // localized messages

    JLabel lblExtractingFeaturesData = new JLabel(); // status message label

    JLabel lblStatusIcon = new JLabel(); // status icon label

    AppletLogger logger = null;

    protected String jSessionId = null; // Session id of the logged in user

    protected RoundCornerButton lblRemovePending = null; // Remove Pending button

    protected RoundCornerButton lblShowPending = null; // Show Pending button

    protected RoundCornerButton lblForceIntroduce = null; // Force Introduce button

    protected String pendingOrderXml=null; // The xml returned from the server describing the key's pending orders

    /**
     * Reads the C2V of the given key, checks it in with the server and updates
     * the status display from the server's answer.
     * 
     * @param haspId the key id to check in
     * @param batchCodde the batch code used to look up the vendor code
     * @return true if pending orders or force introduce data were found, else false
     */
    protected boolean checkIn(String haspId,String batchCodde){
        logger.debug("checkIn() -> check instarted for hasp id="+haspId);
        String data=null;
        int status=-999;
        Hasp haspQuery=new Hasp(0L);
        // The scope limits getInfo to the single key with this id.
        String scope=("<haspscope>\n<hasp id=\""+haspId+"\" />\n"
                +"</haspscope>");
        // A null batch code throws here, outside the try block, so the exception reaches the
        // caller.
        String vCode=vendorCodeMap.get(batchCodde.trim());
        String vendorExeCode=vendorExecutionCodeMap.get(vCode);
        // The missing vendor code is only logged. getInfo is still called, and its status decides
        // the outcome.
        if(vendorExeCode==null)
            logger.debug("checkIn()-> vc is null for vi = "+vCode);
        data=haspQuery.getInfo(scope, "<haspformat format=\"updateinfo\"/>",vendorExeCode);
        status=haspQuery.getLastError();
        logger.debug("checkIn() -> for haspid="+haspId+" hasp status after getting c2v = "+status);

        // Only status 0 contacts the server, and status 50 has its own message. Any other status
        // returns false without touching the labels.
        if(status==0){
            try {
                data=getInfoFromServer(data); // data will contain the server's answer for the key
                // The server reports failure with a body starting "ERR_CODE". For example,
                // "ERR_CODE:Label: text [id]\n" is shown as " text " after line breaks are
                // flattened and the prefix and suffix are chopped.
                if(data!=null && data.trim().startsWith("ERR_CODE")){
                    String errCode= data.replaceAll("ERR_CODE:", "");
                    setComponentWidthX(lblExtractingFeaturesData,"label","lblExtractingFeaturesDataVersion2",35,180,780,20);
                    lblExtractingFeaturesData.setVisible(true);
                    errCode = errCode.replaceAll("\n", " ");
                    errCode = errCode.replaceAll("\r", " ");
                    errCode = chopErrMessagePrefixLable(errCode);
                    errCode = chopErrMessageSuffixLable(errCode);
                    
                    lblExtractingFeaturesData.setText(errCode);
                    lblStatusIcon.setText("X");
                    lblStatusIcon.setVisible(true);
                    lblStatusIcon.setForeground(Color.RED);
                    return false;
                }

                // Element 1 is read as the pending-order xml and element 2 as the force-introduce
                // value. A shorter array throws, which is caught below and returns false.
                String[] dataFromServer=splitCheckinResult(data); // splits the string value received from the server on check in

                // Pending orders take precedence. The force-introduce check runs only when there
                // are no pending orders or the xml is empty, and its labels then overwrite the
                // earlier ones.
                boolean b=setPendingOrdersIfExist(dataFromServer[1]);  // set if there is any pending order
                if(!b){
                    b=setForceIntroduceIfExists(dataFromServer[2]);
                }
                return b;
            } catch (Exception e) {
                logger.error("checkIn() -> exception occured ",e);
            }
        }else if(status==50){
            lblExtractingFeaturesData.setText(localization.err50);
            lblExtractingFeaturesData.setVisible(true);
            lblStatusIcon.setVisible(true);
            lblStatusIcon.setText("X");
            lblStatusIcon.setForeground(Color.RED);
        }
        return false;
    }

    /**
     * Drops everything up to and including the first colon, and returns the text unchanged when
     * there is none. For example, "E12: Key locked" becomes " Key locked" with the space kept.
     */
    protected String chopErrMessagePrefixLable(String errMsg){
        int pos=errMsg.indexOf(":");
        if(pos!=-1){
            return errMsg.substring(pos+1);
        }else
            return errMsg;
    }
    /**
     * Keeps only the text before the first '['. For example, "Key locked [id 7]" becomes "Key
     * locked ".
     */
    protected String chopErrMessageSuffixLable(String errMsg){
        int pos=errMsg.indexOf("[");
        if(pos!=-1){
            return errMsg.substring(0,pos);
        }else
            return errMsg;
    }

    /**
     * sets the status of Force Introduced if found and also updates various
     * attributes to notify the user 
     *
     * @return true if the data is present, false if it is null or empty
     */
    public boolean setForceIntroduceIfExists(String data){
        // Null or empty data is treated as an error: the error message is shown and all three
        // buttons are hidden.
        if(data==null || data.equals("")){
            logger.debug("setForceIntroduceIfExists() ->ERROR: the data is null");
            lblStatusIcon.setVisible(true);
            lblStatusIcon.setText("X");
            lblStatusIcon.setForeground(Color.red);
            lblExtractingFeaturesData.setText(localization.errErrorgettingkeyinfo);
            lblShowPending.setVisible(false);
            lblRemovePending.setVisible(false);
            lblForceIntroduce.setVisible(false);
            return false;
        }else if(data.toLowerCase().contains("true")){
            logger.debug("setForceIntroduceIfExists() -> has forced introduced");
            lblForceIntroduce.setVisible(true);
            lblStatusIcon.setVisible(true);
            lblShowPending.setVisible(false);
            lblRemovePending.setVisible(false);
            lblStatusIcon.setText("");
            lblStatusIcon.setForeground(Color.blue);
            lblExtractingFeaturesData.setVisible(true);
            lblExtractingFeaturesData.setText(localization.capKeyInfoNotSync);
            return true;
        }else{
            logger.debug("setForceIntroduceIfExists() -> does not have forced introduced");
            lblStatusIcon.setVisible(true);
            lblStatusIcon.setText("\u2713");
            lblStatusIcon.setForeground(this.DARK_GREEN);
            lblExtractingFeaturesData.setVisible(true);
            lblExtractingFeaturesData.setText(localization.capCheckInSuccessful);
            return true;
        }
    }


    /**
     * sets the status and information regarding existing pending orders if any and
     * also updates the UI appropriately. In case the xml is missing the various
     * properties are set to flag the situation.
     *
     * @param _pendingOrdersXml the xml containing information about pending orders
     * @return true if found pending order orders false otherwise
     */
    public boolean setPendingOrdersIfExist(String _pendingOrdersXml){
        if(_pendingOrdersXml==null || _pendingOrdersXml.equals("")){
            logger.debug("setPendingOrdersIfExist() -> ERROR: the data is null");
            lblStatusIcon.setVisible(true);
            lblStatusIcon.setText("X");
            lblStatusIcon.setForeground(Color.red);
            lblExtractingFeaturesData.setText(localization.errErrorgettingkeyinfo);
            lblShowPending.setVisible(false);
            lblRemovePending.setVisible(false);
            lblForceIntroduce.setVisible(false);
            return false;
        }else{
            // Stored in the field even when the count turns out to be zero.
            this.pendingOrderXml=_pendingOrdersXml;
            logger.debug("setPendingOrdersIfExist() -> pending order xml = "+_pendingOrdersXml);
            int numOfPendings=getNumberOfPendingOrderd(_pendingOrdersXml);
            if(numOfPendings>0){
                logger.debug("setPendingOrdersIfExist() -> has pending");
                lblForceIntroduce.setVisible(false);
                lblStatusIcon.setVisible(true);
                lblShowPending.setVisible(true);
                lblRemovePending.setVisible(true);
                lblStatusIcon.setText("");
                lblStatusIcon.setForeground(Color.blue);
                lblExtractingFeaturesData.setVisible(true);
                String msg=localization.capPendingMsg;
                // The count is passed as a String, so capPendingMsg must use %s. A %d would throw
                // IllegalFormatConversionException.
                msg=String.format(msg, new Object[]{numOfPendings+""});
                lblExtractingFeaturesData.setText(msg);
                return true;
            }else{
                // With no pending orders, the icon and message are hidden. In checkIn the
                // force-introduce step then sets them again.
                logger.debug("setPendingOrdersIfExist() -> does not has pending");
                lblStatusIcon.setVisible(false);
                lblExtractingFeaturesData.setVisible(false);
                lblShowPending.setVisible(false);
                lblRemovePending.setVisible(false);
                return false;
            }
        }
    }


    public Boolean checkSession(){
        logger.debug("inside method checkSession()");
        // This local shadows the field. Only the local is returned, and the field is left
        // unchanged.
        boolean isSessionExist=true;

        String path = createBaseUrl();
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        String urlPath=path+"c2vinfo.html";        // full path to the server's handler

        try {
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId);
            // Reading a header makes HttpURLConnection send the request. No body is written.
            String hf= conn.getHeaderField("sessionValid");
            // Only an explicit "false" header, in any case, ends the session. A missing header or
            // a caught exception leaves the result true.
            if((hf!=null) && hf.toLowerCase().equals("false"))
            {
                isSessionExist=false;
                JOptionPane.showMessageDialog(this,this.localization.msgSessionTimeout,this.localization.msgSessionTimeoutTitle,JOptionPane.ERROR_MESSAGE);
                logger.debug("checkSession() -> session ended");
            }                    
        } catch (MalformedURLException e) {logger.error("Error in checkSession",e);
        } catch (ProtocolException e) {logger.error("Error in checkSession",e);
        } catch (IOException e) {logger.error("Error in checkSession",e);
        } catch(RuntimeException e){logger.error("Error in checkSession",e);
        } finally {
            // Close errors are swallowed so they cannot replace the returned value.
            try {
                if (reader != null) reader.close();
                if (out != null) out.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }
        return isSessionExist;
    }
    /**
     * posts the c2v to the server and returns the server's answer as a string.
     *
     * @param c2v the c2v string passed to the server
     * @return the server's answer as string
     * @throws Exception any exception occurring in the processing
     */

    public String getInfoFromServer(String c2v) throws Exception{
        // The default cursor is restored in this method only in the session-timeout branch.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));      // set the application state to waiting from default

        String path = createBaseUrl();
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        String urlPath=path+"c2vinfo.html";        

        url = new URL(urlPath);
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId); // add the session cookie
            out = conn.getOutputStream();
            // The body is a single form field named c2v, written as UTF-8.
            String outPutData="c2v="+c2v;
            out.write(outPutData.getBytes("UTF-8")); // send the whole c2v data
            out.flush();

            StringBuffer contents=new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            String text = null;
            while ((text = reader.readLine()) != null) {
                // Each line gets "\n" appended, so the result always ends with a newline when
                // non-empty. Callers trim before checking prefixes.
                contents.append(text).append("\n");
            }
            // The field is set true on every response that was read, and set false just below when
            // the header says the session ended.
            isSessionExist=true;
            String hf= conn.getHeaderField("sessionValid");  // check whether the session id field is there or not
            // if the session is not there them the session has timed out
            if((hf!=null) && hf.toLowerCase().equals("false"))
            {
                isSessionExist=false;
                JOptionPane.showMessageDialog(this,this.localization.msgSessionTimeout,this.localization.msgSessionTimeoutTitle,JOptionPane.ERROR_MESSAGE);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                logger.debug("getInfoFromServer() -> session ended");
            }         
           
            // The body is returned even after the timeout dialog, so callers still parse it.
            return contents.toString();
        } finally
        {
            try {
                if (reader != null) reader.close();
                if (out != null) out.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }

    }
    /**
     * Same exchange as the single-argument form, with an extra isAcknowledged field.
     */
    public String getInfoFromServer(String c2v,boolean isAcknowledged) throws Exception{
        logger.debug("getInfoFromServer isAcknowledged"+isAcknowledged);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));      // set the application state to waiting from default

        String path = createBaseUrl();
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        String urlPath=path+"c2vinfo.html";
        String postData=null;

        url = new URL(urlPath);
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId); // add the session cookie
            out = conn.getOutputStream();
            // isAcknowledged is sent as the text "true" or "false".
            postData="c2v="+c2v+"&isAcknowledged="+isAcknowledged;
            logger.debug("postData"+postData);
            out.write(postData.getBytes("UTF-8")); // send the whole c2v data
            out.flush();

            StringBuffer contents=new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            String text = null;
            while ((text = reader.readLine()) != null) {
                contents.append(text).append("\n");
            }
            isSessionExist=true;
            String hf= conn.getHeaderField("sessionValid");  // check whether the session id field is there or not
            // if the session is not there them the session has timed out
            if((hf!=null) && hf.toLowerCase().equals("false"))
            {
                isSessionExist=false;
                JOptionPane.showMessageDialog(this,this.localization.msgSessionTimeout,this.localization.msgSessionTimeoutTitle,JOptionPane.ERROR_MESSAGE);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                logger.debug("getInfoFromServer() -> session ended");
            }         
           
            return contents.toString();
        } finally
        {
            try {
                if (reader != null) reader.close();
                if (out != null) out.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
            }
        }

    }

    protected void format(String haspId,String batchCode){
        logger.debug("format() -> starting format for hasp id="+haspId+" ...");
        int status=-999;
        lblExtractingFeaturesData.setVisible(true);
        lblStatusIcon.setVisible(true);
        lblStatusIcon.setForeground(Color.red);
        lblShowPending.setVisible(false);
        lblRemovePending.setVisible(false);
        lblStatusIcon.setVisible(false);
        lblForceIntroduce.setVisible(false);
        try{
            lblExtractingFeaturesData.setText(localization.msgFormattingKey);
            // A separate Hasp instance, created for this query and update only.
            Hasp haspQuery=new Hasp(0L);
            String scope=("<haspscope>\n<hasp id=\""+haspId+"\" />\n"
                    +"</haspscope>");
            String vCode=vendorCodeMap.get(batchCode.trim());
            String vendorExeCode=vendorExecutionCodeMap.get(vCode);
            String c2v=haspQuery.getInfo(scope, "<haspformat format=\"updateinfo\"/>",vendorExeCode);
            status=haspQuery.getLastError();
            logger.debug("format() -> status after getting c2v="+status);
            if(status==0){
                String v2c=getFormatV2cFromServer(c2v);
                // A null result comes only from an IOException in getFormatV2cFromServer. The -998
                // status ends up in the final error text.
                if(v2c==null){
                    status=-998;
                    logger.debug("format() -> ERROR: got null V2C from the server for haspId="+haspId);
                }else{
                    // Only a response containing "<v2c>" is applied to the key. Anything else is
                    // either the "5030" case or a "code@@@message" error.
                    if(v2c.contains("<v2c>")){
                        haspQuery.update(v2c);
                        status=haspQuery.getLastError();
                        if(status==0){
                            status=0;
                            lblExtractingFeaturesData.setText(localization.msgKeyFormattedSuccessfuly);
                            lblStatusIcon.setText("\u2713");
                            lblStatusIcon.setVisible(true);
                            lblStatusIcon.setForeground(DARK_GREEN);
                            clearFeatureTable();
                            clearFeatureAttributes();
                            logger.debug("KeyInfoApplet.format -> before checkin the c2v status="+status);
                            

                            if(status==0){
                              logger.debug("KeyInfoApplet.format -> update c2v and license state in database");
                              String data=null;
                              // This step reads through the field hasp, not the local haspQuery
                              // used for the format.
                              data=hasp.getInfo(scope, "<haspformat format=\"updateinfo\"/>",vendorExeCode);
                              status=hasp.getLastError();
                              logger.debug("KeyInfoApplet.format-> for haspid="+haspId+" hasp status after getting c2v = "+status);
                              if((data != null) && (data.trim().length() > 0) && (status==0)){
                                logger.debug("Inside of if block KeyInfoApplet.format() --> c2vObject found ");
                                String infoXML;
                                infoXML = getInfoFromServer(data);
                                // An ERR_CODE answer at this point is only logged. The format is
                                // still reported as successful and the method returns.
                                if(infoXML!=null && infoXML.trim().startsWith("ERR_CODE")){
                                String errCode= infoXML.replaceAll("ERR_CODE:", "");
                                errCode = errCode.replaceAll("\n", " ");
                                errCode = errCode.replaceAll("\r", " ");
                                errCode = chopErrMessagePrefixLable(errCode);
                                errCode = chopErrMessageSuffixLable(errCode);
                                logger.debug("KeyInfoApplet.format->checkInc2v Error Generated  ->\t"+errCode);
                                }
                                logger.debug("KeyInfoApplet.format-> Successfully checkcked In c2v ");
                              }
                            }
                            return;
                        }else{
                            status=-999;
                        }
                    }else{
                        // Any response containing "5030" anywhere is reported as a successful
                        // format, without calling update on the key.
                        if(v2c.contains("5030")){
                            status=0;
                            lblExtractingFeaturesData.setText(localization.msgKeyFormattedSuccessfuly);
                            lblStatusIcon.setText("\u2713");
                            lblStatusIcon.setVisible(true);
                            lblStatusIcon.setForeground(DARK_GREEN);
                            return;
                        }else{
                            try{
                                // StringTokenizer treats "@@@" as a set of delimiter characters,
                                // so every '@' splits and runs of them collapse. For example,
                                // "7001@@@Err: Key busy [x]" gives status 7001 and the message "
                                // Key busy ".
                                StringTokenizer st=new StringTokenizer(v2c.trim(), "@@@");
                                if(st.hasMoreTokens())
                                    status=Integer.parseInt(st.nextToken().trim());
                                if(st.hasMoreTokens()){
                                    String msg=st.nextToken();
                                    msg = chopErrMessagePrefixLable(msg);
                                    msg = chopErrMessageSuffixLable(msg);
                                    // Each server error description is cached under its status
                                    // code as a string key.
                                    licgenErrDescMap.put(status+"", msg);
                                    lblExtractingFeaturesData.setVisible(true);
                                    lblExtractingFeaturesData.setText(msg);
                                    lblStatusIcon.setVisible(true);
                                    lblStatusIcon.setText("X");
                                    lblStatusIcon.setForeground(Color.RED);
                                    return;
                                }
                            }catch(Exception e){
                                status=-999;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            logger.error("format() -> exception while formating haspid="+haspId, e);
            lblStatusIcon.setText("X");
            lblStatusIcon.setVisible(true);
            lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey);
        }
        // Every failure path that did not return reaches here, including the catch above. The
        // status is appended, for example "... (-998)".
        lblStatusIcon.setText("X");
        lblStatusIcon.setVisible(true);
        lblExtractingFeaturesData.setText(localization.msgErrorFormattingKey+" ("+status+")");
    }

    /**
     * Returns the trimmed response body, or null when an IOException occurs. Other exceptions
     * propagate to the caller.
     */
    protected String getFormatV2cFromServer(String c2v){
        String path = createBaseUrl();
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream out = null;
        String urlPath=null;
        try {
            urlPath=path+"recycler.html";
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", "JSESSIONID="+jSessionId);
            out = conn.getOutputStream();
            c2v="c2v="+c2v;
            out.write(c2v.getBytes("UTF-8"));
            out.flush();

            StringBuffer contents=new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            String text = null;
            while ((text = reader.readLine()) != null) {
                contents.append(text).append("\n");
            }
            String hf= conn.getHeaderField("sessionValid");
            if((hf!=null) && hf.toLowerCase().equals("false"))
            {
                JOptionPane.showMessageDialog(this,this.localization.msgSessionTimeout,this.localization.msgSessionTimeoutTitle,JOptionPane.ERROR_MESSAGE);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            // Trimmed so the prefix and contains checks in format see no trailing newline.
            String data=contents.toString().trim();
            return data;
        }catch (IOException e) {
            logger.error("getFormatV2cFromServer() -> exception while getting format V2C from server",e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (out != null)
                    out.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
            }
        }
        return null;
    }
    
    
}
