/*
 * Builds ready-to-display Java client samples as HTML-escaped text for web service operations. It
 * handles POST, PUT and GET requests and three kinds of login call. Each render method removes the
 * "businessOperation" entry from the caller's map and picks a login template or a generic request
 * template from substrings of the operation name. The generic template is an abbreviated class
 * header followed by one static method that calls verifyLogin before sending the request. The
 * login templates each open a full sample class; they embed the properties loader from
 * createSSLConnection and leave the class open for the caller to close. replaceURL and escapeHtml
 * are helpers that fill URL placeholders from request parameters and make values fit both HTML and
 * a Java string literal.
 */
package com.telbevo.ems.emsWSDemo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Use to renderSample
 * 
 */
public class SampleGenerator {
	
	/**
	 * Every method here returns Java source as text meant for an HTML page. Generics are therefore
	 * written as &lt; and &gt;, indentation is made of &nbsp; runs, and values taken from requests
	 * pass through escapeHtml. This flag is never set in this class, so the render methods always
	 * take the abbreviated header branch.
	 */
	private static boolean  generateCompleteCode = false;
	
	/**
	 * Returns HTML-ready source for calling operationName with a form POST, sending the remaining
	 * map entries as form fields. The map is changed: its "businessOperation" entry is removed, so
	 * a second call with the same map sees null there. securedConnection only picks the HTTPS or
	 * plain HTTP endpoint in the emitted code.
	 */
	public static String renderPostSample(String operationName,Map<String, String> map,boolean securedConnection){
		String imports = "";
		int loginType = 0;
		String type ="xml";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		String tab="&nbsp;&nbsp;&nbsp;&nbsp;";
		String methodBody="";
		// The type is set to "json" whenever the name contains "json" anywhere, so "orders.json"
		// gives "json" and "orders.xml" keeps "xml". It is used only in the login URL the login
		// templates emit.
		if(operationName.indexOf("json")>-1)
			type = "json";
		
		String businessOp ="";
		// Read before the remove on the next line, so the value can still name the generated
		// method after the entry leaves the map and stops becoming a form field.
		businessOp =	map.get("businessOperation");
		map.remove("businessOperation");
		
		//login samples
		if(operationName.indexOf("verifyLogin")>=0){
			// The checks run in this order and match substrings, so any name containing
			// "verifyLogin" takes this branch even if it also contains "loginByContact". The whole
			// sample is then the login class, with the map entries as its credentials.
			methodBody = getAdminLoginMethod(map,type);
			// The login templates end after their method's closing brace with the class still
			// open, so this extra brace closes the emitted class.
			methodBody = methodBody +indent+"}";
			loginType =1;
		}else if(operationName.indexOf("loginByContact")>=0){
			methodBody = getContactLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
			loginType=2;
		}else if(operationName.indexOf("loginByEID")>=0){
			methodBody = getEIDLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
			loginType=3;
		}else {
			if(generateCompleteCode) {
				imports = imports + getAdminLoginMethod(map,type);
			}else {
				// Abbreviated header: the dotted comment lines stand in the shown sample for the
				// import list, and the fields give the emitted method its client, principal and
				// Accept version.
				imports = imports + newLine + "import java.io.IOException;";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine +"import org.apache.http.params.HttpParams;";
				imports = imports + newLine + "public class EMSSample {";
				imports = imports + newLine + "	private static DefaultHttpClient httpclient = new DefaultHttpClient();";
				imports = imports + newLine + "	private static Principal principal = null;";
				imports = imports + newLine + "	private static String version = \"application/vnd.ems.v12\";";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
			}
			// The method name comes from generateMethodName. For a name without an .xml or .json
			// suffix it is built from businessOp, so a null or blank businessOp fails there.
			methodBody = imports + newLine + "public static String " + generateMethodName(operationName,businessOp) + "()throws Exception {";
			// The emitted method logs in first and returns the text "login failed" instead of
			// sending the request when verifyLogin returns false.
			methodBody = methodBody + indent + "if(!verifyLogin()){";
			methodBody = methodBody + indent  + tab +  "	return \"login failed\";";
			methodBody = methodBody + indent +"}";
			// The emitted request context carries the principal that verifyLogin read back from
			// its own login context.
			methodBody = methodBody +  indent  + "	HttpContext context = new BasicHttpContext();";
			methodBody = methodBody +  indent  + "	context.setAttribute(ClientContext.USER_TOKEN, principal);";
			// Only the scheme and port of the emitted URL depend on the flag. The operation name
			// is escaped because it lands inside both HTML and a Java literal.
			if(securedConnection){
				methodBody = methodBody +  indent  + "	HttpPost post =  new HttpPost(\"https://localhost:8443/ems/"+ escapeHtml(operationName) +"\");";
			}else{
				methodBody = methodBody +  indent  + "	HttpPost post =  new HttpPost(\"http://localhost:8080/ems/"+ escapeHtml(operationName) +"\");";
			}
			methodBody = methodBody +  indent  + "post.addHeader(\"Accept\", version);";
			methodBody = methodBody +   indent  + "List&lt;NameValuePair&gt; nvps = new ArrayList&lt;NameValuePair&gt;();";
			//add parameters if exist
			for (Map.Entry<String, String> entry : map.entrySet()) {
					// Keys and values are escaped for the HTML page and the Java literal. A quote
					// in a value shows as \&quot; in the markup and renders back as \".
					methodBody = methodBody +   indent  + "	nvps.add(new BasicNameValuePair(\""+ escapeHtml(entry.getKey())+"\", \""+escapeHtml(entry.getValue()) +"\"));";
			}
			
			// The emitted code sends all fields as a UTF-8 URL-encoded form body. With an empty
			// map the list stays empty and the body is empty.
			methodBody = methodBody +   indent  + "	post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));";
			methodBody = methodBody +   indent  + "HttpResponse response = httpclient.execute(post, context);";
			methodBody = methodBody +   indent  + "HttpEntity entity = response.getEntity();";
			methodBody = methodBody +   indent  + "byte[] b = null;";
			methodBody = methodBody +   indent  + "if (entity != null) {";
			// The emitted reader sizes its buffer from the entity's declared content length and
			// fills it with one read call.
			methodBody = methodBody + indent  +tab + 	"long l = entity.getContentLength();";
			methodBody = methodBody + indent  +tab + 	" b = new byte[(int) l];";
			methodBody = methodBody + indent  +tab + 	" entity.getContent().read(b);";
			methodBody = methodBody + indent  +tab + 	" entity.consumeContent();";
			methodBody = methodBody + indent  +" 	}";
			methodBody = methodBody +  indent+ "	return new String(b);";
			// The first brace closes the emitted method and the second closes the EMSSample class
			// opened in the header.
			methodBody = methodBody +  indent+ "	}";
			methodBody = methodBody +  indent+ "	}";
		}
		return methodBody;
	}

