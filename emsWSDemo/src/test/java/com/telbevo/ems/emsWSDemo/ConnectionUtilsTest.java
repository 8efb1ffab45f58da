package com.telbevo.ems.emsWSDemo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

import stub.ems.EmsServer;

/** The helpers as the demo page calls them, against the EMS stand-in's web services. */
public class ConnectionUtilsTest {

	/**
	 * Sent as the Accept header on every call made through call.
	 */
	static final String ACCEPT = "application/vnd.ems.v12";
	/** Longer than the helpers' 2048-byte reads, with spaces and two-byte characters at every offset. */
	static final String LONG = "{\"note\":\"" + "é ".repeat(1200) + "\"}";
	static EmsServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 makes the server take a free port. The data file path is relative, so the tests
		// must run from the emsWSDemo module directory.
		server = EmsServer.start(0, new File("../stubs/ems-server/ems-data.xml"));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@BeforeEach
	void settings() throws Exception {
		// Undoes whatever port, SSL flag or trust store an earlier test loaded, since
		// loadPropertiesFile is static and its settings reach every ConnectionUtils.
		load(server.port(), "false", null);
	}

	/** Loads the shipped emsWSDemo.properties with the port of a server, useSSL and a trust store. */
	static void load(int port, String useSSL, File trustStore) throws Exception {
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		// The replacements only work if the shipped file contains ":8088" and "useSSL=false"
		// exactly; otherwise the text stays as it was.
		String text = new String(parent.getResourceAsStream("emsWSDemo.properties").readAllBytes(), UTF_8)
				.replace(":8088", ":" + port).replace("useSSL=false", "useSSL=" + useSSL);
		if (trustStore != null)
			text = text.replace("trustStore=emsWSDemo-truststore.jks", "trustStore=" + trustStore.getAbsolutePath());
		byte[] settings = text.getBytes(UTF_8);
		// A loader that serves the rewritten bytes for emsWSDemo.properties and passes every other
		// name to the parent. The test relies on loadPropertiesFile reading the file through the
		// context class loader.
		Thread.currentThread().setContextClassLoader(new ClassLoader(parent) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return name.equals("emsWSDemo.properties") ? new ByteArrayInputStream(settings) : super.getResourceAsStream(name);
			}
		});
		try {
			ConnectionUtils.loadPropertiesFile();
		} finally {
			// The original loader is restored even when loading fails, so later resource lookups
			// are unaffected.
			Thread.currentThread().setContextClassLoader(parent);
		}
	}

	static String call(ConnectionUtils ws, String method, String resource, String... kv) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		// Arguments are taken as name and value pairs in the given order; an odd count runs past
		// the end of the array.
		for (int i = 0; i < kv.length; i += 2)
			form.put(kv[i], kv[i + 1]);
		return ws.callWebService(form, "", resource, method, false, null, ACCEPT);
	}

	static ConnectionUtils loggedIn() {
		ConnectionUtils ws = new ConnectionUtils();
		// The body starts with "{", so a match of "\"stat\":\"ok\"" is always at an index above 0;
		// -1 means the login failed.
		assertTrue(call(ws, "POST", "/ems/v90/verifyLogin.json", "userName", "admin", "password", "admin").indexOf("\"stat\":\"ok\"") > 0);
		return ws;
	}

	@Test
	public void loginFromTheServiceListGivesTheSessionLaterCallsCarry() throws Exception {
		ConnectionUtils.loadWebServiceList();
		ConnectionUtils ws = new ConnectionUtils();
		NodeList list = ws.getNodeList();
		String login = null;
		for (int i = 0; i < list.getLength(); i++) {
			// If the list has no such entry, login stays null.
			if (((Element) list.item(i)).getAttribute("url").equals("v90/verifyLogin.json"))
				login = "/ems/" + ((Element) list.item(i)).getAttribute("url");
		}
		assertTrue(call(ws, "POST", login, "userName", "admin", "password", "admin").matches("\\{\"sessionId\":\"\\w+\",\"stat\":\"ok\"}"));
		// The PUT only succeeds because the same instance carries the session from the login
		// above.
		assertTrue(call(ws, "PUT", "/ems/v90/customers", "customer", "{}").startsWith("/ems/v90/customers/"));
	}

	@Test
	public void eachLoginSendsItsCredentialsAsGiven() {
		// two fields form-encoded once: '@', ' ' and '+' arrive as typed
		assertTrue(call(new ConnectionUtils(), "POST", "/ems/v90/loginByContact.json", "email", "jane.roe@example.com", "password", "pass word+1")
				.contains("\"stat\":\"ok\""));
		// one field: the raw value, except for the product key and PC id logins, which send it form-encoded
		assertTrue(call(new ConnectionUtils(), "POST", "/ems/v90/loginByEID.xml", "eid", "8a9c2b1e-4d5f-4e6a-9b7c-1d2e3f4a5b6c")
				.contains("<stat>ok</stat>"));
		assertTrue(call(new ConnectionUtils(), "POST", "/ems/v90/loginByProductKey", "productKey", "1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c5d")
				.contains("\"stat\":\"ok\""));
		assertTrue(call(new ConnectionUtils(), "POST", "/ems/v90/loginByPCID", "pcId", "PC-7F3A-19C2").contains("\"stat\":\"ok\""));
	}

	@Test
	public void putCreatesAnEntityFromTheValueAsGiven() {
		ConnectionUtils ws = loggedIn();
		String location = call(ws, "PUT", "/ems/v90/customers", "customer", "{\"name\":\"Acme\"}");
		// The location is passed as the assertion message so a mismatch shows what came back.
		assertTrue(location.matches("/ems/v90/customers/\\d+"), location);
		assertEquals("{\"name\":\"Acme\"}", call(ws, "GET", location));
	}

	@Test
	public void getAndPostAnswerALongBodyWhole() {
		ConnectionUtils ws = loggedIn();
		// "é " is three bytes in UTF-8, so LONG is 3611 bytes: 1200 times 3, plus 11 for the
		// wrapper. That spans two 2048-byte reads and splits a two-byte character at the boundary.
		String location = call(ws, "PUT", "/ems/v90/contacts", "contact", LONG);
		assertEquals(LONG, call(ws, "GET", location));
		// The trailing space must survive, so the body is not trimmed; the POST answers with the
		// stored value.
		assertEquals(LONG + " ", call(ws, "POST", location, "contact", LONG + " "));
		assertEquals(LONG + " ", call(ws, "GET", location));
	}

	@Test
	public void deleteRemovesTheEntityThenItIsNotFound() {
		ConnectionUtils ws = loggedIn();
		String location = call(ws, "PUT", "/ems/v90/products", "product", "{\"name\":\"Suite\"}");
		assertEquals("DELETED", call(ws, "DELETE", location));
		String notFound = "{\"stat\":\"fail\",\"message\":\"no entity " + location + "\"}";
		// Once the entity is deleted, the server's failure body comes back as the return value and
		// is not thrown.
		assertEquals(notFound, call(ws, "DELETE", location));
		assertEquals(notFound, call(ws, "GET", location));
	}

	@Test
	public void callJsonWebServiceSendsTheBodyWithTheSession() throws Exception {
		ConnectionUtils ws = loggedIn();
		String location = call(ws, "PUT", "/ems/v90/entitlements", "entitlement", "{\"eid\":\"E-1\"}");
		// The JSON helper returns the response body, and the GET below shows the body was stored.
		assertEquals("{\"eid\":\"E-2\"}", ws.callJsonWebService("{\"eid\":\"E-2\"}", location, "POST"));
		assertEquals("{\"eid\":\"E-2\"}", call(ws, "GET", location));
		// without a session: the refusal from the error stream
		assertEquals("{\"stat\":\"fail\",\"message\":\"no session: log in first\"}",
				new ConnectionUtils().callJsonWebService("{}", location, "POST"));
		// the server gone: the error, not the last answer
		int closed;
		// The socket is closed again at once, so nothing should be listening on that port when the
		// call below is made.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		load(closed, "false", null);
		// The instance still holds its session, but the static settings now name the closed port,
		// so the connection failure is returned as a small JSON object.
		assertEquals("{\"Error\":\"Connection refused\"}", ws.callJsonWebService("{\"eid\":\"E-3\"}", location, "POST"));
	}

	@Test
	public void aRefusalOfUnknownLengthIsAnsweredWhole() throws Exception {
		String refusal = "{\"stat\":\"fail\",\"message\":\"customer 1 has entitlements\"}";
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			// A length of 0 makes the JDK server send the body chunked with no Content-Length, so
			// the helpers must read the error stream to its end.
			exchange.sendResponseHeaders(409, 0); // no Content-Length: chunked
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(refusal.getBytes(UTF_8));
			}
		});
		chunked.start();
		try {
			load(chunked.getAddress().getPort(), "false", null);
			assertEquals(refusal, call(new ConnectionUtils(), "PUT", "/ems/v90/customers", "customer", "{}"));
			assertEquals(refusal, call(new ConnectionUtils(), "DELETE", "/ems/v90/customers/1"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			chunked.stop(0);
		}
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		ConnectionUtils ws = new ConnectionUtils();
		// A refused login answers the server's message, then ", ", then the whole body.
		assertEquals("wrong credentials for verifyLogin, {\"stat\":\"fail\",\"message\":\"wrong credentials for verifyLogin\"}",
				call(ws, "POST", "/ems/v90/verifyLogin.json", "userName", "admin", "password", "Admin"));
		// The failed login left this instance without a session, so the next call is refused.
		assertEquals("{\"stat\":\"fail\",\"message\":\"no session: log in first\"}", call(ws, "PUT", "/ems/v90/customers", "customer", "{}"));
	}

	@Test
	public void useSSLSpeaksHttpsToTheSameHostAndPort() throws Exception {
		File dir = new File("target/ws-ssl");
		dir.mkdirs();
		// Earlier key files are removed because keytool stops when the alias already exists in a
		// key store.
		for (File f : dir.listFiles())
			Files.delete(f.toPath());
		keytool("-genkeypair", "-alias", "ems", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "target/ws-ssl/server.p12", "-storepass", "changeit");
		keytool("-exportcert", "-alias", "ems", "-keystore", "target/ws-ssl/server.p12", "-storepass", "changeit", "-file", "target/ws-ssl/ems.cer");
		// The trust store holds only the server's certificate, imported as JKS; load then writes
		// its absolute path into the settings.
		keytool("-importcert", "-noprompt", "-alias", "ems", "-file", "target/ws-ssl/ems.cer", "-storetype", "JKS", "-keystore",
				"target/ws-ssl/trust.jks", "-storepass", "changeit");
		EmsServer https = EmsServer.start(0, new File("../stubs/ems-server/ems-data.xml"), new File("target/ws-ssl/server.p12"), "changeit");
		try {
			load(https.port(), "true", new File("target/ws-ssl/trust.jks"));
			ConnectionUtils ws = loggedIn();
			String location = call(ws, "PUT", "/ems/v90/customers", "customer", "{\"name\":\"Secure\"}");
			assertEquals("{\"name\":\"Secure\"}", call(ws, "GET", location));
		} finally {
			// Stopped in finally so the HTTPS server is shut down even when an assertion fails.
			https.stop();
		}
	}

	static void keytool(String... args) throws Exception {
		// Uses the keytool of the JDK that runs the tests.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The merged output is read to its end before waiting, so a full pipe cannot stall the
		// process.
		String out = new String(p.getInputStream().readAllBytes(), UTF_8);
		// A nonzero exit code fails the test, and keytool's output becomes the failure message.
		assertEquals(0, p.waitFor(), out);
	}
}
