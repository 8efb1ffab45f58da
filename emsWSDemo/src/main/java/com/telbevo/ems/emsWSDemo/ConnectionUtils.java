package com.telbevo.ems.emsWSDemo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class ConnectionUtils contains methods to interact with the EMS Web Services (EMS server) via HTTP. It supports SSL and processes both
 * JSON and XML.
 * 
 */

public class ConnectionUtils {
    /* The sessionId. */
    private String sessionId = null;
    private Principal principal;
    /**
     * Shared by every instance and thread. doPost, doGet and doPut execute with it, while doDelete
     * uses a fresh context per call.
     */
    private static HttpContext context = new BasicHttpContext();
    private static DefaultHttpClient httpclient = new DefaultHttpClient();

    
    /* The server. */
    private static String server;
    
    /** The Constant to represent the webServicesList.xml file. */
    private static final String webServicesListFile = "webServicesList.xml";
    
    /** The Constant to represent the emsWSDemo.properties file. */
    private static final String emsWSDemoFile = "emsWSDemo.properties";
    
    /** The SSL Server. */
    private static String sslServer;
    
    /** The SSL's trust store. */
    private static String trustStore;
    
    /** The SSL's trust store's password. */
    private static String trustStorePass;
    
    /** The boolean statement to use SSL or not. */
    private static String useSSLStatic;
    
    /** The node list loaded from webServicesList file. */
    private static NodeList nodeList;
    
    /** The response message holds the result or error message, i.e. 'DELETED'. */
    private String respMessage;

    /**
     * The Constant CURR_WS_VERSION holds the current version number, i.e. 'v90'
     * will be used for as part of the Web Services Resource URL.
     */
    private static final String CURR_WS_VERSION = "v90";