	/**
	 * Same flow as renderPostSample, except that the emitted request is an HttpPut. It also
	 * removes "businessOperation" from the caller's map and uses the same three login branches.
	 */
	public static String renderPutSample(String operationName,Map<String, String> map,boolean securedConnection){
		String imports = "";
		int loginType = 0;
		String type ="xml";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		String tab="&nbsp;&nbsp;&nbsp;&nbsp;";
		String methodBody="";
		// Any "json" substring switches the login URL suffix, the same as in the POST renderer.
		if(operationName.indexOf("json")>-1)
			type = "json";
		
		String businessOp ="";
		// Taken out of the map before it is read for form fields, so it names the method but is
		// never sent as a parameter.
		businessOp =	map.get("businessOperation");
		map.remove("businessOperation");
		
		//login samples
		if(operationName.indexOf("verifyLogin")>=0){
			// A name containing "verifyLogin" yields only the admin login class, closed by the
			// next line's brace.
			methodBody = getAdminLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
			loginType =1;
		}else if(operationName.indexOf("loginByContact")>=0){
			methodBody = getContactLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
			loginType=2;
		}else if(operationName.indexOf("loginByEID")>=0){
			methodBody = getEIDLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
			loginType=3;
		}else {
			// With the flag false, this branch always emits the shortened header with dotted
			// comment lines instead of the full login class.
			if(generateCompleteCode) {
				imports = imports + getAdminLoginMethod(map,type);
			}else {
				imports = imports + newLine + "import java.io.IOException;";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine +"import org.apache.http.params.HttpParams;";
				imports = imports + newLine + "public class EMSSample {";
				imports = imports + newLine + "	private static DefaultHttpClient httpclient = new DefaultHttpClient();";
				imports = imports + newLine + "	private static Principal principal = null;";
				imports = imports + newLine + "	private static String version = \"application/vnd.ems.v12\";";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
			}
			// The name is passed unchanged here, so "x.xml" or "x.json" becomes the method name
			// "x" through generateMethodName's suffix branch.
			methodBody = imports + newLine + "public static String " + generateMethodName(operationName,businessOp) + "()throws Exception {";
			methodBody = methodBody + indent + "if(!verifyLogin()){";
			methodBody = methodBody + indent  + tab +  "	return \"login failed\";";
			methodBody = methodBody + indent +"}";
			methodBody = methodBody +  indent  + "	HttpContext context = new BasicHttpContext();";
			methodBody = methodBody +  indent  + "	context.setAttribute(ClientContext.USER_TOKEN, principal);";
			if(securedConnection){
				// The escaped operation name is placed in the emitted URL. The flag chooses HTTPS
				// or plain HTTP.
				methodBody = methodBody +  indent  + "	HttpPut put =  new HttpPut(\"https://localhost:8443/ems/"+ escapeHtml(operationName)+"\");";
			}else{
				methodBody = methodBody +  indent  + "	HttpPut put =  new HttpPut(\"http://localhost:8080/ems/"+ escapeHtml(operationName) +"\");";
			}
			methodBody = methodBody +  indent  + "put.addHeader(\"Accept\", version);";
			methodBody = methodBody +   indent  + "List&lt;NameValuePair&gt; nvps = new ArrayList&lt;NameValuePair&gt;();";
			//add parameters if exist
			for (Map.Entry<String, String> entry : map.entrySet()) {
					// Each remaining map entry becomes one form field in the emitted code, in the
					// map's iteration order.
					methodBody = methodBody +   indent  + "	nvps.add(new BasicNameValuePair(\""+ escapeHtml(entry.getKey())+"\", \""+escapeHtml(entry.getValue()) +"\"));";
			}
			
			// As in the POST sample, the PUT body is the URL-encoded form, not XML or JSON
			// content.
			methodBody = methodBody +   indent  + "	put.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));";
			methodBody = methodBody +   indent  + "HttpResponse response = httpclient.execute(put, context);";
			methodBody = methodBody +   indent  + "HttpEntity entity = response.getEntity();";
			methodBody = methodBody +   indent  + "byte[] b = null;";
			methodBody = methodBody +   indent  + "if (entity != null) {";
			methodBody = methodBody + indent  +tab + 	"long l = entity.getContentLength();";
			methodBody = methodBody + indent  +tab + 	" b = new byte[(int) l];";
			methodBody = methodBody + indent  +tab + 	" entity.getContent().read(b);";
			methodBody = methodBody + indent  +tab + 	" entity.consumeContent();";
			// Closes the emitted null check. The emitted return that follows builds a String from
			// b.
			methodBody = methodBody + indent  +" 	}";
			methodBody = methodBody +  indent+ "	return new String(b);";
			methodBody = methodBody +  indent+ "	}";
			// The first brace ends the emitted method and the second ends the emitted class.
			methodBody = methodBody +  indent+ "	}";
		}
		return methodBody;
	}
	