    /**
     * Load the webServicesList.xml.
     * 
     * @throws Exception
     */
    public static void loadWebServiceList() throws Exception {
        // Resolved through the calling thread's context class loader, so the file must be on that
        // loader's classpath.
        InputStream listFileStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(webServicesListFile);
        if (listFileStream == null) {
            throw new Exception("unable to load file '" + webServicesListFile + "'");
        }
        // Create the document builder and load XML
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(listFileStream);
        // Merges adjacent text nodes so attribute and text reads see a single node.
        doc.getDocumentElement().normalize();
        // A static list shared by all instances, and null until this method runs.
        nodeList = doc.getElementsByTagName("request");
        // Append the current WS version (i.e. v90) to the URL of each
        // request in the webServicesList.xml file.
        for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
            Node node = nodeList.item(i);
            // Only element nodes carry the url attribute being rewritten.
            if (node.getNodeType() == node.ELEMENT_NODE) {
                Element reqNode = (Element) node;
                String url = reqNode.getAttribute("url");
                // Each url gets the version prefix, e.g. "devices" becomes "v90/devices". Each
                // load re-parses the file, so a second call does not stack prefixes.
                reqNode.setAttribute("url", CURR_WS_VERSION + "/" + url);
            }
        }

    }

    /**
     * Load properties file to define server, ssl server, ssl's trust store, ssl's trust store's password and set needed global SSL properties.
     * 
     * @throws Exception
     */
    public static void loadPropertiesFile() throws Exception {
        Properties props = new Properties();
        InputStream propFileStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(emsWSDemoFile);
        if (propFileStream == null) {
            throw new Exception("unable to load file '" + emsWSDemoFile + "'");
        }

        props.load(propFileStream);
        server = props.getProperty("server");
        
        // ssl server value based off server value
        sslServer = props.getProperty("server");
        useSSLStatic = props.getProperty("useSSL");
        trustStore = props.getProperty("trustStore"); 
        trustStorePass = props.getProperty("trustStorePass");
        // These are JVM-wide settings, so every later SSL connection in the process uses this
        // trust store, including HttpURLConnection. Both properties must be present, because
        // System.setProperty rejects a null value.
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePass);
        

    }

    /**
     * Gets the node list.
     * 
     * @return the nodeList
     */
    public NodeList getNodeList() {
        // The same static list for every instance, or null if loadWebServiceList has not run.
        return nodeList;
    }

    /**
     * Performs the HTTP Request/Response over plain HTTP, writing the given body to the request.
     * 
     * @param requestBody
     *            The body to send with the request.
     * @param url
     *            The web service resource path, appended to the server to construct the URL.
     * @param method
     *            The HTTP method to use.
     * @return the string response message.
     */
    public String callJsonWebService(String requestBody, String url, String method) {
        try {
            // With an authority given, this URI constructor requires url to be empty or start with
            // "/", or it throws URISyntaxException.
            HttpURLConnection uc = getConnection(new URI("http", server, url, null, null).toString());
            uc.setRequestMethod(method);
            uc.setDoOutput(true);
            // If session exists, provide it.
            if (sessionId != null) {
                uc.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            }

            // do not automatically follow the 302 response and go to the next server
            uc.setInstanceFollowRedirects(false);

            // Sent as UTF-8, as responses are read.
            uc.getOutputStream().write(requestBody.getBytes("UTF-8"));
            uc.getOutputStream().flush();
            uc.getOutputStream().close();

            // The status code is ignored. respMessage holds either the body or the JSON error
            // built by getResponse.
            getResponse(uc);

            return respMessage;
        } catch (ProtocolException pe) {
            pe.printStackTrace();
            respMessage = new JSONObject().element("Error", pe.getMessage()).toString();
        } catch (URISyntaxException uri) {
            uri.printStackTrace();
            respMessage = new JSONObject().element("Error", uri.getMessage()).toString();
        } catch (IOException e) {
            e.printStackTrace();
            respMessage = new JSONObject().element("Error", e.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            respMessage = new JSONObject().element("Error", e.getMessage()).toString();
        }
        // Reached only after an exception: the error as JSON, as getResponse reports a failed read.
        return respMessage;
    }
    
    

   

    /**
     * Executes the HTTP method passed to the web service desired. Accepts GET, POST, PUT and DELETE methods.
     * 
     * @param form the form
     * @param request the request
     * @param resource the resource
     * @param method the method
     * @param useSSL the use ssl
     * @param monitorId the monitor id
     * @param accept the accept
     * @return the string returned from the server if successful, e.g. a list of devices
     */
    @SuppressWarnings("null")
	public String callWebService(Map<String, String> form, String request, String resource, String method, boolean useSSL, String monitorId, String accept) {
        String url;
        try {

            // Perform a GET
            if (method.equals("GET")) {
                // The scheme follows the useSSL property, so loadPropertiesFile must have run
                // first. Otherwise the catch below returns the exception's message.
                if (useSSLStatic.equalsIgnoreCase("true")) {
                    // GET uses the single-string URI constructor, so resource and request must
                    // already be percent-encoded. The other methods use the multi-argument form,
                    // which quotes illegal characters. The "?" is appended even when request is
                    // empty.
                    url = new URI("https" + "://" + sslServer + resource + "?" + request).toString();
                } else {
                    url = new URI("http" + "://" + server + resource + "?" + request).toString();
                }
                String xmlString = doGet(url, accept);
                InputStream stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                return xmlString;
                } 
            // Perform a POST (i.e. Login)
            else if (method.equals("POST")) {
                if (useSSLStatic.equalsIgnoreCase("true")) {
                    url = new URI("https", sslServer, resource, null, null).toString();
                } else {
                    url = new URI("http", server, resource, null, null).toString();
                }
                String xmlString = doPost(url, form, accept);
                InputStream stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                return xmlString;
            } 
            // Perform a PUT (i.e. createDeviceAction)
            else if (method.equals("PUT")) {
                String returnMessage = "";
                if (useSSLStatic.equalsIgnoreCase("true")) {
                    url = new URI("https", sslServer, resource, null, null).toString();
                } else {
                    url = new URI("http", server, resource, null, null).toString();
                }
                
                Map<String, Object> result = doPut(url, form, accept);

                // doPut only returns 201 or 400, and any other case yields "". An empty map has no
                // StatusCode, so unboxing throws and the catch returns that message.
                if (((Integer) (result.get("StatusCode"))) == 201) {
                    returnMessage = (String) (result.get("Location"));
                } else if (((Integer) (result.get("StatusCode"))) == 400) {
                    returnMessage = (String) (result.get("ResponseBody"));
                }
                return returnMessage;
            } else if (method.equalsIgnoreCase("DELETE")) {
                if (useSSLStatic.equalsIgnoreCase("true")) {
                    url = new URI("https", sslServer, resource, null, null).toString();
                } else {
                    url = new URI("http", server, resource, null, null).toString();
                }
                
                Map<String, Object> result = doDelete(url, form, accept);
                // Any status but 204 gives the response body.
                if (((Integer) (result.get("StatusCode"))) == 204) {
                    this.respMessage = "DELETED";
                } else {
                    this.respMessage = (String) (result.get("ResponseBody"));
                }
            }
        } catch (Exception e) {
            // Failures come back as the exception message in place of a response body, so callers
            // get a plain string either way.
            return e.getLocalizedMessage();
        }
        return respMessage;
    }


    /**
     * Gets the connection for the given URL with caching disabled.
     * 
     * @param requestedEndpoint
     *            is the URL of the web service.
     * @return the HTTP connection via URL.
     * @throws Exception
     *             the exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private HttpURLConnection getConnection(String requestedEndpoint) throws Exception, IOException {
        URL url = new URL(requestedEndpoint);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Reads the response body into respMessage.
     * 
     * @param conn
     *            is the HTTP connection.
     * @return the HTTP response code, or 500 if reading the response failed
     * @throws Exception
     *             the exception
     */
    private int getResponse(HttpURLConnection conn) throws Exception {
        InputStreamReader in = null;
        
        // Get the response
        try {
            in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            
            
        } catch (SSLHandshakeException she) {
            // A failed handshake is rethrown so certificate problems reach the caller rather than
            // being read as an error body.
            throw she;
        } catch (Exception exc) {
            in = new InputStreamReader(conn.getErrorStream(), "UTF-8");
            
        }
        try {
            char[] buffer = new char[4096];
            char[] tempBuffer;
            int readNum = 0;
            respMessage = "";
            // A short read copies only readNum chars, so leftovers from the previous fill never
            // get appended.
            while ((readNum = in.read(buffer)) != -1) {
                if (readNum < buffer.length) {
                    tempBuffer = new char[readNum];
                    System.arraycopy(buffer, 0, tempBuffer, 0, readNum);
                    respMessage = respMessage + String.valueOf(tempBuffer);

                } else {
                    respMessage = respMessage + String.valueOf(buffer);
                }
            }

            in.close();
            // Asked after the body is read, so this returns the status of the response already
            // received.
            return conn.getResponseCode();
        } catch (Exception exc) {
            // Get either the message in the exception if it's not null. Otherwise, get the response message.
            String errorResponse = exc.getMessage() != null ? exc.getMessage() : conn.getResponseMessage();
            JSONObject errorJSON = new JSONObject();
            errorJSON.element("Error", errorResponse);
            respMessage = errorJSON.toString();
            in.close();
            return 500;
        }
    }

    /**
     * Performs the POST request and returns either the result or error message on the response.
     * 
     * @param url
     *            The URL of the web service resource.
     * @param form
     *            The form values to send.
     * @param accept
     *            The value of the Accept header.
     * @returns the string responseMessage
     * @throws Exception
     *             the exception
     */
    private String doPost(String url, Map<String, String> form, String accept  ) throws Exception {
        HttpPost httpPostReq = new HttpPost(url);
        httpPostReq.addHeader("Accept", accept); 
        
        httpPostReq.addHeader("Cookie", "JSESSIONID=" + sessionId);
        
        List<NameValuePair> postForm = new ArrayList<NameValuePair>();
        // Several values and the login requests are sent form-encoded; a single value is sent as the raw body.
        if (form.size() > 1 || url.contains("loginByProductKey") || url.contains("loginByPCID")) {
	        for (Map.Entry<String, String> me : form.entrySet()) {
	            postForm.add(new BasicNameValuePair(me.getKey(), me.getValue()));
	        }
	        httpPostReq.setEntity(new UrlEncodedFormEntity(postForm, "UTF-8"));
        } else if (form.size() == 1){
        	// The single value is sent exactly as given, with no name.
        	httpPostReq.setEntity(new StringEntity(form.values().iterator().next(), "UTF-8"));        	
        }
	
        
        // execute the request with the shared HTTP context
        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPostReq, context);
        
        // The first EMS_APPLICATION_ERROR value is put ahead of the body, separated by ", ".
        String errorResponse = null;
        if (httpResponse.getHeaders("EMS_APPLICATION_ERROR") != null && httpResponse.getHeaders("EMS_APPLICATION_ERROR").length > 0) {
            errorResponse = httpResponse.getHeaders("EMS_APPLICATION_ERROR")[0].getValue();
        }
        // Update classScope sessionID anytime we get a JSESSIONID.
        Header[] cookies = httpResponse.getHeaders("Set-Cookie");
        if (cookies != null && cookies.length > 0) {
            for (Header cookie : cookies) {
                for (HeaderElement cookieval : cookie.getElements()) {
                    if (cookieval.getName().equalsIgnoreCase("JSESSIONID")) {
                        sessionId = cookieval.getValue();
                        break;
                    }
                }
                // Once sessionId holds a value, even one kept from an earlier call, the loop stops
                // after the first Set-Cookie header. Later headers are not inspected.
                if (sessionId != null && sessionId.length() > 0) {
                    break;
                }
            }
        }

        HttpEntity entity = httpResponse.getEntity();
        InputStream inputStream = null;
        byte[] data = new byte[2048];
        int bytesRead = 0;
        StringBuffer responseString = new StringBuffer();
        // append the error back to the caller in the rawData parameter.
        if (errorResponse != null){
        	responseString.append(errorResponse + ", ");
        }
        if (entity != null) {
            try {
                inputStream = entity.getContent();
                // The bytes are collected and decoded once, so a character split across two
                // reads stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((bytesRead = inputStream.read(data)) != -1) {
                    bytes.write(data, 0, bytesRead);
                }
                responseString.append(bytes.toString("UTF-8"));
                inputStream.close();

            } catch (Exception exc) {
                return exc.getLocalizedMessage();
            }
        }
        
        String xmlString = responseString.toString();
        // Converts escaped markup back, e.g. "&lt;a&gt;" becomes "<a>". &quot; becomes a single
        // quote.
        xmlString = xmlString.replaceAll("&lt;", "<");
        xmlString = xmlString.replaceAll("&quot;", "\'");
        xmlString = xmlString.replaceAll("&gt;", ">");
     
        return xmlString;
    }

    /**
     * Performs the GET request and returns either the result or error message on the response.
     * 
     * @param url
     *            The URL of the web service resource, including the query.
     * @param accept
     *            The value of the Accept header.
     * @returns the string responseMessage
     * @throws Exception
     *             the exception
     */
    
   private String doGet(String url, String accept) throws Exception {
        HttpGet httpGetReq = new HttpGet(url);
        httpGetReq.addHeader("Accept", accept); 
	    httpGetReq.addHeader("Cookie", "JSESSIONID=" + sessionId);
	
	
	    // execute the request with the shared HTTP context
	    HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetReq, context);
	    HttpEntity entity = httpResponse.getEntity();
	          
	    InputStream inputStream = null;
	    byte[] data = new byte[2048];
	    int bytesRead = 0;
	    StringBuffer responseString = new StringBuffer();
	
	        String errorResponse = null;
	        if (httpResponse.getHeaders("EMS_APPLICATION_ERROR") != null && httpResponse.getHeaders("EMS_APPLICATION_ERROR").length > 0) {
	            errorResponse = httpResponse.getHeaders("EMS_APPLICATION_ERROR")[0].getValue();
	        }
	
	        if (entity != null) {
	            try {
	                inputStream = entity.getContent();
	                // Same decoding as in doPost: the bytes are decoded once, after the last read.
	                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	                while ((bytesRead = inputStream.read(data)) != -1) {
	                	bytes.write(data, 0, bytesRead);
	                }                
	                responseString.append(bytes.toString("UTF-8"));
	                inputStream.close();
	
	            } catch (Exception exc) {
	                return exc.getLocalizedMessage();
	            }
	        }    
	    
	        String xmlString = responseString.toString();
	        xmlString = xmlString.replaceAll("&lt;", "<");
	        xmlString = xmlString.replaceAll("&quot;", "\'");
	        xmlString = xmlString.replaceAll("&gt;", ">");
    
        return xmlString;
    }
    
    
    /**
     * Performs a PUT request and returns either the result or error message on the response.
     * @return a map with the status code and either the Location header or the response body
     * @throws Exception
     *             the exception
     */
    private Map<String, Object> doPut(String url, Map<String, String> form, String accept ) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            HttpPut httpPutReq = new HttpPut(url);
            httpPutReq.addHeader("Accept", accept); 
            httpPutReq.addHeader("Cookie", "JSESSIONID=" + sessionId);

            HttpEntity entity = null;
            // The body is the values joined, not a form encoding. One value "x" is sent as "x", and
            // two values a and b as "a, b".
            httpPutReq.setEntity(new StringEntity(String.join(", ", form.values()), "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(httpPutReq, context);
            if (response.getStatusLine().getStatusCode() == 201) {
                result.put("StatusCode", response.getStatusLine().getStatusCode());
                // If the 201 response has no Location header, getFirstHeader returns null and the
                // catch reports a 400 instead.
                result.put("Location", response.getFirstHeader("Location").getValue());
                return result;
            } else {
                entity = response.getEntity();
                // If no response
                if (entity == null)
                    return result;

                // Read to the end, whether the length is given, unknown or chunked.
                byte[] buffer = entity.getContent().readAllBytes();

                // Every status other than 201 is reported as 400, whatever the server sent.
                // callWebService relies on this to return the body.
                result.put("StatusCode", 400);
                result.put("ResponseBody", new String(buffer, "UTF-8"));
                entity.getContent().close();
                httpclient.getConnectionManager().closeExpiredConnections();
                return result;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            result.put("StatusCode", 400);
            result.put("ResponseBody", ee.getMessage());
            return result;

        }
    }

    
    /**
     * Performs a DELETE request and returns the status code, reason and response body.
     *
     * @param url the URL of the web service resource
     * @param form the form values
     * @param accept the value of the Accept header
     * @return a map with the status code, reason phrase and response body, or the error
     * @throws Exception 
     */
    public Map<String, Object> doDelete(String url, Map<String, String> form, String accept) throws Exception{
        Map<String, Object> result = new HashMap<String, Object>();
    	// A new context per DELETE, so nothing set by earlier requests in the shared context is
    	// used here.
    	BasicHttpContext localContext = new BasicHttpContext();
    	HttpDelete httpDelete = new HttpDelete(url);
	    httpDelete.setHeader("Accept", accept); 
        httpDelete.addHeader("Cookie", "JSESSIONID=" + sessionId);

        try {
            HttpResponse response = new DefaultHttpClient().execute(httpDelete, localContext);
            System.out.println("      HttpDelete response :" + response.getStatusLine());
            System.out.println("      HttpDelete status code :" + response.getStatusLine().getStatusCode());
            System.out.println(response.getStatusLine().getReasonPhrase());
            result.put("StatusCode", response.getStatusLine().getStatusCode());
            result.put("ReasonPhrase", response.getStatusLine().getStatusCode()+"");

            // if there is a response, get the body
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            	byte[] buffer = entity.getContent().readAllBytes();
                result.put("ResponseBody", new String(buffer, "UTF-8"));
                return result;
            }
            httpclient.getConnectionManager().closeExpiredConnections();
            result.put("ResponseBody", new String());
        }
         catch (Exception e) {
            e.printStackTrace();
            // On failure the map has only "error" and no StatusCode.
            result.put("error", e.getMessage());

        }
        return result;
    }
    
    
    
	
	private String getXmlFromRequestResponse(String responseString) throws IOException {
		
		// Strips CR and LF characters and every square bracket, e.g. "[a]\r\n" becomes "a".
		String response = responseString.replaceAll("\n", "");
		response = response.replaceAll("\r", "");
		response = response.replaceAll("\r\n", "");
		response = response.replaceAll("(\\[|\\])", "");
		
		return response;
		}
    
    /**
     * Reloads the properties, which resets the JVM trust store settings, then loads that store as
     * JKS. http defaults to port 8080 and https to 8443. If loading fails, the client is still
     * built with whatever schemes were registered.
     */
    private static DefaultHttpClient getDefaultHttpClient(){
		SchemeRegistry supportedSchemes = new SchemeRegistry();
        KeyStore trustStore;
		try {
			loadPropertiesFile();
			trustStore = KeyStore.getInstance("jks");
	        FileInputStream instream = new FileInputStream(ConnectionUtils.trustStore);
	        trustStore.load(instream, ConnectionUtils.trustStorePass.toCharArray());
	        instream.close();
	        supportedSchemes.register(new Scheme("http", 8080, PlainSocketFactory.getSocketFactory()));
	        supportedSchemes.register(new Scheme("https", 8443, new SSLSocketFactory(trustStore, trustStorePass)));
	        
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}


        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(supportedSchemes);
        // Allows up to 20 pooled connections per route.
        ccm.setDefaultMaxPerRoute(20);

        return new DefaultHttpClient(ccm);   
    }
    public static DefaultHttpClient getThreadSafeClient() {

        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        // Keeps the default client's scheme registry and parameters but swaps in a thread-safe
        // pooled manager.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager( mgr.getSchemeRegistry()), params);

        return client;
    }	
}