	/**
	 * Emits a GET sample whose parameters go into the query string instead of a form body. Only
	 * "verifyLogin" is special-cased here, so contact or EID login names fall through to the
	 * generic GET template. The "businessOperation" entry is removed from the caller's map.
	 */
	public static String renderGetSample(String operationName,Map<String, String> map,boolean securedConnection){
		String imports = "";
		String type ="xml";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		String tab="&nbsp;&nbsp;&nbsp;&nbsp;";
		String methodBody="";
		String businessOp ="";
		if(operationName.indexOf("json")>-1)
			type = "json";
		
		// Read and removed before the loop below, so it never becomes a setParameter call.
		businessOp =	map.get("businessOperation");
		map.remove("businessOperation");
		
		//login samples
		if(operationName.indexOf("verifyLogin")>=0){
			methodBody = getAdminLoginMethod(map,type);
			methodBody = methodBody +indent+"}";
		}else {
			if(generateCompleteCode) {
				imports = imports + getAdminLoginMethod(map,type);
			}else {
				// The GET header adds a URLDecoder import and a static query buffer, both used by
				// the emitted request and setParameter code.
				imports = imports + newLine + "import java.io.IOException;";
				imports = imports + newLine + "import java.net.URLDecoder;";
				imports = imports + newLine ;
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine + "//..............................";
				imports = imports + newLine +"import org.apache.http.params.HttpParams;";
				imports = imports + newLine + "public class EMSSample {";
				imports = imports + newLine + "	private static DefaultHttpClient httpclient = new DefaultHttpClient();";
				imports = imports + newLine + "	private static Principal principal = null;";
				imports = imports + newLine + "	private static StringBuffer query;";
				imports = imports + newLine + "	private static String version = \"application/vnd.ems.v12\";";
				imports = imports + newLine + "	//..............................";
				imports = imports + newLine + "	//..............................";
				imports = imports + newLine + "	//..............................";
			}
			// ".xml" is stripped before naming, so for "items.xml" generateMethodName finds no
			// suffix and builds the name from businessOp. ".json" is not stripped, so "items.json"
			// becomes the name "items".
			methodBody = imports + newLine + "public static String " + generateMethodName(operationName.replace(".xml",""),businessOp) + "()throws Exception  {";
			methodBody = methodBody + indent + "if(!verifyLogin()){";
			methodBody = methodBody + indent  +tab + "	return \"login failed\";";
			methodBody = methodBody + indent +"}";
			methodBody = methodBody +  indent+ "HttpContext context = new BasicHttpContext();";
			methodBody = methodBody +  indent+ "context.setAttribute(ClientContext.USER_TOKEN, principal);";
			if(securedConnection){
				// The emitted URL drops ".xml" but keeps any ".json" suffix.
				methodBody = methodBody +  indent+   "     HttpGet get = new HttpGet(\"https://localhost:8443/ems/"+  escapeHtml(operationName.replace(".xml","")) +"\");";
			}else{
				methodBody = methodBody +  indent  + "     HttpGet get = new HttpGet(\"http://localhost:8080/ems/"+ escapeHtml(operationName.replace(".xml","")) +"\");";
			}
			methodBody = methodBody +   indent +"get.addHeader(\"Accept\", version);";
			// The emitted code resets the query buffer at the start of each call, so parameters
			// from an earlier call are not carried into the next URL.
			methodBody = methodBody +   indent+   "query = new StringBuffer();";
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Each map entry becomes one emitted setParameter call, in the map's iteration
				// order.
				methodBody = methodBody +   indent+  "setParameter(\""+escapeHtml(entry.getKey()) + "\", "+"\""+escapeHtml(entry.getValue())+"\");";
			}
			// The emitted code appends the query to the URI and URL-decodes the result before
			// setting it. For setParameter("a","1") then setParameter("b","2") the query is
			// "?a=1&b=2&".
			methodBody = methodBody +   indent+   "get.setURI(new URI(URLDecoder.decode(get.getURI() + query.toString(),\"UTF-8\")));";
			methodBody = methodBody +   indent+  "HttpResponse response = httpclient.execute(get, context);";
			methodBody = methodBody +   indent+  "HttpEntity entity = response.getEntity();";
			methodBody = methodBody +   indent+  "byte[] b = null;";
			methodBody = methodBody +   indent+  "if (entity != null) {";
			methodBody = methodBody +  indent+  tab +"long l = entity.getContentLength();";
			methodBody = methodBody +  indent+  tab +" b = new byte[(int) l];";
			methodBody = methodBody +  indent+  tab +" entity.getContent().read(b);";
			methodBody = methodBody +  indent+  tab +" entity.consumeContent();";
			methodBody = methodBody +  indent+  " 	}";
			methodBody = methodBody +  indent+  "	return new String(b);";
			methodBody = methodBody +  indent+  "	}";
			// setParameter is emitted as a class member after the request method: it adds "?" only
			// when the buffer is empty and ends every pair with "&".
			methodBody = methodBody +  indent+  "static void setParameter(String key, String value) {";
			methodBody = methodBody +  indent+  "	if (query.toString().equals(\"\")) {";
			methodBody = methodBody +  indent+  "		query.append(\"?\" + key + \"=\" + value + \"&\");";
			methodBody = methodBody +  indent+  "	} else {";
			methodBody = methodBody +  indent+  "		query.append(key + \"=\" + value + \"&\");";
			methodBody = methodBody +  indent+  "	}";
			methodBody = methodBody +  indent+  "}";
			// Closes the emitted class. The brace before setParameter already closed the request
			// method.
			methodBody = methodBody +  indent+  "}";
		}
		return methodBody;
	}
	
	
	/**
	 * Emits the full sample class header with every import, the client and settings fields,
	 * loadPropertiesFile and a verifyLogin method that posts the map entries as form fields. It
	 * returns with the class still open. It is called directly for admin login and from the render
	 * methods when generateCompleteCode is true.
	 */
	public static String getAdminLoginMethod(Map<String, String> map,String type){
		String imports = "";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		imports = imports + newLine + "import java.io.IOException;";
		imports = imports + newLine + "import java.io.InputStream;";
		imports = imports + newLine + "import java.net.URLDecoder;";
		imports = imports + newLine + "import java.security.Principal;";
		imports = imports + newLine + "import java.util.ArrayList;";
		imports = imports + newLine + "import java.util.List;";
		imports = imports + newLine + "import java.util.Properties;";
		imports = imports + newLine +"import org.apache.http.HttpEntity;";
		imports = imports + newLine +"import org.apache.http.HttpResponse;";
		imports = imports + newLine +"import org.apache.http.client.entity.UrlEncodedFormEntity;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpPost;";
		imports = imports + newLine +"import org.apache.http.client.protocol.ClientContext;";
		imports = imports + newLine +"import org.apache.http.impl.client.DefaultHttpClient;";
		imports = imports + newLine +"import org.apache.http.message.BasicNameValuePair;";
		imports = imports + newLine +"import org.apache.http.protocol.BasicHttpContext;";
		imports = imports + newLine +"import org.apache.http.protocol.HTTP;";
		imports = imports + newLine +"import org.apache.http.protocol.HttpContext;";
		imports = imports + newLine +"import org.apache.http.NameValuePair;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpGet;";
		imports = imports + newLine +"import org.apache.http.params.BasicHttpParams;";
		imports = imports + newLine +"import org.apache.http.params.HttpParams;";
		imports = imports + newLine +"public class EMSSample {";
		imports = imports + newLine +"private static DefaultHttpClient httpclient = new DefaultHttpClient();";
		imports = imports + newLine +"private static Principal principal = null;";
		imports = imports + newLine +"private static String server;";
		imports = imports + newLine +"private static String sslServer;";
		imports = imports + newLine +"private static String trustStore;";
		imports = imports + newLine +"private static String trustStorePass;";
		imports = imports + newLine +"private static String emsWSDemoFile = \"emsWSDemo.properties\";";
		// Inlines the loadPropertiesFile source, which the emitted verifyLogin calls first so the
		// trust store system properties are set before the HTTPS post.
		imports = imports + newLine + createSSLConnection();
		imports = imports + newLine + "public static boolean verifyLogin() throws Exception{";
		imports = imports + indent + "loadPropertiesFile();";
		imports = imports + indent + "HttpContext context = new BasicHttpContext();";
		imports = imports + indent + "HttpPost post = new HttpPost(";
		// The emitted login always targets HTTPS, whatever securedConnection was for the caller,
		// with the suffix taken from type, such as "verifyLogin.json".
		imports = imports + indent + "\"https://localhost:8443/ems/verifyLogin." +type+ "\");";
		imports = imports + indent + "List&lt;NameValuePair&gt; nvps = new ArrayList&lt;NameValuePair&gt;();";
		//add parameters if exist
		for (Map.Entry<String, String> entry : map.entrySet()) {
				// Map entries, here the login credentials, become form fields, escaped for HTML
				// and the Java literal.
				imports = imports + indent  + "	nvps.add(new BasicNameValuePair(\""+ escapeHtml(entry.getKey())+"\", \""+escapeHtml(entry.getValue()) +"\"));";
		}
	
		imports = imports + indent  + "	post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));";
		imports = imports + indent  + "	HttpResponse emsResponse = httpclient.execute(post, context);";
		imports = imports + indent  + "	HttpEntity entity = emsResponse.getEntity();";
		imports = imports + indent  + "	byte[] b = null;";
		imports = imports + indent  + "	if (entity != null) {";
		imports = imports + indent  + "		long l = entity.getContentLength();";
		imports = imports + indent  + "		b = new byte[(int) l];";
		imports = imports + indent  + "		entity.getContent().read(b);";
		imports = imports + indent  + "		entity.consumeContent();";
		imports = imports + indent  + "	}";
		// The emitted code reads the principal back from the context after the request so later
		// requests can place it in their own contexts.
		imports = imports + indent  + "	principal = (Principal) context";
		imports = imports + indent  + "			.getAttribute(ClientContext.USER_TOKEN);";
		imports = imports + indent  + "	String loginResult = new String(b);";
		// The emitted check returns true only when the text "stat":"ok", with its quotes, appears
		// after the first character of the response. The triple backslashes make the generated
		// literal contain escaped quotes.
		imports = imports + indent  + "	if (loginResult.indexOf(\"\\\"stat\\\":\\\"ok\\\"\")>0)";
		imports = imports + indent  + "		return true;";
		imports = imports + indent  + "	else";
		imports = imports + indent  + "	return false;";
		// Closes only the verifyLogin method. The render methods append the brace that ends the
		// class.
		imports = imports + indent + "}";
		return imports;
	}

	/**
	 * Same template as getAdminLoginMethod, without the URLDecoder import, emitting a
	 * loginByContact method that posts the map entries to the contact login operation. It returns
	 * with the class still open.
	 */
	public static String getContactLoginMethod(Map<String, String> map,String type){
		String imports = "";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		imports = imports + newLine + "import java.io.IOException;";
		imports = imports + newLine + "import java.io.InputStream;";
		imports = imports + newLine + "import java.security.Principal;";
		imports = imports + newLine + "import java.util.ArrayList;";
		imports = imports + newLine + "import java.util.List;";
		imports = imports + newLine + "import java.util.Properties;";
		imports = imports + newLine +"import org.apache.http.HttpEntity;";
		imports = imports + newLine +"import org.apache.http.HttpResponse;";
		imports = imports + newLine +"import org.apache.http.client.entity.UrlEncodedFormEntity;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpPost;";
		imports = imports + newLine +"import org.apache.http.client.protocol.ClientContext;";
		imports = imports + newLine +"import org.apache.http.impl.client.DefaultHttpClient;";
		imports = imports + newLine +"import org.apache.http.message.BasicNameValuePair;";
		imports = imports + newLine +"import org.apache.http.protocol.BasicHttpContext;";
		imports = imports + newLine +"import org.apache.http.protocol.HTTP;";
		imports = imports + newLine +"import org.apache.http.protocol.HttpContext;";
		imports = imports + newLine +"import org.apache.http.NameValuePair;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpGet;";
		imports = imports + newLine +"import org.apache.http.params.BasicHttpParams;";
		imports = imports + newLine +"import org.apache.http.params.HttpParams;";
		imports = imports + newLine +"public class EMSSample {";
		imports = imports + newLine +"private static DefaultHttpClient httpclient = new DefaultHttpClient();";
		imports = imports + newLine +"private static Principal principal = null;";
		imports = imports + newLine +"private static String server;";
		imports = imports + newLine +"private static String sslServer;";
		imports = imports + newLine +"private static String trustStore;";
		imports = imports + newLine +"private static String trustStorePass;";
		imports = imports + newLine +"private static String emsWSDemoFile = \"emsWSDemo.properties\";";
		imports = imports + newLine + createSSLConnection();
		imports = imports + newLine + "public static boolean loginByContact() throws Exception{";
		imports = imports + indent + "loadPropertiesFile();";
		imports = imports + indent + "HttpContext context = new BasicHttpContext();";
		imports = imports + indent + "HttpPost post = new HttpPost(";
		// The type supplies the suffix, so json input emits "loginByContact.json".
		imports = imports + indent + "\"https://localhost:8443/ems/loginByContact." +type+ "\");";
		imports = imports + indent + "List&lt;NameValuePair&gt; nvps = new ArrayList&lt;NameValuePair&gt;();";
		//add parameters if exist
		for (Map.Entry<String, String> entry : map.entrySet()) {
				imports = imports + indent  + "	nvps.add(new BasicNameValuePair(\""+ escapeHtml(entry.getKey())+"\", \""+escapeHtml(entry.getValue()) +"\"));";
		}

		imports = imports + indent  + "	post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));";
		imports = imports + indent  + "	HttpResponse emsResponse = httpclient.execute(post, context);";
		imports = imports + indent  + "	HttpEntity entity = emsResponse.getEntity();";
		imports = imports + indent  + "	byte[] b = null;";
		imports = imports + indent  + "	if (entity != null) {";
		imports = imports + indent  + "		long l = entity.getContentLength();";
		imports = imports + indent  + "		b = new byte[(int) l];";
		imports = imports + indent  + "		entity.getContent().read(b);";
		imports = imports + indent  + "		entity.consumeContent();";
		imports = imports + indent  + "	}";
		imports = imports + indent  + "	principal = (Principal) context";
		imports = imports + indent  + "			.getAttribute(ClientContext.USER_TOKEN);";
		imports = imports + indent  + "	String loginResult = new String(b);";
		// Success needs the same "stat":"ok" marker past the first character of the response.
		imports = imports + indent  + "	if (loginResult.indexOf(\"\\\"stat\\\":\\\"ok\\\"\")>0)";
		imports = imports + indent  + "		return true;";
		imports = imports + indent  + "	else";
		imports = imports + indent  + "	return false;";
		imports = imports + indent + "}";
		return imports;
	}
	
	/**
	 * Same template again, emitting a loginByEID method that posts the map entries to the EID
	 * login operation, with the class left open for the caller.
	 */
	public static String getEIDLoginMethod(Map<String, String> map,String type){
		String imports = "";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		imports = imports + newLine + "import java.io.IOException;";
		imports = imports + newLine + "import java.io.InputStream;";
		imports = imports + newLine + "import java.security.Principal;";
		imports = imports + newLine + "import java.util.ArrayList;";
		imports = imports + newLine + "import java.util.List;";
		imports = imports + newLine + "import java.util.Properties;";
		imports = imports + newLine +"import org.apache.http.HttpEntity;";
		imports = imports + newLine +"import org.apache.http.HttpResponse;";
		imports = imports + newLine +"import org.apache.http.client.entity.UrlEncodedFormEntity;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpPost;";
		imports = imports + newLine +"import org.apache.http.client.protocol.ClientContext;";
		imports = imports + newLine +"import org.apache.http.impl.client.DefaultHttpClient;";
		imports = imports + newLine +"import org.apache.http.message.BasicNameValuePair;";
		imports = imports + newLine +"import org.apache.http.protocol.BasicHttpContext;";
		imports = imports + newLine +"import org.apache.http.protocol.HTTP;";
		imports = imports + newLine +"import org.apache.http.protocol.HttpContext;";
		imports = imports + newLine +"import org.apache.http.NameValuePair;";
		imports = imports + newLine +"import org.apache.http.client.methods.HttpGet;";
		imports = imports + newLine +"import org.apache.http.params.BasicHttpParams;";
		imports = imports + newLine +"import org.apache.http.params.HttpParams;";
		imports = imports + newLine +"public class EMSSample {";
		imports = imports + newLine +"private static DefaultHttpClient httpclient = new DefaultHttpClient();";
		imports = imports + newLine +"private static Principal principal = null;";
		imports = imports + newLine +"private static String server;";
		imports = imports + newLine +"private static String sslServer;";
		imports = imports + newLine +"private static String trustStore;";
		imports = imports + newLine +"private static String trustStorePass;";
		imports = imports + newLine +"private static String emsWSDemoFile = \"emsWSDemo.properties\";";
		imports = imports + newLine + createSSLConnection();
		imports = imports + newLine + "public static boolean loginByEID() throws Exception{";
		imports = imports + indent + "loadPropertiesFile();";
		imports = imports + indent + "HttpContext context = new BasicHttpContext();";
		imports = imports + indent + "HttpPost post = new HttpPost(";
		// The type picks the response format suffix of the emitted EID login URL.
		imports = imports + indent + "\"https://localhost:8443/ems/loginByEID." + type+ "\");";
		imports = imports + indent + "List&lt;NameValuePair&gt; nvps = new ArrayList&lt;NameValuePair&gt;();";
		//add parameters if exist
		for (Map.Entry<String, String> entry : map.entrySet()) {
				imports = imports + indent  + "	nvps.add(new BasicNameValuePair(\""+ escapeHtml(entry.getKey())+"\", \""+escapeHtml(entry.getValue()) +"\"));";
		}

		imports = imports + indent  + "	post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));";
		imports = imports + indent  + "	HttpResponse emsResponse = httpclient.execute(post, context);";
		imports = imports + indent  + "	HttpEntity entity = emsResponse.getEntity();";
		imports = imports + indent  + "	byte[] b = null;";
		imports = imports + indent  + "	if (entity != null) {";
		imports = imports + indent  + "		long l = entity.getContentLength();";
		imports = imports + indent  + "		b = new byte[(int) l];";
		imports = imports + indent  + "		entity.getContent().read(b);";
		imports = imports + indent  + "		entity.consumeContent();";
		imports = imports + indent  + "	}";
		imports = imports + indent  + "	principal = (Principal) context";
		imports = imports + indent  + "			.getAttribute(ClientContext.USER_TOKEN);";
		imports = imports + indent  + "	String loginResult = new String(b);";
		// Same success test as the other login templates: the marker must appear past the start of
		// the response.
		imports = imports + indent  + "	if (loginResult.indexOf(\"\\\"stat\\\":\\\"ok\\\"\")>0)";
		imports = imports + indent  + "		return true;";
		imports = imports + indent  + "	else";
		imports = imports + indent  + "	return false;";
		imports = imports + indent + "}";
		return imports;
	}


	/**
	 * Despite its name it opens no connection: it returns the source of a loadPropertiesFile
	 * method for the sample class, which reads settings from a classpath resource.
	 */
	public static String createSSLConnection(){
		String init = "";
		String newLine = "\n";
		String indent = "\n&nbsp;&nbsp;&nbsp;&nbsp;";
		init = init + newLine +  "public static void loadPropertiesFile()throws Exception" ;
		init = init + newLine +  "{";
		init = init + indent +  "Properties properties = new Properties();";
		init = init + indent +  "InputStream file = Thread.currentThread().getContextClassLoader().getResourceAsStream(emsWSDemoFile);";
		// The emitted code fails with an exception naming the file when the resource is not on the
		// classpath, before anything is read from it.
		init = init + indent +  "if(file == null)";
		init = init + indent +  "{";
		init = init + indent +  "throw new Exception(\"unable to load file '\" + emsWSDemoFile + \"'\");";
		init = init + indent +  "}";
		init = init + indent +  "properties.load(file);";
		init = init + indent +  "server = properties.getProperty(\"server\");";
		init = init + indent +  "sslServer = properties.getProperty(\"sslServer\");";
		init = init + indent +  "trustStore = properties.getProperty(\"trustStore\");";
		init = init + indent +  "trustStorePass = properties.getProperty(\"trustStorePass\");";
		// The emitted code puts the trust store path and password into the standard javax.net.ssl
		// system properties, which the HTTPS login post relies on.
		init = init + indent +  "System.setProperty(\"javax.net.ssl.trustStore\", trustStore);";
		init = init + indent +  "System.setProperty(\"javax.net.ssl.trustStorePassword\", trustStorePass);";
		init = init +newLine+ "}";
		return init;
	}

	/**
	 * Fills each known {name} placeholder in url with the request parameter of the same name and
	 * returns the new string. A placeholder whose parameter is absent stays as it is. For example,
	 * "c/{customerId}/k/{contactId}" with only customerId=5 gives "c/5/k/{contactId}".
	 * String.replace replaces every copy of a placeholder.
	 */
	public static String replaceURL(String url ,HttpServletRequest request){
		try{
			// Each placeholder is checked and replaced on its own, so the order of these blocks
			// matters only if a parameter value itself contains a later placeholder, which would
			// then be replaced too.
			if(url.indexOf("{namespaceId}")>-1){
				String param =  request.getParameter("namespaceId");
				if(param!=null)
					url = url.replace("{namespaceId}",param);
			}
			if(url.indexOf("{customerId}")>-1){
				String param =  request.getParameter("customerId");
				if(param!=null)
					url = url.replace("{customerId}",param);
			}
			if(url.indexOf("{contactId}")>-1){
				String param =  request.getParameter("contactId");
				if(param!=null)
					url = url.replace("{contactId}",param);
			}
			
			if(url.indexOf("{featureId}")>-1){
				String param =  request.getParameter("featureId");
				if(param!=null)
					url = url.replace("{featureId}",param);
			}
			
			if(url.indexOf("{productId}")>-1){
				String param =  request.getParameter("productId");
				if(param!=null)
					url = url.replace("{productId}",param);
			}
			
			if(url.indexOf("{vendorId}")>-1){
				String param =  request.getParameter("vendorId");
				if(param!=null)
					url = url.replace("{vendorId}",param);
			}
			
			if(url.indexOf("{enforcementId}")>-1){
				String param =  request.getParameter("enforcementId");
				if(param!=null)
				url = url.replace("{enforcementId}",param);
			}
			if(url.indexOf("{licenseModelId}")>-1){
				String param =  request.getParameter("licenseModelId");
				if(param!=null)
				url = url.replace("{licenseModelId}",param);
			}
			if(url.indexOf("{productKeyId}")>-1){
				String param =  request.getParameter("productKeyId");
				if(param!=null)
					url = url.replace("{productKeyId}",param);
			}
			// Matching is case-sensitive, so only "{AID}" in exactly this case is replaced from
			// the "AID" parameter.
			if(url.indexOf("{AID}")>-1){
				String param =  request.getParameter("AID");
				if(param!=null)
				url = url.replace("{AID}",param);
			}
			if(url.indexOf("{licenseId}")>-1){
				String param =  request.getParameter("licenseId");
				if(param!=null)
				url = url.replace("{licenseId}",param);
			}
			if(url.indexOf("{entId}")>-1){
				String param =  request.getParameter("entId");
				if(param!=null)
					url = url.replace("{entId}",param);
			}
			if(url.indexOf("{protectionKeyId}")>-1){
				String param =  request.getParameter("protectionKeyId");
				if(param!=null)
				url = url.replace("{protectionKeyId}",param);
			}
			if(url.indexOf("{fingerPrintId}")>-1){
				String param =  request.getParameter("fingerPrintId");
				if(param!=null)
				url = url.replace("{fingerPrintId}",param);
			}
			if(url.indexOf("{pcId}")>-1){
				String param =  request.getParameter("pcId");
				if(param!=null)
				url = url.replace("{pcId}",param);
			}
			if(url.indexOf("{dynamicMemoryId}")>-1){
				String param =  request.getParameter("dynamicMemoryId");
				if(param!=null)
				url = url.replace("{dynamicMemoryId}",param);
			}
		}catch(Exception ex){
			// Any exception is printed, and the url as it stood at that point is still returned.
			// With a null url, null is returned.
			ex.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Chooses a sample method name: for a url with an .xml or .json suffix it strips the suffix;
	 * otherwise it builds a camel-case name from businessOp. The result is escaped because it is
	 * placed in HTML.
	 */
	private static String generateMethodName(String url,String businessOp){
		String methodName ="";
		// indexOf(...) <= 0 means the suffix is missing or sits at the very start, so "x.json"
		// takes the else branch and ".json" alone takes this one.
		if(url.toLowerCase().indexOf(".xml")<=0&&url.toLowerCase().indexOf(".json")<=0 ){
			StringBuilder builder =  new StringBuilder();
			// Splitting on "\\s*" also matches the empty string, so every non-space character
			// becomes its own piece and spaces vanish. "Get Customer" gives G,e,t,C,u,... and
			// rebuilds as "getCustomer".
			String[] words  = businessOp.trim().split("\\s*");
			// lowercase the first piece
			words[0] = words[0].toLowerCase();
			// append each piece w/o spaces in between
			for (String w : words) {
			    if ( w.length() > 0 ) {
			        builder.append(w.trim());
			    }
			} 
			String mName  = builder.toString();
			// Lowercases the first character again and keeps the rest. An empty or all-space
			// businessOp leaves mName empty, so substring(0,1) throws here.
			methodName = mName.substring(0,1).toLowerCase() + mName.substring( 1, mName.length() );
			return escapeHtml(methodName);
		}else{
			// The check above lowercased the url, but this replace is case-sensitive, so "x.XML"
			// reaches this line and keeps its suffix.
			url =url.replace(".xml", "").replace(".json","");
			return escapeHtml(url);
		}
	}

	/**
	 * Escapes the five HTML-special characters one at a time, and a quote or backslash also for the
	 * Java string literal the text goes in. Null yields null, which string concatenation prints as
	 * "null". Example: a<"b> becomes a&lt;\&quot;b&gt;. Output is built in
	 * a single pass, so an ampersand produced by an entity is not escaped again within one call,
	 * but calling this twice on the same text would escape it twice.
	 */
	private static String escapeHtml(String s){
		// Callers concatenate the result, so a null value appears in the generated text as null.
		if(s == null)
			return null;
		// Presized to the input length. Entities make the output longer, so the builder grows as
		// needed.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// The backslash before &quot; makes the rendered text \" so the quote is escaped
				// inside the emitted Java string literal.
				case '"': sb.append("\\&quot;"); break;
				case '\\': sb.append("\\\\"); break;
				// A single quote becomes a numeric entity. It needs no Java escape inside a
				// double-quoted literal.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
